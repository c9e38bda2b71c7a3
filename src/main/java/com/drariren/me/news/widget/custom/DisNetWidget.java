/*
 * A white, horizontal, clickable banner that stays hidden until the network is reported lost.
 * setNetStatus(false) shows it and loops a two-frame animation beside a fixed message;
 * setNetStatus(true) hides it and stops the animation. Clicks are passed to the NetListener's
 * reLink, and detaching from the window also stops the animation.
 */
package com.drariren.me.news.widget.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.SystemTool;

public class DisNetWidget extends LinearLayout {
    /** 无网络状态时的动画 */
    private ImageView img;
    private TextView textView;
    private NetListener listener;

    private AnimationDrawable animationDrawable = null;
    private boolean netStatus = true;

    public DisNetWidget(Context context) {
        this(context, null);
    }

    public DisNetWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisNetWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // The click handler is set once and reads the listener when clicked, so setListener can be
        // called at any time; with no listener a click does nothing.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.reLink(v);
                }
            }
        });
        img = new ImageView(context);
        LayoutParams imgParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        img.setLayoutParams(imgParams);
        // Two frames of 100 ms each; with oneShot false they repeat until stopped.
        animationDrawable = new AnimationDrawable();
        animationDrawable.addFrame(getResources()
                .getDrawable(R.drawable.disne1), 100);
        animationDrawable.addFrame(getResources()
                .getDrawable(R.drawable.disne2), 100);
        animationDrawable.setOneShot(false);
        // setBackground exists only from Jelly Bean (API 16); older systems use
        // setBackgroundDrawable.
        if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            img.setBackground(animationDrawable);
        } else {
            img.setBackgroundDrawable(animationDrawable);
        }
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        textParams.setMargins(20, 0, 0, 0);
        textView = new TextView(context);
        textView.setLayoutParams(textParams);

        textView.setText("呀！连不上网了...\n请检查网络");

        addView(img);
        addView(textView);
        // Hidden from the start, so nothing shows until setNetStatus(false).
        setVisibility(GONE);
    }

    private void startAnim() {
        setVisibility(VISIBLE);
        if (animationDrawable != null) {
            // Starting only when not running keeps repeated "disconnected" calls from restarting
            // the animation.
            if (!animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }
    }

    /**
     * Public, so callers can hide the banner directly; the stored status is left as it was.
     */
    public void stopAnim() {
        setVisibility(GONE);
        if (animationDrawable != null) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * 设置网络状态
     * 
     * @param netStatus
     *            true是连接上，动画暂停；反之开启动画
     */
    public void setNetStatus(boolean netStatus) {
        this.netStatus = netStatus;
        if (netStatus) {
            stopAnim();
        } else {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here means the animation does not keep running for a view that is no longer in
        // a window.
        stopAnim();
        super.onDetachedFromWindow();
    }

    public void setListener(NetListener listener) {
        this.listener = listener;
    }

    /**
     * 网络状态监听，需要提供一个重连机制的时候使用
     */
    public interface NetListener {
        /**
         * 重连
         * 
         * @param v
         */
        void reLink(View v);
    }
}
