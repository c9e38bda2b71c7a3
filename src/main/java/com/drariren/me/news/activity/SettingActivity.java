/*
 * Runs the settings screen. It shows the size of the cache directory and the app version, and
 * routes taps on bound rows to other screens. It also clears cached files and the stored Weibo
 * account, checks for new versions and logs out after confirmation. The three requests go through
 * httpPost with distinct request codes and come back through onHttpSuccess, which dispatches on
 * that code. The shared dialog field holds whichever AlertDialog was created last, so the version
 * dialogs and the logout confirmation replace one another.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

@SuppressLint("ValidFragment")
public class SettingActivity extends BaseActivity {
	/**
	 * KJFrame binds each field to its view id; fields marked click = true deliver their taps to
	 * widgetClick.
	 */
	@BindView(id = R.id.size_setting)
	TextView size_setting;
	@BindView(id = R.id.version)
	TextView version;
	@BindView(id = R.id.login_password, click = true)
	RelativeLayout login_password;
	@BindView(id = R.id.cache_more, click = true)
	RelativeLayout cache_more;
	@BindView(id = R.id.check_more, click = true)
	RelativeLayout check_more;
	@BindView(id = R.id.feedback_more, click = true)
	RelativeLayout feedback_more;
	@BindView(id = R.id.new_guide, click = true)
	RelativeLayout new_guide;
	@BindView(id = R.id.agreement_more, click = true)
	RelativeLayout agreement_more;
	@BindView(id = R.id.business_join, click = true)
	RelativeLayout business_join;
	@BindView(id = R.id.aboutus_more, click = true)
	RelativeLayout aboutus_more;
	@BindView(id = R.id.exit_login, click = true)
	Button exit_login;

	/**
	 * Each request code is passed to httpPost and matched in onHttpSuccess, so the three values
	 * must stay distinct.
	 */
	private static final int HTTP_AUTO_VERSION = 101;
	private static final int HTTP_MANUAL_VERSION = 102;
	private static final int EXIT_LOGIN_CODE = 103;
	File file;
	Intent intent;
	protected AlertDialog dialog;
	public static final int MODE_PRIVATE = 0;
	/**
	 * Opened by the new_guide row inside PreviewActivity with a fixed title.
	 */
	private String make_money_url = TMConfig.IP + "article-index-article-gongnue.html";

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_dynamic_fragment);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("设置");
		file = new File(Environment.getExternalStorageDirectory(),
				"com.exampledev.newsapp");
		try {
			// getAutoFileOrFilesSize catches its own errors and returns "0B", so this label is
			// always set to some size.
			size_setting.setText(getAutoFileOrFilesSize(Environment
					.getExternalStorageDirectory().toString()
					+ "/" + Constans.BASE_CACTHE_PATH));
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// The logout button is shown only to logged-in users, so exitLogin is never reachable
		// otherwise.
		if (!isLogin()) {
			exit_login.setVisibility(View.GONE);
		}
		version.setText("当前版本号:V"+SystemTool.getAppVersionName(SettingActivity.this));
		// The automatic check runs only with a network connection, and its reply can only change
		// the version label, never open a dialog.
		if (SystemTool.checkNet(SettingActivity.this)) {
			newversion();
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.login_password:
			 intent = new Intent(ctx, ChangeActivity.class);
			 startActivity(intent);
			break;
		case R.id.cache_more:
			// The progress dialog is closed inside deleteFolderFile after a deletion or when a
			// path is missing, not at the end of this case. The label is then set to "0KB"
			// whatever the deletion achieved.
			showProgressDialog("清理缓存中...");
			Platform weibo = ShareSDK.getPlatform(ctx,
					SinaWeibo.NAME);
			weibo.removeAccount(true);
			new KJBitmap().cleanCache();
			try {
				deleteFolderFile(FileUtils.getSDCardPath() + File.separator
						+ Constans.IMAGE_CACHE_PATH + File.separator,
						true);
				deleteFolderFile(FileUtils.getSDCardPath() + File.separator
						+ "Mob" + File.separator + "com.exampledev.newsapp",
						true);
			} catch (IOException e) {
				KJLoger.exception(e);
			}
			size_setting.setText("0KB");
			break;
		case R.id.check_more:
			checkVersionManually();
			break;
		case R.id.feedback_more:

			startActivity(new Intent(ctx, FeedbackActivity.class));
			break;
		case R.id.new_guide:

			intent = new Intent(ctx, PreviewActivity.class);
			intent.putExtra("url", make_money_url);
			intent.putExtra("title", "新手学堂");
			startActivity(intent);

			break;
		case R.id.agreement_more:
			
			 startActivity(new Intent(ctx, AgreementActivity.class));
			break;
		case R.id.business_join:

			startActivity(new Intent(ctx, BusinessJoinActivity.class));
			break;
		case R.id.aboutus_more:
			 intent = new Intent(ctx, AboutActivity.class);
			 intent.putExtra("is", 1);
			 startActivity(intent);
			break;
		case R.id.exit_login:

			// Logout is not sent here; setdialog sends it only after the user confirms.
			setdialog();
			break;
		}
	}

	// 退出登录
	private void exitLogin() {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());

		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		// EXIT_LOGIN_CODE routes the reply to exitLoginCallback.
		httpPost(jsonObj, TMConfig.IP + "user/loginout",
				EXIT_LOGIN_CODE);
	}

	/**
	 * Appends key to a fixed deep-link URI and starts it. It returns true when startActivity does
	 * not throw, and false with a toast when it does, for example when no installed app handles
	 * the scheme.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			showToast("未安装手机QQ或安装的版本不支持");
			return false;
		}
	}

	/**
	 * Builds the same payload as checkVersionManually; only the request code differs, and that
	 * decides whether the reply updates the label or opens a dialog.
	 */
	private void newversion() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("system", "android");
			jsonObj.put("version", SystemTool.getAppVersionName(SettingActivity.this));
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		httpPost(jsonObj, TMConfig.IP + "version", HTTP_AUTO_VERSION);
	}

	private void checkVersionManually() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("system", "android");
			jsonObj.put("version", SystemTool.getAppVersionName(SettingActivity.this));
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}

		httpPost(jsonObj, TMConfig.IP + "version", HTTP_MANUAL_VERSION);
	}

	/**
	 * Runs for every request, including logout, so the same "checking version" progress text
	 * appears there too.
	 */
	@Override
	protected void onHttpStart(int httpCode) {
		showProgressDialog("检验新版中...");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case HTTP_AUTO_VERSION:
			doHttpAutoVersionCallBack(response);
			break;

		case HTTP_MANUAL_VERSION:
			doHttpManualVersionCallBack(response);
			break;
		case EXIT_LOGIN_CODE:
			exitLoginCallback(response);
			break;
		default:
			break;

		}
	}

	/**
	 * 自动获取最新版本的回调
	 * 
	 * @param response
	 */
	private void doHttpAutoVersionCallBack(JSONObject response) {
		try {
			// Automatic check: a downurl of five characters or fewer counts as no update. An empty
			// string, for example, sets the label to up to date, while a longer URL leaves the
			// version number shown. A missing downurl throws and is only logged.
			if (response.getInt("status") == 1) {
				String downurl = response.getJSONObject("data").getString(
						"downurl");
				if (downurl.toString().length() <= 5) {
					version.setText("已是最新版");
				}

			} else {
				String msg = response.getString("msg");

				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 手动获取最新版的回调
	 * 
	 * @param object
	 */
	private void doHttpManualVersionCallBack(JSONObject object) {
		try {
			if (object.getInt("status") == 1) {
				JSONObject data = object.getJSONObject("data");
				// The trim below makes a whitespace-only downurl count as empty too.
				final String downurl = data.optString("downurl", "");
				// 当地址为空时，就是没有更新
				if (!"".equals(downurl.trim())) {
					// The dialog is shown before its window content is replaced, because
					// AlertDialog installs its own layout when first shown and would overwrite an
					// earlier setContentView.
					dialog = new AlertDialog.Builder(SettingActivity.this)
							.create();
					dialog.show();
					dialog.getWindow()
							.setContentView(R.layout.newversion_dialog);
					TextView title_hint = ((TextView) dialog.getWindow()
							.findViewById(R.id.title_hint));
					// This local variable shadows the version field, so it fills the dialog's text
					// and leaves the settings label alone.
					TextView version = ((TextView) dialog.getWindow()
							.findViewById(R.id.version));
					TextView app_size = ((TextView) dialog.getWindow()
							.findViewById(R.id.app_size));
					TextView textView = (TextView) dialog.getWindow()
							.findViewById(R.id.content_text);
					title_hint.setText(data.optString("tips"));
					version.setText("V" + data.optString("version"));
					app_size.setText(data.optString("size"));
					textView.setText(data.optString("updatemsg"));
					textView.setMovementMethod(ScrollingMovementMethod
							.getInstance()); // 设置滚动
					// On a screen 1920 pixels high, the update notes scroll beyond 640 pixels.
					int h = DensityUtils.getScreenH(ctx);
					textView.setMaxHeight(h / 3); // 设置滚动的最大高度

					dialog.getWindow().findViewById(R.id.cancel)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});

					dialog.getWindow().findViewById(R.id.download)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {

									Intent intent = new Intent();
									// The download URL is handed to whichever app handles
									// ACTION_VIEW for it; nothing is downloaded in this activity.
									intent.setData(Uri.parse(downurl));
									intent.setAction(Intent.ACTION_VIEW);
									startActivity(intent);
									dialog.dismiss();
								}
							});
				} else {
					dialog = new AlertDialog.Builder(SettingActivity.this)
							.create();
					dialog.show();
					dialog.getWindow().setContentView(R.layout.nonew_version);

					dialog.getWindow().findViewById(R.id.ok)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
				}

			} else {
				String msg = object.getString("msg");

				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * The stored uid, name, phone, token and login flag are cleared only when status is 1.
	 * Whatever the status, the server message is toasted, MainActivity is opened on page 3 and
	 * this screen finishes.
	 */
	private void exitLoginCallback(JSONObject object) {
		int status = object.optInt("status");
		String msg = object.optString("msg");
		if (status == 1) {
			writeShare("kUID_KEY", "");
			writeShare("kUNAME_KEY", "");
			writeShare("kPHONE_KEY", "");
			writeShare("kUTOKEN_KEY", "");

			writeShare("ISLOGIN", false);
			dialog.dismiss();
		}
		showToast(msg);
		 Intent intent = new Intent(ctx, MainActivity.class);
		 intent.putExtra("page", 3);
		 startActivity(intent);
		this.finish();
	}

	/**
	 * 取得文件夹大小
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		File file = new File(filePath);
		long fileSize = 0;
		try {
			if (file.isDirectory()) {
				fileSize = getFileSizes(file);
			} else {
				fileSize = getFileSize(file);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(fileSize);
	}

	private static long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			try {
				// On a freshly opened FileInputStream, available reports the bytes left to read,
				// which serves as the file's size.
				size = fis.available();
			} finally {
				fis.close();
			}
		}
		return size;
	}

	/**
	 * Picks the largest unit below the value and keeps two decimals. For example, 1536 bytes gives
	 * "1.50KB", 3145728 gives "3.00MB" and 512 gives "512.00B".
	 */
	private static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	private static long getFileSizes(File f) throws Exception {
		long size = 0;
		// listFiles returns null for a directory it cannot read; the resulting exception reaches
		// the catch in getAutoFileOrFilesSize, and the whole size then shows "0B".
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSizes(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	/**
	 * Deletes depth-first: children are always removed with deleteThisPath true, so a directory is
	 * usually empty by the time it is checked. A directory is deleted only if nothing is left in
	 * it, so one child that fails to delete keeps its parent. An empty filePath does nothing and
	 * leaves the progress dialog open.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (!file.exists()) {
				// closeProgressDialog runs on each deletion and on a missing path, so the dialog
				// opened in widgetClick closes at the first of these rather than after the whole
				// tree is gone.
				closeProgressDialog();
				return;
			}
			if (file.isDirectory()) {
				// 目录
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) {
					// 如果是文件，删除
					file.delete();
					closeProgressDialog();
				} else {
					// 目录
					if (file.listFiles().length == 0) {
						// 目录下没有文件或者目录，删除
						file.delete();
						closeProgressDialog();
					}
				}
			}
		}
	}

	/**
	 * 
	 * 确认退出
	 */
	public void setdialog() {
		// On confirm, the dialog is dismissed, the stored Weibo account is removed and the logout
		// request is sent; the reply is handled in exitLoginCallback. Cancel only dismisses.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.exit_dialog);
		((TextView) dialog.getWindow().findViewById(R.id.exit_text))
				.setText("您确定要退出登录吗？");
		dialog.getWindow().findViewById(R.id.queding)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						Platform weibo = ShareSDK.getPlatform(ctx,
								SinaWeibo.NAME);
						weibo.removeAccount(true);
						exitLogin();
					}
				});
		dialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
	}
}
