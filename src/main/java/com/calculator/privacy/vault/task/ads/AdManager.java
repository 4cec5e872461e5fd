/*
 * Drives one ad placement from the com.ads.manager library for an activity. The constructor finds
 * the placement by id and registers this object as its state listener. show() then either displays
 * it, starts a load, or, when the caller flags no network, first opens a guide dialog whose OK
 * button checks connectivity and readiness. Outcomes reach the caller only as integer pairs
 * through the public listener field. Each show() resets the rewarded flag, and it is set again by
 * onRewarded or by dismissing the fallback dialog.
 */
package com.calculator.privacy.vault.task.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ads.util.LogUtils;
import com.ads.manager.Placement;
import com.ads.manager.PlacementStateListener;
import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.view.dialog.BaseDialog;

/**
 * Wraps one placement looked up by id. It registers itself as that placement's listener, so
 * ready, reward and finished events land here.
 */
public final class AdManager implements PlacementStateListener {
    /**
     * Receives the result pairs. The no-network and cancel handlers call it without a null check,
     * so set it before show(activity, true).
     */
    public AdProgressListener listener;
    public boolean rewarded;
    /**
     * Activity from the latest show(); the ready branch of the guide dialog shows the placement on
     * it.
     */
    Activity host;
    /**
     * Null when the library had no config or no entry for the id. In that case show, load and
     * isLoaded only log an error, and show returns -1.
     */
    Placement placeBlock;
    Context context;
    private String placeId;
    private ViewGroup container;
    private Activity pendingActivity;

    /**
     * The library is initialised with init(false) on every construction, before the shared
     * instance is fetched. placeBlock is set only when a config exists, the id is a key, and its
     * entry is non-null. Only a found placement gets this object as its listener.
     */
    public AdManager(Context context, String id, ViewGroup vg) {
        this.context = context;
        this.placeId = id;
        this.container = vg;
        com.ads.manager.AdManager.getInstance(context).init(false);
        com.ads.manager.AdManager am = com.ads.manager.AdManager.getInstance(null);

        Placement pb = null;
        if (am.config == null) {
            LogUtils.log("AdLog", "AdverManager can not find valid config state " + am.state + " m_PlacementDic " + am.placements, 1);
        } else if (!am.placements.containsKey(placeId)) {
            LogUtils.log("AdLog", "AdManage getPlace can not find in dictionary", 1);
        } else {
            pb = am.placements.get(this.placeId);
            if (pb != null) {
                pb.listener = this;
            }
        }
        this.placeBlock = pb;
    }

