/*
 * Draws a progress arc across the top of the view: a background arc in progressBgColor, and over
 * it a foreground arc from the same start whose length is the ratio share of the background arc.
 * Both arcs are outlines stroked with one shared paint. Each setter stores its value and
 * invalidates, so onDraw repaints.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArchedView extends View {

    private Paint paint = new Paint();
    private RectF rectFOut;
    private float ratio;

    /**
     * Degrees cut off each end of the half circle: the arc starts at 180 + angle and sweeps 180 -
     * 2 * angle, so 50 gives 230 to 310, symmetric about the top.
     */
    private int angle = 50;
    private float degreeY = 1f;
    private float degreeX = 1f;
    private float strokeWidth = 20f;
    private int progressFrontColor = 0xffff0000;
    private int progressBgColor = 0xfffcfcfc;
    private boolean isFirst = true;

    public ArchedView(Context context) {
        this(context, null);
    }

    public ArchedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArchedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ratio = 0;
        init(context);
    }

    private void init(Context context) {
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are fixed on the first draw and inset by the stroke width. Later size, stroke width
        // or degreeY changes do not move them.
        if (isFirst) {
            isFirst = false;
            rectFOut = new RectF(strokeWidth, strokeWidth, getWidth() * degreeX - strokeWidth, getHeight() * degreeY - strokeWidth);
        }
        paint.setColor(progressBgColor);

        canvas.drawArc(rectFOut, 180 + angle, 180 - angle * 2, false, paint);

        paint.setColor(progressFrontColor);

        // The sweep is truncated to whole degrees: with angle 50 and ratio 0.5 it is (int)(80 *
        // 0.5) = 40.
        canvas.drawArc(rectFOut, 180 + angle, (int) ((180 - angle * 2) * ratio), false, paint);
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Sets the stroke width of the paint, not the view's width; the stored value only insets the
     * bounds if it is set before the first draw.
     */
    public void setWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setDegreeY(float degreeY) {
        this.degreeY = degreeY;
        invalidate();
    }

    /**
     * 设置背景色
     *
     * @param color
     */
    public void setProgressBgColor(int color) {
        this.progressBgColor = color;
        invalidate();
    }

    /**
     * 设置前景色
     *
     * @param color
     */
    public void setProgressFrontColor(int color) {
        this.progressFrontColor = color;
        invalidate();
    }

    /**
     * 设置比例
     *
     * @param ratio
     *            0-1
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

}
