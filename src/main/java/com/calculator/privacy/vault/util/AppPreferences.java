/*
 * Reads and writes the app's flags, counters and strings in one private SharedPreferences file
 * named "smartcalculatorconfig". getInstance lazily builds one shared object, whose constructor
 * opens the file and keeps a single editor that every setter reuses. Most keys are scoped to an
 * account by putting a caller-supplied snapshot or user name in front of a fixed suffix. A few
 * keys, such as isLogin, isFirstStart and PinCodeErrorCount, are global. Each setter commits right
 * after its put, and each getter returns the same default it hands to SharedPreferences when
 * mPrefs is null.
 */
package com.calculator.privacy.vault.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calculator.privacy.vault.CalculatorApplication;

public final class AppPreferences {

    /**
     * Created on the first getInstance call. The constructor is public as well, so other instances
     * can exist alongside this one.
     */
    private static AppPreferences sInstance = null;

    /**
     * Field initializers run before the constructor body, so CalculatorApplication.getInstance()
     * must already return the application when the first instance is built; if it returns null,
     * the getSharedPreferences call in the constructor throws.
     */
    private Context mContext = CalculatorApplication.getInstance();
    public SharedPreferences mPrefs;
    /**
     * One editor shared by all setters, and every setter in this class commits right after its
     * put, so no change waits for a later call.
     */
    public SharedPreferences.Editor mEditor;

