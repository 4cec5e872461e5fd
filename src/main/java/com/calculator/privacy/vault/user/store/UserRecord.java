/*
 * Plain holder for one user_table row, filled column by column.
 */
package com.calculator.privacy.vault.user.store;

public  final class UserRecord {
    public String userName;
    public String realPinCode;
    public String shamPinCode;
    public String encryKey;
    public String oldEncryKey;
}
