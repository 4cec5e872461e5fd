/*
 * Per-share state: status stays 0 until an item fails and then becomes 2, plus the items and files
 * decrypted so far.
 */
package com.calculator.privacy.vault.files;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

import java.io.File;
import java.util.ArrayList;

final class ShareState {
    int status = 0;
    final ArrayList<HideFileBean> items = new ArrayList<HideFileBean>();
    final ArrayList<File> files = new ArrayList<File>();
}
