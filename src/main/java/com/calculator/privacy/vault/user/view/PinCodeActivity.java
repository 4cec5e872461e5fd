/*
 * The vault's lock screen. A custom digit pad builds a PIN in pinBuffer and mirrors it into the
 * hidden pinInput field. The confirm key, or a match spotted by the text watcher, hands the entry
 * to PinPresenter to check a real or sham PIN or to register a new one. Mode flags read in
 * onCreate from AppPreferences and the launching intent pick the branch that onClick and the
 * watcher take: changing the PIN, setting or resetting the sham PIN, unlocking, or first setup.
 * Within a mode, pinStep separates first entry from confirmation, and the presenter reports back
 * through the StartView callbacks that open the real or fake vault or show error feedback.
 * Fingerprint listening starts only once storage permission is held and stops in onStop, and
 * failed entries are logged through LoginRecordManager when it is enabled.
 */
package com.calculator.privacy.vault.user.view;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.fingerprint.FingerprintAuthenticator;
import com.calculator.privacy.vault.fingerprint.FingerprintCallback;
import com.calculator.privacy.vault.fingerprint.FingerprintSupport;
import com.calculator.privacy.vault.model.account.AccountInfo;
import com.calculator.privacy.vault.model.account.Credentials;
import com.calculator.privacy.vault.presenter.SessionPresenter;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;
import com.calculator.privacy.vault.intrusion.PreviewSurface;
import com.calculator.privacy.vault.task.ads.AdManager;
import com.calculator.privacy.vault.user.presenter.PinPresenter;
import com.calculator.privacy.vault.user.presenter.PinPresenterImpl;
import com.calculator.privacy.vault.user.ripple.RippleView;
import com.calculator.privacy.vault.user.store.UserRecord;
import com.calculator.privacy.vault.user.store.UserStore;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.DesCipher;
import com.calculator.privacy.vault.util.HiddenFileDatabase;
import com.calculator.privacy.vault.util.PermissionUtils;
import com.calculator.privacy.vault.view.AlbumMainActivity;
import com.calculator.privacy.vault.view.BaseLockActivity;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

/**
 * Serves as the click listener for every keypad key and as the StartView that PinPresenterImpl
 * calls back into with results.
 */
public class PinCodeActivity extends BaseLockActivity implements View.OnClickListener, StartView {

    private ImageView logoIcon;

    private EditText pinInput;
    /**
     * Holds one dot view per digit in pinBuffer. appendDigit adds a dot, the delete key removes
     * the last one, and the end of the shake animation clears them all.
     */
    private LinearLayout pinDotLayout;

    // All pin key views.
    private TextView zeroLabel;
    private TextView oneLabel;
    private TextView twoLabel;
    private TextView threeLabel;
    private TextView fourLabel;
    private TextView fiveLabel;
    private TextView sixLabel;
    private TextView sevenLabel;
    private TextView eightLabel;
    private TextView nineLabel;

    /**
     * A tapped key enters the text of its matching label, not a fixed digit. When onStart shuffles
     * the labels, the value entered therefore follows what the user sees on the key.
     */
    private RippleView digit0Button;
    private RippleView digit1Button;
    private RippleView digit2Button;
    private RippleView digit3Button;
    private RippleView digit4Button;
    private RippleView digit5Button;
    private RippleView digit6Button;
    private RippleView digit7Button;
    private RippleView digit8Button;
    private RippleView digit9Button;
    private RippleView confirmButton;
    private RippleView deleteButton;

    /**
     * While this plays, every key is disabled. When it ends, the buffer, the dots and the input
     * text are cleared so the next entry starts empty.
     */
    private Animation shakeAnimation;

    /**
     * Created in onCreate with this activity as its view, and detached in onDestroy.
     */
    private PinPresenter presenter;

    // Properties.
    private DesCipher pinHasher;
    /**
     * Created lazily in onStart or in the permission callbacks and reused afterwards, so listening
     * can start in whichever of them runs once permission is held.
     */
    private FingerprintAuthenticator fingerprintHelper;

    /**
     * Comes from the isChangePin intent extra. In this mode step 0 checks the old PIN, step 1
     * takes the new PIN and step 2 confirms it.
     */
    private boolean changingPin;
    /**
     * Read from the per-user "_isSetPin" preference. It selects unlock mode when no sham or change
     * flow is active.
     */
    private boolean pinSet;
    /**
     * Comes from the isSetRandomPin intent extra. It suppresses fingerprint unlock, and it makes
     * openVault only finish instead of opening the album.
     */
    private boolean randomPinSet;
    /**
     * Together, fakeAlbumOpen with shamPinSet false, or resettingShamPin true, puts the screen
     * into sham-PIN setup, which takes priority over unlocking.
     */
    private boolean fakeAlbumOpen;
    private boolean shamPinSet;
    private boolean resettingShamPin;

