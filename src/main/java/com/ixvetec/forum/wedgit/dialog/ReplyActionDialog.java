package com.ixvetec.forum.wedgit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ixvetec.forum.R;

/**
 * Actions on a reply: copy, and report (the caller may re-label that button as delete), and
 * cancel.
 */
public class ReplyActionDialog extends Dialog {

    private Button copyButton;
    private Button reportButton;

    public ReplyActionDialog(Context context, int replyId) {
        super(context);
        setContentView(R.layout.dialog_reply_action);
        copyButton = (Button) findViewById(R.id.btn_copy);
        reportButton = (Button) findViewById(R.id.btn_report);
        // Only cancel closes the dialog by itself; copy and report listeners must call dismiss()
        // if they should close it.
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCopyListener(View.OnClickListener listener) {
        copyButton.setOnClickListener(listener);
    }

    public void setReportListener(View.OnClickListener listener) {
        reportButton.setOnClickListener(listener);
    }

    /**
     * The report button's slot, for a caller that offers delete there instead.
     */
    public Button getDeleteButton() {
        // This is the same Button as report, so a listener set here and one from setReportListener
        // replace each other.
        return reportButton;
    }
}
