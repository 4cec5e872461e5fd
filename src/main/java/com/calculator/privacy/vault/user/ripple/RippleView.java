/*
 * A FrameLayout with only the two standard constructors, so it inflates from layouts and behaves
 * exactly like its parent class.
 */
package com.calculator.privacy.vault.user.ripple;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A keypad key: a clickable frame around its label.
 */
public class RippleView extends FrameLayout {

    public RippleView(Context context) {
        super(context);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
