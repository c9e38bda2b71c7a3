/*
 * Lets the user submit a nickname and up to three screenshots for a registration-type mission. The
 * launching intent says whether a name is needed and how many pictures; unused fields and image
 * slots are hidden. Each slot opens the gallery with its index as the request code, and the picked
 * image is copied into the cache directory so its path can be handed to UploadService. On submit,
 * the service is started once per required picture, and a broadcast receiver waits for the
 * finished id-to-URL map. Only when every required slot has a non-empty URL is the form posted to
 * the registinfo endpoint. A status 1 reply sets result 1114 and closes the screen.
 */
package com.drariren.me.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.SerializableMap;
import com.drariren.me.news.service.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 注册类任务：提交昵称和截图
 */
public class MissionRegisterInfoActivity extends BaseActivity {
	/**
	 * Must match the action of the broadcast carrying the "finishedUrl" map, or onUploaded never
	 * runs.
	 */
	private static final String UPLOAD_ACTION = "com.TouchwavesDev.drariren.RECEIVER";
	private long missionId;
	private int needname;
	private int needpic;
	private EditText name;
	private LinearLayout screenshot;
	private ImageView[] pics = new ImageView[3];
	/**
	 * paths[i] becomes non-null once slot i has a copied image; submit checks the first needpic
	 * entries.
	 */
	private String[] paths = new String[3];
	private Button submit;
	private BroadcastReceiver uploadReceiver;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_mission_register_info);
	}

	@Override
	public void initData() {
		super.initData();
		missionId = getIntent().getLongExtra("missionId", 0);
		needname = getIntent().getIntExtra("needname", 0);
		// Clamped so a larger count cannot index past the three-element arrays; for example,
		// needpic 5 becomes 3. A negative value acts like 0 in the loops and visibility checks.
		needpic = Math.min(getIntent().getIntExtra("needpic", 0), pics.length);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("提交资料");
		name = (EditText) findViewById(R.id.name);
		screenshot = (LinearLayout) findViewById(R.id.screenshot);
		pics[0] = (ImageView) findViewById(R.id.pic1);
		pics[1] = (ImageView) findViewById(R.id.pic2);
		pics[2] = (ImageView) findViewById(R.id.pic3);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		name.setVisibility(needname > 0 ? View.VISIBLE : View.GONE);
		screenshot.setVisibility(needpic > 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < pics.length; i++) {
			pics[i].setVisibility(i < needpic ? View.VISIBLE : View.GONE);
			pics[i].setOnClickListener(this);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.pic1:
			pickPicture(0);
			break;
		case R.id.pic2:
			pickPicture(1);
			break;
		case R.id.pic3:
			pickPicture(2);
			break;
		case R.id.submit:
			if (needname > 0 && name.getText().toString().trim().length() == 0) {
				showToast("请输入昵称");
				return;
			}
			// For example, with needpic 2 and only pic1 picked, paths[1] is null and the user is
			// told two screenshots are needed.
			for (int i = 0; i < needpic; i++) {
				if (paths[i] == null) {
					showToast("请上传" + needpic + "张截图");
					return;
				}
			}
			if (needpic > 0) {
				uploadPictures();
			} else {
				// With no pictures required, an empty pics array is sent.
				submitInfo(null);
			}
			break;
		default:
			break;
		}
	}

	/** 从相册选图，requestCode即图片序号 */
	private void pickPicture(int index) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// The request code is the slot index, 0 to 2, which onActivityResult uses to tell these
		// picks from other results.
		startActivityForResult(intent, index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled picks and results without a data URI are ignored.
		if (requestCode < pics.length && resultCode == RESULT_OK && data != null && data.getData() != null) {
			try {
				// 复制到缓存目录，UploadService按文件路径上传
				File file = new File(getCacheDir(), "register_pic" + requestCode + ".jpg");
				copy(data.getData(), file);
				paths[requestCode] = file.getAbsolutePath();
				ImageView pic = pics[requestCode];
				// The image is decoded at the ImageView's current width and height.
				pic.setImageBitmap(BitmapCreate.bitmapFromFile(paths[requestCode], pic.getWidth(), pic.getHeight()));
			} catch (Exception e) {
				KJLoger.exception(e);
				showToast("读取图片失败");
			}
		}
	}

	private void copy(Uri uri, File file) throws Exception {
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** 每张图启动一次UploadService，全部传完后它广播id→url */
	private void uploadPictures() {
		// Registered once and reused on retries; onDestroy unregisters it only if it was created.
		if (uploadReceiver == null) {
			uploadReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					SerializableMap map = (SerializableMap) intent.getSerializableExtra("finishedUrl");
					onUploaded(map == null ? null : map.getMap());
				}
			};
			IntentFilter filter = new IntentFilter(UPLOAD_ACTION);
			// The three-argument form with RECEIVER_NOT_EXPORTED is used only at API level 33 and
			// above, where that flag exists.
			if (Build.VERSION.SDK_INT >= 33) {
				registerReceiver(uploadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(uploadReceiver, filter);
			}
		}
		showProgressDialog("图片上传中...");
		// The "id" extra ties each path to its index in the returned map.
		for (int i = 0; i < needpic; i++) {
			Intent intent = new Intent(this, UploadService.class);
			intent.putExtra("path", paths[i]);
			intent.putExtra("id", i);
			startService(intent);
		}
	}

	private void onUploaded(Map<Integer, String> urls) {
		JSONArray array = new JSONArray();
		for (int i = 0; i < needpic; i++) {
			// For example, with needpic 2 and a map of only {0: url}, slot 1 fails. The dialog
			// closes, an error toast shows and nothing is submitted.
			String url = urls == null ? null : urls.get(i);
			if (url == null || url.length() == 0) {
				closeProgressDialog();
				showToast("图片上传失败，请重试");
				return;
			}
			array.put(url);
		}
		submitInfo(array);
	}

	private void submitInfo(JSONArray urls) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("adsid", missionId);
			// Sent even when the name field is hidden, in which case it is empty text.
			jsonObj.put("name", name.getText().toString().trim());
			jsonObj.put("pics", urls == null ? new JSONArray() : urls);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		// Request code 1114; onHttpSuccess does not check it, since this is the only request
		// posted here.
		httpPost(jsonObj, TMConfig.IP + "ads/registinfo", 1114);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		int status = object.optInt("status");
		if (status == 1) {
			showToast(object.optString("msg", "提交成功"));
			// Result code 1114 tells the caller the information was accepted.
			setResult(1114);
			finish();
		} else if (status == -3) {
			writeShare("ISLOGIN", false);
			showLoginDialog();
			showToast(object.optString("msg"));
		} else {
			showToast(object.optString("msg"));
		}
	}

	@Override
	protected void onDestroy() {
		if (uploadReceiver != null) {
			unregisterReceiver(uploadReceiver);
		}
		super.onDestroy();
	}
}
