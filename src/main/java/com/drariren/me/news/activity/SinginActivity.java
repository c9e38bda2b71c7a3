/*
 * Shows the user's sign-in calendar for one month together with today's and the month's sign-in
 * amounts. A sound plays when the screen opens. initWidget then sets the calendar to the current
 * date and calls getInfo, which posts uid, token and the month key. onHttpSuccess fills in the
 * totals and turns the returned records into event days on the calendar. On the first reply only,
 * it may show a first-sign dialog, followed by a task dialog built by showFloatDialog from the
 * task fields it stored. Changing the displayed month updates yymm, yy and mm and fetches that
 * month again.
 */
package com.drariren.me.news.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.DialogUtil;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.ShowFirstDialog;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.utils.TimeUtil;
import com.drariren.me.news.widget.mustafaferhan.MFCalendarView;
import com.drariren.me.news.widget.mustafaferhan.MFCalendarViewListener;
import com.drariren.me.news.widget.oversroll.ProgressDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 签到主界面
 *
 */
public class SinginActivity extends BaseActivity {

    /**
     * Monthly sign-in calendar. It loads the sign-in records, shows today's and this month's
     * totals, and on its first load may show a first-sign dialog and a task dialog.
     */
    String isSign;
    /**
     * yymm is sent to the server. yy and mm, with mm padded to two digits, are used to build the
     * event-day strings for whatever month is displayed.
     */
    private String yymm, yy, mm;
    TextView money_day, money_month;
    Context context;
    ImageView singin_title;
    MFCalendarView mFCalendarView;
    /**
     * Stays null until the first successful reply. onHttpSuccess uses this to tell the first load
     * apart from later month changes.
     */
    ArrayList<String> eventDays;
    ProgressDialog progressDialog;
    /**
     * These values come from the reply's float_task.task object. showFloatDialog reads them later.
     */
    private String adsID, adsName, adsType, adsPrice, adsPic, msg;
    DialogUtil dialogUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_singin);
        // Read here, but not used by any code in this activity.
        isSign = getIntent().getStringExtra("isSign");
        context = this;
        try {
            MediaPlayer shakeMplayer = MediaPlayer.create(context,
                    R.raw.shake_match);// 摇动手机后，再伴随一个声音提示
            shakeMplayer.start();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("签到");
        findViewById();
        initView();
        // The initial request uses the yymm that initView set, so initView has to run first.
        getInfo();
    }

    protected void findViewById() {
        this.mFCalendarView = ((MFCalendarView) findViewById(R.id.mFCalendarView));
        money_day = (TextView) findViewById(R.id.money_day);
        money_month = (TextView) findViewById(R.id.money_month);
    }

    protected void initView() {
        // 日历控件
        String ymd = TimeUtil.getCurrentDate();
        // The substrings assume a yyyy-MM... shape: characters 0–3 are the year and characters 5–6
        // are the month. Shorter strings fall back to a fixed month.
        if (ymd.length() >= 10) {
            yymm = ymd;
            yy = ymd.substring(0, 4).trim();
            mm = ymd.substring(5, 7).trim();
        } else {
            yymm = "2014-08";
            yy = "2014";
            mm = "08";
        }

        this.mFCalendarView
                .setOnCalendarViewListener(new MFCalendarViewListener() {
                    @Override
                    public void onDisplayedMonthChanged(int month, int year,
                                                        String monthStr) {
                        new StringBuffer().append(" month:").append(month)
                                .append(" year:").append(year)
                                .append(" monthStr: ").append(monthStr);
                        // The month is not padded here. For example, month 3 of year 2015 gives
                        // yymm "2015-3" but mm "03".
                        yymm = year + "-" + month;
                        String yearstr = String.valueOf(year);
                        String monthnewstr = String.valueOf(month);
                        if (monthnewstr.length() < 2) {
                            monthnewstr = "0" + monthnewstr;
                        }
                        yy = yearstr;
                        mm = monthnewstr;
                        getInfo();
                    }

                    @Override
                    public void onDateChanged(String date) {
                        KJLoger.debug(date);
                    }
                });

        // The calendar opens on the current date.
        mFCalendarView.setDate(TimeUtil.getCurrentDate(), "1");

        ArrayList<String> eventDays = new ArrayList<String>();
        // An empty list clears the markers until the reply supplies the real days.
        mFCalendarView.setEvents(eventDays);
    }

    private void getInfo() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("yymm", yymm);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Both the first load and every month change end up here. Each reply goes to
        // onHttpSuccess.
        httpPost(jsonObj, TMConfig.IP + "main/everydaysign");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object,
                                 int httpCode) {
        super.onHttpSuccess(statusCode, headers, object, httpCode);
        try {
            int status = object.getInt("status");
            if (status == 1) {
                JSONObject data = object.getJSONObject("data");
                // A missing key gives "0", and an empty value is shown as ￥0.
                if ("".equals(data.optString("month_money", "0"))) {
                    money_month.setText("￥0");
                } else {
                    money_month.setText("￥"
                            + data.optString("month_money", "0"));
                }
                // The reply must contain both the first_sign and float_task objects. If either is
                // absent, the calls on it throw, the outer catch logs the error, and neither the
                // totals nor the calendar days are updated.
                final JSONObject first_sign = data.optJSONObject("first_sign");
                String msg = first_sign.optString("msg");
                final int sign_status = first_sign.optInt("status");
                JSONObject float_task = data.optJSONObject("float_task");
                JSONObject task = float_task.optJSONObject("task");
                adsID = task.optString("adsID");
                adsName = task.optString("adsName");
                adsType = task.optString("adsType");
                task.optString("startTime");
                task.optString("isOn");
                task.optString("isSeckill");
                this.msg = task.optString("msg");
                adsPrice = task.optString("adsPrice");
                adsPic = task.optString("adsPic");
                // If the key is absent, the default of 1 means the task dialog is shown.
                final int first_task_status = float_task.optInt(
                        "first_task_status", 1);
                // eventDays is still null on the first reply only: a month change shows no dialog again.
                if (eventDays == null && sign_status == 1) {
                    // The task dialog opens only after this first-sign dialog is dismissed, and
                    // only for task status 1, 2 or 4.
                    final ShowFirstDialog dialog = new ShowFirstDialog();
                    dialog.showFirstMisstion(SinginActivity.this, R.drawable.first_mission_dialog_icon2, msg);
                    dialog.dialogUtil.setDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialog.dialogUtil.close();
                            switch (first_task_status) {
                                case 1:
                                case 2:
                                case 4:
                                    showFloatDialog();
                                    break;
                                default: {
                                    break;
                                }
                            }
                        }
                    });
                } else if (eventDays == null) {
                    // This animator is used only as a one-second timer. The task dialog appears
                    // after that delay when no first-sign dialog is shown first.
                    try {
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 1);
                        valueAnimator.setDuration(1000);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                switch (first_task_status) {
                                    case 1:
                                    case 2:
                                    case 4:
                                        showFloatDialog();
                                        break;
                                    default: {
                                        break;
                                    }
                                }
                            }
                        });
                        valueAnimator.start();
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
                JSONArray singlist = data.getJSONArray("everydaysign");
                int count = singlist.length();
                // A new list is made on every reply, so markers from the previous month are not
                // kept.
                eventDays = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    JSONObject obj = (JSONObject) singlist.get(i);
                    String time = obj.getString("signDate");
                    // A record dated today sets the day amount and also adds the current date in
                    // TimeUtil's format as an extra marker.
                    if (TimeUtil.isToday(time)) {
                        String money = obj.getString("money");
                        money_day.setText("￥" + money);
                        eventDays.add(TimeUtil.getCurrentDate());
                    }
                    // The day number is the last two characters of signDate. Parsing and then
                    // padding again keeps two digits: "05" becomes 5 and then "05".
                    Integer caldate = Integer.valueOf(time.substring(
                            time.length() - 2, time.length()));
                    String caldatestr = String.valueOf(caldate);
                    if (caldatestr.length() < 2) {
                        caldatestr = "0" + caldatestr;
                    }
                    // 生成签到点
                    eventDays.add(yy + "-" + mm + "-" + caldatestr);
                    KJLoger.debug(yy + "-" + mm + "-" + caldatestr);
                }
                mFCalendarView.setEvents(eventDays);
            } else {
                // For a reply with a status other than 1, the server's msg is shown as a toast and
                // the calendar is not changed.
                String msg = object.getString("msg");
                showToast(this, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }


    private void showFloatDialog() {
        // The text shown next to the price is built from adsPrice, which the last reply stored.
        String price = "任务单价：" + adsPrice + "元/次";
        try {
            // The dialog is built only once. Later calls show the same instance again, with the
            // contents from the first build.
            if (dialogUtil == null) {
                dialogUtil = new DialogUtil(this);
                dialogUtil.setContentView(R.layout.mission_alert_layout)
                        .setText(R.id.mission_title, adsName)
                        .setTextColor(R.id.mission_price, price, 5, price.length() - 5, 0xFFFE6555)
                        .setText(R.id.left_bt, msg)
                        .setText(R.id.right_bt, "更多任务>")
                        .setTypeImageResource(R.id.mission_type_icon, Integer.parseInt(adsType))
                        .setImageByUrl(KJBitmapUtile.getInstance().getKjBitmap(), R.id.mission_img, adsPic)
                        .setWH((int) (Constans.SCREEN_WIDTH * 0.8f), (int) (Constans.SCREEN_WIDTH * 0.8 * 0.67f))
                        .setOnclickListener(R.id.left_bt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogUtil.close();
                                try {
                                    // If adsType or adsID do not parse as numbers, the error is
                                    // only printed, and the activity still finishes.
                                    TMUtile.startMissionDetailUI(context, Integer.parseInt(adsType), Long.parseLong(adsID));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        })
                        .setOnclickListener(R.id.right_bt, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the common mission list, then closes the calendar screen.
                                Intent intent = new Intent(ctx, MissionListActivity.class);
                                intent.putExtra(MissionListActivity.MISSION_TYPE, MissionListActivity.TYPE_MISSION_COMMON);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setOnclickListener(R.id.close_bt, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtil.close();
                            }
                        })
                        .show();
            } else {
                dialogUtil.show();
            }
            // This runs on every call, for both a new dialog and a reused one.
            dialogUtil.setShowAnimator(1000);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
}
