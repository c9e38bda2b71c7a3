/*
 * Fills grid cells from maps, each with a name, a message and a drawable resource id.
 */
package com.drariren.me.news.adapter;

import android.annotation.SuppressLint;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

@SuppressLint("ResourceAsColor") 
public class MakeMoneyGridViewAdapter extends
		CJAdapter<HashMap<String, Object>> implements
		AdapterView.OnItemClickListener {

	public MakeMoneyGridViewAdapter(AbsListView view,
			Collection<HashMap<String, Object>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);

	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, Object> item,
			boolean isScrolling) {
		// Appending an empty string turns any value into text, so a missing one shows as null.
		helper.setText(R.id.name, item.get("name") + "");
		helper.setText(R.id.msg, item.get("msg") + "");
		// img must hold an Integer resource id; the (int) unboxing throws otherwise.
		helper.setImageResource(R.id.icon, (int) item.get("img"));
	}
}
