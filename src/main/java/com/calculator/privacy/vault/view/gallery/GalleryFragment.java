/*
 * Shows a vault's hidden files one at a time in a swipeable pager. The top and bottom bars offer
 * share, rotate, auto-play, delete, move to another album, save to phone and file details, and
 * each acts on the file at the static currentPosition. When the album_id argument is non-empty,
 * the list comes from the hosting FileListActivity's mediaItems and is handed to
 * GalleryPhotoAdapter. Each action runs through a presenter whose callback shows progress or
 * loading dialogs and then updates the adapter, the title and the activity. A page listener tracks
 * swipe direction, and onPageSelectedLogic plus the idle-state handling reposition a mid-list ad
 * item ahead of the user. Every listener touches views or the adapter, so onViewCreated must run
 * before any of them fires.
 */
package com.calculator.privacy.vault.view.gallery;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.model.hidefile.HideFileEntry;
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
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.view.FileListActivity;
import com.calculator.privacy.vault.view.MoveAlbumAdapter;
import com.calculator.privacy.vault.view.SnackbarHelper;
import com.calculator.privacy.vault.view.dialog.BaseDialog;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.calculator.privacy.vault.view.dialog.WaitingDialog;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.listener.PhotoViewCallback;
import com.calculator.privacy.vault.view.gallery.video.UniversalMediaController;
import com.calculator.privacy.vault.view.gallery.video.UniversalVideoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 大图单图显示
 */
public class GalleryFragment extends Fragment implements PhotoViewCallback {
    private static final String TAG;
    /**
     * Index into files and galleryAdapter.items of the page on screen. Every listener reads it
     * when it fires, not when it was built, and being static it is shared by all instances of this
     * fragment.
     */
    public static int currentPosition;
    /**
     * Stays -1 until onViewCreated stores the "start_position" argument, which defaults to 0;
     * onPageSelectedLogic compares selected pages against it.
     */
    public static int startPosition;

    static {
        TAG = "a";
        startPosition = -1;
    }

    /**
     * Index of the mid-list ad item in files, or -1 when none is placed. updateTitle leaves that
     * slot out of the numbering.
     */
    private int midAdPosition;
    /**
     * Ad item that the idle-state handler removes and re-inserts at midAdPosition.
     * onPageSelectedLogic only repositions the ad while this is non-null.
     */
    private HideFileBean midAdFile;
    /**
     * When non-null, the last element of files counts as an ad. updateTitle drops one from the
     * total, placement keeps the mid ad clear of the end, and onDestroy closes it.
     */
    private HideFileBean lastAdFile;

    /**
     * Set once the mid-ad page has been selected. From then on onPageSelectedLogic stops moving
     * the ad, and auto-play no longer strips it out.
     */
    private boolean isShowMidAd;
    private boolean isShowLastAd;

    /**
     * True only while the user drags the pager, so onPageScrolled updates the direction flags for
     * touch scrolling only.
     */
    private boolean isPageScrolling;
    /**
     * Direction of the last drag, read by onPageSelectedLogic to decide whether the ad goes behind
     * or ahead of the user. Programmatic and auto-play page changes leave these flags at their
     * last values.
     */
    private boolean isScrollingBack;
    private boolean isScrollingForward;
    private int lastPosition;
    /**
     * Set when onPageSelectedLogic has moved currentPosition off the selected page. At the next
     * idle state the pager jumps to currentPosition without animation and the flag clears.
     */
    private boolean isUpdatingLocation;
    /**
     * A pending re-insert of midAdFile at midAdPosition, applied only when the pager reaches the
     * idle state.
     */
    private boolean isSettingData;
    private boolean isDirty;
    private boolean isFirstLoad;

    private boolean isClickMidClose;
    private boolean isClickLastClose;
    /**
     * Video position saved by onStop and sought to by onStart. 0 means nothing to resume.
     */
    private int pausePosition;
    /**
     * Tracks the bars' state for toggleBars. It flips as soon as the animation starts, not when it
     * ends.
     */
    private boolean isBarsVisible;
    private View topPart;
    private ImageView backButton;
    private View bottomPart;
    private View rotateButton;
    private View playAutoButton;
    private View deleteButton;
    private View shareButton;
    private View menuButton;
    private GalleryPhotoAdapter galleryAdapter;
    private GalleryViewPager viewPager;
    private TextView titleText;
    private View bootLayout;
    private String albumId;
    String albumName;
    private BaseDialog deleteDialog;
    PopupWindow menuPopup;
    private BaseDialog messageDialog;
    /**
     * Pages counted toward ad placement. More than one entry is needed before the ad moves, pages
     * selected during auto-play are not added, and each move resets the set.
     */
    private HashSet<Integer> viewedPositions;
    /**
     * Pages selected since the last onStop, which clears it.
     */
    private HashSet<Integer> visiblePositions;
    private WaitingDialog loadingDialog;
    /**
     * Set after onPageSelectedLogic schedules an ad change. It blocks any further moves until the
     * next idle state clears it.
     */
    private boolean isUpdateAdsPosition;
    /**
     * List shown by the pager. After onViewCreated it may be the reference taken from the
     * activity's mediaItems, and filesLoadListener can replace it wholesale.
     */
    ArrayList<HideFileBean> files;
    HorizontalProgressDialog progressDialog;
    /**
     * Created in onViewCreated with deleteListener, so a delete needs the view to exist. The other
     * presenters are created on demand.
     */
    public ListPresenter fileDeleter;
    private SessionPresenter fileSharer;
    AlbumPresenter albumLoader;
    private DeletePresenter fileMover;
    GroupPresenter fileSaver;
    private View.OnClickListener shareClickListener;
    /**
     * Set by the share dialog's cancel button and reset when a new share starts. The presenter
     * reads it through shareListener.isCancelled.
     */
    boolean isShareCancelled;
    private ActivityView shareListener;
    /**
     * True from the start of a save until its result arrives, so onStop can flag a cancel for a
     * save still in progress.
     */
    private boolean isSaving;
    boolean isSaveCancelled;
    AdapterCallback saveListener;
    private View.OnClickListener rotateClickListener;
    private View.OnClickListener playAutoClickListener;
    private Runnable autoPlayRunnable;
    private ProgressCallback deleteListener;
    private View.OnClickListener deleteClickListener;
    private View.OnClickListener menuClickListener;
    AlbumCallback albumQueryListener;
    private PrepareCallback moveListener;
    private RangeCallback filesLoadListener;

