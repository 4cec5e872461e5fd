/*
 * Adds no behavior to UniversalVideoView: its only constructor forwards the context and layout
 * attributes, so playback works exactly as in the parent.
 */
package com.calculator.privacy.vault.view.gallery.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video player of the phone-album preview; it plays plain files of the phone.
 */
public class SystemFileUniversalVideoView extends UniversalVideoView {

    public SystemFileUniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
