/*
 * Shows a progress bar with a text line in a dialog that can be cancelled. The constructor
 * inflates the view and looks up the bar and text once. The chained setters then update them in
 * place. Showing the dialog also sets the base flag that keeps the screen on.
 */
package com.calculator.privacy.vault.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calculator.privacy.vault.R;

public final class HorizontalProgressDialog extends BaseDialog {
    private View progressView;
    private TextView remindText;
    private ProgressBar progressBar;

    public HorizontalProgressDialog(Context context) {
        super(context);
        progressView = LayoutInflater.from(context)
                .inflate(R.layout.horizontal_progress_dialog_content, null);

        remindText = (TextView) progressView
                .findViewById(R.id.remind);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progress);

        setView(progressView);
        setCancelable(true);
    }

    /**
     * Returns this so calls can be chained, for example setMax(100).setProgress(40).
     */
    public final BaseDialog setProgress(int progress) {
        progressBar.setProgress(progress);
        return this;
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final BaseDialog setRemindText(CharSequence showString) {
        remindText.setText(showString);
        return this;
    }

    @Override // com.calculator.privacy.vault.view.dialog.BaseDialog
    public final void show() {
        // Set before super.show() so the flag is already in place when the base dialog displays.
        keepScreenOn = true;
        super.show();
    }

    public final BaseDialog setMax(int max) {
        progressBar.setMax(max);
        return this;
    }
}
