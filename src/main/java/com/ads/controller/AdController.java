/*
 * Holds the settings and cache state of one ad unit and turns ad-network events into listener
 * callbacks. The constructor reads unitId, timeout, cacheTime, cacheShowTime and priority from a
 * JSON object, falling back to fixed defaults. Subclasses override load, show, isAvailable and
 * getUnitId. isAvailable and hasShowsLeft judge a cached ad by the seconds since loadedTime and by
 * showCount, and call load to refresh once either limit is reached. The notify and finish methods
 * forward to the listener, clear loading where a load has ended, and then call AdManager.initSdk.
 */
package com.ads.controller;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.util.LogUtils;
import com.ads.util.StringUtils;
import com.ads.manager.AdManager;
import com.ads.manager.PlacementListener;
import com.google.android.gms.ads.AdRequest;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AdController {
    public String unitId;
    public String source;
    public String type;
    public String placement;
    public PlacementListener listener;
    public int priority = 0;

    protected boolean testMode = false;
    protected boolean loading = false;
    private int timeout;
    public Date loadedTime = null;

    protected int sizeMode = 0;
    protected int assignWidth;
    protected int assignHeight;

    private int cacheTime;
    private int cacheShowTime;
    public int showCount = 0;
    public int failCount = 0;

    public AdController() {
    }

    /**
     * Each key present in params overrides its default. org.json optInt yields 0 for a value that
     * is not a number, so a bad "cacheTime" makes isAvailable report false.
     */
    public AdController(String source, String type, JSONObject params, boolean testMode) {
        this.testMode = testMode;
        this.source = source;
        this.type = type;
        timeout = 8;
        cacheTime = 3600;
        cacheShowTime = 1;
        priority = 1;

        if (params.has("unitId")) {
            unitId = params.optString("unitId");
        }
        if (params.has("timeout")) {
            timeout = params.optInt("timeout");
        }

        if (params.has("cacheTime")) {
            cacheTime = params.optInt("cacheTime");
        }
        if (params.has("cacheShowTime")) {
            cacheShowTime = params.optInt("cacheShowTime");
        }

        if (params.has("priority")) {
            priority = params.optInt("priority");
        }

        showCount = 0;
    }


    /**
     * Sets sizeMode 1 for "adjust" and sizeMode 2 with a width and height for "assign_W_H". For
     * example, "assign_320_50" splits into three parts, giving 320 by 50. A non-numeric part makes
     * Integer.parseInt throw NumberFormatException. Any other non-empty string leaves sizeMode
     * unchanged and logs nothing.
     */
    protected final void parseAdSize(JSONObject params) {
        String errorInfo = null;

        if (params.has("adSize")) {
            String sizeParam = params.optString("adSize");
            if (!StringUtils.isEmpty(sizeParam)) {
                if (sizeParam.equals("adjust")) {
                    sizeMode = 1;
                } else if (sizeParam.startsWith("assign")) {
                    String[] split = sizeParam.split("_");
                    if (split.length > 2) {
                        sizeMode = 2;

                        assignWidth = Integer.parseInt(split[1]);
                        assignHeight = Integer.parseInt(split[2]);
                    } else {
                        errorInfo = "Parse Size assign param error";
                    }

                }
            } else {
                errorInfo = "Parse Size param error";
            }
        } else {
            errorInfo = "Parse Size param not found";
        }

        if (errorInfo != null) {
            LogUtils.log("AdLog", errorInfo, 1);
        }
    }

    /**
     * tempTime is the cache time left, in seconds. With cacheTime 3600 and an ad loaded 1000
     * seconds ago it is 2600, so the show limit decides. With no loadedTime the full cacheTime
     * counts, and a cacheTime of 0 or less always gives false.
     */
    public boolean isAvailable() {
        int tempTime = cacheTime;
        if (loadedTime != null) {
            Date now = new Date();
            long outTime = (now.getTime() - loadedTime.getTime()) / 1000;
            if (outTime >= cacheTime) {
                tempTime = 0;
                LogUtils.log("AdLog", "AdController source " + source + " type " + type + "cache out_of_time cachetime " + cacheTime + " passed " + outTime, 0);

                // An expired ad starts a reload through the subclass override, and this call still
                // returns false.
                load(null, null);
            } else {
                tempTime -= outTime;
            }
        }

        if (tempTime > 0) {
            return hasShowsLeft();
        }

        return false;
    }

    /**
     * With the default cacheShowTime of 1, a single show makes showCount 1. That reaches the
     * limit, starts a reload and returns false. The subclasses reset showCount to 0 when a new ad
     * loads.
     */
    public final boolean hasShowsLeft() {
        if (showCount >= cacheShowTime) {
            LogUtils.log("AdLog", "AdController source " + source + " type " + type + "cache out_of_showtime cacheshowtime " + cacheShowTime + " showed " + showCount, 0);

            load(null, null);

            return false;
        }

        return true;
    }

    /**
     * The base version only logs; each subclass calls it first and then makes the real request.
     */
    public void load(Activity context, ViewGroup container) {
        LogUtils.log("AdLog", "AdController source " + source + " type " + type + " " + unitId + " load", 0);
    }

    public boolean show(Activity context) {
        LogUtils.log("AdLog", "AdController source " + source + " type " + type + " " + unitId + " show", 0);


        return true;
    }

    private HashMap<String, String> buildParams(boolean succ) {
        HashMap<String, String> tempParams = new HashMap<String, String>();
        tempParams.put("placement", placement);
        tempParams.put("source", source);
        tempParams.put("type", type);
        tempParams.put("unitid", getUnitId());
        tempParams.put("result", succ ? "OK" : "Error");

        String errorInfo = null;
        if (!StringUtils.isEmpty(errorInfo)) {
            tempParams.put("message", errorInfo);
        }

        return tempParams;
    }

    public final void notifyOpened() {
        if (listener != null) {
            listener.onAdOpened(this);
        }

        // This clears loading, as finishLoad also does, so a later load call is not turned away by
        // the guard.
        loading = false;

        buildParams(true);
        AdManager.initSdk();
    }

    public final void notifyDismissed() {
        if (listener != null) {
            listener.onAdFinished(this);
        }
    }

    public final void notifyClicked() {
        if (listener != null) {
            listener.onAdClicked(this);
        }

        buildParams(true);
        AdManager.initSdk();
    }

    /**
     * An error of 0 means success. A nonzero value goes to onAdReady unchanged and is usually a
     * code from convertErrorCode.
     */
    public final void finishLoad(int error) {
        if (listener != null) {
            listener.onAdReady(this, error);
        }

        loading = false;

        buildParams(error == 0);
        AdManager.initSdk();
    }

    /**
     * The code is forwarded to onAdRewarded, and 0 is reported as success.
     */
    public final void finishShow(int code) {
        if (listener != null) {
            listener.onAdRewarded(this, code);
        }

        buildParams(code == 0);
        AdManager.initSdk();
    }


    /**
     * Maps an AdMob load error to this module's codes: 0 to -11, 1 to -12, 2 to -6,
     * AdRequest.ERROR_CODE_NO_FILL (3) to -15, and any other value to -1.
     */
    public static int convertErrorCode(int google) {
        int me = -1;
        switch (google) {
            case 0:
                me = -11;
                break;
            case 1:
                me = -12;
                break;
            case 2:
                me = -6;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                me = -15;
                break;
        }
        return me;
    }

    /**
     * Subclasses override this to return a fixed unit id in test mode.
     */
    protected String getUnitId() {
        return unitId;
    }
}
