/*
 * Second step of the profile wizard. It receives birthday, province and city from the previous
 * step, asks for the user's sex, and forwards all four values to PerfectIndustryActivity. Views
 * are looked up in setRootView right after setContentView, so they exist before initWidget wires
 * up the listeners. This screen stays on the stack after next; back simply finishes it.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;

/**
 * 完善资料：性别（生日之后，行业之前）
 */
public class PerfectSexActivity extends BaseActivity implements View.OnClickListener {

	private Button back, next;
	private TextView title;
	private RadioGroup sex_radiogroup;
	String birthday, province, city;

	@Override
	public void setRootView() {
		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perfect_sex);
		back = (Button) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		title = (TextView) findViewById(R.id.title_text);
		sex_radiogroup = (RadioGroup) findViewById(R.id.sex_radiogroup);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("完善资料");
		title.setText("您的性别是");
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		birthday = getIntent().getStringExtra("birthday");
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			int checked = sex_radiogroup.getCheckedRadioButtonId();
			// -1 is RadioGroup's value for no checked button.
			if (checked == -1) {
				showToast("必须选择一项才可点击下一步");
			} else {
				// 1 男 2 女
				Intent intent = new Intent(PerfectSexActivity.this, PerfectIndustryActivity.class);
				// Any checked button other than R.id.man is sent as 2.
				intent.putExtra("sex", checked == R.id.man ? 1 : 2);
				intent.putExtra("birthday", birthday);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
}
