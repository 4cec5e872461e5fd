/*
 * Draws a photo through an image matrix built in layers: the base fit into the view, the user
 * scale, the item's rotation and the pan offsets, then an extra turn, scale and shift used by the
 * zoom-in and zoom-out animations. update() recomputes the base from the drawable and view size
 * and resets the layers, and it runs whenever the drawable, scale type or size changes.
 * Transformer animates degrees, scale and offsets toward targets set through rotate, scale and
 * translate, then reports the settled angle. animateIn stores the source position and plays it
 * before the next draw after layout; animateOut plays toward a target and then runs a callback.
 */
package com.calculator.privacy.vault.view.gallery.photo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * An ImageView that draws its image turned by the item's rotation, animates rotation and scale,
 * zooms in from and out to another photo view (a grid cell), and, once enabled, lets the user pinch
 * to zoom and drag. Grid cells never enable it, so they take no gestures.
 */
public class AnimatorPhotoView extends ImageView {
    /**
     * Milliseconds, shared by the zoom in/out and Transformer animations.
     */
    private static final int ANIM_DURATION = 300;

    /** The rotation a view shows its item at. */
    public interface RotationProvider {
        int getRotation();
    }

    /** Told the settled angle, 0, 90, 180 or 270, when a rotation ends. */
    public interface DegreeChangeListener {
        void onDegreeChanged(int degree);
    }

    public final Transformer transformer = new Transformer();
    /**
     * Current turn in degrees; it can pass 360 while animating, and DegreeChangeListener gets it
     * folded into 0 to 359.
     */
    public float degrees;
    /**
     * Multiplier on the base fit; pinching keeps it between fitScale() and four times that value.
     */
    public float scale = 1.0F;
    public final RectF widgetRect = new RectF();
    /** The image fitted (or cropped) into the view, unturned and unzoomed. */
    public final RectF baseRect = new RectF();
    /**
     * Copy of widgetRect, set by initBase.
     */
    public final RectF screenRect = new RectF();
    /** The image as drawn now, in view coordinates. */
    public final RectF imageRect = new RectF();
    /**
     * Both centres are the view's centre, so scaling and turning keep the image centred before the
     * pan applies.
     */
    public final PointF scaleCenter = new PointF();
    public final PointF rotateCenter = new PointF();
    /**
     * Pan in whole pixels, applied after scale and rotation.
     */
    public int offsetX;
    public int offsetY;
    public final Matrix animMatrix = new Matrix();
    public float halfBaseWidth;
    public float halfBaseHeight;

    private final RectF drawableRect = new RectF();
    /**
     * Maps the drawable's own bounds onto baseRect; every draw matrix starts from it.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Rebuilt from scratch by each applyMatrix call.
     */
    private final Matrix drawMatrix = new Matrix();
    // Left without an initializer: ImageView's constructor sets it through setScaleType.
    private ScaleType baseScaleType;
    private RotationProvider rotationProvider;
    private DegreeChangeListener degreeChangeListener;
    /**
     * True only after initBase found a sized drawable and a laid-out view; it gates drawing, touch
     * and the zoom animations.
     */
    private boolean ready;
    private boolean zoomEnabled;
    /**
     * Start position saved by animateIn and consumed by the next update() that succeeds.
     */
    private PhotoViewInfo pendingInfo;
    // The zoom in or out: scale, turn and shift on top of the image, about its centre.
    private float extraScale = 1.0F;
    private float extraDegrees;
    private float extraX;
    private float extraY;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public AnimatorPhotoView(Context context) {
        this(context, null);
    }

