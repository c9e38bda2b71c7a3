/*
 * Builds ListView rows for news items held as maps, choosing a layout from each row's viewType:
 * text only, one thumbnail, or three thumbnails. The constructor fetches the shared KJBitmap
 * loader and the inflater and computes a thumbnail size that getView applies to every image.
 * getView reads title, source, view count and day from the map, loads thumbnail URLs through
 * KJBitmap, and makes the whole row open HotNewsDetailsActivity with the row's news_id. refresh
 * swaps the list and redraws.
 */
package com.drariren.me.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.HotNewsDetailsActivity;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.ArrayList;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 资讯列表适配
 * 
 */
public class HotInfoAdapter extends BaseAdapter {
	/**
	 * Row map key holding an Integer; 1003 picks the text-only row, 1001 the single-thumbnail row
	 * and any other value the three-thumbnail row.
	 */
	public static final String VIEW_TYPE = "viewType";
	public static final int LIST_ITEM_1 = 1001;
	public static final int LIST_ITEM_2 = 1002;
	public static final int LIST_ITEM_0 = 1003;
	public static final int TYPE_COUNT = 3;
 
	private ArrayList<Map<String, Object>> list = null;
	private Activity aty;
	/**
	 * Shared image loader from KJBitmapUtile, used to fill image views from URL strings.
	 */
	private KJBitmap kjBitmap;
	/**
	 * Static, so each new adapter's constructor replaces the inflater used by every instance.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Margin, width and height in pixels; w and h are set on each thumbnail's layout params.
	 */
	int mar, w, h;
	/**
	 * Scratch field overwritten by each getView call with the current row's type.
	 */
	private int type;
	
	public HotInfoAdapter(ArrayList<Map<String, Object>> list, Activity aty) {
		this.list = list;
		this.aty = aty;
		kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
		inflater = (LayoutInflater) aty
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mar = DensityUtils.dip2px(aty, 3);
		w = (int) ((Constans.SCREEN_WIDTH - DensityUtils.dip2px(aty, 10)) / 3.0F -mar*2);		
		h=(int)(w*0.65);
	}

	@Override
	public int getItemViewType(int position) {
		return (int) list.get(position).get(VIEW_TYPE);
	}

