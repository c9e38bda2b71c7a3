/*
 * Shows short tip dialogs through DialogUtil that close themselves on a Timer. showMessageDialog
 * chains three steps: msg shows for one second, its dismissal opens msg2 for two seconds, and that
 * dismissal waits one more second before it shows the given popup. showFirstMisstion shows a
 * single tip for two seconds and keeps it in the public field.
 */
package com.drariren.me.news.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.view.animation.LinearInterpolator;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;

/**
 * 任务提示对话框，显示一段时间后自动关闭
 */
public class ShowFirstDialog {
    /**
     * Set only by showFirstMisstion; showMessageDialog uses a local of the same name, so it leaves
     * this field unchanged.
     */
    public DialogUtil dialogUtil;

    public void showMessageDialog(final BaseActivity context, final String msg, final String msg2, final PopuWindowUtil popuWindow) {
            try {
                final DialogUtil dialogUtil = new DialogUtil(context);
                dialogUtil.setContentView(R.layout.first_mission_dialog)
                        .setText(R.id.text, msg)
                        .setImageResource(R.id.img, R.drawable.first_mission_dialog_icon2)
                        .setAnimStyle(R.style.dialogWindowAnim01)
                        .setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                // Closes the first tip one second after it appears, which fires
                                // the dismiss listener below and starts the second tip.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        dialogUtil.close();
                                    }
                                }, 1000);
                            }

                        }).

                        show();

                // Registered after show(), so the dialog is already on screen; the second tip only
                // follows once this one is dismissed.
                dialogUtil.setDismissListener(

                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                final DialogUtil dialogUtils = new DialogUtil(context);
                                dialogUtils.setContentView(R.layout.first_mission_dialog)
                                        .setText(R.id.text, msg2)
                                        .setImageResource(R.id.img, R.drawable.first_mission_dialog_icon1)
                                        .setAnimStyle(R.style.dialogWindowAnim02)
                                        .setOnShowListener(new DialogInterface.OnShowListener() {
                                            @Override
                                            public void onShow(DialogInterface dialog) {
                                                // The second tip closes after two seconds, twice as
                                                // long as the first.
                                                new Timer().schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        dialogUtils.close();
                                                    }
                                                }, 2000);
                                            }
                                        })
                                        .show();
                                dialogUtils.setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // The animator's values are not read; it only serves as a
                                        // one-second linear delay before the popup shows.
                                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1);
                                        valueAnimator.setDuration(1000);
                                        valueAnimator.setInterpolator(new LinearInterpolator());
                                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // A null popup ends the sequence after the second
                                                // tip, with nothing shown.
                                                if (popuWindow != null)
                                                    popuWindow.show();
                                            }
                                        });
                                        valueAnimator.start();
                                    }
                                });
                            }
                        });
            } catch (
                    Exception e
                    )

            {
                // Any failure while building the first tip is logged, and no tip is shown.
                KJLoger.exception(e);
            }
        }

    public void showFirstMisstion(final BaseActivity context, @DrawableRes int img, final String msg) {
        // Each call replaces the field, so closeDialog-style access through dialogUtil reaches
        // only the latest tip.
        dialogUtil = new DialogUtil(context);
        dialogUtil.setContentView(R.layout.first_mission_dialog)
                .setText(R.id.text, msg)
                .setImageResource(R.id.img, img)
                .setAnimStyle(R.style.dialogWindowAnim01)
                .setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // The timer task reads the field when it fires, so if another call
                                // has replaced the field, it closes that newer dialog.
                                if(dialogUtil!=null)
                                    dialogUtil.close();
                            }
                        }, 2000);
                    }

                }).show();
        dialogUtil.setDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(dialogUtil!=null)
                            dialogUtil.close();
                    }
                });
    }
}
