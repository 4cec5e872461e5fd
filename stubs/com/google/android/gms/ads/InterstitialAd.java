// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK, not served here).
// It loads no ad: every load reports "no fill" to its listener on the main thread.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        AdListener.postNoFill(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing in this stub; the SDK's InterstitialAd shows a loaded ad full screen.
     */
    public void show() {
    }
}
