/*
 * Loads and shows an AdMob full-screen interstitial. load creates one InterstitialAd with its
 * listener on the first call, then sends a new request on every call that passes the loading
 * guard. Listener events go to the base notify and finish methods. isAvailable combines the base
 * cache and show-count checks with the SDK's isLoaded. show counts each display, so hasShowsLeft
 * can require a fresh ad after the ad closes.
 */
package com.ads.controller.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.util.LogUtils;
import com.ads.manager.AdManager;
import com.ads.controller.AdController;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

import org.json.JSONObject;

public final class AdmobInterstitialController extends AdController {
    private InterstitialAd interstitialAd;


    public AdmobInterstitialController(JSONObject params, boolean isTest) {
        super("Admob", "Interstitial", params, isTest);
    }

    @Override
    public final void load(Activity context, ViewGroup container) {
        super.load(context, container);

        // A call made while a request is still pending returns here without sending a second
        // request.
        if (loading) {
            LogUtils.log("AdLog", "AdverAdmobInterstitialController isLoading", 0);
            return;
        }

        loading = true;
        LogUtils.log("AdLog", "AdverAdmobInterstitialController load with " + getUnitId(), 0);

        // Only the first call builds the ad object and its listener; later calls reuse them for
        // the request below.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(AdManager.getAppContext());
            interstitialAd.setAdUnitId(getUnitId());
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public final void onAdLoaded() {
                    LogUtils.log("AdLog", "AdverAdmobInterstitialController onAdLoaded event received", 0);
                    loadedTime = new Date();
                    showCount = 0;
                    failCount = 0;

                    finishLoad(0);
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    LogUtils.log("AdLog", "AdverAdmobInterstitialController onAdFailedToLoad unit " + getUnitId() + " errorcode " + errorCode, 1);

                    finishLoad(AdController.convertErrorCode(errorCode));

                    // There is one retry per run of failures. A first failure turns failCount from
                    // 0 to 1 and loads again. A second failure sees 1, resets it to 0 and stops.
                    // finishLoad has already cleared loading, so the retry passes the guard.
                    if (failCount++ > 0) {
                        failCount = 0;
                        return;
                    }

                    load(null, null);
                }

                @Override
                public final void onAdClicked() {
                    LogUtils.log("AdLog", "onAdClicked event received", 0);
                    // This event and onAdLeftApplication both report through notifyClicked.
                    notifyClicked();
                }

                @Override
                public final void onAdClosed() {
                    notifyDismissed();

                    // If showCount has reached cacheShowTime, this starts the next load.
                    hasShowsLeft();
                }

                @Override
                public final void onAdLeftApplication() {
                    LogUtils.log("AdLog", "onAdLeftApplication event received", 0);
                    notifyClicked();
                }

                @Override
                public final void onAdOpened() {
                    notifyOpened();
                }
            });
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public final boolean show(Activity context) {
        // There is nothing to show before the first load call.
        if (interstitialAd == null) {
            return false;
        }

        if (super.show(context)) {
            // The display is counted before showing so that hasShowsLeft, which runs when the ad
            // closes, sees it.
            showCount++;

            interstitialAd.show();
            return true;
        }

        return false;
    }

    @Override
    public final boolean isAvailable() {
        // A null ad starts the first load. Otherwise the ad is available only when the SDK also
        // reports it as loaded.
        if (super.isAvailable()) {
            if (interstitialAd == null) {
                load(null, null);

                return false;
            }

            return interstitialAd.isLoaded();
        }

        return false;
    }

    @Override
    public final String getUnitId() {
        if (testMode) {
            return "ca-app-pub-3940256099942544/1033173712";
        } else {
            return super.getUnitId();
        }
    }
}