    public AnimatorPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fallback for when ImageView's constructor set no scale type.
        if (baseScaleType == null) {
            baseScaleType = ScaleType.FIT_CENTER;
        }
        // The view always draws through the image matrix; the requested type lives only in
        // baseScaleType.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float fit = fitScale();
                // Clamped between the fit and four times the fit: with fit 1 and scale 3, a factor
                // of 2 gives 6, held at 4.
                scale = Math.max(fit, Math.min(scale * detector.getScaleFactor(), fit * 4.0F));
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY point against the finger's motion, so subtracting them
                // moves the image with the finger.
                offsetX -= Math.round(distanceX);
                offsetY -= Math.round(distanceY);
                keepInside();
                return true;
            }
        });
    }

    /**
     * The provider is asked again on every later update(), so its rotation is the one shown after
     * each relayout.
     */
    public void setRotatable(RotationProvider provider) {
        rotationProvider = provider;
        update();
    }

    public void setDegreeChangeListener(DegreeChangeListener listener) {
        degreeChangeListener = listener;
    }

    /**
     * Lays the image out again: fitted, at its item's rotation, unzoomed.
     */
    public void update() {
        // Null while ImageView's constructor runs.
        if (transformer == null) {
            return;
        }
        ready = initBase();
        if (!ready) {
            return;
        }
        // Any pinch, pan or Transformer result is dropped here; the turn comes only from the
        // provider.
        degrees = rotationProvider == null ? 0 : rotationProvider.getRotation();
        scale = fitScale();
        offsetX = 0;
        offsetY = 0;
        applyMatrix();
        if (pendingInfo != null) {
            final PhotoViewInfo info = pendingInfo;
            pendingInfo = null;
            // Runs once the pager has placed the page, so the page's window position is known.
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the animation starts only once.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    runInfoAnimation(info, true, null);
                    return true;
                }
            });
        }
    }

    /**
     * Drops the rotation and zoom.
     */
    public void reset() {
        rotationProvider = null;
        update();
    }

    /**
     * Window coordinates of the drawn image and its turn; before the layout is ready, the whole
     * view's bounds are used instead.
     */
    public PhotoViewInfo getInfo() {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF rect = ready ? new RectF(imageRect) : new RectF(0, 0, getWidth(), getHeight());
        rect.offset(location[0], location[1]);
        return new PhotoViewInfo(rect, degrees);
    }

    /**
     * Zooms in from where info's view showed the image; null info: no animation.
     */
    public void animateIn(PhotoViewInfo info) {
        if (info == null) {
            return;
        }
        pendingInfo = info;
        // Otherwise the info waits until a drawable and size arrive and update() runs.
        if (ready && getWidth() > 0) {
            update();
        }
    }

    /**
     * Zooms out to where info's view shows the image, then runs onEnd; null info: onEnd at once.
     */
    public void animateOut(PhotoViewInfo info, Runnable onEnd) {
        // onEnd also runs at once when nothing has been laid out yet.
        if (info == null || !ready) {
            onEnd.run();
            return;
        }
        runInfoAnimation(info, false, onEnd);
    }

    /**
     * Moves the pan offsets, animated with the transformer, so that an image drawn at target stays
     * centred where it is smaller than the view and leaves no gap at an edge where it is larger.
     */
    public void updateImageRect(RectF target) {
        // Only records the target; the move plays when transformer.start() is called. Example:
        // view 1000 wide, target from 100 to 700 has centre 400 against 500, so dx is 100; a
        // target from 50 to 1250 leaves a left gap of 50, so dx is -50.
        float dx = 0;
        float dy = 0;
        if (target.width() <= widgetRect.width()) {
            dx = widgetRect.centerX() - target.centerX();
        } else if (target.left > widgetRect.left) {
            dx = widgetRect.left - target.left;
        } else if (target.right < widgetRect.right) {
            dx = widgetRect.right - target.right;
        }
        if (target.height() <= widgetRect.height()) {
            dy = widgetRect.centerY() - target.centerY();
        } else if (target.top > widgetRect.top) {
            dy = widgetRect.top - target.top;
        } else if (target.bottom < widgetRect.bottom) {
            dy = widgetRect.bottom - target.bottom;
        }
        transformer.translate(offsetX + Math.round(dx), offsetY + Math.round(dy));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // onTouchEvent depends on this; a disabled view hands touches back to ImageView.
        zoomEnabled = enabled;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Stored, not passed on: CENTER_CROP makes the base cover the view, any other type fits it
        // inside.
        baseScaleType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        update();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        update();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        update();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || !ready) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, a drag pans the image instead of turning the page.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > fitScale() * 1.01F);
        }
        // Every event is consumed while zoom is on so both detectors see the whole gesture.
        return true;
    }

    private boolean initBase() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // A drawable without a size (a colour or shape placeholder) just fills the view.
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return false;
        }
        drawableRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        widgetRect.set(0, 0, width, height);
        screenRect.set(widgetRect);
        // Example: a 2000x1000 image in a 1000x1000 view gives sx 0.5 and sy 1; FIT_CENTER takes
        // 0.5 (1000x500, shifted 250 down), CENTER_CROP takes 1 (2000x1000, shifted 500 left).
        float sx = width / drawableRect.width();
        float sy = height / drawableRect.height();
        float s = baseScaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        baseRect.set(0, 0, drawableRect.width() * s, drawableRect.height() * s);
        baseRect.offset((width - baseRect.width()) / 2.0F, (height - baseRect.height()) / 2.0F);
        halfBaseWidth = baseRect.width() / 2.0F;
        halfBaseHeight = baseRect.height() / 2.0F;
        baseMatrix.setRectToRect(drawableRect, baseRect, Matrix.ScaleToFit.FILL);
        scaleCenter.set(widgetRect.centerX(), widgetRect.centerY());
        rotateCenter.set(widgetRect.centerX(), widgetRect.centerY());
        return true;
    }

    /**
     * The scale at which the turned image fits (or, for CENTER_CROP, covers) the view; 1 unturned.
     */
    private float fitScale() {
        // Odd multiples of 90 swap the base's width and height. Example: base 1000x500 in a
        // 1000x1000 view turned 90 gives 1000/500 = 2 and 1000/1000 = 1, so the fit is 1.
        boolean turned = Math.round(degrees / 90.0F) % 2 != 0;
        float sx = widgetRect.width() / (turned ? baseRect.height() : baseRect.width());
        float sy = widgetRect.height() / (turned ? baseRect.width() : baseRect.height());
        return baseScaleType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
    }

    private void applyMatrix() {
        if (!ready) {
            return;
        }
        // Order matters: scale and turn about the view centre, then pan. imageRect is measured
        // before the extra layers, so those pivot on the image's own centre.
        drawMatrix.set(baseMatrix);
        drawMatrix.postScale(scale, scale, scaleCenter.x, scaleCenter.y);
        drawMatrix.postRotate(degrees, rotateCenter.x, rotateCenter.y);
        drawMatrix.postTranslate(offsetX, offsetY);
        drawMatrix.mapRect(imageRect, drawableRect);
        drawMatrix.postRotate(extraDegrees, imageRect.centerX(), imageRect.centerY());
        drawMatrix.postScale(extraScale, extraScale, imageRect.centerX(), imageRect.centerY());
        drawMatrix.postTranslate(extraX, extraY);
        setImageMatrix(drawMatrix);
        invalidate();
    }

    /**
     * Measures the image with zero pan, then clamps the wanted pan so no edge gap opens; an axis
     * where the image fits gets no pan. Example: view 1000 wide, image from -200 to 1200 at zero
     * pan keeps offsetX between -200 and 200.
     */
    private void keepInside() {
        int x = offsetX;
        int y = offsetY;
        offsetX = 0;
        offsetY = 0;
        applyMatrix();
        RectF rect = new RectF(imageRect);
        offsetX = rect.width() <= widgetRect.width() ? 0
                : Math.max(Math.round(widgetRect.width() - rect.right), Math.min(x, Math.round(-rect.left)));
        offsetY = rect.height() <= widgetRect.height() ? 0
                : Math.max(Math.round(widgetRect.height() - rect.bottom), Math.min(y, Math.round(-rect.top)));
        applyMatrix();
    }

    private void runInfoAnimation(PhotoViewInfo info, final boolean in, final Runnable onEnd) {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF own = new RectF(imageRect);
        own.offset(location[0], location[1]);
        // Ratio of widths: a 200-wide source over a 1000-wide page gives 0.2.
        final float toScale = own.width() > 0 ? info.imageRect.width() / own.width() : 1.0F;
        final float toDegrees = info.degrees - degrees;
        final float toX = info.imageRect.centerX() - own.centerX();
        final float toY = info.imageRect.centerY() - own.centerY();
        // In runs from 1 to 0, from the source place back to the page; out runs from 0 to 1, from
        // the page to the target.
        ValueAnimator animator = ValueAnimator.ofFloat(in ? 1.0F : 0.0F, in ? 0.0F : 1.0F);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Each extra layer moves linearly with f, from no change at 0 to the full target
                // at 1.
                extraScale = 1.0F + (toScale - 1.0F) * f;
                extraDegrees = toDegrees * f;
                extraX = toX * f;
                extraY = toY * f;
                applyMatrix();
            }
        });
        if (in) {
            // The first frame already shows the start, so the page never flashes at its end place.
            extraScale = toScale;
            extraDegrees = toDegrees;
            extraX = toX;
            extraY = toY;
            applyMatrix();
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Animates degrees, scale and the pan offsets from where rotate/scale/translate put them.
     */
    public final class Transformer {
        public boolean isRunning;
        private boolean prepared;
        private boolean rotating;
        private float fromDegrees;
        private float toDegrees;
        private float fromScale;
        private float toScale;
        private int fromX;
        private int toX;
        private int fromY;
        private int toY;

        /**
         * Snapshots the current state as both start and end once per animation, so rotate, scale
         * and translate each set only their own part.
         */
        private void prepare() {
            if (!prepared) {
                prepared = true;
                fromDegrees = toDegrees = degrees;
                fromScale = toScale = scale;
                fromX = toX = offsetX;
                fromY = toY = offsetY;
            }
        }

        /**
         * from and to are absolute angles; the end value is folded into 0 to 359 only for the
         * listener.
         */
        public void rotate(int from, int to) {
            prepare();
            fromDegrees = from;
            toDegrees = to;
            rotating = true;
        }

        public void scale(float from, float to) {
            prepare();
            fromScale = from;
            toScale = to;
        }

        /**
         * Only the target is set; the pan starts from the offsets captured at the first prepare.
         */
        void translate(int x, int y) {
            prepare();
            toX = x;
            toY = y;
        }

        public void start() {
            prepare();
            // Cleared so the next rotate, scale or translate takes a fresh snapshot.
            prepared = false;
            isRunning = true;
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(ANIM_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    step(animation.getAnimatedFraction());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Lands exactly on the targets whatever fraction the last frame had.
                    step(1.0F);
                    isRunning = false;
                    if (rotating) {
                        rotating = false;
                        if (degreeChangeListener != null) {
                            // Folds any angle into 0 to 359: -90 gives (-90 % 360 + 360) % 360 =
                            // 270.
                            degreeChangeListener.onDegreeChanged((Math.round(degrees) % 360 + 360) % 360);
                        }
                    }
                }
            });
            animator.start();
        }

        private void step(float f) {
            degrees = fromDegrees + (toDegrees - fromDegrees) * f;
            scale = fromScale + (toScale - fromScale) * f;
            // Rounded after interpolating, so the pan stays in whole pixels.
            offsetX = Math.round(fromX + (toX - fromX) * f);
            offsetY = Math.round(fromY + (toY - fromY) * f);
            applyMatrix();
        }
    }
}