    /**
     * Builds one of two dialogs. With rewarded true it is a dimmed, centred AlertDialog using the
     * rewarded-guide layout: OK runs okListener then dismisses, and the close button cancels,
     * which fires cancelListener. Otherwise it is a non-cancelable BaseDialog with a title,
     * message and positive button, which takes only the dismiss listener. A null activity falls
     * back to the constructor's context, which must then be an Activity or the cast fails.
     */
    private void showDialog(Activity activity, boolean rewarded, int titleId, int messageId, int okBtnTextResId, final View.OnClickListener okListener, DialogInterface.OnDismissListener dismissListener, DialogInterface.OnCancelListener cancelListener) {
        if (activity == null) {
            activity = (Activity) this.context;
        }
        if (rewarded) {
            // show() comes before the window is customised, because AlertDialog builds its own
            // content when first shown and the later setContentView replaces it.
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The transparent background leaves only the custom layout visible.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.gravity = Gravity.CENTER;
            // With FLAG_DIM_BEHIND set, this darkens what lies behind by 0.45 on the 0 (none) to 1
            // (opaque) scale.
            lp.dimAmount = 0.45f;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(R.layout.dialog_advanced_feature_rewarded_ad_guide);


            TextView textView = window.findViewById(R.id.btn_advanced_feature_rewarded_ad_guide_dialog_message);

            textView.setText(messageId);

            Button okButton = window.findViewById(R.id.btn_advanced_feature_rewarded_ad_guide_dialog_ok);
            okButton.setText(okBtnTextResId);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (okListener != null) {
                        okListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });

            ImageButton button = window.findViewById(R.id.advanced_feature_rewarded_ad_guide_dlg_close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (v != null) {
                        dialog.cancel();
                    }
                }
            });
            return;
        }
        final BaseDialog dialog = new BaseDialog(activity);
        dialog.setTitle(titleId).setMessage(messageId).setPositiveButton(1, okBtnTextResId, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                dialog.dismiss();
            }
        }).setCancelable(false);
        if (dismissListener != null) {
            dialog.onDismissListener = dismissListener;
        }
        dialog.show();
    }

    /**
     * Returns 0 when a dialog or the placement was put on screen, and -1 otherwise. That includes
     * the case where the placement was not ready and only a load was started. For example, with a
     * placement present, noNet false and nothing loaded, it calls load(activity, container) and
     * returns -1.
     */
    public final int show(final Activity activity, boolean noNet) {
        if (this.placeBlock != null) {
            this.host = activity;
            // Each attempt starts unrewarded; onRewarded or the fallback dialog's dismissal sets
            // the flag again.
            this.rewarded = false;
            if (noNet) {
                showDialog(activity, true, -1, R.string.ad_dialog_message, R.string.ad_dialog_button_text, new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The device counts as connected only when a ConnectivityManager exists
                        // and its active network is present and available.
                        boolean isConnected = false;
                        NetworkInfo info;
                        ConnectivityManager cm = (ConnectivityManager) AdManager.this.context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        if (cm != null && ((info = cm.getActiveNetworkInfo()) != null) && info.isAvailable()) {
                            isConnected = true;
                        }
                        if (isConnected) {
                            // Online but not loaded: a fallback dialog is shown instead, and
                            // dismissing it marks the attempt rewarded and reports (0, 2).
                            if (!AdManager.this.placeBlock.isReady()) {
                                AdManager.this.showDialog(activity, false, R.string.ad_dialog_message_lucky_title, R.string.ad_dialog_message_lucky_content, R.string.ok, new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View v) {

                                    }
                                }, new DialogInterface.OnDismissListener() {
                                    @Override
                                    public final void onDismiss(DialogInterface i) {
                                        AdManager.this.rewarded = true;
                                        if (AdManager.this.listener != null) {
                                            AdManager.this.listener.onProgress(0, 2);
                                        }
                                    }
                                }, null);
                                return;
                            }
                            // Shows on host, the activity stored at the start of show().
                            AdManager.this.placeBlock.show(AdManager.this.host);
                            return;
                        }
                        // Offline: the no-network dialog reports (-6, 1) from its OK handler and
                        // also from its dismiss listener.
                        AdManager.this.showDialog(activity, false, R.string.ad_dialog_message_nonet_title, R.string.ad_dialog_message_nonet_content, R.string.ok, new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                AdManager.this.listener.onProgress(-6, 1);
                            }
                        }, new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface i) {
                                AdManager.this.listener.onProgress(-6, 1);
                            }
                        }, null);
                    }
                }, null, new DialogInterface.OnCancelListener() {
                    // The guide dialog's close button cancels it, which is reported as (-1, 1).
                    @Override
                    public final void onCancel(DialogInterface i) {
                        AdManager.this.listener.onProgress(-1, 1);
                    }
                });
                return 0;
            } else if (this.placeBlock.isReady()) {
                // Already loaded, so the placement is shown straight away without a guide dialog.
                this.placeBlock.show(activity);
                return 0;
            } else {
                // Not ready: a load into the container starts, and the method falls through to
                // return -1.
                this.placeBlock.load(activity, this.container);
            }

        } else {
            Log.e("AdvertisementsManager", "AdvertisementsManager no placeblock when show");
        }
        return -1;
    }

    @Override
    public final void onReady() {
        // A stored pending activity is loaded once when the placement is ready, then cleared.
        if (this.pendingActivity != null) {
            load(this.pendingActivity);
            this.pendingActivity = null;
        }
    }

    /**
     * Starts loading into the constructor's container. A null activity falls back to the context,
     * cast to Activity.
     */
    public final void load(Activity activity) {
        if (activity == null) {
            activity = (Activity) this.context;
        }
        if (this.placeBlock != null) {
            this.placeBlock.load(activity, this.container);
        } else {
            Log.e("AdvertisementsManager", "AdvertisementsManager no placeblock when load");
        }
    }

    @Override
    public final void onRewarded() {
        // Only recorded here; the listener hears nothing until onFinished.
        this.rewarded = true;
    }

    @Override
    public final void onFinished() {
        // Reports (0, 0) whether or not a reward was earned, so callers read rewarded to tell the
        // two apart.
        if (this.listener != null) {
            this.listener.onProgress(0, 0);
        }
    }

    /**
     * Returns the placement's readiness. As a side effect, when it is not ready, a load starts
     * using the constructor's context as the activity.
     */
    public final boolean isLoaded() {
        boolean isReady = false;
        if (this.placeBlock != null) {
            isReady = this.placeBlock.isReady();
            if (!isReady) {
                this.placeBlock.load((Activity) this.context, this.container);
            }
        } else {
            Log.e("AdvertisementsManager", "AdvertisementsManager no placeblock when isload");
        }
        return isReady;
    }
}