    public AppPreferences(){
        // For a new object mPrefs is always null at this point, so each construction opens the
        // file and takes its own editor.
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences("smartcalculatorconfig",
                    Context.MODE_PRIVATE);
            mEditor = mPrefs.edit();
        }
    }


    public static AppPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
        }
        return sInstance;
    }

    public final void setMemory(String memory) {
        if (mEditor != null) {
            mEditor.putString("memory", memory);
            // commit writes synchronously before returning, and its success flag is ignored here.
            mEditor.commit();
        }
    }

    public final String getCurrentExpress() {
        if (mPrefs != null) {
            return mPrefs.getString("currentExpress", "");
        }

        return "";
    }

    /**
     * The key is the snapshot followed by "_isRealPin", so for snapshot "u1" the key is
     * "u1_isRealPin"; the other per-snapshot methods build their keys the same way.
     */
    public final void setRealPin(String snapshot, boolean isReal) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isRealPin", isReal).commit();
        }
    }

    public final boolean isRealPin(String snapshot) {
        if (mPrefs != null) {
            // Defaults to true, so a snapshot with no stored value counts as real until setRealPin
            // writes false.
            return mPrefs.getBoolean(snapshot + "_isRealPin", true);
        }
        return true;
    }

    public final boolean isLogin() {
        if (mPrefs != null) {
            return mPrefs.getBoolean("isLogin", false);
        }
        return false;
    }

    /**
     * Sets the global isLogin key to true; no method in this class writes it back to false.
     */
    public final void setLogin() {
        if (mEditor != null) {
            mEditor.putBoolean("isLogin", true).commit();
        }
    }

    public final void setFakeAlbumOpen(String snapshot,boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_fakeAlbumIsOpen", b).commit();
        }
    }

    public final boolean isFakeAlbumOpen(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_fakeAlbumIsOpen", false);
        }
        return false;
    }

    /**
     * isShotSample reads true for every snapshot until this writes false, and nothing in this
     * class sets it back to true.
     */
    public final void disableShotSample(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isShotSample", false).commit();
        }
    }

    public final boolean isShotSample(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isShotSample", true);
        }

        return true;
    }

    /**
     * A global counter shared by all users. The caller passes the new total, so an increment means
     * reading getPinCodeErrorCount, adding one and writing the result here.
     */
    public final void setPinCodeErrorCount(int count) {
        if (mEditor != null) {
            mEditor.putInt("PinCodeErrorCount", count).commit();
        }
    }

    public final int getPinCodeErrorCount() {
        if (mPrefs != null) {
            // Returns 0 until a count has been stored.
            return mPrefs.getInt("PinCodeErrorCount", 0);
        }
        return 0;
    }

    public final void setPinSet(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isSetPin", true).commit();
        }
    }

    public final void setReturnFromTrueSnapshotDetail(boolean isReturn) {
        if (mEditor != null) {
            mEditor.putBoolean("isReturnFromTrueSnapshotDetail",isReturn);
            mEditor.commit();
        }
    }

    public final void setShamPinSet(String snapshot,boolean isSet) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isSetShamPin", isSet).commit();
        }
    }

    /**
     * This builds the same key as setShamPinSet, so the userName passed here must equal the
     * snapshot passed there to read the stored value back.
     */
    public final boolean isShamPinSet(String userName) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(userName + "_isSetShamPin", false);
        }
        return false;
    }

    public final void setResetShamPin(String snapshot,boolean isSet) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isResetShamPin", isSet).commit();
        }
    }

    /**
     * Only ever writes true, so once it is set for a snapshot, this class cannot turn the flag off
     * again.
     */
    public final void setFakeAlbumAllowed(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_fakeAlbumIsAllowed", true).commit();
        }
    }

    /**
     * Reads the key written by setFakeAlbumAllowed; the argument must match that method's snapshot
     * string.
     */
    public final boolean isFakeAlbumAllowed(String userName) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(userName + "_fakeAlbumIsAllowed", false);
        }
        return false;
    }

    public final void setOpenDetection(String snapshot,boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isOpenDetection", b).commit();
        }
    }

    public final boolean isOpenDetection(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isOpenDetection", false);
        }
        return false;
    }

    public final boolean isOpenDetectionAllowed(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isOpenDetectionAllowed", false);
        }
        return false;
    }

    public final void setUseCalculateTheme(String snapshot,boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isUseCalculateTheme", b).commit();
        }
    }

    public final boolean isUseCalculateTheme(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isUseCalculateTheme", false);
        }
        return false;
    }

    public final boolean isUseCalculateThemeAllowed(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isUseCalculateThemeAllowed", false);
        }
        return false;
    }

    public final void setFirstStartTime(String snapshot,long time) {
        if (mEditor != null) {
            mEditor.putLong(snapshot + "_FirstStartTime", time).commit();
        }
    }

    public final long getFirstStartTime(String snapshot) {
        if (mPrefs != null) {
            // Returns 0 when no start time has been stored for the snapshot.
            return mPrefs.getLong(snapshot + "_FirstStartTime", 0);
        }
        return 0;
    }

    public final void setRandomPinSettingOpen(String snapshot,boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_randomPinSettingIsOpen", b).commit();
        }
    }

    public final boolean isRandomPinSettingOpen(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_randomPinSettingIsOpen", false);
        }
        return false;
    }

    public final String getUserName() {
        if (mPrefs != null) {
            return mPrefs.getString("userName","");
        }

        return "";
    }

    public final void setPrintFingerOpen(String snapshot,boolean b) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isPrintFingerOpen", b).commit();
        }
    }

    public final boolean isPrintFingerOpen(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isPrintFingerOpen", false);
        }
        return false;
    }

    /**
     * Only ever writes true, so the flag is one-way for each snapshot.
     */
    public final void setEnterAppByCalculator(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isEnterAppByCalculator", true).commit();
        }
    }

    public final boolean isEnterAppByCalculator(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isEnterAppByCalculator", false);
        }
        return false;
    }

    /**
     * The rate-us counters and flags are global rather than per user, and they read 0 or false
     * until written.
     */
    public final int getRateUsDialogPoppedUpTimes() {
        if (mPrefs != null) {
            return mPrefs.getInt("RateUsDialogPoppedUpTimes", 0);
        }

        return 0;
    }

    public final boolean isRateUsDialogClicked() {
        if (mPrefs != null) {
            return mPrefs.getBoolean("isRateUsDialogClicked", false);
        }

        return false;
    }

    public final void setGeneralGuidedRateUsDialogPoppedUp() {
        if (mEditor != null) {
            mEditor.putBoolean("isGeneralGuidedRateUsDialogPoppedUp",true);
            mEditor.commit();
        }
    }

    public final void clearReLogin() {
        if (mEditor != null) {
            mEditor.putBoolean("isReLogin", false).commit();
        }
    }

    /**
     * A per-snapshot counter that reads 0 until a value is stored under the snapshot's key.
     */
    public final int getShowWarningIconCount(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getInt(snapshot + "_showWarningIconCount", 0);
        }
        return 0;
    }

    /**
     * Defaults to true, so tips show for any user name that has no stored value.
     */
    public final boolean isShowSharedTips(String userName) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(userName + "_isShowSharedTips", true);
        }
        return true;
    }

    public final void setClickFingerSetting(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isClickFingerSetting", true).commit();
        }
    }

    public final boolean isClickFingerSetting(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isClickFingerSetting", false);
        }
        return false;
    }

    /**
     * A global flag: true until updateFirstStart is called once.
     */
    public final boolean isFirstStart() {
        if (mPrefs != null) {
            return mPrefs.getBoolean("isFirstStart", true);
        }
        return true;
    }

    /**
     * Writes false to the global flag, so isFirstStart returns false from then on.
     */
    public final void updateFirstStart() {
        if (mEditor != null) {
            mEditor.putBoolean("isFirstStart", false).commit();
        }
    }

    public final String getShareCodeFromDeepLink() {
        if (mPrefs != null) {
            return mPrefs.getString("ShareCodeFromDeepLink", "");
        }

        return "";
    }

    /**
     * Defaults to true, so the reminder counts as shown for any snapshot until
     * disableRemindRandomPinSetting writes false under this same key.
     */
    public final boolean isShowRemindRandomPinSetting(String snapshot) {
        if (mPrefs != null) {
            return mPrefs.getBoolean(snapshot + "_isShowRemindRandomPinSetting", true);
        }
        return true;
    }

    public final void disableRemindRandomPinSetting(String snapshot) {
        if (mEditor != null) {
            mEditor.putBoolean(snapshot + "_isShowRemindRandomPinSetting", false).commit();
        }
    }
}
