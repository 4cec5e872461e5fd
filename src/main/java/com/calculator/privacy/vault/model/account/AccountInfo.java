/*
 * Plain mutable data holder pairing an account name with its identifier.
 */
package com.calculator.privacy.vault.model.account;

public final class AccountInfo {
    public String accountName;
    public String accountId;
}
