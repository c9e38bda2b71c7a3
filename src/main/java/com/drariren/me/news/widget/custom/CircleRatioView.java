/*
 * Draws a ring around the TextView's text to show a ratio. One Paint strokes two arcs: a red arc
 * covering the ratio's share of 360 degrees and a grey arc covering the rest. setRatio,
 * setStartAngle and setRatioWidth change that state and invalidate the view.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义-比率百分比显示
 */
public class CircleRatioView extends TextView {
    /** 顺时针方向 */
    public final static int RATIO_DIRECTION_N = 1;
    /** 逆时针方向 */
    public final static int RATIO_DIRECTION_S = 0;

    private Paint paint;
    private RectF rectF;
    private int ratioDirection = RATIO_DIRECTION_N;
    private int startAngle = -90;
    /**
     * Until setRatio is called the red arc covers a quarter of the ring.
     */
    private float sweepAngle = 90f;

    public CircleRatioView(Context context) {
        this(context, null);
    }

    public CircleRatioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setStrokeWidth(15f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = paint.getStrokeWidth();
        // The oval is inset by the full stroke width on each side, so the stroke stays within the
        // view's bounds.
        rectF.set(w, w, getWidth() - w, getHeight() - w);
        if (ratioDirection == RATIO_DIRECTION_S) {
            paint.setColor(0xFFFE6555);
            canvas.drawArc(rectF, startAngle, -sweepAngle, false, paint);
            paint.setColor(0xFFEAEAEA);
            canvas.drawArc(rectF, startAngle - sweepAngle, 360 - sweepAngle,
                    false, paint);
        } else {
            // Angles run clockwise from three o'clock. With the default start of -90 (twelve
            // o'clock) and ratio 0.25, the red arc spans -180 to -90, from nine o'clock to twelve,
            // and the grey arc runs on clockwise from twelve back round to nine.
            paint.setColor(0xFFFE6555);
            canvas.drawArc(rectF, startAngle - sweepAngle, sweepAngle, false,
                    paint);
            paint.setColor(0xFFEAEAEA);
            canvas.drawArc(rectF, startAngle, 360 - sweepAngle, false, paint);
        }
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setRatio(float ratio) {
        if (ratio < 0) {
            ratio = 0;
        }
        // Negative ratios become 0 and any ratio above 1 fills the whole ring; 0.25 gives 90
        // degrees.
        sweepAngle = ratio > 1f ? 360f : 360f * ratio;
        invalidate();
    }

    /**
     * 设置比率圆环的笔触宽度
     * 
     * @param width
     */
    public void setRatioWidth(float width) {
        // The width also sets how far onDraw insets the ring.
        paint.setStrokeWidth(width);
        invalidate();
    }

}
