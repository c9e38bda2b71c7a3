/*
 * Lists coupons and lets the user claim one. getView fills a recycled row from the map at that
 * position, then sets the claim button's text, color and clickability from the remaining count and
 * from is_get. A tap on a clickable button calls getData, which posts the coupon tid, user id and
 * token as DES-encrypted, Base64-encoded JSON and shows a progress dialog while the request runs.
 * On a success status it schedules the caller's runnable 200 ms later and then fires the Callback.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.Base64;
import com.drariren.me.news.utils.TMStringUtils;
import com.drariren.me.news.widget.FontFitTextView;
import com.drariren.me.news.widget.oversroll.ProgressDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class VoucherListAdapter extends BaseAdapter{

	private ArrayList<HashMap<String, String>> data;
	private BaseActivity activity;
	private static LayoutInflater inflater=null;
	private Callback mCallback;
	ViewHolder holder=null;
	protected ProgressDialog progressDialog;
	/**
	 * is_get is set only in the constructor: -1 means nothing has been claimed, and any other
	 * value is the tid of the claimed coupon.
	 */
	int restcount,is_get;
	HashMap<String, String> postdata;
	/**
	 * Posted on a new Handler 200 ms after a successful claim; what it does is left to the caller.
	 */
	Runnable runnable;
	long now;
	public VoucherListAdapter(BaseActivity activity,ArrayList<HashMap<String, String>> data,int is_get,Callback callback,Runnable runnable) {
		this.activity = activity;
		this.data=data;
		mCallback=callback;
		this.is_get=is_get;
		this.runnable=runnable;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Fired after a successful claim, once the delayed runnable has been scheduled.
	 */
	public static interface Callback{
		void click();
	}
	public void loadData() {
	}
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final View vi;
		// A null convertView means a fresh row, so the row is inflated and its child views are
		// cached in a ViewHolder tag; recycled rows reuse that holder and skip the lookups.
		if(convertView==null){
			holder = new ViewHolder();
			vi = inflater.inflate(R.layout.voucher_list_item, null);
			
			holder.money=(FontFitTextView) vi.findViewById(R.id.money);
			holder.describe=(TextView) vi.findViewById(R.id.describe);
			holder.number=(TextView) vi.findViewById(R.id.number);
			holder.get=(Button) vi.findViewById(R.id.get);
			holder.finish=(ImageView) vi.findViewById(R.id.finish);
			vi.setTag(holder);
		}
		else{	
			holder=(ViewHolder) convertView.getTag();
			vi = convertView;
		}
		postdata = data.get(position);
		holder.money.setText(postdata.get("value"));
		holder.describe.setText(postdata.get("desc"));
		holder.number.setText("剩余数量:"+postdata.get("freenums"));
		String freenumsstr=postdata.get("freenums");
		// tid must parse as an int; it is compared with is_get to tell whether this is the coupon
		// the user already claimed.
		int tid=Integer.parseInt(data.get(position).get("tid"));
		
		// An empty freenums skips all button and sold-out styling, so the row keeps whatever state
		// it had when it was recycled.
		if(!"".equals(freenumsstr)&&!freenumsstr.isEmpty()){
			Integer freenums=Integer.valueOf(freenumsstr);
			// Sold out: the button is always gray and not clickable. Its text reads 已领取 only when
			// this row's tid equals is_get.
			if(freenums==0){
				//数量为0，抢光了
				holder.finish.setVisibility(View.VISIBLE);
				if(is_get==-1){
					//-1没有领过
					holder.get.setText("领取");
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);
				}else{
					//领过了
					if(is_get==tid){
						//领的就是这个，按钮显示已领取
						holder.get.setText("已领取");
					}else{
						//领的不是这个，还是显示领取
						holder.get.setText("领取");
					}
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);
				}
				
			}else{
				//数量大于0，有剩余
				holder.finish.setVisibility(View.GONE);
				// In stock: only a user who has claimed nothing (is_get -1) gets the orange
				// clickable button. A user who already claimed sees gray, with 已领取 only on the
				// matching tid.
				if(is_get==-1){
					//-1没有领过
					holder.get.setText("领取");
					holder.get.setClickable(true);
					holder.get.setBackgroundResource(R.drawable.draw_bead_orange);
				}else{
					//领过了
					if(is_get==tid){
						//领的就是这个，按钮显示已领取
						holder.get.setText("已领取");
					}else{
						//领的不是这个，还是显示领取
						holder.get.setText("领取");
					}
					holder.get.setClickable(false);
					holder.get.setBackgroundResource(R.drawable.draw_bead_gray);
				}
			}
		}
		
		// Only clickable buttons get a listener here, and the final position makes the tap claim
		// this row's tid.
		if(holder.get.isClickable()){
			holder.get.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getData(data.get(position).get("tid"));
				}
			});
		}
		
		return vi;
	}
	/*
	 * 领取
	 * */
	private void getData(String id) {
		KJLoger.debug("广告ID:"+id);
		// A failure building the JSON is only logged, and the request is still sent with whatever
		// fields were added.
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("tid", id);
			jsonObj.put("uid", activity.readUID());
			jsonObj.put("token", activity.readToken());
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params=new RequestParams();
		// The whole JSON is DES-encrypted and then Base64-encoded into the single alldata form
		// field.
		params.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		KJLoger.debug("********", ""+params);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(TMConfig.IP + "ads/getticket", params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				// The dialog is created here and dismissed in onFinish, so it spans the whole
				// request whether it succeeds or fails.
				progressDialog=new ProgressDialog(activity, "努力加载中...");
				progressDialog.show();
			}
			
			public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
				super.onSuccess(statusCode, headers, datas);
				try {
					KJLoger.debug("datas"+datas);
					// The reply uses the same envelope: Base64 alldata, DES-decrypted into JSON
					// carrying msg and status. A reply without alldata is ignored silently.
					if(datas.has("alldata")){
						String realContent = datas.getString("alldata");
						KJLoger.debug(""+realContent);
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						KJLoger.debug("结果:"+realContent);
						JSONObject object = new JSONObject(realContent);
						String msg=object.getString("msg");
						int status=object.getInt("status");
						// Only status 1 counts as success; any other status shows the returned msg
						// as a toast.
						if(status == 1){
							activity.showToast("领取成功", Toast.LENGTH_SHORT);
							Handler handler=new Handler();
							// The runnable runs on the thread that created this Handler, 200 ms
							// after the success toast.
							handler.postDelayed(runnable, 200);
							holder.get.setText("已领取");
							mCallback.click();
							
						}else{
							activity.showToast(msg, Toast.LENGTH_SHORT);
						}
					}
				} catch (JSONException e) {
					KJLoger.exception(e);
				} catch (IOException e) {
					KJLoger.exception(e);
				}
			};
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				activity.showToast("连接失败，请检查网络或重试!", Toast.LENGTH_SHORT);
				KJLoger.debug("JSONObject errorResponse", "errorResponse="+errorResponse+",statusCode="+statusCode);
			}
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

		});
	}
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	public static class ViewHolder {
		public FontFitTextView money;
		public TextView describe;
		public TextView number;
		public Button get;
		ImageView finish;
	}

}
