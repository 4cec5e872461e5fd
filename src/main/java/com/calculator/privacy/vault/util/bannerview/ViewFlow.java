package com.calculator.privacy.vault.util.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The intro area of the start screen; its content comes from the layout.
 */
public class ViewFlow extends FrameLayout {

    public ViewFlow(Context context) {
        super(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
