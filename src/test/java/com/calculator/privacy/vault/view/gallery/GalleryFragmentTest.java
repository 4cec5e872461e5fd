/*
 * Tests the vault's full-screen gallery. setUp registers a user, opens FileListActivity on that
 * user's first album and writes two PNGs, a GIF and an MP4 with a known byte pattern to the
 * phone's DCIM/Camera. It imports them through the pending-items hand-off and a replayed activity
 * result, then waits until the grid holds four items. Each test opens GalleryFragment by clicking
 * a grid cell, then works its pager, toolbar buttons and popup menu. Much of the UI is animated or
 * posted to the main looper, so the tests idle the looper, move its clock forward or poll with
 * waitFor. Native graphics mode lets bitmaps decode and image matrices change for real.
 */
package com.calculator.privacy.vault.view.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.view.BaseLockActivity;
import com.calculator.privacy.vault.view.FileListActivity;
import com.calculator.privacy.vault.view.PhoneMediaStore;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.video.UniversalVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The vault's gallery viewer, opened from an album with two photos, a GIF and a video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest extends LockTestBase {
    /** A 1x1 GIF. */
    private static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x21, (byte) 0xF9, 4, 0, 0, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0,
            0, 2, 2, 0x44, 1, 0, 0x3B};
    /**
     * Registered user, needed for the direct database checks.
     */
    private String user;
    private HideFileEntry album;
    private FileListActivity list;
    /**
     * The MP4's bytes, kept so they can be compared with the file the player is given.
     */
    private byte[] video;

    @Before
    public void setUp() throws Exception {
        user = register("1234");
        BaseLockActivity.startedCount = 1;
        PhoneMediaStore phone = PhoneMediaStore.install();
        // Uses the first album the user has; the test fails here if there is none.
        album = HiddenFileDatabase.getInstance().getAlbums(user).get(0);
        Intent intent = new Intent(app, FileListActivity.class)
                .putExtra(FileListActivity.ALBUM_ID_KEY, album.albumId)
                .putExtra(FileListActivity.ALBUM_NAME_KEY, album.originalName);
        list = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        idle();
        video = new byte[4096];
        for (int i = 0; i < video.length; i++) {
            // i % 251 + 1 runs from 1 to 251, for example 250 gives 251 and 251 gives 1, so no
            // byte is zero and the content differs from the zero bytes that add() writes.
            video[i] = (byte) (i % 251 + 1);
        }
        ArrayList<LocalFile> chosen = new ArrayList<>();
        String[][] files = {{"a.png", "image/png"}, {"b.png", "image/png"}, {"c.gif", "image/gif"}, {"d.mp4", "video/mp4"}};
        for (String[] file : files) {
            // add() writes a PNG or zero bytes; the GIF and MP4 are overwritten just below, while
            // their media rows keep the sizes recorded by add().
            phone.add("DCIM/Camera", file[0], file[1]);
            File written = new File(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera"), file[0]);
            if (file[0].endsWith(".gif")) {
                Files.write(written.toPath(), GIF);
            } else if (file[0].endsWith(".mp4")) {
                Files.write(written.toPath(), video);
            }
            LocalFile item = new LocalFile();
            item.path = written.getPath();
            item.isVideo = file[1].startsWith("video/");
            chosen.add(item);
        }
        // The chosen items are handed over before the fab click; the click starts a picker, and
        // the test answers that intent with result code 233 and no data so the list imports them.
        FileListActivity.setPendingImportItems(chosen);
        list.findViewById(R.id.fab).performClick();
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), 233, null);
        // The import runs asynchronously, so the test waits until the adapter holds all four
        // items.
        waitFor(() -> list.adapter.items.size() == 4);
    }

    @Test
    public void opensOnTappedItemSwipesAndTogglesBars() throws Exception {
        GalleryFragment gallery = open(1);
        // The title is the 1-based position over the item count: position 1 of 4 reads "2/4".
        assertEquals("2/4", title(gallery));
        pager(gallery).setCurrentItem(2);
        idle();
        assertEquals("3/4", title(gallery));

        View top = gallery.getView().findViewById(R.id.top_part);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The first item that is neither a video nor a GIF.
        int photo = index(false, false);
        pager(gallery).setCurrentItem(photo);
        idle();
        page(gallery, photo).findViewById(R.id.photo_view).performClick();
        idle();
        // A tap on the photo slides the top bar up by its full height, and a second tap brings it
        // back to 0; the 0.5 allows for float rounding.
        assertEquals(-top.getHeight(), top.getTranslationY(), 0.5);
        page(gallery, photo).findViewById(R.id.photo_view).performClick();
        idle();
        assertEquals(0, top.getTranslationY(), 0.5);
    }

    @Test
    public void rotateIsStoredAndTurnsTheCell() throws Exception {
        int photo = index(false, false);
        HideFileBean item = list.adapter.items.get(photo);
        GalleryFragment gallery = open(photo);
        gallery.getView().findViewById(R.id.rotate).performClick();
        idle();
        AnimatorPhotoView view = page(gallery, photo).findViewById(R.id.photo_view);
        // One tap turns the view by 90 degrees and saves 90 to that file's rotationAngle row.
        assertEquals(90, view.degrees, 0.01);
        try (Cursor cursor = HiddenFileDatabase.getInstance().database.rawQuery(
                "SELECT rotationAngle FROM hideFile WHERE uuid = ?", new String[]{item.uuid})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(90, cursor.getInt(0));
        }
        // The second tap turns on from where the first ended.
        gallery.getView().findViewById(R.id.rotate).performClick();
        idle();
        assertEquals(180, item.rotationAngle);

        gallery.getView().findViewById(R.id.action_back).performClick();
        waitFor(() -> gallery(list) == null);
        AnimatorPhotoView cell = cell(photo).findViewById(R.id.image);
        // The grid cell takes on the 180 degrees after the gallery closes; it may animate, so the
        // rounded value is polled.
        waitFor(() -> Math.round(cell.degrees) == 180);
    }

    @Test
    public void slideshowAdvancesStopsAtTheLastAndOnATouch() throws Exception {
        GalleryFragment gallery = open(1);
        View play = gallery.getView().findViewById(R.id.playAuto);
        // Starting the slideshow from position 1 moves to 2 straight away and keeps the screen on.
        play.performClick();
        idle();
        assertEquals(2, pager(gallery).getCurrentItem());
        assertTrue(pager(gallery).getKeepScreenOn());
        idleFor(4);
        assertEquals(3, pager(gallery).getCurrentItem());
        // Position 3 is the last item, so five more seconds leave it at 3 and screen-on is
        // switched off.
        idleFor(5);
        assertEquals(3, pager(gallery).getCurrentItem());
        assertFalse(pager(gallery).getKeepScreenOn());

        pager(gallery).setCurrentItem(0);
        play.performClick();
        idle();
        long now = SystemClock.uptimeMillis();
        // A touch on the activity stops the slideshow: after starting from 0 it reaches 1 and then
        // goes no further in five seconds.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(5);
        assertEquals(1, pager(gallery).getCurrentItem());
        assertFalse(pager(gallery).getKeepScreenOn());
    }

    @Test
    public void deleteAndDetails() throws Exception {
        HideFileBean doomed = list.adapter.items.get(1);
        GalleryFragment gallery = open(1);
        HideFileBean shown = list.adapter.items.get(2);
        gallery.getView().findViewById(R.id.action_menu).performClick();
        gallery.menuPopup.getContentView().findViewById(R.id.action_detail).performClick();
        idle();
        View detail = ShadowDialog.getLatestDialog().findViewById(R.id.detail_name).getRootView();
        assertEquals("Name: " + doomed.originalName, text(detail, R.id.detail_name));
        // The time must look like yyyy-MM-dd HH:mm:ss, and the size must have two decimals with a
        // B or KB unit.
        assertTrue(text(detail, R.id.detail_time).matches("Time: \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(text(detail, R.id.detail_size).matches("Size: \\d*\\.\\d\\d(B|KB)"));
        detail.findViewById(R.id.close).performClick();

        gallery.getView().findViewById(R.id.delete).performClick();
        // After the delete is confirmed, the item that was at position 2 moves to position 1, so
        // the title reads "2/3".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_p).performClick();
        waitFor(() -> list.adapter.items.size() == 3);
        assertEquals("2/3", title(gallery));
        assertFalse(list.adapter.items.contains(doomed));
        assertEquals(shown, list.adapter.items.get(1));
        assertEquals(3, HiddenFileDatabase.getInstance().getFilesInAlbum(user, album.albumId).size());
    }

    @Test
    public void playsVideoAndBackZoomsOutToTheGrid() throws Exception {
        int videoIndex = index(true, false);
        HideFileBean item = list.adapter.items.get(videoIndex);
        int photo = index(false, false);
        GalleryFragment gallery = open(photo);
        pager(gallery).setCurrentItem(videoIndex);
        idle();
        View page = page(gallery, videoIndex);
        page.findViewById(R.id.play).performClick();
        idle();
        UniversalVideoView player = page.findViewById(R.id.video_view);
        assertTrue(player.isPlaying());
        // The player is given the plain file of the stored video, and its bytes must equal the
        // original MP4.
        assertEquals(item.getPlainFile().getPath(), shadowOf(player).getVideoPath());
        // The head of the stored video is back in place for the player.
        assertArrayEquals(video, Files.readAllBytes(item.getPlainFile().toPath()));

        pager(gallery).setCurrentItem(photo);
        idle();
        AnimatorPhotoView photoView = page(gallery, photo).findViewById(R.id.photo_view);
        // Kept as a separate Matrix so the later comparison is against the resting state.
        Matrix atRest = new Matrix(photoView.getImageMatrix());
        // The adapter's executor is read before closing, because the adapter goes away with the
        // fragment.
        ExecutorService pool = pool((GalleryPhotoAdapter) pager(gallery).getAdapter());
        gallery.getView().findViewById(R.id.action_back).performClick();
        // 150 ms into the close animation the photo matrix has already changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertNotEquals(atRest, photoView.getImageMatrix());
        waitFor(() -> gallery(list) == null);
        assertEquals(photo, GalleryFragment.currentPosition);
        // The grid still has a laid-out holder at the position that was last shown.
        assertNotNull(((RecyclerView) list.findViewById(R.id.listView)).findViewHolderForAdapterPosition(photo));
        // The closed gallery's worker threads end with it.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
    }

    /** The position of the first item of the kind. */
    private int index(boolean isVideo, boolean isGif) {
        // Checks items in adapter order and fails the test if no item of that kind exists.
        for (int i = 0; i < list.adapter.items.size(); i++) {
            HideFileBean item = list.adapter.items.get(i);
            if (item.isVideo == isVideo && item.isGif() == isGif) {
                return i;
            }
        }
        throw new AssertionError("no such item");
    }

    private View cell(int position) {
        RecyclerView grid = list.findViewById(R.id.listView);
        // Throws NullPointerException if the cell at that position is not laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private GalleryFragment open(int position) {
        cell(position).performClick();
        idle();
        GalleryFragment gallery = gallery(list);
        assertNotNull(gallery);
        return gallery;
    }

    private static GalleryFragment gallery(FileListActivity list) {
        // Returns null once the gallery fragment has been removed, which is what the waitFor
        // checks after back rely on.
        return (GalleryFragment) list.getSupportFragmentManager().findFragmentByTag("ViewPagerFragment");
    }

    private static GalleryViewPager pager(GalleryFragment gallery) {
        return gallery.getView().findViewById(R.id.view_pager);
    }

    private static View page(GalleryFragment gallery, int position) {
        GalleryPhotoAdapter adapter = (GalleryPhotoAdapter) pager(gallery).getAdapter();
        // Each page carries an id computed from its item, so a page can be found without knowing
        // the adapter's order of child views.
        View page = pager(gallery).findViewById(GalleryPhotoAdapter.viewId(adapter.items.get(position)));
        assertNotNull(page);
        return page;
    }

    private static ExecutorService pool(GalleryPhotoAdapter adapter) throws Exception {
        // Reads the private executor field; renaming it breaks this with NoSuchFieldException.
        Field executor = GalleryPhotoAdapter.class.getDeclaredField("executor");
        executor.setAccessible(true);
        return (ExecutorService) executor.get(adapter);
    }

    private static String title(GalleryFragment gallery) {
        return text(gallery.getView(), R.id.title_text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idleFor(int seconds) {
        // Moves the main looper's clock forward and runs every delayed task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
