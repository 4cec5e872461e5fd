/*
 * Walks an album's file list through its jobs: importing through the system album picker, sharing,
 * saving to the phone, moving, deleting, and the not-uploaded mark. setUp clears Material's
 * snackbar queue, puts fresh media on the phone, registers a user and takes the default album.
 * openAlbum builds FileListActivity for that album and makes its window visible. importFiles skips
 * the picker screens by staging files on FileListActivity and delivering the picker's result,
 * while the first test drives those screens itself.
 */
package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.HiddenFileDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * An album's file list: import from the phone's albums, share, save to the phone, move, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest extends LockTestBase {
    /**
     * Phone media for the current test; the files added here appear under external storage.
     */
    private PhoneMediaStore phone;
    private String user;
    private HideFileEntry album;

    @Before
    public void setUp() throws Exception {
        // Material's snackbar queue outlives a test; a snackbar left showing would hold back the next.
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        phone = PhoneMediaStore.install();
        user = register("1234");
        // The album list is open beneath the file list, so no lock screen is due.
        BaseLockActivity.startedCount = 1;
        // The new user's default album, which every test opens.
        album = HiddenFileDatabase.getInstance().getAlbums(user).get(0);
    }

    @Test
    public void openAlbumAndImportFromPhone() throws Exception {
        phone.add("DCIM/Camera", "c.mp4", "video/mp4");
        phone.add("Pictures/Screenshots", "d.png", "image/png");
        phone.add("DCIM/Camera", "b.png", "image/png");
        // Three files share the Camera folder and one sits in Screenshots, so the picker lists two
        // folders and Camera counts three.
        phone.add("DCIM/Camera", "a.png", "image/png");
        FileListActivity list = openAlbum(album);
        // A fresh album shows zero counts and the empty reminder.
        assertEquals("0 images, 0 videos", text(list, R.id.album_detail));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty_remind).getVisibility());

        list.findViewById(R.id.fab).performClick();
        Intent pick = next(list);
        // The system album screen is built from the intent the list started, so whatever that
        // intent carries reaches it.
        SystemAlbumActivity albums = Robolectric.buildActivity(SystemAlbumActivity.class, pick).setup().get();
        RecyclerView rows = albums.findViewById(R.id.system_album);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        View camera = rowWithText(rows, "Camera");
        assertEquals("3", ((TextView) camera.findViewById(R.id.count)).getText().toString());
        camera.performClick();
        Intent open = next(albums);
        SystemAlbumDetailActivity detail = Robolectric.buildActivity(SystemAlbumDetailActivity.class, open).setup().get();
        RecyclerView grid = detail.findViewById(R.id.system_album_detail);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Newest first: a.png, b.png, then the video. One is marked in the grid, one in the preview.
        child(grid, 0).findViewById(R.id.mark).performClick();
        // Tapping the second tile opens the preview, where system_mark selects it.
        child(grid, 1).performClick();
        idle();
        detail.findViewById(R.id.system_mark).performClick();
        assertEquals("2 selected", text(detail, R.id.system_title_text));
        // Back in the preview returns to the grid and does not finish the screen; the grid title
        // then shows two of three chosen.
        detail.onBackPressed();
        idle();
        assertFalse(detail.isFinishing());
        assertEquals("2/3", text(detail, R.id.title_text));

        detail.findViewById(R.id.import_btn).performClick();
        // The detail screen ends with result 233, and the test hands that result to each waiting
        // screen in turn.
        assertEquals(233, shadowOf(detail).getResultCode());
        assertTrue(detail.isFinishing());
        shadowOf(albums).receiveResult(open, 233, null);
        assertTrue(albums.isFinishing());
        // Delivering the result on the pick intent makes the list load the chosen files.
        shadowOf(list).receiveResult(pick, 233, null);
        waitFor(() -> list.adapter.items.size() == 2);
        assertEquals("2 images, 0 videos", text(list, R.id.album_detail));
        // Importing removes the originals from the phone, and only the video and the screenshot
        // remain.
        assertFalse(phoneFile("DCIM/Camera", "a.png").exists());
        assertFalse(phoneFile("DCIM/Camera", "b.png").exists());
        assertEquals(2, phone.count());
    }

    @Test
    public void shareSelectedPhotoAndRefuseVideo() throws Exception {
        // Another app takes shared images.
        ResolveInfo target = new ResolveInfo();
        // An app that accepts shared images, so the chooser has a target.
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.messenger";
        target.activityInfo.name = "com.example.messenger.Share";
        target.nonLocalizedLabel = "Messenger";
        target.filter = new IntentFilter(Intent.ACTION_SEND);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"), phone("c.mp4", "video/mp4"));
        // The list order is not assumed; the photo is whichever item is not the video.
        int photo = list.adapter.items.get(0).isVideo ? 1 : 0;

        cell(list, photo).performLongClick();
        menu(list, R.id.menu_share);
        // The chooser starts after background work, so the test polls for it.
        Intent chooser = waitForStarted(list);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        // The photo is shared as a content URI through the app's file provider, not as a file
        // path.
        assertEquals("com.calculator.privacy.vault.fileprovider", shared.getAuthority());

        // Tapping the photo again drops it from the selection, so the next share holds only the
        // video.
        cell(list, photo).performClick();
        cell(list, 1 - photo).performLongClick();
        menu(list, R.id.menu_share);
        // A video is refused with a dialog carrying the no-support title instead of a chooser.
        waitFor(() -> dialogShows(app.getString(R.string.fl_share_no_support_title)));
    }

    @Test
    public void saveToPhone() throws Exception {
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"));

        cell(list, 0).performLongClick();
        menu(list, R.id.menu_save);
        // Saving copies the file out: the restore folder gains one file and the list keeps its
        // item.
        waitFor(() -> "1 saved to the phone".equals(snackbar(list)));
        File restored = phoneFile("DCIM", "RestoreFromCalculator");
        assertEquals(1, restored.list().length);
        assertEquals(1, list.adapter.items.size());
    }

    @Test
    public void moveToAnotherAlbum() throws Exception {
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"));

        cell(list, 0).performLongClick();
        menu(list, R.id.menu_move);
        // With no other album, the move is refused with a reminder and select mode stays, which
        // menu() below relies on when it asserts the action mode exists.
        waitFor(() -> app.getString(R.string.fl_no_album_move_remind).equals(snackbar(list)));

        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        menu(list, R.id.menu_move);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.move_album_list);
        // The target list holds only Trips, so the album being viewed is left out.
        assertEquals(1, targets.getAdapter().getItemCount());
        assertEquals("Trips", ((TextView) child(targets, 0)).getText().toString());
        child(targets, 0).performClick();
        // The move empties this album's list, and Trips holds the file in the database.
        waitFor(() -> list.adapter.items.isEmpty());
        String trips = HiddenFileDatabase.getInstance().getAlbum(user, "Trips").albumId;
        assertEquals(1, HiddenFileDatabase.getInstance().getFilesInAlbum(user, trips).size());
    }

    @Test
    public void deleteAfterSelectAllAndUnselectAll() throws Exception {
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"), phone("b.png", "image/png"));

        cell(list, 0).performLongClick();
        menu(list, R.id.menu_select_all);
        assertEquals(2, list.adapter.selectedItems.size());
        // Once everything is selected, select all is hidden from the menu.
        assertFalse(actionMode(list).getMenu().findItem(R.id.menu_select_all).isVisible());
        menu(list, R.id.menu_unselect_all);
        // Unselect all ends select mode and clears the action mode field.
        assertNull(actionMode(list));

        // Kept so the test can check that it is gone from the list and its file gone from disk.
        HideFileBean doomed = list.adapter.items.get(0);
        cell(list, 0).performLongClick();
        menu(list, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        waitFor(() -> "1 deleted".equals(snackbar(list)));
        assertEquals(1, list.adapter.items.size());
        assertFalse(list.adapter.items.contains(doomed));
        assertEquals(1, HiddenFileDatabase.getInstance().getFilesInAlbum(user, album.albumId).size());
        // Deleting removes the hidden file from storage as well as from the database.
        assertFalse(doomed.getFile().exists());
    }

    @Test
    public void deleteThroughDialogCancelledInAnEarlierSelection() throws Exception {
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"), phone("b.png", "image/png"));

        cell(list, 0).performLongClick();
        menu(list, R.id.menu_delete);
        // The negative button cancels the delete and leaves the selection in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_n).performClick();
        // Tapping the only selected cell ends select mode.
        cell(list, 0).performClick();
        assertNull(actionMode(list));

        cell(list, 1).performLongClick();
        menu(list, R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        // The new single selection deletes exactly one file, so the cancelled selection does not
        // add to it.
        waitFor(() -> "1 deleted".equals(snackbar(list)));
        assertNull(actionMode(list));
        assertTrue(list.adapter.selectedItems.isEmpty());
    }

    @Test
    public void fileNotUploadedShowsItsMark() throws Exception {
        FileListActivity list = openAlbum(album);
        importFiles(list, phone("a.png", "image/png"));
        // A freshly imported file carries the not-uploaded mark.
        assertEquals(View.VISIBLE, cell(list, 0).findViewById(R.id.un_upload).getVisibility());
    }

    private FileListActivity openAlbum(HideFileEntry entry) {
        Intent intent = new Intent(app, FileListActivity.class)
                .putExtra(FileListActivity.ALBUM_ID_KEY, entry.albumId)
                .putExtra(FileListActivity.ALBUM_NAME_KEY, entry.originalName);
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        // Robolectric leaves the new window hidden from the app's side, where a phone shows it; the
        // import panel's layout transition runs only in a shown window.
        ReflectionHelpers.callInstanceMethod(list.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // Runs the work posted while the window became visible before the test goes on.
        idle();
        return list;
    }

    private File phone(String name, String mimeType) throws Exception {
        phone.add("DCIM/Camera", name, mimeType);
        return phoneFile("DCIM/Camera", name);
    }

    private static File phoneFile(String folder, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), folder), name);
    }

    /** What the picker does: it hands the chosen files over, then returns its result. */
    private void importFiles(FileListActivity list, File... files) throws Exception {
        ArrayList<LocalFile> chosen = new ArrayList<>();
        for (File file : files) {
            LocalFile item = new LocalFile();
            item.path = file.getPath();
            // Only the .mp4 suffix marks a video, which fits the files these tests add.
            item.isVideo = file.getName().endsWith(".mp4");
            chosen.add(item);
        }
        // Taken before the import, so the wait below looks for the new total and not just any
        // change.
        int expected = list.adapter.items.size() + files.length;
        // Files are staged before the fab tap, so the result delivered next finds them waiting.
        FileListActivity.setPendingImportItems(chosen);
        list.findViewById(R.id.fab).performClick();
        // Answering the intent the fab started with code 233 plays the picker's return.
        shadowOf(list).receiveResult(next(list), 233, null);
        waitFor(() -> list.adapter.items.size() == expected);
    }

    private static View cell(FileListActivity list, int position) {
        return child(list.findViewById(R.id.listView), position);
    }

    private static View rowWithText(RecyclerView recycler, String text) {
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = child(recycler, i);
            if (text.equals(((TextView) row.findViewById(R.id.folder)).getText().toString())) {
                return row;
            }
        }
        // Fails the test with the text that no row showed.
        throw new AssertionError("no row " + text);
    }

    private static ActionMode actionMode(FileListActivity list) throws Exception {
        // The action mode is private to the activity, so it is read by reflection; null means
        // select mode is off.
        Field field = FileListActivity.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list);
    }

    /** Taps an item of the select mode's menu. */
    private static void menu(FileListActivity list, int id) throws Exception {
        ActionMode mode = actionMode(list);
        assertNotNull(mode);
        // Asserting the result fails the test when the menu does not handle the item.
        assertTrue(mode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String snackbar(FileListActivity list) {
        TextView view = list.findViewById(R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is searched, and only while it is showing.
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given one exactly.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent waitForStarted(FileListActivity list) throws Exception {
        Intent[] started = new Intent[1];
        // Keeps the first non-null intent in the array and stops calling next() once one is found,
        // so a later poll cannot replace it.
        waitFor(() -> started[0] != null || (started[0] = next(list)) != null);
        return started[0];
    }
}
