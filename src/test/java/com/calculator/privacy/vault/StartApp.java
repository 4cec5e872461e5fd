/*
 * A stack of ActivityControllers stands for the task: open() pushes a new screen in Android's
 * pause, start and stop order, and follow() then chases any activity the top screen started or
 * unwinds a finished top screen. Each clicks entry acts on the top activity, after which the main
 * looper advances one second so posted work runs before follow() looks for new screens. At the end
 * the visible texts of the top screen, and of any showing dialog, are printed, and its decor view
 * is drawn into a PNG.
 */
package com.calculator.privacy.vault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (see README): opens the app through the manifest's launcher intent under
 * Robolectric, taps the views named in -Dclicks (id names, in the dialog on top if one shows, comma separated; "long:" before a
 * name long-presses it; a view that takes no tap passes it to its parent; "back" presses Back,
 * "start" opens the launcher intent again, as the next start of the app), follows the screens they open, prints the texts of the last screen and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // With -Dgrant=true, storage and camera permissions are granted up front and the
        // hidden-file database is set up, as after the permission prompt.
        if (Boolean.getBoolean("grant")) {
            shadowOf((android.app.Application) context).grantPermissions(
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.CAMERA);
            com.calculator.privacy.vault.util.HiddenFileDatabase.init(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        open(launch);
        // An empty property splits into a single empty name, which is skipped, so no clicks leaves
        // the launch screen as the result; blanks between commas are skipped the same way.
        for (String name : System.getProperty("clicks", "").split(",")) {
            // Read before acting, so Back and taps go to whichever screen is on top at that
            // moment.
            Activity activity = screens.peek().get();
            if (name.trim().isEmpty()) {
                continue;
            }
            if (name.trim().equals("back")) {
                activity.onBackPressed();
            } else if (name.trim().equals("start")) {
                open(launch);
                // open() has already idled and followed, so the loop moves straight on to the next
                // name.
                continue;
            } else {
                boolean longPress = name.trim().startsWith("long:");
                // Drops the five characters of "long:"; a plain name is kept whole.
                name = name.trim().substring(longPress ? 5 : 0);
                // Resolves the name to an R.id value at run time; an unknown name gives 0.
                int id = context.getResources().getIdentifier(name.trim(), "id", context.getPackageName());
                Dialog dialog = ShadowDialog.getLatestDialog();
                // A showing dialog is searched first but is used only when it holds the id;
                // otherwise the activity is searched, so a dialog does not hide views it lacks.
                View view = dialog != null && dialog.isShowing() && dialog.findViewById(id) != null
                        ? dialog.findViewById(id) : activity.findViewById(id);
                if (view == null) {
                    throw new IllegalArgumentException("no view " + name + " on " + activity.getLocalClassName());
                }
                // A tap lands on the nearest view that takes it, as a finger's would.
                while (!(longPress ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
                    // Climbing stops at the root, whose parent is not a View, and that root is
                    // then pressed as it is.
                    view = (View) view.getParent();
                }
                if (longPress) {
                    view.performLongClick();
                } else {
                    view.performClick();
                }
            }
            // One second of looper time lets posted runnables and short delays run before follow()
            // checks for a started screen.
            idle();
            follow();
        }
        Activity activity = screens.peek().get();
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // At least 1x1, because a view that was never laid out reports zero size and createBitmap
        // rejects a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dpng chooses the output file; the default is relative to the working directory and is
        // made absolute so the printed path is usable.
        File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }

    /** The screens opened, the one on top first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    /** Starts a screen over the one on top, as Android orders their pause, start and stop. */
    private void open(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; its class is loaded and must be an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> below = screens.peek();
        // The lower screen pauses before the new one is set up and stops only afterwards, matching
        // the platform order.
        if (below != null) {
            below.pause();
        }
        // setup() takes the new screen through create, start, resume and visible.
        screens.push(Robolectric.buildActivity(type, intent).setup());
        if (below != null) {
            below.stop();
        }
        idle();
        follow();
    }

    /** Opens the screen the top one started, or shows again the one below a finished top. */
    private void follow() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // only once.
        Intent next = shadowOf(screens.peek().get()).getNextStartedActivity();
        if (next != null) {
            open(next);
        } else if (screens.peek().get().isFinishing() && screens.size() > 1) {
            ActivityController<? extends Activity> finished = screens.pop();
            // Pause the finished screen, bring back the one below, then stop and destroy the
            // finished one; idling and following again catch whatever the restored screen does
            // next.
            finished.pause();
            screens.peek().restart().resume();
            finished.stop().destroy();
            idle();
            follow();
        }
    }

    private static void idle() {
        // Advances the clock one second and runs everything due by then, delayed posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void printTexts(View view) {
        // Hidden and gone subtrees are skipped whole, so a visible view under an invisible parent
        // is never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty texts are printed, each indented two spaces; buttons are included, since
        // they extend TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
