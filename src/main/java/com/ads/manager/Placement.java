/*
 * Holds one named ad placement: a list of ad controllers built from its JSON config, a coarse
 * state and an optional listener. parseConfig builds the controllers and gives each one a
 * listener. That listener moves the placement state and forwards ready, reward and finish events
 * to the placement listener. load asks every controller to load, isReady checks whether any can
 * show, and show picks one according to the play model. load, show, isReady and parseConfig each
 * lock on the placement, so a config reload cannot swap the controller list in the middle of one
 * of those calls.
 */
package com.ads.manager;

import android.app.Activity;
import android.view.ViewGroup;

import com.ads.util.LogUtils;
import com.ads.util.StringUtils;
import com.ads.controller.AdController;
import com.ads.controller.admob.AdmobBannerController;
import com.ads.controller.admob.AdmobInterstitialController;
import com.ads.controller.admob.AdmobRewardedController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One placement define
 */

public final class Placement {

    // placement name
    String placementName;

    /**
     * Load model. load handles only "parallel", which is the default until a config sets another
     * value.
     */
    private String model;
    /**
     * Show order. "Rotate" is the default and "Priority" is the other choice; with any other value
     * show finds nothing.
     */
    private String playModel;

    /**
     * Index in ads of the controller shown last, -1 before any show; Rotate starts looking after
     * it. A reload does not reset it, so it can point past the end of a shorter list.
     */
    private int currentIndex = -1;

    // active ad controllers ordered by priority, and controllers replaced by the last reload
    private ArrayList<AdController> ads, pendingAds;

    /**
     * 0 after construction, 1 after load or when isReady finds nothing, 2 once an ad is ready or
     * has been clicked, rewarded or finished, 3 while an ad is open.
     */
    int state;

    private boolean debugMode;

    // state listener
    public PlacementStateListener listener;

    /**
     * Returns a new map holding placement, result as OK or Error, and message when the message is
     * non-empty.
     */
    private HashMap<String, String> notifyResult(boolean ok, String message) {
        HashMap<String, String> ret = new HashMap<String, String>();
        ret.put("placement", this.placementName);
        ret.put("result", ok ? "OK" : "Error");

        if (!StringUtils.isEmpty(message))
            ret.put("message", message);

        return ret;
    }

    Placement(String placementName,  JSONObject config, boolean debugMode)
    {
        // With a null argument the constructor returns before setting any field, leaving model,
        // playModel, ads and pendingAds null.
        if (placementName == null || config == null) {
            LogUtils.log("AdLog", "Placement construct param error", 1);
            return;
        }

        this.state = 0;
        this.placementName = placementName;
        this.listener = null;
        this.debugMode = debugMode;

        // Defaults set before parseConfig, which overrides them only when the config has a model
        // or playModel key.
        this.model = "parallel";
        this.playModel = "Rotate";

        this.pendingAds = new ArrayList<AdController>();

        this.parseConfig(config);
    }


    /**
     * Needs parseConfig to have built ads. Every controller loads into the same container. state
     * becomes 1 at once, and readiness arrives later through onAdReady.
     */
    public final void load(Activity activity, final ViewGroup container) {
        synchronized(this){
            if (this.model.equals("parallel")) {
                for (AdController item : this.ads) {
                    item.load(activity, container);
                }

                this.state = 1;
                this.notifyResult(true, null);
            } else {
                String message = "AdverPlacement load unsupport model " + this.model;
                LogUtils.log("AdLog", message, 1);
                this.notifyResult(false, message);
            }
        }

        AdManager.initSdk();
   }


