/*
 * Exercises the album list screen after a real-PIN sign-up. It covers the default album's cell,
 * creating, renaming and deleting albums, saving an album's files to the phone, drag reordering
 * with pull-to-refresh, and the drawer's links and back handling. setUp registers a user and marks
 * a screen as started, so AlbumMainActivity opens without a lock screen. open() then waits until
 * the asynchronously filled adapter holds an album. Select-mode actions go through the action
 * mode's menu via menu(), and results are read from the adapter, the snackbar and
 * HiddenFileDatabase.
 */
package com.calculator.privacy.vault.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.presenter.SharePresenter;
import com.calculator.privacy.vault.presenter.ViewCallback;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.view.theme.KeyboardThemeActivity;
import com.calculator.privacy.vault.view.touch.AlbumTouchHelperCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The vault's home screen with the real PIN: the album list and its jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumMainActivityTest extends LockTestBase {
    /**
     * The name returned by register, which is the key for every database lookup in these tests.
     */
    private String user;

    @Before
    public void setUp() {
        user = register("1234");
        // Unlocked just now, so no lock screen is due.
        BaseLockActivity.startedCount = 1;
    }

    @Test
    public void unlockShowsDefaultAlbum() throws Exception {
        AlbumMainActivity main = open();
        // A new user's first stored album is the default one, so its cell is expected at position
        // 0.
        HideFileEntry album = HiddenFileDatabase.getInstance().getAlbums(user).get(0);
        View cell = cell(main, 0);
        assertEquals(album.originalName, text(cell, R.id.name));
        // A new album's count line is the detail title formatted with two zero counts.
        assertEquals(app.getString(R.string.fl_detail_title, 0, 0), text(cell, R.id.file_count));
    }

    @Test
    public void createAlbumRefusesDuplicateAndEmptyName() throws Exception {
        AlbumMainActivity main = open();
        main.findViewById(R.id.fab).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        // The confirm button starts disabled while the name field is empty, which is how an empty
        // name is refused.
        assertFalse(editor.findViewById(R.id.btn_p).isEnabled());
        ((EditText) editor.findViewById(R.id.edit_text)).setText("Trips");
        editor.findViewById(R.id.btn_p).performClick();
        // The list updates asynchronously after the click, so the test polls instead of asserting
        // at once.
        waitFor(() -> main.adapter.getItemCount() == 2);
        assertEquals("Trips", main.adapter.albums.get(1).originalName);
        assertFalse(editor.isShowing());

        main.findViewById(R.id.fab).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.edit_text)).setText("Trips");
        again.findViewById(R.id.btn_p).performClick();
        // The duplicate name is reported by a toast, the dialog stays open, and the stored album
        // count stays at two.
        waitFor(() -> app.getString(R.string.album_create_fail_duplicate).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        assertEquals(2, HiddenFileDatabase.getInstance().getAlbums(user).size());
    }

    @Test
    public void selectAllAndRename() throws Exception {
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        AlbumMainActivity main = open();
        waitFor(() -> main.adapter.getItemCount() == 2);
        cell(main, 1).performLongClick();
        // A long-press enters select mode with that album chosen, and the counter reads selected
        // over total.
        assertEquals("1/2", main.selectedCountView.getText().toString());
        menu(main, R.id.action_select_all);
        assertEquals("2/2", main.selectedCountView.getText().toString());
        // A second select-all while everything is chosen clears the selection and leaves select
        // mode.
        menu(main, R.id.action_select_all);
        assertFalse(main.adapter.getSelectMode());

        cell(main, 1).performLongClick();
        menu(main, R.id.action_edit);
        Dialog editor = ShadowDialog.getLatestDialog();
        EditText name = editor.findViewById(R.id.edit_text);
        assertEquals("Trips", name.getText().toString());
        name.setText("Holidays");
        editor.findViewById(R.id.btn_p).performClick();
        waitFor(() -> "Holidays".equals(main.adapter.albums.get(1).originalName));
        // After the rename, the old name is no longer stored.
        assertNull(HiddenFileDatabase.getInstance().getAlbum(user, "Trips"));
    }

    @Test
    public void saveAlbumToPhone() throws Exception {
        PhoneMediaStore phone = PhoneMediaStore.install();
        phone.add("DCIM/Camera", "a.png", "image/png");
        HideFileEntry album = HiddenFileDatabase.getInstance().getAlbums(user).get(0);
        // The file is hidden in the default album before the screen opens, so the album has one
        // file to save.
        importIntoAlbum(album, new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.png"));

        AlbumMainActivity main = open();
        cell(main, 0).performLongClick();
        menu(main, R.id.action_save);
        // The save finishes in the background, so the test polls for the snackbar that reports the
        // count 1.
        waitFor(() -> app.getString(R.string.fl_save_to_phone_success, 1).equals(snackbar(main)));
        File restored = new File(Environment.getExternalStorageDirectory(), "DCIM/RestoreFromCalculator");
        assertEquals(1, restored.list().length);
        // Saving copies the files out: the restore folder gains one file and the album keeps its
        // own.
        assertEquals(1, HiddenFileDatabase.getInstance().getFilesInAlbum(user, album.albumId).size());
    }

    @Test
    public void deleteAlbumWithRedButton() throws Exception {
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        AlbumMainActivity main = open();
        waitFor(() -> main.adapter.getItemCount() == 2);
        cell(main, 1).performLongClick();
        menu(main, R.id.action_delete);
        TextView delete = ShadowDialog.getLatestDialog().findViewById(R.id.btn_p);
        // The delete button takes the warning selector's default colour.
        assertEquals(app.getResources().getColorStateList(R.color.dialog_warning_btn_color_selector).getDefaultColor(),
                delete.getCurrentTextColor());
        delete.performClick();
        waitFor(() -> main.adapter.getItemCount() == 1);
        assertEquals(app.getString(R.string.album_delete_single_success, "Trips"), snackbar(main));
        assertNull(HiddenFileDatabase.getInstance().getAlbum(user, "Trips"));
    }

    @Test
    public void dragKeepsOrderAndPullRefreshStops() throws Exception {
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        AlbumMainActivity main = open();
        waitFor(() -> main.adapter.getItemCount() == 2);
        RecyclerView list = main.findViewById(R.id.albums);
        // Binds the second cell, so both view holders exist for the drag calls below.
        cell(main, 1);
        // What ItemTouchHelper calls when Trips is dragged over the first album and dropped.
        AlbumTouchHelperCallback drag = new AlbumTouchHelperCallback(main.adapter);
        // The screen is set as the drag-end listener so the drop reaches it; the stored order is
        // checked after clearView and idle.
        drag.dragEndListener = main;
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0)));
        drag.clearView(list, list.findViewHolderForAdapterPosition(0));
        idle();
        // Trips now comes first in the database, so the drop was saved and not only shown.
        assertEquals("Trips", HiddenFileDatabase.getInstance().getAlbums(user).get(0).originalName);

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in a private field, and reading it by reflection
        // lets the test fire a refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh must end by itself, and the reloaded list keeps the dragged order from the
        // database.
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("Trips", main.adapter.albums.get(0).originalName);
    }

    @Test
    public void drawerOpensScreensAndBackClosesItFirst() throws Exception {
        AlbumMainActivity main = open();
        main.findViewById(R.id.action_setting).performClick();
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.action_pretend_mode).performClick();
        assertEquals(KeyboardThemeActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.action_share).performClick();
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share entry wraps a send intent that carries the share message in a chooser.
        assertEquals(app.getString(R.string.share_message),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once, so the first back press finds
        // it open.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        // With the drawer open, back only closes it; a second back with the drawer shut finishes
        // the activity.
        assertFalse(main.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private AlbumMainActivity open() throws Exception {
        AlbumMainActivity main = Robolectric.buildActivity(AlbumMainActivity.class).setup().get();
        // Waiting for at least one album means the default album's cell can be read straight away.
        waitFor(() -> main.adapter.getItemCount() > 0);
        return main;
    }

    /** Hides a phone file in the album through the import presenter the album screen uses. */
    private void importIntoAlbum(HideFileEntry album, File file) throws Exception {
        ArrayList<LocalFile> chosen = new ArrayList<>();
        LocalFile item = new LocalFile();
        item.path = file.getPath();
        chosen.add(item);
        // A no-op callback that never reports cancellation, so the presenter carries the import
        // through.
        new SharePresenter(new ViewCallback() {
            public boolean isCancelled() {
                return false;
            }

            public void onItemChanged(int size) {
            }

            public void hide() {
            }

            public void onFinish() {
            }

            public void onPositionChanged(int position) {
            }

            public void onRangeChanged(int progress, int max) {
            }
        }).loadItems(chosen, album.albumId);
        // The import runs in the background, so this polls until the album holds the one file.
        waitFor(() -> HiddenFileDatabase.getInstance().getFilesInAlbum(user, album.albumId).size() == 1);
    }

    private static View cell(AlbumMainActivity main, int position) {
        return child(main.findViewById(R.id.albums), position);
    }

    private static void menu(AlbumMainActivity main, int id) {
        // Asserting the result fails the test when the menu does not handle the item, and idle
        // then runs the UI work that was posted.
        assertTrue(main.actionMode.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String snackbar(AlbumMainActivity main) {
        TextView view = main.findViewById(R.id.snackbar_text);
        // Null until a snackbar shows; callers put the expected text first in equals, so a null
        // result simply fails the match.
        return view == null ? null : view.getText().toString();
    }
}
