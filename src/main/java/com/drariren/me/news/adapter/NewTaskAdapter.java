/*
 * Lists tasks given as maps with name, reward, status and icon. On a row click, a task whose
 * status is not "1" launches the activity whose class name is stored under "class", optionally
 * with a mission type.
 */
package com.drariren.me.news.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.TMUtile;

import java.util.Collection;
import java.util.HashMap;

import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

@SuppressLint("ResourceAsColor")
public class NewTaskAdapter extends CJAdapter<HashMap<String, String>> implements
		AdapterView.OnItemClickListener {

	public NewTaskAdapter(AbsListView view,
			Collection<HashMap<String, String>> mDatas, int itemLayoutId) {
		super(view, mDatas, itemLayoutId);
	}

	@Override
	public void convert(AdapterHolder helper, HashMap<String, String> item,
			boolean isScrolling) {
		helper.setText(R.id.tagname, item.get("name"));
		TextView textview = (TextView) helper.getView(R.id.money);
		// 1 and money.length() - 1 cover everything after the leading "+"; e.g. money "2.50" gives
		// "+￥2.50", length 6, passing 1 and 5 for "￥2.50".
		String money = "+￥" + item.get("money");
		TMUtile.setText(textview, money, 1, money.length() - 1);
		String status = item.get("mission_status");
		TextView msg = (TextView) helper.getView(R.id.msg);
		TextView tvstatus = (TextView) helper.getView(R.id.status);
		// Only the exact status "-1" counts as unfinished; null or any other value takes the
		// finished branch.
		if ("-1".equals(status)) {//未完成
			msg.setBackgroundResource(R.color.theme_color);
			tvstatus.setEnabled(true);
			tvstatus.setText("未完成");
		} else {
			msg.setBackgroundResource(R.color.tinge_color);
			tvstatus.setEnabled(false);
			tvstatus.setText("已完成");
			// The finished branch also turns off clicks on the whole row view.
			helper.getConvertView().setClickable(false);
		}
		helper.setImageByUrl(KJBitmapUtile.getInstance().getKjBitmap(),
				R.id.icon, item.get("imageurl"));
	}

	@Override
	protected void onItemClick(View view, HashMap<String, String> item) {
		super.onItemClick(view, item);
		String mission_status = item.get("mission_status");
		// Here only status "1" is treated as done, while convert treats anything but "-1" as done,
		// so "-1", null and other values all try to launch.
		if ("1".equals(mission_status)) {
			view.setClickable(false);
		} else {
			Intent intent;
			try {
				// Class.forName resolves the stored class name at click time, so a name this build
				// lacks ends in the update toast below.
				intent = new Intent(mCxt, Class.forName(item.get("class")));
				// The optional "param" value is passed on as the int "mission_type" extra
				// (MissionListActivity reads it with getIntExtra).
				if (item.containsKey("param")) {
					// A non-numeric "param" throws NumberFormatException, which the generic catch
					// only logs, so no activity starts.
					intent.putExtra("mission_type", Integer.parseInt(item.get("param")));
				}
				mCxt.startActivity(intent);
			} catch (ClassNotFoundException e) {
				
				Toast.makeText(mCxt, "体验新任务,请更新到最新版本!", Toast.LENGTH_LONG).show();
				KJLoger.exception(e);
			}catch(Exception e){
				KJLoger.exception(e);
			}
		}
	}
}