	@Override
	public int getCount() {
		
		// A null list throws here, so the list must be set before the ListView asks for a count.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 每次都新建条目视图，不复用 convertView
		View view = null;
		// Final copy for the click listeners, which read the row at click time from whatever list
		// refresh last set.
		final int index = position;
		ListItemViewHolder1 holder = null;
		ListItemViewHolder2 holder2 = null;
		ListItemViewHolder0 holder0 = null;
		type = getItemViewType(position);
		if (type == LIST_ITEM_0) {
			if (view == null) {
				holder0 = new ListItemViewHolder0();
				view = inflater.inflate(R.layout.list_item_news_00, null);
				holder0.news_title = (TextView) view
						.findViewById(R.id.news_title);
				holder0.news_source = (TextView) view
						.findViewById(R.id.news_source);
				holder0.news_count = (TextView) view
						.findViewById(R.id.news_count);
				holder0.news_time = (TextView) view.findViewById(R.id.news_time);
				view.setTag(holder0);
			} else {
				holder0 = (ListItemViewHolder0) view.getTag();
			}
			// The (String) casts throw if a value is not a String; count_view is concatenated
			// instead, so any type prints and a missing one prints null after the 浏览: label.
			holder0.news_title.setText((String) list.get(position).get(
					"news_title"));

			holder0.news_count.setText("浏览:"+list.get(position).get("count_view"));
	
			holder0.news_time.setText((String) list.get(position).get("day"));
			// news_id is unboxed with (int), so it must hold an Integer; a missing one throws when
			// the row is clicked.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(aty, HotNewsDetailsActivity.class);
					 intent.putExtra("news_id", (int)list.get(index).get("news_id"));
					aty.startActivity(intent);
				}
			});
			return view;
			
		} else if (type == LIST_ITEM_1) {
			if (view == null) {
				holder = new ListItemViewHolder1();
				view = inflater.inflate(R.layout.list_item_news_01, null);
				holder.news_img = (ImageView) view.findViewById(R.id.news_img);
				// The cast requires news_img's parent in list_item_news_01 to be a RelativeLayout;
				// the image is then fixed at w by h.
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.news_img
						.getLayoutParams();
				p.height = h;
				p.width = w;
				holder.news_img.setLayoutParams(p);
				holder.news_title = (TextView) view
						.findViewById(R.id.news_title);
				holder.news_count = (TextView) view
						.findViewById(R.id.news_count);
				holder.news_time = (TextView) view.findViewById(R.id.news_time);
				view.setTag(holder);
			} else {
				holder = (ListItemViewHolder1) view.getTag();
			}
			// thumb1 supplies this row's single image URL.
			kjBitmap.display(holder.news_img, (String) list.get(position).get(
					"thumb1"));
			holder.news_title.setText((String) list.get(position).get(
					"news_title"));
			holder.news_count.setText("浏览:"+list.get(position).get("count_view"));
			holder.news_time.setText((String) list.get(position).get("day"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(aty, HotNewsDetailsActivity.class);
					intent.putExtra("news_id", (int)list.get(index).get("news_id"));
					aty.startActivity(intent);
				}
			});
			return view;
		} else {
			if (view == null) {
				holder2 = new ListItemViewHolder2();
				view = inflater.inflate(R.layout.list_item_news_02, null);
				holder2.thumb1 = (ImageView) view.findViewById(R.id.thumb1);
				holder2.thumb2 = (ImageView) view.findViewById(R.id.thumb2);
				holder2.thumb3 = (ImageView) view.findViewById(R.id.thumb3);
				// All three thumbnails get the same w by h size so three fit across the row.
				RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) holder2.thumb1
						.getLayoutParams();
				p1.height = h;
				p1.width = w;
				holder2.thumb1.setLayoutParams(p1);
				RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder2.thumb2
						.getLayoutParams();
				p2.height = h;
				p2.width = w;
				holder2.thumb2.setLayoutParams(p2);
				RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) holder2.thumb3
						.getLayoutParams();
				p3.height = h;
				p3.width = w;
				holder2.thumb3.setLayoutParams(p3);

				holder2.news_title = (TextView) view
						.findViewById(R.id.news_title);
				holder2.news_source = (TextView) view
						.findViewById(R.id.news_source);
				holder2.news_count = (TextView) view
						.findViewById(R.id.news_count);
				holder2.news_time = (TextView) view
						.findViewById(R.id.news_time);
				view.setTag(holder2);
			} else {
				holder2 = (ListItemViewHolder2) view.getTag();
			}
			kjBitmap.display(holder2.thumb1, (String) list.get(position).get(
					"thumb1"));
			kjBitmap.display(holder2.thumb2, (String) list.get(position).get(
					"thumb2"));
			kjBitmap.display(holder2.thumb3, (String) list.get(position).get(
					"thumb3"));

			holder2.news_title.setText((String) list.get(position).get(
					"news_title"));
			// Only this layout fills news_source.
			holder2.news_source.setText((String) list.get(position).get(
					"news_source"));
			holder2.news_count.setText("浏览:"+list.get(position).get("count_view"));
			holder2.news_time.setText((String) list.get(position).get("day"));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(aty, HotNewsDetailsActivity.class);
					intent.putExtra("news_id", (int)list.get(index).get("news_id"));
					aty.startActivity(intent);
				}
			});
			return view;
		}
		

	}

	/**
	 * Replaces the list reference and redraws; the click listeners read the new list as well.
	 */
	public void refresh(ArrayList<Map<String, Object>> list) {
		this.list = list;
		this.notifyDataSetChanged(); // 实现数据绑定
	}

	/**
	 * Views of the single-thumbnail row, looked up once and stored as the row's tag.
	 */
	class ListItemViewHolder1 {
		TextView news_title;
		TextView news_source;
		ImageView news_img;
		TextView news_count;;
		TextView news_time;
	}
	class ListItemViewHolder0 {
		TextView news_title;
		TextView news_source;
		TextView news_count;;
		TextView news_time;
	}
	class ListItemViewHolder2 {
		TextView news_title;
		TextView news_source;
		ImageView thumb1;
		ImageView thumb2;
		ImageView thumb3;
		TextView news_count;
		TextView news_time;
	}

}
