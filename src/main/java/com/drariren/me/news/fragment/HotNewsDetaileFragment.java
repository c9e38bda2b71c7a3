/*
 * Shows one paged, pull-to-refresh list of hot news for a column chosen by colum_type and
 * news_type. queryDatas posts the current page and filters to one endpoint, and the reply comes
 * back through onHttpSuccess and onHttpFinish. onHttpSuccess parses a slide header row and typed
 * news rows into the shared list that HotAdapter holds, then refreshes the adapter. queryStatus
 * decides whether a reply replaces the list or is appended to it. initWidget already sends the
 * first request, so setNews_type and setColum_type must be called before the widgets are built.
 */
package com.drariren.me.news.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.HotAdapter;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.decoration.NewsItemDecoration;
import com.drariren.me.news.widget.recyclerview.EndlessRecyclerOnScrollListener;
import com.drariren.me.news.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.drariren.me.news.widget.recyclerview.LoadingFooter;
import com.drariren.me.news.widget.recyclerview.RecyclerViewStateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class HotNewsDetaileFragment extends BaseFragment {

	/**
	 * Values for queryStatus. Only HTTP_LOAD_MORE is tested, and any other value makes a reply
	 * replace the list.
	 */
	public final static int HTTP_LOAD_MORE = 100;
	public final static int HTTP_REFRESH = 101;
	public final static String NEWS_TYPE = "news_type";
	public final static String COLUM_TYPE = "colum_type";

	private SwipeRefreshLayout refresh_layout;
	private RecyclerView hotList;

	/**
	 * One-based page number. It goes up by one per load-more and goes back to 1 on refresh.
	 */
	private int page = 1;

	private ArrayList<HashMap<String, String>> adv_list;
	private ArrayList<Map<String, Object>> newsList;

	/**
	 * Starts at 0, so the first load counts as a replace: the list is cleared and the slide header
	 * is rebuilt.
	 */
	private int queryStatus = 0;

	private HotAdapter hotAdapter;
	private HeaderAndFooterRecyclerViewAdapter adapter;

	/**
	 * Same list object passed to HotAdapter. It is changed in place and then handed back through
	 * hotAdapter.refresh.
	 */
	private ArrayList<Map<String, Object>> list;

	public int news_type = 0;
	public int colum_type = 0;

	@Override
	public String getName() {
		return "HotNewsDetaileFragment";
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		return inflater.inflate(R.layout.fragment_hot_info, null);
	}

	@Override
	protected void initData() {
		super.initData();
		adv_list = new ArrayList<HashMap<String, String>>();
		newsList = new ArrayList<Map<String, Object>>();
		list = new ArrayList<Map<String, Object>>();
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		refresh_layout = (SwipeRefreshLayout) parentView.findViewById(R.id.refresh_layout);
		refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);

		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clears the inherited progress flag before the swipe reload, since the swipe
				// spinner is already showing.
				isShowProgress = false;
				refresh();
			}
		});
		hotList = (RecyclerView) parentView.findViewById(R.id.hot_new_list);
		hotList.setLayoutManager(new LinearLayoutManager(context));
		hotList.addItemDecoration(new NewsItemDecoration(0, 15, context));
		hotAdapter = new HotAdapter(list, context, hotList);
		adapter = new HeaderAndFooterRecyclerViewAdapter(hotAdapter);
		hotList.setAdapter(adapter);
		hotList.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadNextPage(View view) {
				super.onLoadNextPage(view);
				isShowProgress = false;
				if (RecyclerViewStateUtils.getFooterViewState(hotList) == LoadingFooter.State.Loading) {
					return; // 上一页还在加载
				}
				// isLoadMore becomes false once a reply has an empty or missing newslist. After
				// that, scrolling only shows the end footer until refresh sets it back to true.
				if (isLoadMore) {
					RecyclerViewStateUtils.setFooterViewState(context, hotList, Constans.PAGE_SIZE, LoadingFooter.State.Loading, null);
					// The page is advanced before the request is sent. If it fails, mFooterClick
					// retries this same page number.
					page++;
					queryStatus = HTTP_LOAD_MORE;
					queryDatas();
				} else {
					RecyclerViewStateUtils.setFooterViewState(context, hotList, Constans.PAGE_SIZE, LoadingFooter.State.TheEnd, null);
				}
			}
		});
		// Initial load with page 1 and queryStatus 0.
		queryDatas();
	}

	@Override
	public void refresh() {
		page = 1;
		isLoadMore = true;
		queryStatus = HTTP_REFRESH;
		queryDatas();
	}

	private void queryDatas() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", page);
			jsonObj.put("pagesize", Constans.PAGE_SIZE);
			// The column type decides whether news_type filters by sort, by site, or both
			switch (colum_type) {
			// 100 filters by site only, 101 by sort only, and 102 sends news_type as both. Any
			// other colum_type, including the default 0, sends neither key.
			case 100:

				jsonObj.put("sortid", 0);
				jsonObj.put("site_id", news_type);
				break;
			case 101:

				jsonObj.put("sortid", news_type);
				jsonObj.put("site_id", 0);
				break;
			case 102:

				jsonObj.put("sortid", news_type);
				jsonObj.put("site_id", news_type);
				break;
			}
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		// Asynchronous call. The result arrives in onHttpSuccess, and onHttpFinish always follows.
		httpPost(jsonObj, TMConfig.IP + "hotspot/index");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			// Only status 1 counts as success. A missing status reads as 0 and goes to the error
			// branch.
			int code = response.optInt("status", 0);
			if (code == 1) {
				JSONObject data = response.optJSONObject("data");
				// A refresh or the initial load drops old rows here. A load-more keeps them and
				// appends.
				if (queryStatus != HTTP_LOAD_MORE) {
					list.clear();
				}

				JSONObject minterface = data.optJSONObject("interface");
				// Read once and copied into every slide map.
				String wxID = minterface.optString("app_id");
				try {
					// Slides are parsed only when the list was just cleared, so the header row
					// always lands at position 0 ahead of the news rows.
					if (queryStatus != HTTP_LOAD_MORE) {
						JSONArray piclist = data.optJSONArray("slidelist");
						int count = piclist.length();
						// With zero slides, adv_list keeps its old contents but no header row is
						// added.
						if (count > 0) {
							adv_list.clear();
							for (int i = 0; i < count; i++) {

								JSONObject fdata = piclist.optJSONObject(i);
								String img = fdata.optString("img");
								String url = fdata.optString("url");
								String urlType = fdata.optString("urlType");
								String title = fdata.optString("title");
								String description = fdata.optString("description");

								HashMap<String, String> map = new HashMap<String, String>();
								// The id is the slide's index as a string, for example "0" for the
								// first slide.
								map.put("id", i + "");
								map.put("img", img);
								map.put("url", url);
								map.put("urlType", urlType);
								map.put("title", title);
								map.put("description", description);
								map.put("wxID", wxID);

								adv_list.add(map);
							}
							Map<String, Object> ads = new HashMap<String, Object>();
							// The header row holds adv_list itself, and that same list object is
							// cleared and refilled on later refreshes.
							ads.put("ads", adv_list);
							ads.put(HotAdapter.VIEW_TYPE, HotAdapter.LIST_HEADER);
							list.add(ads);
						}
					}
				} catch (Exception e) {
					KJLoger.exception(e);
				}
				try {
					JSONArray newslistJson = data.optJSONArray("newslist");
					int len = newslistJson == null ? 0 : newslistJson.length();
					if (newslistJson != null && len > 0) {
						// Any non-empty page keeps paging enabled.
						isLoadMore = true;
						for (int i = 0; i < len; i++) {
							JSONObject newJson = newslistJson.optJSONObject(i);
							Map<String, Object> newMap = new HashMap<String, Object>();
							newMap.put("initial_view", newJson.optString("initial_view", ""));
							newMap.put("news_id", newJson.optInt("news_id", 0));
							newMap.put("begin_time", newJson.optString("begin_time", ""));
							newMap.put("news_source", newJson.optString("news_source", ""));
							newMap.put("count_view", newJson.optInt("count_view", 0));
							newMap.put("day", newJson.optString("day", ""));
							newMap.put("news_title", newJson.optString("news_title", ""));
							try {
								JSONArray thumb = newJson.optJSONArray("thumb");

								// The number of thumbnails selects the item layout
								switch (thumb.length()) {
								// Layout by thumbnail count: 1 gives LIST_ITEM_1, 3 gives
								// LIST_ITEM_2 with three thumbs, 0 gives LIST_ITEM_0, and any
								// other count falls to default. For example, 2 thumbnails give
								// LIST_ITEM_1 showing only the first one. If thumb is absent, the
								// exception is logged and the row is added with no VIEW_TYPE.
								case 1:
									newMap.put(HotAdapter.VIEW_TYPE, HotAdapter.LIST_ITEM_1);
									newMap.put("thumb1", thumb.optString(0, ""));
									break;
								case 3:
									newMap.put(HotAdapter.VIEW_TYPE, HotAdapter.LIST_ITEM_2);
									newMap.put("thumb1", thumb.optString(0, ""));
									newMap.put("thumb2", thumb.optString(1, ""));
									newMap.put("thumb3", thumb.optString(2, ""));
									break;
								case 0:
									newMap.put(HotAdapter.VIEW_TYPE, HotAdapter.LIST_ITEM_0);
									newMap.put("thumb1", thumb.optString(0, ""));
									break;
								default:
									newMap.put(HotAdapter.VIEW_TYPE, HotAdapter.LIST_ITEM_1);
									newMap.put("thumb1", thumb.optString(0, ""));
									break;
								}
								newMap.put("thumb", newJson.optString("day", ""));

							} catch (Exception e) {
								KJLoger.exception(e);
							}

							// Added even when thumbnail parsing failed, so the row count always
							// matches newslist length.
							list.add(newMap);
						}
					} else {
						isLoadMore = false;
					}
				} catch (Exception e) {
					KJLoger.exception(e);
				}
				// Called after both parsing blocks, so a failed slide block still lets the news
				// rows show.
				hotAdapter.refresh(list);
			} else {
				// Any non-success status puts the footer into the error state with a tap-to-retry
				// listener. The toast text comes from the reply's sortlist field.
				RecyclerViewStateUtils.setFooterViewState(context, hotList, Constans.PAGE_SIZE, LoadingFooter.State.NetWorkError, mFooterClick);
				showToast(response.optString("sortlist", ""));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * Retries with the current page and queryStatus unchanged, so a failed load-more repeats the
	 * same page.
	 */
	private View.OnClickListener mFooterClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecyclerViewStateUtils.setFooterViewState(context, hotList, Constans.PAGE_SIZE, LoadingFooter.State.Loading, null);
			queryDatas();
		}
	};

	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		// Runs after every request to stop the swipe spinner.
		refresh_layout.setRefreshing(false);
		// Only a footer still in Loading goes back to Normal, so the next scroll can trigger
		// paging. An error footer set in onHttpSuccess is left as it is.
		if (RecyclerViewStateUtils.getFooterViewState(hotList) == LoadingFooter.State.Loading) {
			RecyclerViewStateUtils.setFooterViewState(context, hotList, Constans.PAGE_SIZE, LoadingFooter.State.Normal, null);
		}
	}

	/**
	 * Must be set before initWidget runs, since that sends the first query.
	 */
	public void setNews_type(int news_type) {
		this.news_type = news_type;
	}

	public void setColum_type(int colum_type) {
		this.colum_type = colum_type;
	}

}