    /**
     * Sets the initial state and builds every listener. The listeners only reach views and
     * galleryAdapter when invoked, which happens after onViewCreated has assigned them.
     */
    public GalleryFragment() {
        midAdPosition = -1;
        midAdFile = null;
        lastAdFile = null;
        isShowMidAd = false;
        isShowLastAd = false;
        isPageScrolling = false;
        isScrollingBack = false;
        isScrollingForward = false;
        lastPosition = -1;
        isUpdatingLocation = false;
        isSettingData = false;
        isDirty = false;
        isFirstLoad = false;
        isClickMidClose = false;
        isClickLastClose = false;
        isUpdateAdsPosition = false;
        pausePosition = 0;
        isBarsVisible = true;
        files = new ArrayList<>();
        shareClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                SettingsChecker.isCheckPassed();
                // Shares the file on screen; a null entry makes the tap do nothing.
                // currentPosition must be a valid index into files.
                HideFileBean hideFileBean = files.get(currentPosition);
                if (hideFileBean != null) {
                    ArrayList<HideFileBean> list = new ArrayList<>();
                    list.add(hideFileBean);
                    // The SessionPresenter is built once and reused for later shares, always
                    // reporting to shareListener.
                    if (fileSharer == null) {
                        fileSharer = new SessionPresenter(shareListener);
                    }
                    fileSharer.loadItems(getContext(), "Share Pic", list);
                }
            }
        };
        isShareCancelled = false;
        // Share progress protocol: setProgress opens the dialog, onRangeUpdate advances it, and
        // startIntent finishes the share. isCancelled lets the presenter poll the dialog's cancel
        // button.
        shareListener = new ActivityView() {

            @Override
            public final void showLoading() {

            }

            @Override
            public final void setProgress(int max) {
                isShareCancelled = false;
                String sharingInfo = getString(R.string.fl_sharing, 0, max);
                progressDialog = new HorizontalProgressDialog(getActivity());
                progressDialog.setRemindText(sharingInfo);
                progressDialog.setMax(max);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // Only raises the flag the presenter polls and closes the dialog; stopping
                        // the work is left to the presenter.
                        isShareCancelled = true;
                        progressDialog.dismiss();
                    }
                });
                progressDialog.show();
            }

            @Override
            public final void onRangeUpdate(int progress, int max) {
                // The bar's max was set to the item count, so progress is an absolute count. For
                // example, progress 2 of max 5 moves the bar to 2 and formats the text with 2 and
                // 5.
                updateProgress(progress, getString(R.string.fl_sharing, progress, max));
                StringBuilder builder = new StringBuilder("total = ");
                builder.append(max).append(" progress = ").append(progress);
            }

            @Override
            public final void startIntent(final Intent intent, final int errorCode) {
                // One second later, on the looper of the thread that called this, the dialogs
                // close. Error code 0 then starts the returned intent if there is one, code 2
                // shows the local-error message, and any other code just closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismissDialogs();
                        switch (errorCode) {
                            case 0:
                                dismissDialogs();
                                if (intent != null) {
                                    startActivity(intent);
                                    break;
                                }
                                break;
                            case 2:
                                showMessageDialog(getString(R.string.fl_share_fail_local_error));
                                break;

                            default:
                                break;
                        }
                    }
                }, 1000L);
            }

            @Override
            public final void hideLoading() {
            }

            @Override
            public final boolean isCancelled() {
                return isShareCancelled;
            }
        };
        isSaving = false;
        isSaveCancelled = false;
        // Save-to-phone protocol: onItemRemoved(count) opens the dialog, onItemRangeChanged
        // advances it, onItemsInserted reports the result, and onRefresh ends the save and closes
        // the dialogs.
        saveListener = new AdapterCallback() {
            @Override
            public final void onRefresh() {
                isSaving = false;
                dismissDialogs();
            }

            @Override
            public final void onItemRemoved(int count) {
                // A new save starts uncancelled and marks isSaving, so onStop can cancel it when the
                // fragment goes away.
                isSaveCancelled = false;
                isSaving = true;
                String savingInfo = getString(R.string.gallery_saving, 0, count);
                progressDialog = new HorizontalProgressDialog(getContext());
                progressDialog.setRemindText(savingInfo);
                progressDialog.setMax(count);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        isSaveCancelled = true;
                        progressDialog.dismiss();
                    }
                });
                progressDialog.show();
            }

            @Override
            public final void onItemRangeChanged(int progress, int max) {
                updateProgress(progress, getString(R.string.gallery_saving, progress, max));
            }

            @Override
            public final void onItemsInserted(final ArrayList<HideFileBean> files, final int errorCode) {
                // Cleared at once, before the delayed dialog handling, so an onStop after this
                // point no longer flags the save as cancelled.
                isSaving = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        dismissDialogs();
                        int count = 0;

                        // The count shown in the message is the size of the returned list, or 0
                        // when the list is null.
                        if (files != null) {
                            count = files.size();
                        }
                        switch (errorCode) {
                            case 0:
                                dismissDialogs();
                                Snackbar.make(bootLayout,
                                        getString(R.string.fl_save_to_phone_success, count), Snackbar.LENGTH_SHORT).show();
                                break;
                            case 2:
                                dismissDialogs();
                                showMessageDialog(getString(R.string.fl_save_to_phone_local_error, count));
                                break;

                            default:
                                break;
                        }
                    }
                }, 1000L);
            }

            @Override
            public final boolean isCancelled() {
                return isSaveCancelled;
            }
        };
        // Each tap turns the current photo a quarter turn and rescales it to fit the widget.
        rotateClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View effectView;
                // Finds the page of the current item by the view id the adapter assigns to it.
                View view = galleryAdapter.pager.findViewById(GalleryPhotoAdapter.viewId(galleryAdapter.items.get(currentPosition)));
                if (view != null) {
                    effectView = view.findViewById(R.id.photo_view);
                    if (effectView != null && (effectView instanceof AnimatorPhotoView)) {
                        AnimatorPhotoView anim = (AnimatorPhotoView) effectView;
                        // Taps during a running animation are ignored so degrees stays in step
                        // with what is drawn.
                        if (anim.transformer.isRunning) {
                            return;
                        }
                        // Adds a quarter turn, plus another one when the current angle sits more
                        // than 45 degrees past a multiple of 90. For example, 0 becomes 90, and 50
                        // gives 140, then r = 50 > 45, so 230.
                        float newRotate = anim.degrees + 90.0F;
                        float r = anim.degrees % 90.0F;
                        if (r > 45.0F) {
                            newRotate += 90.0F;
                        } else if (r < -45.0F) {
                            newRotate -= 90.0F;
                        }
                        anim.transformer.rotate((int) anim.degrees, (int) newRotate);
                        anim.degrees = newRotate;
                        float currentScale = anim.scale;
                        float rotateScale = 0.0F;
                        // Fit scale is the smaller of the two widget-to-image ratios, with the
                        // image's sides swapped when it is turned sideways. For example, with
                        // widget 1080x1920 and base 1080x720 at 90 degrees, 1080/720 = 1.5 and
                        // 1920/1080 ≈ 1.78, so 1.5 is kept.
                        if (anim.degrees % 180.0F == 0.0F) {
                            rotateScale = anim.widgetRect.width() / anim.baseRect.width();
                            if (!(rotateScale < anim.widgetRect.height() / anim.baseRect.height())) {
                                rotateScale = anim.widgetRect.height() / anim.baseRect.height();
                            }
                        } else {
                            rotateScale = anim.widgetRect.width() / anim.baseRect.height();
                            if (!(rotateScale < anim.widgetRect.height() / anim.baseRect.width())) {
                                rotateScale = anim.widgetRect.height() / anim.baseRect.width();
                            }
                        }
                        anim.transformer.scale(currentScale, rotateScale);
                        // Scale and rotation both pivot on the centre of screenRect, and the pan
                        // offsets are zeroed so the photo ends up centred.
                        float focusX = anim.screenRect.left + anim.screenRect.width() / 2.0F;
                        float focusY = anim.screenRect.top + anim.screenRect.height() / 2.0F;
                        anim.scaleCenter.set(focusX, focusY);
                        anim.rotateCenter.set(focusX, focusY);
                        anim.offsetX = 0;
                        anim.offsetY = 0;
                        // Rebuilds the target matrix from scratch. It moves baseRect's top-left to
                        // the origin, shifts by the focus minus halfBaseWidth and halfBaseHeight,
                        // then scales and rotates about the focus. It maps baseRect into imageRect
                        // before the transformer starts.
                        anim.animMatrix.reset();
                        anim.animMatrix.postTranslate(-anim.baseRect.left, -anim.baseRect.top);
                        anim.animMatrix.postTranslate(focusX - (float) anim.halfBaseWidth, focusY - (float) anim.halfBaseHeight);
                        anim.animMatrix.postScale(rotateScale, rotateScale, focusX, focusY);
                        anim.animMatrix.postRotate(anim.degrees, focusX, focusY);
                        anim.animMatrix.mapRect(anim.imageRect, anim.baseRect);
                        anim.updateImageRect(anim.imageRect);
                        anim.transformer.start();
                    }
                }
            }
        };
        // Before auto-play starts, an ad already placed but not yet shown is removed from files by
        // index. The viewed set is cleared so ad placement starts over.
        playAutoClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                //播放时，删除播放的广告位
                if (!isShowMidAd) {
                    //有广告位则删除：这里直接采用索引就行
                    if (midAdPosition != -1) {
                        files.remove(midAdPosition);
                        galleryAdapter.notifyDataSetChanged();
                        midAdPosition = -1;
                        if (viewedPositions != null) {
                            viewedPositions.clear();
                        }
                    }
                }
                // Hides the bars, then sets keep-screen-on. onPageSelectedLogic reads that flag as
                // "auto-play running", so pages seen during auto-play are not counted toward ad
                // placement.
                toggleBars();
                viewPager.setKeepScreenOn(true);
                viewPager.post(autoPlayRunnable);
            }
        };
        // Stops once the pager leaves the window. On the last page it toggles the bars back and
        // clears keep-screen-on; otherwise it scrolls one page and runs again 4500 ms later until
        // stopAutoPlay removes it.
        autoPlayRunnable = new Runnable() {
            @Override
            public final void run() {
                if (!ViewCompat.isAttachedToWindow(viewPager)) {
                    return;
                }
                if (viewPager.getCurrentItem() == galleryAdapter.items.size() - 1) {
                    toggleBars();
                    viewPager.setKeepScreenOn(false);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                    viewPager.postDelayed(autoPlayRunnable, 4500L);
                }
            }
        };
        // onProgress opens a loading dialog. onComplete removes the item at currentPosition from
        // both the adapter and the activity, so they stay aligned.
        deleteListener = new ProgressCallback() {
            @Override
            public final void onComplete() {
                dismissDialogs();
                Snackbar.make(bootLayout, getString(R.string.fl_delete_success, 1), Snackbar.LENGTH_SHORT).show();
                galleryAdapter.items.remove(currentPosition);
                galleryAdapter.notifyDataSetChanged();
                // Called with the same index, which now refers to the item that followed the
                // deleted one.
                updateTitle(currentPosition);
                ((FileListActivity) getActivity()).removeItem(currentPosition);
                // Deleting the last item leaves nothing to show, so the adapter's closeGallery
                // is called.
                if (galleryAdapter.items != null && galleryAdapter.items.size() == 0) {
                    galleryAdapter.closeGallery();
                }
            }

            @Override
            public final void onProgress(int progress) {
                showLoadingDialog(getString(R.string.fl_deleting));
            }
        };
        // The confirm dialog is built once and reused. Its delete button reads currentPosition
        // when pressed, so it always deletes the page shown at that moment.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (deleteDialog == null) {
                    deleteDialog = new BaseDialog(getActivity())
                            .setTitle(R.string.file_delete_confirm_title)
                            .setMessage(R.string.file_delete_confirm_message)
                            .setPositiveButton(3, R.string.delete_confirm_delete_btn, new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    deleteDialog.dismiss();
                                    HideFileBean hideFileBean = files.get(currentPosition);
                                    ArrayList<HideFileBean> list = new ArrayList<>();
                                    list.add(hideFileBean);
                                    fileDeleter.loadItems(list);
                                }
                            })
                            .setNegativeButton(R.string.delete_confirm_cancel_btn, new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                }
                deleteDialog.setCancelable(true);
                deleteDialog.show();
            }
        };
        menuClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View anchor) {
                View menuView;
                // At most one menu popup exists: an open one is dismissed and replaced.
                if (menuPopup != null) {
                    menuPopup.dismiss();
                    menuPopup = null;
                }

                int[] all = new int[2];
                anchor.getLocationInWindow(all);
                int y = all[1];
                menuView = View.inflate(getContext(), R.layout.gallery_menu_pop, null);
                menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Any touch that reaches the popup's content view dismisses it. Returning false
                // leaves the event unconsumed.
                menuView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        if (menuView != null && menuView.isShown()) {
                            menuPopup.dismiss();
                            menuPopup = null;
                        }
                        return false;
                    }
                });
                menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView moveAlbum = (TextView) menuView.findViewById(R.id.action_move);
                TextView savePhone = (TextView) menuView.findViewById(R.id.action_save_local);
                TextView detail = (TextView) menuView.findViewById(R.id.action_detail);
                moveAlbum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                            menuPopup = null;
                        }
                        // A new AlbumPresenter per tap; its album list arrives through
                        // albumQueryListener.
                        albumLoader = new AlbumPresenter(albumQueryListener);
                        albumLoader.start();

                    }
                });
                savePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                            menuPopup = null;
                        }
                        HideFileBean hideFileBean = files.get(currentPosition);
                        ArrayList<HideFileBean> list = new ArrayList<>();
                        if (hideFileBean != null) {
                            list.add(hideFileBean);
                            // Saves only the file on screen, with progress and the result reported
                            // through saveListener.
                            fileSaver = new GroupPresenter(saveListener);
                            fileSaver.loadItems(list);

                        }
                    }
                });
                detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                            menuPopup = null;
                        }

                        final BaseDialog detailDialog = new BaseDialog(getActivity());
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View v = inflater.inflate(R.layout.file_detail_dialog, null);
                        // The details describe the file on screen when the item is tapped, under
                        // the album_name argument as the title.
                        final HideFileBean findFile = files.get(currentPosition);
                        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                            public final void onClick(View closeView) {
                                detailDialog.dismiss();
                            }
                        });

                        ((TextView) v.findViewById(R.id.detail_title)).setText(albumName);

                        ((TextView) v.findViewById(R.id.detail_name)).setText(
                                getString(R.string.gallery_file_name, findFile.originalName));

                        ((TextView) v.findViewById(R.id.detail_time)).setText(
                                getString(R.string.gallery_file_time,
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(findFile.changeTime)));

                        TextView textView = (TextView) v.findViewById(R.id.detail_size);

                        String value;
                        // Sizes use 1024-based steps (1024, 1024², 1024³) with two decimals. For
                        // example, 1536 bytes is 1536/1024 = 1.5, shown as "1.50" with the kb
                        // string; 512 bytes is "512.00" with the b string; zero or negative sizes
                        // show "0.00" with the b string.
                        long temp = findFile.size;
                        CalculatorApplication context = CalculatorApplication.getInstance();
                        DecimalFormat df = new DecimalFormat("#.00");
                        if (temp <= 0L) {
                            value = "0.00" + context.getResources().getString(R.string.smartcalculator_b);
                        } else {
                            if (temp < 1024L) {
                                value = df.format((double) temp) + context.getResources().getString(R.string.smartcalculator_b);
                            } else if (temp >= 1048576L) {
                                if (temp >= 1073741824L) {
                                    value = df.format(((double) temp) / 1073741824.0) + context.getResources().getString(R.string.smartcalculator_gb);
                                } else {
                                    value = df.format(((double) temp) / 1048576.0) + context.getResources().getString(R.string.smartcalculator_mb);
                                }
                            } else {
                                value = df.format(((double) temp) / 1024.0) + context.getResources().getString(R.string.smartcalculator_kb);
                            }
                        }
                        textView.setText(getString(R.string.gallery_file_size, value));

                        detailDialog.setView(v);
                        detailDialog.setCancelable(true);
                        detailDialog.show();
                    }
                });
                // Shown at the vertical position taken from the anchor's window location, with an
                // x offset of 0.
                menuPopup.showAtLocation(anchor, 53, 0, y);
            }
        };
        // Both callbacks act alike: a one-entry album list shows the alert snackbar instead of the
        // album picker.
        this.albumQueryListener = new AlbumCallback() {
            @Override
            public final void onAdded(ArrayList<HideFileEntry> files) {
                if (files.size() == 1) {
                    SnackbarHelper.makeAlertSnackbar(bootLayout).show();
                } else {
                    showMoveAlbumDialog(files);
                }
            }

            @Override
            public final void onRemoved(ArrayList<HideFileEntry> files) {
                if (files.size() == 1) {
                    SnackbarHelper.makeAlertSnackbar(bootLayout).show();
                } else {
                    showMoveAlbumDialog(files);
                }
            }
        };
        // On completion the moved file leaves both this pager and the activity list, exactly as
        // after a delete. An empty pager is closed before the success snackbar.
        moveListener = new PrepareCallback() {
            @Override
            public final void onPrepare() {
                showLoadingDialog(getString(R.string.fl_moving));
            }

            @Override
            public final void onRelease() {
                dismissDialogs();
                galleryAdapter.items.remove(currentPosition);
                galleryAdapter.notifyDataSetChanged();
                updateTitle(currentPosition);
                ((FileListActivity) getActivity()).removeItem(currentPosition);
                if (galleryAdapter.items != null && galleryAdapter.items.size() == 0) {
                    galleryAdapter.closeGallery();
                }
                Snackbar.make(bootLayout, R.string.fl_move_success, Snackbar.LENGTH_SHORT).show();
            }
        };
        // A null or empty result is ignored and the current list kept. Otherwise the list is
        // replaced and the pager jumps, without animation, to the unchanged currentPosition, which
        // must still be in range.
        filesLoadListener = new RangeCallback() {
            @Override
            public final void onFilesLoaded(ArrayList<HideFileBean> hideFileBeans, int start, int limit) {
                if (hideFileBeans == null) {
                    return;
                }
                if (hideFileBeans.size() == 0) {
                    return;
                }

                files = hideFileBeans;
                galleryAdapter.setItems(files);
                viewPager.setCurrentItem(currentPosition, false);
                updateTitle(currentPosition);
                HideFileBean hideFileBean = files.get(currentPosition);
                updateButtonStates(hideFileBean);
            }
        };
    }

    /**
     * The arguments are read in onViewCreated under "start_position", "album_id" and "album_name".
     */
    public static GalleryFragment newInstance(Bundle args) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Slides the top bar up by its own height and the bottom bar down by its height minus one
     * pixel over 500 ms, or back. Heights are read at call time, so the bars must already be laid
     * out.
     */
    private void toggleBars() {
        if (isBarsVisible) {
            ObjectAnimator topAnimator = new ObjectAnimator();
            ObjectAnimator.ofFloat(topPart, "translationY", 0.0F, -topPart.getHeight()).setDuration(500L).start();
            ObjectAnimator bottomAnimator = new ObjectAnimator();
            ObjectAnimator.ofFloat(bottomPart, "translationY", 0.0F, bottomPart.getHeight() - 1).setDuration(500L).start();
            isBarsVisible = false;
        } else {
            ObjectAnimator topAnimator = new ObjectAnimator();
            ObjectAnimator.ofFloat(topPart, "translationY", -topPart.getHeight(), 0.0F).setDuration(500L).start();
            ObjectAnimator bottomAnimator = new ObjectAnimator();
            ObjectAnimator.ofFloat(bottomPart, "translationY", bottomPart.getHeight() - 1, 0.0F).setDuration(500L).start();
            isBarsVisible = true;
        }
    }

    /**
     * Forgets the mid ad when position matches midAdPosition, otherwise the last ad. It then
     * removes the item only if it really is an ad and steps the pager back one page. For example,
     * closing a mid ad at 5 leaves the pager at 4. position must be a valid index into files.
     */
    private void closeAd(int position) {
        if (files != null) {
            new StringBuilder("close ad  before position:").append(position).append(",mFiles size: ").append(files.size()).append(files.get(position).toString());
        }
        if (midAdPosition == position) {
            midAdFile = null;
            midAdPosition = -1;
        } else {
            lastAdFile = null;
        }
        HideFileBean removeBean = files.get(position);
        if (removeBean != null && removeBean.isAd()) {
            files.remove(removeBean);
            galleryAdapter.setItems(files);
            viewPager.setCurrentItem(position - 1);
        }
        if (files != null) {
            new StringBuilder("close ad  after position:").append(position).append(",mFiles size: ").append(files.size());
        }
    }

    @Override
    public final void onSingleTap() {
        toggleBars();
    }

    /**
     * Closes whichever progress and loading dialogs are currently referenced. Every action's
     * completion path goes through here.
     */
    public final void dismissDialogs() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Cancels a scheduled auto-play step and releases keep-screen-on, which also marks auto-play
     * as off for onPageSelectedLogic.
     */
    public final void stopAutoPlay() {
        if (viewPager != null) {
            viewPager.setKeepScreenOn(false);
            viewPager.removeCallbacks(autoPlayRunnable);
        }
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gallery_view_activity, null);
    }

    /**
     * Does nothing when no progress dialog exists. Callers pass a count, not a percentage, because
     * the dialog's max was set to the item count.
     */
    public final void updateProgress(int percent, String info) {
        if (progressDialog != null) {
            progressDialog.setProgress(percent);
            progressDialog.setRemindText(info);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.topPart = view.findViewById(R.id.top_part);
        this.backButton = (ImageView) view.findViewById(R.id.action_back);
        this.fileDeleter = new ListPresenter(this.deleteListener);
        this.bootLayout = view.findViewById(R.id.boot_layout);
        this.titleText = (TextView) view.findViewById(R.id.title_text);
        this.viewPager = (GalleryViewPager) view.findViewById(R.id.view_pager);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag, a falling position means the user is moving toward lower indices.
                // lastPosition is updated on every callback, so the comparison is always against
                // the previous one.
                if (isPageScrolling) {
                    if (lastPosition > position) {
                        isScrollingForward = false;
                        isScrollingBack = true;
                    } else if (lastPosition < position) {
                        isScrollingForward = true;
                        isScrollingBack = false;
                    }
                }

                lastPosition = position;
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
                // Only state 1 counts as a drag for the direction tracking in onPageScrolled.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isPageScrolling = true;
                } else {
                    isPageScrolling = false;
                }

                // Data and position changes scheduled by onPageSelectedLogic are applied only once
                // the pager has settled.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    StringBuilder builder3 = new StringBuilder("onPageScrollStateChanged-before-isUpdateCurrentLocation=:");
                    builder3.append(isUpdatingLocation);
                    builder3 = new StringBuilder("onPageScrollStateChanged-before-isSetData==:");
                    builder3.append(isSettingData);
                    if (files != null) {
                        builder3 = new StringBuilder("onPageScrollStateChanged-before-mFiles==:");
                        builder3.append(files.size());
                    }

                    builder3 = new StringBuilder("onPageScrollStateChanged-before-mMidAdsPosition==:");
                    builder3.append(midAdPosition);
                    // Re-inserts the ad, removing it first so only one copy exists, then jumps
                    // without animation to the shifted currentPosition. For example, swiping back
                    // to 6 places the ad at 5 with currentPosition 7, so after the insert the page
                    // that was at 6 sits at 7.
                    if (isUpdatingLocation) {
                        isUpdatingLocation = false;
                        if (isSettingData) {
                            isSettingData = false;
                            files.remove(midAdFile);
                            files.add(midAdPosition, midAdFile);
                            galleryAdapter.setItems(files);
                        }

                        viewPager.setCurrentItem(currentPosition, false);
                    }


                    if (files != null) {
                        builder3 = new StringBuilder("mFiles=1=:");
                        builder3.append(files.size());
                    }

                    // Runs when only the data changed and the page index stays. After the insert,
                    // the selection logic reruns on currentPosition to refresh the title, buttons
                    // and display, which were skipped earlier.
                    if (isSettingData) {
                        if (files != null) {
                            isSettingData = false;
                            files.remove(midAdFile);
                            files.add(midAdPosition, midAdFile);
                            galleryAdapter.setItems(files);
                            onPageSelectedLogic(currentPosition);
                        }
                    }

                    builder3 = new StringBuilder("onPageScrollStateChanged-after-isUpdateCurrentLocation=:");
                    builder3.append(isUpdatingLocation);
                    builder3 = new StringBuilder("onPageScrollStateChanged-after-isSetData==:");
                    builder3.append(isSettingData);
                    if (files != null) {
                        builder3 = new StringBuilder("onPageScrollStateChanged-after-mFiles==:");
                        builder3.append(files.size());
                    }

                    builder3 = new StringBuilder("onPageScrollStateChanged-after-mMidAdsPosition==:");
                    builder3.append(midAdPosition);
                    // Cleared on every idle so the next page selection may move the ad again.
                    isUpdateAdsPosition = false;
                }
            }


            @Override
            public final void onPageSelected(int position) {
                onPageSelectedLogic(position);
            }
        });
        this.shareButton = view.findViewById(R.id.share);
        this.shareButton.setOnClickListener(this.shareClickListener);
        this.rotateButton = view.findViewById(R.id.rotate);
        this.rotateButton.setOnClickListener(this.rotateClickListener);
        this.playAutoButton = view.findViewById(R.id.playAuto);
        this.playAutoButton.setOnClickListener(this.playAutoClickListener);
        this.deleteButton = view.findViewById(R.id.delete);
        this.deleteButton.setOnClickListener(this.deleteClickListener);
        this.menuButton = view.findViewById(R.id.action_menu);
        this.menuButton.setOnClickListener(this.menuClickListener);
        // New sets on each view creation, seeded below with the start page.
        this.visiblePositions = new HashSet();
        this.viewedPositions = new HashSet();
        this.isClickLastClose = false;
        this.isClickMidClose = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the argument the gallery starts at index 0; the same index seeds both
            // position sets and the adapter.
            startPosition = bundle.getInt("start_position", 0);
            currentPosition = startPosition;
            if (this.visiblePositions != null) {
                this.visiblePositions.add(startPosition);
            }
            if (this.viewedPositions != null) {
                this.viewedPositions.add(startPosition);
            }

            this.galleryAdapter = new GalleryPhotoAdapter(this.viewPager, this, startPosition, this, (FileListActivity) getActivity());
            this.viewPager.setAdapter(this.galleryAdapter);
            this.albumId = bundle.getString("album_id");
            this.albumName = bundle.getString("album_name");
            // The list is taken from the activity only when album_id is non-empty; otherwise files
            // stays as it was. The start index must lie inside that list.
            if (!TextUtils.isEmpty(this.albumId)) {
                this.files = ((FileListActivity) getActivity()).mediaItems;
                if (this.files != null) {
                    this.galleryAdapter.setItems(this.files);
                    viewPager.setCurrentItem(currentPosition, false);
                    updateTitle(currentPosition);
                    HideFileBean hideFileBean = this.files.get(currentPosition);
                    updateButtonStates(hideFileBean);
                }
            }
        }

        this.bottomPart = view.findViewById(R.id.bottom_part);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int viewId = GalleryPhotoAdapter.viewId(galleryAdapter.items.get(currentPosition));
                View photoPage = viewPager.findViewById(viewId);
                // Only views tagged "animatorimage" that hold an AnimatorPhotoView get the
                // animated dismiss. Anything else falls back to closeGallery.
                if (photoPage != null && photoPage.getTag() != null && photoPage.getTag().equals("animatorimage")) {
                    View photoView = photoPage.findViewById(R.id.photo_view);
                    if (photoView != null && (photoView instanceof AnimatorPhotoView)) {
                        galleryAdapter.dismissPhoto(photoView);
                    } else {
                        galleryAdapter.closeGallery();
                    }
                } else {
                    galleryAdapter.closeGallery();
                }
            }
        });
    }

    /**
     * Share is disabled for videos. Rotate is disabled and half transparent for videos and GIFs,
     * and enabled at full opacity otherwise.
     */
    public final void updateButtonStates(HideFileBean hideFileBean) {
        if (hideFileBean.isVideo) {
            this.shareButton.setEnabled(false);
        } else {
            this.shareButton.setEnabled(true);
        }

        if (!hideFileBean.isVideo && !hideFileBean.isGif()) {
            this.rotateButton.setEnabled(true);
            this.rotateButton.setAlpha(1.0F);
        } else {
            this.rotateButton.setEnabled(false);
            this.rotateButton.setAlpha(0.5F);
        }
    }

    /**
     * Drops the current album from the passed list itself, so the caller's list changes too. The
     * names array then follows the same indices, letting a picker position map straight back to
     * albums.
     */
    public final void showMoveAlbumDialog(final ArrayList<HideFileEntry> albums) {
        Iterator iterator = albums.iterator();
        while (iterator.hasNext()) {
            if (((HideFileEntry) iterator.next()).albumId.equals(GalleryFragment.this.albumId)) {
                iterator.remove();
            }
        }
        String[] albumNames = new String[albums.size()];
        for (int i = 0; i < albums.size(); i++) {
            albumNames[i] = albums.get(i).originalName;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.move_album_content, null);
        RecyclerView recylerView = contentView.findViewById(R.id.move_album_list);
        MoveAlbumAdapter adapter = new MoveAlbumAdapter(getActivity(), albumNames);
        // A new DeletePresenter per dialog, reporting to moveListener.
        fileMover = new DeletePresenter(moveListener);
        adapter.listener = new MoveAlbumAdapter.OnAlbumSelectListener() {
            @Override
            public final void onAlbumSelected(int position) {
                // Moves only the file at currentPosition as it stands when an album is picked.
                ArrayList<HideFileBean> files = new ArrayList<>();
                files.add(GalleryFragment.this.files.get(currentPosition));
                fileMover.loadItems(files, ((HideFileEntry) albums.get(position)).albumId);
                dialog.dismiss();
            }
        };
        recylerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recylerView.setLayoutManager(layoutManager);

        dialog.setContentView(contentView);
        // The bottom sheet behaviour is taken from the content's parent, which only exists after
        // setContentView.
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // Measured without constraints, giving the content's natural height for the peek
        // calculation.
        contentView.measure(0, 0);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Context context = getActivity();
        StringBuilder sb = new StringBuilder("orientation = ");
        sb.append(context.getResources().getConfiguration().orientation);
        boolean orientation2;
        // Portrait takes the display width and landscape the height, so the shorter side is used
        // in both.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation2 = true;
        } else {
            orientation2 = false;
        }
        int screenLength;
        if (orientation2) {
            screenLength = display.getWidth();
        } else {
            screenLength = display.getHeight();
        }
        // The peek height is the smaller of the content height and the shorter screen side minus
        // 300. For example, 1080 wide in portrait allows 780: content of 500 peeks at 500, content
        // of 1200 at 780.
        int maxHeight = screenLength - 300;

        float maxPeekHeight = (float) maxHeight;
        float contentHeight = (float) contentView.getMeasuredHeight();
        int peekHeight = maxPeekHeight > contentHeight ? (int) contentHeight : (int) maxPeekHeight;
        mDialogBehavior.setPeekHeight(peekHeight);
        dialog.show();
    }

    @Override
    public final void setBarsVisible(boolean visible) {
        if (this.isBarsVisible != visible) {
            toggleBars();
        }

    }

    @Override
    public final void onStop() {
        super.onStop();
        SettingsChecker.isCheckPassed();
        if (this.visiblePositions != null && this.visiblePositions.size() != 0) {
            this.visiblePositions.clear();
        }

        // Leaving while a save is running sets the cancel flag that saveListener.isCancelled()
        // returns.
        if (this.isSaving) {
            this.isSaveCancelled = true;
        }

        int pauseVideo = -1;
        if (galleryAdapter != null) {
            UniversalVideoView videoView = this.galleryAdapter.currentVideoView;
            if (videoView != null) {
                // A playing player is paused and its position taken. Otherwise a positive
                // pausedPosition from the controller is used. pausePosition is only overwritten
                // with a positive value, so an earlier one survives.
                boolean isVideoActive = galleryAdapter.currentVideoView.isVideoPlaying();
                if (isVideoActive) {
                    UniversalMediaController controller = this.galleryAdapter.currentVideoView.getMediaController();
                    if (controller.player.isPlaying()) {
                        controller.player.pause();
                        controller.updatePausePlay();
                        controller.show();
                        pauseVideo = controller.player.getCurrentPosition();
                    } else if (controller.pausedPosition > 0) {
                        pauseVideo = controller.pausedPosition;
                    }
                }
            }
        }

        if (pauseVideo > 0) {
            this.pausePosition = pauseVideo;
        }
        StringBuilder builder3 = new StringBuilder(" pauseVideo() = ");
        builder3.append(this.pausePosition);
        StringBuilder builder = new StringBuilder("on stop : isClickMidClose:");
        builder.append(isClickMidClose).append(",isClickLastClose:").append(isClickLastClose);
        builder = new StringBuilder("on stop : mMidAdsPosition:");
        builder.append(midAdPosition).append(",mLastAdsHideFileBean:").append(lastAdFile);
        if (files != null) {
            builder = new StringBuilder("on stop : mFiles:");
            builder.append(files.size());
        }
    }

    /**
     * Indices past the end of the adapter list are ignored. The selected page is then classed as
     * the mid ad, the last ad, or an ordinary page recorded in the position sets.
     */
    public final void onPageSelectedLogic(int position) {
        if (position > galleryAdapter.items.size() - 1) {
            return;
        }
        HideFileBean currentBean = GalleryFragment.this.galleryAdapter.items.get(position);
        boolean isNoticeChangeData = false;
        boolean isChangeCurrentPosition = false;
        if (position == midAdPosition) {
            if (!isShowMidAd) {
                isShowMidAd = true;
            }
        } else {
            // The last index counts as the last ad only when lastAdFile is set and the item there
            // reports isAd.
            if (lastAdFile != null && files != null && position == files.size() - 1) {
                if (currentBean.isAd()) {

                    if (!isShowLastAd) {
                        isShowLastAd = true;
                    }
                }
            } else {
                if (!viewPager.getKeepScreenOn()) {
                    if (viewedPositions != null) {
                        viewedPositions.add(position);
                    }
                }

                if (visiblePositions != null) {
                    visiblePositions.add(position);
                }
            }
        }

        StringBuilder builder5 = new StringBuilder("onPageSelectedLogic-mMidAdsHideFileBean:");
        builder5.append(midAdFile);
        builder5 = new StringBuilder("onPageSelectedLogic-currentBean:");
        builder5.append(currentBean);
        if (files != null) {
            builder5 = new StringBuilder("onPageSelectedLogic-mFiles++:");
            builder5.append(files.size());
        }

        builder5 = new StringBuilder("onPageSelectedLogic-mMidAdsPosition--:");
        builder5.append(midAdPosition);
        builder5 = new StringBuilder("onPageSelectedLogic-isUpdateAdPosition--:");
        builder5.append(isUpdateAdsPosition);
        builder5 = new StringBuilder("onPageSelectedLogic-isShowMidAds--:");
        builder5.append(isShowMidAd);
        // The ad moves only when auto-play is off, more than one page has been viewed, a mid ad
        // exists, it hasn't been shown, and no earlier move is still pending.
        if (!viewPager.getKeepScreenOn() && (this.viewedPositions != null && this.viewedPositions.size() > 1 && this.midAdFile != null) && !isShowMidAd && !isUpdateAdsPosition) {
            // Pending flags are reset before deciding, so only this selection's decision is
            // applied at idle.
            isSettingData = false;
            this.isUpdatingLocation = false;

            // Going back with no ad placed puts it one page behind. A result of 0 or less leaves
            // no room, so the ad stays unplaced and counting restarts from this page. For example,
            // position 1 gives 0 and no ad; position 6 gives 5, which shifts the current page.
            if (isScrollingBack) {
                //判断是否需要设置Ad位置
                if (midAdPosition == -1) {
                    midAdPosition = position - 1;
                    if (midAdPosition <= 0) {
                        midAdPosition = -1;
                        if (viewedPositions != null) {
                            viewedPositions.clear();
                            viewedPositions.add(position);
                        }
                    } else {
                        isNoticeChangeData = true;
                        isChangeCurrentPosition = true;
                    }
                } else if (midAdPosition > position) {
                    midAdPosition = position - 1;
                    if (viewedPositions != null) {
                        viewedPositions.clear();
                        viewedPositions.add(position);
                        viewedPositions.add(position + 1);
                    }

                    isNoticeChangeData = true;
                    isChangeCurrentPosition = true;
                }
            } else {
                // Going forward with no ad placed puts it two pages ahead, kept away from the end:
                // below size-2 with a last ad, below size-1 without. For example, with 10 items
                // and no last ad, position 7 gives 9 ≥ 9, so nothing is placed; position 5 places
                // it at 7 without moving the current page.
                if (midAdPosition == -1) {
                    int nextP = position + 2;
                    if (lastAdFile != null) {
                        //有关闭位置的广告，则判断是否移动到了最后一个广告位
                        if (nextP >= files.size() - 2) {
                            if (viewedPositions != null) {
                                viewedPositions.clear();
                                viewedPositions.add(position);
                            }
                            nextP = -1;
                        }
                    } else {
                        if (nextP >= files.size() - 1) {
                            if (viewedPositions != null) {
                                viewedPositions.clear();
                                viewedPositions.add(position);
                            }
                            nextP = -1;
                        }
                    }
                    if (nextP != -1) {
                        midAdPosition = nextP;
                        isNoticeChangeData = true;
                    }
                } else if (midAdPosition < position) {
                    int nextP = position + 1;
                    if (lastAdFile != null) {

                        if (nextP >= files.size() - 2) {
                            nextP = -1;
                        }
                    } else {
                        if (midAdPosition >= files.size() - 1) {
                            nextP = -1;
                        }
                    }
                    // Taking the ad out from behind shifts the current page down one. For example,
                    // ad at 3 and user at 8: the ad goes to 9 and the page seen at 8 becomes 7.
                    if (nextP != -1) {
                        midAdPosition = nextP;
                        if (viewedPositions != null) {
                            viewedPositions.clear();
                            viewedPositions.add(position);
                            viewedPositions.add(position - 1);
                        }
                        isNoticeChangeData = true;
                        isChangeCurrentPosition = true;
                    }
                }
            }

            StringBuilder builder4 = new StringBuilder("isNoticeChangeData:");
            builder4.append(isNoticeChangeData).append(",isChangeCurrentPosition:").append(isChangeCurrentPosition);
            if (isNoticeChangeData) {
                isSettingData = true;
            }

            // Going back the re-insert lands before the current page, pushing it up one; going
            // forward the removal behind it pulls it down one. isUpdatingLocation asks the idle
            // handler to jump there.
            if (isChangeCurrentPosition) {
                if (isScrollingBack) {
                    currentPosition = position + 1;
                } else {
                    currentPosition = position - 1;
                }
                isUpdatingLocation = true;
            }
        }

        if (files != null) {
            StringBuilder builder3 = new StringBuilder("onPageSelectedLogic-mFiles++:");
            builder3.append(files.size());
        }
        StringBuilder builder2 = new StringBuilder("onPageSelectedLogic-mMidAdsPosition--:");
        builder2.append(midAdPosition);
        // With a data change pending, no UI is refreshed here, and isUpdateAdsPosition is set to
        // block further moves. The idle handler reruns this method once the list is final.
        if (isNoticeChangeData && !isChangeCurrentPosition) {
            currentPosition = position;
        }
        // Ordinary path: updates the title and buttons, and hides both bars on ad pages.
        if (!isChangeCurrentPosition && !isNoticeChangeData) {
            currentPosition = position;
            StringBuilder builder = new StringBuilder("onPageSelectedLogic-mCurrentPosition++:");
            builder.append(currentPosition);
            builder = new StringBuilder("onPageSelectedLogic-mFiles++:");
            builder.append(files.size());
            builder = new StringBuilder("onPageSelectedLogic-mMidAdsPosition++:");
            builder.append(midAdPosition);
            if (viewedPositions != null) {
                builder = new StringBuilder("onPageSelectedLogic-adViewedImage++:");
                builder.append(viewedPositions.size());
            }

            updateTitle(currentPosition);
            if (position == startPosition) {
                StringBuilder builder6 = new StringBuilder("onPageSelected() updateBottom originalName = ");
                builder6.append(currentBean.originalName).append(" isVideo = ").append(currentBean.isVideo);
            }
            updateButtonStates(currentBean);
            if (bottomPart != null && topPart != null) {
                if (currentBean.isAd()) {
                    bottomPart.setVisibility(View.GONE);
                    topPart.setVisibility(View.GONE);
                } else {
                    bottomPart.setVisibility(View.VISIBLE);
                    topPart.setVisibility(View.VISIBLE);
                }
            }
            // A GIF whose plain file exists is redisplayed. Otherwise a photo is redrawn by its
            // view id only if the adapter already holds a cached bitmap for this position.
            if (GalleryPhotoAdapter.isGif(currentBean) && currentBean.getPlainFile().exists()) {
                galleryAdapter.displayPicture(currentBean);
            } else {
                if (galleryAdapter.hasCachedBitmap(position)) {
                    String id = "" + GalleryPhotoAdapter.viewId(currentBean);
                    StringBuilder builder6 = new StringBuilder("onPageSelected() displayPhoto position = ");
                    builder6.append(position).append(" id = ").append(id);
                    galleryAdapter.displayPhotoById(id);
                }
            }
            return;
        }
        //广告插入新数据后
        isUpdateAdsPosition = true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        GalleryFragment.class.getSimpleName();

        // The mid ad is closed first, so the last index is recomputed after that removal.
        if (midAdPosition != -1) {
            closeAd(midAdPosition);
        }

        if (lastAdFile != null && files != null) {
            closeAd(files.size() - 1);
        }

        int i = 0;
        // Walks the list left after the ads are removed, recycling each cached bitmap not already
        // recycled.
        while (i < galleryAdapter.items.size()) {
            if (galleryAdapter.hasCachedBitmap(i)) {
                int viewId = GalleryPhotoAdapter.viewId(galleryAdapter.items.get(i));
                String viewIdStr = "" + viewId;
                Bitmap bitmap = galleryAdapter.getCachedBitmap(viewIdStr);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }

            ++i;
        }
        // Last, as closing the ads above may still build pages that load through the pool.
        galleryAdapter.release();
    }

    /**
     * Shows a 1-based number and a total that both skip ad slots. For example, with 12 items, a
     * mid ad at 4 and a last ad, the total is 10; index 6 shows 6, and index 2 shows 3.
     */
    public final void updateTitle(int currentPosition) {
        int remindNumber = currentPosition + 1;
        int total = this.galleryAdapter.items.size();
        if (midAdPosition != -1) {
            if (currentPosition > midAdPosition) {
                remindNumber = currentPosition;
            }

            total -= 1;
        }

        if (lastAdFile != null) {
            total -= 1;
        }

        this.titleText.setText(getString(R.string.fl_mode_title, remindNumber, total));
    }

    /**
     * Each call builds a new dialog and replaces the reference, so dismissDialogs reaches only the
     * latest one.
     */
    public final void showLoadingDialog(String info) {
        loadingDialog = new WaitingDialog(getActivity());
        loadingDialog.setRemindText(info);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * The message dialog is built once; later calls only change its text before showing it again.
     */
    public final void showMessageDialog(String message) {
        if (messageDialog != null) {
            messageDialog.setMessage(message);
        } else {
            messageDialog = new BaseDialog(getActivity()).setMessage(message).setPositiveButton(R.string.know, new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    messageDialog.dismiss();
                }
            });
        }

        messageDialog.show();
    }

    public final void showBars() {
        // Runs on the calling thread's looper after the current work. It sets a black pager
        // background and makes both bars visible without touching isBarsVisible or their
        // translation.
        new Handler().post(new Runnable() {
            @Override
            public final void run() {
                viewPager.setBackgroundColor(getResources().getColor(R.color.black));
                topPart.setVisibility(View.VISIBLE);
                bottomPart.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (galleryAdapter != null && galleryAdapter.currentVideoView != null) {
            // Resumes the video at the stored pause point. Without one, its controller is hidden
            // after 2000 ms.
            if (pausePosition > 0) {
                UniversalMediaController controller = galleryAdapter.currentVideoView.getMediaController();
                controller.player.start();
                controller.player.seekTo(pausePosition);
                controller.updatePausePlay();
                controller.show();
            } else {
                // The delayed runnable gets the adapter, which then holds whichever video view is
                // current when it runs.
                new Handler().postDelayed(new HideControllerRunnable(galleryAdapter), 2000L);
            }
        }

    }


}
