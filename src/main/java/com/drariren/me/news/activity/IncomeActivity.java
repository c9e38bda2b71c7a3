/*
 * Shows a paged list of fund records between a start and an end date, fetched from the server's
 * user/fundslist endpoint. setRootView reads the isNow extra, then initWidget calls initView,
 * which sets up the pull-to-refresh list, fills in a default date range and sends the first
 * request. The date fields and the query button change star, end and current_page and then call
 * getData. getData posts a request, and the response comes back through onHttpSuccess into
 * doHttpGetDataCallBack, which fills itemlist for the adapter. onHttpFinish stops the refresh
 * spinner.
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.IncomeAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.oversroll.DateDialog;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase.Mode;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase.OnRefreshListener2;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 收入详情
 */
@SuppressLint("ResourceAsColor") public class IncomeActivity extends BaseActivity {

	Context context;
	@BindView(id=R.id.refreshListView) private PullToRefreshListView refreshListView;
	ArrayList<HashMap<String, String>> itemlist;
	IncomeAdapter adapter;
	@BindView(id=R.id.startime,click=true) private TextView startime;
	@BindView(id=R.id.endtime,click=true) private TextView endtime;
	@BindView(id=R.id.inquire,click=true) private Button inquire;
	/**
	 * When true, the default range is today only, not a range running back to a few days before
	 * today.
	 */
	boolean isNow;
	//日期
	String star = "", end = "", now = "";
	//定义当前的年，月,日
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * One-based page number shared by the pull handlers, the query button and the response parser;
     * page 1 means the list is replaced rather than appended to.
     */
    int current_page = 1;
    //日期
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void setRootView() {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_income);
		isNow = getIntent().getBooleanExtra("isNow", false);
		context = this;
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("收入详情");
		initView();
	}
	
	/**
	 * 刷新列表
	 */
	protected void initView(){
	    itemlist = new ArrayList<HashMap<String, String>>();
	    View no_information = LayoutInflater.from(this).inflate(R.layout.no_information_layout,null);
		refreshListView.setEmptyView(no_information);
		ListView listView = refreshListView.getRefreshableView();
		listView.setDivider(new ColorDrawable(0x7FCCCCCC));
		listView.setDividerHeight(1);
		refreshListView.setMode(Mode.BOTH);
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
	        // Pulling down restarts at page 1, so doHttpGetDataCallBack clears the old rows before
	        // adding the new ones.
	        public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
				try {
					isShowProgress = true;
					current_page = 1;
					getData(current_page);
				} catch (Exception e) {
					KJLoger.exception(e);
				}
	        }
	        public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
				try {
					isShowProgress = false;
					// With no further pages, no request is sent and so onHttpFinish will never
					// run, which is why the refresh is completed here directly.
					if (isLoadMore) {
						current_page ++;
						getData(current_page);
					}else {
						refreshListView.onRefreshComplete();
					}
				} catch (Exception e) {
					KJLoger.exception(e);
				}
	        }
	    });
		adapter = new IncomeAdapter(listView,itemlist,R.layout.income_item);
		refreshListView.setAdapter(adapter);
		startime.setOnClickListener(this);
		endtime.setOnClickListener(this);
		inquire.setOnClickListener(this);
	    // 使用当前日期初始化日期选择器
	    Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);// 月份是从0开始算起的
	    mDay = c.get(Calendar.DAY_OF_MONTH);
