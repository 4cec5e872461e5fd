/*
 * Describes a device file chosen for hiding, with a GIF check that tests the path suffix first and
 * caches a VaultFiles content check.
 */
package com.calculator.privacy.vault.model.hidefile;

import com.calculator.privacy.vault.util.VaultFiles;

import java.io.File;

public final class LocalFile {
    public boolean isVideo;
    public String name;
    public String path;
    public long size;
    public String md5;

    private boolean isCheckGif;
    private boolean isGif;

    public boolean isGif() {
        if (isVideo) {
            return false;
        }
        // Case-insensitive suffix test without a dot, so "a.GIF" and "agif" both pass.
        if (path.toLowerCase().endsWith("gif")) {
            return true;
        }
        if (isCheckGif) {
            return isGif;
        }
        else{
            isGif = VaultFiles.isGif(new File(path));
            isCheckGif = true;
            return isGif;
        }
    }

    public File getFile() {
        return new File(path);
    }
}
