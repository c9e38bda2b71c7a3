/*
 * Lists messages and notices, marks unread ones and opens the matching detail screen on click. A
 * type of "1" selects the notice icon and NoticeInfoActivity, and any other type the message icon
 * and MessageinfoActivity. A news value of "1" shows the status marker; a click sets it to "2" so
 * the marker stays hidden.
 */
package com.drariren.me.news.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MessageinfoActivity;
import com.drariren.me.news.activity.NoticeInfoActivity;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MessageAdapter extends CJAdapter<HashMap<String, String>> implements AdapterView.OnItemClickListener{

	public MessageAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas,
			int itemLayoutId) {
		super(view, mDatas,itemLayoutId);
		
		setHideEmptyView(true);
	}


	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
						boolean isScrolling) {
		
		helper.setText(R.id.message_title, item.get("title"));
		helper.setText(R.id.message_time, item.get("time"));
		
		
		// news is compared by calling equals on the map value, so a missing key throws, unlike the
		// null-safe type check below.
		if(item.get("news").equals("1")){
			helper.setVisible(R.id.message_status, true);
		}else{
			helper.setVisible(R.id.message_status, false);
		}
		if("1".equals(item.get("type"))){
			helper.setImageResource(R.id.icon,R.drawable.notice_icon);
		}else{
			helper.setImageResource(R.id.icon,R.drawable.message_icon);
		}
		helper.setText(R.id.message_desc, item.get("content"));
		
	}
	@Override
	protected void onItemClick(View view,HashMap<String, String> item) {
		super.onItemClick(view,item);
		try {
			Intent it;
			if("1".equals(item.get("type"))){
				 it = new Intent(mCxt, NoticeInfoActivity.class);
			}else{
				 it = new Intent(mCxt, MessageinfoActivity.class);
			}
			// mission_id is passed for both activity types.
			it.putExtra("mission_id", item.get("mission_id"));
			if (mCxt != null) {
				mCxt.startActivity(it);
			}
			// Updating the map keeps the marker hidden when the row is bound again; hiding the
			// view makes it disappear at once.
			item.put("news", "2");
			view.findViewById(R.id.message_status).setVisibility(View.GONE);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
