/*
 * Builds a dialog whose single button writes the given text to the system clipboard as plain text
 * labelled "content", shows a confirmation toast and closes the dialog.
 */
package com.ixvetec.forum.wedgit.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.ixvetec.forum.R;

/**
 * One "copy" button that puts the given text on the clipboard.
 */
public class CopyTextDialog extends Dialog {

    public CopyTextDialog(final Context context, final String text) {
        super(context);
        setContentView(R.layout.dialog_copy_text);
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clipboard service comes from the context captured by the constructor and is
                // looked up at click time.
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context
                        .CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("content", text));
                // The toast uses that same context, so it still shows after the dismiss below.
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }
}
