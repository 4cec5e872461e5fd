/*
 * Checks PINs against user_table through UserStore, using the user name from AppPreferences.
 * Verification encrypts the entered PIN with the given cipher and compares the result to the
 * stored value. Registration and changes test for non-empty input, then length 3 to 15, then
 * confirmation match, and on success encrypt the PIN. Each call invokes exactly one callback
 * method before returning, and success paths also update AppPreferences.
 */
package com.calculator.privacy.vault.user.verify;

import android.content.ContentValues;
import android.text.TextUtils;

import com.calculator.privacy.vault.user.store.UserRecord;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;

public final class PinCheckerImpl implements PinChecker{
    @Override
    public final void verifyRealPin(String pin, DesCipher cipher, RealPinCallback callback) {
        UserStore store = UserStore.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        UserRecord user = store.queryUser(userName);
        // The emptiness test below is on the encrypted result, not on pin, so onEmpty fires only
        // if the cipher returns null or an empty string.
        String realPin = cipher.encrypt(pin);
        boolean exit = false;
        if (TextUtils.isEmpty(realPin)){
            callback.onEmpty();
            exit = true;
        } else if (!realPin.equals(user.realPinCode)){
            callback.onWrongPin();
            exit = true;
        }
        if (!exit){
            AppPreferences.getInstance().clearReLogin();
            if (realPin.equals(user.realPinCode)) {
                // Records true for the real-PIN path; verifyShamPin records false for the same
                // user.
                AppPreferences.getInstance().setRealPin(userName, true);
                callback.onRealPinMatched();
            }
        }
    }

    @Override
    public final void verifyShamPin(String pin, DesCipher cipher, ShamPinCallback callback) {
        UserStore store = UserStore.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        boolean exit = false;
        UserRecord user = store.queryUser(userName);
        String shamPin = cipher.encrypt(pin);
        if(TextUtils.isEmpty(shamPin)){
            callback.onEmpty();
            exit = true;
        }else if(!shamPin.equals(user.shamPinCode)){
            callback.onWrongPin();
            exit = true;
        }
        if(!exit) {
            AppPreferences.getInstance().clearReLogin();
            if (shamPin.equals(user.shamPinCode)) {
                AppPreferences.getInstance().setRealPin(userName, false);
                callback.onShamPinMatched();
            }
        }
    }

    @Override
    public final void registerUser(String realPin, String confirmPin, DesCipher cipher, RegisterCallback callback) {
        UserStore store = UserStore.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        boolean exit = false;
        // Checks stop at the first failure: "12" gives onInvalidLength even if confirmPin differs,
        // while "1234" with confirmation "1243" gives onMismatch. Lengths 3 and 15 both pass.
        if (TextUtils.isEmpty(realPin)){
            callback.onEmpty();
            exit = true;
        }else if(realPin.length()<3 || realPin.length()>15){
            callback.onInvalidLength();
            exit = true;
        }else if (!realPin.equals(confirmPin)){
            callback.onMismatch();
            exit = true;
        }
        if(!exit) {
            AppPreferences.getInstance().setPinSet(userName);
            AppPreferences.getInstance().setRealPin(userName, true);
            // Writes the encrypted PIN into the existing row for userName; updateRealPin inserts
            // no row.
            store.updateRealPin(userName, cipher.encrypt(realPin));
            callback.onRegistered();
        }
    }

    @Override
    public final void validateNewPin(String newRealPin, String confirmRealPin, DesCipher cipher, NewPinCallback callback) {
        UserStore store = UserStore.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        boolean exit = false;
        if (TextUtils.isEmpty(newRealPin)){
            callback.onEmpty();
            exit = true;
        }else if(newRealPin.length()<3 || newRealPin.length()>15){
            callback.onInvalidLength();
            exit = true;
        }else if (!newRealPin.equals(confirmRealPin)){
            callback.onMismatch();
            exit = true;
        }
        if(!exit) {
            // Nothing is stored here; the encrypted PIN goes to the callback, and the receiver
            // decides what to do with it.
            callback.onValid(cipher.encrypt(newRealPin));
        }
    }

    @Override
    public final void changeShamPin(String newShamPin, String confirmShamPin, DesCipher cipher, PinChangeCallback callback) {
        UserStore store = UserStore.getInstance();
        String userName = AppPreferences.getInstance().getUserName();
        boolean exit = false;
        if (TextUtils.isEmpty(newShamPin)){
            callback.onEmpty();
            exit = true;
        }else if(newShamPin.length()<3 || newShamPin.length()>15){
            callback.onInvalidLength();
            exit = true;
        }else if (!newShamPin.equals(confirmShamPin)){
            callback.onMismatch();
            exit = true;
        }
        if(!exit) {
            // Writes through UserStore's public database field, changing only shamPinCode in this
            // user's row.
            String shamPin = cipher.encrypt(newShamPin);
            ContentValues values = new ContentValues();
            values.put("shamPinCode", shamPin);
            store.database.update("user_table", values, "userName=?", new String[]{userName});
            callback.onChanged();
        }
    }
}
