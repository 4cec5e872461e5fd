/*
 * Runs the app's first screen. It starts the ad manager, clears the first-start flag and sends a
 * logged-in user straight on to either the calculator-themed screen or the PIN screen. A new user
 * sees a sign-up button and a privacy notice whose clause is a tappable link. Sign-up needs
 * storage permission. If the permission is already held, the PIN screen opens at once. If it is
 * granted after the request with code 101, the hidden-file database, the cache clearing and the
 * user store are set up first. The back key leaves to the home screen.
 */
package com.calculator.privacy.vault.user.view;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ads.manager.AdManager;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.PermissionUtils;
import com.calculator.privacy.vault.util.UrlOpener;
import com.calculator.privacy.vault.util.bannerview.ViewFlow;
import com.calculator.privacy.vault.view.BaseLockActivity;
import com.calculator.privacy.vault.view.theme.CalculatorThemeActivity;

public class StartActivity extends BaseLockActivity implements View.OnClickListener {

    private ViewFlow viewFlow;
    /**
     * Disabled just before leaving, so a second tap cannot start the PIN screen twice.
     */
    private Button signUpButton;
    private TextView privacyPolicyText;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request code 101 if the result arrives here. onRequestPermissionsResult runs the
        // same steps, so any change must be made in both.
        if (requestCode == 101 &&
                PermissionUtils.hasStoragePermission()) {
            // Unlike the already-held path in onClick, this path opens the hidden-file database
            // itself. UserStore.getInstance() is then called only for its side effect, and its
            // result is discarded.
            HiddenFileDatabase.init(StartActivity.this);
            SessionPresenter.clearCacheAsync();
            UserStore.getInstance();
            signUpButton.setEnabled(false);
            startActivity(new Intent(StartActivity.this, PinCodeActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up:
                // With permission already held, CalculatorApplication opened the database at start.
                if (PermissionUtils.hasStoragePermission()) {
                    signUpButton.setEnabled(false);
                    startActivity(new Intent(StartActivity.this, PinCodeActivity.class));
                    finish();
                } else {
                    // Nothing more happens until the code-101 result comes back through one of the
                    // two result callbacks.
                    PermissionUtils.requestStoragePermission(StartActivity.this, 101);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The timing logs record only milliseconds around the ad manager's init call and do not
        // affect behaviour.
        long startLoadAdvertisementsTime = System.currentTimeMillis();
        Log.d("AdvertisementsManager", "Start init " + startLoadAdvertisementsTime);
        AdManager.getInstance(this).init(true);
        long initFinish = System.currentTimeMillis();
        Log.d("AdvertisementsManager", "after init " + initFinish + " delta time " + (initFinish - startLoadAdvertisementsTime));

        long loadAdvertisementsTime = System.currentTimeMillis();
        Log.d("AdvertisementsManager", "after load " + loadAdvertisementsTime + " delta time " + (loadAdvertisementsTime - initFinish));


        // Only the first launch sees true here; after the update, later launches skip this.
        if (AppPreferences.getInstance().isFirstStart()) {
            AppPreferences.getInstance().updateFirstStart();
        }

        // setStatusBarColor exists only from Lollipop, so older devices keep the theme's default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        viewFlow = (ViewFlow) findViewById(R.id.vp);
        signUpButton = findViewById(R.id.btn_sign_up);

        // A logged-in user goes to the calculator-themed screen if their user name has that theme
        // on, otherwise to the PIN screen. finish() does not return from onCreate, so the setup
        // below still runs on this finishing activity.
        if (AppPreferences.getInstance().isLogin()) {
            Intent intent;
            if (AppPreferences.getInstance().isUseCalculateTheme(AppPreferences.getInstance().getUserName()))
                intent = new Intent(StartActivity.this, CalculatorThemeActivity.class);
            else
                intent = new Intent(StartActivity.this, PinCodeActivity.class);
            startActivity(intent);
            finish();
        }
        signUpButton.setOnClickListener(this);

        privacyPolicyText = findViewById(R.id.start_app_privacy_policy_text);
        String clause = getString(R.string.privacy_clause);
        String fullText = getString(R.string.start_app_privacy_policy_hint, clause);
        SpannableStringBuilder spanText = new SpannableStringBuilder(fullText);

        // indexOf gives -1 when the formatted text lacks the clause, and endPos can still be
        // non-negative then, so the startPos test is what rules out a missing clause. For example,
        // a 14-character clause starting at 29 gives a span from 29 to 43.
        int startPos = fullText.indexOf(clause);
        int endPos = startPos + clause.length();
        if (!(startPos < 0 || endPos < 0)) {
            // Tapping the clause clears focus from the text view and opens the privacy policy
            // address through UrlOpener.
            spanText.setSpan(new ClickableSpan() {
                @Override
                public final void onClick(View view) {
                    view.clearFocus();
                    UrlOpener.openUrl(StartActivity.this, "https://vaultapp.example/privacy");
                }
            }, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colours the same range as the clickable span, so only the clause stands out.
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        privacyPolicyText.setFocusableInTouchMode(true);
        privacyPolicyText.setText(spanText);
        privacyPolicyText.setLongClickable(false);
        // The listener returns true, which consumes the long press, and clears focus.
        privacyPolicyText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                view.clearFocus();
                return true;
            }
        });
        // Taps reach the ClickableSpan only through LinkMovementMethod; without it the clause
        // would not respond.
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());

        // Passes the launch intent through onNewIntent, which here only calls super.
        onNewIntent(getIntent());
    }

    // The back key sends the user to the home screen and closes this screen.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super still runs after finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            StartActivity.this.startActivity(intent);
            StartActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If permission was denied, nothing happens and the button stays enabled for another try.
        if (requestCode == 101 && PermissionUtils.hasStoragePermission()) {
            HiddenFileDatabase.init(StartActivity.this);
            SessionPresenter.clearCacheAsync();
            UserStore.getInstance();
            signUpButton.setEnabled(false);
            startActivity(new Intent(StartActivity.this, PinCodeActivity.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
