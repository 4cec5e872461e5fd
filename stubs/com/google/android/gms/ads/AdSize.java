// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * The width and height are dropped in this stub, unlike the SDK's AdSize, which keeps them for
     * getWidth and getHeight.
     */
    public AdSize(int width, int height) {
    }
}
