/*
 * Shows a countdown as two-digit hour, minute and second fields in an inflated layout. startTiming
 * posts a runnable on the view that, every second, splits countSeconds into hours, minutes and
 * seconds and sends a message to the handler. The handler writes the fields and, once zero is
 * reached, stops the runnable. init must run before timing starts, because the handler writes to
 * the text views it looks up, and setCountSeconds gives the starting value. A TimingListener hears
 * timingBefore on start and timingComplete on every stop.
 */
package com.drariren.me.news.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;

/**
 * 倒计时
 */
public class CountdownView extends LinearLayout {

    public static final String name = "com.TouchwavesDev.drariren.widget.CountdownView";
    public static final int TIMING_COMPLETE = 100;
    public static final int TIMING_DOING = 101;
    public static final int SECOND_UNIT = 1;
    public static final int MINUTE_UNIT = 60;
    public static final int HOUR_UNIT = 60 * 60;
    public static boolean isCloseAllThread = false;

    private TextView hourTv;
    private TextView minuteTv;
    private TextView secondTv;
    private long hour;
    private long minute;
    private long second;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMING_COMPLETE:
                    freshUI();
                    // Stopping works here because the message is handled after run has already
                    // reposted the runnable, so removeCallbacks drops that next tick.
                    stopTiming();
                    break;
                case TIMING_DOING:
                    freshUI();
                    break;
            }
        }
    };
    private TimeRunnable runnable;
    private TimingListener timingListener;
    private long countSeconds = 0;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier children with the given layout, which must contain views with the ids
     * hour, minute and second.
     */
    public void init(Context context, int layoutId) {
        removeAllViews();
        inflate(context, layoutId, this);
        hourTv = (TextView) findViewById(R.id.hour);
        minuteTv = (TextView) findViewById(R.id.minute);
        secondTv = (TextView) findViewById(R.id.second);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * The stopTiming call clears any ticking runnable first, so the listener gets timingComplete
     * before timingBefore, even on the first start.
     */
    public void startTiming() {
        stopTiming();
        if (timingListener != null) {
            timingListener.timingBefore(this);
        }
        runnable = new TimeRunnable();
        this.post(runnable);
    }

    public void stopTiming() {
        this.removeCallbacks(runnable);
        if (timingListener != null) {
            timingListener.timingComplete(this);
        }
    }

    private class TimeRunnable implements Runnable {

        @Override
        public void run() {
            calculateHMS();
            // The value shown is the one before the decrement: from 3 the fields read 03, 02, 01
            // and then 00, which completes about three seconds after the first tick.
            postDelayed(runnable, 1000);
        }
    }

    /**
     * countSeconds loses one per tick and is split by HOUR_UNIT 3600.
     * For example, 3725 gives 1 h 2 min 5 s. It is not reset when it reaches zero, so starting
     * again without setCountSeconds completes on the first tick.
     */
    private void calculateHMS() {
        if (countSeconds <= 0) {
            hour = 0;
            minute = 0;
            second = 0;
            handler.sendEmptyMessage(TIMING_COMPLETE);
        } else {
            hour = countSeconds / HOUR_UNIT;
            minute = countSeconds % HOUR_UNIT / MINUTE_UNIT;
            second = countSeconds % HOUR_UNIT % MINUTE_UNIT / SECOND_UNIT;
            countSeconds--;
            handler.sendEmptyMessage(TIMING_DOING);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick without notifying the listener.
        this.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    private void threadCloseLog() {

    }

    private void threadOpenLog() {

    }

    private void freshUI() {
        // Values under 10 get a leading zero; an hour count of 100 or more is shown in full.
        if (hour >= 10) {
            hourTv.setText(hour + "");
        } else {
            hourTv.setText("0" + hour);
        }
        if (minute >= 10) {
            minuteTv.setText(minute + "");
        } else {
            minuteTv.setText("0" + minute);
        }
        if (second >= 10) {
            secondTv.setText(second + "");
        } else {
            secondTv.setText("0" + second);
        }
    }

    public void setTimingListener(TimingListener timingListener) {
        this.timingListener = timingListener;
    }

    public void setCountSeconds(long countSeconds) {
        this.countSeconds = countSeconds;
    }

    /**
     * Only the fields and the display are zeroed; countSeconds keeps its value.
     */
    public void resetUI() {
        hourTv.setText("00");
        minuteTv.setText("00");
        secondTv.setText("00");
        minute = 0;
        hour = 0;
        second = 0;
    }

    public static interface TimingListener {
        public void timingBefore(View view);

        public void timingComplete(View view);
    }
}
