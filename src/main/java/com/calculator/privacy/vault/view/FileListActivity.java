/*
 * Shows the contents of one hidden album as a grid and runs the operations on its items. onCreate
 * reads the album id, name and counts from the launching intent, builds the grid and calls
 * loadAlbum; the loaded list comes back through importListener, which fills the adapter and the
 * collapsing header. A long press starts a contextual action mode whose menu passes a copy of the
 * selection to the share, save, move or delete presenter. Each presenter reports through its own
 * anonymous callback, which shows and updates progress or waiting dialogs and reloads the album
 * when it finishes. The floating button opens SystemAlbumActivity, and on return onActivityResult
 * imports the items left in the static pendingImportItems behind an animated progress panel, while
 * the importing, sharing and saving flags let onBackPressed and onStop set the cancelled flags
 * that the callbacks' isCancelled methods report.
 */
package com.calculator.privacy.vault.view;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.presenter.ActivityView;
import com.calculator.privacy.vault.presenter.AdapterCallback;
import com.calculator.privacy.vault.presenter.AlbumCallback;
import com.calculator.privacy.vault.presenter.AlbumPresenter;
import com.calculator.privacy.vault.presenter.DeletePresenter;
import com.calculator.privacy.vault.presenter.GroupPresenter;
import com.calculator.privacy.vault.presenter.ListPresenter;
import com.calculator.privacy.vault.presenter.PrepareCallback;
import com.calculator.privacy.vault.presenter.ProgressCallback;
import com.calculator.privacy.vault.presenter.RangeCallback;
import com.calculator.privacy.vault.presenter.SearchPresenter;
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.presenter.SharePresenter;
import com.calculator.privacy.vault.presenter.ViewCallback;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.util.ShareWarningDialogs;
import com.calculator.privacy.vault.util.UrlOpener;
import com.calculator.privacy.vault.util.image.BlurredImageRequest;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.calculator.privacy.vault.view.dialog.ShareWarningDialog;
import com.calculator.privacy.vault.view.dialog.WaitingDialog;
import com.calculator.privacy.vault.view.gallery.GalleryFragment;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.PhotoViewInfo;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Iterator;

public class FileListActivity extends BaseLockActivity implements OnClickListener {
    /**
     * Intent extra keys read in onCreate; the launcher supplies the album id and name, and the two
     * counts default to 0 when absent.
     */
    public static String ALBUM_ID_KEY = "intent_key_album_id";
    public static String ALBUM_NAME_KEY = "intent_key_album_name";
    public static String ALBUM_IMAGE_COUNT_KEY = "intent_key_album_image_count";
    public static String ALBUM_VIDEO_COUNT_KEY = "intent_key_album_video_count";
    /**
     * Held statically so the static getPhotoInfo can reach the grid without an instance; they hold
     * whatever the most recently created instance assigned in onCreate.
     */
    private static RecyclerView recyclerView;
    private static GridLayoutManager gridLayoutManager;
    /**
     * Passed to startActivityForResult in onClick and matched again in onActivityResult.
     */
    private static int albumRequestCode = 100;
    /**
     * Filled from outside through setPendingImportItems; onActivityResult copies and then clears
     * it, so one batch is imported only once.
     */
    private static ArrayList<LocalFile> pendingImportItems;
    public FileListAdapter adapter;
    /**
     * Shared by the save and share flows; each start replaces it with a new dialog, and
     * updateProgressDialog and dismissDialogs act only on the latest one.
     */
    HorizontalProgressDialog progressDialog;
    BaseDialog shareWarningDialog;
    /**
     * Current counts shown in the header; removeItem derives the new counts from these.
     */
    public int imageCount;
    public int videoCount;
    public ArrayList<HideFileBean> mediaItems;
    /**
     * Set by a progress dialog's Cancel button or by onStop, and reported to the presenters
     * through the callbacks' isCancelled.
     */
    boolean shareCancelled = false;
    boolean saveCancelled = false;
    /**
     * Receives savePresenter's progress for saving the selected items to the phone; onItemRemoved
     * starts the flow, onItemRangeChanged updates it and onItemsInserted ends it.
     */
    public AdapterCallback saveCallback = new AdapterCallback() {
        // Treated as the save having been cancelled: clears the saving flag, closes the dialogs
        // and tells the user.
        public final void onRefresh() {
            saving = false;
            dismissDialogs();
            Snackbar.make(findViewById(R.id.main_content),
                    getString(R.string.fl_save_to_phone_cancel), Snackbar.LENGTH_SHORT).show();
        }

        // Starts a save of count items: resets the cancel flag, sets saving so onStop can cancel
        // it, and opens a non-cancellable progress dialog whose only way out is the Cancel button.
        public final void onItemRemoved(int count) {
            saveCancelled = false;
            saving = true;
            final String string = getString(R.string.fl_saving_to_phone, 0, count);
            progressDialog = new HorizontalProgressDialog(FileListActivity.this);
            progressDialog.setRemindText(string);
            progressDialog.setMax(count);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setNegativeButton(getString(R.string.cancel),
                    new OnClickListener() {
                        // Only raises the flag and closes the dialog; the presenter stops when it
                        // next polls isCancelled.
                        public final void onClick(View view) {
                            saveCancelled = true;
                            progressDialog.dismiss();
                        }
                    }
            );
            progressDialog.show();
            // Kept so the final progress text and the success message can show the requested
            // total.
            savingTotal = count;
        }

        public final void onItemRangeChanged(final int progress, final int total) {
            updateProgressDialog(progress, getString(R.string.fl_saving_to_phone, progress, total));
        }

        // The final progress is the number of items returned; for example 7 returned out of a
        // savingTotal of 10 shows 7/10.
        public final void onItemsInserted(final ArrayList<HideFileBean> items, final int errorCode) {
            saving = false;
            int count = items != null ? items.size() : 0;
            updateProgressDialog(count, getString(R.string.fl_saving_to_phone, count, savingTotal));
            // Posted one second later so the final progress stays visible before the dialog
            // closes.
            new Handler().postDelayed(
                    new Runnable() {
                        public final void run() {
                            // Code 0 closes the dialogs and reports savingTotal items saved; code
                            // 2 closes them and shows an info dialog with the returned item count;
                            // other codes take no further action here.
                            if (errorCode != 0) {
                                if (errorCode == 2) {
                                    dismissDialogs();
                                    showInfoDialog(getString(R.string.fl_save_to_phone_local_error, items != null ? items.size() : 0));
                                    return;
                                }
                                return;
                            }
                            dismissDialogs();
                            Snackbar.make(findViewById(R.id.main_content),
                                    getString(R.string.fl_save_to_phone_success, savingTotal), Snackbar.LENGTH_SHORT).show();
                        }
                    }, 1000L);
        }

        public final boolean isCancelled() {
            return saveCancelled;
        }
    };
    private int importedCount = 0;
    private boolean isGridLayout = true;
    private Toolbar toolbar;
    private TextView selectedCountText;
    private ActionMode actionMode;
    private View multiSelectActionBar;
    private BaseDialog deleteDialog;
    private BaseDialog knowDialog;
    /**
     * Grid taps: outside action mode a tap opens the gallery at that position, inside it a tap
     * toggles that item's selection.
     */
    private FileListAdapter.OnFileClickListener selectListener = new FileListAdapter.OnFileClickListener() {
        public final void onItemClick(int position) {
            if (actionMode == null) {
                SettingsChecker.isCheckPassed();
                FileListActivity activity = FileListActivity.this;
                Bundle bundle = new Bundle();
                bundle.putInt("start_position", position);
                bundle.putString("album_name", activity.albumName);
                bundle.putString("album_id", activity.albumId);
                activity.viewPagerFragment = GalleryFragment.newInstance(bundle);
                // Added over android.R.id.content and to the back stack, so Back pops it;
                // onBackPressed checks this fragment's visibility before that happens.
                activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, activity.viewPagerFragment, "ViewPagerFragment").addToBackStack(null).commit();
                return;
            }
            adapter.toggleSelection(position);
            updateActionMode();
        }

