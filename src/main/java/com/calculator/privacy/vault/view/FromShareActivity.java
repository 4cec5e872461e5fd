package com.calculator.privacy.vault.view;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.presenter.FolderPresenter;
import com.calculator.privacy.vault.presenter.LoadCallback;
import com.calculator.privacy.vault.presenter.ResultCallback;
import com.calculator.privacy.vault.presenter.SharePresenter;
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.presenter.VaultPresenter;
import com.calculator.privacy.vault.presenter.ViewCallback;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.PermissionUtils;
import com.calculator.privacy.vault.util.ShareWarningDialogs;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.calculator.privacy.vault.view.dialog.ShareWarningDialog;
import com.calculator.privacy.vault.view.dialog.WaitingDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * handles files shared from other apps via the Android Share menu
 * supports both single-file (ACTION_SEND) and multi-file (ACTION_SEND_MULTIPLE) share intents
 */
public class FromShareActivity extends BaseLockActivity implements LoadCallback,
        ResultCallback, ViewCallback {
    /**
     * null when the intent action is neither ACTION_SEND nor ACTION_SEND_MULTIPLE; onSuccess
     * treats null the same as an empty list and shows import_failed.
     */
    private ArrayList<LocalFile> items;
    private WaitingDialog loadingDialog;
    private BaseDialog errorDialog;
    private HorizontalProgressDialog progressDialog;
    private SharePresenter importer;
    private FolderPresenter albumSaver;
    /**
     * 7 characters long; both parsers strip exactly this many characters from the front of a file
     * uri.
     */
    private final String filePrefix = "file://";
    /**
     * set by the progress dialog's cancel button, reset at the start of every import in
     * onItemChanged, and reported through isCancelled().
     */
    boolean cancelRequested = false;

    /**
     * resolves the single EXTRA_STREAM uri to a file path and returns a list of zero or one
     * entries. A null bundle, a missing stream (e.g. shared text), an unknown scheme, an empty
     * query result or a path inside the app data directory all give an empty list.
     */
    private ArrayList<LocalFile> parseSendIntent(Bundle bundle) {
        ArrayList<LocalFile> fileEntryArrayList = new ArrayList<>();
        String path = "";
        if (bundle != null && bundle.getParcelable(Intent.EXTRA_STREAM) != null) {
            // the uri is turned into its string form here only to pick the branch below; the
            // content branch reads the Uri again.
            path = bundle.getParcelable(Intent.EXTRA_STREAM).toString();
        }
        String realPath = "";
        if (path != null && path.startsWith("content")) {
            Cursor cursor = null;

            Uri sharedUri;

            if (bundle == null) {
                sharedUri = null;
            } else {
                sharedUri = bundle.getParcelable(Intent.EXTRA_STREAM);
            }
            String scheme = "";
            if (sharedUri != null) {
                scheme = sharedUri.getScheme();
            }
            if (scheme != null && scheme.equals("content")) {
                ContentResolver contentResolver = getContentResolver();
                try {
                    if (sharedUri != null && contentResolver != null) {
                        cursor = contentResolver.query(sharedUri,
                                new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null);
                    }
                    if (cursor != null) {
                        // only the first row's DATA column is used; with zero rows realPath stays
                        // empty and nothing is added.
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            realPath = cursor.getString(
                                    cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (path != null && path.startsWith(filePrefix)) {
            String filePart = new StringBuffer(path).substring(this.filePrefix.length(),
                    path.length());
            if (filePart != null && !filePart.equals("")) {
                realPath = Uri.decode(filePart);
            }
        }
        // paths that resolve into this app's own data directory are dropped, so a share can only
        // import files from outside it.
        if (!TextUtils.isEmpty(realPath) && isOutsideAppData(realPath)) {
            boolean isVideo = isVideoFile((Uri) bundle.getParcelable(Intent.EXTRA_STREAM));

            LocalFile fileEntry = new LocalFile();
            fileEntry.path = realPath;
            fileEntry.isVideo = isVideo;
            fileEntryArrayList.add(fileEntry);
        }
        return fileEntryArrayList;
    }

    /**
     * compares canonical paths, so ".." segments and symlinks are resolved before the check. The
     * separator suffix keeps a sibling such as "/data/user/0/app2/f" from matching a data dir of
     * "/data/user/0/app". If resolving fails, the path counts as inside and is rejected.
     */
    private boolean isOutsideAppData(String path) {
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return !canonical.equals(dataDir) && !canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * replaces the loading dialog with a non-cancelable message dialog whose only button closes
     * both the dialog and the activity. errorDialog is assigned before show(), so the button
     * always sees it set.
     */
    private void showWarningDialog(boolean iconVisible, String hint) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        ShareWarningDialog warnDialog = new ShareWarningDialog(this);
        warnDialog.setRemindText(hint);
        if (iconVisible) {
            warnDialog.icon.setVisibility(View.VISIBLE);
        }

        warnDialog.setPositiveButton(getString(R.string.from_share_warning_dialog_btn_text), v -> {
            if (errorDialog != null) {
                errorDialog.dismiss();
                finish();
            }
        });
        warnDialog.setCancelable(false);
        errorDialog = warnDialog;
        errorDialog.show();
    }

    /**
     * decides from the MIME type the share gives: the ContentResolver's type of the stream, else
     * the type its file name gives (e.g. a file uri), else the intent's type.
     */
    private boolean isVideoFile(Uri uri) {
        String type = getContentResolver().getType(uri);
        if (type == null) {
            type = URLConnection.guessContentTypeFromName(uri.getPath());
        }
        if (type == null) {
            type = getIntent().getType();
        }
        return type != null && type.startsWith("video/");
    }

    /**
     * iterates over all shared items, resolves real file paths from
     * content:// or file:// URIs, and builds a list of LocalFile objects
     */
    private ArrayList<LocalFile> parseSendMultipleIntent(Bundle bundle) {
        ArrayList<Parcelable> parcelableArrayList = bundle == null ? null
                : bundle.getParcelableArrayList(Intent.EXTRA_STREAM);
        ArrayList<LocalFile> itemList = new ArrayList<>();
        // a share with no stream list (e.g. shared text) gives an empty list.
        if (parcelableArrayList == null) {
            return itemList;
        }
        // each uri has its own try block, so one unreadable item is skipped and the rest are still
        // imported. A null entry falls through both branches with an empty path. A uri with no
        // scheme throws on equals and is skipped by the catch.
        for (Parcelable next : parcelableArrayList) {
            try {
                Uri uri = (Uri) next;
                String path = "";
                String scheme = "";
                if (uri != null) {
                    scheme = uri.getScheme();
                }

                if (scheme.equals("content")) {
                    // the cursor is closed whether or not a first row could be read.
                    try (Cursor query = getContentResolver().query(uri,
                            new String[]{MediaStore.Files.FileColumns.DATA}, null, null, null)) {
                        if (query != null && query.getCount() > 0) {
                            query.moveToFirst();
                            path = query.getString(
                                    query.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                        }
                    }
                } else if (uri != null && uri.toString().startsWith(filePrefix)) {
                    String substring = new StringBuffer(uri.toString()).substring(this.filePrefix.length(),
                            uri.toString().length());
                    if (substring != null && !substring.equals("")) {
                        path = Uri.decode(substring);
                    }
                }
                if (!TextUtils.isEmpty(path) && isOutsideAppData(path)) {
                    boolean isVideo = isVideoFile(uri);
                    LocalFile fileEntry = new LocalFile();
                    fileEntry.path = path;
                    fileEntry.isVideo = isVideo;
                    itemList.add(fileEntry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return itemList;
    }

    /**
     * does nothing once the activity is finishing. Otherwise, cancelling the loading dialog ends
     * the activity while the album search is still in progress.
     */
    private void startImport() {
        // shows a loading dialog, then hands the shared files and the
        // "From Share" album name to the album presenter
        if (!isFinishing()) {
            loadingDialog = new WaitingDialog(this);
            loadingDialog.setRemindText(getString(R.string.from_share_loading_text));
            loadingDialog.setPositiveButton(getString(R.string.cancel), v -> {
                // cancel the waiting dialog
                loadingDialog.dismiss();
                // finish activity
                finish();
            });
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            albumSaver.checkAccess(items, getString(R.string.from_share_album_name));
        }
    }

    /**
     * shows the import progress dialog for the given number of files
     */
    @Override
    public final void onItemChanged(int size) {
        // a new import starts uncancelled, even if an earlier one was cancelled.
        cancelRequested = false;
        if (!isFinishing()) {

            //show progress
            String progress_text = this.getString(R.string.form_share_progress_dialog_message,
                    0, size);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            HorizontalProgressDialog progress_dialog = new HorizontalProgressDialog(this);
            progress_dialog.setRemindText(progress_text);
            progress_dialog.setMax(size);
            progress_dialog.setProgress(0);
            progress_dialog.setCancelable(false);
            // cancelling only hides the dialog and raises the flag that isCancelled() returns; the
            // activity stays open.
            progress_dialog.setPositiveButton(getString(R.string.cancel), v -> {
                progress_dialog.dismiss();
                cancelRequested = true;
            });
            progress_dialog.show();
            progressDialog = progress_dialog;
        }
    }

    /**
     * updates the progress dialog with the current import count
     */
    @Override
    public final void onRangeChanged(int rangeCurrent, int rangeSize) {
        if (!isFinishing()) {
            String progress_text = this.getString(R.string.form_share_progress_dialog_message,
                    rangeCurrent, rangeSize);
            // the loading dialog may still be showing if no onItemChanged came first, so it is
            // dismissed here too.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (progressDialog != null) {
                progressDialog.setProgress(rangeCurrent);
                progressDialog.setRemindText(progress_text);
            }
        }
    }

    /**
     * imports the given files into the "From Share" album,
     * or shows a failure dialog when there are none
     */
    @Override
    public final void onResult(ArrayList<LocalFile> hideFiles) {
        if (!isFinishing()) {
            // a null or empty list from the search ends the flow with the import_failed message.
            if (hideFiles == null || hideFiles.size() <= 0) {
                showWarningDialog(false,
                        getResources().getString(R.string.import_failed));
            } else {
                String user = AppPreferences.getInstance().getUserName();
                HideFileEntry album = HiddenFileDatabase.getInstance().getAlbum(user,
                        "From Share");
                importer.loadItems(hideFiles, album.albumId);
            }
        }
    }

    /**
     * shows the error dialog matching the given error type
     * (2: not enough device storage, 3: import failed)
     */
    @Override
    public final void onPositionChanged(int errorType) {
        // error types other than 2 and 3 only dismiss the progress dialog, with no message.
        if (!isFinishing()) {
            dismissProgress();
            if (errorType == 2) {
                String title = this.getString(R.string.device_storage_not_enough_title);
                String error_msg = this.getString(R.string.device_storage_not_enough_message);
                this.getString(R.string.from_share_warning_dialog_btn_device_space);

                ShareWarningDialogs.show(this, false, errorType, title, error_msg);
            } else if (errorType == 3) {
                showWarningDialog(false,
                        getString(R.string.from_share_failed_message));
            }
        }
    }

    /**
     * dismisses the progress dialog and closes the activity
     */
    @Override
    public final void hide() {
        dismissProgress();
        finish();
    }

    /**
     * shows the success dialog after a short delay
     */
    @Override
    public final void onFinish() {
        // the success dialog appears 1000 ms after completion. The activity may start finishing
        // during that wait, which is why the check is inside run().
        CalculatorApplication.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    dismissProgress();
                    showWarningDialog(true, getString(R.string.from_share_success));
                }
            }
        }, 1000);
    }

    /**
     * shows the import failure dialog
     */
    @Override
    public final void onFailure() {
        if (!isFinishing()) {
            showWarningDialog(false,
                    getString(R.string.from_share_failed_message));
        }
    }

    @Override
    public final void onDataLoaded() {
        if (!isFinishing()) {
            showWarningDialog(false, getString(R.string.from_share_failed_message));
        }
    }

    @Override
    public final void onDataError() {
        // on a data error the album name is passed to VaultPresenter.createAlbum instead.
        new VaultPresenter(this).createAlbum(getString(R.string.from_share_album_name));
    }

    /**
     * @return whether the user cancelled the import
     */
    @Override
    public final boolean isCancelled() {
        // read as the cancel signal; true only after the progress dialog's cancel button was
        // pressed.
        return cancelRequested;
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * imports the shared files into the "From Share" album,
     * or shows a failure dialog when there are none
     */
    @Override
    public final void onSuccess() {
        if (!isFinishing()) {
            if (items == null || items.size() <= 0) {
                showWarningDialog(false,
                        getResources().getString(R.string.import_failed));
            } else {
                HiddenFileDatabase databaser = HiddenFileDatabase.getInstance();

                String userName = AppPreferences.getInstance().getUserName();

                HideFileEntry album = databaser.getAlbum(userName, "From Share");
                // if no album exists for this user, nothing is imported and no dialog is shown.
                if (album != null) {
                    importer.loadItems(items, album.albumId);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 301 is the request code passed to requestStoragePermission in onCreate. Any other code,
        // or permission still missing, ends with the no-permission toast.
        if (requestCode == 301) {
            if (PermissionUtils.hasStoragePermission()) {
                // unlike the direct path in onCreate, this path initialises the hidden-file
                // database, clears the session cache and touches UserStore before parsing.
                HiddenFileDatabase.init(this);
                SessionPresenter.clearCacheAsync();
                UserStore.getInstance();
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // parse the shared files of a single or multiple share
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    items = parseSendIntent(extras);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                    items = parseSendMultipleIntent(extras);
                }

                // both presenters must be assigned before startImport, because the callbacks from
                // the search go on to use importer.
                importer = new SharePresenter(this, (byte) 0);
                albumSaver = new FolderPresenter(this);
                startImport();
                return;
            }
        }
        Toast.makeText(this, R.string.from_share_failed_no_permission, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_from_share);
        if (PermissionUtils.hasStoragePermission()) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            // parse the shared files of a single or multiple share
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                items = parseSendIntent(extras);
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                items = parseSendMultipleIntent(extras);
            }

            importer = new SharePresenter(this, (byte) 0);
            albumSaver = new FolderPresenter(this);
            startImport();
            return;
        }
        // parsing waits for the permission result, which returns under request code 301.
        PermissionUtils.requestStoragePermission(this, 301);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // same flow as onActivityResult for request code 301.
        if (requestCode == 301) {
            if (PermissionUtils.hasStoragePermission()) {
                HiddenFileDatabase.init(this);
                SessionPresenter.clearCacheAsync();
                UserStore.getInstance();
                Intent intent = getIntent();
                Bundle extras = intent.getExtras();
                // parse the shared files of a single or multiple share
                if (Intent.ACTION_SEND.equals(intent.getAction())) {
                    items = parseSendIntent(extras);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                    items = parseSendMultipleIntent(extras);
                }

                importer = new SharePresenter(this, (byte) 0);
                albumSaver = new FolderPresenter(this);
                startImport();
                return;
            }
        }
        Toast.makeText(this, R.string.from_share_failed_no_permission, Toast.LENGTH_SHORT).show();
        finish();
    }
}
