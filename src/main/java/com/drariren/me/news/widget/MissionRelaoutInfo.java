/*
 * RelativeLayout that reports each ACTION_DOWN to its listener before normal dispatch, so the
 * listener also sees touches that a child goes on to consume, and the dispatch result is
 * unchanged.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MissionRelaoutInfo extends RelativeLayout {

    public static boolean isAction;
    private OnTmTouchListener listener;

    public MissionRelaoutInfo(Context context) {
        this(context, null);
    }

    public MissionRelaoutInfo(Context context, AttributeSet attrs) {

        super(context, attrs);
        // The one- and two-argument constructors both reset this shared static flag; the
        // three-argument one leaves it as it is.
        isAction = false;
    }

    public MissionRelaoutInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            listener.hand(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setListener(OnTmTouchListener listener) {
        this.listener = listener;
    }

    public interface OnTmTouchListener {
        void hand(View view, MotionEvent ev);
    }

}
