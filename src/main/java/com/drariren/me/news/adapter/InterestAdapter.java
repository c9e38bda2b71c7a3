/*
 * Shows interests as check boxes and lets the user toggle them, keeping each row's selection in
 * its isSelect string, where "1" means selected. convert sets each check box from isSelect.
 * onItemClick flips the flag through changeSelected and updates the clicked row's check box
 * directly, refusing a new selection once five rows are selected.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.drariren.me.news.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class InterestAdapter extends CJAdapter<HashMap<String, String>> {
	CheckBox checkBox;
	public HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	Context context;
	String interestname;
	ArrayList<HashMap<String, String>> list;

	public InterestAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas,
			String interestname, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
		this.context = view.getContext();
		this.interestname = interestname;
		// Assumes the caller passes an ArrayList; any other collection makes this cast throw.
		this.list = (ArrayList<HashMap<String, String>>) mDatas;
		
	}

	
	@Override
	public HashMap<String, String> getItem(int position) {
		return super.getItem(position);
	}
	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		
		String name = item.get("name");
		checkBox = helper.getView(R.id.checkbox_interest);
		checkBox.setText(name);
		// Any value other than "1" shows unchecked; a missing isSelect throws.
		if(item.get("isSelect").equals("1")){
			checkBox.setChecked(true);
		}else{
			checkBox.setChecked(false);
		}		 
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		KJLoger.debug("-----------------------");
		HashMap<String, String> item = getItem(position);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox_interest);
			try {
				if(item.get("isSelect").equals("1")){
					changeSelected(item.get("id"));
					checkBox.setChecked(false);	
				}else{
					// Counts selected rows across all data; with 4 selected the click selects a
					// fifth, with 5 it only shows a toast and changes nothing.
					int selectedCount=0;
					for(HashMap<String, String> row:mDatas){
						if(row.get("isSelect").equals("1")){
							selectedCount++;
						}
					}
					if(selectedCount>=5){
						Toast.makeText(context, "最多选择5项",Toast.LENGTH_SHORT).show();
					}else{
						changeSelected(item.get("id"));
						checkBox.setChecked(true);
					}
				}
			} catch (Exception e) {
				// A missing key makes equals throw; the exception is logged and the click has no
				// further effect.
				KJLoger.exception(e);
			}
	}
	/**
	 * A null or empty id changes nothing; a row with no id key makes equals throw.
	 */
	private void changeSelected(String id) {
		// 切换第一个匹配 id 的条目的选中状态
		if (!TextUtils.isEmpty(id)) {
			for (HashMap<String,String> i : mDatas) {  
		       if (i.get("id").equals(id)) {  
		           if(i.get("isSelect").equals("1")){
						i.put("isSelect", "0");
					}else{
						i.put("isSelect", "1");
					}
		           break;  
		       }  
		    }
		}
	}
}
