/*
 * Shows a dialog with an icon and a text line that can be cancelled. The constructor inflates the
 * layout, looks up both views and sets it as the dialog view. The text is changed through
 * setRemindText, and callers reach the icon through the public field.
 */
package com.calculator.privacy.vault.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

public final class ShareWarningDialog extends  BaseDialog {
    private TextView remindText;
    private View iconView;
    /**
     * Public so callers can set the image directly before showing.
     */
    public ImageView icon;

    public ShareWarningDialog(Context context) {
        super(context);
        iconView = LayoutInflater.from(context)
                .inflate(R.layout.from_share_warning_dialog, null);

        icon = (ImageView) iconView
                .findViewById(R.id.from_share_icon);

        // The text view is found under the waiting_remind id in this layout.
        remindText = (TextView) iconView
                .findViewById(R.id.waiting_remind);

        setView(iconView);
        setCancelable(true);
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final void show() {
        super.show();
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final BaseDialog setRemindText(CharSequence remindText) {
        // The field is qualified with this because the parameter shadows it.
        this.remindText.setText(remindText);
        return this;
    }

}
