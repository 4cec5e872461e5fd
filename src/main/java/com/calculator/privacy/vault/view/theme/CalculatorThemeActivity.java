/*
 * Keypad buttons route through onKeyClick into the formula field, and "=" passes the text to
 * ExpressionEvaluator. When the evaluator returns neither a value nor an error, the text is
 * encrypted with DesCipher and compared with the stored real and sham PINs from UserStore. A match
 * goes to PinPresenter. The activity is also the StartView, whose openVault and openFakeVault set
 * the login preferences and, apart from the re-lock case, start AlbumMainActivity as a fresh task.
 * Storage permission is requested at creation with request code 201, and without it the user is
 * sent to the home screen.
 */
package com.calculator.privacy.vault.view.theme;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.user.presenter.PinPresenter;
import com.calculator.privacy.vault.user.presenter.PinPresenterImpl;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.user.view.StartView;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.PermissionUtils;
import com.calculator.privacy.vault.view.AlbumMainActivity;
import com.calculator.privacy.vault.view.BaseLockActivity;

/**
 * The lock screen in calculator disguise. "=" evaluates the formula; a plain number cannot be
 * evaluated, and there it is checked as the PIN, the way PinCodeActivity checks it.
 */
public class CalculatorThemeActivity extends BaseLockActivity implements StartView {

    private EditText formula;
    private TextView result;
    private SymbolLocalizer symbols;
    private ExpressionEvaluator evaluator;
    /**
     * Built with this activity as its view and detached in onDestroy.
     */
    private PinPresenter presenter;
    /**
     * Puts typed input into the stored encrypted form for comparison, and is passed on to the
     * presenter after a match.
     */
    private DesCipher pinHasher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_theme);
        symbols = new SymbolLocalizer(this);
        evaluator = new ExpressionEvaluator(symbols);
        pinHasher = new DesCipher();
        presenter = new PinPresenterImpl(this);
        result = findViewById(R.id.result);
        formula = findViewById(R.id.formula);
        // A text set from code (a result, or the cleared formula) is not modified: a digit typed
        // next replaces it, an operator extends it.
        formula.setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                // Every setText on the field goes through this factory, so results and the cleared
                // text all become ExpressionEditable instances sharing the one symbol table.
                return new ExpressionEditable(source, symbols, false);
            }
        });
        // Setting text only after installing the factory means the field starts as an
        // ExpressionEditable; the other order would leave a plain editable.
        formula.setText("");
        // 201 is the only request code onStorageResult accepts; any other code sends the user
        // home.
        if (!PermissionUtils.hasStoragePermission()) {
            PermissionUtils.requestStoragePermission(this, 201);
        }
    }

    /**
     * The keypad's onClick: "=", delete and clear act on the formula, every other key appends its
     * label.
     */
    public void onKeyClick(View view) {
        switch (view.getId()) {
            case R.id.calc_equal:
                // Captured before evaluation, so the fallback branch can put back exactly what was
                // typed.
                final String text = formula.getText().toString();
                evaluator.evaluateWithCallback(text, new ExpressionEvaluator.EvaluationCallback() {
                    @Override
                    public void onEvaluated(String value, int errorResourceId) {
                        // -1 means no error; any other value is a string resource shown in the
                        // result line, and the formula is left as typed.
                        if (errorResourceId != -1) {
                            result.setText(errorResourceId);
                        } else if (value != null) {
                            // A result replaces the formula and clears the error line.
                            formula.setText(value);
                            result.setText("");
                        } else {
                            // Nothing to evaluate: the number stands as the result.
                            formula.setText(text);
                            // The field shows localized symbols; toInternal converts them back
                            // before hashing, so the comparison sees the internal form.
                            checkPin(symbols.toInternal(text));
                        }
                    }
                });
                break;
            case R.id.calc_del:
                Editable editable = formula.getText();
                if (editable.length() > 0) {
                    // Removes the last character; an empty field is left alone.
                    editable.delete(editable.length() - 1, editable.length());
                }
                break;
            case R.id.calc_clear:
                formula.setText("");
                result.setText("");
                break;
            default:
                // Every other key must be a Button, because its visible label is the text
                // appended.
                formula.append(((Button) view).getText());
                break;
        }
    }

    /**
     * Real PIN first; the fake PIN only while the fake vault is on. Anything else stays a number.
     */
    private void checkPin(String input) {
        // Both stored values are in encrypted form: the input is encrypted with the same DesCipher
        // and compared with them, and the plain input goes to the presenter only after a match.
        String savedPin = UserStore.getInstance().getRealPin();
        String shamPin = UserStore.getInstance().getShamPin();
        // The real PIN is checked first, so if both stored values were equal the real vault would
        // open.
        if (pinHasher.encrypt(input).equals(savedPin)) {
            presenter.verifyRealPin(input, pinHasher);
        } else if (AppPreferences.getInstance().isFakeAlbumOpen(AppPreferences.getInstance().getUserName())
                && pinHasher.encrypt(input).equals(shamPin)) {
            // The sham PIN counts only while the fake album is on for the current user name;
            // otherwise the input is left as a plain number.
            presenter.verifyShamPin(input, pinHasher);
        }
    }

    @Override
    public final void openVault() {
        // The login flag is set and the re-login flag cleared before any branch, so every path
        // leaves the same login state.
        AppPreferences.getInstance().setLogin();
        AppPreferences.getInstance().clearReLogin();
        Intent intent;
        // A pending share code from a deep link comes first and opens the album whatever
        // pinPromptEnabled holds.
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getShareCodeFromDeepLink())) {
            // open from share code
            AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
            intent = new Intent(this, AlbumMainActivity.class);
            // CLEAR_TASK together with NEW_TASK replaces the whole task, so Back from the album
            // does not return to this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (!pinPromptEnabled) {
            // Re-lock: this screen sits over the vault, which finishing reveals.
            pinPromptEnabled = true;
        } else {
            // Stores true for this user, where openFakeVault stores false.
            AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
            intent = new Intent(this, AlbumMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Every branch finishes this screen, including the re-lock branch, where nothing new is
        // started.
        finish();
    }

    @Override
    public final void openFakeVault() {
        // Unlike openVault, this path always sets pinPromptEnabled and always starts the album,
        // with no share-code or re-lock branch.
        pinPromptEnabled = true;
        AppPreferences.getInstance().setLogin();
        AppPreferences.getInstance().clearReLogin();
        AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), false);
        Intent intent = new Intent(this, AlbumMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    // Only a matching PIN reaches the presenter, so its other callbacks have nothing to do here.
    @Override
    public final void showWrongPin() {
    }

    @Override
    public final void showEmptyPin() {
    }

    @Override
    public final void createUser(String userName) {
    }

    @Override
    public final void showInvalidLength() {
    }

    @Override
    public final void showPinMismatch() {
    }

    @Override
    public final void finishWithRealPin() {
    }

    @Override
    public final void finishView() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission dialog result and a returned activity both go through the same check for
        // code 201.
        onStorageResult(requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onStorageResult(requestCode);
    }

    private void onStorageResult(int requestCode) {
        // With permission granted, this sets up the hidden-file database, starts the cache clear
        // and creates the UserStore singleton; getInstance is called only to create it. A denial
        // with code 201, or any other request code, takes the else branch.
        if (requestCode == 201 && PermissionUtils.hasStoragePermission()) {
            HiddenFileDatabase.init(this);
            SessionPresenter.clearCacheAsync();
            UserStore.getInstance();
        } else {
            goHome();
        }
    }

    private void goHome() {
        // Opens the launcher and then finishes, so the user lands on the home screen rather than
        // on an earlier activity of this task.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }
}