    /**
     * Runs under the lock. The controllers being replaced are kept in pendingAds in place of those
     * an earlier reload put there, and a fresh ads list is built in priority order.
     */
    final void parseConfig(JSONObject config)
    {
        synchronized(this){
            // Keys absent from a reloaded config keep the values from the previous config.
            if ( config.has("model"))
                this.model = config.optString("model");

            if (config.has("playModel"))
                this.playModel = config.optString("playModel");

            JSONArray adList;

            // reload config of already current lived ad controller
            if (this.ads != null)
            {
                this.pendingAds.clear();
                for (AdController ad : this.ads){

                    LogUtils.log("AdLog",
                            "AdController source " + ad.source + " type " + ad.type + " "
                                + ad.unitId + " distroy", 0);
                    this.pendingAds.add(ad);
                }
            }

            // create ad controller list
            this.ads = new ArrayList<>();

            // Without an adList key the placement ends up with no controllers, so isReady and show
            // return false.
            if (config.has("adList")){
                adList = config.optJSONArray("adList");

                // create Ad list controller
                for (int j = 0; j<adList.length(); j++) {

                    AdController control = null;

                    JSONObject adItem = adList.optJSONObject(j);
                    if (adItem == null) {
                        LogUtils.log("AdLog", "AdverControllerFactory get config is null", 1);
                        continue;
                    }

                    // Bad entries are skipped rather than stopping the parse: a non-object item,
                    // an unknown source or an unknown Admob adType is logged and the loop moves to
                    // the next item.
                    String source = adItem.optString("source");
                    if (source == null) {
                        LogUtils.log("AdLog", "AdverControllerFactory get config source is null", 1);
                        continue;
                    }

                    String type = adItem.optString("adType");
                    if (type == null) {
                        LogUtils.log("AdLog", "AdverControllerFactory get config type is null", 1);
                        continue;
                    }
                    String tempStr;
                    // Only the Admob source is recognised. The continue statements inside the
                    // switch advance the enclosing for loop, so control is non-null when it is
                    // used below.
                    switch(source)
                    {
                        case "Admob":{
                            if ("Interstitial".equals(type))
                                control = new AdmobInterstitialController(adItem, this.debugMode);
                            else if ("RewardedVideo".equals(type))
                                control = new AdmobRewardedController(adItem, this.debugMode);
                            else if ("Banner".equals(type))
                                control = new AdmobBannerController(adItem, this.debugMode);
                            else {
                                tempStr = "AdverControllerFactory get config source admob type " + type + " unknow";
                                LogUtils.log("AdLog", tempStr, 1);
                                continue;
                            }
                        }
                        break;
                        default: {
                            tempStr ="AdverControllerFactory get config source " + source + " unknow";
                            LogUtils.log("AdLog", tempStr, 1);
                            continue;
                        }
                    }

                    control.placement = this.placementName;
                    control.listener = new PlacementListener(){
                        @Override
                        public void onAdReady(AdController ad, int result) {

                            String tempStr = "AdverPlacement placement " + Placement.this.placementName +
                                    " source " + ad.source + " type " + ad.type + " onAdReady state " +
                                    Placement.this.state + " result " + result + " message " + null;
                            LogUtils.log("AdLog", tempStr, 0);
                            // Raises state to at least 2 but keeps 3, so a ready event from
                            // another controller does not hide an open ad.
                            Placement.this.state = Placement.this.state > 2 ? Placement.this.state : 2;

                            if (null != Placement.this.listener)
                                Placement.this.listener.onReady();
                        }

                        @Override
                        public void onAdOpened(AdController ad) {
                            String tempStr = "AdverPlacement placement " + Placement.this.placementName +
                                    " source " + ad.source + " type " + ad.type + " onAdOpened state " +
                                    Placement.this.state + " result 0 message " + null;
                            LogUtils.log("AdLog", tempStr, 0);

                            if (Placement.this.state <= 3)
                                Placement.this.state = 3;
                        }

                        @Override
                        public void onAdClicked(AdController ad) {
                            String tempStr = "AdverPlacement placement " + Placement.this.placementName +
                                    " source " + ad.source + " type " + ad.type + " onAdClicked state " +
                                    Placement.this.state + " result 0 message " + null;
                            LogUtils.log("AdLog", tempStr, 0);
                            // A click, reward or finish sets state straight to 2, dropping it from
                            // 3 if an ad was open.
                            Placement.this.state = 2;
                        }

                        @Override
                        public void onAdRewarded(AdController ad, int result) {
                            String tempStr = "AdverPlacement placement " + Placement.this.placementName +
                                    " source " + ad.source + " type " + ad.type + " onAdRewarded state " +
                                    Placement.this.state + " result " + result + " message " + null;
                            LogUtils.log("AdLog", tempStr, 0);
                            Placement.this.state = 2;

                            if (null != Placement.this.listener)
                                Placement.this.listener.onRewarded();
                        }

                        @Override
                        public void onAdFinished(AdController ad) {
                            String tempStr = "AdverPlacement placement " + Placement.this.placementName +
                                    " source " + ad.source + " type " + ad.type + " onAdFinished state " +
                                    Placement.this.state + " result 0 message " + null;
                            LogUtils.log("AdLog", tempStr, 0);
                            Placement.this.state = 2;

                            if (null != Placement.this.listener)
                                Placement.this.listener.onFinished();
                        }

                    };
                    // add controller by targe priority order
                    if (!this.ads.isEmpty()){
                        // Inserts before the first controller whose priority is equal or higher,
                        // which keeps ads in ascending priority with newer entries ahead of equal
                        // ones. For priorities [1, 3], a new 3 goes to index 1, giving [1, 3new,
                        // 3]; a new 5 passes every entry and is appended below.
                        int i;
                        for(i=0; i<this.ads.size(); i++){
                            if (this.ads.get(i).priority >= control.priority){
                                this.ads.add(i, control);
                                break;
                            }
                        }

                        if (i==this.ads.size())
                            this.ads.add(control);
                    }else
                        this.ads.add(control);
                }
            }
            return;
        }
    }

