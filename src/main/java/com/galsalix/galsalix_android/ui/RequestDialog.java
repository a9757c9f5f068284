/*
 * A dialog that shows a title and a description, collects text from an input field and passes it
 * to a submit listener when confirmed. The setters only store the title and description, and
 * onCreate pushes them into the views, so they must be set before the dialog is first shown. The
 * confirm button answers empty input with a warning dialog; otherwise it calls the listener and
 * then dismisses the dialog.
 */
package com.galsalix.galsalix_android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galsalix.galsalix_android.R;

import uk.co.syrodex.common.util.DialogUtils;

public class RequestDialog extends AppCompatDialog {

    public interface OnRequestSubmitListener {
        void onRequestSubmitted(String input);
    }

    private String title;
    private String description;
    /**
     * Called from the confirm button only with non-empty input, and stays null until
     * setOnRequestSubmitListener is called.
     */
    private OnRequestSubmitListener onRequestSubmitListener = null;

    public RequestDialog(Context context) {
        super(context);
    }

    public RequestDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public RequestDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain dialogTitle, dialogDescription, dialogConfirm and
        // dialogInputView, because each is looked up by id here or in getInputText.
        setContentView(R.layout.dialog_common_red);
        ((TextView) findViewById(R.id.dialogTitle)).setText(title);
        ((TextView) findViewById(R.id.dialogDescription)).setText(description);
        RequestDialog thisDialog = this;
        findViewById(R.id.dialogConfirm).setOnClickListener(v -> {
            String input = thisDialog.getInputText();
            // Empty means zero characters, so input made only of spaces counts as non-empty and is
            // submitted.
            if (input.isEmpty()) {
                DialogUtils.showDialog(thisDialog.getContext(), R.string.dialog_warning, R.string.apron_detail_repair_replacement_missing_text);
            } else {
                // The listener runs before dismiss, so while it runs the dialog is still open.
                thisDialog.onRequestSubmitListener.onRequestSubmitted(input);
                thisDialog.dismiss();
            }
        });
    }

    /**
     * Only stores the text. The title view is filled in onCreate, so a call made after the dialog
     * has been created does not change what is shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setTitle(@StringRes int res) {
        // Overrides the dialog's own setTitle(int) without calling super, so the resource text
        // goes to the custom title view rather than the window title.
        this.title = getContext().getString(res);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescription(@StringRes int res) {
        this.description = getContext().getString(res);
    }

    /**
     * Reads the live input field, so it only works after onCreate has set the content view.
     */
    public String getInputText() {
        return ((EditText) findViewById(R.id.dialogInputView)).getText().toString();
    }

    public void setOnRequestSubmitListener(OnRequestSubmitListener onRequestSubmitListener) {
        this.onRequestSubmitListener = onRequestSubmitListener;
    }
}
