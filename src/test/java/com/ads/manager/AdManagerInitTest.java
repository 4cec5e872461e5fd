package com.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerInitTest {

    /** Job: app start reads the bundled config, builds its placements, and survives the failed fetch. */
    @Test
    public void initBuildsPlacementsFromAssetAndFetchFailsQuietly() {
        Context app = RuntimeEnvironment.getApplication();
        AdManager manager = AdManager.getInstance(app);
        manager.init(true);

        assertEquals(6, manager.config.optJSONArray("placeList").length());
        for (String name : new String[] {"pincode_activity", "main_activity", "setting_menu",
                "main_activity_back", "instrusion_detection", "theme_calculate"}) {
            assertTrue(name, manager.placements.containsKey(name));
        }

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, manager.state);
        assertNull(app.getSharedPreferences("adconfig", Context.MODE_PRIVATE).getString("AdConfig", null));
    }
}
