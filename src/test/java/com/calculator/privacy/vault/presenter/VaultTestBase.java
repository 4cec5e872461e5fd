/*
 * Shared fixture for the vault presenter tests. It grants storage, opens the database, installs
 * the fake phone media store and signs in a fresh user before each test. Its helpers drive the
 * same presenters the screens use: import from the camera folder (SharePresenter), move
 * (DeletePresenter), the album list (AlbumPresenter) and one album's files (SearchPresenter). Each
 * helper starts a worker and polls with waitFor until the presenter's callback has reported.
 */
package com.calculator.privacy.vault.presenter;


import android.os.Environment;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.user.LockTestBase;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.view.PhoneMediaStore;

import org.junit.Before;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

/**
 * A fresh install per test with the storage permission held, the vault database open, the phone's
 * media store and a user signed in; the presenters' workers are awaited by idling the main looper.
 */
public abstract class VaultTestBase extends LockTestBase {
    /**
     * A unique name per test, from System.nanoTime, so rows and folders never collide with another
     * test's account.
     */
    protected String user;
    protected PhoneMediaStore phone;

    /**
     * Runs after LockTestBase.resetApp, so it works on the freshly cleared singletons and an empty
     * Files.db.
     */
    @Before
    public void openVault() throws Exception {
        grantStorage();
        phone = PhoneMediaStore.install();
        user = "user" + System.nanoTime();
        // commit() writes the user name synchronously, so presenters started right after read it.
        AppPreferences.getInstance().mEditor.putString("userName", user).commit();
    }

    /** A file of random bytes in the phone's camera folder; returns its bytes. */
    protected static byte[] phoneFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so equal sizes give equal bytes; hideMany varies
        // the size per file to keep contents distinct.
        new Random(size).nextBytes(bytes);
        File file = cameraFile(name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    protected static File cameraFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
    }

    /** Imports the camera files into the album as the file list's import does. */
    protected static void hide(String albumId, String... names) throws Exception {
        ArrayList<LocalFile> items = new ArrayList<>();
        for (String name : names) {
            LocalFile item = new LocalFile();
            item.path = cameraFile(name).getPath();
            // Only the .mp4 suffix marks a video; every other name is imported as an image.
            item.isVideo = name.endsWith(".mp4");
            items.add(item);
        }
        boolean[] done = {false};
        new SharePresenter(new ViewCallback() {
            public boolean isCancelled() { return false; }
            public void onItemChanged(int size) { }
            public void hide() { }
            public void onFinish() { done[0] = true; }
            public void onPositionChanged(int position) { }
            public void onRangeChanged(int progress, int max) { }
        }).loadItems(items, albumId);
        // onFinish is the only callback that ends the wait; progress callbacks are ignored.
        waitFor(() -> done[0]);
    }

    /** Hides count camera files in one import; returns them as the file list receives them. */
    protected static ArrayList<HideFileBean> hideMany(String albumId, int count) throws Exception {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            // Names 0.png, 1.png and so on, with sizes 100, 101 and so on, so every file differs.
            names[i] = i + ".png";
            phoneFile(names[i], 100 + i);
        }
        hide(albumId, names);
        // Returns a fresh listing, so paths and uuids are the stored ones rather than the camera
        // paths.
        return files(albumId);
    }

    /** Moves the items to the album as the file list's move does, and awaits its end. */
    protected static void move(ArrayList<HideFileBean> items, String albumId) throws Exception {
        boolean[] done = {false};
        new DeletePresenter(new PrepareCallback() {
            public void onPrepare() { }
            // onRelease marks the end of the move; onPrepare is ignored.
            public void onRelease() { done[0] = true; }
        }).loadItems(items, albumId);
        waitFor(() -> done[0]);
    }

    /** The album list as the album screen receives it. */
    protected static ArrayList<HideFileEntry> albums() throws Exception {
        ArrayList<ArrayList<HideFileEntry>> result = new ArrayList<>();
        new AlbumPresenter(new AlbumCallback() {
            // The album list arrives through onRemoved; only the first delivery is returned, and
            // onAdded is ignored.
            public void onRemoved(ArrayList<HideFileEntry> list) { result.add(list); }
            public void onAdded(ArrayList<HideFileEntry> list) { }
        }).start();
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /** One album's items as the file list receives them. */
    protected static ArrayList<HideFileBean> files(String albumId) throws Exception {
        ArrayList<ArrayList<HideFileBean>> result = new ArrayList<>();
        // The callback also receives photos and videos, but only the item list is kept.
        new SearchPresenter((list, photos, videos) -> result.add(list)).loadFiles(albumId);
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }
}
