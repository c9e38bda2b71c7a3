/*
 * Displays images for selection with a cap of five. Row clicks toggle each ImageEntity's selected
 * flag and keep a running count, and convert redraws the check mark from that flag. saveImage and
 * getSelectImages then collect the selected entries in list order, and isAble reports whether
 * exactly five are chosen. The limit toast needs the adapter's context to be a
 * ScanCodeMissionActivity.
 */
package com.drariren.me.news.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.ScanCodeMissionActivity;
import com.drariren.me.news.entity.ImageEntity;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.ArrayList;
import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class ScanCodeAdapter extends CJAdapter<ImageEntity> {

	private KJBitmap kjBitmap;
	/**
	 * Count of entries marked selected, changed only in onItemClick; entities passed in already
	 * selected are not counted.
	 */
	private int selectCount=0;
	
	public ScanCodeAdapter(AbsListView view, Collection<ImageEntity> mDatas,
			int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
		kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
	}

	@Override
	public void convert(AdapterHolder helper, ImageEntity item,
			boolean isScrolling) {
		try {
			// A load failure is logged so the check mark below is still set.
			kjBitmap.display(helper.getView(R.id.icon), item.httpUrl);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		helper.setImageResource(R.id.selected, item.selected ? R.drawable.item_yes_selected : R.drawable.item_not_selected);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		try {
			ImageEntity entity=getItem(position);
			ImageView selectedTv = (ImageView) view.findViewById(R.id.selected);
			// Deselecting is always allowed; selecting only below five, e.g. at count 5 a sixth
			// pick only shows the toast. The check mark view is updated in place, without a
			// refresh.
			if(entity.selected){
				selectCount--;
				selectedTv.setImageResource(R.drawable.item_not_selected);
				entity.selected=false;
			}else{
				//判断是否选择过多
				if(selectCount<5){
					selectCount++;
					selectedTv.setImageResource(R.drawable.item_yes_selected);
					entity.selected=true;
				}else{
					((ScanCodeMissionActivity) mCxt).showToast("亲，够了*_*");
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	/**
	 * 存储数据到本地，并返回选择图片的路径
	 */
	public ArrayList<String> saveImage(){
		ArrayList<String> paths=new ArrayList<String>();
		try {
			// Requires mDatas to be an ArrayList; otherwise the exception is logged and an empty
			// list returned. Each selected entry adds its nativePath and has its httpUrl image
			// saved there.
			ArrayList<ImageEntity> entities = (ArrayList<ImageEntity>) this.mDatas;
			int count = entities.size();
			ImageEntity entity;
			for (int i = 0; i < count; i++) {
				entity = entities.get(i);
				if (entity.selected) {
					paths.add(entity.nativePath);
                    kjBitmap.saveImage(mCxt, entity.httpUrl,
                            entity.nativePath, false,false);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return paths;
	}
	
	public ArrayList<Bitmap> getSelectImages(){
		ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
		try {
			ArrayList<ImageEntity> entities = (ArrayList<ImageEntity>) this.mDatas;
			int count = entities.size();
			ImageEntity entity;
			for (int i = 0; i < count; i++) {
				entity = entities.get(i);
				if (entity.selected) {
					// Each selected entry adds whatever getMemoryCache returns for its URL, in
					// list order.
					bitmaps.add(kjBitmap.getMemoryCache(entity.httpUrl));
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return bitmaps;
	}
	/** 是否选完 固定张数 */
	public boolean isAble(){
		// True only at exactly five, the same cap onItemClick enforces.
		if (selectCount==5) {
			return true;
		}else {
			return false;
		}
	}
	
}
