/*
 * Shows the user's hidden albums in a two-column grid with pull-to-refresh, a FAB that creates
 * albums, long-press multi-selection run by AlbumActionModeCallback, and a navigation drawer of
 * settings and tools. Each album operation goes through a presenter built in onCreate with a
 * listener defined here: create, load, delete, rename and save. The load listener installs the
 * delivered list into the adapter; the create, rename and delete listeners end in a reload.
 * Package-private fields such as adapter, actionMode, isSelecting, the dialogs and the save flags
 * are shared with AlbumActionModeCallback and AlbumSaveCallback, which change them directly.
 * isDrawerEnabled, taken from whether the current PIN is the real one, gates the drawer, drag
 * reordering and the ripple hint, while banner and interstitial ads appear only after a 600-second
 * session check.
 */
package com.calculator.privacy.vault.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.fingerprint.FingerprintSupport;
import com.calculator.privacy.vault.task.ads.AdManager;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
import com.calculator.privacy.vault.presenter.AdapterCallback;
import com.calculator.privacy.vault.presenter.AlbumCallback;
import com.calculator.privacy.vault.presenter.AlbumPresenter;
import com.calculator.privacy.vault.presenter.CopyPresenter;
import com.calculator.privacy.vault.presenter.DoneCallback;
import com.calculator.privacy.vault.presenter.GroupPresenter;
import com.calculator.privacy.vault.presenter.LifecycleCallback;
import com.calculator.privacy.vault.presenter.LoadCallback;
import com.calculator.privacy.vault.presenter.ScanPresenter;
import com.calculator.privacy.vault.presenter.VaultPresenter;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.RateUsDialog;
import com.calculator.privacy.vault.util.RippleBackground;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.util.UrlOpener;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.EditDialog;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.calculator.privacy.vault.view.dialog.WaitingDialog;
import com.calculator.privacy.vault.view.theme.KeyboardThemeActivity;
import com.calculator.privacy.vault.view.touch.AlbumTouchHelperCallback;
import com.calculator.privacy.vault.view.touch.DragStartListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

/**
 * Implements DragEndListener so the touch helper callback can report a finished drag reorder back
 * to this activity.
 */
public class AlbumMainActivity extends BaseLockActivity implements AlbumTouchHelperCallback.DragEndListener {
    private static String TAG = "AlbumMainActivity";

    private RecyclerView albumList;
    /**
     * The last list delivered by albumsCallback; plain item clicks index into it, and it stays
     * null until the first load arrives.
     */
    private ArrayList<HideFileEntry> albums;

    AlbumAdapter adapter;
    View rootView;
    private Toolbar toolbar;
    FloatingActionButton fab;
    /**
     * Checked by onBackPressed before anything else; collapseFab resets it.
     */
    private boolean fabExpanded = false;

    private View menuSetView, settingsView, settingRedPoint, fakeAlbumView, detectRedPoint, intrusionView, pretendModeView,
            shareView, rateUsView, privacyPolicyView;

    private DrawerLayout drawerLayout ;

    HorizontalProgressDialog progressDialog;
    private WaitingDialog loadingDialog;
    EditDialog inputDialog;
    BaseDialog errorDialog,warningDialog;


    SwipeRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * The presenter fields without private are read by AlbumActionModeCallback to start rename,
     * save and delete.
     */
    VaultPresenter albumCreator;
    private AlbumPresenter albumLoader;
    CopyPresenter copyPresenter;
    ScanPresenter albumRenamer;
    GroupPresenter albumSaver;
    private AdManager interstitialAd;
    ImageView warningIcon;

    View selectionActionBarView;
    TextView selectedCountView;
    ActionMode actionMode;
    /**
     * True while multi-select is active; each change is mirrored into the adapter with
     * setSelectMode, and every reload passes it in again.
     */
    boolean isSelecting = false;

    private ActionBarDrawerToggle drawerToggle;

    private RippleBackground rippleBackground;


    /**
     * Set in onCreate from isRealPin; when false the drawer is locked closed, no drag reordering
     * is attached and updateRipple does nothing.
     */
    private boolean isDrawerEnabled = true;

