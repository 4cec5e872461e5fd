/*
 * Three callbacks with no arguments, sent by a placement to its screen wrapper.
 */
package com.ads.manager;

/**
 * Placement-level events for the screen wrapper: a controller got ready, the user earned the
 * reward, and the ad was closed (after the reward).
 */
public interface PlacementStateListener {

    void onReady();

    void onRewarded();

    void onFinished();
}
