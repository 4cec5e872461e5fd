/*
 * Backs a ViewPager gallery of local files, building one of three page kinds per item: a video
 * page that plays on demand, a GIF page, or a zoomable photo page. Image work runs on a
 * five-thread pool, which reports back by posting messages to the handler. The handler shows a
 * result only if its position is still SystemFileFragment.currentPosition, and it finds the page
 * again by view id, which is the file's itemId. Decoded photos sit in an LRU memory cache keyed by
 * that id as decimal text. The video last started is kept so that pauseVideo and resumeVideo can
 * act on it.
 */
package com.calculator.privacy.vault.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.LruCache;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.CalculatorApplication;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.model.hidefile.LocalFile;
import com.calculator.privacy.vault.util.circularprogressbar.CircularProgressbar;
import com.calculator.privacy.vault.util.image.FileThumbnailAction;
import com.calculator.privacy.vault.util.image.ImageLoader;
import com.calculator.privacy.vault.util.image.ThumbnailDecoder;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;
import com.calculator.privacy.vault.view.gallery.photo.PhotoViewInfo;
import com.calculator.privacy.vault.view.gallery.photo.listener.PhotoViewCallback;
import com.calculator.privacy.vault.view.gallery.video.SystemFileUniversalMediaController;
import com.calculator.privacy.vault.view.gallery.video.SystemFileUniversalVideoView;
import com.calculator.privacy.vault.view.gallery.video.UniversalMediaController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GalleryPagerAdapter extends PagerAdapter {
  /**
   * Screen size in pixels, shared by all instances. It is read from the default display on the
   * first decode while screenWidth is still 0, and it is the divisor for sample sizes.
   */
  public static int screenWidth;
  public static int screenHeight;
  /**
   * Replaced, not copied, by changeData. Pool tasks read it by position, so a position must still
   * be valid when its task runs.
   */
  ArrayList<LocalFile> items = new ArrayList();
  /**
   * Five worker threads decode and check files. Their results always come back through the
   * handler. Shut down by release() when the owning fragment is destroyed.
   */
  private ExecutorService executor = Executors.newFixedThreadPool(5);
  
  private final int typeOne = 1;
  private final int typeTwo = 2;
  private final int typeThree = 3;
  private final int typeFour = 4;
  private final int typeFive = 5;
  
  /**
   * Last video view started by either play path, and null until then. pauseVideo, resumeVideo and
   * VideoControllerRunnable all act on this one view.
   */
  SystemFileUniversalVideoView videoView = null;
  /**
   * Built with the no-argument constructor, so it runs on the looper of the thread that creates
   * the adapter; pool results reach the views only through it. what 2 plays a video page and what
   * 3 shows a loaded photo or GIF, while what 1 has no visible effect.
   */
  Handler handler = new Handler() {
    @Override
    public final void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          new StringBuilder(" handleMessage() displayPhoto progress = ").append(msg.arg1).append("max ").append(msg.arg2);
          break;
        case 2:
          if ((msg.obj instanceof LocalFile)) {

            LocalFile item = (LocalFile)msg.obj;
            // The page may have been destroyed since the tap, so it is looked up again by id, and
            // the message is dropped if the page is gone.
            View childView = pager.findViewById(GalleryPagerAdapter.itemId(item));
            if (childView == null) {
              new StringBuilder("childView is null when displayVideo id = ").append(GalleryPagerAdapter.itemId(item));
              return;
            }
            SystemFileUniversalVideoView videoView = (SystemFileUniversalVideoView)childView.findViewById(R.id.system_video_view);
            SystemFileUniversalMediaController controller = (SystemFileUniversalMediaController)childView.findViewById(R.id.system_video_controller);
            childView.findViewById(R.id.system_video_play).setVisibility(View.GONE);
            new StringBuilder("displayVideo path = ").append(item.getFile().getPath());
            childView.findViewById(R.id.system_video_layout).setVisibility(View.VISIBLE);
            videoView.setVideoPath(item.getFile().getPath());
            videoView.requestFocus();
            videoView.startPlayback();
            // Unlike the direct play path in instantiateItem, this one also shows the controller.
            controller.show();
            GalleryPagerAdapter.this.videoView = videoView;
          }
          break;
        case 3: {
          // Results for pages the user has already swiped past are dropped. msg.obj is a String id
          // on a cache hit and an Integer id otherwise; toString gives the same decimal text for
          // both, so Integer 12345 becomes "12345", the cache key.
          if (msg.arg1 == SystemFileFragment.currentPosition) {
            new StringBuilder(" handleMessage() displayPhoto position = ").append(msg.arg1).append("id ").append(msg.obj.toString());
            LocalFile item = GalleryPagerAdapter.this.items.get(msg.arg1);
            // GIFs never enter the memory cache, because GifView loads the file path itself.
            if (GalleryPagerAdapter.isGif(item)) {
              GalleryPagerAdapter.this.displayPicture(item);
              return;
            }
            GalleryPagerAdapter.this.showCachedPhoto(msg.obj.toString());
            return;
          }
          new StringBuilder(" handleMessage() not displayPhoto because  position = ").append(msg.arg1).append(" But mCurrentPosition = ").append(SystemFileFragment.currentPosition);
          return;
        }
        default:
          break;
      }
    }
  };
  private ImageLoader imageLoader = new ImageLoader();
  private SystemFileFragment host;
  private SystemAlbumDetailActivity activity;
  /**
   * Position opened first. The GIF and photo branches set it to -1 once that page is built, so
   * onInitialItemShown and the entry animation run there only once.
   */
  private int initialPosition;
  ViewPager pager;
  /**
   * Keyed by the decimal itemId string. loadImage fills it on pool threads and showCachedPhoto
   * reads it on the handler's thread.
   */
  LruCache<String, Bitmap> memoryCache;
  private View.OnKeyListener keyListener = new View.OnKeyListener() {
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
      // The down event of BACK is consumed without effect, so only
      // the release dismisses the photo.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (event.getAction() != KeyEvent.ACTION_UP) {
          return true;
        }
        GalleryPagerAdapter.this.dismissPhoto(v);
        return true;
      }
      return false;
    }
  };
  private OnClickListener clickListener = new OnClickListener() {
    @Override
    public final void onClick(View v) {
      GalleryPagerAdapter.this.callback.onSingleTap();
    }
  };
  public PhotoViewCallback callback;
  
  public GalleryPagerAdapter(ViewPager pager, PhotoViewCallback callback, int initialPosition, SystemFileFragment host, SystemAlbumDetailActivity activity) {
    this.pager = pager;
    this.callback = callback;
    this.initialPosition = initialPosition;
    this.host = host;
    this.activity = activity;

    // The limit is a third of the heap ceiling in bytes, the same unit sizeOf returns. With
    // maxMemory at 192 MB the cache holds up to 64 MB of bitmaps and evicts the least recently
    // used ones beyond that.
    int allMemory = (int)Runtime.getRuntime().maxMemory();
    int mCacheSize = allMemory / 3;
    new StringBuilder("maxMemory = ").append(allMemory).append(" mCacheSize = ").append(mCacheSize);
    this.memoryCache = new LruCache<String, Bitmap>(mCacheSize) {
      // Cache entries are weighed by their bitmap's byte size
      @Override
      protected final int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
      }
    };
  }

  private static InputStream openStream(File file) throws FileNotFoundException { return new FileInputStream(file); }
  
  public static boolean isGif(LocalFile file) { return file.isGif(); }
  
  /**
   * Gives the view id of a file's page and, as decimal text, its cache key. Two paths with equal
   * hash codes share an id.
   */
  public static int itemId(LocalFile file) { return Math.abs(file.path.hashCode()); }

  /**
   * Returns the file decoded at a size reduced toward the screen, or null when the bounds can't be
   * read or any exception occurs. It runs on pool threads. The file is opened twice, once for
   * bounds and once for pixels, because decoding consumes the first stream.
   */
  public static Bitmap decodeSampledBitmap(String path) {
    File mSourceFile = new File(path);
    new StringBuilder("getPhotoBitmap file size() = ").append(mSourceFile.length());
    try {
      // First pass only reads the image bounds to choose a sample size for the screen
      InputStream boundsStream = openStream(new File(path));
      Options options = new Options();
      options.inSampleSize = 1;
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(boundsStream, null, options);
      boundsStream.close();

      int sampleSize = 0;

      if (screenWidth == 0) {
        WindowManager windowManager = (WindowManager)CalculatorApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
      }
      if ((options.outHeight != -1) && (options.outHeight != -1)) {
        InputStream stream = openStream(new File(path));
        // Integer division on each axis, and the larger quotient wins. A 4000x3000 photo on a
        // 1080x1920 screen gives 3 and 1, so sampleSize is 3. An image no larger than the screen
        // gives 0, which leaves inSampleSize at 1, full size.
        long widthScale = options.outWidth / screenWidth;
        long heightScale = options.outHeight / screenHeight;
        sampleSize = (int)(widthScale > heightScale ? widthScale : heightScale);
        new StringBuilder("getImageFromFile hscale =").append(heightScale).append(" wscale =").append(widthScale);
        if (sampleSize > 15) {
          sampleSize = 15;
        }
        options.inJustDecodeBounds = false;
        // ARGB_8888 takes 4 bytes per pixel, and sizeOf counts those bytes against the cache.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;
        if (sampleSize != 0) {
          options.inSampleSize = sampleSize;
        }
        Bitmap bitmap;
        try {
          bitmap = BitmapFactory.decodeStream(stream, null, options);
        } finally {
          stream.close();
        }
        return bitmap;
      }
      new StringBuilder("getPhotoBitmap fail because op.outHeight == -1  + url = ").append(path).append("file size() = ").append(mSourceFile.length());
      return null;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * A view animation doesn't change the view's real alpha, so without GONE at the end the view
   * would reappear fully opaque. It runs for 300 ms alongside animateOut in dismissPhoto.
   */
  private void fadeOutView(final View view) {
    AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
    anim.setDuration(300L);
    anim.setInterpolator(new AccelerateInterpolator());
    anim.setAnimationListener(new AnimationListener() {
      @Override
      public final void onAnimationEnd(Animation anim) {
        view.setVisibility(View.GONE);
      }
      
      @Override
      public final void onAnimationRepeat(Animation anim) {}
      
      @Override
      public final void onAnimationStart(Animation anim) {}
    });
    view.startAnimation(anim);
  }
  
  @Override
  public final int getCount() { return this.items.size(); }
  
  public final Bitmap getCachedBitmap(String key) { return this.memoryCache.get(key); }

  /**
   * Pauses the video last started here and returns where it stood, or -1 when none is playing.
   */
  public final int pauseVideo() {
    int position = -1;
    if (this.videoView != null && this.videoView.isVideoPlaying()) {
      UniversalMediaController controller = this.videoView.getMediaController();
      if (controller.player.isPlaying()) {
        controller.player.pause();
        controller.updatePausePlay();
        controller.show();
        position = controller.player.getCurrentPosition();
      } else if (controller.pausedPosition > 0) {
        position = controller.pausedPosition;
      }
    }
    return position;
  }

  /**
   * Resumes that video at the given position; without one, its controller is hidden 2000 ms later.
   */
  public final void resumeVideo(int position) {
    if (this.videoView != null) {
      if (position > 0) {
        UniversalMediaController controller = this.videoView.getMediaController();
        controller.player.start();
        // Playback starts first and then seeks to the position, which is in the units pauseVideo
        // returned.
        controller.player.seekTo(position);
        controller.updatePausePlay();
        controller.show();
      } else {
        this.handler.postDelayed(new VideoControllerRunnable(this), 2000L);
      }
    }
  }

  /**
   * A null list is ignored. Because getItemPosition returns POSITION_NONE, the notify rebuilds
   * every page and restarts its thumbnail and full loads.
   */
  public final void changeData(ArrayList<LocalFile> list) {
    if (list != null) {
      this.items = list;
      notifyDataSetChanged();
    }
  }

  /**
   * Builds the page for one item by kind: video is checked first, then GIF, and anything else is a
   * photo. Each page's id is set to itemId so that handler messages can find it again, and the
   * page view itself is returned as the key object that isViewFromObject compares.
   */
  @Override
  public final Object instantiateItem(ViewGroup container, final int position) {
    new StringBuilder("instantiateItem position = ").append(position).append("mCurrentPosition = ").append(SystemFileFragment.currentPosition);
    final LocalFile item = this.items.get(position);
    if (item.isVideo) {
      View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.system_video_layout, null);
      pageView.setId(itemId(item));
      final SystemFileUniversalVideoView videoView = (SystemFileUniversalVideoView)pageView.findViewById(R.id.system_video_view);
      SystemFileUniversalMediaController controller = (SystemFileUniversalMediaController)pageView.findViewById(R.id.system_video_controller);
      // For video, the initial callback needs the page to be both the opening one and the current
      // one, and this branch leaves initialPosition unchanged.
      if ((position == this.initialPosition) && (position == SystemFileFragment.currentPosition)) {
        this.host.onInitialItemShown();
      }
      ImageView thumbView = (ImageView)pageView.findViewById(R.id.system_video_thumb_view);
      // The thumbnail is decoded on the calling thread. If it is null, the image view keeps what
      // the layout gives it.
      Bitmap thumbBitmap = ThumbnailDecoder.createThumbnail(item.path);
      if (thumbBitmap != null) {
        thumbView.setImageBitmap(thumbBitmap);
      }
      videoView.setMediaController(controller);
      controller.setOnTouchCancelListener(this.callback);
      final ImageView playButton = (ImageView)pageView.findViewById(R.id.system_video_play);
      final RelativeLayout layout = (RelativeLayout)pageView.findViewById(R.id.system_video_layout);
      // The player area stays hidden until the play button is tapped.
      layout.setVisibility(View.GONE);

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          File videoFile = item.getFile();
          // If the file exists it plays at once. Otherwise the same steps are posted as message 2,
          // which also shows the controller. Either way, the tap is then forwarded to the
          // callback.
          if (videoFile.exists()) {
            new StringBuilder("videoFile has local cache path ").append(videoFile.getPath());
            layout.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);

            videoView.setVideoPath(videoFile.getPath());
            videoView.requestFocus();
            videoView.startPlayback();
            GalleryPagerAdapter.this.videoView = videoView;
          } else {
            Message msg = GalleryPagerAdapter.this.handler.obtainMessage();
            msg.what = 2;
            msg.obj = item;
            GalleryPagerAdapter.this.handler.sendMessage(msg);
          }
          GalleryPagerAdapter.this.callback.onSingleTap();
        }
      };

      thumbView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
          // A tap on the thumbnail reaches the callback only while the adapter's current video is
          // playing.
          boolean isPlaying = false;
          if (GalleryPagerAdapter.this.videoView != null) {
            isPlaying = GalleryPagerAdapter.this.videoView.isVideoPlaying();
          }
          if (isPlaying) {
            GalleryPagerAdapter.this.callback.onSingleTap();
          }
        }
      });
      playButton.setOnClickListener(listener);
      videoView.setTag("video");
      container.addView(pageView);
      return pageView;
    }

    if (item.isGif()) {
      View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.gif_layout, null);
      GifView gifView = (GifView)pageView.findViewById(R.id.photo_view);
      CircularProgressbar progressbar = (CircularProgressbar)pageView.findViewById(R.id.loading_view);
      ImageView thumbView = (ImageView)pageView.findViewById(R.id.thumb_view);
      thumbView.setBackgroundResource(R.color.black);
      this.imageLoader.load(new FileThumbnailAction(thumbView, item));
      pageView.setId(itemId(item));
      container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      gifView.setTag("image");
      gifView.setOnClickListener(new OnClickListener() {
        @Override
        public final void onClick(View v) {
          GalleryPagerAdapter.this.callback.onSingleTap();
        }
      });
      // The spinner stays visible until the GIF starts and the listener set in displayPicture
      // hides it.
      progressbar.setVisibility(View.VISIBLE);
      // PreloadRunnable only checks that the file exists. The GIF itself is loaded by
      // displayPicture once message 3 arrives for the current position.
      this.executor.submit(new PreloadRunnable(this, position));
      if (position == this.initialPosition) {
        this.initialPosition = -1;
        this.host.onInitialItemShown();
      }
      return pageView;
    }

    View pageView = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_layout, null);
    AnimatorPhotoView photoView = (AnimatorPhotoView)pageView.findViewById(R.id.photo_view);

    CircularProgressbar progressbar = (CircularProgressbar)pageView.findViewById(R.id.loading_view);
    pageView.setId(itemId(item));
    photoView.setTag("image");
    pageView.setTag("animatorimage");
    this.imageLoader.load(new FileThumbnailAction(photoView, item));
    photoView.setEnabled(true);
    photoView.setFocusableInTouchMode(true);
    photoView.requestFocus();
    photoView.setOnKeyListener(this.keyListener);
    photoView.setOnClickListener(this.clickListener);
    photoView.reset();
    // On the opening page, animateIn starts from the info the activity returns for that position.
    // The full-size load is posted 600 ms later through the handler, so release can still drop it.
    // Other pages load at once.
    if (position == this.initialPosition) {
      PhotoViewInfo info = this.activity.getPhotoInfo(this.initialPosition);
      photoView.animateIn(info);
      this.initialPosition = -1;
      this.host.onInitialItemShown();
      this.handler.postDelayed(new Runnable() {
        @Override
        public final void run() {
          GalleryPagerAdapter.this.loadImage(position);
        }
      }, 600);
    } else {
      loadImage(position);
    }
    photoView.setEnabled(true);
    container.addView(pageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    return pageView;
  }
  
  /**
   * Runs on the pool. A cached bitmap is announced straight away; otherwise the file is decoded
   * and stored. Either way, message 3 carries the position so the handler can drop stale results.
   * If the file is missing, no message is sent and the spinner stays.
   */
  public final void loadImage(final int position) {
    this.executor.submit(new Runnable() {
      @Override
      public final void run() {
        LocalFile item = GalleryPagerAdapter.this.items.get(position);
        String id = "" + itemId(item);
        if (GalleryPagerAdapter.this.memoryCache.get(id) != null) {
          new StringBuilder("loadImage() position ").append(position).append(" has Lru cache! id = ").append(id);
          Message msg = GalleryPagerAdapter.this.handler.obtainMessage();
          msg.what = 3;
          msg.arg1 = position;
          msg.obj = id;
          GalleryPagerAdapter.this.handler.sendMessage(msg);
          return;
        }
        File imageFile = item.getFile();
        if (imageFile.exists()) {
          new StringBuilder("loadImage() position ").append(position).append(" has sdcard cache! id = ").append(id);
          Bitmap bitmap = decodeSampledBitmap(imageFile.getPath());
          new StringBuilder("addBitmapToMemoryCache key = ").append(id).append(" bitmap size = ").append(bitmap);
          // Another task may have stored the same id meanwhile, so the entry is added only if it
          // is absent. A null decode is not cached, but the message still goes out, and
          // showCachedPhoto then finds no bitmap and returns.
          if (getCachedBitmap(id) == null && bitmap != null) {
            memoryCache.put(id, bitmap);
          }
          Message msg = GalleryPagerAdapter.this.handler.obtainMessage();
          msg.what = 3;
          msg.obj = itemId(item);
          msg.arg1 = position;
          GalleryPagerAdapter.this.handler.sendMessage(msg);
        }
      }
    });
  }
  
  /**
   * Hides the page's spinner, syncs the activity, then animates the view out toward the current
   * position and calls closeGallery. view is cast to AnimatorPhotoView.
   */
  public final void dismissPhoto(View view) {
    if (view != null) {
      ViewParent parentView = view.getParent();
      if ((parentView != null) && ((parentView instanceof RelativeLayout))) {
        View loadView = ((RelativeLayout)parentView).findViewById(R.id.loading_view);
        if ((loadView != null) && (loadView.getVisibility() == View.VISIBLE)) {
          loadView.setVisibility(View.GONE);
        }
      }
    }

    this.activity.updateImportButton();
    this.activity.updateSelectState();
    this.activity.scrollToPosition(SystemFileFragment.currentPosition);

    fadeOutView(view);
    // The current position, not the opening one, supplies the target info for the exit animation.
    // closeGallery runs when animateOut calls its runnable.
    PhotoViewInfo photoViewInfo = this.activity.getPhotoInfo(SystemFileFragment.currentPosition);
    ((AnimatorPhotoView)view).animateOut(photoViewInfo, new Runnable() {
      @Override
      public final void run() {
        GalleryPagerAdapter.this.closeGallery();
      }
    });
  }
  
  /**
   * Called from the fragment's onDestroy. Pending handler work is dropped, among it the delayed
   * first load, which would otherwise submit to the shut-down pool. The pool's threads end once
   * their current tasks are done.
   */
  public final void release() {
    this.handler.removeCallbacksAndMessages(null);
    this.executor.shutdown();
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View)object); }
  
  @Override
  public final boolean isViewFromObject(View view, Object object) { return view == object; }
  
  // POSITION_NONE: every page is treated as changed and recreated
  @Override
  public final int getItemPosition(Object object) { return POSITION_NONE; }

  /**
   * Reached from the handler for the current GIF page, and it does nothing if that page is gone.
   * Once playback starts, the listener fades the thumbnail from alpha 1 to 0 over 200 ms and hides
   * the spinner and the error view.
   */
  public final void displayPicture(LocalFile file) {
    View itemView = this.pager.findViewById(itemId(file));
    if (itemView == null) {
      new StringBuilder("childView is null when displayPicture id = ").append(itemId(file));
      return;
    }
    final View itemView2 = itemView;
    GifView gifView = (GifView)itemView.findViewById(R.id.photo_view);
    gifView.setStartListener(new Callback() {
      @Override
      public final void onCallback() {
        new ObjectAnimator();

        ObjectAnimator.ofFloat(itemView2.findViewById(R.id.thumb_view), "alpha", new float[] { 1.0F, 0.0F }).setDuration(200L).start();
        itemView2.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
        itemView2.findViewById(R.id.load_error).setVisibility(View.INVISIBLE);
      }
    });
    gifView.loadGif(file.path);
  }

  /**
   * id is the decimal itemId and is parsed back into the page view id. A non-numeric
   * string makes parseInt throw. If the page or the cached bitmap is gone, nothing changes.
   */
  public final void showCachedPhoto(String id) {
    Bitmap bitmap = getCachedBitmap(id);
    int viewId = Integer.parseInt(id);
    View itemView = this.pager.findViewById(viewId);
    if (itemView == null) {
      return;
    }
    if (bitmap == null) {
      return;
    }
    AnimatorPhotoView photoView = (AnimatorPhotoView)itemView.findViewById(R.id.photo_view);
    photoView.setImageBitmap(bitmap);
    photoView.setOnKeyListener(this.keyListener);
    // INVISIBLE keeps the views' layout space.
    itemView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
    itemView.findViewById(R.id.load_error).setVisibility(View.INVISIBLE);
  }
  
  /**
   * Returns early when the fragment is no longer added, since the animation's callback can arrive
   * after it is detached. Otherwise it scrolls the activity's list to the current position and
   * pops the top back-stack entry.
   */
  public final void closeGallery() {
    if (!this.host.isAdded()) {
      return;
    }
    this.activity.scrollToPosition(SystemFileFragment.currentPosition);
    FragmentManager manager = this.host.getFragmentManager();
    if (manager != null) {
      manager.popBackStack();
    }
  }
}
