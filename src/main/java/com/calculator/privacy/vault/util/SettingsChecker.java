/*
 * Reports whether the stored user name passes AppPreferences' isRealPin check.
 */
package com.calculator.privacy.vault.util;

public final class SettingsChecker {

    public static boolean isCheckPassed() {
        return AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName());
    }
}
