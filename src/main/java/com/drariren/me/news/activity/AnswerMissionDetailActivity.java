/*
 * Shows one mission's detail page, lets the user answer its questions and like or share it. Once
 * the widgets are bound, a detail request (code 1113) is posted; its callback starts a one-second
 * counter, parses the questions, loads the preview page and sets up sharing. Tapping the award
 * button builds a popup whose adapter records the chosen answers, and submitting (code 1114) is
 * blocked until every question has an answer. The submit callback fills a second, result popup,
 * turns the button into a reward label and sets result 100 with missionId; likes post code 1116,
 * and onHttpSuccess routes each response by its request code.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.AnswerAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.QuestionEntity;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.ShowFirstDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;

public class AnswerMissionDetailActivity extends BaseActivity {
    /**
     * Opens the question popup; after a successful submission it becomes a non-clickable label
     * showing the reward.
     */
    private TextView answer_award;
    /**
     * Text views inside the result popup owned by popuWindowUtil, filled by
     * doSubmitAnswerCallback.
     */
    private TextView tip_tv,tip_tv_01;
    private ImageView tip_iv;

    /**
     * Question popup, rebuilt on every showAnswerDialog call; it is null until the award button is
     * first tapped, hence the null checks wherever it is dismissed.
     */
    PopupWindow popupWindow;
    private ImageView good_img;
    private TextView good_num_tv;
    private WebView webview;

    /**
     * Seconds counted since the first detail response, incremented by the timer thread and sent as
     * "duration" on submit.
     */
    private long duration = 0;
    /**
     * One flag per question, set true once any answer is picked; its indices match positions in
     * questionEntities and the list view.
     */
    private boolean[] notAnswers;
    /**
     * Created only on the first detail response, so a reload after login does not start a second
     * counter; cancelled in onDestroy.
     */
    private Timer timer;

    private Dialog dialog1;

    /**
     * Stays 0 until a successful submission sets it to 100.
     */
    private int resultCode = 0;

    private ShareEntity shareEntity;
    private ShareUtiles shareUtiles;
    private HashMap<String, Boolean> sharlist;

    /**
     * Read from the intent with default 0; sent as ads_id in all three requests and handed back to
     * the caller as an extra.
     */
    private long missionId;

    /**
     * Result popup; outside touches do not close it, only its submit button or onDestroy.
     */
    private PopuWindowUtil popuWindowUtil;

    ShowFirstDialog dialog;
    View view;

    private ListView questionsList;

    /**
     * Parsed questions shared with AnswerAdapter; each entry also carries the selected
     * answerEntityId that submitAnswer joins.
     */
    private ArrayList<QuestionEntity> questionEntities;

    @Override
    public void setRootView() {
        // The root view is kept because the question popup is anchored to it in showAtLocation.
        view = LayoutInflater.from(aty).inflate(R.layout.activity_answer_detail, null);
        setContentView(view);
    }

    @Override
    public void initData() {
        super.initData();
        sharlist = new HashMap<>();
        questionEntities = new ArrayList<>();

        try {
            missionId = getIntent().getLongExtra("missionId", 0l);
            // initWidget reads this popup's content view, so this setup must already have run when
            // the widgets are bound.
            popuWindowUtil = new PopuWindowUtil(this, R.layout.activity_answer_popu_layout);
            popuWindowUtil.setOutsideTouchable(false);
            KJLoger.debug("missionId:" + missionId);
            shareEntity = new ShareEntity();
            shareUtiles = new ShareUtiles(this, null);
        } catch (Exception e) {
            // Any failure is only logged, which leaves the later fields in this block unset.
            KJLoger.exception(e);
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        answer_award = (TextView) findViewById(R.id.answer_award);
        answer_award.setOnClickListener(this);
        good_img = (ImageView) findViewById(R.id.good_img);
        good_img.setOnClickListener(this);
        findViewById(R.id.share_tv).setOnClickListener(this);
        findViewById(R.id.goback).setOnClickListener(this);
        Button popu_submit = (Button) popuWindowUtil.getContentView().findViewById(R.id.submit);
        popu_submit.setOnClickListener(this);

        // The result popup is a square 70% of the screen width, with its button at 80% of that;
        // for a 1080 px screen that is 756x756 and a 604 px button (604.8 truncated).
        int w = (int) (DensityUtils.getScreenW(this) * 0.7);
        popuWindowUtil.setPopuWH(w, w);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) popu_submit.getLayoutParams();
        params.width = (int) (w * 0.8);
        popu_submit.setLayoutParams(params);

        tip_tv = (TextView) popuWindowUtil.getContentView().findViewById(R.id.tip_tv);
        tip_iv = (ImageView) popuWindowUtil.getContentView().findViewById(R.id.tip_iv);
        tip_tv_01 = (TextView) popuWindowUtil.getContentView().findViewById(R.id.tip_tv_01);

        good_num_tv = (TextView) findViewById(R.id.good_num_tv);
        webview = (WebView) findViewById(R.id.webview);
        // The page only loads links and behaves as described in setSettings once these settings
        // and the client are applied, which happens before any URL is loaded.
        setSettings(webview.getSettings());
        webview.setWebViewClient(new TMWebViewClient());

        // The detail request goes out only after every view is bound, because its callback writes
        // to them.
        getMissionDetailByHttp();

    }

    private void setSettings(WebSettings setting) {
        // JavaScript and DOM storage are enabled for the loaded page.
        setting.setJavaScriptEnabled(true);
        setting.setBuiltInZoomControls(true);
        setting.setDisplayZoomControls(false);
        setting.setSupportZoom(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reloads the page on every pause and closes the question popup so it is not left showing.
        webview.reload();
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks from the activity's own views and from both popups all arrive here, since each
        // registers this activity as listener.
        switch (v.getId()) {
            case R.id.share_tv:
                shareUtiles.showShareDialog();
                break;
            case R.id.goback:
                break;
            case R.id.good_img:
                clickZan();
                break;
            case R.id.answer_award:
                showAnswerDialog();
                // showAnswerDialog builds a fresh popup, which is then shown at the bottom centre
                // of the root view.
                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.answer_tv:
                try {
                    // Finds the first question still false; for {true, false, true} it scrolls to
                    // position 1, shows a toast and skips submitting.
                    int len = notAnswers.length;
                    boolean flag = false;
                    for (int i = 0; i < len; i++) {
                        if (notAnswers[i]) continue;
                        else {
                            questionsList.smoothScrollToPosition(i);
                            flag = true;
                            showToast("未答完...");
                            break;
                        }
                    }
                    // The loop's break only leaves the loop, so this flag is what leaves the
                    // switch without submitting.
                    if (flag) break;
                    submitAnswer();

                } catch (Exception e) {
                    KJLoger.exception(e);
                }
                break;
            case R.id.dialog_close:
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                break;
            case R.id.submit:
                // The result popup's button only closes it.
                popuWindowUtil.close();
                break;
            case R.id.back:
                // A blank page is loaded before leaving; the activity finishes if MainActivity is
                // already on the stack, otherwise it calls skipActivity with MainActivity.
                webview.loadUrl("about:blank");
                if (KJActivityStack.create().findActivity(MainActivity.class) != null) finish();
                else skipActivity(aty, MainActivity.class);
                break;
        }
    }

    private void submitAnswer() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("duration", duration);
            // Builds two parallel comma-separated lists in list order; questions with an_id 5 and
            // 7 answered 21 and 30 give "5,7" and "21,30", with no trailing comma.
            StringBuilder question_ids = new StringBuilder();
            StringBuilder answer_ids = new StringBuilder();
            int len = questionEntities.size();
            for (int i = 0; i < len; i++) {
                question_ids.append(questionEntities.get(i).an_id);
                answer_ids.append(questionEntities.get(i).answerEntityId);
                if (i < (len - 1)) {
                    question_ids.append(",");
                    answer_ids.append(",");
                }
            }
            jsonObj.put("question_ids", question_ids.toString());
            jsonObj.put("answer_ids", answer_ids.toString());
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        // The request is posted even if building the JSON threw, in which case it holds only the
        // keys added before the failure.
        httpPost(jsonObj, TMConfig.IP + "ads/readAnswer", 1114);
    }

    private void clickZan() {
        // Nothing changes locally here; the like icon and count change only in doClickZanCallback.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("ads_id", missionId);
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "ads/adsLike", 1116);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the back key as consumed; every other key goes to the superclass.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            webview.loadUrl("about:blank");
            Intent data=new Intent();
            data.putExtra("missionId",missionId);
            // Back always reports result 100 with missionId, whether or not an answer was
            // submitted, then leaves the same way as the back view does.
            setResult(100,data);
            if (KJActivityStack.create().findActivity(MainActivity.class) != null) finish();
            else skipActivity(aty, MainActivity.class);
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    private void getMissionDetailByHttp() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ads_id", missionId);
            // Only the first page of the detail is ever requested.
            jsonObject.put("page", 1);
            jsonObject.put("uid", readUID());
            jsonObject.put("token", readToken());
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObject, TMConfig.IP + "ads/detail", 1113);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode) {
            case 1113:
                doHttpGetMissionInfoCallback(response);
                break;
            case 1114:
                doSubmitAnswerCallback(response);

                break;
            case 1116:
                doClickZanCallback(response);
                break;
        }
    }

    /**
     * Status -3 shows the login dialog; after a login, doLoginSuccess reloads the detail.
     */
    private void doSubmitAnswerCallback(JSONObject response) {
        try {
            switch (response.optInt("status", 0)) {
                case -3:
                    showLoginDialog();
                    showToast(response.optString("msg", ""));
                    break;
                case 1:
                    JSONObject data = response.optJSONObject("data");
                    String float_status = data.optString("float_status");
                    String msg = data.optString("msg");
                    String msg2 = data.optString("msg2");
                    // money defaults to "0" and feeds both the popup tip and the award label.
                    String money = data.optString("money", "0");

                    String question_status = data.optString("question_status");
                    // Only the string "-1" counts as a wrong answer; any other value, including a
                    // missing one, is shown as correct.
                    if ("-1".equals(question_status)) {
                        tip_iv.setImageResource(R.drawable.answer_error);
                        tip_tv_01.setText("啊哦，回答错误!");
                    } else {
                        tip_iv.setImageResource(R.drawable.answer_right);
                        tip_tv_01.setVisibility(View.INVISIBLE);
                        tip_tv.setVisibility(View.VISIBLE);
                        tip_tv.setText("恭喜,回答正确，获得" + money + "元");
                    }

                    // Turns the award button into a plain label, and setClickable(false) stops a
                    // second attempt in this session.
                    answer_award.setText(response.optString("msg", "") + " 获得￥" + money);
                    answer_award.setTextSize(14);
                    answer_award.setTextColor(0xFFFE6555);
                    answer_award.setBackgroundDrawable(null);
                    answer_award.setClickable(false);
                    resultCode = 100;
                    Intent intent = new Intent();
                    intent.putExtra("missionId", missionId);
                    setResult(resultCode, intent);

                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    // float_status picks the follow-up: 1 shows a first-mission dialog and opens
                    // the result popup only after it is dismissed, 4 passes the result popup to a
                    // message dialog, -1 opens it directly, and other numbers show none. A
                    // non-numeric value throws here, so the final toast is skipped.
                    switch (Integer.parseInt(float_status)) {
                        case 1:
                            dialog = new ShowFirstDialog();
                            dialog.showFirstMisstion(this, R.drawable.first_mission_dialog_icon1, msg);
                            dialog.dialogUtil.setDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    popuWindowUtil.show();
                                }
                            });
                            break;
                        case 4:
                            dialog = new ShowFirstDialog();
                            dialog.showMessageDialog(this, msg, msg2, popuWindowUtil);
                            break;
                        case -1:
                            popuWindowUtil.show();
                            break;
                    }
                    showToast(this, response.optString("msg", ""), 0);
                    break;
                default:
                    showToast(response.optString("msg", ""));
                    break;
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        } finally {
            // Runs whatever the status or failure, closing dialog1 if it is showing.
            if (dialog1 != null && dialog1.isShowing()) dialog1.dismiss();
        }
    }

    private void doClickZanCallback(JSONObject response) {
        try {
            // Any status other than 1 only shows the server's message; the icon and count stay as
            // they were.
            if (response.optInt("status", 0) == 1) {
                good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
                JSONObject data = response.optJSONObject("data");
                // The new like count comes from "nums" in the response data.
                good_num_tv.setText(data.optString("nums", ""));
                good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
                showToast("点赞成功！");
            } else {
                showToast(response.optString("msg", ""));
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }

    /**
     * Remaining-count text from the detail, "--" until it arrives; shown in the question popup.
     */
    private String free_times;

    private void doHttpGetMissionInfoCallback(JSONObject response) {
        try {
            // The counter starts on the first detail response whatever its status, firing every
            // 1000 ms with no initial delay.
            if (timer == null) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        duration++;
                    }
                }, 0, 1000);
            }
            if (response.optInt("status", 0) == 1) {
                JSONObject data = response.optJSONObject("data");
                if (null == data)
                    showToast("数据获取失败");
                else {
                    // Fields read from the detail keep the "--" default when absent.
                    sharlist.clear();
                    free_times = data.optString("free_times", "--");
                    income_percent = data.optString("income_percent", "--");
                    ads_price = data.optString("ads_price", "--");
                    // 1 shows the liked icon; anything else, including the -2 default when the key
                    // is missing, shows the unliked icon.
                    int isLike = data.optInt("is_like", -2);
                    if (isLike == 1) {
                        good_img.setImageResource(R.drawable.mission_detail_afterdianzan);
                    } else {
                        good_img.setImageResource(R.drawable.mission_detail_dianzan);
                    }
                    // getInt throws when is_on is missing, which jumps to the outer catch and
                    // skips parsing, page loading and share setup. A closed mission disables the
                    // button; otherwise is_done 1 marks it as already answered.
                    if (data.getInt("is_on") != 1) {
                        answer_award.setEnabled(false);
                        showToast(ctx, "任务已结束！", 0);
                    } else if (data.optInt("is_done", -2) == 1) {
                        answer_award.setText("已答过");
                        answer_award.setTextSize(14);
                        answer_award.setEnabled(false);
                    }
                    //加载问题
                    JSONArray questionArray = data.optJSONArray("question_list");
                    // The inner try keeps a bad question list from stopping the page load and
                    // share setup below.
                    try {
                        int quesLen = questionArray.length();
                        // Reallocated on every load, so all questions start unanswered.
                        notAnswers = new boolean[quesLen];
                        for (int i = 0; i < quesLen; i++) {
                            QuestionEntity questionE = new QuestionEntity();
                            JSONObject questionObject = questionArray.optJSONObject(i);
                            questionE.an_id = questionObject.optInt("an_id", 0);
                            questionE.question = questionObject.optString("question", "无标题");
                            questionE.answerEntities = new ArrayList<>();
                            //加载答案
                            JSONArray answerArray = questionObject.optJSONArray("answer_list");
                            int lengAn = answerArray.length();
                            for (int j = 0; j < lengAn; j++) {
                                QuestionEntity.AnswerEntity anwserE = new QuestionEntity.AnswerEntity();
                                JSONObject answerObj = answerArray.optJSONObject(j);
                                anwserE.id = answerObj.optInt("id", 0);
                                anwserE.answer = answerObj.optString("name", "");
                                questionE.answerEntities.add(anwserE);
                            }

                            // New entries are appended; doLoginSuccess clears the list first so a
                            // reload does not duplicate questions.
                            questionEntities.add(questionE);
                        }
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }

                    // The preview page is shown in the WebView, while ads_url becomes the shared
                    // link.
                    String preview_url = data.optString("preview_url", "about:blank");
                    String ads_url = data.optString("ads_url", "about:blank");
                    webview.loadUrl(preview_url);
                    shareEntity.title = data.optString("welTitle", "标题");
                    shareEntity.msg = data.optString("welDesc", "内容");
                    shareEntity.imageurl = data.optString("welPic", "");
                    shareEntity.url = ads_url;
                    shareEntity.wxID = data.optJSONObject("interface").optString("app_id", "YOUR_WECHAT_APP_ID");
                    shareUtiles.setShareEntity(shareEntity);
                    //点赞数量
                    good_num_tv.setText(data.optString("like_times", "0"));
                    //分享平台
                    JSONObject share_plat = data.optJSONObject("share_plat");
                    // Platforms are reset, then each one whose flag is not exactly 1 is hidden;
                    // the copy and WX-share entries are always hidden. The "webp" flag controls
                    // the QQ friends entry.
                    shareUtiles.resetPlats();
                    int qzone = share_plat.optInt("qzone", 0);
                    int micromessenger = share_plat.optInt("micromessenger", 0);
                    int circleoffriends = share_plat.optInt("circleoffriends", 0);
                    int webp = share_plat.optInt("webp", 0);
                    int weibo = share_plat.optInt("weibo");
                    if (qzone != 1) shareUtiles.setShowQQSpace(false);
                    if (micromessenger != 1) shareUtiles.setShowMicroFriends(false);
                    if (circleoffriends != 1) shareUtiles.setShowMicroCircle(false);
                    if (webp != 1) shareUtiles.setShowQQFriends(false);
                    if (weibo != 1) shareUtiles.setShowSinaWeibo(false);
                    shareUtiles.setShowCope(false);
                    shareUtiles.setShowWXShare(false);
                }
            }

        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }


    private PopupWindow showAnswerDialog() {
        // Any open popup is closed first, and a new popup and adapter are made each time; earlier
        // choices survive in questionEntities and notAnswers.
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        View popView = LayoutInflater.from(aty).inflate(R.layout.activity_answer_layout, null);
        // Full width, with its height taken from a dimension resource; the fully transparent
        // background drawable is set with it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.answer_dialog_height));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setAnimationStyle(R.style.mystyle);
        popupWindow.getContentView().findViewById(R.id.answer_tv).setOnClickListener(this);
        popupWindow.getContentView().findViewById(R.id.dialog_close).setOnClickListener(this);

        TextView price_tv = (TextView) popupWindow.getContentView().findViewById(R.id.price);
        // Both labels show "--" if the detail has not arrived yet.
        price_tv.setText("单价：" + ads_price + " 元/次");
        TextView income = (TextView) popupWindow.getContentView().findViewById(R.id.income);
        income.setText("剩余次数：" + free_times);

        questionsList = (ListView) popupWindow.getContentView().findViewById(R.id.answer_list);
        questionsList.setAdapter(new AnswerAdapter(aty, questionEntities, new AnswerAdapter.CheckedCallback() {
            @Override
            public void callback(int questionId, int answerId, int position) {
                KJLoger.debug("questionId:" + questionId + ",answerId:" + answerId + ",position:" + position);
                int len = questionEntities.size();
                notAnswers[position] = true;
                for (int i = 0; i < len; i++) {
                    if (questionEntities.get(i).an_id == questionId) {
                        questionEntities.get(i).answerEntityId = answerId;
                        break;
                    }
                }

            }
        }));
        return popupWindow;
    }

    String income_percent = "--";

    /**
     * Unit price text from the detail, "--" until it arrives; shown in the question popup.
     */
    String ads_price = "--";

    /**
     * Returning false for http and https lets the WebView load those pages itself; any other
     * scheme returns true, so the WebView does not load it and nothing here handles it.
     */
    private class TMWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return !(url.startsWith("http:") || url.startsWith("https:"));
        }
    }


    @Override
    protected void onDestroy() {
        // Both popups are closed and the counter stopped before the superclass teardown.
        if (dialog1 != null && dialog1.isShowing()) dialog1.dismiss();
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        try {
            if (null != timer) timer.cancel();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        popuWindowUtil.close();
        super.onDestroy();
    }

    @Override
    protected void doLoginSuccess() {
        questionEntities.clear();
        getMissionDetailByHttp();
    }
}
