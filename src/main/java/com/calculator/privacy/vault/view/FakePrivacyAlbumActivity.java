/*
 * Settings screen for the decoy vault: one per-user switch in AppPreferences and a row for
 * resetting the fake PIN. Turning the switch on saves the flag first, then opens PinCodeActivity
 * when no fake PIN exists. The reset row stores a reset flag and opens the same screen. onResume
 * re-reads both values, so changes made on the PIN screen show when the user comes back.
 */
package com.calculator.privacy.vault.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.user.view.PinCodeActivity;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.SlideSwitch;

/**
 * Turns the fake vault on and off. While it is on, a fake PIN opens a decoy vault; the PIN screen
 * asks for that PIN when the vault is turned on without one, or when the user resets it.
 */
public class FakePrivacyAlbumActivity extends BaseLockActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView titleText;
    private LinearLayout fakeAlbumLayout;
    private LinearLayout resetShamPinLayout;
    private SlideSwitch fakeAlbumSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_album);
        ((RelativeLayout) findViewById(R.id.action_layout)).setBackgroundResource(R.color.colorPrimary);
        backButton = (ImageView) findViewById(R.id.action_back);
        titleText = (TextView) findViewById(R.id.action_title);
        titleText.setText(R.string.fake_album_setting_title);
        fakeAlbumLayout = (LinearLayout) findViewById(R.id.fake_album_setting);
        resetShamPinLayout = (LinearLayout) findViewById(R.id.reset_sham_pin);
        fakeAlbumSwitch = (SlideSwitch) findViewById(R.id.fake_album_switch);
        // Runs before the listener is set, so the initial state is shown without saving anything
        // or opening another screen.
        fakeAlbumSwitch.setState(AppPreferences.getInstance().isFakeAlbumOpen(AppPreferences.getInstance().getUserName()));
        fakeAlbumSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                String userName = AppPreferences.getInstance().getUserName();
                // Saved before the PIN check, so the flag is on even while the fake PIN is still
                // missing.
                AppPreferences.getInstance().setFakeAlbumOpen(userName, true);
                // Without a fake PIN the PIN screen asks for one; Back there turns the vault off.
                if (!AppPreferences.getInstance().isShamPinSet(userName)) {
                    startActivity(new Intent(FakePrivacyAlbumActivity.this, PinCodeActivity.class));
                }
            }

            @Override
            public void onClose() {
                AppPreferences.getInstance().setFakeAlbumOpen(AppPreferences.getInstance().getUserName(), false);
            }
        });
        // A tap anywhere on the row goes through toggle, which calls setState and so reaches the
        // same listener as a tap on the switch itself.
        fakeAlbumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fakeAlbumSwitch.toggle();
            }
        });
        resetShamPinLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The PIN screen may have set the fake PIN or turned the vault off; show the stored state
        // without running the listener again.
        String userName = AppPreferences.getInstance().getUserName();
        fakeAlbumSwitch.setChecked(AppPreferences.getInstance().isFakeAlbumOpen(userName));
        // The reset row appears only once a fake PIN exists, since before that there is nothing to
        // reset.
        resetShamPinLayout.setVisibility(AppPreferences.getInstance().isShamPinSet(userName) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // IDs other than back and reset fall through with no action.
        switch (view.getId()) {
            case R.id.action_back:
                finish();
                break;
            case R.id.reset_sham_pin:
                // Stored per user before the PIN screen starts; this screen never clears it.
                AppPreferences.getInstance().setResetShamPin(AppPreferences.getInstance().getUserName(), true);
                startActivity(new Intent(FakePrivacyAlbumActivity.this, PinCodeActivity.class));
                break;
        }
    }
}
