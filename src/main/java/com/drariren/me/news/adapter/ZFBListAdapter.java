/*
 * Lists ZFB accounts for display only. The number and holder name are masked as in ZFBAdapter, the
 * default account gets the selected icon, and no tags or click listeners are set.
 */
package com.drariren.me.news.adapter;

import android.graphics.Color;
import android.widget.AbsListView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.Map;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class ZFBListAdapter extends CJAdapter<Map<String, Object>> {
	
	public ZFBListAdapter(AbsListView view,
			Collection<Map<String, Object>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, Map<String, Object> item,
			boolean isScrolling) {
		try {
			String num = (String) item.get("account_num");
			String newNum = null;
			// Keeps the first three and last four characters, so 13812345678 becomes 138 ****
			// 5678. A failure here is logged, and both text lines are left unset.
			if((num != null) || ("".equals(num))){
				String numPrefix = num.substring(0,3);
				String numSuffix = num.substring(num.length()-4,num.length());
				newNum = numPrefix+" **** "+numSuffix;
			}
			
			String name = (String) item.get("account_name");
			String newName = null;
			if((name != null) || ("".equals(name))){
				String nameSuffix = name.substring(1,name.length());
				newName = "*"+nameSuffix;
			}
			helper.setText(R.id.zfb_account, "账号："+newNum);
			helper.setText(R.id.user_name, "姓名："+newName);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// The icon background is set in both branches, so a recycled row never keeps a stale
		// default mark.
		if(((Integer)item.get("is_default")) == 1){
			helper.getView(R.id.selected_icon).setBackgroundResource(R.drawable.selected_icon);
		}else{
			helper.getView(R.id.selected_icon).setBackgroundColor(Color.TRANSPARENT);
		}
	}

}
