/*
 * Static helpers that launch ACTION_VIEW intents and show toasts; when no app can handle a link,
 * the exception is caught instead of thrown.
 */
package com.calculator.privacy.vault.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens web pages and the store page of this app, and shows short messages.
 */
public final class UrlOpener {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the link, nothing opens and the trace is only logged.
            e.printStackTrace();
        }
    }

    /** The store page of this package; the web page when no store app is installed. */
    public static void openRatingPage(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
    }

    public static void rateUs(Activity activity) {
        openRatingPage(activity);
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The app has no Wi-Fi-only setting, so video plays on any network. */
    public static boolean isWifiOnlyEnabled(Context context) {
        // Ignores its argument and always returns false.
        return false;
    }
}
