/*
 * Groups a cover HideFileBean with separate image and video counts for code in this package.
 */
package com.calculator.privacy.vault.util;

import com.calculator.privacy.vault.model.hidefile.HideFileBean;

/**
 * Package-private fields with no methods; they start at null and 0.
 */
public final class FileCounts {
    HideFileBean cover;
    int imageCount;
    int videoCount;
}
