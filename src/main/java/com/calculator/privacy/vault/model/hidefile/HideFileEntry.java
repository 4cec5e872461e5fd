/*
 * Describes a laid-out vault entry: an album item with size, timing values, hash and a box given
 * by top, left, width and height, plus an optional linked HideFileBean. Equality compares album,
 * name, right and bottom edges and the linked bean's rotation, while hashCode uses only album and
 * name.
 */
package com.calculator.privacy.vault.model.hidefile;

import java.util.Objects;

public final class HideFileEntry {
    public String albumId;
    public String originalName;
    public long size;
    public int height;
    public int width;
    public int top;
    public int left;
    public long lastModified;
    public long changeTime;
    public long duration;
    public String md5;
    public String accountName;
    public HideFileBean hideFileBean;

    public int getRight() {
        return left + width;
    }

    public int getBottom() {
        return top + height;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HideFileEntry) {
            HideFileEntry o1 = (HideFileEntry) o;
            if (!albumId.equals(o1.albumId)) {
                return false;
            }
            if (!originalName.equals(o1.originalName)) {
                return false;
            }
            // Only the far edges are compared: left 10 with width 90 and left 20 with width 80
            // both give right 100 and pass this check.
            if (this.getBottom() != o1.getBottom()) {
                return false;
            }
            if (this.getRight() != o1.getRight()) {
                return false;
            }
            HideFileBean thisFileBean = hideFileBean;
            HideFileBean otherFileBean = o1.hideFileBean;

            // Two entries without beans match; if only one has a bean they differ; otherwise the
            // rotation angles must agree.
            if (thisFileBean == null && otherFileBean == null) {
                return true;
            }
            return !(thisFileBean == null || otherFileBean == null)
                    && thisFileBean.rotationAngle == otherFileBean.rotationAngle;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(albumId, originalName);
    }
}
