/*
 * Shows withdrawal records with date, amount and a colored status label. A share button is enabled
 * only on paid records that have not been shared yet. Its click goes to the owning ApplyActivity,
 * and the ShareEntity stored in the button's tag carries the record's share data. updateRecord
 * marks a record shared and refreshes the list, so that row's button is drawn in its disabled
 * style.
 */
package com.drariren.me.news.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ApplyActivity;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.entity.WithRecord;

import java.util.ArrayList;
import java.util.Collection;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class WithdrwAdapter extends CJAdapter<WithRecord> {

	ApplyActivity activity;
	public WithdrwAdapter(AbsListView view,
			Collection<WithRecord> mDatas, int itemLayoutId,ApplyActivity activity) {
		super(view, mDatas, itemLayoutId);
		this.activity = activity;
	}
	@Override
	public void convert(AdapterHolder holder, WithRecord item,
			boolean isScrolling) {
		holder.setText(R.id.time,item.applyDate);
		holder.setText(R.id.money, "￥"+item.money);
		String state = item.status;
		TextView status = (TextView) holder.getView(R.id.status);
		TextView show = (TextView) holder.getView(R.id.show_off);
		
		// The button is reset to white, disabled and the default background on every bind because
		// rows are recycled; only the paid-and-unshared case enables it again.
		show.setTextColor(Color.WHITE);
		show.setEnabled(false);
		show.setBackgroundResource(R.drawable.common_btn_bg_selector);
		// Status codes: -1 pending, 0 approved, 1 rejected, 2 paid out, 3 payout refused. Any
		// other value leaves the status label as the recycled row had it.
		if(state.equals("-1")){
			status.setText("待处理");
			status.setTextColor(Color.parseColor("#ff681d"));
		}else if(state.equals("0")){
			status.setText("审核通过");
			status.setTextColor(Color.parseColor("#8bfa48"));
		}else if (state.equals("1")) {
			status.setText("审核不通过");
			status.setTextColor(Color.parseColor("#cdcdcd"));
			
		}else if(state.equals("2")){
			status.setText("已发放");
			status.setTextColor(Color.parseColor("#2afc00"));
			// isShare "0" means not shared yet; the tag carries this record's id, title, image,
			// message, url and wxID, with type apply.
			if("0".equals(item.isShare)){
				show.setEnabled(true);
				show.setOnClickListener(activity);
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.adsId = item.recordId;
				shareEntity.title = item.sharetitle;
				shareEntity.imageurl = item.shareimg;
				shareEntity.msg = item.sharemsg;
				shareEntity.url = item.shareurl;
				shareEntity.type = "apply";
				shareEntity.wxID = item.wxID;
				show.setTag(shareEntity);
			}else{
				show.setClickable(false);
				show.setTextColor(Color.WHITE);
				show.setBackgroundResource(R.drawable.common_bt_bg_03);
			}
		}else if(state.equals("3")){
			status.setText("拒发");
			status.setTextColor(Color.parseColor("#fd091a"));
		}
	}

	public void updateRecord(String recordId) {
		if(!TextUtils.isEmpty(recordId)){
			try{
				int count = getCount();
				for(int index = 0 ; index < count ; index++){
					// Every record with a matching id gets isShare "1". The cast expects the
					// collection to be an ArrayList, and any exception is logged, with the list
					// refreshed regardless.
					if(recordId.equals(((ArrayList<WithRecord>) mDatas).get(index).recordId)){
						((ArrayList<WithRecord>) mDatas).get(index).isShare = "1";
					}
				}
			}catch(Exception e){
				KJLoger.exception(e);
			}
			notifyDataSetChanged();
		}
	}
	
}
