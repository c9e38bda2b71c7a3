/*
 * Binds each map's "adsname" and "money" strings to the two text views of a list row, with no
 * click or state handling.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class PupoAdapter extends CJAdapter<HashMap<String, String>> {

	public PupoAdapter(AbsListView view,
			Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		// Values are shown as stored; a missing key yields null.
		helper.setText(R.id.name_item, item.get("adsname"));
		helper.setText(R.id.money_item, item.get("money"));
	}
}
