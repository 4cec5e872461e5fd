/*
 * Contract for sharing a list of hidden files under a topic, with the outcome reported to a
 * ShareListener.
 */
package com.calculator.privacy.vault.files;

import android.content.Context;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.util.ArrayList;

public interface DialogPresenter {
    void shareFiles(Context ctx, CharSequence topic, ArrayList<HideFileBean> files, ShareListener listener);
}
