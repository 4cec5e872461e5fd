/*
 * Builds a styled AlertDialog from settings that chained setters record in fields. Callers set the
 * title, message, buttons, background and content on a BaseDialog, then call show(). The first
 * show() constructs the inner DialogViewHolder, which creates and shows the AlertDialog, swaps in
 * the app's own content layout and applies every recorded field. After that, controller is
 * non-null, setters that test it push changes straight into the live views, and later show() calls
 * only re-show the same dialog. Settings that only the holder reads, such as buttons, button
 * style, background, showDesc and the dismiss listener, take effect only if set before the first
 * show().
 */
package com.calculator.privacy.vault.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

/**
 * Collects settings in fields and builds the dialog on the first show(). The title, message,
 * custom view and cancel settings also update a dialog that already exists.
 */
public class BaseDialog {
    /**
     * Set to true by the constructor, so a tap outside dismisses the dialog unless this is turned
     * off.
     */
    boolean cancelableOnTouchOutside;    //是否支持点外部消失
    /**
     * No setter in this class sets this; when non-null, the holder puts it into the contentView
     * container, which is separate from the message_content_view used by setView.
     */
    View customContent;
    /**
     * Null until the first show(); setters test it to decide whether to update live views as well
     * as fields.
     */
    DialogViewHolder controller;
    /**
     * 0 means unset.
     */
    int titleRes;
    private boolean created = false;
    CharSequence messageText;
    /**
     * 0 means unset. setMessage(int) resolves its text at once into messageText, so it never
     * writes this field.
     */
    int messageRes;
    CharSequence titleText;
    /**
     * -1 means no background resource.
     */
    int backgroundRes = -1;
    Drawable backgroundDrawable;
    /**
     * Assigned from the inflated layout by the holder, so both buttons are null before the first
     * show().
     */
    Button positiveButton;
    Button negativeButton;
    Context context;
    /**
     * Null until the first show() creates it.
     */
    public AlertDialog dialog;
    /**
     * Set by setView; goes into message_content_view and takes precedence over customLayoutRes.
     */
    View contentView;
    int customLayoutRes;//自定义layout
    String positiveText;//button
    String negativeText;
    int positiveTextRes = -1;//button
    int negativeTextRes = -1;

    View.OnClickListener positiveListener;
    View.OnClickListener negativeListener;
    /**
     * 1 normal, 2 recommend, 3 warning; only the positive button's text color depends on it.
     */
    int buttonStyle = 1;
    /**
     * Attached only while the holder is built, so a value assigned after the first show() has no
     * effect.
     */
    public DialogInterface.OnDismissListener onDismissListener;
    boolean keepScreenOn = false;
    boolean cancelable = true;
    /**
     * Read only by the holder: true shows desc_layout, false hides it.
     */
    boolean showDesc;

    /**
     * Only records the context; no view exists until show().
     */
    public BaseDialog(Context context) {
        cancelableOnTouchOutside = true;
        this.context = context;
    }

    /**
     * Before show() this only records the resource. After show() it also updates the title view
     * right away.
     */
    public final BaseDialog setTitle(int titleRes) {
        this.titleRes = titleRes;
        if (controller != null) {
            controller.setTitleText(titleRes);
        }
        return this;
    }

