/*
 * Checks the real vault, where albums are rows in Files.db and each hidden item is a folder under
 * the user's upload path. Camera files are imported with the inherited hide and hideMany helpers.
 * The tests then read them back through the album list and the file list, move them between
 * albums, save them back to the phone and delete the album. Every step runs on a presenter's
 * worker and is awaited with waitFor, so each assertion sees the finished state.
 */
package com.calculator.privacy.vault.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.os.Environment;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The real vault (Files.db and the upload folders): import, the album and file lists, save to the
 * phone and album delete.
 */
@RunWith(RobolectricTestRunner.class)
public class RealVaultTest extends VaultTestBase {

    @Test
    public void importedImageAndVideoListWithCountsCoverNamesDatesAndFolders() throws Exception {
        long start = System.currentTimeMillis();
        phone.add("DCIM/Camera", "a.png", "image/png");
        phone.add("DCIM/Camera", "c.mp4", "video/mp4");
        // Only c.mp4 is given real bytes here (6000 random ones); a.png is only registered in the
        // phone's media store.
        phoneFile("c.mp4", 6000);
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        hide("1700000000000", "a.png");
        Thread.sleep(5);
        hide("1700000000000", "c.mp4");
        // Importing moves the originals: the camera files are gone and the media store holds no
        // entries.
        assertFalse(cameraFile("a.png").exists());
        assertFalse(cameraFile("c.mp4").exists());
        assertEquals(0, phone.count());

        HideFileEntry album = albums().get(0);
        assertEquals("Trips", album.originalName);
        assertEquals(1, album.getBottom());
        assertEquals(1, album.getRight());
        assertEquals("c.mp4", album.hideFileBean.originalName);
        // The album's changeTime and duration fields both carry times from this import.
        assertTrue(album.changeTime >= start && album.duration >= start);

        // The file list is ordered newest first, so index 0 is the video hidden last.
        ArrayList<HideFileBean> items = files("1700000000000");
        assertEquals("c.mp4", items.get(0).originalName);
        assertEquals("a.png", items.get(1).originalName);
        assertTrue(items.get(0).changeTime > items.get(1).changeTime && items.get(1).changeTime >= start);
        // An item's path is the folder VaultFiles.resolveFile derives from the user and the item's
        // uuid.
        assertEquals(VaultFiles.resolveFile(user, items.get(1).uuid).getPath(), items.get(1).path);
        // The lists leave the video's head hidden in the vault.
        byte[] head = new byte[16];
        // Reads the first 16 bytes of the item folder's org file.
        try (RandomAccessFile org = new RandomAccessFile(new File(items.get(0).path, "org"), "r")) {
            org.readFully(head);
        }
        assertArrayEquals(new byte[16], head);
    }

    @Test
    public void itemsOfTwoBatchesPickedInTurnMoveToAnotherAlbum() throws Exception {
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000001", "Other");
        ArrayList<HideFileBean> items = hideMany("1700000000000", 32);
        // Picked in turn from two batches whose items each share one time.
        for (int i = 0; i < items.size(); i++) {
            // Same alternation as in the decoy test: even indexes get 1700000000000 and odd ones
            // 1700000000001, so the move gets two interleaved batches.
            items.get(i).changeTime = 1700000000000L + i % 2;
        }
        move(items, "1700000000001");
        // Every item reaches the target album and none is left behind, whatever batch it came
        // from.
        assertEquals(32, files("1700000000001").size());
        assertEquals(0, files("1700000000000").size());
    }

    @Test
    public void albumSavedToPhoneAsTheOriginals() throws Exception {
        // Keeps the generated bytes so the restored copies can be compared byte for byte.
        byte[] image = phoneFile("a.png", 3000);
        byte[] video = phoneFile("c.mp4", 6000);
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        hide("1700000000000", "a.png", "c.mp4");

        // -1 means no result yet; the saver reports its result through onItemsInserted, and 0 is
        // the value this test expects on success.
        int[] status = {-1};
        GroupPresenter saver = new GroupPresenter(new AdapterCallback() {
            public void onItemRemoved(int count) { }
            public void onRefresh() { }
            public void onItemRangeChanged(int pos, int count) { }
            public void onItemsInserted(ArrayList<HideFileBean> list, int result) { status[0] = result; }
            public boolean isCancelled() { return false; }
        });
        // Saves the whole album list, which is the single album Trips, with the presenter as the
        // receiver of progress.
        saver.model.saveAlbums(albums(), saver);
        waitFor(() -> status[0] != -1);
        assertEquals(0, status[0]);
        // Saved files land under DCIM/RestoreFromCalculator on external storage, with their
        // original names.
        File restored = new File(Environment.getExternalStorageDirectory(), "DCIM/RestoreFromCalculator");
        assertArrayEquals(image, Files.readAllBytes(new File(restored, "a.png").toPath()));
        assertArrayEquals(video, Files.readAllBytes(new File(restored, "c.mp4").toPath()));
        // Saving copies out; the album still lists both items afterwards.
        assertEquals(2, files("1700000000000").size());
    }

    @Test
    public void deletedAlbumLeavesNoRowsOrFolders() throws Exception {
        phoneFile("a.png", 3000);
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Trips");
        hide("1700000000000", "a.png");
        // The item folder is noted before the delete, because afterwards the file list can no
        // longer name it.
        File folder = new File(files("1700000000000").get(0).path);

        boolean[] done = {false};
        // The lambda is the presenter's single completion callback.
        CopyPresenter remover = new CopyPresenter(() -> done[0] = true);
        remover.model.deleteAlbums(albums(), remover);
        waitFor(() -> done[0]);
        assertEquals(Collections.emptyList(), albums());
        assertFalse(folder.exists());
        // No hideFile rows remain for this account, so the delete removed the database entries as
        // well as the folders.
        assertEquals(0, DatabaseUtils.queryNumEntries(HiddenFileDatabase.getInstance().database,
                "hideFile", "accountName=?", new String[]{user}));
    }
}
