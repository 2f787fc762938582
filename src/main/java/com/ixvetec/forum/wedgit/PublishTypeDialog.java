/*
 * Shows a title-less dialog pinned to the bottom of the screen at full width, with two text rows
 * whose labels and click handlers the caller supplies through setItems.
 */
package com.ixvetec.forum.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixvetec.forum.R;

/**
 * A bottom dialog with two choices of how to publish.
 */
public class PublishTypeDialog extends Dialog {

    private TextView firstView;
    private TextView secondView;

    public PublishTypeDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, or the framework refuses
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_publish_type);
        getWindow().setGravity(Gravity.BOTTOM);
        // Done after the content is set, so the window spans the screen width instead of the
        // dialog theme's default width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        firstView = (TextView) findViewById(R.id.tv_publish_type_first);
        secondView = (TextView) findViewById(R.id.tv_publish_type_second);
    }

    /**
     * The listeners do not close the dialog, so a caller that wants it closed dismisses it in its
     * own handler.
     */
    public void setItems(String text1, String text2, View.OnClickListener click1, View.OnClickListener click2) {
        firstView.setText(text1);
        secondView.setText(text2);
        firstView.setOnClickListener(click1);
        secondView.setOnClickListener(click2);
    }
}
