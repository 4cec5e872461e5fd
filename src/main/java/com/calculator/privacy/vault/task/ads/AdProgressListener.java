/*
 * Receives AdManager's integer result pairs, such as (0, 0) when a placement finishes.
 */
package com.calculator.privacy.vault.task.ads;

public interface AdProgressListener {
    void onProgress(int p0, int p1);
}
