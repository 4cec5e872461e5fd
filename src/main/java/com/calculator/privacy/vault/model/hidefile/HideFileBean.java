/*
 * Describes one hidden vault item, or an ad slot when originalName is "ads" in any letter case.
 * Its files are derived from path through VaultFiles, and its rotation angle reaches
 * AnimatorPhotoView through the RotationProvider interface. GIF detection caches the result of its
 * first content check in two private flags. Equality and hashing switch on isAd(): ad slots
 * compare by adType and placementId, other items by uuid.
 */
package com.calculator.privacy.vault.model.hidefile;

import com.calculator.privacy.vault.util.VaultFiles;
import com.calculator.privacy.vault.view.gallery.photo.AnimatorPhotoView;

import java.io.File;
import java.util.Objects;

public final class HideFileBean implements AnimatorPhotoView.RotationProvider {

    public String accountName;
    public String albumId;

    public String uuid;// uuid,可用来区分元素是否一致
    public String originalName;
    public boolean isVideo;
    public long size;
    public long changeTime;
    public String md5;

    public String fileId;
    public String thumbnailFileId;

    public String path;

    public int rotationAngle;

    // ad
    private int adType = 1;
    private String placementId;

    /**
     * isCheckGif records that the content check has run, so isGif then holds its answer and the
     * file is not read again.
     */
    private boolean isCheckGif;
    private boolean isGif;

    /**
     * Videos go through restoreVideoOriginal, everything else through getOriginalFile; both are
     * given the file at path.
     */
    public File getFile() {
        if (isVideo) {
            return VaultFiles.restoreVideoOriginal(new File(path));
        }
        return VaultFiles.getOriginalFile(new File(path));
    }

    public File getThumbnailFile() {
        return VaultFiles.getThumbFile(new File(path));
    }

    /**
     * Unlike getFile, this uses getOriginalFile even when isVideo is set.
     */
    public File getPlainFile() {
        return VaultFiles.getOriginalFile(new File(path));
    }

    @Override
    public int getRotation() {
        return rotationAngle;
    }

    public boolean isGif() {
        if (isVideo) {
            return false;
        }
        // The name check comes first and ignores case, so "Cat.GIF" returns true without touching
        // the file; the suffix test has no dot, so a name like "mygif" also matches.
        if (originalName.toLowerCase().endsWith("gif")) {
            return true;
        }
        if (isCheckGif) {
            return isGif;
        } else {
            isGif = VaultFiles.isGif(new File(path));
            isCheckGif = true;
            return isGif;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        HideFileBean hideFile = (HideFileBean) o;
        // Ad slots need equal adType and a non-null placementId equal to the other's, so two
        // distinct ad objects whose placementId is null never compare equal.
        if (isAd()) {
            return adType == hideFile.adType && (placementId != null && placementId.equals(hideFile.placementId));
        } else {
            return hideFile.uuid.equals(uuid);
        }
    }

    @Override
    public int hashCode() {
        // Ads hash by adType alone, so all ads of one type share a hash; other items hash by uuid,
        // matching the uuid comparison in equals.
        return isAd() ? adType : Objects.hashCode(uuid);
    }

    public boolean isAd() {
        // Ad detection rests only on originalName; "ADS" or "Ads" also count, and a null name
        // gives false.
        return "ads".equalsIgnoreCase(originalName);
    }

    @Override
    public String toString() {
        return "HideFileBean{" +
                "accountName='" + accountName + '\'' +
                ", albumId='" + albumId + '\'' +
                ", uuid='" + uuid + '\'' +
                ", originalName='" + originalName + '\'' +
                ", isVideo=" + isVideo +
                ", size=" + size +
                ", changeTime=" + changeTime +
                ", md5='" + md5 + '\'' +
                ", fileId='" + fileId + '\'' +
                ", thumbnailFileId='" + thumbnailFileId + '\'' +
                ", path='" + path + '\'' +
                ", rotationAngle=" + rotationAngle +
                ", adType=" + adType +
                ", placementId='" + placementId + '\'' +
                ", isCheckGif=" + isCheckGif +
                ", isGif=" + isGif +
                '}';
    }
}
