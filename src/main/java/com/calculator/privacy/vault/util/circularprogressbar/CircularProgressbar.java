package com.calculator.privacy.vault.util.circularprogressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The round loading spinner of the gallery pages.
 */
public class CircularProgressbar extends ProgressBar {

    public CircularProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
