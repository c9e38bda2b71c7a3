/*
 * Menu screen for withdrawal accounts: tapping one of two rows opens either the bank-card manager
 * or the ZFB manager screen, and this screen loads or returns nothing itself.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

public class AccountManagerActivity extends BaseActivity {
    private RelativeLayout bankLayout;
    private RelativeLayout zfbLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_account_manager);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        bankLayout = (RelativeLayout) findViewById(R.id.bank_manager_layout);
        // Both rows take this activity as their click listener, and widgetClick below tells them
        // apart by view id.
        bankLayout.setOnClickListener(this);
        zfbLayout = (RelativeLayout) findViewById(R.id.zfb_manager_layout);
        zfbLayout.setOnClickListener(this);
        setTitleText("提现账户");
    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Any id other than the two rows falls through with no action after super.widgetClick has
        // run.
        switch (v.getId()) {
            case R.id.bank_manager_layout:
                startActivity(new Intent(this, BankManagerActivity.class));
                break;
            case R.id.zfb_manager_layout:
                startActivity(new Intent(this, ZFBManagerActivity.class));
                break;
        }
    }
}
