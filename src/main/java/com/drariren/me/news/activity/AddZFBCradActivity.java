/*
 * Form for adding or editing a withdrawal account of type 2 that holds an account number and a
 * holder name. It works like the bank-card form but has no bank picker. An "account_id" extra
 * above zero pre-fills the two fields, and the code is requested for the stored phone via
 * PostSMSUtil. An SMS content observer lives from initWidget to onDestroy, and a status of 1 from
 * the save returns EDIT_SUCCESS and closes the form.
 */
package com.drariren.me.news.activity;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.recever.SMSContentObserver;
import com.drariren.me.news.utils.PostSMSUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class AddZFBCradActivity extends BaseActivity {

    @BindView(id = R.id.verification_code)
    private EditText verification_code;
    @BindView(id = R.id.alipay)
    private EditText alipay;
    @BindView(id = R.id.name)
    private EditText name;
    @BindView(click = true, id = R.id.post)
    private Button post;
    @BindView(click = true, id = R.id.confrim)
    private Button confrim;
    private PostSMSUtil postSMSUtil;
    private SMSContentObserver contentObserver;
    private int account_id;
    /**
     * Same value as the bank-card form's result code, so a caller can treat success from either
     * form alike.
     */
    public final static int EDIT_SUCCESS = 1000;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_edit_alipay);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("编辑");
        contentObserver = new SMSContentObserver(new Handler(), this, verification_code);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, contentObserver);
        // Reads 0 when the extra is absent, meaning a new account; only the name and number are
        // pre-filled because there is no bank to restore.
        account_id = getIntent().getIntExtra("account_id", 0);
        if (account_id > 0) {
            name.setText(getIntent().getStringExtra("account_name"));
            alipay.setText(getIntent().getStringExtra("account_num"));
        }
    }

    public void saveData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("account_type", 2);
            // For a new account the server receives "account_id" as an empty string instead of 0.
            if (account_id > 0) {
                jsonObj.put("account_id", account_id);
            } else {
                jsonObj.put("account_id", "");
            }
            jsonObj.put("account_num", alipay.getText().toString().trim());
            jsonObj.put("account_name", name.getText().toString().trim());
            jsonObj.put("code", verification_code.getText().toString().trim());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "cashaccount/save");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        try {
            // A response without a numeric status falls back to 0 and is shown as a failure,
            // leaving the form open.
            if (response.optInt("status", 0) == 1) {
                showToast("操作成功");
                setResult(EDIT_SUCCESS);
                finish();
            } else {
                showToast("操作失败");
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }



    @Override
    protected void onHttpStart(int httpCode) {
        super.onHttpStart(httpCode);
        // Confirm stays disabled from request start to finish, so a second tap cannot send a
        // duplicate save.
        confrim.setEnabled(false);
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        confrim.setEnabled(true);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.post:
                // The code is sent to the phone stored for the user; without one, no request is
                // made.
                if (!TextUtils.isEmpty(readPhone())) {
                    codepost();
                } else {
                    showToast("你还没有绑定手机号!");
                }
                break;
            case R.id.confrim:
                // Checks run in the order number, name, code; the first empty one is reported and
                // the method returns before saveData.
                if (TextUtils.isEmpty(alipay.getText().toString().trim())) {
                    showToast("请输入提现账户号码！");
                    return;
                } else if (TextUtils.isEmpty(name.getText().toString().trim())) {
                    showToast("请输入提现用户名！");
                    return;
                } else if (TextUtils.isEmpty(verification_code.getText().toString().trim())) {
                    showToast("请输入验证码！");
                    return;
                }
                saveData();
                break;
        }
    }

    public void codepost() {
        if (postSMSUtil == null) {
            postSMSUtil = new PostSMSUtil();
        }
        postSMSUtil.postCode(this, readPhone(), "account", post);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer registered in initWidget, so it stops getting SMS changes once this
        // screen is destroyed.
        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
