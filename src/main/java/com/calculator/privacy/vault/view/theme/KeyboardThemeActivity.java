/*
 * Lets the current user choose between the classic keyboard and the calculator keyboard, storing
 * the choice in AppPreferences under that user's name. A pager shows the two themes with a side
 * indicator. Each theme has a use button, a used button and a selection mark whose visibility
 * shows the active choice. Classic takes effect at once. The calculator theme takes effect at once
 * only when already allowed for the user, otherwise after a rewarded ad reported through
 * AdManager's listener. onResume re-reads the stored choice so the buttons match it on each
 * return.
 */
package com.calculator.privacy.vault.view.theme;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.task.ads.AdManager;
import com.calculator.privacy.vault.task.ads.AdProgressListener;
import com.calculator.privacy.vault.util.AppPreferences;
import com.calculator.privacy.vault.view.BaseLockActivity;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

public class KeyboardThemeActivity extends BaseLockActivity implements ViewPager.OnPageChangeListener {

    /**
     * Created in onCreate for the "theme_calculate" ad. Its listener and show call are set only
     * when a user who is not yet allowed taps the calculator use button.
     */
    private AdManager mAdController;
    /**
     * Holds this activity, so anonymous listeners can use it as an Activity or a Context.
     */
    private Context mContext;

    private Toolbar mToolbar;
    private TextView mTitleView;

    /**
     * Classic controls: the use button is visible while classic is inactive, and the used button
     * and selection mark are visible while it is active.
     */
    private View mBtnNormalUse;
    private View mBtnNormalUsed;
    private View mNormalSelect;

    /**
     * Calculator controls, shown in the opposite pattern to the classic ones.
     */
    private View mBtnCalculateUse;
    private View mBtnCalculateUsed;
    private View mCalculateSelect;

    /**
     * Shown one at a time: the left one while page 0 is selected, the right one while page 1 is.
     */
    private View mLeftIndicator;
    private View mRightIndicator;

