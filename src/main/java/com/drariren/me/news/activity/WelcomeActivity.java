/*
 * Splash entry screen. initData records the screen size in Constans and removes a stray file.
 * Every onResume checks whether the package named oldPkg is installed; while it is, a dialog stays
 * up whose button opens the system uninstall screen for it. Only once the package is gone does
 * checkIsFirstLogin route the user onward. A first launch goes to LeadActivity after a delay.
 * Later launches fetch a splash ad and open SplashAdActivity if its image loads, and otherwise
 * open MainActivity.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.SplashAdEntity;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class WelcomeActivity extends BaseActivity {
	/**
	 * Delay in milliseconds before the delayed jumps to LeadActivity or MainActivity.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	private boolean flag;
	private AlertDialog dialog1;
	private KJBitmap kjBitmap;
	private ImageView cache_img;

	private final String oldPkg = "com.TouchwavesDev.drariren";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_welcome);
	}

	public void initData() {
		super.initData();
		kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
		cache_img = (ImageView) findViewById(R.id.cache_img);
		Constans.SCREEN_WIDTH = DensityUtils.getScreenW(this);
		Constans.SCREEN_HEIGHT = DensityUtils.getScreenH(this);
		checkRootFile();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume, so returning from the uninstall screen re-evaluates whether
		// the package is still there.
		flag = SystemTool.checkPkg(getApplicationContext(), oldPkg);
		if (flag) {// 监测到之前版本.删除之前版本
			if (dialog1 == null) {
				// The dialog is created once and reused. show() comes before setContentView
				// because AlertDialog installs its own content when first shown, which would
				// replace a custom view set earlier.
				dialog1 = new AlertDialog.Builder(aty).create();
				dialog1.show();
				dialog1.getWindow().setContentView(R.layout.dialog_welcome);
				dialog1.getWindow().findViewById(R.id.download)
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Uri uri = Uri.parse("package:" + oldPkg);
								Intent i = new Intent();
								// Action:删除Uninstall Action :删除
								i.setAction(i.ACTION_DELETE);// 设置Action名称
								i.setData(uri); // 设置Data
								startActivity(i);
							}
						});
				// While flag is still true, dismissing calls onResume directly, which rechecks the
				// package and shows the dialog again. This means the dialog cannot simply be
				// dismissed while the package remains.
				dialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {//删除完毕后从 onResume开始执行
							public void onDismiss(DialogInterface arg0) {
								if (flag) {
									onResume();
								}
							}

						});
			} else {
				dialog1.show();
			}
		} else {
			// The package is gone, so the dialog is closed and dropped before routing.
			if (dialog1 != null && dialog1.isShowing()) {
				dialog1.dismiss();
				dialog1 = null;
			}
			checkIsFirstLogin();
		}
	}

	/** 删除SD卡根目录下与旧包名同名的文件 */
	private void checkRootFile() {
		try {
			File rootFlie = new File(FileUtils.getSDCardPath() + "/" + oldPkg);
			if (rootFlie.exists() && !rootFlie.isDirectory()) {
				boolean flag = rootFlie.delete();
				KJLoger.debug("flag:" + flag);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Replaces the base start hook with no action, so the base class's own start handling does not
	 * run for the splash-ad request.
	 */
	protected void onHttpStart(int httpCode) {
	};

	public void checkIsFirstLogin() {
		// A stored count of 0 marks a first launch, and this branch does not write count.
		int count = readShareInt("count", 0);
		if (count == 0) {

			new Handler().postDelayed(new Runnable() {

				public void run() {
					Intent intent = new Intent(WelcomeActivity.this,
							LeadActivity.class);
					startActivity(intent);
					finish();
				}
			}, SPLASH_DISPLAY_LENGHT);
		} else {
			// On later launches the counter advances, for example from 3 to 4, before the ad is
			// requested.
			count++;
			writeShare("count", count);
			// Without a network the ad is skipped, and MainActivity opens after the usual delay.
			if (SystemTool.checkNet(aty)) {
				try {
					httpPost(new JSONObject(), TMConfig.IP + "main/ScreenAds");// 闪屏广告
				} catch (Exception e) {
					KJLoger.exception(e);
				}
			} else {
				new Handler().postDelayed(new Runnable() {

					public void run() {
						startOtherActivity();
					}
				}, SPLASH_DISPLAY_LENGHT);
			}
		}
	}

	private void startOtherActivity() {
		Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			if (response.optInt("status", 0) == 1) {
				// A missing data or android object throws here; the catch below logs it and opens
				// MainActivity.
				JSONObject data = response.optJSONObject("data")
						.optJSONObject("android");
				final SplashAdEntity adEntity = new SplashAdEntity();
				adEntity.img = data.optString("img", "");
				adEntity.showTime = data.optInt("show_time", 0);
				adEntity.title = data.optString("title", "");
				adEntity.url = data.optString("url", "");

				// With no image URL there is nothing to show, so MainActivity opens at once.
				if (!TextUtils.isEmpty(adEntity.img)) {
					kjBitmap.display(cache_img, adEntity.img,
							new BitmapCallBack() {
								// onFinish only logs; navigation happens in onSuccess and
								// onFailure.
								@Override
								public void onFinish() {
									super.onFinish();
									KJLoger.debug("闪屏广告加载完成...");
								}

								@Override
								public void onFailure(Exception e) {
									super.onFailure(e);
									KJLoger.debug("闪屏广告加载失败...");
									// A failed image load still leaves the splash for
									// MainActivity.
									startOtherActivity();
								}

								@Override
								public void onSuccess(Bitmap bitmap) {
									super.onSuccess(bitmap);
									KJLoger.debug("闪屏广告加载成功...");
									// The ad screen receives the whole entity as the ad extra, and
									// this activity finishes.
									Intent intent = new Intent(
											WelcomeActivity.this,
											SplashAdActivity.class);
									intent.putExtra("ad", adEntity);
									startActivity(intent);
									finish();
								}
							});
				} else {
					startOtherActivity();
				}
			} else {
				startOtherActivity();
			}
		} catch (Exception e) {
			KJLoger.exception(e);
			startOtherActivity();
		}
	}

	@Override
	protected void onHttpFailure(int httpCode) {
		super.onHttpFailure(httpCode);
		// A failed ad request still moves on to MainActivity.
		startOtherActivity();
	}

	protected void onDestroy() {
		// Dismissing a still-showing dialog before destruction avoids a leaked-window error.
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
			dialog1 = null;
		}
		super.onDestroy();
	}
}
