/*
 * Checks AdManager's rewarded, banner and interstitial paths in Robolectric, with the network
 * state set through the shadow ConnectivityManager. A rewarded manager is created, loaded and
 * idled before a listener is attached that records every progress pair. The test then taps through
 * the guide dialog and the dialog that follows it, and checks the reward flag and the recorded
 * pairs. The banner and interstitial tests check that no fill leaves the container empty, shows no
 * dialog and leaves the activity running.
 */
package com.calculator.privacy.vault.task.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.calculator.privacy.vault.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private Activity activity;
    /**
     * Each entry is one onProgress call as {p0, p1}, kept in call order.
     */
    private final List<int[]> progress = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdManager rewardedAd(String placement) {
        AdManager ad = new AdManager(activity, placement, null);
        // Loads and idles before the listener is set, so only progress from show() onward is
        // recorded.
        ad.isLoaded();
        idle();
        ad.listener = new AdProgressListener() {
            @Override
            public void onProgress(int p0, int p1) {
                progress.add(new int[] {p0, p1});
            }
        };
        return ad;
    }

    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null info leaves the device with no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    private static void idle() {
        // Runs every task already posted to the main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the guide dialog's button, then the OK of the dialog that follows it. */
    private static void acceptGuideThenOk() {
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.btn_advanced_feature_rewarded_ad_guide_dialog_ok).performClick();
        idle();
        Dialog next = ShadowDialog.getLatestDialog();
        // The dialog that follows must be a new one and must be showing, or the OK tap would hit
        // the guide again.
        assertTrue(next != guide && next.isShowing());
        next.findViewById(R.id.btn_p).performClick();
        idle();
    }

    /** Rewarded unlock with a network but no ad → the "lucky" dialog grants it (0,2). */
    @Test
    public void rewardedWithNetworkButNoAdUnlocksAsLucky() {
        // A connected Wi-Fi network, so show() takes the network-but-no-ad path.
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AdManager ad = rewardedAd("instrusion_detection");

        // show() returns 0 on this path, before any dialog button is tapped.
        assertEquals(0, ad.show(activity, true));
        acceptGuideThenOk();

        assertTrue(ad.rewarded);
        // Exactly one report, and it is the pair (0, 2).
        assertEquals(1, progress.size());
        assertEquals(0, progress.get(0)[0]);
        assertEquals(2, progress.get(0)[1]);
    }

    /** Rewarded unlock without a network → the no-network dialog reports (-6,1), no reward. */
    @Test
    public void rewardedWithoutNetworkReportsNoNet() {
        setNetwork(null);
        AdManager ad = rewardedAd("theme_calculate");

        ad.show(activity, true);
        acceptGuideThenOk();

        assertFalse(ad.rewarded);
        // At least one report is required, so the loop below cannot pass by being empty.
        assertFalse(progress.isEmpty());
        for (int[] p : progress) {
            assertEquals(-6, p[0]);
            assertEquals(1, p[1]);
        }
    }

    /** A banner placement with no fill leaves its container empty. */
    @Test
    public void bannerWithNoFillLeavesContainerEmpty() {
        FrameLayout container = new FrameLayout(activity);
        new AdManager(activity, "main_activity", container).load(activity);
        idle();

        // No view was added to the container while the load ran.
        assertEquals(0, container.getChildCount());
    }

    /** Returning from an album with no interstitial loaded shows nothing and the screen goes on. */
    @Test
    public void interstitialNotLoadedLetsScreenGoOn() {
        AdManager ad = new AdManager(activity, "main_activity_back", new FrameLayout(activity));
        ad.isLoaded();
        idle();

        assertFalse(ad.isLoaded());
        // With nothing loaded, show(..., false) returns -1 right away.
        assertEquals(-1, ad.show(activity, false));
        idle();
        // No dialog was ever created during the test.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
