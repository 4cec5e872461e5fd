package com.ads.manager;

import com.google.android.gms.internal.e.dy;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Remote Firebase Config helper
 */

final class RemoteConfig {

    static ConfigCallback callback;

    /**
     * Null until ensureInitialized runs; AdManager reads it to build the default map.
     */
    static String configKey = null;

    /**
     * Returns the fetched value first, then the registered default, else an empty string; never
     * returns null.
     */
    static String fetchConfig() {
        RemoteConfig.ensureInitialized();
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        String key = configKey;
        dy handler = config.g;
        String str = dy.a(handler.d, key, "String");
        if (str != null) {
            return str;
        }
        String defaultStr = dy.a(handler.e, key, "String");
        return defaultStr != null ? defaultStr : "";
    }

    private static boolean initialized = false;

    /**
     * Runs once. The key follows buildType at the first call, and later buildType changes do not
     * alter it.
     */
    static void ensureInitialized() {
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
                .a()
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);

        initialized = true;
    }
}
