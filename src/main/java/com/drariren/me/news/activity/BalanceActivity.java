/*
 * Shows the user's withdrawable balance and links to the income list, PurchaseActivity and the
 * withdraw form. Each onResume calls getData, which posts uid, token and a page size of 10 to
 * funds under code 1113. This also reloads the balance after returning from the withdraw form or
 * any other page. The reply sets the amount in AutoGrowMoneyView, starts its drawing, and writes
 * the minimum withdrawal from "lowest" into the hint.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 提现页面
 *
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private Button withdrw, indiana;
    private TextView income_info;
    private TextView withdrawHint;
    private AutoGrowMoneyView money;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_balance);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        money = (AutoGrowMoneyView) findViewById(R.id.money);
        income_info = (TextView) findViewById(R.id.income_info);
        withdrawHint = (TextView) findViewById(R.id.withdraw_hint);
        withdrw = (Button) findViewById(R.id.withdrw);
        indiana = (Button) findViewById(R.id.indiana);
        income_info.setOnClickListener(this);
        withdrw.setOnClickListener(this);
        indiana.setOnClickListener(this);
    }


    /**
     * Called only from onResume, so the balance is requested on first display and again every time
     * the page returns to the foreground.
     */
    private void getData() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("pagesize", 10);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "funds", 1113);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.income_info:
                Intent income = new Intent(ctx, IncomeActivity.class);
                startActivity(income);
                break;
            case R.id.indiana:
                Intent intent = new Intent(ctx, PurchaseActivity.class);
                startActivity(intent);
                break;
            // Withdrawing needs a login; the form is started with request code 11, and the balance
            // is refreshed by onResume once it closes.
            case R.id.withdrw:
                if (isLogin()) {
                    intent = new Intent(this, ApplyActivity.class);
                    startActivityForResult(intent, 11);
                } else {
                    showLoginDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        switch (httpCode) {
            // 1113 is the code given to the funds request in getData.
            case 1113:
                doHttpWithdrawDataCallBack(response);
                break;
            default:
                break;
        }
    }


    private void doHttpWithdrawDataCallBack(JSONObject object) {
        try {
            // getInt throws when status is missing; the catch below then only logs it.
            int status = object.getInt("status");
            if (status == 1) {
                JSONObject data = object.getJSONObject("data");
                // The amount gets a "￥" prefix and no suffix, and is set before startDraw is
                // called.
                money.setOriginalStr("￥", data.optString("money"), "");
                money.startDraw();

                String lowest = data.optString("lowest");

                withdrawHint.setText("(支持银行卡和支付宝,最低提现金额" + lowest + "元)");
            } else {
                String msg = object.getString("msg");
                // A "数据为空" reply gets no toast; any other failure message is shown to the user.
                if (!msg.equals("数据为空")) {
                    showToast(this, msg, 1);
                }
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }
}
