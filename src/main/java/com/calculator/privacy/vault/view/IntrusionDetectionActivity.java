/*
 * Runs the break-in detection settings screen for the current user: a switch that turns detection
 * on or off, a camera preview surface handed to LoginRecordManager, and the list of recorded
 * intrusions. Turning detection on needs camera permission and, until the per-user allowed flag is
 * set, a rewarded ad; both enable paths mute via LoginRecordManager, update the layouts and store
 * the per-user flags. The record list is reloaded on start, when the switch turns on, and whenever
 * LoginRecordManager notifies the one listener this screen registers in its static list. Both
 * permission callbacks route through updateDetectSwitch, and records are marked read on both start
 * and stop.
 */
package com.calculator.privacy.vault.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.intrusion.LoginRecord;
import com.calculator.privacy.vault.intrusion.LoginRecordManager;
import com.calculator.privacy.vault.intrusion.PreviewSurface;
import com.calculator.privacy.vault.intrusion.RecordListener;
import com.calculator.privacy.vault.task.ads.AdManager;
import com.calculator.privacy.vault.task.ads.AdProgressListener;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.util.PermissionUtils;
import com.calculator.privacy.vault.util.RateUsDialog;
import com.calculator.privacy.vault.util.SlideSwitch;
import com.calculator.privacy.vault.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * shows the intrusion (break-in) detection settings screen,
 * lets the user turn detection on or off,
 * and displays the list of recorded intrusions
 */
public class IntrusionDetectionActivity extends BaseLockActivity {

    /**
     * Starts from the stored per-user detection flag but is forced to false when camera permission
     * is missing, so the switch never starts on without the camera.
     */
    private boolean detectEnabled;
    private View actionLayout;
    private ImageView backButton;
    private TextView titleView;
    private Context activityContext;
    private TextView switchText;
    private LinearLayout surfaceContainer;
    private View detectOnLayout;
    private View detectOffLayout;
    private RecyclerView recordList;
    private IntrusionRecordAdapter recordAdapter;
    private ImageLoader recordsLoader;
    private View emptyView;
    /**
     * Holds the list from the last refreshRecords call; only its size is used, since the adapter
     * is given a separate getRecords() result.
     */
    private List<LoginRecord> records;
    private SlideSwitch detectSwitch;
    private AppPreferences settingsManager;
    /**
     * Also assigned to recordStore.preview in onCreate, so the manager and this screen share the
     * same surface instance.
     */
    private PreviewSurface surfaceView;
    private LoginRecordManager recordStore;
    private AdManager rewardAd;
    /**
     * Kept in a field so onDestroy can remove this exact instance from the static listener list.
     */
    private RecordListener recordListener;

