/*
 * Binds each registration record, a map, to a list row: the "mobile" value as plain text and the
 * "status" code as a review label with its own text color.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MissionRegisterAdapter extends CJAdapter<HashMap<String, Object>> {

	public MissionRegisterAdapter(AbsListView view,
			Collection<HashMap<String, Object>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, Object> item,
			boolean isScrolling) {
		// Concatenating with "" turns a missing or null "mobile" value into the text "null"
		// instead of passing null on.
		helper.setText(R.id.mobile, "" + item.get("mobile"));
		// The cast expects "status" to hold a String, or a ClassCastException is thrown; values
		// other than "1", "2" or "3", null included, leave the label's text and color as they
		// were.
		String status = (String) item.get("status");
		TextView statusView = helper.getView(R.id.status);
		if ("1".equals(status)) {
			statusView.setText("审核中");
			statusView.setTextColor(0xfffe6555);
		} else if ("2".equals(status)) {
			statusView.setText("审核通过");
			statusView.setTextColor(0xffbcbcbc);
		} else if ("3".equals(status)) {
			statusView.setText("审核未通过");
			statusView.setTextColor(0xffbcbcbc);
		}
	}

	@Override
	public void refresh(Collection<HashMap<String, Object>> datas) {
		super.refresh(datas);
	}
}
