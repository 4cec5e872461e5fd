/*
 * Settings screen with a fingerprint-unlock switch, a random-PIN switch and an entry that opens
 * PinCodeActivity to change the PIN. The fingerprint row appears only when
 * FingerprintSupport.isSupported(). Each switch starts from stored state, and its slide listener
 * writes the new value to AppPreferences under the current user name. Tapping a row calls toggle()
 * on its switch, so the whole row works as the switch. Turning fingerprint on goes through a
 * confirmation dialog; if no fingerprints are enrolled, the switch goes back off and a second
 * dialog offers the system Settings screen. Red-dot markers flag a setting until the user touches
 * it.
 */
package com.calculator.privacy.vault.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.fingerprint.FingerprintSupport;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.SlideSwitch;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

public class SettingActivity extends BaseLockActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private View fingerPrintSettings;
    private LinearLayout changePinLayout;
    private LinearLayout randomPinLayout;
    private View fingerPrintRedPoint;
    private ImageView randomPinRedPoint;
    SlideSwitch fingerPrintSwitch;
    private SlideSwitch randomPinSwitch;
    /**
     * One field is shared by both fingerprint dialogs, and every button calls dialog.dismiss() on
     * whatever it holds at click time; once the second dialog is assigned, dismiss calls reach
     * that one.
     */
    BaseDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        fingerPrintSettings = findViewById(R.id.finger_print_settings);
        // On devices without support the row is hidden, and fingerPrintSwitch and
        // fingerPrintRedPoint are never looked up, so they stay null.
        if (FingerprintSupport.isSupported()){
            fingerPrintSettings.setVisibility(View.VISIBLE);
            fingerPrintRedPoint = findViewById(R.id.finger_print_red_point);
            fingerPrintSwitch = (SlideSwitch) findViewById(R.id.finger_print_switch);
            boolean isOpen = FingerprintSupport.isEnabled();
            // The switch position comes from FingerprintSupport.isEnabled(), not from the per-user
            // preference that the listeners write.
            fingerPrintSwitch.setState(isOpen);
            fingerPrintSwitch.setSlideListener(new SlideSwitch.SlideListener() {
                @Override
                public void onOpen() {
                    // Opening the switch does not store anything by itself. Only the positive
                    // button writes the preference, while the negative button turns the switch
                    // back off. setCancelable(false) makes the user pick one of the two buttons.
                    dialog = new BaseDialog(SettingActivity.this).setTitle(R.string.open_finger_print_dialog_title)
                            .setMessage(R.string.open_finger_print_dialog_message)
                            .setNegativeButton(R.string.open_finger_print_dialog_cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    fingerPrintSwitch.setState(false);
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton(1, R.string.open_finger_print_dialog_ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The preference is written before the enrolment check below.
                                    // That check turns the switch off, whose onClose clears it again.
                                    AppPreferences.getInstance().setPrintFingerOpen(AppPreferences.getInstance().getUserName(), true);
                                    new StringBuilder("hasFingerprints = ").append(FingerprintSupport.hasFingerprints());
                                    // With no enrolled fingerprints, the switch is turned off and
                                    // the user is pointed to system settings, because unlocking by
                                    // fingerprint needs at least one enrolled print.
                                    if (!FingerprintSupport.hasFingerprints()){
                                        fingerPrintSwitch.setState(false);
                                        dialog = new BaseDialog(SettingActivity.this).setTitle(R.string.open_system_finger_print_dialog_title)
                                                .setMessage(R.string.open_system_finger_print_dialog_message)
                                                .setNegativeButton(R.string.open_system_finger_print_dialog_cancel, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton(1, R.string.open_system_finger_print_dialog_ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // ACTION_SETTINGS opens the main system Settings
                                                        // screen rather than a particular fingerprint page.
                                                        Intent intent =new Intent(Settings.ACTION_SETTINGS);
                                                        startActivity(intent);
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                    }
                                }
                            }).setCancelable(false);
                    dialog.show();
                    // The click is recorded and the red dot hidden as soon as the dialog appears,
                    // whichever button the user later picks.
                    AppPreferences.getInstance().setClickFingerSetting(AppPreferences.getInstance().getUserName());
                    fingerPrintRedPoint.setVisibility(View.GONE);
                }

                @Override
                public void onClose() {
                    AppPreferences.getInstance().setClickFingerSetting(AppPreferences.getInstance().getUserName());
                    // Closing needs no confirmation: the preference is cleared immediately and the
                    // red dot is hidden.
                    AppPreferences.getInstance().setPrintFingerOpen(AppPreferences.getInstance().getUserName(), false);
                    fingerPrintRedPoint.setVisibility(View.GONE);
                }
            });
            fingerPrintSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fingerPrintSwitch.toggle();
                }
            });
            // Whether the fingerprint red dot shows is decided by
            // FingerprintSupport.shouldShowRedPoint(), checked once when the screen is created.
            boolean needToShow = FingerprintSupport.shouldShowRedPoint();
            if (needToShow){
                fingerPrintRedPoint.setVisibility(View.VISIBLE);
            }else {
                fingerPrintRedPoint.setVisibility(View.GONE);
            }
        }else {
            fingerPrintSettings.setVisibility(View.GONE);
        }

        ((RelativeLayout)findViewById(R.id.action_layout)).setBackgroundResource(R.color.colorPrimary);
        backButton = (ImageView) findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.action_title);
        titleText.setText(R.string.set_menu_setting);
        changePinLayout = (LinearLayout) findViewById(R.id.change_pin);
        randomPinLayout = (LinearLayout) findViewById(R.id.random_pin_setting);
        randomPinSwitch = (SlideSwitch) findViewById(R.id.random_pin_switch);
        randomPinRedPoint = (ImageView) findViewById(R.id.random_pin_red_point);
        // The random-PIN red dot shows while the per-user reminder flag is set; both of this
        // switch's listeners clear that flag.
        boolean hasNewVersion = AppPreferences.getInstance().isShowRemindRandomPinSetting(AppPreferences.getInstance().getUserName());
        if (hasNewVersion){
            randomPinRedPoint.setVisibility(View.VISIBLE);
        }else{
            randomPinRedPoint.setVisibility(View.GONE);
        }
        boolean needToShow = AppPreferences.getInstance().isRandomPinSettingOpen(AppPreferences.getInstance().getUserName());
        // Unlike the fingerprint switch, this switch starts from the per-user preference.
        randomPinSwitch.setState(needToShow);
        randomPinSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                // Turning random PIN on also marks it seen, and then opens PinCodeActivity with
                // isSetRandomPin.
                AppPreferences.getInstance().setRandomPinSettingOpen(AppPreferences.getInstance().getUserName(), true);
                AppPreferences.getInstance().disableRemindRandomPinSetting(AppPreferences.getInstance().getUserName());
                randomPinRedPoint.setVisibility(View.GONE);
                Intent intent = new Intent(SettingActivity.this,PinCodeActivity.class);
                intent.putExtra("isSetRandomPin",true);
                startActivity(intent);
            }

            @Override
            public void onClose() {
                // Closing only stores false; PinCodeActivity is not opened.
                AppPreferences.getInstance().setRandomPinSettingOpen(AppPreferences.getInstance().getUserName(), false);
                AppPreferences.getInstance().disableRemindRandomPinSetting(AppPreferences.getInstance().getUserName());
                randomPinRedPoint.setVisibility(View.GONE);
            }
        });
        randomPinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                randomPinSwitch.toggle();
            }
        });
        changePinLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly. The method returns false for every key, including Back
        // after finish(), so no key is reported as handled here.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Handles only the toolbar back button and the change-PIN row; the extra "isChangePin"
        // puts PinCodeActivity into its change-PIN mode.
        int id = view.getId();
        switch (id){
            case R.id.action_back:
                finish();
                break;
            case R.id.change_pin:
                Intent intent = new Intent(SettingActivity.this,PinCodeActivity.class);
                intent.putExtra("isChangePin",true);
                startActivity(intent);
                break;
        }
    }
}
