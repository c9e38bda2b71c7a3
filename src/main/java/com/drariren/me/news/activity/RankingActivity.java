/*
 * Shows a leaderboard of three summary values and a list of users with name, money and head image.
 * Every request posts page 1 to main/earday. The same response carries both a daily list and a
 * total list, and onHttpSuccess picks one by which radio button is checked when the reply arrives.
 * Switching the radio group resends the request, and each successful reply rebuilds itemlist and
 * creates a fresh RankingAdapter.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.RankingAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 *@category 排行榜
 *
 */
public class RankingActivity extends BaseActivity {
	private TextView content1,content2,content3;
	private RadioButton today_ranking,mouth_ranking;
	private ListView ranking_list;
	private RadioGroup rgroup;
	/**
	 * One map per row, with the keys name, money and picurl, handed to RankingAdapter.
	 */
	ArrayList<HashMap<String, String>> itemlist;
	/**
	 * Holds whichever list (eardayList or totalList) was read from the latest successful reply.
	 */
	JSONArray exarr;
	RankingAdapter adapter;
	LinearLayout layout;
	Dialog progressDialog;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	public void setRootView() {
		
		setContentView(R.layout.activity_ranking);

	}
	@Override
	public void initWidget() {
		super.initWidget();
		setTitleText("排行");
		
		
		
		content1=(TextView)findViewById(R.id.content1);
		content2=(TextView)findViewById(R.id.content2);
		content3=(TextView)findViewById(R.id.content3);
		today_ranking=(RadioButton)findViewById(R.id.today_ranking);
		mouth_ranking=(RadioButton)findViewById(R.id.mouth_ranking);
		ranking_list=(ListView)findViewById(R.id.ranking_list);
		rgroup=(RadioGroup)findViewById(R.id.rgroup);
		itemlist=new ArrayList<HashMap<String,String>>();
		
			
             // The button is checked before the listener is attached, so this does not fire a
             // request; initWidget sends the first one itself below.
             mouth_ranking.setChecked(true);
			 rgroup.setOnCheckedChangeListener(listener);
			 
			

		
		infodata();
	}
	
	RadioGroup.OnCheckedChangeListener listener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Both cases send the identical request; the two views differ only in which list
			// onHttpSuccess reads from the reply.
			switch (checkedId) {
			case R.id.today_ranking:
				
				infodata();
				
				break;
			case R.id.mouth_ranking:
				infodata();
				break;		
			}
			
		}
	};
	/**
	 * Closes the screen when back_ranking is tapped; other view ids do nothing.
	 */
	public void myclick(View view) {
		switch (view.getId()) {
		case R.id.back_ranking:
			finish();
			break;
		default:
			break;
		}
	}
            //请求数据
			public void infodata(){
				JSONObject jsonObj = new JSONObject();
				try {
					
				    // The page is always 1, so only the first page of results is ever requested.
				    jsonObj.put("page", 1);
				 
				} catch(JSONException e) {
					KJLoger.exception(e);
				}
				httpPost(jsonObj, TMConfig.IP + "main/earday");
			
				
		
			}
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject jo, int httpCode) {
		super.onHttpSuccess(statusCode, headers, jo, httpCode);
		try {
			int status = jo.getInt("status");
			if (status == 1) {
				
				// Old rows are cleared first so the lists are not appended twice. adapter is set
				// here because itemlist only holds rows after an earlier success created it.
				if (itemlist.size()>0) {
					itemlist.clear();
					adapter.notifyDataSetChanged();
					
				}
				
				String value1=jo.getJSONObject("data").getJSONObject("totalArray").getString("value1");
				String value2=jo.getJSONObject("data").getJSONObject("totalArray").getString("value2");
				String value3=jo.getJSONObject("data").getJSONObject("totalArray").getString("value3");
				content1.setText(value1);
				content2.setText(value2);
				content3.setText(value3);
				
				// The choice is made when the reply arrives, so the list shown follows the radio
				// state at that moment.
				if (today_ranking.isChecked()) {
					exarr = jo.getJSONObject("data").getJSONArray("eardayList");
				} else if (mouth_ranking.isChecked()) {
					exarr = jo.getJSONObject("data").getJSONArray("totalList");
				}
				
				
				
				for (int i = 0; i < exarr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					// Each entry needs username, money and headimg. A missing key throws, the
					// exception is logged below, and the remaining rows and the new adapter are
					// skipped.
					JSONObject ject = (JSONObject) exarr.get(i);
					String user_name = ject.getString("username");
					String money = ject.getString("money");
					String picurl = ject.getString("headimg");
					map.put("name", user_name);
					map.put("money", money);
					map.put("picurl", picurl);
					itemlist.add(map);
				}

				adapter = new RankingAdapter(RankingActivity.this, itemlist);
				ranking_list.setAdapter(adapter);
			} else {
				// Any status other than 1 shows the server's msg text as a toast.
				String msg = jo.getString("msg");
				showToast(this, msg, 1);
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
