/*
 * Shows one spike red packet, given by the "pid" extra: price, remaining count, area, rules,
 * invite progress and a countdown to its start. onResume and pull-down both post the detail
 * request (code 1113), and its reply sets the status field that decides what the button does.
 * Status 1 posts a grab (code 1116); the grab reply may open SeckillGetList, ask for a location or
 * prompt for invites. Location runs through LocationUitls, locationHandle, setArea (code 1112) and
 * setAreaOperation. When SeckillGetList returns 1114, this screen finishes with result 100 and the
 * packet id.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.LocationUitls;
import com.drariren.me.news.widget.CountdownView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 秒杀红包
 */
public class SeckillPackegeActivity extends BaseActivity {

    private Context context;
    private TextView residue_value;
    private TextView price_value;
    private TextView area_value;
    private TextView rule_value;
    private TextView number;
    private TextView now;
    /**
     * Reused for every navigation from this screen.
     */
    private Intent intent;
    PullToRefreshScrollView mPullToRefreshView;
    CountdownView countdown;
    private long pid;
    /**
     * Status from the latest detail reply: 1 makes the button grab, 2 or 3 make it open the list,
     * and any other value, 0 included before a reply arrives, makes the click do nothing.
     */
    private int status;
    private Button click;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Falls back to 0 when the extra is missing; data is loaded in onResume, not here.
        pid = getIntent().getLongExtra("pid", 0);
        initView();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_seckill_packege);
        residue_value = (TextView) findViewById(R.id.residue_value);
        price_value = (TextView) findViewById(R.id.price_value);
        area_value = (TextView) findViewById(R.id.area_value);
        rule_value = (TextView) findViewById(R.id.rule_value);
        number = (TextView) findViewById(R.id.number);
        now = (TextView) findViewById(R.id.now);
        mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollview);
        countdown = (CountdownView)findViewById(R.id.countdown);
        click = (Button) findViewById(R.id.click);

    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("秒杀红包");
    }

    private void initView() {

        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invite page opens only when isLogin() returns true.
                if (isLogin()){
                    intent = new Intent(context, PopularizeActivity.class);
                    startActivity(intent);
                }
            }
        });

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The countdown is stopped first; getJsonData starts it again with fresh seconds
                // once the reply arrives.
                countdown.stopTiming();
                setLastUpdateTime();
                getInfo();
                // Completed right after the post, so the indicator closes before the new data
                // arrives.
                mPullToRefreshView.onRefreshComplete();
            }
        });

    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mPullToRefreshView.setLastUpdatedLabel("最后更新时间:"+text);
    }

    private String formatDateTime(long time) {
        // A time of 0 gives an empty label; any other time is formatted in the device's default
        // time zone.
        if (0 == time) {
            return "";
        }
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return mDateFormat.format(new Date(time));
    }

    public void myClick(View v) {
        switch (v.getId()) {
            case R.id.click:
                switch (status){
                    // 还未拆过红包
                    case 1:
                        openHongbao();                        break;
                    case 2:
                        // 传递ID和type跳转领取列表
                        startGetListActivity();
                        break;
                    case 3:
                        startGetListActivity();

                        break;
                }
                break;
        }
    }

    private void startGetListActivity() {
        intent = new Intent(context, SeckillGetList.class);
        intent.putExtra("pid", pid);
        // Type 4 makes SeckillGetList load the SpikeRedPacketsList endpoint; the result comes back
        // through onActivityResult.
        intent.putExtra("type",4);
        startActivityForResult(intent, 101);
    }

    /**
     * 获取秒杀红包详情信息
     */
    private void getInfo() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("pid", pid);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Reply handled by doHttpGetInfoCallback through code 1113.
        httpPost(jsonObj, TMConfig.IP + "ads/SpikeRedPackets", 1113);
    }

    /**
     * 开启抽奖
     */
    private void openHongbao() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("pid", pid);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Reply handled by doHttpOpenHongbaoCallback through code 1116.
        httpPost(jsonObj, TMConfig.IP + "ads/GrabRedPackets", 1116);
    }

    // 定位
    public void setArea(String province ,String city){

        // Posts the located province and city to the user info endpoint; setAreaOperation handles
        // the reply under code 1112.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            jsonObj.put("province_name", province);
            jsonObj.put("city_name", city);

        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1112);

    }
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case 1112:
                setAreaOperation(response);
                break;
            case 1113:
                doHttpGetInfoCallback(response);
                break;
            case 1116:
                doHttpOpenHongbaoCallback(response);
                break;
        }
    }
    private void getJsonData(JSONObject object) {
        // optString yields empty strings for missing keys, so absent fields show as blank text.
        JSONObject data = object.optJSONObject("data");
        // 价格
        String money = data.optString("money");
        // 剩余数量
        String count = data.optString("count");
        String ares = data.optString("ares");
        String begin = data.optString("m");
        String end = data.optString("k");
        String num = data.optString("n");
        String x = data.optString("x");
        String starttime = data.optString("starttime");
        data.optString("endtime");
        // Seconds until starttime: a start 1000 s after now gives 1000, and a start already past
        // gives a negative count; unparsable text gives 0 through getTimeDiff.
        long countSeconds = getTimeDiff(starttime, System.currentTimeMillis()/1000 + "");
        // The countdown is set up afresh on every detail reply.
        countdown.init(context, R.layout.widget_countdown_view_2);
        countdown.setCountSeconds(countSeconds);
        countdown.setTimingListener(new CountdownView.TimingListener() {
            @Override
            public void timingComplete(View v) {
                KJLoger.log("syso","========结束了==========");
            }

            @Override
            public void timingBefore(View v) {

            }
        });
        countdown.startTiming();
        residue_value.setText(count);
        price_value.setText(money);
        area_value.setText(ares);
        // m and k become the highlighted start and end of the invite period and n the required
        // invite count.
        rule_value.setText(Html.fromHtml("1.在" + "<font color=#fe6555>" + begin + "</font>" + "至" +"<font color=#fe6555>"+ end + "</font>"+"内,邀请好友达到"+"<font color=#fe6555>"+ num+"</font>" +" 个,则可以获得抽奖该秒杀红包的机会,每人仅限一次；" + "<font color=#fe6555><br> 2.邀请的人必须完成手机认证才算有效。</font>"));
        now.setText(Html.fromHtml("该秒杀红包." + "<font color=#fe6555>现在就去邀请>></font>"));
        // x is the number of invites still needed; 0 shows the success line and hides the invite
        // link, any other value shows how many are left.
        if (Integer.parseInt(x) == 0) {
            number.setText("恭喜你，邀请人数已经达到标准~");
            now.setVisibility(View.GONE);
        } else {
            number.setText(Html.fromHtml("还需邀请" + "<font color=#fe6555>"+ x + "</font>" +"名好友,则可以抽取"));
        }

    }

    /**
     * 获取秒杀红包信息回调
     *
     * @param object response
     */
    private void doHttpGetInfoCallback(JSONObject object) {
        String msg = object.optString("msg", "");
        // Stored in the field so myClick acts on the latest status.
        status = object.optInt("status");
        if (status == 1) {
            // 正常获取任务信息
            getJsonData(object);
        } else if (status == 2) {
            // 秒杀红包已经被抢完
            showToast(msg);
            // A sold-out or expired packet still shows its details, and the relabelled button then
            // opens the list, since the stored status is 2 or 3.
            getJsonData(object);
            click.setText("查看详情");
        } else if (status == 3) {
            // 秒杀红包已经过期
            showToast(msg);
            getJsonData(object);
            click.setText("查看详情");
        } else if (status == 4) {
            // 数据不完整
            showToast(msg);
        } else if (status == -2) {
            // 失败
            showToast(msg);
        } else if (status == -3) {
            // -3 shows the message and then the login dialog; statuses 4 and -2 only show the
            // message.
            showToast(msg);
            showLoginDialog();
        }

    }

    /**
     * 红包拆开回调
     *
     * @param object response
     */
    private void doHttpOpenHongbaoCallback(JSONObject object) {
        int status = object.optInt("status");
        String msg = object.optString("msg", "");

        // A successful grab opens the list with isfirst and isSeckill set, so its mask shows once,
        // and this screen finishes.
        if (status == 1) {
            showToast(msg);
            Intent intent = new Intent(context, SeckillGetList.class);
            intent.putExtra("pid", pid);
            intent.putExtra("isfirst",true);
            intent.putExtra("type", 4);
            intent.putExtra("isSeckill", true);
            startActivityForResult(intent, 101);
            finish();
        } else if (status == 2) {
            startGetListActivity();

        } else if (status == 3) {
            startGetListActivity();
        } else if (status == 8) {
            // 定位dialog
           locationAlertDialog(msg);

        } else if (status == -4) {
            // 邀请dialog
            inviteAlertDialog(msg);
        } else if (status == -3) {
            showToast(msg);
            showLoginDialog();
        } else {
            showToast(msg);
        }
    }

    /**
     * Shared by the invite and location dialogs; each new dialog replaces the reference.
     */
    AlertDialog dialog1;
    private void inviteAlertDialog (String msg) {
        dialog1 = new AlertDialog.Builder(aty).create();
        // Shown first so the custom layout set on its window afterwards is what appears.
        dialog1.show();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog,
                null);
        dialog1.getWindow().setContentView(view);
        TextView text= (TextView) view.findViewById(R.id.editext);
        TextView set = (TextView) view.findViewById(R.id.confirm);
        text.setText(msg);
        set.setText("立即邀请");
        dialog1.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(context, PopularizeActivity.class));
                dialog1.dismiss();
            }
        });

        dialog1.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog1.dismiss();
            }
        });
    }

    private void locationAlertDialog(String msg){

        dialog1 = new AlertDialog.Builder(aty).create();
        dialog1.show();
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog,null);
        dialog1.getWindow().setContentView(view);
        TextView text = (TextView) view.findViewById(R.id.editext);
        TextView set = (TextView) view.findViewById(R.id.confirm);
        text.setText(msg);
        set.setText("定位");

        dialog1.getWindow().findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts locating and closes the prompt; the result arrives later on
                // locationHandle.
                location();
                dialog1.dismiss();
            }
        });

        dialog1.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog1.dismiss();
            }
        });

    }
    //定位开始
    public void location() {
        showProgressDialog("定位中...");
        // 初始化定位
        LocationUitls location = new LocationUitls();
        // 传入定位信息，和主线程Handler
        location.location(aty, locationHandle);
    }

    // 定位信息Handle
    public Handler locationHandle = new Handler() {
        public void handleMessage(Message msg) {
            String address = (String) msg.obj;
            // A failure is reported by this exact text; any other address is expected in the form
            // "province-city", and one without a "-" is ignored.
            if ("定位失败".equals(address)) {
                showToast("定位失败");
            } else {
                KJLoger.debug("定位结果:" + address);

                // split drops trailing empty parts: "A-B" gives A and B; "A-" gives one part, so
                // city becomes "-"; a lone "-" gives no parts, so both become "-".
                if (address.contains("-")) {
                    String[] split = address.split("-");
                    String province = "";
                    String city= "";
                    if (split.length < 1) {
                        province  = "-";
                    } else {
                        province  = split[0];
                    }
                    if (split.length < 2) {
                        city  = "-";
                    } else {
                        city  = split[1];
                    }
                    setArea(province,city);
                }
            }
        }

    };

    // 定位回调处理
    private void setAreaOperation(JSONObject datas) {
        try {
            if (datas.optInt("status", 0) == 1) {
                KJLoger.debug("定位结果：" + datas);
                int status = datas.getInt("status");
                KJLoger.debug("状态:" + status);
                if (status == 1) {

                    // Province name read from data.userinfo of the reply.
                    String locationName = datas.optJSONObject("data").optJSONObject("userinfo").optString("provincename");
                    showToast("定位成功！");
                    // The province name from the reply is kept under "is_location" in the "drariren"
                    // preferences.
                    PreferenceHelper.write(aty, "drariren", "is_location", locationName);

                } else {
                    // 状态不正确，获取msg内容
                    String msg = datas.optString("msg", "");
                    showToast(msg);
                }
            } else if (datas.optInt("status", 0) == -3) {
                showToast(datas.optString("msg"));
                showLoginDialog();
            }
        } catch (JSONException localJSONException) {
            KJLoger.exception(localJSONException);
        } catch (Exception localException) {
            KJLoger.exception(localException);
        }
    }

    /**
     * 计算两个时间戳（秒）的差值
     */
    private long getTimeDiff(final String time2, final String time1) {
        // Difference in seconds, time2 minus time1: "1500" and "1200" give 300; a parse failure
        // gives 0.
        long shengyu = 0;
        try {
            shengyu = Long.parseLong(time2) - Long.parseLong(time1);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return shengyu;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume and set on pause; the field is static, so it applies to every
        // CountdownView.
        CountdownView.isCloseAllThread=false;
        // Details are fetched again on every resume, including the return from the list or invite
        // page.
        getInfo();
    }
    @Override
    protected void onPause() {

        super.onPause();
        CountdownView.isCloseAllThread=true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; 1114 is what SeckillGetList sets in
        // finish.
        switch (resultCode) {
            // 从调用领取列表返回得到返回值
            case 1114:
                setResult(100);
                Intent intent = new Intent();

                intent.putExtra(
                        "missionId", pid);
                // Hands the packet id back as missionId with result 100, then closes this screen.
                setResult(100, intent);
                finish();

                break;

        }
    }


}
