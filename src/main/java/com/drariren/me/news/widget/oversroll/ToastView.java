/*
 * Shows a toast-like view carrying "+" and a text by adding it straight to the WindowManager, then
 * removes it after a given number of seconds. makeText builds the view and its window parameters.
 * show adds the view and posts a delayed timeout message to an inner Handler, whose handling calls
 * cancel to remove it. A static flag stops show from adding a view while one is marked as shown.
 */
package com.drariren.me.news.widget.oversroll;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drariren.me.news.R;

/**
 * 自定义的Toast View
 */

public class ToastView {
    private View mView;
    private TextView exp;
    private WindowManager.LayoutParams params;// 获取一个WindowManager.LayoutParams，方便后面为自定义的View设置属性
    /**
     * Static, so the flag is shared by every instance: show on one does nothing while another is
     * marked shown, and each constructor resets it to false.
     */
    private static boolean mIsShow;// 表示View是否已经添加到窗口，即是否显示
    private WindowManager wdm;// 获取一个WindowManger，方便将View添加到窗口或从窗口移除
    private WorkerHandler mHandler;
    private static final int MESSAGE_TIMEOUT = 2;// 超时消息的标识
    /**
     * Display duration in seconds, which show multiplies by 1000 to get the delay.
     */
    private double time;


    /**
     * 创建一个对话框，里面包括给定的文本，以及持续时间
     *
     * @param context 使用的上下文
     * @param text    在对话框中显示的文本
     * @param time    显示的时长
     */
    private ToastView(Context context, String text, double time) {
        this.time = time;
        mIsShow = false;

        wdm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The Handler binds to the constructing thread's Looper, so makeText must be called on a
        // thread that has one, such as the main thread.
        mHandler = new WorkerHandler();
        mView = LayoutInflater.from(context).inflate(R.layout.exp_dialog_layout, null);
        exp = (TextView) mView.findViewById(R.id.exp);
        exp.setText("+" + text);
        setParams(context);
    }

    /**
     * 为创建的自定义Toast设置相关属性
     *
     * @param context 通过参数传入的Context
     */
    private void setParams(Context context) {

        params = new WindowManager.LayoutParams();
        // 获取View的高度和宽度
        params.height = (int) context.getResources().getDimension(R.dimen.experience_height);
        params.width = (int) context.getResources().getDimension(R.dimen.experience_width);
        // 需要设置这些属性，View可以在移除其他窗口的情况下，处于最顶端
        params.format = PixelFormat.TRANSLUCENT;
        // 通过设置窗口的动画来设置，当有其他应用进入前台的时候，自定义View就会执行其动画
        // R.style.custom_toast_anim_view是自己创建的一个style，定义在styles.xml当中
        params.windowAnimations = R.style.custom_toast_anim_view;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.setTitle("Toast");
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        /*
         * 设置焦点 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
         * 设置不接收事件，可以在最上面的View通过返回false的值，将事件传递给后面的View，
         * 或者返回一个true的值，则事件不会往下传递
         * WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
         * 显示期间保持屏幕常亮 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
         */
        params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // 设置自定义View到达的位置
        params.y = 300;
    }

    /**
     * 创建一个&lt;code&gt;ToastView&lt;/code&gt;.
     *
     * @param context
     *                使用到的Context
     * @param text
     *                要显示的文本
     * @param time
     *                显示的时间长度
     * @return 创建好的自定义Toast， 内部包含参数的设置
     */

    public static ToastView makeText(Context context, String text, double time) {
        // 构造一个ToastView对象， 用于最终将自定义的Toast创建
        return new ToastView(context, text, time);
    }

    /**
     * 显示自定义的Toast
     */
    public void show() {
        // 如果目前Toast并没有显示，就将Toast显示
        if (!mIsShow) {
            // Example: a time of 1.5 posts the timeout 1500 ms after the view is added.
            mIsShow = true;
            // 利用WindowManager的addView方法，将自定义Toast的View显示到窗口
            wdm.addView(mView, params);
            // 利用Handler发出延时信息，时间为传入的显示时间time
            mHandler.sendEmptyMessageDelayed(MESSAGE_TIMEOUT,
                    (long) (time * 1000));
        }
    }

    /**
     * 用来取消显示自定义的Toast
     */
    public void cancel() {
        // 如果View不为空，并且已经添加到窗口当中
        if (wdm != null && mView != null && mView.getParent() != null) {
            // The getParent check makes a second cancel do nothing, such as the timeout firing
            // after a manual cancel.
            mIsShow = false;
            // 利用WindowManager的removeViwe方法，从窗口移除View
            wdm.removeView(mView);
        }
    }

    /**
     * 用来处理View的显示和隐藏的处理
     */
    private class WorkerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 如果内部发现传入的信息是超时信息，就直接取消显示
                case MESSAGE_TIMEOUT:
                    // Runs on the Handler's thread, which is the same thread that created and
                    // added the view.
                    cancel();
                    break;
            }
        }

    }

}
