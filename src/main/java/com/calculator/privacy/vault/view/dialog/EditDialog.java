/*
 * Shows a dialog with one text field, pre-filled with a default value, whose positive button is
 * enabled only while the field holds text. The constructor inflates the layout, fills the field,
 * attaches a watcher that toggles the inherited positive button, hides the waiting area and passes
 * the view to the base dialog as its content. show() reapplies the button rule, focuses the field
 * and may open the soft keyboard. showEditing() restores the editing state with both buttons
 * enabled.
 */
package com.calculator.privacy.vault.view.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.calculator.privacy.vault.R;
import com.calculator.privacy.vault.util.AppPreferences;

public final class EditDialog extends BaseDialog {
    private View waitingLayout;
    private TextView waitingRemind;
    private View contentView2;
    private Context context2;
    private EditText editText;

    /**
     * Upper bound for the initial cursor position.
     */
    private final int maxLength = 20;

    public EditDialog(Context context, String remindText, String hint, String defaultValue) {
        super(context);
        context2 = context;
        contentView2 = LayoutInflater.from(context)
                .inflate(R.layout.edit_progress_dialog_content, null);
        editText = (EditText) contentView2.findViewById(R.id.edit_text);
        editText.setHint(hint);
        editText.setText(defaultValue);
        // defaultValue must be non-null, since length() is called on it here.
        int defaultLength = defaultValue.length();
        // Puts the cursor at the end of the default text, capped at maxLength: a 25-character
        // default puts it at 20, an 8-character default at 8.
        editText.setSelection(defaultLength > maxLength ? maxLength : defaultLength);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button may not exist yet, so it is only touched when non-null.
                if (positiveButton != null) {
                    // Trimming makes whitespace-only input count as empty, so "   " disables the
                    // button.
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        positiveButton.setEnabled(false);
                    } else {
                        positiveButton.setEnabled(true);
                    }
                }

            }
        });
        waitingLayout = contentView2
                .findViewById(R.id.waiting_layout);
        waitingLayout.setVisibility(View.GONE);
        waitingRemind = (TextView) contentView2
                .findViewById(R.id.waiting_remind);
        waitingRemind.setText(remindText);
        // The inflated view becomes the base dialog's content; the controller gets it right away
        // only if it already exists.
        contentView = contentView2;
        customLayoutRes = 0;
        if (controller != null) {
            controller.setCustomView(contentView);
        }
        setCancelableOnTouchOutside(false);
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final void show() {
        super.show();
        editText.setFocusable(true);
        editText.requestFocus();
        if (positiveButton != null) {
            // This check uses the untrimmed text, so a whitespace-only default enables the button
            // here until the watcher runs on the first edit.
            if (TextUtils.isEmpty(getText())) {
                positiveButton.setEnabled(false);
            } else {
                positiveButton.setEnabled(true);
            }
        }
        // The keyboard is toggled open only when the current user's shared-tips preference is
        // false.
        if(!AppPreferences.getInstance().isShowSharedTips(AppPreferences.getInstance().getUserName())){
            editText.setFocusable(true);
            InputMethodManager inputMethodManager = (InputMethodManager) context2.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both buttons are dereferenced without a null check, so this must run only after the base
     * dialog has created them.
     */
    public final void showEditing() {
        editText.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        editText.setFocusable(true);
        editText.requestFocus();
        positiveButton.setEnabled(true);
        negativeButton.setEnabled(true);
        setCancelableOnTouchOutside(false);
    }

    public final String getText() {
        return editText.getText().toString();
    }
}
