/*
 * Shows the user's balance, today's and total earnings, the bounty task count and a grid of
 * earning items, and sends taps on them to other screens. On every resume and every
 * pull-to-refresh it posts the uid, token, page and page size to user/income. onHttpSuccess then
 * fills the money views and rebuilds the shared list of item maps that the grid adapter reads, and
 * onHttpFinish closes the refresh indicator. The list starts as seven fixed placeholder items from
 * resetData. A status of -3 instead wipes the saved login keys and restores those placeholders.
 */
package com.drariren.me.news.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.BalanceActivity;
import com.drariren.me.news.activity.BenefitWebActivity;
import com.drariren.me.news.activity.ExchangeHomeActivity;
import com.drariren.me.news.activity.IncomeActivity;
import com.drariren.me.news.activity.MarketingActivity;
import com.drariren.me.news.activity.NewTaskActvity;
import com.drariren.me.news.activity.PhoneAuthorize;
import com.drariren.me.news.activity.PopularizeActivity;
import com.drariren.me.news.activity.RankingActivity;
import com.drariren.me.news.activity.RewardMissionActivity;
import com.drariren.me.news.activity.ShakeAndShakeActivity;
import com.drariren.me.news.adapter.MakeMoneyGridViewAdapter;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.MyGridview;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 赚钱
 */
public class MakeMoneyFragment extends BaseFragment {
	/**
	 * Root view from inflaterView; findViews looks up every child in it, so inflaterView must have
	 * run first.
	 */
	private View view;
	private ImageButton shouyiBtn;
	private RelativeLayout makeContent;
	private PullToRefreshScrollView pullrefresh;	//刷新view
	//余额
	private AutoGrowMoneyView balance;
	//今日收益
	private TextView todayMoney;
	//总收益
	private TextView totalMoney;
	//赏金任务
	private RelativeLayout rewardMissionLayout;
	/**
	 * Set to "当前任务 " followed by ads_num from the reply, or to 0 after a -3 reply.
	 */
	private TextView missionCount;
	//赚钱项目
	private MyGridview gridView;
	/**
	 * Bound to the same list object that resetData and onHttpSuccess refill; refresh(list) is
	 * called after each successful rebuild.
	 */
	private MakeMoneyGridViewAdapter adapter;
	//余额
	private LinearLayout balancLayout;
	private LinearLayout earningsLayout;
	/**
	 * Used only by the grid click listener; widgetClick declares its own local variable of the
	 * same name.
	 */
	private Intent intent;
	//项目数据
	private ArrayList<HashMap<String, Object>> list;
	
