/*
 * Bridges a StartView and a PinChecker: each request method forwards to the checker with this
 * object as the callback, and each callback turns a checker outcome into one StartView call. One
 * class implements all five callback interfaces, so methods with the same signature, such as
 * onEmpty, serve every flow at once. After detach clears the view, outcomes can still arrive but
 * the null checks drop them.
 */
package com.calculator.privacy.vault.user.presenter;

import com.calculator.privacy.vault.user.verify.PinChecker;
import com.calculator.privacy.vault.user.verify.PinCheckerImpl;
import com.calculator.privacy.vault.user.view.StartView;
import com.calculator.privacy.vault.util.DesCipher;

public final class PinPresenterImpl implements PinChecker.RegisterCallback, PinChecker.RealPinCallback, PinChecker.ShamPinCallback, PinChecker.NewPinCallback, PinChecker.PinChangeCallback, PinPresenter {
    private StartView view;
    private PinChecker checker;

    public PinPresenterImpl(StartView startView){
        this.view = startView;
        // Each presenter builds its own PinCheckerImpl and keeps it for its whole life.
        this.checker = new PinCheckerImpl();
    }

    @Override
    public final void registerUser(String realPin, String confirmPin, DesCipher cipher) {
        // Passes this as the RegisterCallback; PinCheckerImpl calls back before returning, so the
        // view call happens inside this call.
        checker.registerUser(realPin, confirmPin, cipher, this);
    }

    @Override
    public final void verifyRealPin(String realPin, DesCipher cipher) {
        checker.verifyRealPin(realPin, cipher, this);
    }

    @Override
    public final void verifyShamPin(String shamPin, DesCipher cipher) {
        checker.verifyShamPin(shamPin, cipher, this);
    }

    @Override
    public final void validateNewPin(String newPin, String confirmPin, DesCipher cipher) {
        checker.validateNewPin(newPin, confirmPin, cipher, this);
    }

    @Override
    public final void changeShamPin(String newPin, String confirmPin, DesCipher cipher) {
        checker.changeShamPin(newPin, confirmPin, cipher, this);
    }

    @Override
    public final void onEmpty() {
        if (view != null){
            view.showEmptyPin();
        }
    }

    @Override
    public final void onInvalidLength() {
        if (view != null){
            view.showInvalidLength();
        }
    }

    @Override
    public final void onMismatch() {
        if (view != null){
            view.showPinMismatch();
        }
    }

    @Override
    public final void onRegistered() {
        if (view != null){
            view.finishWithRealPin();
        }
    }

    @Override
    public final void onWrongPin() {
        if (view != null){
            view.showWrongPin();
        }
    }

    @Override
    public final void onRealPinMatched() {
        if (view != null){
            view.openVault();
        }
    }

    @Override
    public final void onShamPinMatched() {
        if (view != null){
            view.openFakeVault();
        }
    }

    /**
     * Receives the encrypted new real PIN from validateNewPin; the checker stores nothing in that
     * flow, so creating the user is left to the view.
     */
    @Override
    public final void onValid(String encryptedPin) {
        if (view != null){
            view.createUser(encryptedPin);
        }
    }

    @Override
    public final void onChanged() {
        if (view != null){
            view.finishView();
        }
    }

    @Override
    public final void detach(){
        view = null;
    }
}
