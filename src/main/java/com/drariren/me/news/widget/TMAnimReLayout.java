/*
 * Floating bar of two images that slides by animating its own right margin; tapping the first
 * image toggles between shown and hidden. handleAnim picks the direction and start margin, then
 * starts an AnimThread. The thread moves the margin 10 px per step in the background and sends an
 * empty message each step, so the handler applies the params on the UI thread. A new tap closes
 * the old thread before starting another, and detaching from the window closes it too. isAction
 * gates taps and is set back to true when a slide ends.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.KJLoger;

public class TMAnimReLayout extends LinearLayout {

    public static final int TURN_LEFT = 1;
    public static final int TURN_RIGHT = 0;
    /**
     * TURN_LEFT grows the right margin toward startRight + distance, and TURN_RIGHT shrinks it
     * toward startRight - distance.
     */
    public int direction = TURN_LEFT;
    private boolean isShow = false;

    private int startRight;
    /** The right margin at rest with the bar slid in, read on the first tap. */
    private int restRight;
    /**
     * Slide length in pixels: the width of the second image, read on the first tap.
     */
    private int distance = 0;
    private int time = 10;

    private ImageView controlView;
    private ImageView callView;
    private TMAnimReLayout ctx;
    private AnimThread thread;
    private boolean isAction = true;


    private ViewGroup.MarginLayoutParams params;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reapplies the same params object the thread changed, which requests a new layout
            // with the new margin.
            TMAnimReLayout.this.setLayoutParams(params);
        }
    };

    public TMAnimReLayout(Context context) {
        this(context, null);
    }

    public TMAnimReLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ctx = this;
        // 设置为水平排列
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams controlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        controlView = new ImageView(context);
        controlView.setLayoutParams(controlParams);
        controlView.setBackgroundResource(R.drawable.consult1);
        controlView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAction) {
                    handleAnim();
                }
            }
        });
        LinearLayout.LayoutParams callViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        callView = new ImageView(context);
        callView.setLayoutParams(callViewParams);
        callView.setBackgroundResource(R.drawable.consult2);
        addView(controlView, 0);
        addView(callView, 1);


    }

    public void handleAnim() {
        if (thread == null) {
            thread = new AnimThread();
            // The width and the rest margin are read once, on the first tap, so the children must
            // already be laid out by then.
            distance = getChildAt(1).getWidth();
            restRight = ((ViewGroup.MarginLayoutParams) getLayoutParams()).rightMargin;
        } else {
            if (thread.isRunning) {
                // close only clears the flag; the old thread finishes any step in progress, sleeps
                // once more and then exits.
                thread.close();
            }
            thread = new AnimThread();
        }
        if (!isShow) {
            isShow = true;
            direction = TURN_LEFT;
        } else {
            direction = TURN_RIGHT;
            isShow = false;
        }
        // The layout params must be MarginLayoutParams, or the cast throws. Each slide moves
        // distance from the rest position it leaves, even when it starts midway through the slide
        // it stops.
        params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Example with distance 100 and restRight 0: showing starts at 0 and ends at 100, and
        // hiding starts at 100 and ends at 0.
        startRight = isShow ? restRight : restRight + distance;
        thread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (thread != null) {
            if (thread.isRunning) {
                thread.close();
            }
        }
        super.onDetachedFromWindow();
    }

    private class AnimThread extends Thread {
        private boolean isRunning = true;

        @Override
        public void run() {
            long sleepMillis = 30;
            while (isRunning) {
                synchronized (ctx) {
                    switch (direction) {
                        case TURN_LEFT:
                            // Steps never overshoot, and the last step snaps to the target: from 0
                            // toward 100 the margin goes 10, 20, ..., 90 and then 100, ten
                            // messages in all.
                            if (params.rightMargin + 10 < startRight + distance) {
                                params.rightMargin += 10;
                                handler.sendEmptyMessage(0);
                            } else {
                                params.rightMargin = startRight + distance;
                                handler.sendEmptyMessage(0);
                                isRunning = false;
                                // Reopens taps, even if setAction(false) was called during the
                                // slide.
                                isAction = true;
                            }
                            break;
                        case TURN_RIGHT:
                            if (params.rightMargin - 10 > startRight - distance) {
                                params.rightMargin -= 10;
                                handler.sendEmptyMessage(0);
                            } else {
                                params.rightMargin = startRight - distance;
                                handler.sendEmptyMessage(0);
                                isRunning = false;
                                isAction = true;
                            }
                            break;
                    }
                }
                try {
                    // The pause starts at 30 ms and shrinks by 2 per step down to a floor of 20
                    // ms, so later steps come faster: 30, 28, 26, 24, 22, then 20 each time.
                    Thread.sleep(sleepMillis);
                    if (sleepMillis - 2 >= 20) {
                        sleepMillis -= 2;
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop keeps running until isRunning is
                    // cleared.
                    KJLoger.exception(e);
                }
            }
        }

        public void close() {
            this.isRunning = false;
        }

        public boolean isRunning() {
            return this.isRunning;
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public void setAction(boolean isAction) {
        this.isAction = isAction;
    }
}
