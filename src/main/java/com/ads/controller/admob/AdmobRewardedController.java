/*
 * Loads and shows an AdMob rewarded ad. Each load that passes the loading guard builds a new
 * RewardedAd for getUnitId and requests it with a load callback. That callback records loadedTime,
 * resets the counters, reports through finishLoad and retries once after a failure. show attaches
 * a fresh RewardedAdCallback to each display, which reports opening, a failure to show, an earned
 * reward and closing. isAvailable adds the SDK's isLoaded to the base cache and show-count checks.
 */
package com.ads.controller.admob;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.util.LogUtils;
import com.ads.manager.AdManager;
import com.ads.controller.AdController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

import org.json.JSONObject;

public final class AdmobRewardedController extends AdController {
    private RewardedAd rewardedAd;


    public AdmobRewardedController(JSONObject params, boolean isTest) {
        super("Admob", "RewardedVideo", params, isTest);
    }


    @Override
    public final void load(Activity context, ViewGroup container) {
        super.load(context, container);

        // A call made while a request is pending returns here, so the object below is not replaced
        // mid-load.
        if (loading) {
            LogUtils.log("AdLog", "AdverAdmobRewardedVideoController isLoading", 0);
            return;
        }

        loading = true;
        // A new object replaces the previous one on every load that passes the guard, so
        // isAvailable reports false until this request finishes.
        rewardedAd = new RewardedAd(AdManager.getAppContext(), getUnitId());
        LogUtils.log("AdLog", "AdverAdmobRewardedVideoController load with " + getUnitId(), 0);

        RewardedAdLoadCallback listener = new RewardedAdLoadCallback() {
            @Override
            public final void onRewardedAdLoaded() {
                loadedTime = new Date();
                showCount = 0;
                failCount = 0;

                finishLoad(0);
            }


            @Override
            public final void onRewardedAdFailedToLoad(int errorCode) {
                LogUtils.log("AdLog", "AdverAdmobRewardedVideoController onAdFailedToLoad unit " + getUnitId() + " errorcode " + errorCode, 1);

                finishLoad(AdController.convertErrorCode(errorCode));

                // A first failure moves failCount from 0 to 1 and loads once more; finishLoad has
                // already cleared loading. A second failure resets the count to 0 and stops.
                if (failCount++ > 0) {
                    failCount = 0;
                    return;
                }

                load(null, null);
            }
        };

        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedAd.loadAd(adRequest, listener);
    }

    @Override
    public final boolean show(final Activity context) {
        // There is no ad object until load has been called once.
        if (rewardedAd == null) {
            return false;
        }

        if (super.show(context)) {
            // The display is counted before the ad opens, so the close handler's hasShowsLeft sees
            // it. With cacheShowTime 1, that starts the next load.
            showCount++;

            RewardedAdCallback listener = new RewardedAdCallback() {
                @Override
                public final void onRewardedAdOpened() {
                    notifyOpened();
                }

                @Override
                public final void onRewardedAdFailedToShow(int errorCode) {
                    // Maps the SDK's show error to this module's codes: 0 to -11, 1 to -16, 2 to
                    // -2, 3 to -17, and anything else to -1. finishShow then passes the result to
                    // onAdRewarded.
                    int result = -1;
                    switch (errorCode) {
                        case 0:
                            result = -11;
                            break;
                        case 1:
                            result = -16;
                            break;
                        case 2:
                            result = -2;
                            break;
                        case 3:
                            result = -17;
                            break;
                    }

                    LogUtils.log("AdLog", "AdverAdmobRewardedVideoController HandleRewardedAdFailedToShow unit " + unitId + " errorCode " + errorCode, 1);

                    finishShow(result);

                    // A failed show still counts toward the show limit, so this can start a
                    // reload.
                    hasShowsLeft();
                }

                @Override
                public final void onUserEarnedReward(RewardItem reward) {
                    String type = reward.getType();
                    int amount = reward.getAmount();
                    // The reward is reported as code 0 whatever its type or amount.
                    finishShow(0);
                }

                @Override
                public final void onRewardedAdClosed() {
                    // The dismissal is reported first, and then the show limit is checked and may
                    // trigger a reload.
                    notifyDismissed();

                    hasShowsLeft();
                }
            };

            rewardedAd.show(context, listener);
            return true;
        }

        return false;
    }

    @Override
    public final boolean isAvailable() {
        // Before the first load, the ad object is null, so this starts a load and reports the ad
        // unavailable.
        if (super.isAvailable()) {
            if (rewardedAd == null) {
                load(null, null);

                return false;
            }

            return rewardedAd.isLoaded();
        }

        return false;
    }

    @Override
    public final String getUnitId() {
        // In test mode a fixed unit id replaces the configured one when the RewardedAd is built.
        if (testMode) {
            return "ca-app-pub-3940256099942544/5224354917";
        } else {
            return super.getUnitId();
        }
    }
}
