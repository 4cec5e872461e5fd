package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rate-us dialog on the album list's 10th entry. */
@RunWith(RobolectricTestRunner.class)
public class RateUsDialogTest extends LockTestBase {

    private void enterAlbumsForTheTenthTime() {
        // Setting the stored count to 9 makes the next AlbumMainActivity start count as the tenth.
        // commit() writes synchronously, so the activity reads the new value when it is created.
        AppPreferences.getInstance().mEditor.putInt("EnterAlbumMainActivityTimes", 9).commit();
    }

    @Test
    public void tenthEntryAsksOnceAndOpensStorePage() {
        register("1234");
        enterAlbumsForTheTenthTime();
        AlbumMainActivity albums = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(albums.getString(R.string.rate_us_dialog_general_guide_body),
                ((TextView) dialog.findViewById(R.id.rate_us_dialog_body)).getText().toString());
        dialog.findViewById(R.id.rate_us_dialog_ok_sure).performClick();
        // The intent the confirm click started, which is read from the album activity.
        Intent store = next(albums);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(AppPreferences.getInstance().isRateUsDialogClicked());

        // Dialogs shown so far; if the count is unchanged after another tenth opening, no dialog
        // appeared once the user had already clicked.
        int shown = ShadowDialog.getShownDialogs().size();
        enterAlbumsForTheTenthTime();
        Robolectric.buildActivity(AlbumMainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
