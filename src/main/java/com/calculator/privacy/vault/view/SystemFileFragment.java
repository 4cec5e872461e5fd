/*
 * Full-screen pager for one album's files, where the user marks files with a toggle and sends the
 * marked set onward for import. onViewCreated reads the start position and album id from the
 * arguments, builds a GalleryPagerAdapter over the host activity's file list and jumps to the
 * start page. Selection state lives in the host SystemAlbumDetailActivity; this fragment only
 * mirrors it in the mark icons, title count and import button. The static currentPosition is
 * shared by the page listener, the mark, back and import handlers and always names the page being
 * shown. Single taps slide the top and bottom bars out or back, and the lifecycle callbacks pause,
 * resume and release video playback through the pager adapter.
 */
package com.calculator.privacy.vault.view;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.SettingsChecker;
import com.calculator.privacy.vault.view.gallery.GalleryViewPager;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.listener.PhotoViewCallback;

import java.util.ArrayList;

/**
 * a pager over the files of a system album, letting the user mark files for import
 */
public final class SystemFileFragment extends Fragment implements PhotoViewCallback {

    /**
     * Static, so the value outlives this instance and is shared with any other instance.
     */
    public static int currentPosition;
    /**
     * Stays -1 until a fragment with arguments has been created.
     */
    public static int initialPosition = -1;

    private View topPart;
    private View bottomPart;

    private String albumId;
    private boolean barsVisible = true;
    /**
     * Playback position restored in onStart; 0 until a stop records a positive one.
     */
    private int pausedPosition = 0;

    private GalleryViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;

    private ArrayList<LocalFile> items;

    private ImageView backButton;

    private TextView titleText;
    private TextView importButton;
    private LinearLayout markLayout;
    private ImageView selectedIconView;
    private ImageView unselectedIconView;

    private SystemAlbumDetailActivity activity;

    private void updateTitle() {
        // The title shows the host's count, so it must be refreshed after every mark change.
        int count = activity.getSelectedCount();
        titleText.setText(activity.getString(R.string.selected_file_count, count));
    }

    private void updateImportButton() {
        // Importing is only possible with at least one marked file.
        if (activity.getSelectedCount() == 0) {
            importButton.setEnabled(false);
        } else {
            importButton.setEnabled(true);
        }
    }

