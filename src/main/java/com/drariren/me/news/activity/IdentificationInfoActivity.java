/*
 * Shows the identity-information screen by setting its layout and a fixed title through the base
 * activity's hooks.
 */
package com.drariren.me.news.activity;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

public class IdentificationInfoActivity extends BaseActivity {

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_identification_info);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("身份信息");
	}
}
