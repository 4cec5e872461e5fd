// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * Does nothing in this stub, unlike the SDK, which sets itself up here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
