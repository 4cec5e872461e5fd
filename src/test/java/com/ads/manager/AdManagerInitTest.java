/*
 * Robolectric tests of AdManager startup and of a Placement in the Rotate play model. The first
 * test starts the singleton, checks the config and placement map built from the bundled asset,
 * then drains the main looper so the pending fetch completes, and checks the state and the saved
 * preferences. The second replaces the SDK's InterstitialAd with a shadow that reports every ad as
 * loaded and records each unit shown, so the show order can be checked without a network.
 */
package com.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerInitTest {

    /** App start reads the bundled config, builds its placements, and survives the failed fetch. */
    @Test
    public void initBuildsPlacementsFromAssetAndFetchFailsQuietly() {
        Context app = RuntimeEnvironment.getApplication();
        AdManager manager = AdManager.getInstance(app);
        manager.init(true);

        // The config's placeList must hold six entries, and each name listed below must be a key
        // of placements, spelled exactly as in the config.
        assertEquals(6, manager.config.optJSONArray("placeList").length());
        for (String name : new String[] {"pincode_activity", "main_activity", "setting_menu",
                "main_activity_back", "instrusion_detection", "theme_calculate"}) {
            assertTrue(name, manager.placements.containsKey(name));
        }

        // Runs the queued main-looper work, so the fetch outcome is handled before the state code
        // and the cached AdConfig preference are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.state);
        assertNull(app.getSharedPreferences("adconfig", Context.MODE_PRIVATE).getString("AdConfig", null));
    }

    /** A Rotate placement with three interstitials loaded shows each in turn. */
    @Test
    @Config(instrumentedPackages = "com.google.android.gms.ads", shadows = LoadedInterstitial.class)
    public void rotateShowsEveryLoadedAdInTurn() throws Exception {
        AdManager.getInstance(RuntimeEnvironment.getApplication());
        JSONArray ads = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            ads.put(new JSONObject().put("source", "Admob").put("adType", "Interstitial")
                    .put("unitId", "unit" + i).put("priority", i).put("cacheShowTime", 9));
        }
        Placement placement = new Placement("rotate",
                new JSONObject().put("playModel", "Rotate").put("adList", ads), false);
        // Null arguments are accepted here; with the shadow, every ad counts as loaded without any
        // load callback.
        placement.load(null, null);

        // Four shows over three ads: the fourth wraps around to unit1, so the rotation cycles in
        // list order, which here is also priority order 1, 2, 3.
        for (int i = 0; i < 4; i++) {
            assertTrue(placement.show(null));
        }
        assertEquals(Arrays.asList("unit1", "unit2", "unit3", "unit1"), LoadedInterstitial.shown);
    }

    /** The SDK stand-in with every ad loaded; it records the unit of each ad shown. */
    @Implements(InterstitialAd.class)
    public static class LoadedInterstitial {
        /**
         * Static, so every shadowed InterstitialAd adds to the same list and the test can read it
         * after the shows.
         */
        static final List<String> shown = new ArrayList<>();
        private String unitId;

        @Implementation
        protected void setAdUnitId(String id) {
            unitId = id;
        }

        @Implementation
        protected boolean isLoaded() {
            return true;
        }

        @Implementation
        protected void show() {
            shown.add(unitId);
        }
    }
}
