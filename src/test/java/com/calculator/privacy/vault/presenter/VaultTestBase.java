package com.calculator.privacy.vault.presenter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.view.PhoneMediaStore;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * A fresh install per test with the storage permission held, the vault database open, the phone's
 * media store and a user signed in; the presenters' workers are awaited by idling the main looper.
 */
public abstract class VaultTestBase {
    protected Application app;
    protected String user;
    protected PhoneMediaStore phone;

    @Before
    public void openVault() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clear(AppPreferences.class, "sInstance");
        clear(UserStore.class, "instance");
        clear(HiddenFileDatabase.class, "sInstance");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HiddenFileDatabase.init(app);
        phone = PhoneMediaStore.install();
        user = "user" + System.nanoTime();
        AppPreferences.getInstance().mEditor.putString("userName", user).commit();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (old != null && type != AppPreferences.class) {
            ((SQLiteDatabase) type.getField("database").get(old)).close();
        }
        field.set(null, null);
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(done.getAsBoolean());
    }

    /** A file of random bytes in the phone's camera folder; returns its bytes. */
    protected static byte[] phoneFile(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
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
            item.isVideo = name.endsWith(".mp4");
            items.add(item);
        }
        boolean[] done = {false};
        new SharePresenter(new ViewCallback() {
            public boolean isLoading() { return false; }
            public void onItemChanged(int size) { }
            public void hide() { }
            public void onFinish() { done[0] = true; }
            public void onPositionChanged(int position) { }
            public void onRangeChanged(int progress, int max) { }
        }).loadItems(items, albumId);
        waitFor(() -> done[0]);
    }

    /** The album list as the album screen receives it. */
    protected static ArrayList<HideFileEntry> albums() throws Exception {
        ArrayList<ArrayList<HideFileEntry>> result = new ArrayList<>();
        new AlbumPresenter(new AlbumCallback() {
            public void onRemoved(ArrayList<HideFileEntry> list) { result.add(list); }
            public void onAdded(ArrayList<HideFileEntry> list) { }
        }).start();
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /** One album's items as the file list receives them. */
    protected static ArrayList<HideFileBean> files(String albumId) throws Exception {
        ArrayList<ArrayList<HideFileBean>> result = new ArrayList<>();
        new SearchPresenter((list, photos, videos) -> result.add(list)).search(albumId);
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }
}
