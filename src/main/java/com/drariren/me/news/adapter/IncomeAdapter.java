/*
 * Shows one income record per row, copying its add_date, adstype and money strings into three text
 * views; refresh only delegates to the base class.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class IncomeAdapter extends KJAdapter<HashMap<String, String>> {

	public IncomeAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		super.convert(helper, item, isScrolling);
		// Values are shown exactly as stored, with no date or money formatting.
		helper.setText(R.id.time_item, item.get("add_date"));
		helper.setText(R.id.type_item, item.get("adstype"));
		helper.setText(R.id.money_item, item.get("money"));
	}

	@Override
	public void refresh(Collection<HashMap<String, String>> datas) {
		super.refresh(datas);
	}

}
