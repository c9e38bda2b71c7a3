/*
 * Runs a shake-to-sign-in screen. A phone shake, reported by ShakeListener, or a tap on the
 * sign-in button both start the same sequence. The shake listener is stopped, the button is
 * disabled, and two image halves slide apart and back over two seconds while a sound plays and the
 * phone vibrates. When the animation starts, submitSign posts the sign-in request and a
 * ShakeDialog is placed over the screen. When it ends, the dialog is dismissed and SinginActivity
 * replaces this screen. onHttpSuccess turns the server reply into toasts and, for one failure
 * message, arms shake detection again.
 */
package com.drariren.me.news.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.ShakeDialog;
import com.drariren.me.news.utils.ShakeListener;
import com.drariren.me.news.widget.flake.FlakeView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class ShakeAndShakeActivity extends BaseActivity {
    Vibrator mVibrator;
    /**
     * Created in initWidget, or in onResume if it is still null there. It is stopped while a
     * sign-in sequence runs and while the activity is paused.
     */
    ShakeListener mShakeListener = null;
    // 摇一摇
    private RelativeLayout shakeImgUp, shakeImgDown;
    /**
     * Set to true on every sign-in reply and set to false only when the server returns status -3.
     */
    boolean isSkip = true;
    Button singin_btn;
    ImageView yao_bg;
    View title_bar;
    /**
     * Created and shown when the upper half's animation starts, and dismissed when that animation
     * ends.
     */
    ShakeDialog dialog;
    FlakeView flakeView;
    Context context;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_shake);
        yao_bg = (ImageView) findViewById(R.id.yao_bg);
        title_bar = findViewById(R.id.title_bar);
        // 摇一摇
        shakeImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
        shakeImgDown = (RelativeLayout) findViewById(R.id.shakeImgDown);
        singin_btn = (Button) findViewById(R.id.singin_btn);
        singin_btn.setOnClickListener(this);
    }

    @Override
    public void widgetClick(View v) {
        // Both the button path here and the shake callback in shake() run the same steps: stop,
        // disable, animate, sound, vibrate.
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.singin_btn:
                try {
                    // Stop listening and disable the button first, so neither a shake nor a second
                    // tap during the two-second animation can start a second run.
                    mShakeListener.stop();
                    singin_btn.setClickable(false);
                    startAnim();

                    MediaPlayer shakeMplayer = MediaPlayer.create(context,
                            R.raw.shake_sound);// 摇动手机后，再伴随一个声音提示
                    shakeMplayer.start();
                    // In this pattern the first value is a delay, so the phone waits 500 ms,
                    // buzzes 200 ms, waits 500 ms and buzzes 200 ms again; -1 means the pattern
                    // does not repeat.
                    mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("摇一摇");
        context = this;
        // The listener only reports shakes once shake() has attached the callback below.
        mShakeListener = new ShakeListener(this);
        mVibrator = (Vibrator) getApplication().getSystemService(
                VIBRATOR_SERVICE);
        shake();
    }

    private void shake() {
        // 设置监听器
        mShakeListener
                .setOnShakeListener(new ShakeListener.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // Stopping detection first keeps a continued shake from starting the
                        // animation and the sign-in request again.
                        mShakeListener.stop();
                        singin_btn.setClickable(false);
                        try {
                            startAnim();

                            MediaPlayer shakeMplayer = MediaPlayer.create(context,
                                    R.raw.shake_sound);// 摇动手机后，再伴随一个声音提示
                            shakeMplayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void startAnim() {
        // 动画主界面
        // 上半部
        AnimationSet animup = new AnimationSet(true);
        TranslateAnimation mytranslateanimup0 = new TranslateAnimation(0, 0, 0,
                -(yao_bg.getHeight() / 2));
        mytranslateanimup0.setDuration(1000);
        mytranslateanimup0.setFillAfter(true);
        TranslateAnimation mytranslateanimup1 = new TranslateAnimation(0, 0,
                0, yao_bg.getHeight() / 2);
        mytranslateanimup1.setFillAfter(true);
        mytranslateanimup1.setStartOffset(1000);
        mytranslateanimup1.setDuration(1000);
        animup.addAnimation(mytranslateanimup0);
        animup.addAnimation(mytranslateanimup1);
        shakeImgUp.startAnimation(animup);


        // 下半部
        AnimationSet animdown = new AnimationSet(true);
        TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(0, 0, 0,
                (yao_bg.getHeight() / 2));
        mytranslateanimdn0.setDuration(1000);
        mytranslateanimdn0.setFillAfter(true);
        TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(0, 0,
                0, -(yao_bg.getHeight() / 2));
        mytranslateanimdn1.setDuration(1000);
        mytranslateanimdn1.setStartOffset(1000);
        mytranslateanimdn1.setFillAfter(true);
        animdown.addAnimation(mytranslateanimdn0);
        animdown.addAnimation(mytranslateanimdn1);
        shakeImgDown.startAnimation(animdown);
        // Only the upper set has a listener. Both sets have the same timing, so its start and end
        // events also mark the start and end of the lower half's motion.
        animup.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation arg0) {
                // The request is sent at the start, so the network call runs during the two-second
                // animation, and the reply toast appears on top of it.
                submitSign();

                //弹出提示框
                try {
                    dialog = new ShakeDialog(context,
                            R.style.shake_dialog);
                    dialog.show();

                    Window dialogWindow = dialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // With LEFT|TOP gravity, lp.x and lp.y are offsets from the window's top-left
                    // corner and no longer from the center.
                    dialogWindow.setGravity(Gravity.LEFT | Gravity.TOP);

                    WindowManager m = getWindowManager();
                    // 获取屏幕宽、高
                    Display d = m.getDefaultDisplay();

                    // On a 1080 px wide display, the dialog is placed at x = 540 - 150 = 390 and
                    // is 360 px wide. Its top and its height both equal the lower half's height.
                    lp.x = d.getWidth() / 2 - 150; // x位置
                    lp.y = shakeImgDown.getHeight();
                    lp.height = shakeImgDown.getHeight(); // 高度
                    lp.width = d.getWidth() / 3; // 宽度
                    dialogWindow.setAttributes(lp);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // When the animation ends, the screen always moves on to the calendar, whatever
                // the sign-in reply was.
                dialog.dismiss();
                Intent intent = new Intent(context, SinginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translate_out, R.anim.translate_in);
                finish();
            }
        });

    }

    /**
     * 设置控件的Y位置
     */
    public static void setLayoutY(View view, int y) {
        // Copies the view's current params so the left and right margins are kept. The top margin
        // becomes y and the bottom margin becomes height + y; for example, a height of 100 and y =
        // 20 give top 20 and bottom 120. The result is applied as RelativeLayout params.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(margin.leftMargin, y, margin.rightMargin, margin.height + y);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    //计算view高度
    public static int getHeight(View view) {
        // UNSPECIFIED specs on both axes let the view measure its natural size with no parent
        // limit. This works even before layout has run.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return (view.getMeasuredHeight());
    }

    /**
     * 提交签到请求
     */
    public void submitSign() {
        JSONObject jsonObj = new JSONObject();
        try {
            // If a put throws, the exception is only logged, and the request is still posted with
            // the fields that were already added.
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("version", SystemTool.getAppVersionCode(ShakeAndShakeActivity.this));
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // The reply is delivered to onHttpSuccess below.
        httpPost(jsonObj, TMConfig.IP + "user/usersign");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        try {
            // Status 1 means success, and -3 means the user must log in. Any other status shows
            // the server's msg, except for one specific failure text, which gets its own retry
            // path.
            int status = response.getInt("status");
            isSkip = true;
            if (status == 1) {
                showToast(context, "签到成功！", Toast.LENGTH_LONG);
                String msg = response.getString("msg");
                KJLoger.debug("签到金额：" + msg);
            } else if (status == -3) {
                showToast(context, "请登录后操作！", Toast.LENGTH_LONG);
                isSkip = false;
            } else {
                String msg = response.getString("msg");
                if (msg.equals("签到失败")) {
                    showToast(context, "签到失败,请重新签到!", Toast.LENGTH_LONG);
                    // This restarts shake detection and attaches the callback again, so the user
                    // can sign in again by shaking.
                    mShakeListener.start();
                    shake();
                } else {
                    showToast(context, msg, Toast.LENGTH_LONG);
                }
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the listener while paused keeps it from firing when the screen is not visible.
        if (flakeView != null)
            flakeView.pause();
        if (mShakeListener != null)
            mShakeListener.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If no listener exists yet, one is created here. Otherwise, the listener that onPause
        // stopped is started again.
        if (mShakeListener == null)
            mShakeListener = new ShakeListener(this);
        else
            mShakeListener.start();
    }
}
