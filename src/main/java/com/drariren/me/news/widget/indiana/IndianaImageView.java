/*
 * Keeps an image view square by forcing its height to its current width, and outlines it with a
 * light gray two-pixel border drawn after the image itself.
 */
package com.drariren.me.news.widget.indiana;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 强制转换控件为正方形
 */

public class IndianaImageView extends ImageView {
    private Paint paint;//画笔

    public IndianaImageView(Context context) {
        this(context, null);
    }

    public IndianaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFEAEAEA);
    }

    /**
     * 监听尺寸改变事件，将其值改为传入时的宽
     *
     * @param w    宽
     * @param h    高
     * @param oldw 改变之前的宽
     * @param oldh 改变之前的高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A non-square size is not passed to super. setLayoutParams requests a new layout, and
        // super runs once the sides match. Example: 200 by 150 becomes 200 by 200.
        if (w != h) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = w;
            params.height = w;
            setLayoutParams(params);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by one pixel so the stroke, which is centered on the rectangle's edge, stays
        // inside the view's bounds.
        canvas.drawRect(1,1,getWidth()-1,getHeight()-1,paint);
    }
}
