/*
 * Decides how to ask for camera and storage permissions and opens the settings screen where they
 * can be granted by hand. A request either goes straight to the system prompt or shows a custom
 * dialog whose buttons lead to the settings screen or back out. The custom dialog is used once the
 * permission was asked for before and the system would no longer show a rationale. The dialog is
 * kept in a static field so the separate listener classes can close it, and a per-permission
 * preference flag records that the first request happened.
 */
package com.calculator.privacy.vault.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

import java.util.Arrays;
import java.util.List;

public final class PermissionUtils {
    /**
     * Set by the request methods just before show and dismissed by the listener classes; only the
     * most recent dialog is held.
     */
    static BaseDialog permissionDialog;
    public static final List<String> storagePermissions = Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

    public static void requestCameraPermission(final Activity activity) {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        // True only when this is not the first request, camera is denied, and no rationale would
        // be shown. Without stored preferences it counts as the first request, so the system
        // prompt is used.
        final boolean shouldShowCameraPermissionDialog = (appPreferences.mPrefs != null
                ? !appPreferences.mPrefs.getBoolean("isFirstRequestCameraPermission", true) : false)
                && ContextCompat.checkSelfPermission(CalculatorApplication.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);

        if (shouldShowCameraPermissionDialog) {
            permissionDialog = new BaseDialog(activity).setTitle(R.string.request_permission_dialog_title)
                    .setMessage(R.string.request_camera_permission_dialog_content)
                    .setPositiveButton(2, R.string.ok, new CameraRequestListener(activity))
                    .setNegativeButton(R.string.cancel, new CameraCancelListener(activity))
                    .setCancelable(false)
                    .create();
            permissionDialog.show();
        } else {
            // 301 is also the code CameraRequestListener passes to openPermissionSettings, so both
            // paths report back under one code.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 301);
        }
        // Cleared after either path, so every later call with the permission still denied and no
        // rationale gets the custom dialog.
        final AppPreferences updatedPreferences = AppPreferences.getInstance();
        if (updatedPreferences.mEditor != null) {
            updatedPreferences.mEditor.putBoolean("isFirstRequestCameraPermission", false);
            updatedPreferences.mEditor.commit();
        }
    }

    public static void requestStoragePermission(final Activity activity, final int requestCode) {
        final AppPreferences appPreferences = AppPreferences.getInstance();
        // Negated OR of the three opposite conditions: the dialog shows only when the
        // first-request flag is false, read access is denied and no rationale is due for write
        // access. Missing preferences count as a first request.
        final boolean shouldShowStoragePermissionDialog = !((appPreferences.mPrefs != null
                ? appPreferences.mPrefs.getBoolean("isFirstRequestStoragePermission", true) : true)
                || ContextCompat.checkSelfPermission(CalculatorApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));

        if (shouldShowStoragePermissionDialog) {
            permissionDialog = new BaseDialog(activity).setTitle(R.string.request_permission_dialog_title)
                    .setMessage(R.string.request_storage_permission_dialog_content)
                    .setPositiveButton(2, R.string.ok, new StorageRequestListener(activity, requestCode))
                    .setNegativeButton(R.string.cancel, new DismissListener(activity))
                    .setCancelable(false)
                    .create();
            permissionDialog.show();
        } else {
            // Asks for read and write together under the caller's requestCode, which also reaches
            // settings through StorageRequestListener.
            ActivityCompat.requestPermissions(activity, storagePermissions.toArray(new String[storagePermissions.size()]), requestCode);
        }
        final AppPreferences updatedPreferences = AppPreferences.getInstance();
        if (updatedPreferences.mEditor != null) {
            updatedPreferences.mEditor.putBoolean("isFirstRequestStoragePermission", false);
            updatedPreferences.mEditor.commit();
        }
    }

    public static boolean hasStoragePermission() {
        final boolean hasReadStoragePermission = ContextCompat.checkSelfPermission(CalculatorApplication.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        final boolean hasWriteStoragePermission = ContextCompat.checkSelfPermission(CalculatorApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // Both must be granted; one alone reports false.
        return hasReadStoragePermission && hasWriteStoragePermission;
    }

    public static boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(CalculatorApplication.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private static Intent createAppSettingsIntent(final Activity activity) {
        Intent intent = new Intent();
        // Newer releases open the app details page for this package; older ones name the settings
        // component and pass the package as an extra. Between these two checks every API level is
        // covered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        return intent;
    }

    public static void openPermissionSettings(final Activity activity, final int requestCode) {
        String brand = Build.BRAND;
        // Brand names are lower-cased so matching ignores case; some brands get their own
        // permission editor first.
        if (android.text.TextUtils.equals(brand.toLowerCase(), "redmi")
                || android.text.TextUtils.equals(brand.toLowerCase(), "xiaomi")) {
            try {
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", activity.getPackageName());
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (Exception e) {
                // If the first editor activity cannot be started, a second class name is tried
                // before falling back.
                try {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                    activity.startActivityForResult(intent, requestCode);
                    return;
                } catch (Exception ex) {
                }
            }
        } else if (android.text.TextUtils.equals(brand.toLowerCase(), "meizu")) {
            try {
                Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", "com.calculator.privacy.vault");
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (android.text.TextUtils.equals(brand.toLowerCase(), "huawei")
                || android.text.TextUtils.equals(brand.toLowerCase(), "honor")) {
            try {
                Intent intent = new Intent();
                // Opens the fixed permission manager component directly, with no package extra.
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"));
                activity.startActivityForResult(intent, requestCode);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the brand is not special-cased or every brand-specific start threw; those
        // exceptions are caught and logged or ignored, so this generic page is the last resort.
        activity.startActivityForResult(createAppSettingsIntent(activity), requestCode);
    }

}
