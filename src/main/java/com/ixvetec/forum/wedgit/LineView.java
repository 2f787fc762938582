/*
 * Paints its whole bounds in one colour resource, so its visible length is only the layout width
 * set on it.
 */
package com.ixvetec.forum.wedgit;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.ixvetec.forum.R;

/**
 * 录制进度条: 一条实心的线, 宽度由属性动画"layoutWidth"改变
 */
public class LineView extends View {

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(ContextCompat.getColor(getContext(), R.color.record_line));
    }

    public void setLayoutWidth(int width) {
        // Needs layout params to exist already, as when inflated into a parent; requestLayout
        // makes the new width take effect.
        getLayoutParams().width = width;
        requestLayout();
    }
}