    // Check any ad with ready state is ready or not
    public final boolean isReady() {
        // Returns true at the first available controller. When none is available, a state of 2 or
        // 3 falls back to 1.
        synchronized(this){
            boolean r = false;
            Iterator<AdController> iterator = this.ads.iterator();

            while(iterator.hasNext()) {
                AdController item = iterator.next();
                if (item.isAvailable()) {
                    r = true;
                    break;
                }
            }

            if (!r && this.state > 1)
                this.state = 1;

            return r;
        }
    }

    // Show the next available ad according to the play model
    public final boolean show(Activity activity) {
        synchronized(this){
            // tempIndex stays -1 when nothing is chosen, including when ads is empty or playModel
            // is neither Rotate nor Priority.
            int tempIndex = -1;
            int index;
            // Rotate takes the first available controller after the last shown, wrapping around,
            // and falls back to the last shown only when it alone is available. With three
            // available ads, shows go 0, 1, 2, 0.
            if (this.playModel.equals("Rotate")) {
                index = 0;

                while(index < this.ads.size()) {
                    // The search starts one past currentIndex and wraps with the modulo. With
                    // currentIndex 1, three ads and only 0 and 2 available, next is 2 on the first
                    // pass and is chosen.
                    int next = (this.currentIndex + 1 + index) % this.ads.size();
                    if (this.ads.get(next).isAvailable() && next != this.currentIndex) {
                        tempIndex = next;
                        break;
                    }

                    ++index;
                }

                // The range check covers a currentIndex left over from a longer list before a
                // reload.
                if (tempIndex < 0 && this.currentIndex >= 0 && this.currentIndex < this.ads.size()
                        && this.ads.get(this.currentIndex).isAvailable())
                    tempIndex = this.currentIndex;
            } else if (this.playModel.equals("Priority")) {
                // Takes the lowest available index, which holds the lowest priority value because
                // ads is kept in ascending order.
                index = 0;

                while(index < this.ads.size()) {
                    if (this.ads.get(index).isAvailable()) {
                        tempIndex = index;
                        break;
                    }

                    ++index;
                }
            }

            // currentIndex changes only here, so a failed show leaves the rotation position
            // unchanged.
            if (tempIndex >= 0) {
                this.currentIndex = tempIndex;
                this.ads.get(this.currentIndex).show(activity);
                this.notifyResult(true, null);
                AdManager.initSdk();
                return true;
            }
        }

        // The failure path runs after the lock is released.
        this.notifyResult(false, "No valid ad can be showed");
        AdManager.initSdk();
        return false;
    }
}
