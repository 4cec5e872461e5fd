/*
 * Adds no behavior to UniversalMediaController: its only constructor passes the context and layout
 * attributes through, so it acts exactly like its parent.
 */
package com.calculator.privacy.vault.view.gallery.video;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The controller of the phone-album preview's video player.
 */
public class SystemFileUniversalMediaController extends UniversalMediaController {

    public SystemFileUniversalMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
