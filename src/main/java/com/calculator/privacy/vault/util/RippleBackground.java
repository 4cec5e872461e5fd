/*
 * Adds one oval view as child 0, so it draws behind the button and any other children from the
 * layout, and animates it between show and stop. isRunning stops a second animation from being
 * stacked on the first.
 */
package com.calculator.privacy.vault.util;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layout around the add button that pulses a circle behind it: the tip that shows where albums are
 * created.
 */
public final class RippleBackground extends RelativeLayout {
    public boolean isRunning;
    private final View circle;
    private AnimatorSet animatorSet;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(0x661E88E5);
        circle = new View(context);
        circle.setBackground(shape);
        circle.setVisibility(INVISIBLE);
        // Fills the whole layout, and the scale animation grows it from 40% of that size to full
        // size.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(circle, 0, params);
    }

    /**
     * Starts the pulse; does nothing while it runs.
     */
    public void show() {
        if (isRunning) {
            return;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(circle, "scaleX", 0.4f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(circle, "scaleY", 0.4f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(circle, "alpha", 1f, 0f);
        // Repeat is set on each animator because an AnimatorSet has no repeat of its own. Every
        // cycle restarts at 0.4 scale and full opacity.
        for (ObjectAnimator animator : new ObjectAnimator[]{scaleX, scaleY, alpha}) {
            animator.setRepeatCount(ValueAnimator.INFINITE);
        }
        animatorSet = new AnimatorSet();
        // This overrides each child's own duration, so one grow-and-fade cycle takes 1.5 s.
        animatorSet.setDuration(1500);
        animatorSet.playTogether(scaleX, scaleY, alpha);
        circle.setVisibility(VISIBLE);
        animatorSet.start();
        isRunning = true;
    }

    public void stop() {
        if (animatorSet != null) {
            // Calling stop before any show only hides the circle.
            animatorSet.cancel();
        }
        circle.setVisibility(INVISIBLE);
        isRunning = false;
    }
}
