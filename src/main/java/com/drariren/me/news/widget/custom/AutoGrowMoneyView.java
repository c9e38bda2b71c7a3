/*
 * Counts a money amount up from zero as the text of a TextView. setOriginalStr splits the target
 * into an integer part and a hundredths part and sets a step size for each. startDraw posts a
 * DrawRunnable that advances both parts once per run, writes the prefix, number and suffix, and
 * posts itself again until both parts reach their targets. A detach from the window cancels the
 * pending run.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 定制-Home金额增长
 */
public class AutoGrowMoneyView extends TextView {
    /** 整数部分是否已增长完成 */
    private boolean isOverPre = false;
    /** 小数部分是否已增长完成 */
    private boolean isOverLast = false;
    /** 是否是整数 */
    private boolean isInteger = false;
    /** 增长的间隔时间 */
    private static final int DELAY_TIME = 30;
    /** 增长步伐(比例) */
    private static final float RATIO = 0.03f;
    /** 整数部分的增长步伐 */
    private int ratioPre;
    /** 小数部分的增长步伐 */
    private int ratioLast;
    /** 整数部分当前值 */
    private int currentPre;
    /** 小数部分当前值 */
    private int currentLast;
    /** 最终整数数额 */
    private int numberPre;
    /** 最终小数数额 */
    private int numberLasts;
    /** 固定字符串 前部 单位‘￥’等 */
    private String subPre = "";
    /** 固定字符串 后部 单位‘元’等 */
    private String subLast = "";
    /** StringBuilder字符拼接类 */
    private StringBuilder sb = new StringBuilder("0.00");
    /** 整体原数值 */
    private String originalStr;
    /** 更新UI的Runnable */
    private DrawRunnable runnable;
    /** 完成一次增长迭代所需的时间 */
    private long currentMillis;

    public AutoGrowMoneyView(Context context) {
        this(context, null);
    }

    public AutoGrowMoneyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoGrowMoneyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Null prefix or suffix becomes an empty string. The step sizes and counters are recomputed
     * only when parsing succeeds; a parse failure is caught and printed.
     */
    public void setOriginalStr(String subPre, String originalStr,
                               String subLast) {
        this.originalStr = originalStr;
        this.subPre = subPre;
        this.subLast = subLast;
        if (this.subPre == null) {
            this.subPre = "";
        }
        if (this.subLast == null) {
            this.subLast = "";
        }
        try {
            // A null or non-numeric amount throws here and lands in the catch below.
            int index = originalStr.indexOf(".");
            if (index < 0) {
                isInteger = true;
                numberPre = Integer.parseInt(originalStr);
            } else {
                isInteger = false;
                numberPre = Integer.parseInt(originalStr.substring(0, index));
                // A single decimal digit is tenths, so "12.5" counts up to 50 hundredths.
                numberLasts = Integer.parseInt(originalStr.substring(index + 1,
                        originalStr.length()) + (originalStr.length() - index == 2 ? "0" : ""));
            }
            // Each step is 3% of its target and at least 1: for "1234.50", ratioPre is 37 and
            // ratioLast is 1 (50 * 0.03 = 1.5, truncated to 1).
            ratioLast = (int) (numberLasts * RATIO);
            ratioLast = ratioLast == 0 ? 1 : ratioLast;
            ratioPre = (int) (numberPre * RATIO);
            ratioPre = ratioPre == 0 ? 1 : ratioPre;
            // Resetting the counters makes a new amount count up again from zero.
            currentLast = currentPre = 0;
            isOverLast = isOverPre = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    /**
     * 开始增长进度动画
     */
    public void startDraw() {
        // Dropping the pending run first keeps a restart from having two runnables advance the
        // same counters.
        removeCallbacks(runnable);
        post(runnable = new DrawRunnable());
    }

    /**
     * 增长动画的内部实现
     */
    private class DrawRunnable implements Runnable {

        @Override
        public void run() {
            currentMillis = System.currentTimeMillis();
            // The last step is clamped, so the counter lands exactly on the target, never above
            // it.
            if (currentPre + ratioPre <= numberPre) {
                currentPre += ratioPre;
            } else {
                currentPre = numberPre;
                isOverPre = true;
            }
            if (isInteger) {
                sb.replace(0, sb.length(), currentPre + "");
                // 整数没有小数部分，视为已完成
                isOverLast = true;
            } else {
                sb.replace(0, sb.length(), currentPre + "");
                sb.append(".");
                if (currentLast + ratioLast <= numberLasts) {
                    currentLast += ratioLast;
                } else {
                    currentLast = numberLasts;
                    isOverLast = true;
                }
                // Hundredths below 10 get a leading zero, so 5 is shown as "05" and "12.05" does
                // not read as "12.5".
                sb.append(currentLast < 10 ? "0" : "");
                sb.append(currentLast + "");
            }
            setText(subPre + String.valueOf(sb) + subLast);
            currentMillis = System.currentTimeMillis() - currentMillis;
            // The loop ends only when both parts have reached their targets.
            if (isOverLast && isOverPre) {
                removeCallbacks(runnable);
            } else {
                // The delay shrinks as the integer part grows: at currentPre 10 the next run waits
                // 20 ms, and from 30 on it is posted with no delay.
                postDelayed(
                        runnable,
                        currentPre > DELAY_TIME ? 0
                                : DELAY_TIME - currentPre);
            }
        }
    }

}
