/*
 * Uses BaseDialog and HorizontalProgressDialog inside a bare Activity and reads their views
 * through the public dialog field. BaseDialog's setters return the dialog so they can be chained.
 * The tests cover button texts, colour and click handling, a message changed between two shows,
 * and progress updates on a dialog that cannot be cancelled.
 */
package com.calculator.privacy.vault.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The shared dialog: a confirm with a red button, a reused dialog whose text changes while shown,
 * and a progress dialog that Back cannot close.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A plain Activity is enough to host the dialogs; no lock or user setup is needed.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void confirmWithWarningButton() {
        // An array so the click lambda can change it.
        final boolean[] confirmed = {false};
        final BaseDialog dialog = new BaseDialog(activity)
                .setTitle(R.string.album_delete_confirm_title)
                .setMessage(R.string.album_delete_confirm_message)
                .setPositiveButton(3, R.string.album_menu_delete, v -> confirmed[0] = true)
                .setNegativeButton(R.string.album_create_dialog_cancel, null);
        dialog.show();
        assertEquals(activity.getString(R.string.album_delete_confirm_title), text(dialog, R.id.title));
        assertEquals(activity.getString(R.string.album_delete_confirm_message), text(dialog, R.id.message));
        Button delete = dialog.dialog.findViewById(R.id.btn_p);
        // Compares with the selector's default colour, the one the button shows when it is not
        // pressed or focused.
        assertEquals(activity.getResources().getColorStateList(R.color.dialog_warning_btn_color_selector).getDefaultColor(),
                delete.getCurrentTextColor());
        assertEquals(activity.getString(R.string.album_create_dialog_cancel), text(dialog, R.id.btn_n));
        delete.performClick();
        assertTrue(confirmed[0]);
        dialog.dismiss();
        assertFalse(dialog.dialog.isShowing());
    }

    @Test
    public void shownDialogTakesNewMessage() {
        BaseDialog dialog = new BaseDialog(activity).setMessage("3 files could not be saved");
        dialog.show();
        dialog.dismiss();
        // The message is changed while the dialog is dismissed; after the next show the view must
        // hold the new text and not the one from the first show.
        dialog.setMessage("1 file could not be saved");
        dialog.show();
        assertEquals("1 file could not be saved", text(dialog, R.id.message));
    }

    @Test
    public void progressDialogMovesAndStaysOnBack() {
        HorizontalProgressDialog progress = new HorizontalProgressDialog(activity);
        progress.setMax(10);
        // With cancelable false, the onBackPressed call below must leave the dialog showing.
        progress.setCancelable(false);
        progress.show();
        progress.setRemindText("Saving 3/10");
        // Text and progress are set after show(), so the assertions check that the visible views
        // are updated.
        progress.setProgress(3);
        assertEquals("Saving 3/10", text(progress, R.id.remind));
        assertEquals(3, ((ProgressBar) progress.dialog.findViewById(R.id.progress)).getProgress());
        progress.dialog.onBackPressed();
        assertTrue(progress.dialog.isShowing());
    }

    private static String text(BaseDialog dialog, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) dialog.dialog.findViewById(id)).getText().toString();
    }
}
