/*
 * Rescales a view tree from a base screen to the current one. init stores a static AdapterConfig
 * holding width, height and density ratios. startAdapter then walks the tree depth-first,
 * multiplying margins, padding, text size and fixed width and height of each view. Each scaled
 * view is tagged so a second pass leaves it alone. init must run first, or the null config throws
 * inside adapter and is only logged.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drariren.me.news.R;

import org.kymjs.kjframe.utils.KJLoger;

public class ViewAdapter {
	
	private static AdapterConfig config;
	public static void init(AdapterConfig config) {
		ViewAdapter.config=config;
	}
	
	public enum UNIT {
		DIP,PX
	}
	
	/**
	 * Children are handled before their parent, recursively, so one call covers the whole tree.
	 */
	public void startAdapter(View rootView,UNIT unit){
		if(rootView instanceof ViewGroup){
			ViewGroup parentView=(ViewGroup)rootView;
			int count = parentView.getChildCount();
			for (int i = 0; i < count; i++) {
				View childAt = parentView.getChildAt(i);
				startAdapter(childAt,unit);
			}					
		}
		adapter(rootView,unit);
	}
	
	private void adapter(View v,UNIT unit){
		try {
			// Only views with a parent are scaled, so a freshly inflated, unattached root is
			// skipped.
			if(v.getParent()!=null){//不是最外层的根节点
				Object isAdapter = v.getTag(R.id.isAdapter);
				if(isAdapter!=null && (Boolean)isAdapter){//当前已经适配过了
					return;
				}
				float ratioW = config.ratioW;
				float ratioH = config.ratioH;
				// For DIP the ratios are also multiplied by baseDensity/currDensity; e.g. base 720
				// wide at density 2 and current 1080 at density 3 gives ratioW 1.5, times 2/3, so
				// 1.0.
				if(UNIT.DIP==unit){
					ratioW*= config.ratioDensity;
					ratioH*= config.ratioDensity;
				}
				ViewGroup.LayoutParams params = v.getLayoutParams();
				if(params instanceof ViewGroup.MarginLayoutParams){
					ViewGroup.MarginLayoutParams marParams=(ViewGroup.MarginLayoutParams)params;
					// Compound assignment on int fields truncates toward zero; e.g. a 15px margin
					// times 1.5 becomes 22.
					marParams.leftMargin*=ratioW;
					marParams.topMargin*=ratioH;
					marParams.rightMargin*=ratioW;
					marParams.bottomMargin*=ratioH;
				}
				v.setPadding((int)(v.getPaddingLeft()*ratioW),(int)(v.getPaddingTop()*ratioH), (int)(v.getPaddingRight()*ratioW), (int)(v.getPaddingBottom()*ratioH));
				if(v instanceof TextView){
					TextView text=(TextView)v;
					// Text size uses the mean of both ratios; e.g. ratios 1.5 and 1.2 scale 20px
					// text to 27px.
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize()*(ratioW+ratioH)/2);
				}
				//设置宽和高
				if(params.width!=0 && params.width!=ViewGroup.LayoutParams.MATCH_PARENT && params.width!=ViewGroup.LayoutParams.WRAP_CONTENT){
					params.width*=ratioW;
				}
				if(params.height!=0 && params.height!=ViewGroup.LayoutParams.MATCH_PARENT && params.height!=ViewGroup.LayoutParams.WRAP_CONTENT){
					params.height*=ratioH;
				}
				// Setting the params again makes the view take the changed sizes in its next
				// layout.
				v.setLayoutParams(params);
				//添加刚才适配过的标识
				v.setTag(R.id.isAdapter, true);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		
	}
	
	/**
	 * Computes the ratios once from the context's display metrics: ratioW and ratioH are current
	 * over base pixels, ratioDensity is base over current density.
	 */
	public static class AdapterConfig{
	
		public int currScreenW;
		/** 标准的屏幕宽 */
		private int baseScreenW;
		public int currScreenH;
		/** 标准的屏幕高 */
		private int baseScreenH;
		public float currDensity;
		/** 标准的屏幕密度 */
		private float baseDensity;
		public float ratioW;
		public float ratioH;
		public float ratioDensity;
		
		public AdapterConfig(Context context ,int baseScreenW ,int baseScreenH,float baseDensity){
			this.baseScreenW=baseScreenW;
			this.baseScreenH=baseScreenH;
			this.baseDensity=baseDensity;
			this.currScreenW=getScreenW(context);
			this.currScreenH=getScreenH(context);
			this.currDensity=getScreenDensity(context);
			// The division is in float, so a zero base width or height gives an infinite ratio
			// rather than an exception.
			this.ratioW= currScreenW/(float)baseScreenW;
			this.ratioH= currScreenH/(float)baseScreenH;
			this.ratioDensity= baseDensity/currDensity;
			KJLoger.debug("AdapterConfig:currScreenW:"+currScreenW+",currScreenH:"+currScreenH+",currDensity:"+currDensity);
		}
		
		public int getScreenW(Context aty) {
			return aty.getResources().getDisplayMetrics().widthPixels;// 获取分辨率宽度
		}

		public int getScreenH(Context aty) {
			return aty.getResources().getDisplayMetrics().heightPixels;// 获取分辨率高度
		}
		
		public float getScreenDensity(Context ctx){
			return ctx.getResources().getDisplayMetrics().density;
		}
	}
}
