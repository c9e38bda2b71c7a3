/*
 * Fills a list of news maps through a KJFrame CJAdapter: each row shows a title, a thumbnail
 * loaded by URL and one line joining source, view count and day. A click opens
 * HotNewsDetailsActivity with the item's url.
 */
package com.drariren.me.news.adapter;

import android.content.Intent;
import android.widget.AbsListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class HotNewsAdapter extends CJAdapter<HashMap<String, String>> {

	private KJBitmap kjBitmap;

	public HotNewsAdapter(AbsListView view, Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
		kjBitmap=KJBitmapUtile.getInstance().getKjBitmap();
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {

		helper.setText(R.id.hot_title, item.get("news_title"));
		helper.setImageByUrl(kjBitmap, R.id.hot_img, item.get("thumb"));
		// Parts are joined by plain concatenation, so a missing key shows as null.
		helper.setText(R.id.hot_shop, item.get("news_source") + "   浏览:" +item.get("count_view")
				+ "   " + item.get("day"));
	}

	@Override
	protected void onItemClick(HashMap<String, String> item) {
		super.onItemClick(item);
		Intent intent = new Intent(mCxt, HotNewsDetailsActivity.class);
		// Passes the url string rather than a news_id.
		intent.putExtra("url", item.get("url"));
		mCxt.startActivity(intent);
	}

}
