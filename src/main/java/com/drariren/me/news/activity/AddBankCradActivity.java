/*
 * Form for adding or editing a bank-card withdrawal account. An "account_id" extra above zero
 * marks an edit and pre-fills the fields and bank_id from the intent. The bank is chosen in
 * BankTypesActivity and comes back through onActivityResult, and the verification code is
 * requested for the stored phone via PostSMSUtil. An observer on the SMS provider lives from
 * initWidget to onDestroy. Saving validates the fields, posts them with account_type 1, and on
 * status 1 returns EDIT_SUCCESS and closes.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class AddBankCradActivity extends BaseActivity {
    @BindView(id = R.id.code_edi_apply)
    private EditText code_edi_apply;
    @BindView(id = R.id.name_edi_apply)
    private EditText name_edi_apply;
    @BindView(id = R.id.banknum_edi_apply)
    private EditText banknum_edi_apply;
    @BindView(id = R.id.bankname_edi_apply)
    private TextView bankname_edi_apply;
    @BindView(click = true, id = R.id.code_btn_apply)
    private Button code_btn_apply;
    @BindView(click = true, id = R.id.edi_apply_btn)
    private Button edi_apply_btn;
    @BindView(click = true, id = R.id.bank_type_select)
    private RelativeLayout bank_type_select;
    private PostSMSUtil postSMSUtil;
    /**
     * Starts empty so a new account cannot be saved until a bank is picked; widgetClick checks
     * this id, not the displayed bank name.
     */
    private String bank_id = "";
    private SMSContentObserver contentObserver;
    private int account_id;
    /**
     * Result code handed back to the caller after a successful save; the request code below only
     * tags the bank-picker launch.
     */
    public final static int EDIT_SUCCESS = 1000;
    public final static int REQUEST_CODE_SELECT_BANK_TYPE = 1001;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_edit_bankcard);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("编辑");
        // The observer is given the code field and is registered on the whole SMS content tree,
        // descendants included, so it must be unregistered in onDestroy.
        contentObserver = new SMSContentObserver(new Handler(), this, code_edi_apply);
        getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, contentObserver);
        // Defaults to 0 when the extra is absent, which makes this a new account.
        account_id = getIntent().getIntExtra("account_id", 0);
        if (account_id > 0) {
            name_edi_apply.setText(getIntent().getStringExtra("account_name"));
            banknum_edi_apply.setText(getIntent().getStringExtra("account_num"));
            bankname_edi_apply.setText(getIntent().getStringExtra("plat_name"));
            bank_id = getIntent().getStringExtra("bank_id");
        }
    }

    public void saveData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("account_type", 1);
            // For a new account the server gets an empty string rather than 0: launched with no
            // "account_id" extra, account_id is 0 and "account_id" is sent as "".
            if (account_id > 0) {
                jsonObj.put("account_id", account_id);
            } else {
                jsonObj.put("account_id", "");
            }
            jsonObj.put("account_num", banknum_edi_apply.getText().toString().trim());
            jsonObj.put("plat_name", bankname_edi_apply.getText().toString().trim());
            jsonObj.put("account_name", name_edi_apply.getText().toString().trim());
            jsonObj.put("bank_id", bank_id);
            jsonObj.put("code", code_edi_apply.getText().toString().trim());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "cashaccount/save");
    }


    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        try {
            // optInt falls back to 0, so a missing or unparsable status counts as failure and the
            // form stays open for another try.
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
        // Save stays disabled until onHttpFinish, so repeated taps cannot post the same form twice
        // while a request is pending.
        edi_apply_btn.setEnabled(false);
    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        edi_apply_btn.setEnabled(true);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.bank_type_select:
                 intent = new Intent(this, BankTypesActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SELECT_BANK_TYPE);
                break;
            case R.id.code_btn_apply:
                // The code goes to the phone number already stored for the user, not to anything
                // typed on this form, so an empty stored phone blocks the request.
                if (!TextUtils.isEmpty(readPhone())) {
                    codepost();
                } else {
                    showToast("你还没有绑定手机号!");
                }
                break;
            case R.id.edi_apply_btn:
                // Only the first empty field is reported, and each branch returns before saveData,
                // so nothing is posted until all four checks pass.
                if (TextUtils.isEmpty(name_edi_apply.getText().toString().trim())) {
                    showToast("请输入开户人姓名！");
                    return;
                } else if (TextUtils.isEmpty(banknum_edi_apply.getText().toString().trim())) {
                    showToast("请填写银行卡号！");
                    return;
                } else if (TextUtils.isEmpty(bank_id)) {
                    showToast("请选择开户行!");
                    return;
                } else if (TextUtils.isEmpty(code_edi_apply.getText().toString().trim())) {
                    showToast("请输入验证码");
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
        postSMSUtil.postCode(this, readPhone(), "account", code_btn_apply);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_BANK_TYPE:
                // Only result code 1114 from the picker is accepted; any other result, such as
                // backing out, keeps the previous bank choice.
                if (resultCode == 1114) {
                    try {
                        // If data or its extras are null, the exception is logged and the earlier
                        // bank_id and displayed name stay as they were.
                        String bankName = data.getExtras().getString("bank_name");
                        bank_id = data.getExtras().getString("id");
                        bankname_edi_apply.setText(bankName);
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in initWidget; without it the observer would keep receiving
        // SMS changes after this activity is gone.
        getContentResolver().unregisterContentObserver(contentObserver);
    }
}
