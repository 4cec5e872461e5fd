/*
 * Holds the process's one Application object in a static field for code that has no context, and a
 * Handler on the main looper so worker results can be posted to the UI thread. At start it opens
 * HiddenFileDatabase only when storage permission is already held.
 */
package com.calculator.privacy.vault;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.PermissionUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The application: a singleton for code without a context, a main-thread handler for results
 * of the workers, and the set of started lock screens.
 */
public class CalculatorApplication extends Application {

    /**
     * Null until onCreate runs, and set once per process.
     */
    private static CalculatorApplication sInstance;

    /**
     * Keeps insertion order and holds no duplicates, so adding the same activity twice keeps one
     * entry.
     */
    private static final Set<Activity> activities = new LinkedHashSet<>();

    public Handler handler;

    public static CalculatorApplication getInstance() {
        return sInstance;
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        handler = new Handler(Looper.getMainLooper());
        if (PermissionUtils.hasStoragePermission()) {
            HiddenFileDatabase.init(this);
        }
    }
}
