/*
 * Lists bounty missions page by page, ten per request, in a pull-to-refresh list that works in
 * both directions. Pull-down resets currentPage to 1, and pull-up increments it before requesting.
 * onHttpSuccess replaces the list for page 1 and appends for later pages. An empty page rolls
 * currentPage back, so the next pull-up asks for the same page again. A child screen returning
 * result 100 reloads from page 1.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.widget.ListView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.MissionsAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.MissionEntity;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 赏金任务列表（广告类型9）
 */
public class RewardMissionActivity extends BaseActivity {
	private static final int BOUNTY_ADS_TYPE = 9;
	private PullToRefreshListView refreshListView;
	private MissionsAdapter adapter;
	private ArrayList<MissionEntity> missions = new ArrayList<MissionEntity>();
	/**
	 * 1-based. It is advanced before the request, so it is undone when a page comes back empty.
	 */
	private int currentPage = 1;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_reward_mission);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("赏金任务");
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage = 1;
				getMissions();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				currentPage++;
				getMissions();
			}
		});
		// The adapter gets the inner ListView along with the shared missions list.
		adapter = new MissionsAdapter(refreshListView.getRefreshableView(), missions, R.layout.list_item_mission);
		refreshListView.setAdapter(adapter);
		// 点击进入BountyRedActivity（startActivityForResult 100）
		refreshListView.setOnItemClickListener(adapter);
		getMissions();
	}

	private void getMissions() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("pagesize", 10);
			jsonObj.put("order", "time");
			jsonObj.put("page", currentPage);
			jsonObj.put("ads_type", BOUNTY_ADS_TYPE);
			jsonObj.put("ads_status", 0);
			jsonObj.put("ads_nature", 1);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "ads/list");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		if (object.optInt("status") != 1) {
			showToast(object.optString("msg"));
			return;
		}
		// For example, a pull-down after three loaded pages clears everything before page 1 is
		// added back.
		if (currentPage <= 1) {
			missions.clear();
		}
		JSONObject data = object.optJSONObject("data");
		JSONArray array = data == null ? null : data.optJSONArray("list_ads");
		if (array == null || array.length() == 0) {
			showToast("没有更多数据了...");
			// For example, an empty reply for page 3 sets currentPage back to 2. On page 1 it
			// stays at 1, and the cleared list is shown empty.
			if (currentPage > 1) {
				currentPage--;
			}
		} else {
			for (int i = 0; i < array.length(); i++) {
				JSONObject tmpObj = array.optJSONObject(i);
				MissionEntity mission = new MissionEntity();
				mission.adsId = tmpObj.optLong("ads_id", 0);
				mission.adsType = tmpObj.optInt("ads_type", BOUNTY_ADS_TYPE);
				mission.adsName = tmpObj.optString("ads_name", "");
				mission.adsPic = tmpObj.optString("ads_pic", "");
				mission.adsPrice = tmpObj.optString("ads_price", "");
				mission.isOn = tmpObj.optInt("is_on", 1);
				// Fields absent from an item fall back to these defaults, for example -2 for
				// isdone and 1 for is_on.
				mission.isdone = tmpObj.optInt("isdone", -2);
				mission.startTime = tmpObj.optString("start_time_ymd", "");
				// startTimeYMD copies start_time_ymd; end_time is taken as sent.
				mission.startTimeYMD = mission.startTime;
				mission.endTime = tmpObj.optString("end_time", "");
				mission.freeTimes = tmpObj.optInt("free_times", 0);
				missions.add(mission);
			}
		}
		adapter.refresh(missions);
	}

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		// Called here rather than in onHttpSuccess, so that method's early returns do not leave
		// the indicator running.
		refreshListView.onRefreshComplete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 赏金领取成功后刷新列表
		if (resultCode == 100) {
			// Resets to page 1 so the reply replaces the whole list.
			currentPage = 1;
			getMissions();
		}
	}
}
