/*
 * A RadioButton for a bottom tab bar. It tracks whether a press is still inside its bounds and can
 * paint a theme-coloured badge circle near the right edge of its top compound drawable. setShowTip
 * and setTipNums both trigger a redraw. The badge is drawn only while showing is on and the count
 * is above zero.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * Home底部按钮自定义RadioButton
 */
public class HomeRatioBt extends RadioButton {
    /** 按下状态，控制图标的显示 */
    private boolean isTouched;
    /** 控制提醒角标的显示 */
    private int tipNums = 0;
    private boolean isShowTip = false;

    private Drawable topDrawble;
    private boolean isFirst = true;
    private Paint paint;
    private Paint.FontMetrics metrics;

    public HomeRatioBt(Context context) {
        this(context, null);
    }

    public HomeRatioBt(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    public HomeRatioBt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();// 初始化Paint
        // The badge text size is 10 sp converted to pixels.
        paint.setTextSize(DensityUtils.sp2px(context, 10f));
        paint.setAntiAlias(true);
        metrics = paint.getFontMetrics();// 获取paint的属性
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowTip) {
            // The top compound drawable is read once, on the first draw with the badge on, and
            // reused after that; one must be set by then.
            if (isFirst) {
                isFirst = false;
                topDrawble = getCompoundDrawables()[1];
            }
            if (tipNums > 0) {
                String msg = "";
                metrics = paint.getFontMetrics();// 获取paint的属性
                // The badge text is an empty string, so its measured width is 0 and the circle's
                // size comes from the text height.
                float w = paint.measureText(msg);
                float h = Math.abs(metrics.ascent + metrics.descent);
                // (width - drawable width) / 2 + drawable width is the right edge of the centred
                // top drawable; the badge starts 1 dp plus the text width to the left of it.
                float x = (getWidth() - topDrawble.getMinimumWidth()) / 2
                        + topDrawble.getMinimumWidth() - w
                        - DensityUtils.dip2px(getContext(), 1);
                // The badge centre sits one text height plus 5 dp below the top of the view.
                float y = h + DensityUtils.dip2px(getContext(), 5);
                paint.setColor(getResources().getColor(R.color.theme_color));
                // The radius is the larger of half the text width and half the text height.
                canvas.drawCircle(x + w / 2, y, w / 2 > h / 2 ? w / 2 : h / 2,
                        paint);
                paint.setColor(Color.WHITE);
                canvas.drawText(msg, x, y + h / 2, paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Press sets the flag and a move outside the bounds clears it; release and cancel leave
        // it, so callers reset it through setTouched.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getX() < 0 || event.getX() > getWidth()
                        || event.getY() < 0 || event.getY() > getHeight()) {
                    isTouched = false;
                }
                break;

        }
        // Always passing the event on lets RadioButton handle pressing and checking as usual.
        return super.onTouchEvent(event);
    }

    public boolean isTouched() {
        return isTouched;
    }

    public void setTouched(boolean isTouched) {
        this.isTouched = isTouched;
    }

    /** 设置红点的数量 */
    public void setTipNums(int tipNums) {
        this.tipNums = tipNums;
        invalidate();
    }

    /** 设置红点的显示状态 */
    public void setShowTip(boolean isShow) {
        isShowTip = isShow;
        invalidate();
    }

}