	/**
	 * Sent as "page" in every income request; nothing in this class changes it, so it is always 1.
	 */
	private int currentPage = 1;
	private boolean isLoadMore = true;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Inflated with no parent, so the root is not attached to container here; the view is kept
		// for findViews.
		view = inflater.inflate(R.layout.activity_makemoney_fragment, null);
		return view;
	}
	
	/**
	 * Looks up the widgets and registers this fragment as click listener for the balance,
	 * earnings, ranking button and bounty rows, whose ids widgetClick switches on.
	 */
	private void findViews() {
		shouyiBtn = (ImageButton) view.findViewById(R.id.shouyi_btn);
		makeContent = (RelativeLayout) view.findViewById(R.id.make_content);
		pullrefresh = (PullToRefreshScrollView) view.findViewById(R.id.pullrefresh);
		balance = (AutoGrowMoneyView) view.findViewById(R.id.balance);
		todayMoney = (TextView) view.findViewById(R.id.today_money);
		totalMoney = (TextView) view.findViewById(R.id.total_money);
		rewardMissionLayout = (RelativeLayout) view.findViewById(R.id.reward_mission_layout);
		missionCount = (TextView) view.findViewById(R.id.mission_count);
		gridView = (MyGridview) view.findViewById(R.id.gridview);
		balancLayout = (LinearLayout) view.findViewById(R.id.balance_layout);
		earningsLayout = (LinearLayout) view.findViewById(R.id.earnings_layout);
		balancLayout.setOnClickListener(this);
		earningsLayout.setOnClickListener(this);
		shouyiBtn.setOnClickListener(this);
		rewardMissionLayout.setOnClickListener(this);
	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// Must run before the lines below, which use pullrefresh and gridView.
		findViews();
		// Pulling reruns the same request as onResume; onHttpFinish closes the indicator
		// afterwards.
		pullrefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getDatas();
			}
		});
		adapter = new MakeMoneyGridViewAdapter(gridView, list, R.layout.activity_makemoney_gridview_item);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Items are matched by their "id" value, not by position, because onHttpSuccess
				// leaves out ids 1 and 2 unless their flags are -1; with both left out, position 0
				// holds id 3.
				int listID = (Integer)list.get(position).get("id");
				intent = null; // 未登录或未知项时不打开上次的界面
				// Every known id requires login; when not logged in a dialog is shown and intent
				// stays null, so no screen starts. Id 3 opens ShakeAndShakeActivity, and any other
				// id falls to default.
				switch (listID) {
				case 1:	//手机验证
					if(isLogin()){
						intent=new Intent(context, PhoneAuthorize.class);
					}else{
						showLoginDialog();
					}
					break;
				case 2:	//新手任务
					if(isLogin()){
						intent=new Intent(context, NewTaskActvity.class);
					}else{
						showLoginDialog();
					}
					break;
				case 3:	//摇一摇
					if(isLogin()){
						intent=new Intent(context, ShakeAndShakeActivity.class);
					}else{
						showLoginDialog();
					}
					break;
				case 4:	//积分兑换
					if(isLogin()){
						intent=new Intent(context, ExchangeHomeActivity.class);
					}else{
						showLoginDialog();
					}
					break;
				case 5:	//邀请好友
					if(isLogin()){
						intent=new Intent(context, PopularizeActivity.class);
					}else{
						showLoginDialog();
					}
					break;
				case 6:	//全民营销
					if(isLogin()){
						intent=new Intent(context, MarketingActivity.class);
					}else{
						showLoginDialog();
					}
					break;
				case 7:	//公益基金
					if(isLogin()){
						intent=new Intent(context, BenefitWebActivity.class);
						// The page address reaches BenefitWebActivity under the "url" extra.
						intent.putExtra("url", TMConfig.BENEFIT_URL);
					}else{
						showLoginDialog();
					}
					break;
				default:
					break;
				}
				if(intent!=null){
					context.startActivity(intent);
				}
			}
		});
					
		try
		{
			initDisNetSetting(parentView);
		} catch (Exception e)
		{
			KJLoger.exception(e);
		}
	}

	@Override
	protected void initData() {
		super.initData();
		// A fresh list on each initData, filled with placeholders so the grid has content before
		// the first reply.
		list = new ArrayList<HashMap<String, Object>>();
		resetData();
	}
	
	/**
	 * 初始化项目数据
	 */
	private void resetData(){
		// Does nothing while the list has not been created.
		if(list!=null){
			list.clear();
			HashMap<String, Object> map=new HashMap<String, Object>();
			// Ids 1 to 7 match the cases in the grid click handler; "img" holds a drawable
			// resource id.
			map.put("id", 1);
			map.put("name", "手机认证");
			map.put("msg", "当前积分0");
			map.put("img", R.drawable.make_money_phone);
			list.add(map);
			
			HashMap<String, Object> map1=new HashMap<String, Object>();
			map1.put("id", 2);
			map1.put("name", "新手任务");
			map1.put("msg", "还有4元未领取");
			map1.put("img", R.drawable.make_money_newtask);
			list.add(map1);
			
			HashMap<String, Object> map2=new HashMap<String, Object>();
			map2.put("id", 3);
			map2.put("name", "签到");
			map2.put("msg", "邀请奖励1.00元/次");
			map2.put("img", R.drawable.make_money_signe);
			list.add(map2);
			
			HashMap<String, Object> map3=new HashMap<String, Object>();
			map3.put("id", 4);
			map3.put("name", "积分兑换");
			map3.put("msg", "当前积分0");
			map3.put("img", R.drawable.make_money_exchange_point);
			list.add(map3);
			
			HashMap<String, Object> map4=new HashMap<String, Object>();
			map4.put("id", 5);
			map4.put("name", "邀请好友");
			map4.put("msg", "当前积分0");
			map4.put("img", R.drawable.make_money_invite);
			list.add(map4);
			
			HashMap<String, Object> map5=new HashMap<String, Object>();
			map5.put("id", 6);
			map5.put("name", "全民营销");
			map5.put("msg", "获取广告分成");
			map5.put("img", R.drawable.make_money_marketing);
			list.add(map5);
			
			HashMap<String, Object> map6=new HashMap<String, Object>();
			map6.put("id", 7);
			map6.put("name", "公益基金");
			map6.put("msg", "爱心传递，让爱流动");
			map6.put("img", R.drawable.make_money_benefit);
			list.add(map6);
		}
	}
	
	@Override
	protected void widgetClick(View v) {
		super.widgetClick(v);
		try
		{
			// Local variable that hides the field; only the bounty row sets it, while the other
			// three cases start their screen directly.
			Intent intent = null;
			switch (v.getId())
			{
				case R.id.shouyi_btn:	//收益排行榜
					startActivity(new Intent(context, RankingActivity.class));
					break;
				case R.id.balance_layout:	//余额
					startActivity(new Intent(context, BalanceActivity.class));
					break;
				case R.id.earnings_layout:	//收益
					startActivity(new Intent(context, IncomeActivity.class));
					break;
				case R.id.reward_mission_layout:	//赏金任务
					intent = new Intent(context, RewardMissionActivity.class);
					break;
				default:
					break;
			}
			// Any exception raised while starting a screen is caught and logged below.
			context.startActivity(intent);
			
		} catch (Exception e)
		{
			KJLoger.exception(e);
		}
	}

	@Override
	public void getDatas(){
		JSONObject jsonObj = new JSONObject();
		try
		{
			// uid and token come from BaseFragment's saved login values.
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("page", currentPage);
			jsonObj.put("pagesize", Constans.PAGE_SIZE);
		} catch (JSONException e)
		{
			// A failed put is only logged, and the request is still sent with whatever fields were
			// added.
			KJLoger.exception(e);
		}
		// The reply is handled in onHttpSuccess, and onHttpFinish runs when the request ends.
		httpPost(jsonObj, TMConfig.IP + "user/income");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try
		{
			// A missing status counts as 0, which falls to the toast branch.
			int status = response.optInt("status", 0);
			if (status == 1) {
				// If data is absent, the calls below throw and the catch logs it.
				JSONObject data = response.optJSONObject("data");
				String totalmoney = data.optString("totalmoney");
				String validmoney = data.optString("validmoney");
				String todaymoney = data.optString("todaymoney");
				String point = data.optString("point");
				String ads_num = data.optString("ads_num");
				// optInt gives 0 for a missing flag, so a missing is_new_user or voice_auth hides
				// that item, since only -1 shows it.
				int isnewuser = data.optInt("is_new_user");
				String newer_money = data.optString("newer_money");
				int voiceAuth = data.optInt("voice_auth");
				int isSigned = data.optInt("is_signed");
				String taskCount = data.optString("taskCount");
				
				//设置余额和收益
				balance.setOriginalStr("", validmoney, "");
				// Balance shows validmoney with empty text on both sides, then startDraw begins
				// drawing it.
				balance.startDraw();
				// Earnings are prefixed with a plus sign, e.g. "1.20" becomes "+1.20".
				todayMoney.setText("+"+todaymoney);
				totalMoney.setText("+"+totalmoney);
				//设置赏金任务数量
				missionCount.setText("当前任务 "+ads_num);
				// Cleared and refilled in place, because the adapter holds this same object.
				list.clear();
				
				//设置其他项目显示信息
				//手机验证
				if(voiceAuth==-1){
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("id", 1);
					map.put("name", "手机认证");
					map.put("msg", "认证立得1.00元");
					map.put("img", R.drawable.make_money_phone);
					list.add(map);
				}
				
				//新手任务
				if(isnewuser==-1){
					HashMap<String, Object> map=new HashMap<String, Object>();
					map.put("id", 2);
					map.put("name", "新手任务");
					map.put("msg", "还有"+newer_money+"元未领取");
					map.put("img", R.drawable.make_money_newtask);
					list.add(map);
				}
				
				//签到
				HashMap<String, Object> mapIsSigned=new HashMap<String, Object>();
				// The sign-in item is always present; only its name depends on is_signed being 1.
				if(isSigned==1){	//已签到
					mapIsSigned.put("name", "已签到");
				}else{
					mapIsSigned.put("name", "签到");
				}
				mapIsSigned.put("id", 3);
				mapIsSigned.put("msg", "最高可得1.00元");
				mapIsSigned.put("img", R.drawable.make_money_signe);
				list.add(mapIsSigned);
				
				//积分兑换
				HashMap<String, Object> map3=new HashMap<String, Object>();
				map3.put("id", 4);
				map3.put("name", "积分兑换");
				map3.put("msg", "当前积分"+point);
				map3.put("img", R.drawable.make_money_exchange_point);
				list.add(map3);
				
				//邀请好友
				HashMap<String, Object> map4=new HashMap<String, Object>();
				map4.put("id", 5);
				map4.put("name", "邀请好友");
				map4.put("msg", "邀请奖励1.00元/次");
				map4.put("img", R.drawable.make_money_invite);
				list.add(map4);
				
				//全民营销
				HashMap<String, Object> map5=new HashMap<String, Object>();
				map5.put("id", 6);
				map5.put("name", "全民营销");
				map5.put("msg", "获取广告分成");
				map5.put("img", R.drawable.make_money_marketing);
				list.add(map5);
				
				//公益基金
				HashMap<String, Object> map6=new HashMap<String, Object>();
				map6.put("id", 7);
				map6.put("name", "公益基金");
				map6.put("msg", "让收益更有价值");
				map6.put("img", R.drawable.make_money_benefit);
				list.add(map6);
				
				//更新项目界面
				adapter.refresh(list);
			}else if(status == -3){
				// Status -3 clears the stored uid, name, phone and token, marks the user logged
				// out, zeroes the money views, restores the placeholder items and then shows the
				// server message.
				writeShare("kUID_KEY", "");
				writeShare("kUNAME_KEY", "");
				writeShare("kPHONE_KEY", "");
				writeShare("kUTOKEN_KEY", "");
				writeShare("ISLOGIN", false);
				balance.setOriginalStr("", "0", "");
				todayMoney.setText("0.00");
				totalMoney.setText("0.00");
				missionCount.setText("当前任务 "+0);
				resetData();
				String msg = response.optString("msg");
				showToast(msg);
			}else{
				// Any other status only shows the server's msg text.
				String msg = response.optString("msg");
				showToast(msg);
			}
		} catch (Exception e)
		{
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onHttpFinish(int httpCode)
	{
		super.onHttpFinish(httpCode);
		// Closes the pull-to-refresh indicator once the request ends.
		pullrefresh.onRefreshComplete();
	}

	@Override
	public String getName()
	{
		return "MakeMoneyFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on every resume, so the figures reload after returning from any screen opened
		// here.
		getDatas();
	}
}
