/*
 * First step of the profile flow. The user taps the text or the image to locate, and LocationUitls
 * reports the result back through locationHandle. The province and city parsed from that result
 * are then passed to PerfectBirthdayActivity by the next button. Skipping, through either the
 * confirm dialog or the back key, sends the user to MainActivity with page 3 instead.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.utils.LocationUitls;

/**
 * This Class is Used for:完善资料
 */
public class PerfectLocationActivity extends BaseActivity implements View.OnClickListener {
	private Button next;
	private Button skip;
	private TextView text;
	private ImageView img;
	AlertDialog dialog;
	/**
	 * Created on the first locate tap and reused for later ones.
	 */
	LocationUitls location;
	Intent intent;
	String province;
	String city;

	@Override
	public void setRootView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.perfect_location);
		next = (Button) findViewById(R.id.next);
		skip = (Button) findViewById(R.id.skip);
		text = (TextView) findViewById(R.id.text);
		img = (ImageView) findViewById(R.id.img);
	}

	@Override
	public void initData() {
		super.initData();
		skip.setOnClickListener(this);
		next.setOnClickListener(this);
		text.setOnClickListener(this);
		img.setOnClickListener(this);
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.text:
			// The progress dialog opened here is closed by locationHandle when the result message
			// arrives.
			showProgressDialog("定位中...");
			if (null == location) {
				location = new LocationUitls();
			}
			location.location(this, locationHandle);
			break;
		case R.id.skip:
			setdialog();
			break;
		case R.id.img:
			showProgressDialog("定位中...");
			if (null == location) {
				location = new LocationUitls();
			}
			location.location(this, locationHandle);
			break;
		case R.id.next:
			// province is set only by a successful result containing a hyphen, so next stays
			// blocked until one has arrived.
			if (null == province || province.length() == 0) {
				showToast("请先定位才可点击下一步");
			} else {
				intent = new Intent(this, PerfectBirthdayActivity.class);
				intent.putExtra("province", province);
				intent.putExtra("city", city);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 	定位是否成功的提示弹窗
	 */
	public Handler locationHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgressDialog();
			String address = (String) msg.obj;
			// The failure text acts as a sentinel; any other string is treated as an address.
			if ("定位失败".equals(address)) {
				showToast("定位失败");
			} else {
				showToast("定位成功!");
				// Example: "A-B" gives province A, city B and shows "A-B", while "X-X" shows just
				// "X". An address without a hyphen still toasts success but leaves province and
				// city unchanged.
				if (address.contains("-")) {
					String[] split = address.split("-");
					province = split[0] == null ? "-" : split[0];
					city = split[1] == null ? "-" : split[1];
					if (province.equals(city)) {
						text.setText(province);
					} else {
						text.setText(province + "-" + city);
					}
				}
			}
		}
	};

	/**
	 * 	跳过定位时弹窗的确定按钮
	 */
	public void setdialog() {
		// The dialog is shown before its content view is set, and the buttons are looked up from
		// that content afterwards.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.custom_dialog);
		TextView editext = (TextView) dialog.getWindow().findViewById(R.id.editext);
		editext.setText("完善资料您将获得5元奖励，是否跳过？");
		Button confrim = (Button) dialog.getWindow().findViewById(R.id.confirm);
		confrim.setText("确定");
		confrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				intent = new Intent(ctx, MainActivity.class);
				intent.putExtra("page", 3);
				startActivity(intent);
			}
		});
		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 启动MainActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, and goes to MainActivity page 3, the same
		// place as confirming the skip dialog, instead of closing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.putExtra("page", 3);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
