/*
 * Loads the app's ad configuration and keeps it in one process-wide instance as named placements.
 * init first applies a config straight away, using the JSON stored in shared preferences or, if
 * none is stored, the bundled asset. It then starts an asynchronous Firebase Remote Config fetch.
 * When that fetch completes, its callback stores and reapplies the fetched JSON if it differs from
 * what is stored. parseConfig turns the placeList array into Placement objects keyed by name and
 * reuses existing ones, so later configs update placements in place. init also starts the AdMob
 * SDK with the application ID from the manifest metadata.
 */
package com.ads.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.ads.util.LogUtils;
import com.ads.util.StringUtils;
import com.ads.sdk.InitGuard;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ad manager
 */
public class AdManager {

    private boolean debugMode;
    /**
     * 0 before init, 1 while the remote fetch is pending, 3 once the fetch has completed, whether
     * it succeeded or not.
     */
    public int state;
    // constant definition of builds type
    public final static int BUILD_NORMAL = 0, BUILD_BETA = 1, BUILD_DEBUG = 2;
    /**
     * Read by RemoteConfig to pick the Remote Config key; init resets it to BUILD_NORMAL before
     * the key is chosen.
     */
    static int buildType = BUILD_NORMAL;
    private static String appId, cachedAppId = null;

    // ad configure
    public JSONObject config;

    // ad placement list
    public HashMap<String, Placement> placements;

    private ConfigCallback callback;

    private static AdManager instance = null;

    private Context context; // Using an Application Context

    /**
     * Only the application context is kept, so the singleton does not hold an Activity alive. A
     * null context leaves the field null, and init and readCachedConfig then have no context to
     * use.
     */
    private AdManager(Context context) {
        if (context != null)
            this.context = context.getApplicationContext();
        placements = new HashMap<String, Placement>();
    }

    /**
     * Double-checked locking creates the instance once. The context is replaced only when another
     * thread created the instance between the two checks. Once an instance exists, later calls
     * return it unchanged and ignore their argument.
     */
    public static AdManager getInstance(Context context) {
        if (AdManager.instance == null) {
            synchronized (AdManager.class) {
                if (AdManager.instance == null)
                    AdManager.instance = new AdManager(context);
                else if (context != null)
                    AdManager.instance.context = context.getApplicationContext();
            }
        }

        return AdManager.instance;
    }

    public static void initSdk() {
        InitGuard.init();
    }

    private final static String spconfig = "AdConfig";


