/*
 * Plain BaseAdapter that shows rows of maps (avatar, user name, amount and date) using a view
 * holder; setData swaps the list and refreshes.
 */
package com.drariren.me.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.ArrayList;
import java.util.HashMap;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.RoundImageView;

public class SeckillAdapter extends BaseAdapter {

	private Activity activity;
    private ArrayList<HashMap<String,String>> data;    
    /**
     * Static, so one inflater is shared by all instances and replaced by each constructor call,
     * tied to the last activity passed in.
     */
    private static LayoutInflater inflater=null;
    private KJBitmap kjBitmap;

    public SeckillAdapter(Activity activity,
    		ArrayList<HashMap<String,String>> datas) {
        this.activity=activity;
        this.data=datas;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
    }
    
    /**
     * The list must not be null, because getCount calls size on it.
     */
    public void setData(ArrayList<HashMap<String,String>> data) {
    	this.data = data;
    	notifyDataSetChanged();
    }
    
    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the map; callers read row data from their own list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
    	View vi=convertView;
		Hoder hoder;      
        // A row is inflated only when no recycled view is given; the holder stored in the tag lets
        // later calls skip findViewById.
        if(vi==null){
        	hoder = new Hoder();
        	vi = inflater.inflate(R.layout.activity_seckill_get_list_item, null);
        	hoder.head_img = (RoundImageView)vi.findViewById(R.id.head_img);
        	hoder.username = (TextView)vi.findViewById(R.id.username);
        	hoder.money = (TextView)vi.findViewById(R.id.money);
        	hoder.time = (TextView)vi.findViewById(R.id.time);
        	vi.setTag(hoder);
        }else {
        	hoder = (Hoder)vi.getTag();
        }
        HashMap<String,String> postdata = data.get(position);
        String headimg_url = postdata.get("headimg");
        // Visibility is reset on every bind; the avatar loads from the "headimg" URL with
        // icon_nopic passed to display.
        hoder.head_img.setVisibility(View.VISIBLE);
        kjBitmap.display(hoder.head_img, headimg_url,0,0,R.drawable.icon_nopic);
        hoder.username.setText(postdata.get("username"));
        hoder.money.setText(postdata.get("money"));
        // The "date" key fills the time view.
        hoder.time.setText(postdata.get("date"));
        return vi;
    }
    
    class Hoder{
    	RoundImageView head_img;//头像
    	TextView username;//名称
    	TextView money;//金额
    	TextView time;//时间
    }
}
