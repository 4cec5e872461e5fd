/*
 * Static checks that combine the device's fingerprint hardware state with per-user switches from
 * AppPreferences, keyed by the current user name. The drawer reminder and the unlock path each AND
 * these checks together, and each tests the sensor first. Because && stops at the first false, a
 * device with no sensor never reports a reminder or an available unlock.
 */
package com.calculator.privacy.vault.fingerprint;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.util.AppPreferences;

/**
 * The fingerprint state of the device (sensor, enrolled fingers) and of the current user's
 * settings.
 */
public final class FingerprintSupport {

    /** The device has a fingerprint sensor. */
    public static boolean isSupported() {
        return FingerprintManagerCompat.from(CalculatorApplication.getInstance()).isHardwareDetected();
    }

    /** At least one finger is enrolled in the system settings. */
    public static boolean hasFingerprints() {
        return FingerprintManagerCompat.from(CalculatorApplication.getInstance()).hasEnrolledFingerprints();
    }

    /** The user's fingerprint switch in the settings. */
    public static boolean isEnabled() {
        return AppPreferences.getInstance().isPrintFingerOpen(AppPreferences.getInstance().getUserName());
    }

    /** The fingerprint setting has not been seen yet. */
    public static boolean shouldShowRedPoint() {
        return !AppPreferences.getInstance().isClickFingerSetting(AppPreferences.getInstance().getUserName());
    }

    /** The drawer reminds the user of the fingerprint setting until it is seen or switched on. */
    public static boolean isRemindOpenFinger() {
        // A user who has switched fingerprints on, or has already opened the setting, gets no
        // reminder, even when no finger is enrolled.
        return isSupported() && shouldShowRedPoint() && !isEnabled();
    }

    /** Fingerprint unlock is switched on and can be used. */
    public static boolean isFingerprintEnabled() {
        return isSupported() && hasFingerprints() && isEnabled();
    }

    /** The PIN screen listens for a finger. */
    public static boolean isFingerprintAvailable() {
        // Returns exactly isFingerprintEnabled(), so both callers follow the same rule.
        return isFingerprintEnabled();
    }
}