    /**
     * On a built dialog this also makes the title visible again, undoing the GONE that the holder
     * sets when no title was given.
     */
    public final BaseDialog setTitle(CharSequence title) {
        titleText = title;
        if (controller != null && controller.titleView != null) {
            controller.titleView.setText(title);
            controller.titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The resource is resolved now through the context, so the text lands in messageText and wins
     * over messageRes.
     */
    public final BaseDialog setMessage(int messageRes) {
        return setMessage(context.getText(messageRes));
    }

    /**
     * Also updates the message of a dialog that is already shown.
     */
    public final BaseDialog setMessage(CharSequence message) {
        messageText = message;
        if (controller != null && controller.messageView != null) {
            controller.messageView.setText(message);
        }
        return this;
    }

    /**
     * The progress and warning dialogs override this to show the text in their own label.
     */
    public BaseDialog setRemindText(CharSequence remindText) {
        return setMessage(remindText);
    }

    /**
     * Before show() the view waits for the holder; after it, the view is moved into the live
     * dialog's message_content_view at once.
     */
    public final BaseDialog setView(View view) {
        contentView = view;
        if (controller != null) {
            controller.setCustomView(view);
        }
        return this;
    }

    /**
     * Once built, the live dialog gets the new value too; before that the holder applies it as its
     * last cancel step.
     */
    public final BaseDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (controller != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    /**
     * Nothing to build ahead of show(); kept for builder chains.
     */
    public final BaseDialog create() {
        return this;
    }

    /**
     * Safe before the first show().
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Built once, by the first show(). It creates and shows the AlertDialog, then applies every
     * field in the order below, where later steps override earlier ones.
     */
    final class DialogViewHolder {
        /**
         * message_content_root; emptied and refilled when customLayoutRes is inflated.
         */
        private ViewGroup contentRoot;
        private LinearLayout buttonLayout;
        private LinearLayout descLayout;
        private TextView messageView;
        private TextView titleView;
        /**
         * The dialog's window, kept so setCustomView can look up views after construction.
         */
        private Window window;

        private  DialogViewHolder() {
            // Any exception is swallowed here, so a failure partway leaves the dialog shown with
            // only the steps that ran before it.
            try{
                // Built with no title, message or buttons; everything visible comes from the
                // layout set on the window below.
                dialog = new AlertDialog.Builder(context).create();
                // Showing first lets the AlertDialog set up its own window before
                // window.setContentView replaces that content below.
                dialog.show();
                // AlertDialog may set ALT_FOCUSABLE_IM when it finds no text field. Clearing it
                // lets the soft keyboard open for an EditText placed in custom content later.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
                window = dialog.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                View inflate = LayoutInflater.from(context).inflate(R.layout.access_shared_album_guide_dialog_content, null);
                inflate.setFocusable(true);
                inflate.setFocusableInTouchMode(true);
                // Replaces the transparent background set just above; this resource is the one
                // that stays.
                window.setBackgroundDrawableResource(R.drawable.material_dialog_window);
                // keepScreenOn is read only here, so it must be set before the first show().
                if (keepScreenOn) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Replaces the AlertDialog's own content, so every findViewById below searches
                // this inflated layout.
                window.setContentView(inflate);
                titleView = (TextView) window
                        .findViewById(R.id.title);
                messageView = (TextView) window.findViewById(R.id.message);
                buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
                descLayout = (LinearLayout) window.findViewById(R.id.desc_layout);
                positiveButton = (Button) buttonLayout
                        .findViewById(R.id.btn_p);
                negativeButton = (Button) buttonLayout
                        .findViewById(R.id.btn_n);
                contentRoot = (ViewGroup) window.findViewById(R.id.message_content_root);
                // showDesc must be set before the first show(); nothing updates desc_layout later.
                if (showDesc) {
                    descLayout.setVisibility(View.VISIBLE);
                } else {
                    descLayout.setVisibility(View.GONE);
                }
                // The container is emptied first so customContent is its only child.
                if (customContent != null) {
                    LinearLayout contentView = (LinearLayout) window.findViewById(R.id.contentView);
                    contentView.removeAllViews();
                    contentView.addView(customContent);
                }
                // titleText is applied after titleRes, so it wins when both are set. The title is
                // hidden only when neither is set.
                if (titleRes != 0) {
                    setTitleText(titleRes);
                }
                if (titleText != null) {
                    titleView.setText(titleText);
                }
                if (titleText == null && titleRes == 0) {
                    titleView.setVisibility(View.GONE);
                }
                if (messageRes != 0 && messageView != null) {
                    messageView.setText(messageRes);
                }
                // messageText overrides messageRes when both are set.
                if (messageText != null && messageView != null) {
                    messageView.setText(messageText);
                }


                // -1 means no resource was given. A non-empty positiveText applied below overrides
                // the resource text.
                if (positiveTextRes != -1) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(positiveTextRes);
                    positiveButton.setOnClickListener(positiveListener);
                    // Elevation exists only from API 21; setting it to 0 keeps the buttons flat.
                    if (Build.VERSION.SDK_INT >= 21) {
                        positiveButton.setElevation(0);
                    }
                }
                // 3 selects the warning colors and 2 the recommend colors. Any other value gives
                // the normal colors. This applies even if the button ends up hidden.
                if (buttonStyle == 3) {
                    positiveButton.setTextColor(context.getResources().getColorStateList(R.color.dialog_warning_btn_color_selector));
                } else if (buttonStyle == 2) {
                    positiveButton.setTextColor(context.getResources().getColorStateList(R.color.dialog_recommend_btn_color_selector));
                } else {
                    positiveButton.setTextColor(context.getResources().getColorStateList(R.color.dialog_normal_btn_color_selector));
                }
                if (negativeTextRes != -1) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeTextRes);
                    negativeButton.setOnClickListener(negativeListener);
                    if (Build.VERSION.SDK_INT >= 21) {
                        negativeButton.setElevation(0);
                    }
                }

                if (positiveText != null && !positiveText.isEmpty()) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(positiveText);
                    positiveButton.setOnClickListener(positiveListener);
                    if (Build.VERSION.SDK_INT >= 21) {
                        positiveButton.setElevation(0);
                    }
                }
                if (negativeText != null && !negativeText.isEmpty()) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    negativeButton.setOnClickListener(negativeListener);
                    if (Build.VERSION.SDK_INT >= 21) {
                        negativeButton.setElevation(0);
                    }
                }
                // A button stays visible only if it has a non-empty string or a resource id.
                if ((positiveText == null || positiveText.isEmpty()) && positiveTextRes == -1) {
                    positiveButton.setVisibility(View.GONE);
                }
                if ((negativeText == null || negativeText.isEmpty()) && negativeTextRes == -1) {
                    negativeButton.setVisibility(View.GONE);
                }

                // Paints the material_background view inside the layout, not the window itself.
                if (backgroundRes != -1) {
                    ((LinearLayout) window.findViewById(R.id.material_background)).setBackgroundResource(backgroundRes);
                }
                // A drawable overrides backgroundRes when both are set.
                if (backgroundDrawable != null) {
                    ((LinearLayout) window.findViewById(R.id.material_background)).setBackgroundDrawable(backgroundDrawable);
                }
                // contentView takes precedence; customLayoutRes is inflated only when contentView
                // is null. The inflated layout replaces everything in message_content_root.
                if (contentView != null) {
                    setCustomView(contentView);
                } else if (customLayoutRes != 0) {
                    int cLayoutRes = customLayoutRes;
                    contentRoot.removeAllViews();
                    LayoutInflater.from(contentRoot.getContext()).inflate(
                            cLayoutRes, contentRoot);
                }
                dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
                // setCanceledOnTouchOutside(true) makes the dialog cancelable, so this comes last.
                dialog.setCancelable(cancelable);
                // Only this step reads onDismissListener, so it must be assigned before the first
                // show().
                if (onDismissListener != null) {
                    dialog.setOnDismissListener(onDismissListener);
                }
            }catch (Exception e){

            }
        }

        /**
         * Calling this before the holder has found titleView would throw.
         */
        public final void setTitleText(int titleRes) {
            titleView.setText(titleRes);
        }

        /**
         * Sizes a ListView to its full content height. Example: 3 rows of 48px with a 2px divider
         * give 144 + 2*2 = 148px.
         */
        public final void setCustomView(View customView) {
            // MATCH_PARENT on both axes; for a ListView the height is replaced just below.
            customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            if (customView instanceof ListView) {
                ListView listView = (ListView) customView;
                ListAdapter adapter = listView.getAdapter();
                // Without an adapter the list keeps the MATCH_PARENT height.
                if (adapter != null) {
                    int totalHeight = 0;
                    int cnt = adapter.getCount();
                    for (int i = 0; i < cnt; i++) {
                        // A null convertView makes the adapter build a fresh row that is used only
                        // for measuring.
                        View view = adapter.getView(i, null, listView);
                        // A spec of 0 is UNSPECIFIED, so each row reports its natural height.
                        view.measure(0, 0);
                        totalHeight += view.getMeasuredHeight();
                    }
                    // These are the MATCH_PARENT params set above, so params is not null here.
                    ViewGroup.LayoutParams params = listView.getLayoutParams();
                    // There are cnt - 1 dividers between cnt rows.
                    params.height = totalHeight + (listView.getDividerHeight() * (cnt - 1));
                    listView.setLayoutParams(params);
                }
            }
            // Searched in the dialog window, so this works both from the holder's constructor and
            // from setView on a shown dialog.
            LinearLayout contentView = (LinearLayout) window.findViewById(R.id.message_content_view);
            if (contentView != null) {
                contentView.removeAllViews();
                contentView.addView(customView);
            }
            // Only direct children are checked, so focus is requested only when customView itself
            // is an AutoCompleteTextView.
            for (int i = 0; i < (contentView != null ? contentView.getChildCount() : 0); i++) {
                if (contentView.getChildAt(i) instanceof AutoCompleteTextView) {
                    AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) contentView.getChildAt(i);
                    autoCompleteTextView.setFocusable(true);
                    autoCompleteTextView.requestFocus();
                    autoCompleteTextView.setFocusableInTouchMode(true);
                }
            }
        }
    }

    /**
     * Records a resource label and listener; they reach the button only at the first show().
     */
    public final BaseDialog setPositiveButton(int resid, View.OnClickListener listener) {
        positiveTextRes = resid;
        positiveListener = listener;
        // Resets the style to normal (1), so a warning or recommend style must be set after this
        // call.
        buttonStyle = 1;
        return this;
    }

    /**
     * style 1 normal, 2 recommend, 3 warning colours.
     */
    public final BaseDialog setPositiveButton(int style, int resid, View.OnClickListener listener) {
        setPositiveButton(resid, listener);
        buttonStyle = style;
        return this;
    }

    /**
     * A non-empty text wins over any resource id at build time; null or empty leaves the button to
     * the resource, or hidden if there is none.
     */
    public final BaseDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    /**
     * Unlike setPositiveButton(int, ...), this leaves buttonStyle unchanged.
     */
    public final BaseDialog setNegativeButton(int resid, View.OnClickListener listener) {
        negativeTextRes = resid;
        negativeListener = listener;
        return this;
    }

    /**
     * Same precedence rule as the positive text: non-empty text overrides negativeTextRes.
     */
    public final BaseDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public final BaseDialog setNegativeButton(View.OnClickListener onClickListener) {
        // The label is always the cancel string; only the listener varies.
        negativeTextRes = R.string.album_create_dialog_cancel;
        negativeListener = onClickListener;
        return this;
    }

    /**
     * The first call builds and shows the dialog. Later calls re-show the same instance without
     * rebuilding it.
     */
    public void show() {
        if (!created) {
            controller = new DialogViewHolder();
        } else {
            dialog.show();
        }
        // Set after the first build so later calls take the re-show branch.
        created = true;
    }

    /**
     * 是否支持点外部消失.
     *
     * @return this
     */
    public final BaseDialog setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        // Before show() this only records the value for the holder.
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        if (controller != null) {
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            // Re-applied in the same order as the build step, so a false cancelable is not
            // overridden.
            dialog.setCancelable(cancelable);
        }
        return this;
    }
}
