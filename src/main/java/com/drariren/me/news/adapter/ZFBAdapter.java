/*
 * Lists saved ZFB accounts with the account number and holder name partly masked, and marks the
 * default account. The set-default, edit and delete views are wired to the hosting
 * ZFBManagerActivity. Each of these views carries the row's map as its tag, so the activity's
 * click handler can tell which account was tapped.
 */
package com.drariren.me.news.adapter;

import android.graphics.Color;
import android.widget.AbsListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ZFBManagerActivity;

import java.util.Collection;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class ZFBAdapter extends CJAdapter<Map<String, Object>> {
	
	public ZFBAdapter(AbsListView view,
			Collection<Map<String, Object>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, Map<String, Object> item,
			boolean isScrolling) {
		try {
			String num = (String) item.get("account_num");
			String newNum = null;
			// The number keeps its first three and last four characters: 13812345678 becomes 138
			// **** 5678. Any exception in this block is logged, and the remaining text lines are
			// not set.
			if((num != null) || ("".equals(num))){
				String numPrefix = num.substring(0,3);
				String numSuffix = num.substring(num.length()-4,num.length());
				newNum = numPrefix+" **** "+numSuffix;
			}
			
			String name = (String) item.get("account_name");
			String newName = null;
			// The name keeps everything after its first character: ABC becomes *BC.
			if((name != null) || ("".equals(name))){
				String nameSuffix = name.substring(1,name.length());
				newName = "*"+nameSuffix;
			}
			helper.setText(R.id.zfb_account, "账号："+newNum);
			helper.setText(R.id.user_name, "姓名："+newName);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// is_default must be stored as an Integer. A value of 1 shows the selected icon with no
		// text; anything else shows a 设为默认 label on a transparent background.
		if(((Integer)item.get("is_default")) == 1){
			helper.setText(R.id.selected_icon, "");
			helper.getView(R.id.selected_icon).setBackgroundResource(R.drawable.selected_icon);
		}else{
			helper.setText(R.id.selected_icon, "设为默认");
			helper.getView(R.id.selected_icon).setBackgroundColor(Color.TRANSPARENT);
		}
		helper.getView(R.id.selected_icon).setTag(item);
		helper.getView(R.id.edit_icon).setTag(item);
		helper.getView(R.id.delte_icon).setTag(item);
		// mCxt is cast to ZFBManagerActivity, so this adapter works only inside that activity.
		helper.getView(R.id.selected_icon).setOnClickListener((ZFBManagerActivity)mCxt);
		helper.getView(R.id.edit_icon).setOnClickListener((ZFBManagerActivity)mCxt);
		helper.getView(R.id.delte_icon).setOnClickListener((ZFBManagerActivity)mCxt);
	}

}
