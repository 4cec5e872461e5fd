/*
 * Builds a chooser for sharing one or more image URIs that leaves this app out of the target list.
 * A factory creates the share intent, which is resolved against installed activities, and the
 * matches are sorted by display name. Each match that is not excluded gets its own intent aimed at
 * its exact component. The last of those becomes the chooser's main intent, while the rest go in
 * as initial intents.
 */
package com.calculator.privacy.vault.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.calculator.privacy.vault.CalculatorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareUtils {

    private static Intent createShareChooser(final IntentFactory intentFactory,
                                             final CharSequence title,
                                             final ArrayList<String> excludedTargetPackages) {
        final List<ResolveInfo> shareTargets = queryShareTargets(intentFactory);
        final List<Intent> targetIntents =
                buildTargetIntents(shareTargets, intentFactory, excludedTargetPackages);
        return createChooser(title, targetIntents);
    }

    /**
     * Returns null when uris is empty, since no intent can be made and so no targets are found.
     */
    public static Intent createShareImageIntent(final CharSequence title, final ArrayList<Uri> uris) {
        final IntentFactory intentFactory = new IntentFactory() {
            @Override
            public Intent createIntent() {
                Intent intent = null;
                if (uris.size() > 1) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                } else if (uris.size() == 1) {
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                }
                if (intent == null) {
                    return null;
                }
                intent.setType("image/*");
                return intent;
            }
        };
        final ArrayList<String> excludedTargetPackages = new ArrayList<>();
        excludedTargetPackages.add(CalculatorApplication.getInstance().getPackageName());

        return createShareChooser(intentFactory,title, excludedTargetPackages);
    }

    /**
     * Called anew for every target, so each gets a fresh intent rather than one shared object
     * being retargeted.
     */
    interface IntentFactory {
        Intent createIntent();
    }

    private static Intent createChooser(final CharSequence title, final List<Intent> targetIntents) {
        if (null == targetIntents || targetIntents.isEmpty()) {
            return null;
        }
        // remove changes the caller's list: with targets A, B, C, C becomes the chooser's main
        // intent and A, B the initial intents.
        final Intent ret = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1), title);
        ret.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Parcelable[0]));
        return ret;
    }

    private static List<ResolveInfo> queryShareTargets(final IntentFactory intentFactory) {
        final Intent intent = intentFactory.createIntent();
        // No URIs give no intent, hence no targets and no chooser.
        if (intent == null) {
            return new ArrayList<>();
        }
        final PackageManager pm = CalculatorApplication.getInstance().getPackageManager();
        final List<ResolveInfo> shareTargets =
                pm.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        // Sorting by label fixes the order in which targets are turned into intents, and so which
        // one ends up last.
        Collections.sort(shareTargets, new ResolveInfo.DisplayNameComparator(CalculatorApplication.getInstance().getPackageManager()));
        return shareTargets;
    }

    private static List<Intent> buildTargetIntents(
            final List<ResolveInfo> shareTargets,
            final IntentFactory intentFactory,
            final ArrayList<String> excludedTargetPackages) {
        final List<Intent> targetIntents = new ArrayList<>();
        if (shareTargets == null || shareTargets.isEmpty()) {
            return targetIntents;
        }

        for (ResolveInfo resolveInfo : shareTargets) {
            if (isExcludedTarget(resolveInfo, excludedTargetPackages)) {
                continue;
            }
            // Never null here, because targets exist only if the first call to the factory
            // produced an intent.
            final Intent shareIntent = intentFactory.createIntent();
            shareIntent.setPackage(resolveInfo.activityInfo.packageName);
            // Naming the exact class sends the intent to this one activity, not to every activity
            // of the package.
            shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            targetIntents.add(shareIntent);
        }
        return targetIntents;
    }

    private static boolean isExcludedTarget(final ResolveInfo resolveInfo,
                                            final ArrayList<String> excludedTargetPackages) {
        return excludedTargetPackages.contains(resolveInfo.activityInfo.packageName);
    }
}