    /**
     * With debug false, init runs only from state 0, so a second call is refused; debug true lets
     * it run again from any state. The remote callback is installed before the fetch starts so the
     * completion handler can find it.
     */
    public final void init(boolean debug) {
        debugMode = false;
        LogUtils.log("AdLog", "AdverManager Init debug " + (debugMode ? "true" : "false"), 0);

        if (!debug && state != 0) {
            LogUtils.log("AdLog", "AdverManager Init wrong state", 1);
            return;
        }
        AdManager.buildType = AdManager.BUILD_NORMAL;
        state = 1;
        this.callback = null;

        // fetch Global configuration at first
        RemoteConfig.callback = new ConfigCallback() {
            @Override
            public void onResult(int result) {
                // Set before the result is checked, so a failed fetch also ends in state 3.
                AdManager.this.state = 3;
                if (AdManager.this.callback != null) {
                    AdManager.this.callback.onResult(result);
                }

                if (result == 0) {
                    String cachedCfg = null;
                    // An empty value means Remote Config holds only the empty default registered
                    // below, so nothing is stored or parsed.
                    if (!StringUtils.isEmpty(RemoteConfig.fetchConfig())) {
                        LogUtils.log("AdLog", "Get config from firebase config "
                                + RemoteConfig.fetchConfig(), 0);

                        // Get config for local cached
                        cachedCfg = readCachedConfig();
                        // The JSON is written and parsed only when it differs from the stored
                        // copy. For example, on a first run nothing is cached, cachedCfg is null,
                        // and the fetched JSON is stored under AdConfig and applied.
                        String prefCfg = RemoteConfig.fetchConfig();

                        // compare itchangged or not, orverride if it changged
                        if (!prefCfg.equals(cachedCfg)) {
                            LogUtils.log("AdLog",
                                    "Get config diff from local Prefs, override it "
                                            + prefCfg, 0);

                            // store config to local
                            AdManager.this
                                    .context
                                    .getSharedPreferences("adconfig", Context.MODE_PRIVATE)
                                    .edit().putString(spconfig, prefCfg).apply();

                            // Parse config
                            AdManager.this.parseConfig(prefCfg);
                        } else {
                            LogUtils.log("AdLog",
                                    "Get config same with local Prefs, local Prefs: "
                                            + cachedCfg, 0);
                        }
                    }
                }
            }
        };


        // Chooses RemoteConfig.configKey from buildType; the key must be set before it is used as
        // the defaults map key.
        RemoteConfig.ensureInitialized();


        Map<String, Object> defaultConfig = new HashMap<>();
        // Registers an empty string as the default for the key, which the callback treats as
        // having no remote config.
        defaultConfig.put(RemoteConfig.configKey, "");
        FirebaseRemoteConfig.getInstance().setDefaults(defaultConfig);


        RemoteConfig.ensureInitialized();
        final FirebaseRemoteConfig frc = FirebaseRemoteConfig.getInstance();

        // Success reports 0 and failure -1 to RemoteConfig.callback; updated only tells whether
        // new values were activated and does not change the result passed on.
        frc.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>(){
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogUtils.log(ContentValues.TAG, "fatchGlobalConfig Config params updated: " + updated, 0);

                            if (RemoteConfig.callback != null) {
                                RemoteConfig.callback.onResult(0);
                            }
                        } else {
                            LogUtils.log(ContentValues.TAG, "fatchGlobalConfig failured", 0);
                            if (RemoteConfig.callback != null) {
                                RemoteConfig.callback.onResult(-1);
                            }
                        }
                    }
        });

        // Apply the cached config, or the bundled asset config if none is cached
        String cachedCfg = readCachedConfig();
        // A cached config wins over the asset, so the last fetched JSON is applied at startup
        // without waiting for the network.
        if (StringUtils.isEmpty(cachedCfg)) {

            InputStream inputStream = null;
            StringBuilder  stringBuilder = new StringBuilder();
            try {
                // Each line is appended with a newline. A missing asset leaves the builder empty;
                // that case is logged below rather than thrown.
                inputStream = this.context.getResources().getAssets().open("apadconfig.json");
                BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line).append("\n");
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            String localCfg = stringBuilder.toString();
            if (StringUtils.isEmpty(localCfg)) {
                LogUtils.log("AdLog", "Read Local Config file failed, confirm assets/apadconfig.json"
                        + "is exist.", 0);
            } else {
                LogUtils.log("AdLog", "Get config from localfile "
                        + localCfg, 0);

                this.parseConfig(localCfg);
            }
        } else {
            LogUtils.log("AdLog", "Get config from local Prefs "
                    + cachedCfg, 0);

            // apply cached config
            this.parseConfig(cachedCfg);
        }

        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);

            String metaAppId = info.metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            // appId is static, so MobileAds.initialize runs again only when the manifest value
            // differs from the one used last; repeated init calls with the same ID skip it.
            if (AdManager.appId == null || !AdManager.appId.equals(metaAppId)) {

                // load AdMob SDK with its appId
                AdManager.appId = metaAppId;

                MobileAds.initialize(this.context, AdManager.appId);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // Application context held by the singleton, or null
    public static Context getAppContext() {
        return AdManager.instance != null ? AdManager.instance.context : null;
    }

    /**
     * Returns null when nothing has been stored under the AdConfig key in the adconfig preferences
     * file.
     */
    private String readCachedConfig(){
        SharedPreferences pref = this.context.getSharedPreferences( "adconfig", Context.MODE_PRIVATE );
        return pref != null ? pref.getString(spconfig, null) : null;
    }

    // parser config
    private boolean parseConfig(String str)
    {
        // Returns false for null input, for JSON that does not parse, or for a missing placeList.
        // config is assigned before the placeList check, so it changes even when false is
        // returned. Placements missing from a new config stay in the map with their old settings.
        if ( str == null ){
            LogUtils.log("AdLog", "set config null str ", 0);
            return false;
        }

        try {
            // parse config
            this.config = new JSONObject(str);

            JSONArray jplacementList = this.config.optJSONArray("placeList");
            if (jplacementList == null)
            {
                LogUtils.log("AdLog", "AdverManager can not find valid placelist tag in config", 1);
                return false;
            }

            for (int i = 0, count = jplacementList.length(); i < count; i++)
            {
                JSONObject jplacement = jplacementList.optJSONObject(i);
                if (null == jplacement)
                {
                    LogUtils.log("AdLog", "AdverManager config can not find valid placement", 1);
                    continue;
                }

                // placement is the key of map
                String strPlacement = jplacement.optString("placement");
                if (strPlacement == null )
                    continue;

                // An existing Placement is reconfigured in place, so a listener set on it survives
                // a reload; a new name gets a new Placement.
                if (this.placements.containsKey(strPlacement))
                    this.placements.get(strPlacement).parseConfig(jplacement);
                else
                {
                    Placement placement = new Placement(strPlacement, jplacement, this.debugMode);
                    this.placements.put(strPlacement, placement);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
