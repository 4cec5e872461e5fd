/*
 * ViewPager that uses reflection to replace its private mScroller with a scroller using a quintic
 * ease-out, so that programmatic smooth scrolls last at least 1000 ms. If the field cannot be set,
 * the exception is swallowed and the default scroller stays in use.
 */
package com.calculator.privacy.vault.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class GalleryViewPager extends ViewPager {
    private static final Interpolator QUINT_OUT_INTERPOLATOR =
            new Interpolator() {
                @Override
                public final float getInterpolation(float r) {
                    // Computes (r-1)^5 + 1, e.g. 0.5 gives 1 - 0.03125 = 0.96875, a fast start
                    // that slows into the end.
                    r--;
                    return r * r * r * r * r + 1;
                }
            };
    private FixedDurationScroller scroller;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new FixedDurationScroller(context,
                QUINT_OUT_INTERPOLATOR);
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, scroller);
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void setCurrentItem(int item, boolean smoothScroll) {
        // The flag is set only for this call, so drags and flings keep the duration ViewPager
        // picks for them.
        scroller.fixedDuration = smoothScroll;
        super.setCurrentItem(item, smoothScroll);
        scroller.fixedDuration = false;
    }

    final class FixedDurationScroller extends Scroller {
        private boolean fixedDuration;

        FixedDurationScroller(Context c, Interpolator i) {
            super(c, i);
        }

        @Override
        public final void startScroll(int sx, int sy, int dx, int dy, int duration) {
            super.startScroll(sx, sy, dx, dy, fixedDuration ?
                    Math.max(1000, duration) : duration);
        }
    }

}
