/*
 * Checks the decoy vault, the mode the fake PIN opens, against the album presenters. Albums there
 * are created and renamed through VaultPresenter and ScanPresenter. They are listed through the
 * shared helpers of VaultTestBase, and items are moved between their folders. Each helper starts a
 * presenter and then polls with waitFor until a callback has stored a result in a one-slot array.
 * The array lets the anonymous callbacks write back to the test method.
 */
package com.calculator.privacy.vault.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.VaultFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The decoy vault (the fake PIN was entered): its albums are folders, apart from Files.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoyVaultTest extends VaultTestBase {

    @Before
    public void enterFakePin() {
        // Runs after VaultTestBase.openVault, because JUnit 4 runs a superclass's @Before methods
        // first, so user is already signed in when the session is marked as not holding the real
        // PIN.
        AppPreferences.getInstance().setRealPin(user, false);
    }

    @Test
    public void decoyAlbumsAreCreatedRenamedAndListedApartFromTheRealOnes() throws Exception {
        HiddenFileDatabase.getInstance().insertAlbum(user, "1700000000000", "Real");
        assertEquals("created", create("Decoy"));
        assertEquals("duplicate", create("Decoy"));
        assertEquals(Arrays.asList("Decoy"), names());
        Thread.sleep(5);
        assertEquals("created", create("Other"));

        assertEquals("renamed", rename(albums().get(0).albumId, "Trips"));
        assertEquals("duplicate", rename(albums().get(1).albumId, "Trips"));
        assertEquals(Arrays.asList("Trips", "Other"), names());
        // The rename left no album named Decoy in the database, which never held the decoy albums.
        assertFalse(HiddenFileDatabase.getInstance().isAlbumExists(user, "Decoy"));
    }

    @Test
    public void albumNameWithSlashInStandardBase64ListsUnderItsName() throws Exception {
        // "???" is "Pz8/" in standard Base64; six in a row hold one such group at any offset.
        assertEquals("created", create("??????"));
        assertEquals(Arrays.asList("??????"), names());
    }

    @Test
    public void itemsOfTwoBatchesListAndMoveToAnotherAlbum() throws Exception {
        create("Trips");
        create("Other");
        // names() and albums() each start a fresh listing, so these lookups rely on both calls
        // returning the albums in the same order.
        String from = albums().get(names().indexOf("Trips")).albumId;
        String to = albums().get(names().indexOf("Other")).albumId;
        ArrayList<HideFileBean> items = hideMany(from, 32);
        // Two batches whose items each share one time, met in turn in the album's folder.
        ArrayList<HideFileBean> picked = new ArrayList<>();
        // A decoy album id is a folder path, so its items are found by walking that folder's
        // entries in the order the file system gives them.
        for (File dir : new File(from).listFiles()) {
            for (HideFileBean item : items) {
                if (item.path.equals(dir.getPath())) {
                    // Times alternate in the order items are met: the first gets 1700000000000,
                    // the second 1700000000001, the third 1700000000000 again, and so on, making
                    // two interleaved batches.
                    item.changeTime = 1700000000000L + picked.size() % 2;
                    // Writes each item back with its new time, so the listing and the move see the
                    // two batches.
                    VaultFiles.exportMedia(item, false, from, item.changeTime);
                    picked.add(item);
                }
            }
        }
        // All 32 items still list after the rewrite, before any are moved.
        assertEquals(32, files(from).size());
        move(picked, to);
        assertEquals(32, files(to).size());
        assertEquals(0, files(from).size());
    }

    /**
     * Maps the presenter's callbacks to words: onSuccess is reported as "created" and onFailure as
     * "duplicate"; the trailing byte 0 is passed as the tests find it.
     */
    private static String create(String name) throws Exception {
        String[] result = {null};
        new VaultPresenter(new LoadCallback() {
            public void onSuccess() { result[0] = "created"; }
            public void onFailure() { result[0] = "duplicate"; }
        }, (byte) 0).createAlbum(name);
        // Blocks until either callback has fired; waitFor fails the test after its retry limit if
        // neither does.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Renames through the presenter's model, with the presenter itself as the receiver; onStart is
     * read as success and onStop as a refused duplicate.
     */
    private static String rename(String albumId, String name) throws Exception {
        String[] result = {null};
        ScanPresenter renamer = new ScanPresenter(new LifecycleCallback() {
            public void onStart() { result[0] = "renamed"; }
            public void onStop() { result[0] = "duplicate"; }
        });
        renamer.model.renameAlbum(albumId, name, renamer);
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Reduces the album list to display names in list order, so whole lists can be compared with
     * Arrays.asList.
     */
    private static List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (HideFileEntry album : albums()) {
            names.add(album.originalName);
        }
        return names;
    }
}