    /**
     * Makes the next ordinary onStart show the refresh spinner; onStart clears it after use and
     * sets it again after a lock check.
     */
    private boolean needRefresh = true;
    /**
     * Set by onLockCheck; the next onStart skips its reload once and sets needRefresh instead.
     */
    private boolean isRestarted = false;

    /**
     * Set before the reload that follows album creation, so the grid scrolls to the new last album
     * once the list arrives, then cleared.
     */
    private boolean pendingScrollToEnd = false;

    /**
     * When the last interstitial was shown after returning from the file list; onActivityResult
     * keeps a 300-second gap between interstitials.
     */
    private Date lastAdTime;
    /**
     * Makes onResume load the banner ads at most once per activity instance.
     */
    private boolean isAdShown;

    /**
     * Rotates the FAB back to rest over 500 ms, clears fabExpanded and returns the drawer to its
     * default lock mode.
     */
    private void collapseFab(View fab) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(fab, "rotation", -135f, 20f, 0);
        rotation.setDuration(500);
        rotation.start();
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(500);
        fabExpanded = false;
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
    }

    // ---------------------------------------------------------------------------------------------
    private LoadCallback albumCreateListener = new LoadCallback() {
        // Created on the main thread together with the activity, so work posted to it runs on the
        // UI thread.
        Handler handler = new Handler();

        @Override
        public void onFailure() {
            // Reopening the editor is posted to the main thread, while the duplicate-name message
            // is shown at once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inputDialog.showEditing();
                }
            });
            UrlOpener.showMessage(AlbumMainActivity.this, getString(R.string.album_create_fail_duplicate));
        }

        @Override
        public void onSuccess() {
            // On success the dialog closes and the list reloads; pendingScrollToEnd makes
            // albumsCallback scroll to the new album at the end.
            inputDialog.dialog.dismiss();
            if (isDrawerEnabled) {
                collapseFab(fab);
            }
            // Refresh album list
            pendingScrollToEnd = true;
            albumLoader.start();
        }
    };

    /**
     * One instance is reused for every action mode started by a long press.
     */
    private ActionMode.Callback actionModeCallback = new AlbumActionModeCallback(this);

    /**
     * Filled by the delete confirmation just before deleteAlbums runs and shown by
     * selectionOpListener when the delete finishes.
     */
    String snackbarMessage = "";
    /**
     * Listener of copyPresenter, called when a delete finishes. It shows the prepared message,
     * closes the loading dialog if any, leaves selection mode, reloads the albums and closes the
     * action bar.
     */
    private DoneCallback selectionOpListener = new DoneCallback() {
        @Override
        public void onFinished() {
            Snackbar.make(rootView, snackbarMessage, Snackbar.LENGTH_SHORT).show();
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            isSelecting = false;
            adapter.setSelectMode(isSelecting);
            adapter.clearSelection();
            albumLoader.start();
            if (actionMode != null) {
                actionMode.finish();
            }
            updateRipple();
        }
    };

    /**
     * Listener of albumRenamer. onStart is the success path: it leaves selection, reloads, closes
     * the action bar and the dialog. onStop is the duplicate-name path: it reopens editing and
     * shows a message.
     */
    private LifecycleCallback renameListener = new LifecycleCallback() {
        @Override
        public void onStart() {
            isSelecting = false;
            adapter.setSelectMode(isSelecting);
            adapter.clearSelection();
            albumLoader.start();
            if (actionMode != null) {
                actionMode.finish();
            }
            if(inputDialog!=null){
                inputDialog.dialog.dismiss();
            }
            updateRipple();

        }

        @Override
        public void onStop() {
            if (inputDialog != null) {
                inputDialog.showEditing();
            }
            UrlOpener.showMessage(AlbumMainActivity.this, getString(R.string.album_rename_duplicate));
        }
    };

    /**
     * Polled by the album saver through AlbumSaveCallback.isCancelled(). It is set from the Cancel
     * button or when the activity stops during a save.
     */
    boolean isSaveCancelled = false;
    /**
     * True from AlbumSaveCallback.onItemRemoved until the save ends or is cancelled; onStop uses
     * it to cancel a save still running.
     */
    boolean isSaving = false;
    /**
     * Latest total reported by the saver; AlbumSaveCallback resizes the progress bar when it
     * changes and puts it in the success message.
     */
    int savingTotal = 0;
    /**
     * Listener of albumSaver; it keeps this activity to drive the progress dialog and read the
     * cancel flag.
     */
    private AdapterCallback saveCallback = new AlbumSaveCallback(this);

    /**
     * Listener of albumLoader. Both methods install the delivered list and reapply select mode;
     * onRemoved also stops the pull-to-refresh spinner.
     */
    private AlbumCallback albumsCallback = new AlbumCallback() {
        @Override
        public void onAdded(ArrayList<HideFileEntry> albums) {
            AlbumMainActivity.this.albums = albums;
            adapter.setSelectMode(isSelecting);
            adapter.setAlbums(AlbumMainActivity.this.albums);
            // The count label is rewritten because a reload can change the total; for example, 2/7
            // becomes 2/6 when one album is gone.
            if (isSelecting) {
                selectedCountView.setText(adapter.selectedAlbums.size() + "/" + adapter.getItemCount());
            }
            if (pendingScrollToEnd) {
                // Scrolls to the last index; with 5 albums that is position 4.
                albumList.scrollToPosition(AlbumMainActivity.this.albums.size() - 1);
                pendingScrollToEnd = false;
            }
        }

        @Override
        public void onRemoved(ArrayList<HideFileEntry> albums) {
            // The spinner is stopped through a post to the layout rather than directly.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            AlbumMainActivity.this.albums = albums;
            adapter.setSelectMode(isSelecting);
            adapter.setAlbums(AlbumMainActivity.this.albums);
            if (isSelecting) {
                selectedCountView.setText(adapter.selectedAlbums.size() + "/" + adapter.getItemCount());
            }
            if (pendingScrollToEnd) {
                albumList.scrollToPosition(AlbumMainActivity.this.albums.size() - 1);
                pendingScrollToEnd = false;
            }
        }
    };

    // ---------------------------------------------------------------------------------------------
    private static boolean isSessionExpired() {
        // Whole seconds since the user's recorded first start must exceed 600. For example,
        // 600,001 ms gives 600 s and is not expired, while 601,000 ms is. The very first call
        // stores the start time and returns 0, so it never counts as expired.
        return (getElapsedTime() / 1000) > 600L;
    }

    // Milliseconds since the user's first recorded start; records the start time on first call.
    private static long getElapsedTime() {
        Date date = new Date();
        long initTime = 0;
        long startTime = date.getTime();
        String user = AppPreferences.getInstance().getUserName();
        long time = AppPreferences.getInstance().getFirstStartTime(user);
        // A stored 0 means no start time yet: now is saved and 0 is returned. For example, a
        // stored 1,000,000 and now 1,600,001 give 600,001 ms.
        if (time == 0) {
            AppPreferences.getInstance().setFirstStartTime(user, date.getTime());
        } else {
            initTime = startTime - time;
        }
        return initTime;
    }

    /**
     * Only ever starts the ripple, and only for the real PIN. Stopping it is done where selection
     * begins or the FAB is tapped.
     */
    final void updateRipple() {
        // The tips flag is per user, and the first FAB tap stores false, so from then on this
        // never restarts the ripple.
        String userName = AppPreferences.getInstance().getUserName();
        if (isDrawerEnabled && AppPreferences.getInstance().isShowSharedTips(userName)) {
            rippleBackground.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_main);
        new StringBuilder().append("oncreate").append(hashCode());
        // Read once; for the life of this activity the real-PIN state decides the drawer, drag and
        // ripple features.
        isDrawerEnabled = AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName());
        // initialize operation callback
        albumCreator = new VaultPresenter(albumCreateListener, (byte) 0);
        // Each presenter is bound to its listener here, before any click or start can trigger an
        // operation.
        albumLoader = new AlbumPresenter(albumsCallback);
        copyPresenter = new CopyPresenter(selectionOpListener);
        albumRenamer = new ScanPresenter(renameListener);
        albumSaver = new GroupPresenter(saveCallback);

        rippleBackground = (RippleBackground) findViewById(R.id.main_ripple_background);
        if (AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName())) {
            updateRipple();
        }
        rootView = findViewById(R.id.main);
        toolbar = (Toolbar) findViewById(R.id.title);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        emptyView = findViewById(R.id.empty_view);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both drawer events refresh the toolbar icon and red dots, so they reflect changes made
        // on screens opened from the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateDrawerIndicators();
            }

            @Override
            public void onDrawerClosed(View view) {
                updateDrawerIndicators();
                super.onDrawerClosed(view);
            }
        };
        // Set the drawer toggle as the DrawerListener
        if (isDrawerEnabled) {
            // syncState matches the toggle icon to the drawer's current state; for a non-real PIN
            // the drawer is instead locked closed and cannot be swiped open.
            drawerToggle.syncState();
            drawerLayout.setDrawerListener(drawerToggle);
        } else {
            // limit Drawer
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.loading_date_progress_color);

        // A pull reloads the albums; the spinner stops when the list arrives in onRemoved.
        SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                albumLoader.start();
            }
        };
        refreshLayout.setOnRefreshListener(onRefreshListener);

        // Render albums
        albumList = (RecyclerView) findViewById(R.id.albums);
        // Two columns; a fixed size lets RecyclerView skip re-measuring itself when item contents
        // change.
        albumList.setHasFixedSize(true);
        albumList.setLayoutManager(new GridLayoutManager(this, 2));
        // Set adapter
        ImageLoader imageLoader = new ImageLoader();
        adapter = new AlbumAdapter(this, imageLoader);
        // In select mode a tap only refreshes the action bar, with the same steps as the
        // select-all branch of AlbumActionModeCallback; otherwise it opens the album.
        AlbumAdapter.OnAlbumClickListener listener = new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onItemClick(final int index) {
                if (adapter.getSelectMode()) {
                    Menu menu = actionMode.getMenu();
                    int size = adapter.selectedAlbums.size();
                    MenuItem menuItemSelectAll = menu.findItem(R.id.action_select_all);
                    MenuItem menuItemEdit = menu.findItem(R.id.action_edit);

                    if (size == 0) {
                        actionMode.finish();
                        updateRipple();
                    } else {
                        menuItemEdit.setVisible(size == 1);
                    }
                    menuItemSelectAll.setTitle(size == adapter.getItemCount() ?
                            R.string.album_bar_unselect_all : R.string.album_bar_select_all);
                    if (isSelecting) {
                        selectedCountView.setText(adapter.selectedAlbums.size() + "/" + adapter.getItemCount());
                    }
                } else {
                    boolean isGuestFiles = isDrawerEnabled;
                    // The index is checked against the activity's list before FileListActivity
                    // opens with the album's id, name and the counts from getBottom and getRight.
                    // Request code 11 is matched in onActivityResult to maybe show an
                    // interstitial.
                    if (index >= 0
                            && index < albums.size()) {
                        HideFileEntry album = albums.get(index);
                        Intent intent = new Intent(AlbumMainActivity.this, FileListActivity.class);
                        new StringBuilder()
                                .append("imageCount = ")
                                .append(album.getBottom())
                                .append("videoCount = ")
                                .append(album.getRight());
                        intent.putExtra(FileListActivity.ALBUM_ID_KEY, album.albumId);
                        intent.putExtra(FileListActivity.ALBUM_NAME_KEY, album.originalName);
                        intent.putExtra(FileListActivity.ALBUM_IMAGE_COUNT_KEY, album.getBottom());
                        intent.putExtra(FileListActivity.ALBUM_VIDEO_COUNT_KEY, album.getRight());
                        startActivityForResult(intent, 11);
                    }
                }
            }

            @Override
            public void onItemLongClick(int index) {
                // Outside select mode a long press enters it with the pressed album selected,
                // starts the action bar and stops a running ripple; inside select mode it does
                // nothing.
                if (adapter.getSelectMode() == false) {
                    isSelecting = true;
                    adapter.setSelectMode(isSelecting);
                    // The album is added before startSupportActionMode, so onCreateActionMode
                    // already shows 1/N.
                    adapter.selectedAlbums.add(adapter.albums.get(index));
                    adapter.notifyDataSetChanged();
                    // start action mode
                    actionMode = startSupportActionMode(actionModeCallback);
                    String userName = AppPreferences.getInstance().getUserName();
                    boolean isShow = AppPreferences.getInstance().isShowSharedTips(userName);
                    if (isShow) {
                        if (rippleBackground.isRunning) {
                            rippleBackground.stop();
                        }
                    }
                }
            }
        };
        adapter.listener = listener;

        // Add spacing between grid items
        albumList.addItemDecoration(new GridSpacingDecoration());
        albumList.setAdapter(adapter);
        albumList.setItemAnimator(new DefaultItemAnimator());

        // Drag reordering exists only when the drawer is enabled. onDragEnd reloads albums
        // after a drag and re-enables pull-to-refresh.
        if (isDrawerEnabled) {
            AlbumTouchHelperCallback touchHelperCallback = new AlbumTouchHelperCallback(adapter);
            touchHelperCallback.dragEndListener = this;
            // Kept in a field because the DragStartListener below starts drags through it.
            itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
            itemTouchHelper.attachToRecyclerView(albumList);
            albumList.addOnItemTouchListener(new DragStartListener(albumList) {
                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    itemTouchHelper.startDrag(viewHolder);
                    // Pull-to-refresh is turned off during a drag so the two gestures do not
                    // compete. It is turned back on 1000 ms after onDragEnd.
                    refreshLayout.setEnabled(false);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    // A 70 ms vibration marks the start of a drag.
                    vibrator.vibrate(70);
                }
            });
        }

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The first FAB tap with the ripple running stops it and stores the per-user tips
                // flag as false, which keeps updateRipple from showing it again.
                if (isDrawerEnabled) {
                    if (rippleBackground.isRunning) {
                        rippleBackground.stop();
                        AppPreferences preferences = AppPreferences.getInstance();
                        String userName = AppPreferences.getInstance().getUserName();
                        if (preferences.mEditor != null) {
                            preferences.mEditor.putBoolean(userName + "_isShowSharedTips", false).commit();
                        }
                    }
                }
                final String hint;
                if (SettingsChecker.isCheckPassed()) {
                    hint = getString(R.string.album_creating);
                } else {
                    hint = getString(R.string.album_creating);
                }
                // inputDialog is shared with albumCreateListener, which closes it on success or
                // reopens editing on a duplicate name.
                inputDialog = new EditDialog(AlbumMainActivity.this, hint,
                        "", "");
                inputDialog.setTitle(R.string.album_create)
                        .setPositiveButton(R.string.album_create_dialog_create, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The outcome of createAlbum comes back through
                                // albumCreateListener.
                                albumCreator.createAlbum(inputDialog.getText());
                            }
                        }).setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        inputDialog.dialog.dismiss();
                    }
                });
                inputDialog.show();
            }
        });
        menuSetView = findViewById(R.id.menu_set_view);

        settingsView = findViewById(R.id.action_setting);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AlbumMainActivity.this, SettingActivity.class));
                drawerLayout.closeDrawers();
            }
        });
        settingRedPoint = findViewById(R.id.set_red_point);
        // The settings dot shows while a fingerprint or random-PIN reminder is pending;
        // updateDrawerIndicators recomputes it on each start and drawer event.
        if (FingerprintSupport.isRemindOpenFinger()||AppPreferences.getInstance().isShowRemindRandomPinSetting(AppPreferences.getInstance().getUserName())) {
            settingRedPoint.setVisibility(View.VISIBLE);
        } else {
            settingRedPoint.setVisibility(View.GONE);
        }

        fakeAlbumView = findViewById(R.id.action_fake_album);
        fakeAlbumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AlbumMainActivity.this, FakePrivacyAlbumActivity.class));
                drawerLayout.closeDrawers();
            }
        });

        // Intruder detection
        intrusionView = findViewById(R.id.action_intrusion_detecion);
        detectRedPoint = findViewById(R.id.detect_red_point);
        // Here only isShotSample lights the detection dot; updateDrawerIndicators also lights it
        // for unread login records.
        if (AppPreferences.getInstance().isShotSample(AppPreferences.getInstance().getUserName())) {
            detectRedPoint.setVisibility(View.VISIBLE);
        } else {
            detectRedPoint.setVisibility(View.GONE);
        }
        intrusionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AlbumMainActivity.this, IntrusionDetectionActivity.class));
                drawerLayout.closeDrawers();
            }
        });

        // Pretend mode
        pretendModeView = findViewById(R.id.action_pretend_mode);
        pretendModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AlbumMainActivity.this, KeyboardThemeActivity.class));
                drawerLayout.closeDrawers();
            }
        });

        findViewById(R.id.is_printLog).setVisibility(View.GONE);
        warningIcon = (ImageView) findViewById(R.id.warning_icon);
        warningIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Confirming hides the icon, adds one to the
                // per-user show count and stores the current time; onStart reads both to decide
                // whether the icon returns.
                warningDialog = new BaseDialog(AlbumMainActivity.this);
                View customView = View.inflate(AlbumMainActivity.this,R.layout.warning_dialog,null);
                warningDialog.setView(customView);
                warningDialog.setPositiveButton(getString(R.string.warning_dialog_btn), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        warningIcon.setVisibility(View.GONE);

                        int showCount = AppPreferences.getInstance().getShowWarningIconCount(AppPreferences.getInstance().getUserName());
                        AppPreferences preferences = AppPreferences.getInstance();
                        String userName = AppPreferences.getInstance().getUserName();
                        showCount++;
                        if (preferences.mEditor != null) {
                            preferences.mEditor.putInt(userName + "_showWarningIconCount", showCount).commit();
                        }

                        preferences = AppPreferences.getInstance();
                        userName = AppPreferences.getInstance().getUserName();
                        long showTime = System.currentTimeMillis();
                        if (preferences.mEditor != null) {
                            preferences.mEditor.putLong(userName + "_showWarningIconTime", showTime).commit();
                        }


                        warningDialog.dismiss();
                    }
                });
                warningDialog.setCancelableOnTouchOutside(false);
                warningDialog.show();
            }
        });

        shareView = findViewById(R.id.action_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareContent = getString(R.string.share_title);
                String shareSub = getString(R.string.share_message);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareContent);
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareSub);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, shareContent));
                drawerLayout.closeDrawers();
            }
        });

        //Rate us
        rateUsView = findViewById(R.id.action_rate_us);
        rateUsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UrlOpener.rateUs(AlbumMainActivity.this);
                drawerLayout.closeDrawers();
            }
        });


        //Privacy Policy
        privacyPolicyView = findViewById(R.id.action_privacy_policy);
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UrlOpener.openUrl(AlbumMainActivity.this, "https://vaultapp.example/privacy");
                drawerLayout.closeDrawers();
            }
        });
        //Interstitial Ad
        ViewGroup adContainer = (ViewGroup) findViewById(R.id.main_ad_container);
        interstitialAd = new AdManager(this, "main_activity_back", adContainer);
        interstitialAd.isLoaded();
        AppPreferences preferences = AppPreferences.getInstance();
        // A launch counter shared by all users, since the key has no user prefix. It counts up to
        // 11 and then stops changing: the tenth entry reads 9 and stores 10, which can trigger the
        // general rate dialog below, and the eleventh stores 11.
        int enterTime = preferences.mPrefs != null
                ? preferences.mPrefs.getInt("EnterAlbumMainActivityTimes", 0) : 0;
        if (enterTime <= 10) {
            enterTime++;
            AppPreferences enterPreferences = AppPreferences.getInstance();
            if (enterPreferences.mEditor != null) {
                enterPreferences.mEditor.putInt("EnterAlbumMainActivityTimes", enterTime);
                enterPreferences.mEditor.commit();
            }
        }
        // RateUsDialog
        if (!AppPreferences.getInstance().isRateUsDialogClicked()
                && AppPreferences.getInstance().getRateUsDialogPoppedUpTimes() < 3) {
            AppPreferences rateUsPreferences = AppPreferences.getInstance();
            // The dialog appears only if it was never clicked and has popped up fewer than 3
            // times. The variants are tried in order: non-real PIN (type 3), calculator theme
            // (type 2), then the tenth entry (type 1). Each is shown only while its own popped-up
            // flag is unset, and missing preferences count as unset.
            if (!AppPreferences.getInstance().isRealPin(AppPreferences.getInstance().getUserName()) &&
                    (rateUsPreferences.mPrefs == null
                            || !rateUsPreferences.mPrefs.getBoolean("isFakeVaultGuidedRateUsDialogPoppedUp", false))) {
                RateUsDialog.showRateUsDialog(this, 3);
            } else if (AppPreferences.getInstance().isUseCalculateTheme(AppPreferences.getInstance().getUserName()) &&
                    (rateUsPreferences.mPrefs == null
                            || !rateUsPreferences.mPrefs.getBoolean("isCalculatorThemeGuidedRateUsDialogPoppedUp", false))) {
                RateUsDialog.showRateUsDialog(this, 2);
            } else if (enterTime == 10 &&
                    (rateUsPreferences.mPrefs == null
                            || !rateUsPreferences.mPrefs.getBoolean("isGeneralGuidedRateUsDialogPoppedUp", false))) {
                RateUsDialog.showRateUsDialog(this, 1);
            }
        }



    }

    @Override
    public void onBackPressed() {
        // Back first collapses the FAB, then closes the drawer (child 1 of the layout is checked),
        // and only then leaves. Leaving adds one to a per-user quit counter that defaults to 1, so
        // the first stored value is 2.
        if (fabExpanded) {
            collapseFab(fab);
        } else if (drawerLayout.isDrawerOpen(drawerLayout.getChildAt(1))) {
            drawerLayout.closeDrawers();
        } else {
            AppPreferences preferences = AppPreferences.getInstance();
            long quitAppNumber = (preferences.mPrefs != null
                    ? preferences.mPrefs.getLong(preferences.getUserName() + "_quitAppNumber", 1L) : 1L) + 1L;
            if (preferences.mEditor != null) {
                preferences.mEditor.putLong(preferences.getUserName() + "_quitAppNumber", quitAppNumber).commit();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected final void onLockCheck() {
        super.onLockCheck();
        // Marks that a lock check happened, so the next onStart skips its reload once.
        isRestarted = true;
    }

    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onStart() {
        super.onStart();

        // After a lock check no reload runs here; needRefresh is set again so a later start shows
        // the spinner.
        if (isRestarted) {
            isRestarted = false;
            needRefresh = true;
        } else {
            if (needRefresh) {
                AppPreferences.getInstance().getUserName();
            }
            // refresh album list
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // The spinner shows only when needRefresh is set, and it is then cleared;
                    // every posted run reloads the albums, and onRemoved stops the spinner.
                    if (needRefresh) {
                        refreshLayout.setRefreshing(true);
                        needRefresh = false;
                    }
                    albumLoader.start();
                }
            });
        }

        if (isDrawerEnabled) {
            updateDrawerIndicators();
        }

        String userName = AppPreferences.getInstance().getUserName();
        AppPreferences timePreferences = AppPreferences.getInstance();
        // Missing preferences read as time 0 and not shown. The window is 24*3600*1000 =
        // 86,400,000 ms: for example, an icon last confirmed 25 hours ago with count 1 and local
        // files present shows again.
        long showTime = timePreferences.mPrefs != null
                ? timePreferences.mPrefs.getLong(userName + "_showWarningIconTime", 0L) : 0L;
        AppPreferences showPreferences = AppPreferences.getInstance();
        boolean isShow = showPreferences.mPrefs != null
                && showPreferences.mPrefs.getBoolean(userName + "_isShowWarningIcon", false);

        // Show the warning icon at most twice, once a day, and only while local files exist
        if (isShow && AppPreferences.getInstance().getShowWarningIconCount(userName) < 2
                && (System.currentTimeMillis() - showTime) > (24 * 3600 * 1000)
                && HiddenFileDatabase.getInstance().getLocalFilesSize(userName)>0) {
            warningIcon.setVisibility(View.VISIBLE);
        } else {
            warningIcon.setVisibility(View.GONE);
        }


    }

    /**
     * Any pending item (an intrusion sample, unread login records, a fingerprint or random-PIN
     * reminder) swaps the drawer toggle for a dotted navigation icon; each red dot follows its own
     * subset of these conditions.
     */
    private void updateDrawerIndicators() {
        String userName = AppPreferences.getInstance().getUserName();
        new StringBuilder()
                .append("updateleftBar() isNeedShotSample : ")
                .append(AppPreferences.getInstance().isShotSample(userName))
                .append("   unreadCount = ")
                .append(LoginRecordManager.getInstance().getUnreadCount())
                .append(" isRemindOpenFinger = ")
                .append(FingerprintSupport.isRemindOpenFinger());

        if (AppPreferences.getInstance().isShotSample(userName) || LoginRecordManager.getInstance().getUnreadCount() > 0
                || FingerprintSupport.isRemindOpenFinger()||AppPreferences.getInstance().isShowRemindRandomPinSetting(AppPreferences.getInstance().getUserName())) {
            // With the indicator off the toggle no longer handles the icon, so a click listener is
            // set to open the left drawer.
            drawerToggle.setDrawerIndicatorEnabled(false);
            toolbar.setNavigationIcon(R.drawable.navi_messagepoint);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        } else {
            drawerToggle.setDrawerIndicatorEnabled(true);
        }
        if (AppPreferences.getInstance().isShotSample(userName) || LoginRecordManager.getInstance().getUnreadCount() > 0) {
            detectRedPoint.setVisibility(View.VISIBLE);
        } else {
            detectRedPoint.setVisibility(View.GONE);
        }

        if (FingerprintSupport.isRemindOpenFinger()||AppPreferences.getInstance().isShowRemindRandomPinSetting(AppPreferences.getInstance().getUserName())) {
            settingRedPoint.setVisibility(View.VISIBLE);
        } else {
            settingRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banners load only once the 600-second session check passes and only once per instance,
        // since isAdShown blocks repeats.
        if (isSessionExpired()  && !isAdShown) {
            // Main banner ad
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.main_ad_container);
            final AdManager ad = new AdManager(this, "main_activity", adContainer);
            ad.load(this);
            // Left menu banner ad
            ViewGroup headAdContainer = (ViewGroup) findViewById(R.id.head_view);
            AdManager headAd = new AdManager(this, "setting_menu", headAdContainer);
            headAd.load(this);
            isAdShown = true;
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // On return from FileListActivity after the session check, an interstitial shows
                // if one is loaded and either none has been shown yet (interval 0) or at least 300
                // s have passed. For example, 120 s after the last one nothing shows.
                if (isSessionExpired()) {
                    Date now = new Date();
                    long interval = 0L;
                    if (lastAdTime != null) {
                        interval = (now.getTime() - lastAdTime.getTime()) / 1000;
                    }
                    if ((interval <= 0 || interval >= 300L) && interstitialAd.isLoaded()) {
                        interstitialAd.show(this, false);
                        lastAdTime = new Date();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels image loads started through the adapter's loader.
        adapter.imageLoader.cancelAll();
    }

    @Override
    public void onStop() {
        // Stops the spinner on the way out. A save still running is flagged as cancelled, which
        // the saver reads through AlbumSaveCallback.isCancelled.
        refreshLayout.setRefreshing(false);
        super.onStop();
        if (isSaving) {
            isSaveCancelled = true;
            UrlOpener.showMessage(this, getString(R.string.fl_save_file_cancel));
        }
    }

    @Override
    public void onDragEnd() {
        // Reloads so the list reflects the order after the drag; pull-to-refresh is re-enabled
        // 1000 ms later through the application's handler.
        albumLoader.start();
        CalculatorApplication.getInstance().handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setEnabled(true);
            }
        }, 1000);
    }

}
