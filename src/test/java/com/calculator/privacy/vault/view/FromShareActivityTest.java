/*
 * Drives FromShareActivity through Robolectric with share intents built from uris of a
 * PhoneMediaStore that is installed fresh before each test, then checks the result in the
 * hidden-file database and in the latest dialog or toast. Tests that expect success register a PIN
 * first and keep the returned user, which fromShare() needs to find the "From Share" album. The
 * first test never registers and expects the failure dialog instead. A single item goes through
 * ACTION_SEND with one EXTRA_STREAM, and several go through ACTION_SEND_MULTIPLE with a list. The
 * import finishes later, so every outcome is polled with waitFor and not read right after setup().
 */
package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares from other apps land in the vault album "From Share", without the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class FromShareActivityTest extends LockTestBase {
    /**
     * Replaced in setUp, so each test starts with empty external storage and empty media tables.
     */
    private PhoneMediaStore phone;
    /**
     * Set from register; it stays null in the test that never registers, and fromShare() passes it
     * to the database lookups.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // install() also empties external storage, which outlives a test, so files from an earlier
        // test cannot make existence checks pass or fail.
        phone = PhoneMediaStore.install();
    }

    @Test
    public void shareBeforeSignUpFailsAndClosesOnOk() throws Exception {
        // No user is registered here, so with storage granted the failure comes from the missing
        // account and not from a missing permission.
        grantStorage();
        Uri image = phone.add("DCIM/Camera", "a.png", "image/png");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        FromShareActivity screen = Robolectric.buildActivity(FromShareActivity.class, share).setup().get();

        waitFor(() -> shows(screen, R.string.from_share_failed_message));
        // btn_p on the failure dialog is its OK button, and clicking it must finish the activity.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareOneImage() throws Exception {
        user = register("1234");
        Uri image = phone.add("DCIM/Camera", "a.png", "image/png");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        FromShareActivity screen = Robolectric.buildActivity(FromShareActivity.class, share).setup().get();

        // The album is created under its string and then looked up by the name "From Share".
        waitFor(() -> fromShare().size() == 1);
        // The source file no longer exists at its old path, so the import moved it and did not
        // leave a copy behind.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png").exists());
        // The resolver type of this content uri is image/png, read by PhoneMediaStore.getType from
        // the mime_type column, so the bean is not a video.
        assertFalse(fromShare().get(0).isVideo);
        waitFor(() -> shows(screen, R.string.from_share_success));
    }

    @Test
    public void shareTwoImagesAndAVideo() throws Exception {
        user = register("1234");
        ArrayList<Uri> streams = new ArrayList<>();
        streams.add(phone.add("DCIM/Camera", "a.png", "image/png"));
        streams.add(phone.add("DCIM/Camera", "b.png", "image/png"));
        streams.add(phone.add("DCIM/Camera", "c.mp4", "video/mp4"));
        shareMultiple(streams);

        waitFor(() -> fromShare().size() == 3);
        // Two PNGs and one MP4 must give exactly one video bean.
        assertEquals(1, videos());
    }

    @Test
    public void shareFileUrisOfAnImageAndAVideo() throws Exception {
        user = register("1234");
        ArrayList<Uri> streams = new ArrayList<>();
        for (String name : new String[]{"a.png", "c.mp4"}) {
            phone.add("Download", name, name.endsWith(".png") ? "image/png" : "video/mp4");
            streams.add(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/" + name)));
        }
        shareMultiple(streams);

        // A file uri has no resolver type; its name, not the intent's */*, tells the video.
        waitFor(() -> fromShare().size() == 2);
        assertEquals(1, videos());
    }

    @Test
    public void shareWithoutStreamFails() throws Exception {
        user = register("1234");
        // Plain text shared as one item, then as a list: neither carries a stream.
        Intent text = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_TEXT, "hello");
        FromShareActivity screen = Robolectric.buildActivity(FromShareActivity.class, text).setup().get();
        waitFor(() -> shows(screen, R.string.import_failed));
        Intent texts = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putExtra(Intent.EXTRA_TEXT, "hello");
        FromShareActivity many = Robolectric.buildActivity(FromShareActivity.class, texts).setup().get();
        waitFor(() -> shows(many, R.string.import_failed));
    }

    @Test
    public void refusedPermissionClosesTheScreen() throws Exception {
        user = register("1234");
        // Storage access is denied, so the activity has to ask for it before it can import.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri image = phone.add("DCIM/Camera", "a.png", "image/png");
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image);
        FromShareActivity screen = Robolectric.buildActivity(FromShareActivity.class, share).setup().get();

        assertNotNull(shadowOf(screen).getLastRequestedPermission());
        // 301 is the request code the activity used, and the result below is replayed with that
        // same code.
        assertEquals(301, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests by itself, so the test delivers both
        // denials directly.
        screen.onRequestPermissionsResult(301, shadowOf(screen).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.from_share_failed_no_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private ArrayList<HideFileBean> fromShare() {
        // The album is null until the first share creates it; an empty list is returned so that
        // size() polls read 0 and do not throw.
        HideFileEntry album = HiddenFileDatabase.getInstance().getAlbum(user, "From Share");
        return album == null ? new ArrayList<>() : HiddenFileDatabase.getInstance().getFilesInAlbum(user, album.albumId);
    }

    /** Another app sends the streams together, typed as any kind. */
    private static void shareMultiple(ArrayList<Uri> streams) {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, streams);
        // The activity is not kept; callers check the database instead.
        Robolectric.buildActivity(FromShareActivity.class, share).setup();
    }

    private int videos() {
        int videos = 0;
        for (HideFileBean bean : fromShare()) {
            videos += bean.isVideo ? 1 : 0;
        }
        return videos;
    }

    private static boolean shows(FromShareActivity screen, int text) {
        // True only when a dialog is showing, its decor view holds waiting_remind, and that text
        // equals the string resource; any other state gives false, so waitFor keeps polling.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && dialog.getWindow().getDecorView().findViewById(R.id.waiting_remind) != null
                && screen.getString(text).equals(((android.widget.TextView) dialog.getWindow().getDecorView()
                .findViewById(R.id.waiting_remind)).getText().toString());
    }
}
