/*
 * Draws a three-step progress bar: a row of equal circles joined by lines, each labelled below
 * with a fixed stage name. onDraw sizes the circles from the shorter view side, the padding and
 * the text height, then spreads the leftover width evenly as gaps. Only the circle at currProgress
 * is filled with discColor. The padding, size ratio and progress setters invalidate, while the two
 * colour setters only take effect on the next redraw.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class AuthProgressView extends View {

    private static final int progressCount = 3;

    private float leftPad;
    private float rightPad;
    private float topPad;
    private float bottomPad;
    private Paint paint;
    /**
     * Labels for the stages, indexed by circle, so this array needs at least progressCount
     * entries.
     */
    private String[] strs = new String[]{"提交资料", "审核(1-3个工作日)", "已审核"};
    private float textMar = 10;
    private float ratio = 1;
    private float radius;
    private int currProgress;
    private PointF[] pointFs;
    private int ringColor = 0xff000000;
    private int discColor = 0xffff0000;


    public AuthProgressView(Context context) {
        this(context, null);
    }

    public AuthProgressView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AuthProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(20);
        pointFs = new PointF[progressCount];
        for (int i = 0; i < progressCount; i++) {
            pointFs[i] = new PointF();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float textH = fontMetrics.descent - fontMetrics.ascent;
        float shortSide;
        if (getHeight() > getWidth()) {
            shortSide = getWidth();
        } else {
            shortSide = getHeight();
        }
        // Example: a 600 x 200 view with no padding, text height 24, textMar 10 and ratio 1 gives
        // radius (200 - 24 - 10) / 2 = 83, gaps of (600 - 6 * 83) / 2 = 51, centres at x 83, 300
        // and 517, and cy 83.
        radius = ((shortSide - textH - topPad - bottomPad - textMar) / 2) * ratio;
        float arrowLength = (getWidth() - radius * 2 * progressCount - leftPad - rightPad) / (progressCount - 1);
        for (int i = 0; i < progressCount; i++) {
            pointFs[i].x = leftPad + radius + (radius * 2) * i + i * arrowLength;
            float cy = (getHeight() - textH - textMar - bottomPad) / 2 + topPad;
            pointFs[i].y = cy;
            paint.setStyle(Paint.Style.FILL);
            // Only the current step is filled with discColor; earlier steps are grey like later
            // ones, and a progress outside 0 to 2 leaves all three grey.
            if(i == currProgress) {
                paint.setColor(discColor);
            } else {
                paint.setColor(0xfff1f1f1);
            }
            paint.setStrokeWidth(3);
            canvas.drawCircle(pointFs[i].x, cy, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(ringColor);

            canvas.drawCircle(pointFs[i].x, cy, radius, paint);

            paint.setStrokeWidth(0.5f);

            float textW = paint.measureText(strs[i]);
            canvas.drawText(strs[i], pointFs[i].x - textW / 2, cy + radius + textMar
                    + Math.abs(fontMetrics.descent + fontMetrics.ascent), paint);
        }
        paint.setStyle(Paint.Style.FILL);

        // Each connector runs from the right edge of one circle to the left edge of the next, in
        // the ring colour and at the 0.5 width left over from the label step.
        for (int i = 1; i < progressCount; i++) {
            float lastIconX = pointFs[i - 1].x;
            canvas.drawLine(lastIconX + radius, pointFs[i - 1].y, pointFs[i].x - radius, pointFs[i].y, paint);
        }
    }

    public void setProPadding(float leftPad, float topPad, float rightPad, float bottomPad) {
        this.leftPad = leftPad;
        this.rightPad = rightPad;
        this.topPad = topPad;
        this.bottomPad = bottomPad;
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setProgress(int progress) {
        this.currProgress = progress;
        invalidate();
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public void setDiscColor(int discColor) {
        this.discColor = discColor;
    }
}
