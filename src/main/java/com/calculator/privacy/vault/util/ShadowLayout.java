/*
 * Wraps its children in a frame whose background is a generated rounded-rectangle shadow. The
 * constructor reads the corner radius, shadow radius, offsets and colour from layout attributes.
 * It also pads the children inward so the shadow has room. Once the size is known, updateShadow
 * draws an alpha-only bitmap of the view's size and installs it as the background.
 * setInvalidateShadowOnSizeChanged(false) keeps an existing background across later resizes.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.calculator.privacy.vault.R;

public class ShadowLayout extends FrameLayout {
    /**
     * When false, onSizeChanged keeps the current background once one exists.
     */
    private boolean invalidateOnSizeChanged = true;
    private boolean shadowPending = false;
    private float cornerRadius;
    private float shadowDx;
    private float shadowDy;
    private float shadowRadius;
    private int shadowColor;

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indices 0 to 4 below must follow the attribute order in R.styleable.ShadowLayout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowLayout, 0, 0);

        if (a != null) {
            try {
                // Attribute 0 is the corner radius, 1 and 2 the x and y offsets, 3 the colour and
                // 4 the shadow radius. Radii and colour fall back to resource defaults, and the
                // offsets fall back to zero.
                this.cornerRadius = a.getDimension(0, getResources().getDimension(R.dimen.default_corner_radius));
                this.shadowRadius = a.getDimension(4, getResources().getDimension(R.dimen.default_shadow_radius));
                this.shadowDx = a.getDimension(1, 0.0F);
                this.shadowDy = a.getDimension(2, 0.0F);
                this.shadowColor = a.getColor(3, getResources().getColor(R.color.default_shadow_color));
            } finally {
                a.recycle();
            }
        }

        // Each side is padded by the blur radius plus the offset's size, so the children sit
        // inside the shadow. With shadowRadius 8 and shadowDx -3, left and right padding are both
        // 11; the int cast drops any fraction.
        int dxPadding = (int) (this.shadowRadius + Math.abs(this.shadowDx));
        int dyPadding = (int) (this.shadowRadius + Math.abs(this.shadowDy));

        this.setPadding(dxPadding, dyPadding, dxPadding, dyPadding);
    }

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius, float dx, float dy, int shadowColor) {

        // ALPHA_8 stores one alpha byte per pixel and no colour channels.
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(output);

        // The initial inset by shadowRadius on every side leaves room for the blur inside the
        // bitmap.
        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius);

        // Both branches inset top and bottom by the offset's absolute value, so the rectangle
        // stays centred and the sign only moves the shadow through setShadowLayer. With height
        // 100, shadowRadius 8 and dy -4, top becomes 12 and bottom 88.
        if (dy > 0) {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0) {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }

        // Same rule sideways: width 200, radius 8 and dx 3 give left 11 and right 189.
        if (dx > 0) {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0) {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0);
        shadowPaint.setStyle(Paint.Style.FILL);

        // In the layout editor preview no shadow layer is set, so the transparent fill leaves the
        // bitmap blank there.
        if (!isInEditMode()) {
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);
        }

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }

    private void updateShadow(int w, int h) {

        Bitmap shadowBitmap = createShadowBitmap(w, h, cornerRadius, shadowRadius, shadowDx, shadowDy, shadowColor);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), shadowBitmap);

        // setBackground first appeared at API 16, JELLY_BEAN, yet this branch still uses the older
        // setter on that level too.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }

    /**
     * Returning 0 stops the background bitmap's size from acting as a minimum during measuring, so
     * the shadow follows the view's size instead of setting it.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return 0;
    }

    /**
     * The same applies to width.
     */
    @Override
    protected int getSuggestedMinimumWidth() {
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A pending shadow is drawn here with the laid-out size, right minus left by bottom minus
        // top. The flag is cleared first so the redraw happens once.
        if (this.shadowPending) {
            this.shadowPending = false;
            updateShadow(r - l, b - t);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of 0. A new
        // shadow is built when there is no background yet, when resizes are set to invalidate, or
        // when one is pending.
        if (w > 0 && h > 0) {
            if ((this.getBackground() == null) || this.invalidateOnSizeChanged || this.shadowPending) {
                this.shadowPending = false;
                updateShadow(w, h);
            }
        }
    }

    /**
     * Passing false keeps the first generated shadow across later size changes, so it may stop
     * matching the view's size.
     */
    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged) {
        this.invalidateOnSizeChanged = invalidateShadowOnSizeChanged;
    }

}
