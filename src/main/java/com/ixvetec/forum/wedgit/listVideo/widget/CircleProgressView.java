/*
 * Draws two arcs with one stroke paint: a faint full circle as the track and a white arc whose
 * sweep follows the stored percent. setProgress clamps the value and requests a redraw.
 */
package com.ixvetec.forum.wedgit.listVideo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download's progress as a ring that fills clockwise from the top.
 */
public class CircleProgressView extends View {

    private float progress = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp wide, which is 12 px at density 3.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * @param percent 0..100; values outside are clamped
     */
    public void setProgress(float percent) {
        // 150 becomes 100 and -5 becomes 0, which keeps the sweep within one turn.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // A stroke is centred on its path, so insetting by the stroke width keeps the whole ring
        // inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // -90 degrees is twelve o'clock, and each percent is 3.6 degrees, so 25 sweeps 90 degrees
        // to three o'clock.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, paint);
    }
}
