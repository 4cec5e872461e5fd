/*
 * Implemented by the fragment; UniversalMediaController calls setBarsVisible(true) from show and
 * setBarsVisible(false) from hide.
 */
package com.calculator.privacy.vault.view.gallery.photo.listener;

/**
 * What a gallery page tells its fragment: a single tap, and the media controller shown or hidden.
 */
public interface PhotoViewCallback {

    void onSingleTap();

    void setBarsVisible(boolean visible);
}
