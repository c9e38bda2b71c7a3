/*
 * Shows the user's membership level page. On every resume it posts uid and token to the levelinfo
 * endpoint, and onHttpSuccess fills in the name, level name, avatar and upgrade-rule list from the
 * reply. The experience bar and its "x/y EXP" label are animated by a Handler loop that reads the
 * shared fields point, nextLevelPoint and progress, so the response handler must assign point and
 * nextLevelPoint before it sends the first message 100. Three clickable layouts lead to the
 * profile, main and promotion screens.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.VipGradeLeavelAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.MyListView;
import com.drariren.me.news.widget.SpringProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.KJScrollView;
import org.kymjs.kjframe.widget.RoundImageView;

public class VipGradeActivity extends BaseActivity {
	@BindView(id = R.id.head_img)
	RoundImageView head_img;
	@BindView(id = R.id.name)
	TextView name;
	@BindView(id = R.id.grade)
	TextView grade;
	@BindView(id = R.id.invite_layout, click = true)
	LinearLayout invite_layout;
	@BindView(id = R.id.transpond_layout, click = true)
	LinearLayout transpond_layout;
	@BindView(id = R.id.perfect_userInfo_layout, click = true)
	LinearLayout perfect_userInfo_layout;
	@BindView(id = R.id.refreshScrollView)
	KJScrollView scrollView;
	@BindView(id = R.id.experience)
	SpringProgressView experience;
	@BindView(id = R.id.exp)
	TextView exp;
	@BindView(id = R.id.list_explain)
	MyListView list_explain;			   //升级规则列表
	@BindView(id = R.id.unfinished_img)
	ImageView unfinished_img;
	Intent intent;
	ArrayList<HashMap<String, String>> level_list;
	private int LIEWIDTH;
	DisplayMetrics dm;
	/**
	 * Divides the screen width in onCreate, so changing it changes LIEWIDTH.
	 */
	private int NUM=3;//一屏的条目数
	private KJBitmap kjBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kjBitmap=new KJBitmap();
		dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;
		KJLoger.debug("屏幕:" + w_screen + "|" + h_screen);
		// With a 1080 px wide screen and NUM 3, LIEWIDTH is 1080 / 3 = 360.
		LIEWIDTH = dm.widthPixels / NUM;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_vipgrade);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("等级");
		list_explain.setFocusable(false);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.perfect_userInfo_layout:
			intent = new Intent(ctx, InfoActivity.class);
			startActivity(intent);
			break;
		case R.id.transpond_layout:
			intent = new Intent(ctx, MainActivity.class);
			// The page extra is passed as the int 1 for MainActivity to read.
			intent.putExtra("page", 1);
			startActivity(intent);
			finish();
			break;
		case R.id.invite_layout:
			intent = new Intent(ctx, PopularizeActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		// A JSONException here is only logged, and the request is still sent with whatever fields
		// were put. The reply arrives in onHttpSuccess.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		String url = TMConfig.IP + "user/levelinfo";
		httpPost(jsonObj, url);
	}

	ArrayList<String> rule_list;

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		// Status 1 is the only success case; any other status shows the server's msg as a toast.
		// Any exception is logged and the remaining steps are skipped, so views set earlier in the
		// block keep their new values. Such exceptions include missing data or user_info, a
		// non-numeric point, or a non-object element in level_info.
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			int status = object.getInt("status");
			if (status == 1) {
				// Both lists are rebuilt on each response, so repeated resumes do not pile up
				// rows.
				level_list = new ArrayList<HashMap<String, String>>();
				rule_list = new ArrayList<String>();
				JSONObject data = object.optJSONObject("data");
				JSONObject user_info = data.optJSONObject("user_info");
				String user_name = user_info.optString("user_name");
				String level = user_info.optString("level");
				String level_name = user_info.optString("level_name");
				String headimg = user_info.optString("headimg");
				nextLevelPoint=user_info.optInt("next_level_point");
				// A missing point becomes "0". A non-numeric value makes parseInt throw, which
				// skips the bar, the rule list and the avatar.
				String points = user_info.optString("point","0");
				int is_done = user_info.optInt("is_done");
				name.setText(user_name);
				point=Integer.parseInt(points);
				experience.setMaxCount(nextLevelPoint);
				// Starts the bar animation only after point and nextLevelPoint are set, because
				// the handler reads both fields.
				handler.sendEmptyMessage(100);
				grade.setText(level_name);
				// Only is_done 1 changes unfinished_img; any other value leaves it as the layout
				// set it.
				if (is_done == 1) {
					unfinished_img.setVisibility(View.GONE);

				}

				JSONArray level_info = data.optJSONArray("level_info");
				for (int i = 0; i < level_info.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject ject = (JSONObject) level_info.get(i);
					// This local name hides the TextView field name inside the loop.
					String name = ject.optString("name");
					String condition = ject.optString("condition");
					String dos = ject.optString("do");
					String need_point = ject.optString("point");
					String remark = ject.optString("remark");
					String highest = ject.optString("highest");
					map.put("name", name);
					map.put("condition", condition);
					map.put("do", dos);
					// The server's point key is stored under need_point for the adapter.
					map.put("need_point", need_point);
					map.put("remark", remark);
					map.put("highest", highest);

					level_list.add(map);

				}
				VipGradeLeavelAdapter leavel_adapter = new VipGradeLeavelAdapter(
						list_explain, level_list, R.layout.activity_vipgrade_listview_item,level_name);
				list_explain.setAdapter(leavel_adapter);
				kjBitmap.display(head_img, headimg,0,0,R.drawable.head_default_img);
			} else {
				String msg = object.getString("msg");
				showToast(msg);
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

	int point;
	private int nextLevelPoint;
	private int progress;
	/**
	 * Each message 100 draws the current progress, then steps by 8% of point (at least 1) and
	 * reschedules itself after 30 ms. When progress reaches point it is clamped, and message 200
	 * draws the final value and ends the loop. For example, with point 250 the step is 20, so it
	 * draws 0, 20, …, 240, and then 260 clamps to 250. progress is never reset, so a later
	 * response continues from the previous value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				experience.setCurrentCount(progress);
				exp.setText(progress+"/"+nextLevelPoint+"  EXP");
				// 每次至少前进1,避免积分较小时动画停滞
				progress+=Math.max(1,(int)(point*0.08));
				Message message=new Message();
				if(progress>=point){
					progress=point;
					message.what=200;
				}else{
					message.what=100;
				}
				handler.sendMessageDelayed(message, 30);
				break;
			case 200:
				exp.setText(progress+"/"+nextLevelPoint+"  EXP");
				experience.setCurrentCount(progress);
				break;
			default:
				break;
			}
		};
	};
	
}