    /**
     * Ensures the head banner ad is requested at most once for each activity instance, however
     * often onResume runs.
     */
    private boolean bannerShown;
    private boolean reLogin;

    private TextView fingerprintRemindText;

    // Digits entered so far.
    private String pinBuffer = "";
    /**
     * Set to 0 for a first entry and raised by one on each accepted step. showPinHint can
     * overwrite it, so showPinMismatch decides which step the user returns to.
     */
    private int pinStep = 0;

    // Case indicate that waiting for fingerprint response.
    private boolean fingerprintWaiting = false;
    /**
     * Failed PINs and fingerprint failures are recorded here, but only while
     * LoginRecordManager.isEnabled() returns true.
     */
    private LoginRecordManager recordManager;
    /**
     * Added to surface_view_container in onCreate and assigned to recordManager.preview.
     */
    private PreviewSurface previewSurface;
    /**
     * A shuffle of 0 to 9 built in onStart. Entry i is the digit shown on key item_i.
     */
    private int[] randomDigits;
    private LinearLayout surfaceContainer;
    /**
     * Its click listener is empty. refreshMenuState returns early while this is still null.
     */
    private View moreButton;

    // First entry of a new pin, kept for confirmation.
    private String firstPin;
    /**
     * Fingerprint results arrive here. A failure is logged like a wrong PIN, and a success follows
     * the same route as a correct real PIN in openVault.
     */
    private FingerprintCallback fingerprintCallback = new FingerprintCallback() {
        @Override
        public final void onFailed() {
            // Records the literal "fingerprint" instead of a typed value, so fingerprint failures
            // can be told apart in the log.
            if (LoginRecordManager.isEnabled()) {
                recordManager.addRecord("fingerprint");
            }
        }

        @Override
        public final void onSucceeded() {
            AppPreferences appPreferences = AppPreferences.getInstance();
            String userName = AppPreferences.getInstance().getUserName();
            if (appPreferences.mEditor != null) {
                // Stores a per-user flag marking that this login used a fingerprint.
                appPreferences.mEditor.putBoolean(userName + "_isSuccessEnterByFingerprint", true).commit();
            }
            AppPreferences.getInstance().setLogin();
            AppPreferences.getInstance().clearReLogin();
            // A pending share code from a deep link always opens the real album in a fresh task,
            // whatever pinPromptEnabled holds.
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getShareCodeFromDeepLink())) {
                // open from share code
                AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
                Intent intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // If pinPromptEnabled is false, the first success only sets it and finishes
                // without starting AlbumMainActivity. Later successes open the album in a fresh
                // task.
                if (!pinPromptEnabled) {
                    pinPromptEnabled = true;
                } else {
                    AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
                    Intent intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
            // Every success path closes this screen, whether or not an album activity was started.
            finish();
        }
    };

    /**
     * show pin code set hint
     *
     * @param hint hint text.
     * @param step : flag indicate confirm or create new pin code.
     */
    private void showPinHint(String hint, int step) {
        // The watcher reacts to setText("") by making pinInput visible, so hiding it afterwards
        // keeps it hidden until the shake animation's end restores it.
        pinInput.setHint(hint);
        pinInput.setText("");
        pinInput.setVisibility(View.GONE);
        pinStep = step;
    }

    /**
     * Show clicked number on pin view.
     *
     * @param text Ui text.
     */
    private void appendDigit(String text) {
        // Caps the PIN at 10 digits: at 9 stored digits one more is added, and at 10 further taps
        // are ignored. Even then setText still runs, which fires the text watcher again with the
        // same text.
        if (pinBuffer.length() <= 9) {
            pinBuffer += text;
            pinDotLayout.addView(createDotView());
        }
        // Setting the text fires the watcher, so typing the last digit of a stored PIN can unlock
        // without pressing confirm.
        pinInput.setText(pinBuffer);
    }

    /**
     * Create dot view.
     *
     * @return view.
     */
    private View createDotView() {
        View view = new View(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources()
                .getDimension(R.dimen.pin_code_dot_diameter), (int) getResources()
                .getDimension(R.dimen.pin_code_dot_diameter));
        // Only dots after the first get a left margin, so the interval falls between dots and
        // there is no leading gap.
        if (pinDotLayout != null && pinDotLayout.getChildCount() > 0) {
            params.setMargins((int) getResources()
                    .getDimension(R.dimen.pin_code_dot_interval), 0, 0, 0);
        }
        view.setBackgroundDrawable(getResources().getDrawable(R.drawable.pin_code_dot));
        view.setLayoutParams(params);
        return view;
    }

