/*
 * Shows a circular waiting indicator with a text line in a dialog that can be cancelled. The
 * constructor inflates the layout once and sets it as the dialog view. Callers then set the
 * message through setRemindText and call show().
 */
package com.calculator.privacy.vault.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

public final class WaitingDialog extends BaseDialog {
    private View waitingLayout;
    private TextView waitingRemind;
    private View waitingView;

    public WaitingDialog(Context context) {
        super(context);
        waitingView = LayoutInflater.from(context)
                .inflate(R.layout.circle_progress_dialog_content, null);

        waitingLayout = waitingView
                .findViewById(R.id.waiting_layout);
        waitingRemind = (TextView) waitingView
                .findViewById(R.id.waiting_remind);

        // Registers the inflated view with the base dialog, which displays it.
        setView(waitingView);
        setCancelable(true);
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final void show() {
        super.show();
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final BaseDialog setRemindText(CharSequence remindText) {
        waitingRemind.setText(remindText);
        return this;
    }
}
