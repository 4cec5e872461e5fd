/*
 * Wraps Firebase Remote Config for the ad config. It picks the parameter key from
 * AdManager.buildType, turns developer mode off and reads the string stored under that key.
 * callback is set by AdManager.init and called when a fetch completes.
 */
package com.ads.manager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Remote Firebase Config helper
 */

final class RemoteConfig {

    static ConfigCallback callback;

    static String configKey = null;

    static String fetchConfig() {
        RemoteConfig.ensureInitialized();
        return FirebaseRemoteConfig.getInstance().getString(configKey);
    }

    private static boolean initialized = false;

    static void ensureInitialized() {
        // The key is fixed by the first call, so changing buildType afterwards has no effect on
        // it.
        if (initialized) return;

        switch (AdManager.buildType) {
            case 1:
                configKey = "AdConfig_beta";
                break;
            case 2:
                configKey = "AdConfig_debug";
                break;
            default:
                configKey = "AdConfig";
                break;
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);

        initialized = true;
    }
}
