/*
 * Shows the detail page of one download or register mission and lets a signed-in user act on it.
 * The mission id comes from the launching intent, getData posts it with the stored uid and token
 * under request code 1113, and httpGetDataCallBack fills the list header, the audit list and the
 * fields that the click handlers read later. Because downloadUrl, apkname, registertype, needname,
 * needpic and the rule texts are only set by a successful response, the buttons work from whatever
 * the last response held. Submitting opens MissionRegisterInfoActivity, and a returned result is
 * passed back to this activity's caller as result code 100 with the mission id.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.MissionRegisterAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class MissionRegisterActivity extends BaseActivity implements View.OnClickListener {
    ImageView banner_img;
    TextView name;
    TextView validity_time;
    TextView residue_number;
    TextView activity_price;
    Button download;
    Button submit;
    RelativeLayout activity_rule;
    RelativeLayout activity_step;

    PullToRefreshListView refreshListView;
    View headerView;
    AlertDialog dialog;
    AlertDialog dialogHint;
    Intent intent;
    private KJBitmap kjBitmap;
    /**
     * Read from the "missionId" extra in initWidget, so it is 0 when the launching intent carries
     * none; it is sent as "adsid" in every request and forwarded to MissionRegisterInfoActivity.
     */
    long missionId;
    String downloadUrl;
    String apkname;
    /**
     * Holds the server's "registertype" string; "2" makes the download button open a web page, and
     * any other value takes the APK download path.
     */
    String registertype;
    String task_regular;
    String task_step;

    int needpic; //用户需提供图片数量
    int needname; //需要用户提供的昵称

    /**
     * Starts true so that the first submit tap shows the rule reminder; showHintDialog clears it
     * before the dialog appears, so later taps go straight to the form even if the reminder was
     * cancelled.
     */
    private boolean isShowReadRul = true;
    /**
     * Cleared when a response reports issubmit == -1 and never set back to true by the code here,
     * so the limit dialog stays in force for the life of this activity.
     */
    private boolean isSubmit = true;
    MissionRegisterAdapter adapter;
    /**
     * The same list instance is given to the adapter and refilled in place on each response.
     */
    private ArrayList<HashMap<String, Object>> audit_list = null;

    @Override
    public void setRootView() {
        // The header is inflated with no parent because it is later added through addHeaderView;
        // it must exist before initWidget looks up its child views.
        setContentView(R.layout.activity_mission_register);
        //获取头部视图
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_mission_register_header, null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("注册活动");
        //绑定控件
        banner_img = (ImageView) headerView.findViewById(R.id.banner_img);
        name = (TextView) headerView.findViewById(R.id.name);
        validity_time = (TextView) headerView.findViewById(R.id.validity_time);
        residue_number = (TextView) headerView.findViewById(R.id.residue_number);
        activity_price = (TextView) headerView.findViewById(R.id.activity_price);
        download = (Button) headerView.findViewById(R.id.download);
        submit = (Button) headerView.findViewById(R.id.submit);
        activity_rule = (RelativeLayout) headerView.findViewById(R.id.activity_rule);
        activity_step = (RelativeLayout) headerView.findViewById(R.id.activity_step);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        //绑定事件
        download.setOnClickListener(this);
        submit.setOnClickListener(this);
        activity_rule.setOnClickListener(this);
        activity_step.setOnClickListener(this);
        // The long default of 0 is used when the extra is absent.
        missionId = getIntent().getLongExtra("missionId", 0);
        kjBitmap = new KJBitmap();
        audit_list = new ArrayList<HashMap<String, Object>>();
        //设置列表底部提示
        setFooterTips(refreshListView);
        //上下拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    //下拉刷新
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The refresh indicator is completed right after the request is sent, not
                        // when the response arrives.
                        getData();
                        refreshView.onRefreshComplete();
                    }

                    //上拉只结束刷新状态
                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        refreshView.onRefreshComplete();
                    }
                });


        ListView listView = refreshListView.getRefreshableView();
        // The header is added before setAdapter because older Android versions throw if
        // addHeaderView is called after an adapter is set.
        listView.addHeaderView(headerView);
        listView.setDivider(null);
        //绑定适配器
        adapter = new MissionRegisterAdapter(listView, audit_list, R.layout.activity_mission_register_item);
        listView.setAdapter(adapter);
        getData();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            //提交按钮
            case R.id.submit:
                if (isLogin()) {
                    if (isSubmit) {
                        // The order of checks is login, then the submit limit, then the one-time
                        // rule reminder; only when all pass does the form open directly.
                        if (isShowReadRul) {
                            showHintDialog();
                        } else {
                            Intent intent = new Intent(ctx, MissionRegisterInfoActivity.class);
                            intent.putExtra("missionId", missionId);
                            intent.putExtra("needname", needname);
                            intent.putExtra("needpic", needpic);
                            // Request code 1114 is used both as the request code here and as the
                            // result code that onActivityResult reacts to.
                            startActivityForResult(intent, 1114);
                        }
                    } else {
                        showIsSubimit();
                    }
                } else {
                    showLoginDialog();
                }
                break;
            //活动规则
            case R.id.activity_rule:
                intent = new Intent(ctx, CustomWebViewActivity.class);
                intent.putExtra("task", task_regular);
                intent.putExtra("titile", "活动规则");
                startActivity(intent);
                break;
            //活动步骤
            case R.id.activity_step:
                intent = new Intent(ctx, CustomWebViewActivity.class);
                intent.putExtra("task", task_step);
                intent.putExtra("titile", "活动步骤");
                startActivity(intent);
                break;
            //下载按钮
            case R.id.download:
                if (this.isLogin()) {
                    // Register-type missions open WebMissionActivity with ads_type 13 and the
                    // mission url instead of downloading a file.
                    if ("2".equals(registertype)) {
                        //注册类型
                        Intent intent = new Intent(ctx, WebMissionActivity.class);
                        intent.putExtra("ads_type", 13);
                        intent.putExtra("url", downloadUrl);
                        startActivity(intent);
                    } else {
                        // An installed package with the same apkname blocks the download and asks
                        // the user to uninstall it first.
                        boolean isInstalled = TMUtile.isAppInstalled(apkname, ctx);
                        if (isInstalled) {
                            showToast("您的手机已安装该应用，请卸载后重新安装。");
                        } else {
                            // On Wi-Fi the download starts at once and the button stays enabled;
                            // on a mobile network setdialog asks first, and only its confirm path
                            // disables the button.
                            if (SystemTool.isWiFi(ctx)) {
                                showToast("下载开始");
                                TMUtile.downFileByDownManager(apkname, downloadUrl, this);
                            } else {
                                setdialog();
                            }
                        }
                    }
                } else {
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Called from initWidget, from onResume and on pull-down, so a freshly opened page sends two
     * requests; each response rebuilds the whole page.
     */
    private void getData() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", readUID());
            jsonObject.put("token", readToken());
            jsonObject.put("adsid", missionId);
            // Request code 1113 ties this post to the branch in onHttpSuccess; a failure while
            // building the JSON is only logged and sends nothing.
            httpPost(jsonObject, TMConfig.IP + "ads/downloadDetails", 1113);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Only code 1113 is handled here; other codes get just the base class handling.
        switch (httpCode) {
            case 1113:

                httpGetDataCallBack(response);

                break;
        }
    }


    private void httpGetDataCallBack(JSONObject response) {
        try {
            // A missing "status" reads as 0 and so falls into the default branch, which shows the
            // server "msg" or an empty toast.
            int status = response.optInt("status", 0);
            switch (status) {
                case 1:
                    JSONObject data = response.optJSONObject("data");
                    // A value of -9 marks the mission as ended and disables both buttons further
                    // down.
                    int downloadStatus = data.optInt("downloadStatus");//活动是否结束(-9已结束)
                    String adsname = data.optString("adsname");
                    String pubtimes = data.optString("pubtimes");
                    String count = data.optString("count");
                    String price = data.optString("price");
                    String ads_area = data.optString("ads_area");
                    String date = data.optString("date");
                    String imgurl = data.optString("ads_pic");
                    downloadUrl = data.optString("url");
                    apkname = data.optString("apkname");
                    registertype = data.optString("registertype");//1下载 2注册
                    // Only -1 changes state here; any other value leaves isSubmit as it was.
                    int issubmit = data.optInt("issubmit");//-1 表示提交数量已达上限
                    task_regular = data.optString("regular");//活动规则
                    task_step = data.optString("step");//活动步骤

                    needname = data.optInt("needname");//用户需要输入昵称
                    needpic = data.optInt("needpic");//用户需要上传的照片数量

                    // Values other than "1" and "2" leave the button text from the layout.
                    if ("1".equals(registertype)) {
                        download.setText("下载");
                    } else if ("2".equals(registertype)) {
                        download.setText("注册");
                    }


                    // The header labels below are formatted by TMUtile.setText with a start offset
                    // equal to the label length, for example "剩余次数：" is five characters so the
                    // count starts at index 5, and the last argument comes from the value length,
                    // so count "12" gives 3.
                    if (issubmit == -1) {
                        isSubmit = false;
                    }
                    //应用名称
                    name.setText(adsname);
                    //有效期
                    TMUtile.setText(validity_time, "有效期：" + date, 4, date.length());
                    //剩余次数
                    TMUtile.setText(residue_number, "剩余次数：" + count + "次", 5, count.length() + 1);
                    //活动单价
                    TMUtile.setText(activity_price, "活动单价：" + price + "元", 5, price.length() + 1);
                    //格式化列表数据
                    audit_list.clear();
                    // Each entry becomes a map with "mobile" and "status" strings, both defaulting
                    // to an empty string, which is the row shape the adapter receives.
                    JSONArray list = data.optJSONArray("list");
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject typeJson = list.optJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("mobile", typeJson.optString("mobile", ""));
                        map.put("status", typeJson.optString("status", ""));
                        audit_list.add(map);
                    }
                    //刷新数据
                    adapter.refresh(audit_list);
                    //判断图片
                    if(imgurl.equals("")||imgurl.isEmpty()){
                        // With no image url the placeholder is shown directly; otherwise KJBitmap
                        // loads the url sized to the screen width, with the same placeholder
                        // passed as its last argument.
                        banner_img.setVisibility(View.VISIBLE);
                        banner_img.setImageResource(R.drawable.icon_nopic);
                    }else {
                        kjBitmap.display(banner_img, imgurl, (int) Constans.SCREEN_WIDTH, 0, R.drawable.icon_nopic);
                    }


                    // Nothing in the code here re-enables the buttons, so once a response reports
                    // -9 they stay disabled while the activity lives.
                    if (downloadStatus == -9) {
                        showToast("活动已结束");
                        download.setEnabled(false);
                        submit.setEnabled(false);
                    }
                    break;
                // Status -3 leads to the login prompt instead of a message toast.
                case -3:
                    showLoginDialog();
                    break;
                // Any status other than 1 or -3 shows the server's message text.
                default:
                    showToast(response.optString("msg", ""));
                    break;
            }
        } catch (Exception e) {
            // A missing "data" object or "list" array throws and lands here, leaving the fields
            // set before the failure in place.
            KJLoger.exception(e);
        }
    }


    private void showHintDialog() {
        // The flag is cleared before the dialog is built, so the reminder appears at most once per
        // activity instance.
        isShowReadRul = false;
        dialogHint = new AlertDialog.Builder(this).create();
        dialogHint.show();
        dialogHint.getWindow().setContentView(R.layout.custom_dialog);// 设置样式
        TextView editext = (TextView) dialogHint.getWindow().findViewById(
                R.id.editext);
        editext.setGravity(Gravity.CENTER);
        editext.setText("请确认已认真阅读活动规则!");
        Button confrim = (Button) dialogHint.getWindow().findViewById(
                R.id.confirm);
        confrim.setText("确认");
        confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirm path opens the same form with the same extras and request code as
                // the direct path in widgetClick.
                dialogHint.dismiss();
                Intent intent = new Intent(ctx, MissionRegisterInfoActivity.class);
                intent.putExtra("missionId", missionId);
                intent.putExtra("needname", needname);
                intent.putExtra("needpic", needpic);
                startActivityForResult(intent, 1114);
            }
        });
        // Cancel only closes the reminder; since the flag is already cleared, the next submit tap
        // opens the form.
        dialogHint.getWindow().findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogHint.dismiss();
                    }
                });
    }

    /**
     * Reuses the shared dialog field, which showIsSubimit also writes, so only the most recently
     * built dialog is reachable through it.
     */
    public void setdialog() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);// 设置样式
        TextView editext = (TextView) dialog.getWindow().findViewById(
                R.id.editext);
        editext.setText("当前处于移动网络下，是否继续下载？");
        Button confrim = (Button) dialog.getWindow().findViewById(R.id.confirm);
        confrim.setText("确定");
        confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The button is disabled before the download starts so a second tap cannot queue
                // the same file again.
                download.setEnabled(false);
                showToast("开始下载");
                TMUtile.downFileByDownManager(apkname, downloadUrl, MissionRegisterActivity.this);
            }
        });
        dialog.getWindow().findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Both buttons only dismiss; the dialog informs the user and offers no way past the submit
     * limit.
     */
    public void showIsSubimit() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.custom_dialog);// 设置样式
        TextView editext = (TextView) dialog.getWindow().findViewById(
                R.id.editext);
        editext.setText("提交数量已达到上限");
        editext.setGravity(Gravity.CENTER);
        Button confrim = (Button) dialog.getWindow().findViewById(R.id.confirm);
        confrim.setText("确定");
        confrim.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch looks at the result code, so only a child finishing with 1114 leads this
        // activity to finish later with result 100 and the mission id.
        switch (resultCode) {
            case 1114:
                setResult(100);
                Intent intent = new Intent();
                intent.putExtra("missionId", missionId);
                // This second call replaces the bare result set just above, so the caller receives
                // the mission id extra.
                setResult(100, intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes counts and audit entries after returning from the
        // form or web pages.
        getData();
    }
}
