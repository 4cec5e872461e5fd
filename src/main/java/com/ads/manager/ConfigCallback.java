package com.ads.manager;

/**
 * Ad manager callback interface
 */

public interface ConfigCallback {
    //int result : 0: ok, -1: Error
    public void onResult(int result);
}
