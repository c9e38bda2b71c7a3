/*
 * Shows earnings records as list rows, copying the "money", "time" and "income_percent" strings of
 * each map into three text views.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MyinfoAdapter extends CJAdapter<HashMap<String, String>> {

	public MyinfoAdapter(AbsListView view,
			Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		helper.setText(R.id.shouyi_money, item.get("money"));
		// The "time" value goes into the view named shouyi_name; a missing key yields null.
		helper.setText(R.id.shouyi_name, item.get("time"));
		helper.setText(R.id.read_income, item.get("income_percent"));
	}
}
