/*
 * Events an ad controller reports to its placement: ready and rewarded with an int result, and
 * opened, clicked and finished.
 */
package com.ads.manager;

import com.ads.controller.AdController;

/**
 * Ad listener interface
 */

public interface PlacementListener {

    public void onAdReady(AdController sender, int result);

    public void onAdOpened(AdController sender);

    public void onAdClicked(AdController sender);

    public void onAdRewarded(AdController sender, int result);

    public void onAdFinished(AdController sender);

}
