/*
 * Shows a pull-to-refresh list of missions that the user can filter by a category dropdown and a
 * status dropdown. initWidget wires the views and calls fresh, which resets the page to 1 and
 * posts for the category types; the types response rebuilds the category rows and only then
 * requests the first mission page. Each mission response replaces the list on page 1 or appends to
 * it, then pushes it to the adapter. Pull-down repeats fresh, pull-up moves to the next page while
 * isLoadMore holds, and picking a filter row restarts from page 1. currentPage, adsType, adsStatus
 * and isLoadMore are shared by all of these paths, and onResume/onPause toggle the static
 * CountdownView.isCloseAllThread flag.
 */
package com.drariren.me.news.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.MissionListTabAdapter;
import com.drariren.me.news.adapter.MissionsAdapter;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.MissionEntity;
import com.drariren.me.news.widget.CountdownView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Configuration lives in plain fields set by getInstance, which also puts it in the arguments
 * Bundle. A copy recreated by the system through the no-arg constructor reads it back from there
 * in initData.
 */
@SuppressLint("ValidFragment")
public class MissionListFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Sent as ads_nature with every mission request, and also selects which top-level entry of the
	 * types response supplies the category rows.
	 */
	private int adsNature = 1;
	private boolean isMyMission = false;
	/**
	 * Request codes passed to httpPost and matched again in onHttpSuccess through its httpCode
	 * argument.
	 */
	public static final int HTTP_REQ_GET_TYPES = 200,HTTP_REQ_GET_MISSION=201;
	private PullToRefreshListView refreshListView;
	private MissionsAdapter missionAdapter;
	private ArrayList<MissionEntity> missions;
	
	/**
	 * One-based page number. loadMore increments it before requesting, and fresh or a filter
	 * change resets it to 1, so a response arriving while it is at most 1 replaces the list
	 * instead of appending.
	 */
	private int currentPage = 1;
	/**
	 * Each row is a map with "id" and "name"; row 0 is always an "all" entry with id 0.
	 */
	private ArrayList<HashMap<String, Object>> types = null,status;
	
	private ListView type_list,status_list;
	private MissionListTabAdapter typeAdapter,statusAdapter;
	private LinearLayout type_list_layout,status_list_layout;
	private Button type_view,status_view;
	private RelativeLayout type_layout,status_layout;
	private TextView type_text,status_text;
	private ImageView type_img,status_img;
	
	/**
	 * Endpoint suffix appended to TMConfig.IP; it becomes "ads/tasks" when the fragment shows the
	 * user's own missions.
	 */
	private String url = "ads/list";
	/**
	 * 是否加载更多
	 */
	private boolean isLoadMore = true;
	
	/**
	 * The settings are written both to fields and to the arguments Bundle; initData reads the
	 * Bundle again, so the Bundle values are the ones that finally apply.
	 */
	public static MissionListFragment getInstance(boolean isMyMission,int adsNature) {
		MissionListFragment newFragment = new MissionListFragment();
		Bundle args = new Bundle();
		args.putBoolean("isMyMission", isMyMission);
		args.putInt("adsNature", adsNature);
		newFragment.setArguments(args);
		newFragment.isMyMission = isMyMission;
		if (isMyMission) {
			newFragment.url = "ads/tasks";
		}
		newFragment.adsNature = adsNature;
		return newFragment;
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_mission_list, null);
	}

	@Override
	protected void initData() {
		super.initData();
		// url is not stored in the Bundle, so it is rebuilt from the restored flag.
		if (getArguments() != null) { // 系统重建时恢复getInstance的设置
			isMyMission = getArguments().getBoolean("isMyMission");
			adsNature = getArguments().getInt("adsNature", 1);
			url = isMyMission ? "ads/tasks" : "ads/list";
		}
		// initWidget hands missions to the mission adapter and statusAdapter to status_list, so
		// both must already exist when it runs.
		missions = new ArrayList<>();
		types = new ArrayList<>();
		status = new ArrayList<>();
		
		// Placeholder category row; the types response clears the list and adds its own "all" row
		// again.
		HashMap<String, Object> all_type = new HashMap<>();
		all_type.put("id", 0);
		all_type.put("name", "全部分类");
		
		HashMap<String, Object> all_status = new HashMap<>();
		all_status.put("id", 0);
		all_status.put("name", "全部状态");
		
		HashMap<String, Object> end = new HashMap<>();
		end.put("id", 2);
		end.put("name", "已结束");
		
		types.add(all_type);
		status.add(all_status);
		// Status rows are all (0), unfinished (1) and ended (2), but unfinished appears only on
		// the public list. For example, my missions get ids [0, 2] and the public list gets [0, 1,
		// 2].
		if (!isMyMission) {
			HashMap<String, Object> undo = new HashMap<>();
			undo.put("id", 1);
			undo.put("name", "未完成");
			status.add(undo);
		}
		
		status.add(end);
		statusAdapter = new MissionListTabAdapter(status, context);
	}
	
	/**
	 * Filled from the id the list reports for the clicked row and sent as ads_type and ads_status;
	 * both start at 0.
	 */
	private long adsType = 0,adsStatus = 0;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.type_layout:
			// Tapping a header toggles its own panel; showType also closes the other one.
			if (type_list_layout.getVisibility() == View.VISIBLE) {
				hidenType(1);
			}else {
				showType(1);
			}
			break;
		case R.id.status_layout:
			if (status_list_layout.getVisibility() == View.VISIBLE) {
				hidenType(2);
			}else {
				showType(2);
			}
			break;
		// These buttons only close their panel and never open it.
		case R.id.type_view:
			hidenType(1);
			break;
		case R.id.status_view:
			hidenType(2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 隐藏分类和状态布局
	 * @param type 1为分类;2为状态
	 */
	private void hidenType(int type){
		// Restores the closed colour and arrow; values other than 1 or 2 do nothing.
		if (type == 1) {
			type_list_layout.setVisibility(View.GONE);
			type_text.setTextColor(getResources().getColor(R.color.text_color));
			type_img.setBackgroundResource(R.drawable.mission_button_n);
		}else if (type == 2) {
			status_list_layout.setVisibility(View.GONE);
			status_text.setTextColor(getResources().getColor(R.color.text_color));
			status_img.setBackgroundResource(R.drawable.mission_button_n);
		}
	}
	/**
	 * 显示分类和状态布局
	 * @param type 1为分类;2为状态
	 */
	private void showType(int type){
		// Opening one panel always forces the other closed, so at most one is visible at a time.
		if (type == 1) {
			status_list_layout.setVisibility(View.GONE);
			type_list_layout.setVisibility(View.VISIBLE);
			type_img.setBackgroundResource(R.drawable.mission_button);
			status_img.setBackgroundResource(R.drawable.mission_button_n);
			
			type_text.setTextColor(getResources().getColor(R.color.theme_color));
			status_text.setTextColor(getResources().getColor(R.color.text_color));
		}else if (type == 2) {
			status_list_layout.setVisibility(View.VISIBLE);
			type_list_layout.setVisibility(View.GONE);
			status_img.setBackgroundResource(R.drawable.mission_button);
			type_img.setBackgroundResource(R.drawable.mission_button_n);
			
			type_text.setTextColor(getResources().getColor(R.color.text_color));
			status_text.setTextColor(getResources().getColor(R.color.theme_color));
		}
	}
	
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		type_text = (TextView) parentView.findViewById(R.id.type_text);
		status_text = (TextView) parentView.findViewById(R.id.status_text);
		
		type_list_layout = (LinearLayout) parentView.findViewById(R.id.type_list_layout);
		status_list_layout = (LinearLayout) parentView.findViewById(R.id.status_list_layout);
		
		type_list = (ListView) parentView.findViewById(R.id.type_list);
		status_list = (ListView) parentView.findViewById(R.id.status_list);
		type_view = (Button) parentView.findViewById(R.id.type_view);
		status_view = (Button) parentView.findViewById(R.id.status_view);
		
		type_layout = (RelativeLayout) parentView.findViewById(R.id.type_layout);
		status_layout = (RelativeLayout) parentView.findViewById(R.id.status_layout);
		
		type_img = (ImageView) parentView.findViewById(R.id.type_img);
		status_img = (ImageView) parentView.findViewById(R.id.status_img);
		
		type_layout.setOnClickListener(this);
		status_layout.setOnClickListener(this);
		type_view.setOnClickListener(this);
		status_view.setOnClickListener(this);
		
		refreshListView = (PullToRefreshListView) parentView.findViewById(R.id.pull_refresh_list);
		// BOTH enables both gestures, pull-down for a full reload and pull-up for the next page.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				isShowProgress = true;
				fresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isShowProgress = false;
				if(isLoadMore){
					loadMore();
				}else {
					// No request is made here, so onHttpFinish will not run; the refresh state has
					// to be ended directly.
					refreshListView.onRefreshComplete();
				}
			}
		});
		// The my-missions adapter gets an extra true argument; both adapters are given the same
		// missions list.
		if (!isMyMission) {
			missionAdapter = new MissionsAdapter(refreshListView.getRefreshableView(), missions, R.layout.list_item_mission);

		}else {
			missionAdapter = new MissionsAdapter(refreshListView.getRefreshableView(), missions, R.layout.list_item_mission,true);
		}
		refreshListView.setAdapter(missionAdapter);
		// The adapter itself handles taps on mission rows.
		refreshListView.setOnItemClickListener(missionAdapter);
		
		type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a category records its id, restarts from page 1 with an empty list,
				// updates the label, closes the panel and fetches again. type_list gets its
				// adapter only later, in doGetTypesCallBack.
				adsType = id;
				currentPage = 1;
				missions.clear();
				type_text.setText(""+types.get(position).get("name"));
				hidenType(1);
				getMissionListByHttp();
				KJLoger.debug("type:"+id+"=====================");
			}
		});
		// The status rows are fixed in initData, so their adapter can be attached now, unlike the
		// category list.
		status_list.setAdapter(statusAdapter);
		status_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adsStatus = id;
				currentPage = 1;
				missions.clear();
				status_text.setText(""+status.get(position).get("name"));
				hidenType(2);
				getMissionListByHttp();
				KJLoger.debug("status:"+id+"=====================");
			}
		});
		
		// First load, going through the types request before any missions are requested.
		fresh();
	}
	
	/**
	 * Missions are requested only from the types success branch in onHttpSuccess, so a pull-down
	 * reloads both categories and page 1.
	 */
	public void fresh(){
		currentPage = 1;
		getTypesByHttp();
	}
	
	public void loadMore(){
		currentPage ++;
		getMissionListByHttp();
	}

	/**
	 * Only uid and token are sent; which category children are used is decided locally from
	 * adsNature.
	 */
	public void getTypesByHttp() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + "comm/adstype", HTTP_REQ_GET_TYPES);
	}
	
	/**
	 * Example payload for the second page of the public list with no filters: page 2, ads_type 0,
	 * ads_status 0, ads_nature 1, sorted by "time".
	 */
	public void getMissionListByHttp() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("pagesize", Constans.PAGE_SIZE);
			jsonObj.put("order", "time");
			jsonObj.put("page", currentPage);
			jsonObj.put("ads_type", adsType);
			jsonObj.put("ads_status", adsStatus);
			jsonObj.put("ads_nature", adsNature);
			
			
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, TMConfig.IP + url, HTTP_REQ_GET_MISSION);
	}
	
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject responseData, int httpCode) {
		super.onHttpSuccess(statusCode, headers, responseData, httpCode);
		switch (httpCode) {
		case HTTP_REQ_GET_TYPES:
			// types is cleared and refilled in place; an existing typeAdapter shares the same
			// list, so it is notified even when no new adapter is created.
			types.clear();
			doGetTypesCallBack(responseData);
			if (typeAdapter != null) {
				typeAdapter.notifyDataSetChanged(); // 旧的分类适配器也用types，数量变了要通知
			}
			// The mission request is chained here, so the category rows are in place before the
			// list loads.
			getMissionListByHttp();
			break;
		case HTTP_REQ_GET_MISSION:
			// Page 1 replaces the list, while later pages append to it.
			if (currentPage <=1) {
				missions.clear();
			}
			doGetMissionCallBack(responseData);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onHttpFinish(int httpTag) {
		try {
			super.onHttpFinish(httpTag);
			// Ends the pull indicator after every finished request, whether it was for types or
			// missions; exceptions are only logged.
			refreshListView.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		
	}

	private void doGetTypesCallBack(JSONObject responseData) {
		try {
			// A status of 1 means success; anything else shows the server's msg as a toast.
			if (responseData.optInt("status",0)==1) {
				int type_len = 0;
				JSONArray typesArray = null;
					try {
						typesArray = responseData.optJSONArray("data");
					} catch (Exception e) {
						KJLoger.exception(e);
					}
					// A missing data array counts as zero entries, leaving only the "all" row.
					type_len = typesArray == null ? 0 : typesArray.length();
					
					// Re-added first because onHttpSuccess cleared types, so the "all" row stays
					// at position 0.
					HashMap<String, Object> all = new HashMap<>();
					all.put("id", 0);
					all.put("name", "全部分类");
					types.add(all);
					for (int i = 0; i < type_len; i++) {
						JSONObject typeObject = typesArray.optJSONObject(i);
						// Only the entry whose id equals adsNature contributes children, and a
						// missing id counts as 1. For example, with adsNature 2 and entries with
						// ids 1 and 2, only the children of id 2 are added.
						if (typeObject != null && typeObject.optInt("id", 1) == adsNature) {
							JSONArray typesChildArray = typeObject.optJSONArray("child");
							if (typesChildArray != null && typesChildArray.length()>0) {
								int len = typesChildArray.length();
								for (int j = 0; j < len; j++) {
									JSONObject typeJson = typesChildArray.optJSONObject(j);
									HashMap<String, Object> type = new HashMap<>();
									type.put("id", typeJson.optInt("id",0));
									type.put("name", typeJson.optString("name", "任务"));
									types.add(type);
								}
								// A new adapter is attached only when that entry has children;
								// otherwise type_list keeps whatever adapter it already had.
								typeAdapter = new MissionListTabAdapter(types, context);
								type_list.setAdapter(typeAdapter);
							}
						}
					}
			}else {
				String msg = responseData.optString("msg", "");
				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
			if (types == null) {
			}
		}
	}
	
	private void doGetMissionCallBack(JSONObject responseData) {
		if (responseData.optInt("status",0)==1) {
			int mission_len = 0;
			JSONArray missionArray = null;				
			try {
				if (isMyMission) {
					// A missing data object throws here and is logged, and missionArray stays
					// null, which the next block treats as an empty page.
					missionArray = responseData.optJSONObject("data").optJSONArray("tasks");
				}else {
					missionArray = responseData.optJSONObject("data").optJSONArray("list_ads");
				}
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			try {
				// An empty page stops further pull-up loading until a later page returns rows.
				if(missionArray == null || missionArray.length() == 0){
					isLoadMore = false;
					showToast("没有更多数据了...");
				}else{
					mission_len = missionArray.length();
					isLoadMore = true;
				}
				for (int i = 0; i < mission_len; i++) {
					MissionEntity mission = new MissionEntity();
					JSONObject tmpObj = missionArray.optJSONObject(i);
					mission.adsId = tmpObj.optLong("ads_id",0);
					mission.adsType = tmpObj.optInt("ads_type", 1);
					mission.adsName = tmpObj.optString("ads_name", "");
					mission.adsPic = tmpObj.optString("ads_pic", "");
					// When get is absent, it defaults to 1 for my missions and to -2 for the
					// public list.
					mission.get = tmpObj.optInt("get",isMyMission ? 1:-2);
					mission.isOn = tmpObj.optInt("is_on",1);
					mission.startTimeYMD = tmpObj.optString("start_time_ymd","");
					mission.startTime = tmpObj.optString("start_time_ymd", "");
					mission.endTime = tmpObj.optString("end_time", "");
					mission.now = tmpObj.optString("now", "");
					mission.income = tmpObj.optString("money", "");
					// My-mission records use price, and for ad types 1, 3, 6, 11 and 12 they
					// report their count under times instead of free_times.
					if (isMyMission) {
						mission.adsPrice = tmpObj.optString("price", "");
						// these ad types report their count under "times"
						switch (mission.adsType) {
						case 1:
						case 3:
						case 6:
						case 11:
						case 12:
							mission.freeTimes = tmpObj.optInt("times", 0);
							break;

						default:
							mission.freeTimes = tmpObj.optInt("free_times", 0);
							break;
						}
					}else {
						mission.freeTimes = tmpObj.optInt("free_times", 0);
						mission.adsPrice = tmpObj.optString("ads_price", "");
					}
					mission.pubTimes = tmpObj.optInt("pub_times", 0);
					mission.costuser = tmpObj.optString("costuser", "");
					mission.isdone = tmpObj.optInt("isdone", -2);
					mission.taskId = tmpObj.optInt("task_id", 0);
					mission.isSeckill = tmpObj.optInt("is_seckil", -1);
					missions.add(mission);
				}
				// Countdown threads are allowed again before the adapter redraws the rows.
				CountdownView.isCloseAllThread = false;
				missionAdapter.refresh(missions);
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}else {
			String msg = responseData.optString("msg", "");
			// The server's empty-data message is replaced with the same "no more data" notice used
			// for an empty array.
			if (msg.equals("数据为空")) {
				showToast("没有更多数据了");
			}else {
				showToast(msg);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-enables countdown threads that onPause stopped and redraws the rows so they pick up
		// the change.
		CountdownView.isCloseAllThread = false;
		if (missionAdapter != null) {
			missionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops all countdown threads while the fragment is not visible. The null check on status
		// skips closing the dropdowns when initData has not run yet.
		CountdownView.isCloseAllThread = true;
		if (status != null) {
			hidenType(1);
			hidenType(2);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getName() {
		return "MissionListFragment";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 刷新列表数据
	 */
	public void fresh(long id) {
		try {
			int len=missions.size();
			for (int i = 0; i < len; i++) {
				if (missions.get(i).adsId == id) {
					missions.get(i).isdone = 1;
				}
			}
			missionAdapter.refresh(missions);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		
	}


}
