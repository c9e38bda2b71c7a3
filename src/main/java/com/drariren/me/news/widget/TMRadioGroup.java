/*
 * A RadioGroup whose child buttons can be cut off from touch input: after setTouchable(false),
 * onInterceptTouchEvent claims every event, so no child receives it; with true the normal
 * RadioGroup interception applies again.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioGroup;

/**
 * Home底部按钮组
 */
public class TMRadioGroup extends RadioGroup {
    /** 控制开启 */
    private boolean isTouchable = true;

    public TMRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TMRadioGroup(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !isTouchable ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setTouchable(boolean isTouchable) {
        this.isTouchable = isTouchable;
    }

}
