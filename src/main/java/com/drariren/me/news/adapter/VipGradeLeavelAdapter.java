/*
 * Binds each VIP level row. It shows the level name, the upgrade condition and a privilege line
 * whose text after the first asterisk is tinted in the theme color. It numbers the badge by list
 * position. It highlights the row whose name equals the level given to the constructor, and the
 * context taken from the list view serves every color lookup.
 */
package com.drariren.me.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

/**
 * VIP等级Adapter
 * @Title: VipGradeLeavelAdapter.java 
 * @Package com.drariren.me.news.adapter
 */ 
@SuppressLint("ResourceAsColor")
public class VipGradeLeavelAdapter extends KJAdapter<HashMap<String, String>> {
	/**
	 * Name of the user's current level, compared against each row's name on every bind to choose
	 * red or gray styling.
	 */
	private String leavels;
	Context context;
	/** 
	 * 初始化Collection数据集合
	 * @param view
	 */ 
	public VipGradeLeavelAdapter(AbsListView view,Collection<HashMap<String,String>> mDatas,int itemLayoutId,String leavel) {
		super(view, mDatas, itemLayoutId);
		leavels=leavel;
		context=view.getContext();
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item, boolean isScrolling) {
		super.convert(helper, item, isScrolling);
		//等级名称
		helper.setText(R.id.name, item.get("name"));
		//条件
		helper.setText(R.id.condition, "升级条件:"+item.get("condition"));
		//权限
		String doString="特权:"+item.get("do");
		// With "特权:a*b" the asterisk sits at index 4, so the tint covers index 5 to the end, just
		// "b". With no asterisk, indexOf gives -1, so the span starts at 0 and the whole line,
		// prefix included, is tinted.
		int indexOf = doString.indexOf("*");
		SpannableString msp = new SpannableString(doString);
	    msp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.theme_color)), indexOf+1, doString.length(), 
	                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		helper.setText(R.id.dos, msp);
		TextView leavel = (TextView) helper.getView(R.id.leavel);
		TextView name = (TextView) helper.getView(R.id.name);
		int position = helper.getPosition();
		// The badge shows the zero-based list position, so the first row reads 0.
		leavel.setText(position+"");
		if(leavels.equals(item.get("name"))){
			leavel.setBackgroundResource(R.drawable.vip_grade_icon_red);
			leavel.setTextColor(context.getResources().getColor(R.color.theme_color));
			name.setTextColor(context.getResources().getColor(R.color.theme_color));
		}else{
			leavel.setBackgroundResource(R.drawable.vip_grade_icon_gray);
			leavel.setTextColor(context.getResources().getColor(R.color.gray));
			name.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
	}

}