    /**
     * first enter to confirm pin code.
     */
    private void confirmFirstPin() {
        // Accepts 3 to 10 digits as a first entry. For example, "12" turns the dots red and shakes
        // them, with pinStep unchanged. "1234" is kept in firstPin, the confirm hint is shown and
        // pinStep advances.
        firstPin = pinInput.getText().toString();
        if ((firstPin.length() >= 3 && firstPin.length() <= 10)) {
            pinInput.setHint(getString(R.string.confirm_pin_code));
            pinInput.setText("");
            deleteButton.setVisibility(View.GONE);
            pinStep++;
            pinBuffer = "";
            pinDotLayout.removeAllViews();
        } else {
            showErrorDots();
            pinInput.setHint(getString(R.string.enter_pin_code));
            pinInput.setText("");
            pinInput.setVisibility(View.GONE);
        }
    }

    /**
     * Animation and show error line color.
     */
    private void showErrorDots() {
        // Recolours only the dots already shown. The shake animation listener then clears them
        // when the animation ends.
        for (int i = 0; i < pinDotLayout.getChildCount(); i++) {
            //If the result of confirm is not the same, make all dots red
            pinDotLayout.getChildAt(i).setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.pin_code_dot_red));
        }
        pinDotLayout.startAnimation(shakeAnimation);
    }

    private void refreshMenuState() {
        if (moreButton == null) {
            return;
        }
        AppPreferences.getInstance().getPinCodeErrorCount();
    }

    /**
     * Sets the stored wrong-PIN counter back to 0. This runs when the screen is created and
     * whenever the watcher finds a matching PIN.
     */
    private void resetAttemptCount() {
        AppPreferences.getInstance().setPinCodeErrorCount(0);
        refreshMenuState();
    }

    /**
     * Marks the session logged in, stores the user name, clears the first-import and re-login
     * flags, and records that this user has a PIN and is in real mode. It then creates the user's
     * storage if needed and opens the album list.
     */
    @Override
    public final void createUser(String username) {
        AppPreferences.getInstance().setLogin();
        AppPreferences appPreferences = AppPreferences.getInstance();
        if (appPreferences.mEditor != null) {
            appPreferences.mEditor.putString("userName", username).commit();
        }
        if (appPreferences.mEditor != null) {
            appPreferences.mEditor.putBoolean("isFirstImport", false).commit();
        }
        AppPreferences.getInstance().clearReLogin();
        AppPreferences.getInstance().setPinSet(username);
        AppPreferences.getInstance().setRealPin(username, true);
        final UserStore userManager = UserStore.getInstance();
        UserRecord current = userManager.queryUser(username);
        // The result of queryUser is dereferenced, so it must not be null. A new row is written
        // only when that record carries a different userName.
        if (!username.equals(current.userName)) {
            Credentials credentials = new Credentials();
            // 16 random ASCII bytes: VaultFiles uses them as the AES key and as the IV.
            byte[] random = new byte[12];
            // The random bytes become the user's encryKey. NO_WRAP keeps the Base64 text on a
            // single line with no newline characters.
            new SecureRandom().nextBytes(random);
            credentials.user = Base64.encodeToString(random, Base64.NO_WRAP);
            credentials.password = "OldKey";
            AccountInfo accountInfo = new AccountInfo();
            // The current time in milliseconds goes to insertAlbum as the album's identifier,
            // alongside the localized default album name.
            accountInfo.accountName = Long.toString(System.currentTimeMillis());
            accountInfo.accountId = getString(R.string.album_default_name);
            // Adds the default album only when this user has none, so creating the user row never
            // duplicates an existing album.
            if (HiddenFileDatabase.getInstance().getAlbums(username).isEmpty()) {
                HiddenFileDatabase.getInstance().insertAlbum(username, accountInfo.accountName,
                        accountInfo.accountId);
            }
            UserRecord userRecord = new UserRecord();
            userRecord.userName = username;
            userRecord.encryKey = credentials.user;
            ContentValues values = new ContentValues();
            values.put("userName", userRecord.userName);
            values.put("realPinCode", userRecord.realPinCode);
            values.put("shamPinCode", userRecord.shamPinCode);
            values.put("encryKey", userRecord.encryKey);
            values.put("oldEncryKey", userRecord.oldEncryKey);
            userManager.database.insert("user_table", null, values);
        }
        userManager.updateRealPin(username, username);
        // first load main activity.
        Intent intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
        // No task flags are set here, unlike the unlock paths, so the album activity is started on
        // top of the current task.
        startActivity(intent);
        finish();
    }

    @Override
    public final void showWrongPin() {
        // Logs the typed value only when it is non-blank and logging is enabled, then clears the
        // entry through the shake animation.
        String enterPin = pinInput.getText().toString();
        if (enterPin != null && !enterPin.trim().equals("")) {
            if (LoginRecordManager.isEnabled()) {
                recordManager.addRecord(enterPin);
            }
        }
        showErrorDots();
        pinInput.setText("");
        pinInput.setVisibility(View.GONE);
    }

    @Override
    public final void showEmptyPin() {
        // Keeps the current pinStep, so the user retries the same step.
        showErrorDots();
        showPinHint(this.getString(R.string.enter_pin_code), pinStep);
    }

    @Override
    public final void showInvalidLength() {
        showErrorDots();
        showPinHint(this.getString(R.string.enter_pin_code), pinStep);
    }

    @Override
    public final void showPinMismatch() {
        // Returns to step 1 while changing the PIN, which skips a second check of the old PIN.
        // Otherwise it returns to step 0 so the new PIN is entered again from the start.
        showErrorDots();
        showPinHint((changingPin ?
                this.getString(R.string.pin_code_different_error) :
                this.getString(R.string.pin_code_different_error)),
                (changingPin ? 1 : 0));
    }

    @Override
    public final void finishWithRealPin() {
        AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
        finish();
    }

    @Override
    public final void openVault() {
        AppPreferences.getInstance().setLogin();
        AppPreferences.getInstance().clearReLogin();
        Intent intent;
        if (!TextUtils.isEmpty(AppPreferences.getInstance().getShareCodeFromDeepLink())) {
            // open from share code
            AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
            intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // In the random-PIN settings flow a correct PIN only confirms the user and closes this
            // screen; no album activity is started.
            if (randomPinSet) {
                finishWithRealPin();
                return;
            }
            if (!pinPromptEnabled) {
                pinPromptEnabled = true;
            } else {
                AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), true);
                intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        }
        finish();
    }

    @Override
    public final void openFakeVault() {
        pinPromptEnabled = true;
        AppPreferences.getInstance().setLogin();
        AppPreferences.getInstance().clearReLogin();
        AppPreferences.getInstance().setRealPin(AppPreferences.getInstance().getUserName(), false);
        Intent intent = new Intent(PinCodeActivity.this, AlbumMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public final void finishView() {
        AppPreferences.getInstance().setShamPinSet(AppPreferences.getInstance().getUserName(), true);
        AppPreferences.getInstance().setResetShamPin(AppPreferences.getInstance().getUserName(), false);
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
        // Clears the wrong-PIN counter each time the screen is created.
        resetAttemptCount();
        moreButton = findViewById(R.id.action_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
        refreshMenuState();
        logoIcon = (ImageView) findViewById(R.id.logo_pin_icon);
        pinDotLayout = (LinearLayout) findViewById(R.id.pin_code_dot_layout);
        pinInput = (EditText) findViewById(R.id.enterPinCode);
        // Find buttons id.
        zeroLabel = (TextView) findViewById(R.id.zero);
        oneLabel = (TextView) findViewById(R.id.one);
        twoLabel = (TextView) findViewById(R.id.two);
        threeLabel = (TextView) findViewById(R.id.three);
        fourLabel = (TextView) findViewById(R.id.four);
        fiveLabel = (TextView) findViewById(R.id.five);
        sixLabel = (TextView) findViewById(R.id.six);
        sevenLabel = (TextView) findViewById(R.id.seven);
        eightLabel = (TextView) findViewById(R.id.eight);
        nineLabel = (TextView) findViewById(R.id.nine);

        digit0Button = (RippleView) findViewById(R.id.item_0);
        digit1Button = (RippleView) findViewById(R.id.item_1);
        digit2Button = (RippleView) findViewById(R.id.item_2);
        digit3Button = (RippleView) findViewById(R.id.item_3);
        digit4Button = (RippleView) findViewById(R.id.item_4);
        digit5Button = (RippleView) findViewById(R.id.item_5);
        digit6Button = (RippleView) findViewById(R.id.item_6);
        digit7Button = (RippleView) findViewById(R.id.item_7);
        digit8Button = (RippleView) findViewById(R.id.item_8);
        digit9Button = (RippleView) findViewById(R.id.item_9);

        confirmButton = (RippleView) findViewById(R.id.item_confirm);
        deleteButton = (RippleView) findViewById(R.id.item_del);

        pinHasher = new DesCipher();
        // Read the lock state of the current user.
        String id = AppPreferences.getInstance().getUserName();
        AppPreferences appPreferences = AppPreferences.getInstance();
        // If mPrefs is null, every flag read from it defaults to false, which leaves the screen in
        // first-setup mode.
        pinSet = appPreferences.mPrefs != null
                ? appPreferences.mPrefs.getBoolean(id + "_isSetPin", false) : false;
        reLogin = appPreferences.mPrefs != null
                ? appPreferences.mPrefs.getBoolean("isReLogin", false) : false;
        changingPin = getIntent().getBooleanExtra(
                "isChangePin", false);
        randomPinSet = getIntent().getBooleanExtra(
                "isSetRandomPin", false);

        // pin is fake album or not
        fakeAlbumOpen = AppPreferences.getInstance().isFakeAlbumOpen(id);
        shamPinSet = AppPreferences.getInstance().isShamPinSet(id);
        resettingShamPin = appPreferences.mPrefs != null
                ? appPreferences.mPrefs.getBoolean(id + "_isResetShamPin", false) : false;
        fingerprintRemindText = (TextView) findViewById(R.id.fingerprint_remind_text);
        // Picks the screen's mode in a fixed order of priority: change PIN, then sham-PIN setup or
        // reset, then unlock, and finally first-time setup.
        if (changingPin) {
            pinInput.setHint(R.string.please_enter_old_pin);
        } else if ((fakeAlbumOpen && !shamPinSet)
                || resettingShamPin) {
            pinInput.setHint(R.string.please_enter_sham_pin);
        } else if (pinSet) {
            // Only unlock mode waits for a fingerprint. onStart and the permission callbacks check
            // this flag before they start listening.
            fingerprintWaiting = true;
            // The fingerprint icon and reminder appear only when fingerprint unlock is enabled and
            // the random-PIN flow is not active. Otherwise the plain logo is shown.
            if (FingerprintSupport.isFingerprintEnabled()
                    && !randomPinSet) {
                logoIcon.setImageResource(R.mipmap.printfinger);
                fingerprintRemindText.setVisibility(View.VISIBLE);
                pinInput.setHint("");
            } else {
                logoIcon.setImageResource(R.mipmap.logopinicon);
            }
            String userName = AppPreferences.getInstance().getUserName();
            if (appPreferences.mEditor != null) {
                // Sets a per-user warning-icon flag whenever the unlock screen is shown.
                appPreferences.mEditor.putBoolean(userName + "_isShowWarningIcon", true).commit();
            }
        } else {
            pinInput.setHint(this.getString(R.string.set_pin_code_hint));
        }
        Animation scaleAnimation = AnimationUtils.loadAnimation(PinCodeActivity.this, R.anim.logo_icon_anim);
        // Shortens the logo animation to 250 ms. setFillAfter keeps the logo at its final scale
        // once the animation ends.
        scaleAnimation.setDuration(250);
        scaleAnimation.setFillAfter(true);
        logoIcon.startAnimation(scaleAnimation);
        // Set listener.
        digit0Button.setOnClickListener(this);
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);

        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Load shake animation for invalid operation.
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(final Animation animation) {
                // Disables every key while the dots shake, so taps cannot add to a buffer that is
                // about to be cleared.
                deleteButton.setVisibility(View.GONE);
                digit0Button.setEnabled(false);
                digit1Button.setEnabled(false);
                digit2Button.setEnabled(false);
                digit3Button.setEnabled(false);
                digit4Button.setEnabled(false);
                digit5Button.setEnabled(false);
                digit6Button.setEnabled(false);
                digit7Button.setEnabled(false);
                digit8Button.setEnabled(false);
                digit9Button.setEnabled(false);
                confirmButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }

            @Override
            public final void onAnimationEnd(final Animation animation) {
                digit0Button.setEnabled(true);
                digit1Button.setEnabled(true);
                digit2Button.setEnabled(true);
                digit3Button.setEnabled(true);
                digit4Button.setEnabled(true);
                digit5Button.setEnabled(true);
                digit6Button.setEnabled(true);
                digit7Button.setEnabled(true);
                digit8Button.setEnabled(true);
                digit9Button.setEnabled(true);
                confirmButton.setEnabled(true);
                deleteButton.setEnabled(true);
                // Reset pin buffer.
                pinBuffer = "";
                // Remove all dot views.
                pinDotLayout.removeAllViews();
                // Reset text display and make it visible.
                pinInput.setText(pinBuffer);
                pinInput.setVisibility(View.VISIBLE);
            }

            @Override
            public final void onAnimationRepeat(final Animation animation) {
            }
        });
        presenter = new PinPresenterImpl(PinCodeActivity.this);
        // recordManager is null only on first creation, so the preview surface is made once,
        // placed in its container and handed to the record manager.
        if (recordManager == null) {
            recordManager = LoginRecordManager
                    .getInstance();
            previewSurface = new PreviewSurface(this);
            previewSurface.setVisibility(View.VISIBLE);

            surfaceContainer = (LinearLayout) findViewById(R.id.surface_view_container);
            surfaceContainer.removeAllViews();
            surfaceContainer.addView(previewSurface);
            recordManager.preview = previewSurface;
        }
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including the programmatic setText calls made by
                // appendDigit, delete and the error handlers. The stored values are therefore read
                // again each time.
                String savedPin = UserStore.getInstance().getRealPin();
                String shamPin = UserStore.getInstance().getShamPin();
                // The delete key is shown only while digits are entered, and the placeholder field
                // only while the entry is empty.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    pinInput.setVisibility(View.GONE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    pinInput.setVisibility(View.VISIBLE);
                }
                // In setup and change modes there is no automatic check; only the confirm key
                // moves the flow forward.
                if ((fakeAlbumOpen && !shamPinSet)
                        || resettingShamPin || changingPin) {
                } else if (pinSet) {
                    // Unlocks as soon as the typed digits encrypt to the stored real PIN. With a
                    // stored PIN of 1234, the fourth digit triggers verification without confirm.
                    // The sham PIN is compared only while the fake album is enabled.
                    if (pinHasher.encrypt(s.toString()).equals(savedPin)) {
                        // real pin
                        presenter.verifyRealPin(s.toString(), pinHasher);
                        resetAttemptCount();
                    } else if (fakeAlbumOpen
                            && pinHasher.encrypt(s.toString()).equals(shamPin)) {
                        // fake password
                        presenter.verifyShamPin(s.toString(), pinHasher);
                        resetAttemptCount();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        if (!PermissionUtils.hasStoragePermission()) {
            // Request code 201 is the one matched in onRequestPermissionsResult and
            // onActivityResult.
            PermissionUtils.requestStoragePermission(this, 201);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the presenter before the activity is torn down, so later presenter results are
        // not delivered to a destroyed view.
        presenter.detach();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back undoes a half-finished sham setup: an enabled fake album with no sham PIN is
        // switched off, or a pending sham reset is cancelled. The user is then sent to the home
        // screen, not to the previous activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fakeAlbumOpen && !shamPinSet) {
                AppPreferences.getInstance().setFakeAlbumOpen(AppPreferences.getInstance().getUserName(), false);
                AppPreferences.getInstance().setShamPinSet(AppPreferences.getInstance().getUserName(), false);
            } else if (resettingShamPin) {
                AppPreferences.getInstance().setResetShamPin(AppPreferences.getInstance().getUserName(), false);
            }
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            finish();
        }
        // Returns false for every key, so the event is not marked as handled.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume stores the start time for this user. Later resumes measure the seconds
        // elapsed since then.
        Date date = new Date();
        long diff = 0;
        String userName = AppPreferences.getInstance().getUserName();
        long lastEnterAppTime = AppPreferences.getInstance().getFirstStartTime(userName);
        if (lastEnterAppTime == 0) {
            AppPreferences.getInstance().setFirstStartTime(userName, date.getTime());
        } else {
            diff = (date.getTime() - lastEnterAppTime) / 1000;
        }
        // Loads the head banner only after more than 600 seconds, only once per instance, and only
        // when fingerprint unlock is off. For example, a start at T and a resume at T+700 s gives
        // a diff of 700, so the ad is loaded.
        if (((diff > 600) && !bannerShown) && !FingerprintSupport.isFingerprintEnabled()) {
            new AdManager(this, "pincode_activity",
                    (ViewGroup) findViewById(R.id.rl_pinCode_head)).load(this);
            bannerShown = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // When storage permission is now held, the database is initialised, the cache is cleared
        // in the background and the UserStore singleton is touched before fingerprint listening
        // starts. Any other outcome, including another request code, takes the else branch.
        if (requestCode == 201
                && PermissionUtils.hasStoragePermission()) {
            HiddenFileDatabase.init(this);
            SessionPresenter.clearCacheAsync();
            UserStore.getInstance();
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthenticator(fingerprintCallback);
            }
            if (fingerprintWaiting && !randomPinSet && FingerprintSupport.isFingerprintAvailable()) {
                fingerprintHelper.startListening();
            }
        } else {
            // Without permission the screen rolls back a half-finished sham setup, exactly as the
            // back key does, and leaves for the home screen.
            if (fakeAlbumOpen && !shamPinSet) {
                AppPreferences.getInstance().setFakeAlbumOpen(AppPreferences.getInstance().getUserName(), false);
                AppPreferences.getInstance().setShamPinSet(AppPreferences.getInstance().getUserName(), false);
            } else if (resettingShamPin) {
                AppPreferences.getInstance().setResetShamPin(AppPreferences.getInstance().getUserName(), false);
            }
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201
                && PermissionUtils.hasStoragePermission()) {
            HiddenFileDatabase.init(this);
            SessionPresenter.clearCacheAsync();
            UserStore.getInstance();
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthenticator(fingerprintCallback);
            }
            if (fingerprintWaiting && !randomPinSet && FingerprintSupport.isFingerprintAvailable()) {
                fingerprintHelper.startListening();
            }
        } else {
            if (fakeAlbumOpen && !shamPinSet) {
                AppPreferences.getInstance().setFakeAlbumOpen(AppPreferences.getInstance().getUserName(), false);
                AppPreferences.getInstance().setShamPinSet(AppPreferences.getInstance().getUserName(), false);
            } else if (resettingShamPin) {
                AppPreferences.getInstance().setResetShamPin(AppPreferences.getInstance().getUserName(), false);
            }
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_del:
                // Removes the last digit together with its dot. With an empty buffer the tap does
                // nothing.
                if (pinBuffer.length() > 0) {
                    pinBuffer = pinBuffer.substring(0, pinBuffer.length() - 1);
                    LinearLayout dotParent = null;
                    if (pinDotLayout != null && pinDotLayout.getChildCount() > 0) {
                        // The parent of the first dot is pinDotLayout itself, so removeViewAt
                        // drops its last child.
                        dotParent = (LinearLayout) pinDotLayout.getChildAt(0).getParent();
                    }
                    if (dotParent != null) {
                        dotParent.removeViewAt(pinDotLayout.getChildCount() - 1);
                    }
                    pinInput.setText(pinBuffer);
                }
                break;
            case R.id.item_confirm:
                // The stored real and sham values are read again on every confirm, so changes made
                // by the presenter are picked up.
                String savedPin = UserStore.getInstance().getRealPin();
                String shamPin = UserStore.getInstance().getShamPin();
                if (changingPin) {
                    // Step 0 of a PIN change accepts the old PIN only if its encrypted form equals
                    // the stored value and it has 3 to 10 digits. It then asks for the new PIN at
                    // step 1.
                    if (pinStep == 0) {
                        //Verify whether the first password of the user is correct
                        if (savedPin.equals(
                                pinHasher.encrypt(
                                        pinInput.getText().toString()))) {
                            firstPin = pinInput.getText().toString();
                            if (firstPin.length() >= 3 && firstPin.length() <= 10) {
                                pinInput.setHint(this.getString(R.string.please_enter_new_pin));
                                pinInput.setText("");
                                deleteButton.setVisibility(View.GONE);
                                pinStep++;
                                pinBuffer = "";
                                pinDotLayout.removeAllViews();
                            } else {
                                showErrorDots();
                                pinInput.setHint(getString(R.string.enter_pin_code));
                                pinInput.setText("");
                                pinInput.setVisibility(View.GONE);
                            }
                        } else {
                            showErrorDots();
                            // A wrong old PIN keeps pinStep at 0, so the user must try the old PIN
                            // again.
                            showPinHint(this.getString(R.string.old_pin_error),pinStep);
                        }
                    } else if (pinStep == 1) {
                        if (fakeAlbumOpen) {
                            // Rejects a new real PIN when it and the sham PIN are prefixes of each
                            // other. For example, with a sham PIN of 1234, both 123 and 12345 are
                            // refused, because the text watcher would match the shorter one while
                            // the longer one is still being typed.
                            if (pinHasher.decrypt(shamPin).startsWith(pinInput.getText().toString())
                                    || pinInput.getText().toString()
                                    .startsWith(pinHasher.decrypt(shamPin))) {
                                showErrorDots();
                                showPinHint(this.getString(R.string.sham_pin_and_real_pin_not_alike),1);
                                return;
                            }
                        }
                        //first step verify that the current user is the original user,
                        // the second step to verify the first input password is consistent with the second password
                        confirmFirstPin();
                    } else {
                        //Save the current user's password
                        presenter.registerUser(firstPin,
                                pinInput.getText().toString(), pinHasher);
                    }
                } else if ((fakeAlbumOpen && !shamPinSet) || resettingShamPin) {
                    if (pinStep == 0) {
                        // Uses the same prefix rule for a new sham PIN against the decrypted real
                        // PIN, so neither can trigger the other partway through typing.
                        if (pinHasher.decrypt(savedPin).startsWith(pinInput.getText().toString())
                                || pinInput.getText().toString()
                                .startsWith(pinHasher.decrypt(savedPin))) {
                            showErrorDots();
                            showPinHint(this.getString(R.string.sham_pin_and_real_pin_not_alike),pinStep);
                            return;
                        }
                        //save the first password
                        confirmFirstPin();
                    } else {
                        // Step 1 of sham setup sends the first and the repeated entry to
                        // changeShamPin. A success ends in finishView.
                        presenter.changeShamPin(firstPin,
                                pinInput.getText().toString(), pinHasher);
                    }
                } else {
                    if (pinSet) {
                        // Counts every confirm press in unlock mode as an attempt before checking
                        // it. The counter is reset only when the watcher matches a PIN or the
                        // screen is created again.
                        int attempts = AppPreferences.getInstance().getPinCodeErrorCount();
                        AppPreferences.getInstance().setPinCodeErrorCount(attempts + 1);
                        refreshMenuState();
                        // The sham PIN is tried first, and only while the fake album is enabled.
                        // Any other entry goes to verifyRealPin.
                        if (fakeAlbumOpen && shamPin.equals(
                                pinHasher.encrypt(
                                        pinInput.getText().toString()))) {
                            presenter.verifyShamPin(pinInput.getText()
                                    .toString(), pinHasher);
                        } else {
                            presenter.verifyRealPin(pinInput.getText()
                                    .toString(), pinHasher);
                        }
                    } else if (pinStep == 0) {
                        // During first setup, step 0 keeps the entry and step 1 passes both
                        // entries to validateNewPin.
                        confirmFirstPin();
                    } else {
                        presenter.validateNewPin(firstPin, pinInput.getText()
                                .toString(), pinHasher);
                    }
                }
                break;
            case R.id.item_0:
                // Every digit key enters its label's current text, which may be a shuffled digit.
                appendDigit(zeroLabel.getText().toString());
                break;
            case R.id.item_1:
                appendDigit(oneLabel.getText().toString());
                break;
            case R.id.item_2:
                appendDigit(twoLabel.getText().toString());
                break;
            case R.id.item_3:
                appendDigit(threeLabel.getText().toString());
                break;
            case R.id.item_4:
                appendDigit(fourLabel.getText().toString());
                break;
            case R.id.item_5:
                appendDigit(fiveLabel.getText().toString());
                break;
            case R.id.item_6:
                appendDigit(sixLabel.getText().toString());
                break;
            case R.id.item_7:
                appendDigit(sevenLabel.getText().toString());
                break;
            case R.id.item_8:
                appendDigit(eightLabel.getText().toString());
                break;
            case R.id.item_9:
                appendDigit(nineLabel.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Fingerprint listening starts here only when storage permission is already held.
        // Otherwise it starts from the permission callbacks, which reuse the helper created here.
        if (fingerprintWaiting && !randomPinSet && FingerprintSupport.isFingerprintAvailable()) {
            if (fingerprintHelper == null) {
                fingerprintHelper = new FingerprintAuthenticator(fingerprintCallback);
            }
            if (PermissionUtils.hasStoragePermission()) {
                if (fingerprintHelper != null) {
                    fingerprintHelper.startListening();
                }
            }
        }
        // When the random keypad setting is on for this user, the ten key labels are shuffled each
        // time the screen starts.
        if (AppPreferences.getInstance().isRandomPinSettingOpen(AppPreferences.getInstance().getUserName())) {
            int[] intArray = new int[10];
            Random random = new Random();
            int temp = 0;
            boolean repeatFlag;
            boolean unique = false;
            boolean initZeroFlag = true;
            // intArray starts as all zeros. A nonzero draw is accepted only if no slot already
            // holds it. The first 0 drawn leaves its slot at the default 0, and any later 0
            // matches a slot and is drawn again. For example, draws of 3, 0, 0, 7 give 3, 0, 7 in
            // the first three slots, and the result is always a permutation of 0 to 9.
            for (int i = 0; i < intArray.length; i++) {
                repeatFlag = true;
                while (repeatFlag) {
                    temp = random.nextInt(10);
                    // The first zero drawn keeps the slot's default value of zero.
                    if (temp == 0 && initZeroFlag) {
                        repeatFlag = false;
                        initZeroFlag = false;
                    }
                    // unique ends up true only when the scan finishes without finding temp in any
                    // slot.
                    for (int j = 0; j < intArray.length; j++) {
                        if (temp == intArray[j]) {
                            unique = false;
                            break;
                        }
                        unique = true;
                    }
                    if (unique) {
                        intArray[i] = temp;
                        break;
                    }
                }
            }
            randomDigits = intArray;
            // Label i shows randomDigits[i], so tapping key item_i enters that shuffled digit.
            zeroLabel.setText(String.valueOf(randomDigits[0]));
            oneLabel.setText(String.valueOf(randomDigits[1]));
            twoLabel.setText(String.valueOf(randomDigits[2]));
            threeLabel.setText(String.valueOf(randomDigits[3]));
            fourLabel.setText(String.valueOf(randomDigits[4]));
            fiveLabel.setText(String.valueOf(randomDigits[5]));
            sixLabel.setText(String.valueOf(randomDigits[6]));
            sevenLabel.setText(String.valueOf(randomDigits[7]));
            eightLabel.setText(String.valueOf(randomDigits[8]));
            nineLabel.setText(String.valueOf(randomDigits[9]));
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops fingerprint listening whenever the screen leaves view. onStart starts it again if
        // the conditions still hold.
        if (fingerprintHelper != null) {
            fingerprintHelper.stopListening();
        }
    }
}
