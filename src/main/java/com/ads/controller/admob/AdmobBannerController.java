/*
 * Shows an AdMob banner inside a ViewGroup supplied by the caller. load keeps the container,
 * builds one AdView sized from sizeMode on the first call, and requests an ad. The AdListener puts
 * the view into the container once the ad loads. It reports load, open, click and close through
 * the base notify and finish methods. getUnitId replaces the configured id with a fixed one in
 * test mode.
 */
package com.ads.controller.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.util.LogUtils;
import com.ads.manager.AdManager;
import com.ads.controller.AdController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

import org.json.JSONObject;

public final class AdmobBannerController extends AdController {
    AdView adView;
    ViewGroup container;
    boolean loaded;

    public AdmobBannerController(JSONObject params, boolean isTest) {
        super("Admob", "Banner", params, isTest);

        // The banner size comes from the "adSize" entry; a missing entry is only logged and keeps
        // the standard banner size.
        parseAdSize(params);
    }

    @Override
    public final void load(final Activity context, ViewGroup container) {
        // A null container keeps the one stored earlier, so later calls with null reuse the first
        // view group.
        if (container != null) {
            this.container = container;
        }

        super.load(context, container);

        // Only finishLoad or notifyOpened clears this flag, so any call between a request and its
        // result returns here.
        if (loading) {
            LogUtils.log("AdLog", "AdverAdmobBannerController isLoading", 0);
            return;
        }

        loading = true;
        LogUtils.log("AdLog", "AdverAdmobBannerController load with " + getUnitId(), 0);

        // The AdView and its listener are built only once, and the ad request is made only inside
        // this branch.
        if (adView == null) {
            adView = new AdView(AdManager.getAppContext());

            // Case 2 uses the width and height parsed from "assign_W_H"; 0 and any unknown mode
            // fall back to AdSize.BANNER.
            switch (sizeMode) {
                case 1:
                    adView.setAdSize(AdSize.SMART_BANNER);
                    break;
                case 2:
                    AdSize size = new AdSize(assignWidth, assignHeight);
                    adView.setAdSize(size);
                    break;
                case 0:
                default:
                    adView.setAdSize(AdSize.BANNER);
                    break;
            }
            adView.setAdUnitId(getUnitId());
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    // Setting loadedTime and resetting the counters starts a new cache window for
                    // the fresh ad.
                    loadedTime = new Date();
                    showCount = 0;
                    failCount = 0;
                    loaded = true;

                    // This needs a container from an earlier load call; its old contents are
                    // replaced by the banner.
                    AdmobBannerController.this.container.removeAllViews();
                    AdmobBannerController.this.container.addView(adView);

                    finishLoad(0);
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    loaded = false;
                    LogUtils.log("AdLog", "AdverAdmobBannerController onAdFailedToLoad unit " + getUnitId() + " errorcode " + errorCode, 1);

                    // finishLoad clears loading before any further load call runs.
                    finishLoad(AdController.convertErrorCode(errorCode));

                    if (failCount++ >= 0) {
                        failCount = 0;
                        return;
                    }

                    load(null, AdmobBannerController.this.container);
                }

                @Override
                public final void onAdOpened() {
                    LogUtils.log("AdLog", "onAdOpened event received", 0);

                    // This single event reports both notifyOpened and notifyClicked, in that order.
                    notifyOpened();
                    notifyClicked();
                }

                @Override
                public final void onAdLeftApplication() {
                    LogUtils.log("AdLog", "onAdLeftApplication event received", 0);
                }

                @Override
                public final void onAdClosed() {
                    // After the listener hears of the dismissal, hasShowsLeft starts a reload if
                    // showCount has reached cacheShowTime.
                    notifyDismissed();

                    hasShowsLeft();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public final boolean show(Activity context) {
        // The banner is already on screen once it loads, so showing only logs through the base
        // class and returns its true result.
        if (super.show(context)) {

            return true;
        }

        return false;
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final String getUnitId() {
        if (testMode) {
            return "ca-app-pub-3940256099942544/6300978111";
        } else {
            return super.getUnitId();
        }
    }
}
