// Stand-in for com.ads.sdk.InitGuard, the ad SDK layer's own init guard (not in this tree). The ad
// manager calls it after each load, show and notify; with no ad SDK there is nothing to set up.
package com.ads.sdk;

public final class InitGuard {
    private InitGuard() {
    }

    public static void init() {
    }
}
