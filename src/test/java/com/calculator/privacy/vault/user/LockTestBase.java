/*
 * Base of the lock-screen and vault tests. Before each test it resets the app's singletons,
 * deletes Files.db and clears BaseLockActivity's static lock state, so each test starts as a fresh
 * install. It finds keypad keys by the digit their labels show and waits on background work by
 * idling the main looper between short sleeps. register chains these steps to create a user
 * through the PIN screen.
 */
package com.calculator.privacy.vault.user;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.view.AlbumMainActivity;
import com.calculator.privacy.vault.view.BaseLockActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shared steps of the lock-screen tests: a fresh app state per test, typing on the PIN keypad by
 * its labels, and registering a PIN through the PIN screen.
 */
public abstract class LockTestBase {
    /**
     * KEYS[i] and LABELS[i] belong to the same keypad cell; type() reads the label and taps the
     * key at the same index.
     */
    protected static final int[] KEYS = {R.id.item_0, R.id.item_1, R.id.item_2, R.id.item_3,
            R.id.item_4, R.id.item_5, R.id.item_6, R.id.item_7, R.id.item_8, R.id.item_9};
    protected static final int[] LABELS = {R.id.zero, R.id.one, R.id.two, R.id.three,
            R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    protected Application app;

    @Before
    public void resetApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singletons outlive one Robolectric test; each test starts from a fresh install.
        clearStatic(AppPreferences.class, "sInstance");
        // UserStore is reached by name through reflection.
        clearStatic(Class.forName("com.calculator.privacy.vault.user.store.UserStore"), "instance");
        clearStatic(HiddenFileDatabase.class, "sInstance");
        // Files.db keeps its first path for the whole run; each test starts from an empty one.
        SQLiteDatabase.deleteDatabase(new File(HiddenFileDatabase.FilesDbHelper.DATABASE_NAME));
        // Static lock state outlives a test too; zero started screens and an enabled prompt are
        // the state of a fresh start.
        BaseLockActivity.startedCount = 0;
        BaseLockActivity.pinPromptEnabled = true;
    }

    /**
     * Reads the static field, closes the open database of every type but AppPreferences through
     * its public database field, and then nulls the field, so the next getInstance() builds a new
     * one.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        if (old != null && type != AppPreferences.class) {
            ((SQLiteDatabase) type.getField("database").get(old)).close();
        }
        field.set(null, null);
    }

    /** The storage permission is held, and the application opened the vault database at start. */
    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HiddenFileDatabase.init(app);
    }

    protected static PinCodeActivity pinScreen(Intent intent) {
        return Robolectric.buildActivity(PinCodeActivity.class, intent).setup().get();
    }

    protected PinCodeActivity pinScreen() {
        return pinScreen(new Intent(app, PinCodeActivity.class));
    }

    /** Taps the keys whose labels show the digits, then, if asked, the confirm key. */
    protected static void type(Activity activity, String digits, boolean confirm) {
        // For each digit, all ten labels are searched; the first key whose label text equals the
        // digit is tapped.
        for (char c : digits.toCharArray()) {
            boolean found = false;
            for (int i = 0; i < 10 && !found; i++) {
                TextView label = activity.findViewById(LABELS[i]);
                if (label.getText().toString().equals(String.valueOf(c))) {
                    activity.findViewById(KEYS[i]).performClick();
                    found = true;
                }
            }
            // A digit that no label shows fails the test rather than being skipped.
            if (!found) {
                throw new AssertionError("no key labelled " + c);
            }
        }
        if (confirm) {
            activity.findViewById(R.id.item_confirm).performClick();
        }
        // One idle after all taps lets the screen handle the entry and its delayed reactions.
        idle();
    }

    protected static void idle() {
        // Advances the looper clock by one second, running tasks posted with delays up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Idles the main looper while the workers' threads run, until the condition holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 20 ms sleep plus one idle, about ten seconds of wall time,
        // before the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The view of an adapter position, laying the list out first when it has no children yet. */
    protected static View child(RecyclerView recycler, int position) {
        // A RecyclerView not yet laid out has no view holders, so it is measured and laid out at
        // exactly 1080 by 1920 first.
        if (recycler.findViewHolderForAdapterPosition(position) == null) {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 1920);
        }
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String hint(Activity activity) {
        // String.valueOf turns a null hint into the text "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(R.id.enterPinCode)).getHint());
    }

    protected static Intent next(Activity activity) {
        // Takes the next start-activity intent recorded by the shadow, or null when none was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Creates the user with the PIN on the set-PIN screen and returns the user name. */
    protected String register(String pin) {
        grantStorage();
        PinCodeActivity setup = pinScreen();
        // The first entry sets the PIN and the second confirms it; both must match for the user to
        // be created.
        type(setup, pin, true);
        type(setup, pin, true);
        // A successful registration opens AlbumMainActivity.
        assertEquals(AlbumMainActivity.class.getName(), next(setup).getComponent().getClassName());
        return AppPreferences.getInstance().getUserName();
    }
}