    private void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard_theme_content);
        mContext = this;

        String adName = "theme_calculate";
        mAdController = new AdManager(this, adName, null);

        // Only users not yet allowed the calculator theme get this call on the ad manager when the
        // screen opens.
        if (!AppPreferences.getInstance().isUseCalculateThemeAllowed(AppPreferences.getInstance().getUserName())) {
            mAdController.isLoaded();
        }

        //toolbar
        mToolbar = findViewById(R.id.title);
        // The toolbar's own title is blanked, and the visible title comes from the separate
        // action_title text view.
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setTitle("");
        mTitleView = findViewById(R.id.action_title);
        mTitleView.setText(R.string.set_menu_pretend_mode);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.action_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnNormalUse = findViewById(R.id.btn_keyboard_normal_use);
        mBtnNormalUsed = findViewById(R.id.btn_keyboard_normal_used);
        mNormalSelect = findViewById(R.id.normal_select);
        mBtnCalculateUse = findViewById(R.id.btn_keyboard_calculate_use);
        mBtnCalculateUsed = findViewById(R.id.btn_keyboard_calculate_used);
        mCalculateSelect = findViewById(R.id.calculator_select);

        mLeftIndicator = findViewById(R.id.left_indicator);
        mRightIndicator = findViewById(R.id.right_indicator);

        KeyboardThemeViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        // The pager opens on page 1 when the calculator theme is stored, otherwise on page 0.
        viewPager.setCurrentItem(AppPreferences.getInstance().isUseCalculateTheme(AppPreferences.getInstance().getUserName()) ? 1 : 0);

        mBtnNormalUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing classic needs no permission and only clears the stored calculator flag
                // for the user.
                AppPreferences.getInstance().setUseCalculateTheme(AppPreferences.getInstance().getUserName(), false);
                showToast(R.string.classic_keyboard_toast);
                showNormalSelected();
            }
        });
        mBtnCalculateUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same steps (store the choice, write the allowed flag under the user name
                // plus "_isUseCalculateThemeAllowed" when the editor is not null, refresh the
                // buttons, toast) also run in the ad listener's state 0 dismiss and state 2
                // branches. A change to how the theme is applied must be made in all three places.
                if (AppPreferences.getInstance().isUseCalculateThemeAllowed(AppPreferences.getInstance().getUserName())) {
                    String userName = AppPreferences.getInstance().getUserName();
                    AppPreferences.getInstance().setUseCalculateTheme(userName, true);
                    AppPreferences preferences = AppPreferences.getInstance();
                    if (preferences.mEditor != null) {
                        preferences.mEditor.putBoolean(userName + "_isUseCalculateThemeAllowed", true).commit();
                    }
                    showCalculateSelected();
                    showToast(R.string.calculate_keyboard_toast);
                    return;
                }

                // The calculator theme is unlocked by a rewarded ad
                AdProgressListener progressListener = new AdProgressListener() {
                    @Override
                    public void onProgress(int name, int state) {
                        // Only events with name 0 are handled. Any such event arriving without
                        // mAdController.rewarded set shows the not-rewarded toast instead of
                        // applying the theme.
                        if (name == 0) {
                            if (mAdController.rewarded) {
                                switch (state) {
                                    // The theme is applied in the dismiss listener, not the OK
                                    // button, so it takes effect only once this non-cancelable
                                    // dialog closes.
                                    case 0: {
                                        final BaseDialog dialog = new BaseDialog((Activity) mContext);
                                        dialog.setTitle(R.string.ad_dialog_message_activated_title)
                                                .setMessage(R.string.ad_dialog_message_activated_content)
                                                .setPositiveButton(1, R.string.ok, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog.dismiss();
                                                    }
                                                }).setCancelable(false).onDismissListener = new DialogInterface.OnDismissListener()
                                        {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                String userName = AppPreferences.getInstance().getUserName();
                                                AppPreferences.getInstance().setUseCalculateTheme(userName, true);
                                                AppPreferences preferences = AppPreferences.getInstance();
                                                if (preferences.mEditor != null) {
                                                    preferences.mEditor.putBoolean(userName + "_isUseCalculateThemeAllowed", true).commit();
                                                }
                                                showCalculateSelected();
                                                showToast(R.string.calculate_keyboard_toast);
                                            }
                                        };
                                        dialog.show();
                                        break;
                                    }

                                    // States other than 0 and 2 leave the theme unchanged.
                                    default: {
                                        break;
                                    }

                                    // State 2 applies the theme at once, with no dialog.
                                    case 2: {
                                        String userName = AppPreferences.getInstance().getUserName();
                                        AppPreferences.getInstance().setUseCalculateTheme(userName, true);
                                        AppPreferences preferences = AppPreferences.getInstance();
                                        if (preferences.mEditor != null) {
                                            preferences.mEditor.putBoolean(userName + "_isUseCalculateThemeAllowed", true).commit();
                                        }
                                        showCalculateSelected();
                                        showToast(R.string.calculate_keyboard_toast);
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, R.string.ad_toast_message_unreward, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                // Each tap replaces the previous listener, so only the latest one receives
                // progress events.
                mAdController.listener = progressListener;
                mAdController.show((Activity) mContext, true);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored choice is read here, not taken from the pager position, so the buttons always
        // reflect what is saved.
        if (AppPreferences.getInstance().isUseCalculateTheme(AppPreferences.getInstance().getUserName())) {
            showCalculateSelected();
        } else {
            showNormalSelected();
        }
    }

    @Override
    public void onPageScrolled(int i, float offset, int offsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swiping changes only the indicators and never the stored theme.
        if (i == 1) {
            mLeftIndicator.setVisibility(View.GONE);
            mRightIndicator.setVisibility(View.VISIBLE);
        } else {
            mLeftIndicator.setVisibility(View.VISIBLE);
            mRightIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Both show methods set all six controls, so each leaves a consistent state whatever was
     * visible before.
     */
    private void showNormalSelected() {
        mBtnNormalUse.setVisibility(View.GONE);
        mBtnNormalUsed.setVisibility(View.VISIBLE);
        mNormalSelect.setVisibility(View.VISIBLE);

        mBtnCalculateUse.setVisibility(View.VISIBLE);
        mBtnCalculateUsed.setVisibility(View.GONE);
        mCalculateSelect.setVisibility(View.GONE);
    }

    private void showCalculateSelected() {
        mBtnNormalUse.setVisibility(View.VISIBLE);
        mBtnNormalUsed.setVisibility(View.GONE);
        mNormalSelect.setVisibility(View.GONE);

        mBtnCalculateUse.setVisibility(View.GONE);
        mBtnCalculateUsed.setVisibility(View.VISIBLE);
        mCalculateSelect.setVisibility(View.VISIBLE);
    }
}