    public static SystemFileFragment newInstance(Bundle extras) {
        SystemFileFragment fragment = new SystemFileFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onSingleTap() {
        toggleBars();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.system_file_fragment, null);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment assumes it is hosted by SystemAlbumDetailActivity; any other host fails
        // this cast.
        activity = (SystemAlbumDetailActivity)getActivity();

        topPart = view.findViewById(R.id.system_top_part);

        backButton = (ImageView)view.findViewById(R.id.system_action_back);
        titleText = (TextView)view.findViewById(R.id.system_title_text);

        viewPager = (GalleryViewPager)view.findViewById(R.id.system_view_pager);

        markLayout = (LinearLayout)view.findViewById(R.id.system_mark);
        selectedIconView = (ImageView)view.findViewById(R.id.selected_icon);
        unselectedIconView = (ImageView)view.findViewById(R.id.unselected_icon);
        importButton = (TextView)view.findViewById(R.id.system_import_btn);
        updateTitle();
        updateImportButton();

        // 监听viewpager的页面切换
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int newPosition) {
                // Recorded first so the mark and back handlers act on the page now shown.
                currentPosition = newPosition;
                LocalFile item = pagerAdapter.items.get(newPosition);
                boolean selected = activity.isSelected(item);
                if (selected) {
                    selectedIconView.setVisibility(View.VISIBLE);
                    unselectedIconView.setVisibility(View.GONE);
                } else {
                    selectedIconView.setVisibility(View.GONE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                }

                // A GIF whose file exists is redrawn directly and skips the bitmap-cache path
                // below.
                if(GalleryPagerAdapter.isGif(item) && item.getFile().exists()){
                    pagerAdapter.displayPicture(item);
                    return;
                }
                // Cached bitmaps are keyed by the item id as a string; without a cache hit the
                // page is left to the adapter.
                boolean cached = pagerAdapter.getCachedBitmap("" + GalleryPagerAdapter.itemId(pagerAdapter.items.get(newPosition))) != null;
                if (cached) {
                    String idKey = "" + GalleryPagerAdapter.itemId(item);
                    new StringBuilder("onPageSelected() displayPhoto position = ").append(newPosition).append(" id = ").append(idKey);
                    pagerAdapter.showCachedPhoto(idKey);
                }}

            @Override
            public void onPageScrolled(int i, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        Bundle extras = getArguments();
        if (extras != null) {
            // Sets both statics from the arguments, starting at page 0 when no position is given.
            initialPosition = currentPosition = extras.getInt("start_position", 0);
            pagerAdapter = new GalleryPagerAdapter(viewPager, this, initialPosition, this, activity);
            viewPager.setAdapter(pagerAdapter);

            albumId = extras.getString("album_id");
            // Data is loaded only when an album id is present; otherwise the adapter keeps
            // whatever it started with.
            if (!TextUtils.isEmpty(albumId)) {
                items = ((SystemAlbumDetailActivity)getActivity()).allFiles;
                pagerAdapter.changeData(items);
                // Jumps straight to the start page without a scroll animation.
                viewPager.setCurrentItem(currentPosition, false);
            }
        }

        // Guards against a start position past the end, for example an empty list with position 0.
        if (pagerAdapter.items.size() > currentPosition) {
            LocalFile item = pagerAdapter.items.get(currentPosition);
            boolean selected = activity.isSelected(item);
            if (selected) {
                selectedIconView.setVisibility(View.VISIBLE);
                unselectedIconView.setVisibility(View.GONE);
            } else {
                selectedIconView.setVisibility(View.GONE);
                unselectedIconView.setVisibility(View.VISIBLE);
            }
        }

        markLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the shared currentPosition, since this listener is created once and
                // outlives page changes.
                LocalFile item = pagerAdapter.items.get(currentPosition);
                boolean selected = activity.isSelected(item);
                if (selected) {
                    activity.unmarkSelected(item);
                    selectedIconView.setVisibility(View.GONE);
                    unselectedIconView.setVisibility(View.VISIBLE);
                } else {
                    activity.markSelected(item);
                    selectedIconView.setVisibility(View.VISIBLE);
                    unselectedIconView.setVisibility(View.GONE);
                }
                updateTitle();
                updateImportButton();
            }
        });

        bottomPart = view.findViewById(R.id.system_bottom_part);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finds the current page by its item id. An animated photo view is dismissed with
                // its animation; otherwise closeGallery runs directly.
                int id = GalleryPagerAdapter.itemId(pagerAdapter.items.get(currentPosition));
                View photoPage = viewPager.findViewById(id);
                // Only pages tagged "animatorimage" get the animated dismissal, and only when
                // their photo_view really is an AnimatorPhotoView.
                if(photoPage != null && photoPage.getTag() !=  null && photoPage.getTag().equals("animatorimage")) {
                    View actualPhotoView = photoPage.findViewById(R.id.photo_view);
                    if(actualPhotoView != null && actualPhotoView instanceof AnimatorPhotoView) {
                        pagerAdapter.dismissPhoto(actualPhotoView);
                    } else{
                        pagerAdapter.closeGallery();
                    }
                } else {
                    pagerAdapter.closeGallery();
                }
            }
        });

        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsChecker.isCheckPassed();
                // Hands over the host adapter's selected list and then closes the host with this
                // result code.
                FileListActivity.setPendingImportItems(activity.adapter.selectedItems);
                activity.setResult(233);
                activity.finish();
            }
        });
    }

    private void toggleBars() {
        if (barsVisible) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            // Heights are read at toggle time, so the bars must already be laid out.
            int distance = topPart.getHeight();
            // Hiding moves the top bar up by its full height; for a 120 px bar it animates from 0
            // to -120 over 500 ms.
            objectAnimator = objectAnimator.ofFloat(topPart, "translationY",0.0f,-distance);
            objectAnimator.setDuration(500).start();

            objectAnimator =new ObjectAnimator();
            distance = bottomPart.getHeight();
            // The bottom bar slides down by its height minus one pixel.
            objectAnimator =objectAnimator.ofFloat(bottomPart, "translationY",0.0f,distance-1);
            objectAnimator.setDuration(500).start();

            barsVisible = false;
        } else {
            ObjectAnimator animator = new ObjectAnimator();
            int distance = topPart.getHeight();

            // Showing starts from the same hidden offsets and returns both bars to 0.
            animator = animator.ofFloat(topPart, "translationY",-distance, 0.0f);
            animator.setDuration(500).start();

            animator = new ObjectAnimator();
            distance = bottomPart.getHeight();
            animator = animator.ofFloat(bottomPart, "translationY",distance-1, 0.0f);
            animator.setDuration(500).start();

            barsVisible = true;
        }
    }

    public void onInitialItemShown() {
        // 延迟显示隐藏的组件
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                viewPager.setBackgroundColor(getResources().getColor(R.color.black));
                topPart.setVisibility(View.VISIBLE);
                bottomPart.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pagerAdapter != null) {
            // Resumes from the last recorded position, or from 0 if none was recorded.
            pagerAdapter.resumeVideo(pausedPosition);
        }
    }

    @Override
    public void setBarsVisible(boolean isShown) {
        // Toggles only on a mismatch, so repeated calls with the same value do nothing.
        if (barsVisible != isShown) {
            toggleBars();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pagerAdapter != null) {
            int position = pagerAdapter.pauseVideo();
            // A result of 0 or less keeps the previous position; for example, 4200 followed by 0
            // still resumes at 4200.
            if (position > 0) {
                pausedPosition = position;
            }
            new StringBuilder(" pauseVideo() = ").append(pausedPosition);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            // Releases the adapter's resources when the fragment is destroyed.
            pagerAdapter.release();
        }
    }
}