//		    日期
	    now = mYear + "-" + (mMonth + 1) + "-" + mDay;
	    try {
			// Parsing and reformatting pads the hand-built string, so yyyy-3-7 becomes yyyy-03-07
			// and matches the dialog's format.
			now = df.format(df.parse(now));
		} catch (ParseException e) {
			KJLoger.exception(e);
		}
		if (isNow) {
			star = now;
			end = now;
		} else {
			//开始时间是当前日期减去5天与1号比较，哪个大显示哪个
			if (mDay - 5 >=1) {
				try {
					star = df.format(df.parse(mYear + "-" + (mMonth + 1) + "-" + (mDay - 5)));
				} catch (ParseException e) {
					KJLoger.exception(e);
				}
			} else {
				star = mYear + "-" + (mMonth + 1) + "-" + "01";
			}
			end = now; 
		}
		startime.setText(star);
		endtime.setText(end);
		//加载数据
		getData(current_page);
	}
	/**
	 * 点击[开始日期，结束日期，查询]
	 */
	@Override
	public void widgetClick(View v) {
	    super.widgetClick(v);
	    try {
	    	switch (v.getId()) {
			case R.id.startime:
				final DateDialog startDialog = new DateDialog(context);
				startDialog.show();
				startDialog.confirm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String pickedStart = startDialog.getTime();
						startDialog.dismiss();
						startime.setText(pickedStart);
						star = pickedStart;
						Date kaishi = null;
						try {
							kaishi = df.parse(star);
						} catch (ParseException e) {
							KJLoger.exception(e);
						}
						// Date.getMonth and mMonth are both zero-based; a start picked in an
						// earlier month is pulled forward to the 1st of the current month.
						if (kaishi.getMonth() < mMonth) {
							star = mYear + "-" + (mMonth + 1) + "-01";
							startime.setText(star);
						}
					}
				});
				break;
			case R.id.endtime:
				//开始时间不为空直接选时间，为空先选开始时间
				if (!star.equals("")) {
					final DateDialog endDialog = new DateDialog(context);
					endDialog.show();
					endDialog.confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String pickedEnd = endDialog.getTime();
							Date jieshu = null;
							Date dangqian = null;
							Date kaishi = null;
							try {
								jieshu = df.parse(pickedEnd);
								kaishi = df.parse(star);
								dangqian = df.parse(now);
							} catch (ParseException e) {
								KJLoger.exception(e);
							} catch (Exception e) {
								KJLoger.exception(e);
							}
							if (kaishi.getMonth() < mMonth) {
								star = mYear + "-" + (mMonth + 1) + "-01";
								startime.setText(star);
							}
							// The end date is kept only when start <= end <= today. On failure the
							// dialog stays open and the end text is cleared, but the end field
							// keeps its old value.
							if (kaishi.getTime() <=jieshu.getTime()) {
								if (jieshu.getTime() <= dangqian.getTime()) {
									endDialog.dismiss();
									endtime.setText(pickedEnd);
									end = pickedEnd;
								} else {
									showToast("您选择的结束日期不能大于当前日期");
									endtime.setText(null);
								}
							} else {
								showToast("您选择的结束日期不能小于开始日期");
								endtime.setText(null);
							}
						}
					});
				}else{
					showToast("请选择开始时间！");
				}
				break;
			case R.id.inquire:
				// A formatted yyyy-MM-dd date has 10 characters, so this test rejects an empty or
				// unset date.
				if (star.toString().length() > 7) {
					if (end.toString().length() > 7) {
						current_page = 1;
						getData(current_page);
					}else{
						showToast(ctx, "请选择结束时间！", Toast.LENGTH_LONG);
					}
				}else{
					showToast(ctx, "请选择开始时间！", Toast.LENGTH_LONG);
				}
				break;
			default:
				break;
			}
	    } catch (Exception e) {
	        KJLoger.exception(e);
	    }
	    
	}
	
	/**
	 * 加载数据
	 */
	private void getData(int currentPage){
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("starttime", star);
			jsonObj.put("endtime", end);
			// Requests ten rows per page; a page that returns no rows ends further loading.
			jsonObj.put("pagesize", 10);
			jsonObj.put("page", current_page);
		} catch (JSONException e1) {
	        KJLoger.exception(e1);
		}
		httpPost(jsonObj, TMConfig.IP + "user/fundslist");
	}
	
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);		
		// Only successful responses are parsed; onHttpFinish runs in either case.
		doHttpGetDataCallBack(response);
	}
	
	@Override
	protected void onHttpFinish(int httpCode) {
		super.onHttpFinish(httpCode);
		try {
			// Ends the pull-down or pull-up animation whether the request succeeded or not.
			refreshListView.onRefreshComplete();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	/**
     * 解析数据
     */
	private void doHttpGetDataCallBack(JSONObject object){
		try {
    		int status = object.getInt("status");
    		// Only status 1 is treated as success; any other status shows the server's msg text as
    		// a toast.
    		if (status == 1) {
    		    if (current_page <= 1) {
    		        itemlist.clear();
                }
    			JSONArray array = object.getJSONArray("data");
    			if (array == null || array.length() == 0) {
    				isLoadMore = false;
    				setFooterTips(refreshListView);
    				// An empty first page shows the empty view instead; the toast appears only
    				// when a later page comes back empty.
    				if (current_page != 1) {
    				    showToast("没有更多数据...");
                    }
    			}else {
    				isLoadMore = true;
    				int length = array.length();
    				for (int i = 0; i < length; i++) {
    					HashMap<String, String> map = new HashMap<String, String>();
    					JSONObject item = (JSONObject) array.get(i);
    					String add_date = item.getString("add_date");
    					String money = item.getString("amount");
    					String type = item.getString("act_type");
    					map.put("add_date", add_date);
    					// The adapter reads the record type under the key adstype, and the amount
    					// is shown with the yuan unit added.
    					map.put("adstype", type);
    					map.put("money", money + "元");
    					itemlist.add(map);
    				}
    			}
    			adapter.refresh(itemlist);
    		} else {
    			String msg = object.getString("msg");
    			showToast(ctx, msg, Toast.LENGTH_LONG);
    		}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
