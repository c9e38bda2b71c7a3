/*
 * Builds checked-state selectors at runtime from a ThemeEntity: a StateListDrawable for icons and
 * a ColorStateList for text colour. The public setters apply them to a TextView's top compound
 * drawable and to its text colour. Each setter catches and logs any exception, so a bad image path
 * or colour string leaves that part of the view unchanged.
 */
package com.drariren.me.news.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.drariren.me.news.entity.ThemeEntity;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 动态设置Selector
 * 
 */
public class SeletorUtiles {

	/**
	 * 图片选择器
	 * 
	 * @param normalDrawable
	 * @param checkedDrawable
	 * @return
	 */
	public static Drawable getImgCheckStateListDrawable(Context ctx,Drawable normalDrawable,
			Drawable checkedDrawable,int w,int h) {
		StateListDrawable drawable = new StateListDrawable();
		// StateListDrawable uses the first state set that matches, so the empty set, which matches
		// everything, must be added last or the checked image never shows.
		drawable.addState(new int[] { android.R.attr.state_checked },
				checkedDrawable);// 选中图片
		drawable.addState(new int[] {}, normalDrawable);// 未选中图片
		// Width and height are halved by integer division before dp-to-px conversion. For example,
		// w=90 gives 45dp, which is 90px at density 2. setCompoundDrawables draws with these
		// bounds as given.
		drawable.setBounds(0, 0,DensityUtils.dip2px(ctx,w/2), DensityUtils.dip2px(ctx,h/2));	
		return drawable;
	}

	/**
	 * 颜色选择器
	 * 
	 * @param normalColor
	 * @param checkedColor
	 * @return
	 */
	public static ColorStateList getTextCheckStateListDrawable(int normalColor,
			int checkedColor) {
		// colors[i] pairs with states[i]; checked comes first because the empty state set would
		// otherwise match every state.
		int[] colors = new int[] { checkedColor, normalColor }; // 分别为选中与未选中时的颜色
		int[][] states = new int[2][];
		states[0] = new int[] { android.R.attr.state_checked };
		states[1] = new int[] {};
		return new ColorStateList(states, colors);
	}
	public static void setTopDrawableSelector(Context ctx,ThemeEntity iconBean,TextView view){
		try {
			// The normal image's width and height size both states.
			view.setCompoundDrawables(null, getImgCheckStateListDrawable(ctx,new BitmapDrawable(
					iconBean.getImage_normal_path()), new BitmapDrawable( iconBean.getImage_select_path()), 
					iconBean.getImage_normal_width(),iconBean.getImage_normal_height()), null,null);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		// Called outside the try, so the text colour is still set when building the image fails.
		setTextSelector(iconBean, view);
	}
	public static void setTopDrawable(Context ctx,ThemeEntity iconBean,TextView view){
		try {
			
			// Uses only the normal image, with no checked variant, and the same halved dp sizing
			// as the selector.
			Drawable drawable=new BitmapDrawable(iconBean.getImage_normal_path());
			drawable.setBounds(0, 0,DensityUtils.dip2px(ctx,iconBean.getImage_normal_width()/2),  DensityUtils.dip2px(ctx, iconBean.getImage_normal_height()/2));
			
			view.setCompoundDrawables(null, drawable,null,null);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	public static void setTextSelector(ThemeEntity iconBean,TextView view){
		try {
			// Color.parseColor throws on an unparsable string; the exception is logged here and
			// the text colour stays as it was.
			view.setTextColor(SeletorUtiles.getTextCheckStateListDrawable(Color.parseColor(iconBean.getText_normal_color()),
					Color.parseColor(iconBean.getText_select_color())));
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
}