    /**
     * Changes only the label and which layout is visible; it neither moves the switch nor writes
     * preferences, and records are reloaded only when enabling.
     */
    private void updateSwitchState(boolean enable) {
        if (enable) {
            switchText.setText(R.string.calculator_on);
            detectOffLayout.setVisibility(View.GONE);
            detectOnLayout.setVisibility(View.VISIBLE);
            refreshRecords();
        } else {
            switchText.setText(R.string.calculator_off);
            detectOffLayout.setVisibility(View.VISIBLE);
            detectOnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * reloads records from storage and updates the UI,
     * and handles the empty state if no records exist
     */
    void refreshRecords() {
        // Records are re-read from the store each time rather than cached, so changes made
        // elsewhere show up here.
        records = recordStore.getRecords();
        // With zero records the title and list are hidden and the empty view shown; otherwise the
        // reverse.
        if (records.size() == 0) {
            findViewById(R.id.record_title).setVisibility(View.GONE);
            recordList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.record_title).setVisibility(View.VISIBLE);
            recordList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            recordAdapter.setRecords(recordStore.getRecords());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code and data are ignored; only the request code and the current camera
        // permission decide the switch state.
        updateDetectSwitch(requestCode);
    }

    // only request code 301 with camera permission granted turns the switch on, and only when
    // the user turned it on or detection is stored on; every other result turns it off.
    private void updateDetectSwitch(int requestCode) {
        // Example: request 301 with camera granted but the switch off and detection stored off
        // gives false, so the switch is set off.
        if (requestCode == 301 && PermissionUtils.hasCameraPermission()
                && (detectSwitch.isChecked() || settingsManager.isOpenDetection(settingsManager.getUserName()))) {
            detectSwitch.setState(true);
        } else {
            detectSwitch.setState(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instrusion_detection);
        activityContext = this;

        settingsManager = AppPreferences.getInstance();

        if (recordStore == null) {
            recordStore = LoginRecordManager.getInstance();
        }

        surfaceView = new PreviewSurface(this);
        surfaceView.setVisibility(View.VISIBLE);

        surfaceContainer = this.findViewById(R.id.surface_view_container);
        surfaceContainer.removeAllViews();
        surfaceContainer.addView(surfaceView);
        // Set after the surface is attached to its container, so the manager receives a surface
        // that is already in the layout.
        recordStore.preview = surfaceView;

        // The string is passed as the ad's key and the listener starts as null; a listener is
        // attached only when the switch is opened.
        rewardAd = new AdManager(this, "instrusion_detection", null);

        // prepare the reward ad while detection is not yet allowed
        if (!settingsManager.isOpenDetectionAllowed(AppPreferences.getInstance().getUserName())) {
            rewardAd.isLoaded();
        }

        actionLayout = this.findViewById(R.id.action_layout);
        actionLayout.setBackgroundResource(R.color.colorPrimary);
        backButton = this.findViewById(R.id.action_back);
        titleView = this.findViewById(R.id.action_title);
        titleView.setText(R.string.intrusion_detection_title);
        emptyView = this.findViewById(R.id.detect_list_empty);
        switchText = this.findViewById(R.id.switch_text);
        detectSwitch = this.findViewById(R.id.detect_switch);
        detectOffLayout = this.findViewById(R.id.detect_off_layout);
        detectOnLayout = this.findViewById(R.id.detect_on_layout);

        recordsLoader = new ImageLoader();

        recordAdapter = new IntrusionRecordAdapter(this, recordsLoader);
        recordList = this.findViewById(R.id.record_list);
        recordList.setAdapter(recordAdapter);
        recordList.setLayoutManager(new LinearLayoutManager(this));

        // The clicked index is passed as the "position" extra, so the detail screen indexes into
        // the same record order the adapter shows.
        recordAdapter.listener = new IntrusionRecordAdapter.OnRecordClickListener() {
            @Override
            public void onItemClick(int index) {
                Intent intent = new Intent(IntrusionDetectionActivity.this,
                        LoginRecordDetailActivity.class);
                intent.putExtra("position", index);
                startActivity(intent);
            }
        };

        detectEnabled = settingsManager.isOpenDetection(settingsManager.getUserName());
        // check camera permission before starting capture
        if (!PermissionUtils.hasCameraPermission()) {
            detectEnabled = false;
            PermissionUtils.requestCameraPermission(this);
        }
        // Both calls are needed: updateSwitchState sets the text and layouts, setState moves the
        // switch itself.
        updateSwitchState(detectEnabled);
        detectSwitch.setState(detectEnabled);
        detectSwitch.setSlideListener(new SlideSwitch.SlideListener() {
            @Override
            public void onOpen() {
                // check camera permission first
                if (!PermissionUtils.hasCameraPermission()) {
                    PermissionUtils.requestCameraPermission(IntrusionDetectionActivity.this);
                    return;
                }
                // add the sample record when requested
                if (settingsManager.isShotSample(settingsManager.getUserName())) {
                    // The sample record is added before the ad check, so it is added even when the
                    // ad is later not completed.
                    recordStore.addRecord("-1", true);
                    settingsManager.disableShotSample(settingsManager.getUserName());
                }

                // detection has to be unlocked by the reward ad first
                if (!settingsManager.isOpenDetectionAllowed(AppPreferences.getInstance().getUserName())) {
                    AdProgressListener listener = new AdProgressListener() {
                        @Override
                        public void onProgress(int state, int percent) {
                            // Three outcomes: state 0 and rewarded enables detection; state 0
                            // without reward turns the switch off and shows a toast; any other
                            // state turns it off silently.
                            if (state == 0) {
                                // turn on break-in detection
                                if (rewardAd.rewarded) {
                                    String userName = settingsManager.getUserName();
                                    LoginRecordManager.setMuteEnabled(true);
                                    updateSwitchState(true);
                                    settingsManager.setOpenDetection(userName, true);
                                    // set isOpenDetectionAllowed = true
                                    if (settingsManager.mEditor != null) {
                                        // The allowed flag is written under the key userName +
                                        // "_isOpenDetectionAllowed" through the shared editor and
                                        // committed; nothing is written when mEditor is null.
                                        settingsManager.mEditor.putBoolean(
                                                userName + "_isOpenDetectionAllowed", true).commit();
                                    }
                                } else {
                                    detectSwitch.setState(false);
                                    // the ad was not completed, tell the user
                                    Toast.makeText(getApplicationContext(),
                                            R.string.ad_toast_message_unreward,
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                detectSwitch.setState(false);
                            }
                        }
                    };
                    rewardAd.listener = listener;
                    // activityContext was set to this in onCreate, so the cast is to this
                    // activity.
                    rewardAd.show((Activity) activityContext, true);
                } else {
                    // turn on break-in detection
                    String userName = settingsManager.getUserName();
                    // Same steps as the rewarded-ad branch, run directly when detection is already
                    // allowed for this user.
                    LoginRecordManager.setMuteEnabled(true);
                    updateSwitchState(true);
                    settingsManager.setOpenDetection(userName, true);
                    // set isOpenDetectionAllowed = true
                    if (settingsManager.mEditor != null) {
                        settingsManager.mEditor.putBoolean(
                                userName + "_isOpenDetectionAllowed", true).commit();
                    }
                }
            }

            @Override
            public void onClose() {
                // turn off break-in detection
                LoginRecordManager.setMuteEnabled(false);
                // Only the detection flag is cleared; the "_isOpenDetectionAllowed" key written on
                // open is left as it is.
                updateSwitchState(false);
                settingsManager.setOpenDetection(settingsManager.getUserName(), false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Listen record's changing
        if (LoginRecordManager.listeners != null) {
            // Clears every listener in the static list, not just this screen's, so after onCreate
            // the list holds only this screen's listener.
            LoginRecordManager.listeners.clear();
        }
        recordListener = new RecordListener() {
            @Override
            public void onRecordChanged() {
                refreshRecords();
            }
        };
        if (LoginRecordManager.listeners == null) {
            LoginRecordManager.listeners = new ArrayList<RecordListener>();
        }
        if (LoginRecordManager.listeners != null && !LoginRecordManager.listeners.contains(recordListener)) {
            LoginRecordManager.listeners.add(recordListener);
        }
    }

    @Override
    public void onDestroy() {
        // the static list would otherwise keep this finished screen
        LoginRecordManager.listeners.remove(recordListener);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen explicitly, and false is returned for every key, including
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Same handling as onActivityResult; the permissions and grant results are ignored in
        // favour of re-checking camera permission.
        updateDetectSwitch(requestCode);
    }

    @Override
    public void onResume() {
        super.onResume();

        AppPreferences appPreferences = AppPreferences.getInstance();
        SharedPreferences preferences = appPreferences.mPrefs;
        // The flag is read straight from mPrefs and counts as false when mPrefs is null, so the
        // rate dialog logic is skipped.
        boolean reviewFlag = preferences != null
                ? appPreferences.mPrefs.getBoolean("isReturnFromTrueSnapshotDetail", false)
                : false;

        if (!reviewFlag) {
            return;
        }

        // Reset before the dialog checks, so each return from the snapshot detail triggers the
        // check at most once.
        AppPreferences.getInstance().setReturnFromTrueSnapshotDetail(false);

        // Show rate us dialog when return to while pop up time less than 3
        if (!AppPreferences.getInstance().isRateUsDialogClicked()
                && AppPreferences.getInstance().getRateUsDialogPoppedUpTimes() < 3) {
            AppPreferences current = AppPreferences.getInstance();
            // A null mPrefs does not block the dialog here, unlike the reviewFlag read above.
            if (current.mPrefs == null
                    || !current.mPrefs.getBoolean("isBreakInAlertGuidedRateUsDialogPoppedUp", false)) {
                RateUsDialog.showRateUsDialog(activityContext, 4);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Mark all the records as read
        recordStore.markAllRead();
        // Refresh the record list
        refreshRecords();
    }

    @Override
    public void onStop() {
        // Pending image loads for record thumbnails are cancelled when the screen is no longer
        // visible, and records are marked read again so ones added while open count as read.
        recordsLoader.cancelAll();
        recordStore.markAllRead();
        super.onStop();
    }
}
