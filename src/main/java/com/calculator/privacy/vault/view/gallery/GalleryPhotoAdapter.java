/*
 * Pager adapter for the full-screen vault gallery: it builds one page per hidden file, using a
 * video, GIF or photo layout, and gives each page a view id taken from the item's uuid so that
 * later work can find it again through pager.findViewById. Photo bitmaps are decoded from
 * decrypted streams on a five-thread pool and stored in an LRU cache under that id as a decimal
 * string. They are shown when a handler message with what 3 reaches the thread that built the
 * adapter and the position is still the fragment's current one. GIF pages reach the same message
 * through ImageLoadRunnable, and a video opened directly starts through message 2. pendingPosition
 * marks the page the gallery opened on; that page is treated once and the field is then set to -1.
 */
package com.calculator.privacy.vault.view.gallery;

import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.HideFileBean;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.UrlOpener;
import com.calculator.privacy.vault.util.VaultFiles;
import com.calculator.privacy.vault.util.circularprogressbar.CircularProgressbar;
import com.calculator.privacy.vault.view.Callback;
import com.calculator.privacy.vault.view.FileListActivity;
import com.calculator.privacy.vault.view.GifView;
import com.calculator.privacy.vault.view.dialog.HorizontalProgressDialog;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.PhotoViewInfo;
import com.calculator.privacy.vault.view.gallery.photo.listener.PhotoViewCallback;
import com.calculator.privacy.vault.view.gallery.video.UniversalMediaController;
import com.calculator.privacy.vault.view.gallery.video.UniversalVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GalleryPhotoAdapter extends PagerAdapter {


    /**
     * Filled on first decode from the default display and shared by every adapter instance;
     * decodeScaledBitmap divides by both values.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Indexed by pager position, and read by position from pool threads as well as the main
     * thread; setItems replaces the whole list.
     */
    ArrayList<HideFileBean> items = new ArrayList<>();
    /**
     * The handler and loaders use the literals 3 (photo ready, equal to stateReady) and 2 (start a
     * video) rather than these fields.
     */
    private final int stateIdle = 1;
    private final int stateLoading = 2;
    private final int stateReady = 3;
    private final int stateError = 4;
    private final int stateDone = 5;
    /**
     * Shared by GIF readiness checks and photo decoding; tasks may finish in any order. Shut down
     * by release() when the owning fragment is destroyed.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private HorizontalProgressDialog dialog;

    /**
     * Position the gallery was opened at: that page gets the enter animation or auto-play and
     * shows the bars, then the field becomes -1 so this happens once.
     */
    private int pendingPosition;
    private boolean ready;
    public PhotoViewCallback controlListener;
    private GalleryFragment host;

    ViewPager pager;
    private FileListActivity activity;
    /**
     * Video view most recently started, either by message 2 or by a play click.
     */
    UniversalVideoView currentVideoView = null;

    /**
     * Keys are String.valueOf(viewId(item)); the capacity and sizeOf are both in bytes.
     */
    LruCache<String, Bitmap> bitmapCache;

    /**
     * Messages: what 3 carries the position in arg1 and the page id in obj; what 2 carries the
     * HideFileBean of a video to play.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:/* stateReady */
                    // A result for a page the user has scrolled away from is dropped here, though
                    // a decoded bitmap stays in the cache.
                    if (msg.arg1 == GalleryFragment.currentPosition) {

                        new StringBuilder(" handleMessage() displayPhoto position = ").append(msg.arg1).append
                                ("id ")
                                .append(msg.obj.toString());
                        HideFileBean bean = items.get(msg.arg1);
                        if (isGif(bean)) {
                            displayPicture(bean);
                        } else {
                            // obj is a String on a cache hit in loadImage and an Integer
                            // otherwise; toString gives the same digits either way, e.g. 12345,
                            // which displayPhotoById parses back.
                            displayPhotoById(msg.obj.toString());
                        }
                    } else {
                        new StringBuilder(" handleMessage() not displayPhoto because  position = ").append
                                (msg.arg1).append(" But mCurrentPosition = ").append(GalleryFragment.currentPosition);
                    }
                    break;
                case 2:/* displayVideo */
                    if (msg.obj instanceof HideFileBean) {
                        HideFileBean bean = (HideFileBean) msg.obj;
                        // Returns null if the page has been destroyed, so nothing plays and only
                        // the dialog is dismissed.
                        View childView = pager.findViewById(viewId(bean));
                        if (childView == null) {
                            new StringBuilder("childView is null when displayVideo id = ").append(viewId(bean));
                        } else {
                            UniversalVideoView mVideoView = (UniversalVideoView) childView.findViewById(R.id
                                    .video_view);
                            UniversalMediaController mMediaController = (UniversalMediaController) childView.findViewById(R
                                    .id.video_controller);
                            childView.findViewById(R.id.play).setVisibility(View.GONE);
                            childView.findViewById(R.id.no_wifi_play).setVisibility(View.GONE);
                            bean.getFile();
                            new StringBuilder("displayVideo path = ").append(bean.getPlainFile().getPath());
                            childView.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
                            // Plays the decrypted plain copy, not the stored file path.
                            mVideoView.setVideoPath(bean.getPlainFile().getPath());
                            mVideoView.requestFocus();
                            mVideoView.startPlayback();
                            mMediaController.show();
                            GalleryPhotoAdapter.this.currentVideoView = mVideoView;
                        }
                    }
                    // The dialog is dismissed whether or not a page was found.
                    if (GalleryPhotoAdapter.this.dialog != null) {
                        GalleryPhotoAdapter.this.dialog.dismiss();
                    }
                    break;

            }

        }
    };

    /**
     * Each call opens a new stream, so a file decoded twice is read and decrypted twice.
     */
    private static InputStream openFileStream(File file) throws FileNotFoundException {
        return VaultFiles.decryptStream(new FileInputStream(file));
    }

    public GalleryPhotoAdapter(ViewPager pager, PhotoViewCallback listener, int newPosition, GalleryFragment host,
                               FileListActivity activity) {
        this.pager = pager;
        controlListener = listener;
        pendingPosition = newPosition;
        this.host = host;
        this.activity = activity;
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // A third of the heap limit in bytes, e.g. a 268435456-byte limit gives 89478485.
        int mCacheSize = maxMemory / 3;
        new StringBuilder("maxMemory = ").append(maxMemory).append(" mCacheSize = ").append(mCacheSize);
        bitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected final int sizeOf(String key, Bitmap bitmap) {
                // Byte size of the pixel data, e.g. 1080x1920 ARGB_8888: 4320 row bytes times 1920
                // = 8294400.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * A view animation does not keep its end state, so the view is set GONE when the 300 ms fade
     * ends; otherwise it would reappear at full alpha.
     */
    private void fadeOutAndHide(final View view) {
        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                view.setVisibility(View.GONE);
            }

        });
        view.startAnimation(anim);
    }

    public static boolean isGif(HideFileBean bean) {
        return bean.isGif();
    }

    /**
     * The same number is the page's view id and, as a decimal string, the bitmap cache key, so
     * both lookups agree for one uuid.
     */
    public static int viewId(HideFileBean bean) {
        return Math.abs(bean.uuid.hashCode());
    }

    /**
     * Two passes over the decrypted file: first the bounds only, then a decode subsampled by the
     * larger integer ratio of image to screen, capped at 15. For example, 4000x3000 on a 1080x1920
     * screen gives wscale 3 and hscale 1, so inSampleSize is 3. Any exception prints its stack
     * trace and returns null.
     */
    public static Bitmap decodeScaledBitmap(String bitmapPath) {
        InputStream is;
        Bitmap bitmap = null;
        File f = new File(bitmapPath);
        new StringBuilder("getPhotoBitmap file size() = ").append(f.length());
        try {
            is = openFileStream(new File(bitmapPath));
            {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inSampleSize = 1;
                op.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, this only fills outWidth and outHeight and returns
                // null; the stream is used up, so it is closed and opened again below.
                bitmap = BitmapFactory.decodeStream(is, null, op);
                is.close();
                // The first decode reads the screen size through the application context, so the
                // method can run on a pool thread with no view.
                if (screenWidth == 0) {
                    WindowManager wm = (WindowManager) CalculatorApplication.getInstance().getSystemService(Context
                            .WINDOW_SERVICE);
                    screenWidth = wm.getDefaultDisplay().getWidth();
                    screenHeight = wm.getDefaultDisplay().getHeight();
                }
                // -1 means the header could not be read; bitmap is then still null from the bounds
                // pass, and null is returned.
                if (op.outHeight != -1 && op.outHeight != -1) {
                    is = openFileStream(new File(bitmapPath));

                    // Integer division rounds down, so an image smaller than the screen gives 0
                    // here.
                    long wscale = op.outWidth / screenWidth;
                    long hscale = op.outHeight / screenHeight;

                    long scale = wscale > hscale ? wscale : hscale;
                    int inSampleSize = (int) scale;
                    new StringBuilder("getImageFromFile hscale =").append(hscale).append(" wscale =").append(wscale);
                    if (inSampleSize > 15) {
                        inSampleSize = 15;
                    }

                    op.inJustDecodeBounds = false;
                    op.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    op.inDither = false;// Disable Dithering mode
                    // A scale of 0 keeps the inSampleSize of 1 set before the bounds pass.
                    if (inSampleSize != 0) {
                        op.inSampleSize = inSampleSize;// Set scale ratio
                    }
                    try {
                        bitmap = BitmapFactory.decodeStream(is, null, op);
                    } finally {
                        is.close();
                    }
                } else {
                    new StringBuilder("getPhotoBitmap fail because op.outHeight == -1  + url = ").append
                            (bitmapPath).append("file size() = ").append(f.length());
                }
            }
            return bitmap;
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        new StringBuilder("instantiateItem position = ").append(position).append("mCurrentPosition = ").append(GalleryFragment.currentPosition);
        final HideFileBean item = items.get(position);
        if (item.isVideo) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.video_layout, null);
            view.setId(viewId(item));
            final UniversalVideoView videoView = (UniversalVideoView) view.findViewById(R.id.video_view);
            final UniversalMediaController controller = (UniversalMediaController) view.findViewById(R.id
                    .video_controller);
            // Auto-plays only the video the gallery opened on, and only while it is current. The
            // message is handled after this method returns and the page has been added at the end
            // of this branch, so the handler's findViewById can find it.
            if (position == pendingPosition && position == GalleryFragment.currentPosition) {
                File videoFile = item.getPlainFile();
                if (videoFile != null && videoFile.exists()) {
                    Message msg = handler.obtainMessage();
                    msg.what = 2; // ready to display
                    msg.obj = item;
                    handler.sendMessage(msg);
                    // pendingPosition is cleared only when the plain file exists, but the bars are
                    // shown in both cases.
                    pendingPosition = -1;
                }
                host.showBars();
            }
            final ImageView thumbView = (ImageView) view.findViewById(R.id.thumb_view);
            Bitmap thumbnail = VaultFiles.getThumbnail(item);
            if (thumbnail != null) {
                thumbView.setImageBitmap(thumbnail);
            }

            videoView.setMediaController(controller);
            controller.setOnTouchCancelListener(controlListener);
            final View play = view.findViewById(R.id.play);
            final View noWifiPlay = view.findViewById(R.id.no_wifi_play);
            final File videoFile = item.getPlainFile();
            // True only when the wifi-only setting is on and the active network is missing or not
            // wifi.
            boolean isOnlyWifi = false;
            if (UrlOpener.isWifiOnlyEnabled(CalculatorApplication.getInstance())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) CalculatorApplication.getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                boolean isWifi = activeNetInfo != null && activeNetInfo.isConnectedOrConnecting() &&
                        activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
                if (isWifi) {
                    isOnlyWifi = false;
                } else {
                    isOnlyWifi = true;
                }

            }
            // The no-wifi button replaces the play button only when there is also no local plain
            // file; both buttons share the same click handler.
            if (isOnlyWifi && (videoFile == null || !videoFile.exists())) {
                noWifiPlay.setVisibility(View.VISIBLE);
                play.setVisibility(View.GONE);
            } else {
                noWifiPlay.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }

            // The player stays hidden and the thumbnail visible until playback starts.
            view.findViewById(R.id.video_layout).setVisibility(View.GONE);
            View.OnClickListener playClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File videoFile = item.getPlainFile();
                    // Without a local plain file the click does nothing.
                    if (videoFile != null && videoFile.exists()) {
                        item.getFile();
                        new StringBuilder("videoFile has local cache path ").append(videoFile.getPath());
                        view.findViewById(R.id.video_layout).setVisibility(View.VISIBLE);
                        play.setVisibility(View.GONE);
                        noWifiPlay.setVisibility(View.GONE);
                        videoView.setVideoPath(videoFile.getPath());
                        videoView.requestFocus();
                        videoView.startPlayback();
                        currentVideoView = videoView;
                    }
                }
            };
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlListener.onSingleTap();
                }
            });
            play.setOnClickListener(playClick);
            noWifiPlay.setOnClickListener(playClick);
            videoView.setTag("video");
            container.addView(view);
            return view;
        } else if (item.isGif()) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.gif_layout, null);
            GifView gifImage = (GifView) view.findViewById(R.id.photo_view);
            final CircularProgressbar loadingView = (CircularProgressbar) view.findViewById(R.id.loading_view);
            ImageView thumbView = (ImageView) view.findViewById(R.id.thumb_view);
            thumbView.setBackgroundResource(R.color.black);
            Bitmap thumbnail = VaultFiles.getThumbnail(item);
            if (thumbnail != null) {
                thumbView.setImageBitmap(thumbnail);
            }
            view.setId(viewId(item));
            // The page fills the container in both directions.
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            gifImage.setTag("image");
            gifImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlListener.onSingleTap();
                }
            });
            loadingView.setVisibility(View.VISIBLE);
            ImageLoadRunnable loadImageRunnable = new ImageLoadRunnable(this, position);
            executor.submit(loadImageRunnable);

            // GIF pages get no enter animation; the opening position only shows the bars.
            if (position == pendingPosition) {
                pendingPosition = -1;
                host.showBars();
            }
            return view;
        } else {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_layout, null);
            AnimatorPhotoView photoImage = (AnimatorPhotoView) view.findViewById(R.id
                    .photo_view);
            // On a rotation change the new angle is written to the item's row in hideFile by uuid,
            // the bean is updated and the list cell is refreshed. For the first item the backdrop
            // image is also cleared and the album header is rebuilt.
            photoImage.setDegreeChangeListener(new AnimatorPhotoView.DegreeChangeListener() {
                @Override
                public void onDegreeChanged(int degree) {
                    if (degree != item.rotationAngle) {
                        HiddenFileDatabase database = HiddenFileDatabase.getInstance();
                        String uuid = item.uuid;
                        ContentValues values = new ContentValues();
                        values.put("rotationAngle", Integer.valueOf(degree));
                        String[] whereArgs = {uuid};
                        database.database.update("hideFile", values, "uuid=?", whereArgs);
                        item.rotationAngle = degree;
                        activity.adapter.notifyItemChanged(position);
                        if (position == 0) {
                            ((AnimatorPhotoView) activity.findViewById(R.id.backdrop)).setImageDrawable(null);
                            activity.updateAlbumHeader(activity.adapter.items, activity.imageCount, activity.videoCount);
                        }
                    }
                }
            });
            photoImage.setRotatable(item);
            final CircularProgressbar loadingView = (CircularProgressbar) view.findViewById(R.id.loading_view);
            view.setId(viewId(item));
            photoImage.setTag("image");
            view.setTag("animatorimage");
            // The thumbnail is shown at once while the full bitmap loads. The key and click
            // listeners are attached here only if there is a thumbnail; displayPhotoById attaches
            // them later otherwise.
            Bitmap thumbnail = VaultFiles.getThumbnail(item);
            if (thumbnail != null) {
                photoImage.setImageBitmap(thumbnail);
                photoImage.setEnabled(true);
                photoImage.setFocusableInTouchMode(true);
                photoImage.requestFocus();
                photoImage.setOnKeyListener(keyListener);
                photoImage.setOnClickListener(clickListener);
                photoImage.update();
            }
            // The opening page animates in from its PhotoViewInfo, and its full-size load starts
            // 600 ms later; release() removes that pending runnable.
            if (position == pendingPosition) {
                PhotoViewInfo photoViewInfo = FileListActivity.getPhotoInfo(pendingPosition);
                photoImage.animateIn(photoViewInfo);
                pendingPosition = -1;
                host.showBars();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadImage(position);
                    }
                }, 600);
            } else {
                loadImage(position);
            }
            photoImage.setEnabled(true);
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // BACK is consumed on both down and up, but the photo is dismissed only on up, so one
            // press dismisses once.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    dismissPhoto(v);
                }
                return true;
            }
            return false;
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            controlListener.onSingleTap();
        }
    };

    /**
     * v must be an AnimatorPhotoView because of the cast below; the key listener passes the photo
     * view itself. The list is scrolled to the current item before its PhotoViewInfo is read, and
     * closeGallery runs when the exit animation ends.
     */
    public void dismissPhoto(View v) {

        if (v != null) {
            ViewParent parent = v.getParent();
            if (parent != null) {
                if (parent instanceof RelativeLayout) {
                    // The spinner is a sibling inside the page's RelativeLayout and is hidden so
                    // it does not stay up during the exit animation.
                    View loadingView = ((RelativeLayout) parent).findViewById(R.id.loading_view);
                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            }
        }
        activity.scrollToPosition(GalleryFragment.currentPosition);
        fadeOutAndHide(v);
        PhotoViewInfo photoViewInfo = FileListActivity.getPhotoInfo(GalleryFragment.currentPosition);
        ((AnimatorPhotoView) v).animateOut(photoViewInfo, new Runnable() {
            @Override
            public void run() {
                closeGallery();
            }
        });

    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    /**
     * Does nothing if the page is no longer attached. Once the GIF starts, the thumbnail fades out
     * over 200 ms and the loading and error views are hidden.
     */
    public void displayPicture(final HideFileBean bean) {
        View childView = pager.findViewById(viewId(bean));
        if (childView == null) {
            new StringBuilder("childView is null when displayPicture id = ").append(viewId(bean));
            return;
        }
        final View itemView = childView;
        GifView gifImage = (GifView) itemView.findViewById(R.id.photo_view);
        gifImage.setStartListener(new Callback() {
            @Override
            public void onCallback() {
                new ObjectAnimator();
                ObjectAnimator.ofFloat(itemView.findViewById(R.id.thumb_view),
                        "alpha", 1, 0).setDuration(200).start();
                itemView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
                itemView.findViewById(R.id.load_error).setVisibility(View.INVISIBLE);
            }
        });
        gifImage.loadGif(bean.getFile().getAbsolutePath());
    }

    /**
     * id is the decimal viewId, parsed back to find the page. If the page is gone or the bitmap
     * has been evicted it returns early, and the spinner keeps showing.
     */
    public void displayPhotoById(String id) {
        Bitmap bitmap = getCachedBitmap(id);
        View childView = pager.findViewById(Integer.parseInt(id));
        if (childView == null) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        AnimatorPhotoView photoImage = (AnimatorPhotoView) childView
                .findViewById(R.id.photo_view);
        photoImage.setImageBitmap(bitmap);
        photoImage.setOnKeyListener(keyListener);
        photoImage.setOnClickListener(clickListener);
        childView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
        childView.findViewById(R.id.load_error).setVisibility(View.INVISIBLE);
    }

    /**
     * A null list is ignored; because getItemPosition returns POSITION_NONE, every page is
     * rebuilt.
     */
    public void setItems(ArrayList<HideFileBean> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Whether the bitmap of the item at {@code position} is in the LRU cache.
     */
    public boolean hasCachedBitmap(int position) {
        // Uses the same key form as loadImage, the decimal viewId.
        return getCachedBitmap(viewId(items.get(position)) + "") != null;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone, so each notifyDataSetChanged destroys and recreates all live
        // pages.
        return POSITION_NONE;
    }

    /**
     * 从内存中取图片
     */
    public Bitmap getCachedBitmap(String key) {
        return bitmapCache.get(key);
    }

    /**
     * Runs on the pool. A cache hit is reported at once; otherwise the plain copy is decoded and
     * cached before the ready message is sent. If the plain copy does not exist, no message is
     * sent and the page keeps its thumbnail and spinner.
     */
    public void loadImage(final int position) {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                final HideFileBean item = items.get(position);
                String id = viewId(item) + "";
                if (getCachedBitmap(id) != null) {
                    new StringBuilder("loadImage() position ").append(position).append(" has Lru cache! id = ").append
                            (id);
                    Message msg = handler.obtainMessage();
                    msg.what = 3; // ready to display
                    msg.arg1 = position;
                    msg.obj = id;
                    handler.sendMessage(msg);
                    return;
                }
                File finalFile = item.getPlainFile();
                if (finalFile.exists()) {
                    new StringBuilder("loadImage() position ").append(position).append(" has sdcard cache! id = ")
                            .append(id);
                    File result = item.getFile();
                    Bitmap bitmap = decodeScaledBitmap(result.getPath());
                    // 缓存图片到内存里
                    new StringBuilder("addBitmapToMemoryCache key = ").append(id).append(" bitmap size = ").append(bitmap);
                    // Skips the put when another task has already cached this key or the decode
                    // failed; the ready message is sent either way, and displayPhotoById returns
                    // early if nothing is cached.
                    if (getCachedBitmap(id) == null && bitmap != null) {
                        bitmapCache.put(id, bitmap);
                    }

                    if (item.isVideo) {
                        VaultFiles.wipeOriginal(new File(item.path));
                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 3; // ready to display
                    msg.obj = viewId(item);
                    msg.arg1 = position;
                    handler.sendMessage(msg);

                }
            }
        };
        executor.submit(r);
    }

    /**
     * Called from the fragment's onDestroy. Pending handler work is dropped, among it the delayed
     * first load, which would otherwise submit to the shut-down pool. The pool's threads end once
     * their current tasks are done.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        executor.shutdown();
    }

    /**
     * Returns if the fragment has already been removed, for example when an exit animation ends
     * afterwards; otherwise it scrolls the list and pops the gallery off the back stack.
     */
    public void closeGallery() {
        if (!host.isAdded()) {
            return;
        }
        activity.scrollToPosition(GalleryFragment.currentPosition);

        FragmentManager manager = host.getFragmentManager();
        if (manager != null) {
            manager.popBackStack();
        }
    }

}
