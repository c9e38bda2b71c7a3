/*
 * Shows the bounty red-packet screen for one mission. It posts the mission id from the launching
 * intent to the bounty-info endpoint and fills a list of reward tiers under a header that shows
 * the invite count and the rule text. The adapter reports the tier the user taps through a
 * callback, which stores the tier id in selectedId. The claim button posts that id to the reward
 * endpoint, but only when the user is logged in and an id is set. Both replies come back through
 * onHttpSuccess and are told apart by request code. A successful claim sets result 100 with the
 * mission id and reloads the detail, which clears the selection.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.BoundtyAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.BoundtyEntity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 赏金红包：按邀请人数领取红包
 */
public class BountyRedActivity extends BaseActivity {
	/**
	 * Request codes passed to httpPost and handed back as httpCode, so onHttpSuccess can tell the
	 * detail reply from the claim reply.
	 */
	private static final int HTTP_GET_DETAIL = 1113;
	private static final int HTTP_GET_REWARD = 1114;
	/**
	 * Defaults to 0 when the intent has no "missionId" extra; 0 is then still sent as adsid.
	 */
	private long missionId;
	private ListView boundty_list;
	private Button split_red;
	private TextView person_count, boundty_rule;
	private BoundtyAdapter adapter;
	/**
	 * The adapter is given this same list instance, and doDetailCallback clears and refills it in
	 * place.
	 */
	private ArrayList<BoundtyEntity> entities = new ArrayList<BoundtyEntity>();
	/** 选中的红包档位id，0为未选 */
	private int selectedId = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_bounty_red);
	}

	@Override
	public void initData() {
		super.initData();
		missionId = getIntent().getLongExtra("missionId", 0);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("赏金红包");
		boundty_list = (ListView) findViewById(R.id.boundty_list);
		split_red = (Button) findViewById(R.id.split_red);
		split_red.setOnClickListener(this);
		View header = LayoutInflater.from(this).inflate(R.layout.bounty_red_list_header, null);
		person_count = (TextView) header.findViewById(R.id.person_count);
		boundty_rule = (TextView) header.findViewById(R.id.boundty_rule);
		// The header is added before setAdapter and is not selectable. ListView counts it as
		// position 0 in the item-click positions the adapter receives.
		boundty_list.addHeaderView(header, null, false);
		adapter = new BoundtyAdapter(this, entities);
		// The tapped tier's id arrives here. The value 0 means nothing is chosen and blocks the
		// claim in widgetClick.
		adapter.setCallback(new BoundtyAdapter.OnItemSelectCallback() {
			@Override
			public void onItemSelect(int entityId) {
				selectedId = entityId;
			}
		});
		boundty_list.setAdapter(adapter);
		// The adapter is both the data source and the click listener, so a row tap is what drives
		// onItemSelect.
		boundty_list.setOnItemClickListener(adapter);
		// The detail loads as soon as the widgets exist; selectedId stays 0 until the reply
		// arrives.
		getData();
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		if (v.getId() == R.id.split_red) {
			if (!isLogin()) {
				showLoginDialog();
			} else if (selectedId == 0) {
				showToast("请先选择要领取的红包");
			} else {
				getReward();
			}
		}
	}

	private void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("adsid", missionId);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "ads/bountyinfo", HTTP_GET_DETAIL);
	}

	private void getReward() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("adsid", missionId);
			jsonObj.put("rewardid", selectedId);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "ads/bountyreward", HTTP_GET_REWARD);
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		// optInt gives 0 when "status" is missing, which falls into the non-1 branch and only
		// shows msg.
		int status = object.optInt("status");
		// -3 is treated as an expired login: the ISLOGIN flag is cleared and the login dialog
		// shown. doLoginSuccess reloads the detail afterwards.
		if (status == -3) {
			writeShare("ISLOGIN", false);
			showLoginDialog();
			showToast(object.optString("msg"));
			return;
		}
		if (status != 1) {
			showToast(object.optString("msg"));
			return;
		}
		switch (httpCode) {
		case HTTP_GET_DETAIL:
			doDetailCallback(object.optJSONObject("data"));
			break;
		case HTTP_GET_REWARD:
			showToast(object.optString("msg", "领取成功"));
			Intent intent = new Intent();
			intent.putExtra("missionId", missionId);
			// Result code 100 is the value RewardMissionActivity checks before reloading its list.
			setResult(100, intent);
			// Reloads so claimed tiers and remaining counts reflect the claim; doDetailCallback
			// also resets selectedId.
			getData();
			break;
		default:
			break;
		}
	}

	private void doDetailCallback(JSONObject data) {
		// A reply without "data" leaves the previous list and selection untouched.
		if (data == null) {
			return;
		}
		person_count.setText("已邀请 " + data.optInt("invite_num") + " 人");
		boundty_rule.setText(data.optString("rule"));
		entities.clear();
		// Reset because the old id may not be among the new tiers.
		selectedId = 0;
		JSONArray list = data.optJSONArray("list");
		// A missing "list" gives zero iterations, so the tier list is shown empty.
		int len = list == null ? 0 : list.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = list.optJSONObject(i);
			BoundtyEntity entity = new BoundtyEntity();
			entity.id = item.optInt("id");
			entity.reward = item.optString("reward");
			entity.isNeed = item.optInt("isNeed");
			entity.invite_num = item.optInt("invite_num");
			entity.isGet = item.optInt("isGet");
			entity.remain_num = item.optInt("remain_num");
			entities.add(entity);
		}
		adapter.setData(entities);
	}

	@Override
	protected void doLoginSuccess() {
		// After logging in from the dialog, reloads with the new uid and token.
		getData();
	}
}
