/*
 * Sends every change through setState, so the listener always hears the new state. That includes
 * taps, since a click on a compound button ends in toggle().
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch. Every state change, by a tap, toggle() or setState(), is reported to the
 * listener.
 */
public class SlideSwitch extends SwitchCompat {

    public interface SlideListener {
        void onOpen();

        void onClose();
    }

    private SlideListener listener;

    public SlideSwitch(Context context) {
        super(context);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    public void setState(boolean open) {
        // The listener is told even when nothing changed: setState(true) on a checked switch calls
        // onOpen again, while setChecked alone skips the listener.
        setChecked(open);
        if (listener != null) {
            if (open) {
                listener.onOpen();
            } else {
                listener.onClose();
            }
        }
    }

    @Override
    public void toggle() {
        setState(!isChecked());
    }
}
