/*
 * Plain mutable data holder for a user name and a password.
 */
package com.calculator.privacy.vault.model.account;

public final class Credentials {
    public String user;
    public String password;
}