        // A long press only starts selection mode; while a mode is already active it does nothing.
        public final void onItemLongClick(int position) {
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
                adapter.toggleSelection(position);
                updateActionMode();
            }
        }
    };
    /**
     * Drives the multi-select bar: creates it, dispatches its menu actions and restores the screen
     * when the mode ends.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The add button is hidden while selecting and shown again in onDestroyActionMode.
            fab.hide();
            mode.getMenuInflater().inflate(R.menu.file_list_menu, menu);
            // The custom bar view is inflated once and reused for later modes; updateActionMode
            // relies on selectedCountText set here.
            if (multiSelectActionBar == null) {
                multiSelectActionBar = LayoutInflater.from(FileListActivity.this).inflate(R.layout.album_list_multi_select_actionbar, null);
                selectedCountText = multiSelectActionBar.findViewById(R.id.selected_album_count);
            }
            mode.setCustomView(multiSelectActionBar);
            return true;
        }

        // Returning false leaves the menu as is; select-all and unselect-all visibility is set in
        // updateActionMode instead.
        public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public final boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_share:
                    // Copies the selection so the share task gets its own list; the mode stays
                    // open while sharing.
                    ArrayList<HideFileBean> hideFileItems = new ArrayList<>();
                    hideFileItems.addAll(adapter.selectedItems);
                    shareTask.loadItems(FileListActivity.this, "Share Pic", hideFileItems);
                    break;
                case R.id.menu_save:
                    // Copied before mode.finish(), because ending the mode runs
                    // onDestroyActionMode, which calls adapter.clearSelection.
                    ArrayList<HideFileBean> hideFileItems2 = new ArrayList<>();
                    hideFileItems2.addAll(adapter.selectedItems);
                    savePresenter.loadItems(hideFileItems2);
                    mode.finish();
                    break;
                case R.id.menu_move:
                    // Asks movePresenter for the list of albums; the answer arrives in
                    // moveCallback, which may open the move sheet.
                    movePresenter.start();
                    break;
                case R.id.menu_delete:
                    // The confirmation dialog is built on first use; confirming sets it back to
                    // null so the next delete builds a new one, while Cancel keeps it for reuse.
                    if (deleteDialog == null) {
                        deleteDialog = new BaseDialog(FileListActivity.this).setTitle(R.string.file_delete_confirm_title).setMessage(R.string.file_delete_confirm_message).setPositiveButton(3, R.string.delete_confirm_delete_btn, new OnClickListener() {
                            public final void onClick(View view) {
                                deleteDialog.dismiss();
                                // Copied before actionMode.finish() for the same reason as saving.
                                // The dialog is reused, so it finishes the current mode, not the
                                // one that built it.
                                ArrayList<HideFileBean> hideFileItems = new ArrayList<>();
                                hideFileItems.addAll(adapter.selectedItems);
                                deleteTask.loadItems(hideFileItems);
                                actionMode.finish();
                                deleteDialog = null;
                            }
                        }).setNegativeButton(R.string.delete_confirm_cancel_btn, new OnClickListener() {
                            public final void onClick(View view) {
                                deleteDialog.dismiss();
                            }
                        });
                    }
                    deleteDialog.setCancelable(true);
                    deleteDialog.show();
                    break;
                case R.id.menu_select_all:
                    // Replaces the selection with every item and redraws all cells so their
                    // checked state updates, then updateActionMode swaps the menu entries.
                    adapter.selectedItems.clear();
                    adapter.selectedItems.addAll(adapter.items);
                    adapter.notifyDataSetChanged();
                    updateActionMode();
                    break;
                case R.id.menu_unselect_all:
                    adapter.clearSelection();
                    updateActionMode();
                    break;
                default:
                    return false;
            }
            return true;
        }

        // Runs for every way the mode ends, including updateActionMode finishing it at zero
        // selected.
        public final void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            actionMode = null;
            fab.show();
        }
    };
    private GalleryFragment viewPagerFragment;
    private FloatingActionButton fab;
    private View firstImportRemind;
    private View emptyRemind;
    private WaitingDialog loadingDialog;
    private String albumId;
    private String albumName;
    private ImageLoader listImageLoader;
    private ImageLoader backdropImageLoader;
    private BaseDialog shareUnsupportedDialog;
    private int appBarOffset;
    private boolean sharing = false;
    /**
     * Receives the share task's progress; setProgress starts the flow, onRangeUpdate advances it
     * and startIntent or hideLoading ends it.
     */
    private ActivityView shareListener = new ActivityView() {
        // Despite its name, this ends sharing and shows the share-not-supported dialog, which is
        // built once and reused.
        public final void showLoading() {
            sharing = false;
            dismissDialogs();
            if (FileListActivity.this.shareUnsupportedDialog == null) {
                shareUnsupportedDialog = new BaseDialog(FileListActivity.this).setTitle(R.string.fl_share_no_support_title).setMessage(R.string.fl_share_no_support_message).setPositiveButton(1, R.string.fl_share_no_support_btn, new OnClickListener() {
                    public final void onClick(View view) {
                        shareUnsupportedDialog.dismiss();
                    }
                }).setCancelable(true);
            }
            shareUnsupportedDialog.show();
        }

        // Starts a share of total items with a fresh non-cancellable progress dialog and marks
        // sharing so onStop can cancel it.
        public final void setProgress(final int total) {
            shareCancelled = false;
            sharing = true;
            String string = FileListActivity.this.getString(R.string.fl_sharing, 0, total);
            progressDialog = new HorizontalProgressDialog(FileListActivity.this);
            progressDialog.setRemindText(string);
            progressDialog.setMax(total);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setNegativeButton(FileListActivity.this.getString(R.string.cancel), new OnClickListener() {
                public final void onClick(View view) {
                    shareCancelled = true;
                    progressDialog.dismiss();
                }
            });
            progressDialog.show();
        }

        public final void onRangeUpdate(final int progress, final int total) {
            FileListActivity.this.updateProgressDialog(progress, FileListActivity.this.getString(R.string.fl_sharing, progress, total));
            new StringBuilder("total = ").append(total).append(" progress = ").append(progress);
        }

        // After a one second delay the dialogs close; errorId 2 shows the local-error info dialog,
        // any nonzero id returns without launching, and 0 launches the intent only if one was
        // given.
        public final void startIntent(final Intent intent, final int errorId) {
            sharing = false;
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    dismissDialogs();
                    if (errorId != 0) {
                        if (errorId == 2) {
                            showInfoDialog(FileListActivity.this.getString(R.string.fl_share_fail_local_error));
                        }
                        return;
                    }
                    dismissDialogs();
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }, 1000);
        }

        public final void hideLoading() {
            sharing = false;
            dismissDialogs();
        }

        public final boolean isCancelled() {
            return shareCancelled;
        }
    };
    /**
     * Each presenter field is declared after its callback because field initializers run in
     * textual order; moving it above the callback would pass null.
     */
    private SessionPresenter shareTask = new SessionPresenter(this.shareListener);
    /**
     * Receives the loaded album contents from importTask and updates header, mediaItems, the
     * reminder views and the adapter.
     */
    private RangeCallback importListener = new RangeCallback() {
        public final void onFilesLoaded(ArrayList<HideFileBean> mediaData, int imageCount, int videoCount) {
            updateAlbumHeader(mediaData, imageCount, videoCount);
            mediaItems = mediaData;
            // The first-import reminder is hidden in both cases; the empty reminder shows only
            // when the album has no items.
            if (mediaData == null || mediaData.size() == 0) {
                firstImportRemind.setVisibility(View.GONE);
                emptyRemind.setVisibility(View.VISIBLE);
            } else {
                firstImportRemind.setVisibility(View.GONE);
                emptyRemind.setVisibility(View.GONE);
            }
            adapter.setItems(mediaData);
            // The scrollbar appears only for 50 or more items; 49 items show none.
            recyclerView.setVerticalScrollBarEnabled(mediaData.size() >= 50);
        }
    };
    private SearchPresenter importTask = new SearchPresenter(this.importListener);
    private boolean importCancelled = false;
    private boolean importing = false;
    /**
     * Receives importPresenter's progress while files picked in SystemAlbumActivity are imported
     * into this album.
     */
    private ViewCallback importCallback = new ViewCallback() {
        // Starts an import of count files: resets the counter and cancel flag and sets importing,
        // so Back and onStop cancel instead of leaving.
        public final void onItemChanged(int count) {
            importedCount = 0;
            importCancelled = false;
            importing = true;
            importText.setText(getString(R.string.importing_file_progress_text, 0, count));
        }

        public final boolean isCancelled() {
            new StringBuilder("import isCancel() = ").append(importCancelled);
            return importCancelled;
        }

        // Mirrors progress and total into the bar and text and records how many files are done.
        public final void onRangeChanged(int progress, int total) {
            new StringBuilder("import onProgress :").append(progress).append("/").append(total);
            importProgress.setProgress(progress);
            importProgress.setMax(total);
            importText.setText(getString(R.string.importing_file_progress_text, progress, total));
            importedCount = progress;
        }

        // Success animation: the bar shrinks to nine tenths of its width over 600 ms, for example
        // 1000 px to 900 px, then the success mark scales in and the panel is hidden.
        public final void onFinish() {
            importing = false;
            int imageWidth = importProgress.getWidth();
            ValueAnimator va = ValueAnimator.ofInt(imageWidth, imageWidth * 9 / 10);
            final ViewGroup.LayoutParams params = importProgress.getLayoutParams();
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public final void onAnimationUpdate(ValueAnimator animation) {
                    int currentWidth = (Integer) animation.getAnimatedValue();
                    params.width = currentWidth;
                    importProgress.setLayoutParams(params);
                }
            });
            va.setDuration(600);
            va.start();
            va.addListener(new Animator.AnimatorListener() {
                public final void onAnimationCancel(Animator animator) {
                }

                public final void onAnimationEnd(Animator animator) {
                    ObjectAnimator scaleXAni = ObjectAnimator.ofFloat(importSuccessView, "scaleX", new float[]{0.0f, 1.0f});
                    scaleXAni.addListener(new Animator.AnimatorListener() {
                        public final void onAnimationCancel(Animator animation) {
                        }

                        // Restores the panel for the next import: hidden, progress 0 and the bar
                        // back to MATCH_PARENT width.
                        public final void onAnimationEnd(Animator animation) {
                            importView.setVisibility(View.GONE);
                            importLayout.setVisibility(View.GONE);
                            importProgress.setProgress(0);
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            importProgress.setLayoutParams(params);
                            importSuccessView.setVisibility(View.GONE);
                        }

                        public final void onAnimationRepeat(Animator animation) {
                        }

                        public final void onAnimationStart(Animator animation) {
                        }
                    });
                    // Set as the APPEARING animator, so making importSuccessView visible plays
                    // the scaleX 0 to 1 animation.
                    LayoutTransition trans = new LayoutTransition();
                    trans.setAnimator(LayoutTransition.APPEARING, scaleXAni);
                    RelativeLayout findViewById = (RelativeLayout) findViewById(R.id.import_success_layout);
                    findViewById.setLayoutTransition(trans);
                    importSuccessView.setVisibility(View.VISIBLE);
                }

                public final void onAnimationRepeat(Animator animator) {
                }

                public final void onAnimationStart(Animator animator) {
                }
            });
        }

        // Import cancelled: reloads the album so the files already imported show, resets the panel
        // and tells the user.
        public final void hide() {
            importing = false;
            loadAlbum();
            importLayout.setVisibility(View.GONE);
            importView.setVisibility(View.GONE);
            importLayout.setVisibility(View.GONE);
            importProgress.setProgress(0);
            ViewGroup.LayoutParams params = importProgress.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            importProgress.setLayoutParams(params);
            importSuccessView.setVisibility(View.GONE);
            Snackbar.make(findViewById(R.id.main_content),
                    getString(R.string.fl_import_file_cancel), Snackbar.LENGTH_SHORT).show();
        }

        // Import ended with a status: resets the panel and reloads the album; status 2 shows the
        // low-storage warning, status 3 the share-failed warning and any other status shows
        // nothing.
        public final void onPositionChanged(int status) {
            importing = false;
            importView.setVisibility(View.GONE);
            importLayout.setVisibility(View.GONE);
            importProgress.setProgress(0);
            ViewGroup.LayoutParams params = importProgress.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            importProgress.setLayoutParams(params);
            importSuccessView.setVisibility(View.GONE);
            loadAlbum();
            String message;
            switch (status) {
                case 2:
                    message = getString(R.string.device_storage_not_enough_title);
                    String detail = getString(R.string.device_storage_not_enough_message);
                    getString(R.string.from_share_warning_dialog_btn_device_space);
                    ShareWarningDialogs.show(FileListActivity.this, true, status, message, detail);
                    return;
                case 3:
                    showShareWarningDialog(getString(R.string.from_share_failed_message));
                    return;
                default:
                    return;
            }
        }
    };
    private LinearLayout importLayout;
    private LinearLayout importView;
    private ProgressBar importProgress;
    private View importSuccessView;
    private TextView importText;
    private SharePresenter importPresenter = new SharePresenter(this.importCallback);
    /**
     * True between savePresenter's onItemRemoved and onItemsInserted or onRefresh; read by onStop.
     */
    private boolean saving = false;
    private int savingTotal = 0;
    private GroupPresenter savePresenter = new GroupPresenter(this.saveCallback);
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView albumNameText;
    private TextView albumDetailText;
    private TextView toolbarTitleText;
    private AppBarLayout appBar;
    private int deletedCount = 0;
    /**
     * Receives the delete task's progress; onProgress shows a waiting dialog and keeps the count
     * for the message shown by onComplete, which also reloads the album.
     */
    private ProgressCallback deleteCallback = new ProgressCallback() {
        public final void onComplete() {
            dismissDialogs();
            loadAlbum();
            Snackbar.make(findViewById(R.id.main_content),
                    getString(R.string.fl_delete_success, deletedCount), Snackbar.LENGTH_SHORT).show();
        }

        public final void onProgress(int amount) {
            showLoadingDialog(getString(R.string.fl_deleting));
            deletedCount = amount;
        }
    };
    private ListPresenter deleteTask = new ListPresenter(this.deleteCallback);
    /**
     * Receives the album list for a move; a list of exactly one entry shows an alert snackbar
     * instead of the sheet, and both callbacks behave the same way.
     */
    private AlbumCallback moveCallback = new AlbumCallback() {
        public final void onAdded(final ArrayList<HideFileEntry> entryList) {
            if (entryList.size() == 1) {
                SnackbarHelper.makeAlertSnackbar(findViewById(R.id.main_content)).show();
            } else {
                showMoveAlbumSheet(entryList);
            }
        }

        public final void onRemoved(final ArrayList<HideFileEntry> entryList) {
            if (entryList.size() == 1) {
                SnackbarHelper.makeAlertSnackbar(findViewById(R.id.main_content)).show();
            } else {
                showMoveAlbumSheet(entryList);
            }
        }
    };
    AlbumPresenter movePresenter = new AlbumPresenter(this.moveCallback);
    /**
     * Receives the move task's start and end; the end waits 300 ms before closing the waiting
     * dialog, reloading and confirming.
     */
    private PrepareCallback moveStatusCallback = new PrepareCallback() {
        public final void onPrepare() {
            showLoadingDialog(getString(R.string.fl_moving));
        }

        public final void onRelease() {
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    dismissDialogs();
                    loadAlbum();
                    Snackbar.make(findViewById(R.id.main_content),
                            getString(R.string.fl_move_success), Snackbar.LENGTH_SHORT).show();
                }
            }, 300);
        }
    };
    private DeletePresenter moveTask = new DeletePresenter(this.moveStatusCallback);

    private static boolean isPortrait(Context context) {
        new StringBuilder("orientation = ").append(context.getResources().getConfiguration().orientation);
        // Any orientation other than portrait counts as landscape.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns the photo info of the grid cell at position, or null when that cell has no view, as
     * for positions scrolled off screen; it reads the static grid, so onCreate must have run
     * first.
     */
    public static PhotoViewInfo getPhotoInfo(int position) {
        View watchedView = recyclerView.getLayoutManager().findViewByPosition(position);
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        new StringBuilder("firstVisiblePosition = ").append(firstVisiblePosition).append(" lastVisiblePosition = ").append(lastVisiblePosition).append(" Position = ").append(position).append(" watchView = ").append(watchedView);
        if (watchedView != null) {
            return ((AnimatorPhotoView) watchedView.findViewById(R.id.image)).getInfo();
        }
        return null;
    }

    public static void setPendingImportItems(ArrayList<LocalFile> items) {
        pendingImportItems = items;
    }

    /**
     * Shows a non-cancellable warning dialog; it is stored in shareWarningDialog so its button can
     * dismiss it.
     */
    private void showShareWarningDialog(String message) {
        ShareWarningDialog dialog = new ShareWarningDialog(this);
        dialog.setRemindText(message);
        dialog.setPositiveButton(getString(R.string.from_share_warning_dialog_btn_text), new OnClickListener() {
            public final void onClick(View view) {
                if (shareWarningDialog != null) {
                    shareWarningDialog.dismiss();
                }
            }
        });
        dialog.setCancelable(false);
        shareWarningDialog = dialog;
        shareWarningDialog.show();
    }

    /**
     * Does nothing when no progress dialog has been created yet; total is the progress value
     * shown.
     */
    public final void updateProgressDialog(int total, String msg) {
        HorizontalProgressDialog progress = progressDialog;
        if (progress != null) {
            progress.setProgress(total);
            progress.setRemindText(msg);
        }
    }

    /**
     * The info dialog is created once; later calls only replace its message before showing it
     * again.
     */
    public final void showInfoDialog(String msg) {
        BaseDialog baseDialog = knowDialog;
        if (baseDialog != null) {
            baseDialog.setMessage(msg);
        } else {
            knowDialog = new BaseDialog(this).setMessage(msg).setPositiveButton(1, R.string.know, new OnClickListener() {
                public final void onClick(View view) {
                    knowDialog.dismiss();
                }
            });
        }
        knowDialog.show();
    }

    /**
     * Stores the counts and refreshes the header; its backdrop comes from the first item of items.
     */
    public final void updateAlbumHeader(ArrayList<HideFileBean> items, int imgCount, int videoCount) {
        new StringBuilder("imageCount = ").append(imgCount).append("videoCount = ").append(videoCount);
        this.videoCount = videoCount;
        this.imageCount = imgCount;
        ImageView backdropImage = findViewById(R.id.backdrop);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // An empty or null list shows the default backdrop and sets scroll flags 0 so the header
        // does not collapse.
        if (items == null || items.size() == 0) {
            albumDetailText.setText(getString(R.string.fl_detail_title, imgCount, videoCount));
            params.setScrollFlags(0);
            backdropImage.setImageResource(R.drawable.album_default_head);
        } else {
            HideFileBean item = items.get(0);
            toolbarTitleText.setText(albumName);
            albumDetailText.setText(getString(R.string.fl_detail_title, imgCount, videoCount));
            // Flags 3 combine SCROLL_FLAG_SCROLL (1) and SCROLL_FLAG_EXIT_UNTIL_COLLAPSED (2), so
            // the header scrolls away down to the toolbar.
            params.setScrollFlags(3);
            backdropImageLoader.load(new BlurredImageRequest(backdropImage, item));
        }
        // Set back on the view so the new scroll flags take effect.
        collapsingToolbar.setLayoutParams(params);
    }

    /**
     * Each call creates a new waiting dialog and replaces the field, so dismissDialogs closes only
     * the latest one.
     */
    public final void showLoadingDialog(String title) {
        loadingDialog = new WaitingDialog(this);
        loadingDialog.setRemindText(title);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public final void showMoveAlbumSheet(final ArrayList<HideFileEntry> entryList) {
        // The current album is not offered as a move target
        Iterator<HideFileEntry> it = entryList.iterator();
        while (it.hasNext()) {
            if (it.next().albumId.equals(albumId)) {
                it.remove();
            }
        }
        // Names are built after the removal, so index i in strArray matches entryList.get(i),
        // which onAlbumSelected relies on.
        String[] strArray = new String[entryList.size()];
        for (int i = 0; i < entryList.size(); i++) {
            strArray[i] = entryList.get(i).originalName;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.move_album_content, null);
        RecyclerView albumList = contentView.findViewById(R.id.move_album_list);
        MoveAlbumAdapter adapter = new MoveAlbumAdapter(this, strArray);
        adapter.listener = new MoveAlbumAdapter.OnAlbumSelectListener() {
            // Moves a copy of the selection to the chosen album, ends selection mode if it is
            // still open and closes the sheet.
            public final void onAlbumSelected(int position) {
                ArrayList<HideFileBean> hideFileItems = new ArrayList<>();
                hideFileItems.addAll(FileListActivity.this.adapter.selectedItems);
                moveTask.loadItems(hideFileItems, entryList.get(position).albumId);
                if (actionMode != null) {
                    actionMode.finish();
                }
                dialog.dismiss();
            }
        };
        albumList.setAdapter(adapter);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        dialog.setContentView(contentView);
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // Measuring with unspecified sizes gives the list's natural height for the peek height
        // below.
        contentView.measure(0, 0);
        Display display = getWindowManager().getDefaultDisplay();
        // The peek height is the smaller of the content height and a cap; in portrait with a 1080
        // px wide display the cap is 780, so 500 px content peeks at 500 and 1200 px content at
        // 780.
        int maxHeight = (isPortrait(this) ? display.getWidth() : display.getHeight()) - 300;
        int height = contentView.getMeasuredHeight();
        if (maxHeight >= height) {
            maxHeight = height;
        }
        mBehavior.setPeekHeight(maxHeight);
        dialog.show();
    }

    /**
     * Scrolls the grid so position becomes visible, using square cells and the visible app bar
     * height appBarOffset instead of the measured layout.
     */
    public final void scrollToPosition(int position) {
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
        Display display = getWindowManager().getDefaultDisplay();
        int spanCount;
        int itemSize;
        View firstView;
        int rows;
        Log.d("scrollToBackPosition", " display.getWidth() = " + display.getWidth() + " display.getHeight() = " + display.getHeight() + " ");
        // Grid cells are square: 3 columns in portrait, 4 in landscape
        if (isPortrait(this)) {
            spanCount = 3;
            // One pixel is added to each cell size; a 1080 px wide portrait display gives 1080 / 3
            // + 1 = 361.
            itemSize = (display.getWidth() / spanCount) + 1;
            // Estimates the last position that fits on screen; with height 1920, appBarOffset 200
            // and first 0 this is ((1720 / 361) + 1) * 3 + 0 - 1 = 14, and lastVisiblePosition is
            // clamped to it.
            int oneScreenItem = ((((display.getHeight() - appBarOffset) / itemSize) + 1) * spanCount) + firstVisiblePosition - 1;
            if (lastVisiblePosition >= oneScreenItem) {
                lastVisiblePosition = oneScreenItem;
            }
            // Positions already between first and last need no scroll; positions below last scroll
            // down by whole rows, so position 20 with last 14 scrolls 361 * ((6 / 3) + 1) = 1083
            // px.
            if (position >= firstVisiblePosition) {
                if (position > lastVisiblePosition) {
                    recyclerView.scrollBy(0, itemSize * (((position - lastVisiblePosition) / spanCount) + 1));
                }
                return;
            }
            // Position lies above the first visible item; the row difference is negative, for
            // example first 9 and position 3 give (3 - 9) / 3 = -2.
            firstView = gridLayoutManager.findViewByPosition(firstVisiblePosition);
            rows = (position - firstVisiblePosition) / spanCount;
        } else {
            // Same calculation with four columns, so a 1920 px wide display gives cells of 481 px.
            spanCount = 4;
            itemSize = (display.getWidth() / spanCount) + 1;
            int oneScreenItem = ((((display.getHeight() - appBarOffset) / itemSize) + 1) * spanCount) + firstVisiblePosition - 1;
            if (lastVisiblePosition >= oneScreenItem) {
                lastVisiblePosition = oneScreenItem;
            }
            if (position >= firstVisiblePosition) {
                if (position > lastVisiblePosition) {
                    recyclerView.scrollBy(0, itemSize * (((position - lastVisiblePosition) / spanCount) + 1));
                }
                return;
            }
            firstView = gridLayoutManager.findViewByPosition(firstVisiblePosition);
            rows = (position - firstVisiblePosition) / spanCount;
        }
        // One extra row upward plus the first view's top offset; the example gives -3 rows, a
        // scroll of -1083 px plus that top.
        rows--;
        recyclerView.scrollBy(0, itemSize * rows + firstView.getTop());
    }

    /**
     * Any touch stops the gallery's auto play; the event is still dispatched normally.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewPagerFragment != null) {
            viewPagerFragment.stopAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Removes the item from the adapter's list and adjusts the counts by its type; with 5 images
     * and 2 videos, removing a video gives 5 and 1. An empty list is left unchanged.
     */
    public final void removeItem(int position) {
        ArrayList<HideFileBean> items = adapter.items;
        if (items != null && items.size() > 0) {
            boolean isVideo = items.get(position).isVideo;
            items.remove(position);
            int newImgCount = isVideo ? imageCount : imageCount - 1;
            int newVideoCount = isVideo ? videoCount - 1 : videoCount;
            // Passing the shortened list makes the backdrop use the new first item, or the default
            // image once the list is empty.
            updateAlbumHeader(items, newImgCount, newVideoCount);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Asks importTask, built with importListener, to load the files of this album.
     */
    public final void loadAlbum() {
        importTask.loadFiles(albumId);
    }

    /**
     * Refreshes the selection title as selected/total and the menu: zero selected ends the mode,
     * all selected shows only unselect-all and anything else shows only select-all.
     */
    public final void updateActionMode() {
        ActionMode actionMode = this.actionMode;
        if (actionMode != null) {
            int selectedCount = adapter.selectedItems.size();
            int totalCount = adapter.items.size();
            selectedCountText.setText(getResources().getString(R.string.fl_mode_title, selectedCount, totalCount));
            // Menu positions 4 and 5 are taken to be select-all and unselect-all in
            // file_list_menu; reordering that menu changes which entries are toggled.
            MenuItem selectAllItem = actionMode.getMenu().getItem(4);
            MenuItem noSelectAllItem = actionMode.getMenu().getItem(5);
            if (selectedCount == 0) {
                actionMode.finish();
            } else if (selectedCount == totalCount) {
                selectAllItem.setVisible(false);
                noSelectAllItem.setVisible(true);
            } else {
                noSelectAllItem.setVisible(false);
                selectAllItem.setVisible(true);
            }
        }
    }

    /**
     * Closes only the progress dialog and the waiting dialog; the info and warning dialogs are
     * left open.
     */
    public final void dismissDialogs() {
        HorizontalProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        WaitingDialog waitingDialog = loadingDialog;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Handles the return from SystemAlbumActivity; only the request code is checked, and nothing
     * happens unless items are pending.
     */
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        if (req == albumRequestCode) {
            if (pendingImportItems != null && pendingImportItems.size() > 0) {
                // The static list is copied and cleared so a later return does not import the same
                // files again.
                final ArrayList<LocalFile> localItems = new ArrayList<>();
                localItems.addAll(pendingImportItems);
                pendingImportItems.clear();
                // importCallback's methods use these view fields, which are assigned only here.
                importLayout = (LinearLayout) findViewById(R.id.import_layout);
                importView = (LinearLayout) findViewById(R.id.import_view);
                importProgress = (ProgressBar) findViewById(R.id.import_progress);
                importSuccessView = findViewById(R.id.import_success);
                importText = (TextView) findViewById(R.id.import_text);
                // A third of the display width becomes the panel's height; a 1080 px wide display
                // gives 360 px.
                int layoutWidth = getWindowManager().getDefaultDisplay().getWidth();
                final ViewGroup.LayoutParams params = importLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutWidth /= 3;
                final ValueAnimator va = ValueAnimator.ofInt(0, layoutWidth);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        int currentWidth = (Integer) animation.getAnimatedValue();
                        params.height = currentWidth;
                        importLayout.setLayoutParams(params);
                    }
                });
                va.addListener(new Animator.AnimatorListener() {
                    public final void onAnimationCancel(Animator animator) {
                    }

                    // The import starts only once the panel has fully grown.
                    public final void onAnimationEnd(Animator animator) {
                        importView.setVisibility(View.VISIBLE);
                        importPresenter.loadItems(localItems, albumId);
                    }


                    public final void onAnimationRepeat(Animator animator) {
                    }

                    public final void onAnimationStart(Animator animator) {
                    }
                });
                // Plays when the panel is hidden; at its end the album is reloaded.
                final ValueAnimator va2 = ValueAnimator.ofInt(layoutWidth, 0);
                va2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator animation) {
                        int currentWidth = (Integer) animation.getAnimatedValue();
                        params.height = currentWidth;
                        importLayout.setLayoutParams(params);
                    }
                });
                va2.addListener(new Animator.AnimatorListener() {
                    public final void onAnimationCancel(Animator animator) {
                    }

                    public final void onAnimationEnd(Animator animator) {
                        loadAlbum();
                    }


                    public final void onAnimationRepeat(Animator animator) {
                    }

                    public final void onAnimationStart(Animator animator) {
                    }
                });
                LayoutTransition trans = new LayoutTransition();
                // With these APPEARING and DISAPPEARING animators, the panel grows when
                // made visible and shrinks when hidden.
                trans.setAnimator(LayoutTransition.APPEARING, va);
                trans.setAnimator(LayoutTransition.DISAPPEARING, va2);
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.content_layout);
                linearLayout.setLayoutTransition(trans);
                // Making the panel visible 300 ms later plays the APPEARING animation set above.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        importLayout.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        }
    }

    /**
     * While importing, Back only requests cancellation and stays on this screen.
     */
    public void onBackPressed() {
        if (importing) {
            importCancelled = true;
            return;
        }
        // Returning from the gallery scrolls the grid to the item last shown there
        boolean isGalleryVisible = viewPagerFragment != null && viewPagerFragment.isVisible();
        if (isGalleryVisible) {
            // GalleryFragment.currentPosition is the item last shown in the gallery; scrolling
            // happens before super pops the fragment.
            scrollToPosition(GalleryFragment.currentPosition);
        }
        super.onBackPressed();
    }

    /**
     * Registered on the add button in onCreate; opens the system album picker for a result.
     */
    public void onClick(View view) {
        startActivityForResult(new Intent(this, SystemAlbumActivity.class), albumRequestCode);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        albumId = getIntent().getStringExtra(ALBUM_ID_KEY);
        albumName = getIntent().getStringExtra(ALBUM_NAME_KEY);
        imageCount = getIntent().getIntExtra(ALBUM_IMAGE_COUNT_KEY, 0);
        videoCount = getIntent().getIntExtra(ALBUM_VIDEO_COUNT_KEY, 0);
        setContentView(R.layout.file_list_content);
        isGridLayout = AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName());
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            public final void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.listView);
        // Disabling change animations keeps cells from cross-fading when selection toggles or
        // notifyDataSetChanged redraw them.
        RecyclerView.ItemAnimator mAnimator = recyclerView.getItemAnimator();
        if (mAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mAnimator).setSupportsChangeAnimations(false);
        }
        listImageLoader = new ImageLoader();
        backdropImageLoader = new ImageLoader();
        adapter = new FileListAdapter(selectListener, listImageLoader);
        // Stable ids let the RecyclerView keep matching views to items across
        // notifyDataSetChanged.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);
        firstImportRemind = findViewById(R.id.first_import_remind);
        emptyRemind = findViewById(R.id.empty_remind);
        loadAlbum();
        albumNameText = (TextView) findViewById(R.id.album_name);
        albumNameText.setText(albumName);
        albumDetailText = (TextView) findViewById(R.id.album_detail);
        toolbarTitleText = (TextView) findViewById(R.id.toolbar_title);
        final View albumTopLayout = findViewById(R.id.album_top);
        appBar = findViewById(R.id.appbar);
        // appBarOffset is the app bar's visible height, for example 600 + (-400) = 200, and
        // scrollToPosition subtracts it from the display height.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                appBarOffset = appBarLayout.getHeight() + verticalOffset;
                new StringBuilder(" currentAppBarMove = ").append(appBarOffset);
                int totalOffset = appBarLayout.getTotalScrollRange();
                // Skipped when the app bar cannot scroll, which avoids dividing by zero; with
                // range 500 and offset -250 the title gets alpha 0.5, the top layout 0.5 and moves
                // up 125 px.
                if (totalOffset != 0) {
                    float alpha1 = ((float) Math.abs(verticalOffset)) / ((float) totalOffset);
                    toolbarTitleText.setAlpha(alpha1);
                    albumTopLayout.setAlpha(1.0f - alpha1);
                    albumTopLayout.setTranslationY((float) (verticalOffset / 2));
                }
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // Starts with a null list, so the default backdrop shows and the header stays fixed until
        // the album is loaded.
        updateAlbumHeader(null, imageCount, videoCount);
    }

    public void onDestroy() {
        // Cancels the grid's outstanding image loads before the activity goes away.
        adapter.imageLoader.cancelAll();
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
        if (viewPagerFragment != null) {
            viewPagerFragment.stopAutoPlay();
        }
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Leaving the screen cancels a running import, and also a running share or, if none, a running
     * save, with a message for each.
     */
    public void onStop() {
        new StringBuilder("onStop() isImporting = ").append(importing);
        super.onStop();
        if (importing) {
            importCancelled = true;
            UrlOpener.showMessage(this, getString(R.string.fl_import_file_cancel));
        }
        if (sharing) {
            shareCancelled = true;
            UrlOpener.showMessage(this, getString(R.string.fl_share_file_cancel));
        } else if (saving) {
            saveCancelled = true;
            UrlOpener.showMessage(this, getString(R.string.fl_save_file_cancel));
        }
    }
}
