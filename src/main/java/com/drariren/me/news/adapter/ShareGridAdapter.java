/*
 * Fills each grid cell of share options with a label from "name" and an image from the resource id
 * in "img"; unlike the other adapters here it extends KJAdapter.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class ShareGridAdapter extends KJAdapter<HashMap<String, Object>> {

	public ShareGridAdapter(AbsListView view,Collection<HashMap<String, Object>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, Object> item,boolean isScrolling) {
		// Concatenating with "" turns a missing name into "null".
		helper.setText(R.id.share_item_txt, item.get("name")+"");
		// "img" must hold an Integer; a missing value fails unboxing with NullPointerException,
		// another type with ClassCastException.
		helper.setImageResource(R.id.share_item_img, (Integer)item.get("img"));
	}

}
