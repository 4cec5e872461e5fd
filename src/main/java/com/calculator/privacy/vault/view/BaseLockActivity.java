/*
 * Base activity that registers each instance with CalculatorApplication and keeps a process-wide
 * count of started activities. When a subclass starts while that count is zero, the app is coming
 * back to the foreground, and a lock screen is launched after a 200 ms delay unless a recent skip
 * applies. The start, PIN, calculator-theme and share screens are exempt, so launching a lock
 * screen does not trigger another one. All state is static and shared by every subclass.
 */
package com.calculator.privacy.vault.view;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.user.view.StartActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.view.theme.CalculatorThemeActivity;

public class BaseLockActivity extends AppCompatActivity {

    /**
     * Cleared by the delayed lock launch when the user has a real PIN; nothing in this class reads
     * it.
     */
    public static boolean pinPromptEnabled = true;

    /**
     * Cleared on every resume. While it is true, the lock is skipped unless more than 60 s have
     * passed since lastPauseTime.
     */
    public static boolean skipLock;

    /**
     * Incremented in onStart and decremented in onStop. During a transition within the app, the
     * next activity's onStart runs before the old one's onStop, so the count is zero only on a
     * return from the background.
     */
    public static int startedCount;

    public static long lastPauseTime;

    @Override
    public void onDestroy() {
        CalculatorApplication.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        skipLock = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        CalculatorApplication.addActivity(this);
        if (!(this instanceof StartActivity) && !(this instanceof PinCodeActivity)
                && !(this instanceof CalculatorThemeActivity) && !(this instanceof FromShareActivity)) {
            // Example: with a count of 0, skipLock true and the last pause 90000 ms ago, 90000 >
            // 60000, so the lock still runs.
            if (startedCount == 0 && (!skipLock || (System.currentTimeMillis() - lastPauseTime) > 60000L)) {
                onLockCheck();
                new StringBuilder("isRealPin ==>").append(AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName()));

                // The choice of lock screen and flags is made when the delayed task runs, using
                // the current user's preferences at that moment.
                CalculatorApplication.getInstance().handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = null;
                        if (!AppPreferences.getInstance().isUseCalculateTheme(AppPreferences.getInstance().getUserName())) {
                            intent = new Intent(BaseLockActivity.this, PinCodeActivity.class);
                        } else {
                            intent = new Intent(BaseLockActivity.this, CalculatorThemeActivity.class);
                        }
                        // With a real PIN the lock screen is pushed on top of the current task.
                        // Otherwise NEW_TASK with CLEAR_TASK empties the task, so the lock screen
                        // becomes its only activity.
                        if (AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName())) {
                            pinPromptEnabled = false;
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        startActivity(intent);
                    }
                }, 200);
            }
        }
        // Incremented after the check, so the check sees the count from before this activity
        // started.
        startedCount++;
    }

    @Override
    public void onStop() {
        super.onStop();
        startedCount--;
    }

    /**
     * Hook that subclasses can override; it runs just before the lock screen is scheduled and does
     * nothing by default.
     */
    protected void onLockCheck() {

    }
}
