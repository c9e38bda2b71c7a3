/*
 * Binds download entries held as string maps to rows showing a name, a star rating and an image
 * loaded by URL, with icon_nopic as the fallback picture.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

public class DownloadAdapter extends KJAdapter<HashMap<String, String>> {

	private KJBitmap kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
	
  public DownloadAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas,
      int itemLayoutId) {
    super(view, mDatas, itemLayoutId);
  }

  @Override
  public void convert(AdapterHolder helper, HashMap<String, String> item,
		  boolean isScrolling) {
	  super.convert(helper, item, isScrolling);
	  
	  helper.setText(R.id.name, item.get("name"));
	  
	  // "start" must hold an integer string; parseInt throws NumberFormatException for null or
	  // other text, and nothing here catches it.
	  helper.setRating(R.id.ratingBar, Integer.parseInt(item.get("start")));
	  
	  // The zeros and icon_nopic are passed straight to KJBitmap.display, with icon_nopic as the
	  // default image.
	  kjBitmap.display(helper.getView(R.id.img),  item.get("image"),0, 0, R.drawable.icon_nopic);
  }
}
