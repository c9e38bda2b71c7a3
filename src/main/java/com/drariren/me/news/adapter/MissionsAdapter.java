/*
 * Renders mission entries in two modes fixed at construction: a general list and the user's own
 * missions (isMyMission). For each row, convert sets the type icon, the status label, the income
 * button and then the title, start time, price and count lines and image. A row click opens the
 * mission detail screen with the same mode flag. In own-missions mode the income view becomes a
 * button that opens MyinfoActivity for that entry.
 */
package com.drariren.me.news.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MyinfoActivity;
import com.drariren.me.news.entity.MissionEntity;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.utils.TMUtile;

import java.util.Collection;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

public class MissionsAdapter extends CJAdapter<MissionEntity> {

	/**
	 * Shared image loader from KJBitmapUtile, used for each row's picture.
	 */
	private KJBitmap bitmap;
	/**
	 * Switches the status label, income button, price line and count wording between the two
	 * modes.
	 */
	private boolean isMyMission=false;
	/**
	 * Defaults to the general-list mode.
	 */
	public MissionsAdapter(AbsListView view, Collection<MissionEntity> mDatas,
			int itemLayoutId) {
		this(view, mDatas, itemLayoutId, false);
	}
	
	public MissionsAdapter(AbsListView view, Collection<MissionEntity> mDatas,
			int itemLayoutId,boolean isMyMission) {
		super(view, mDatas, itemLayoutId);
		this.isMyMission=isMyMission;
		bitmap = KJBitmapUtile.getInstance().getKjBitmap();
	}

	@Override
	public void convert(AdapterHolder helper, MissionEntity item,
			boolean isScrolling) {
		//左侧类型标签
		TMUtile.setMissionTypeLable(item.adsType,
				helper.getView(R.id.mission_type_icon));
		//状态标签
		setMissionStatusLable(item, helper);
		//收益
		setMissionIncome(item, helper);
		//内容
		setMissionContent(item, helper);
	}

	private void setMissionIncome(final MissionEntity item, AdapterHolder helper) {
		// Only own-missions mode with adsType 1, 3, 6 or 12 shows the income view; every other
		// case hides it, so each bind sets its visibility.
		if (isMyMission) {
			switch (item.adsType) {
			case 1:
			case 3:
			case 6:
			case 12:
				TextView mission_income = helper
						.getView(R.id.mission_income);
				mission_income.setVisibility(View.VISIBLE);
				// The listener is rebuilt on every bind and captures this row's item, so a click
				// sends that item's taskId as a String under "touid" and its adsType.
				mission_income.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mCxt,MyinfoActivity.class);
						intent.putExtra("touid", item.taskId+"");
						intent.putExtra("ads_type", item.adsType);
						mCxt.startActivity(intent);
					}
				});
				break;
			default:
				// 其余任务全部默认不显示
				helper.setVisible(R.id.mission_income, false);
				break;
			}
		} else {
			helper.setVisible(R.id.mission_income, false);
		}
	}

	private void setMissionContent(MissionEntity item, AdapterHolder helper) {
		helper.setText(R.id.mission_title, item.adsName);
		helper.setText(R.id.mission_start_time, "开始时间："+ item.startTime);
		String content = "";
		String price = "";
		if (isMyMission) {
			price = "我的收益：￥" + item.income;
			// Types 1, 3, 6, 11 and 12 label freeTimes as valid times, others as remaining times;
			// type 11 gets this wording but not the income button.
			if (item.adsType == 1||item.adsType == 3 || item.adsType == 11 || item.adsType == 12 || item.adsType == 6) {
				content = "有效次数：" + item.freeTimes + "次";
			} else {
				content = "剩余次数：" + item.freeTimes + "次";
			}
			// "我的收益：" is five characters, so 5 and price.length() - 5 cover the rest; e.g. income
			// 3.5 gives "我的收益：￥3.5" of length 9, passing 5 and 4 for "￥3.5".
			TMUtile.setText(
					helper.getView(R.id.mission_price), price,
					5, price.length() - 5, mCxt.getResources().getColor(
							R.color.theme_color));
		} else {
			content = "剩余次数：" + item.freeTimes + "次";
			// "任务单价：" is also five characters long, so the same offset 5 skips it.
			price = "任务单价：" + item.adsPrice + "元/次";
			TMUtile.setText(
					helper.getView(R.id.mission_price), price,
					5, price.length() - 5, mCxt.getResources().getColor(
							R.color.theme_color));
		}
		// Both count prefixes are five characters too; e.g. freeTimes 12 gives "剩余次数：12次" of
		// length 8, passing 5 and 3 for "12次".
		TMUtile.setText(
				helper.getView(R.id.mission_remain_times), content,
				5, content.length() - 5, mCxt.getResources().getColor(
						R.color.theme_color));
		helper.setImageByUrl(bitmap, R.id.mission_img, item.adsPic);
	}

	private void setMissionStatusLable(MissionEntity item, AdapterHolder helper) {
		TextView mission_status = helper.getView(R.id.mission_status);
		
		// Only isOn -2 and 1 show a label. Other values hide it, also on a recycled row.
		switch (item.isOn) {
		case -2:
			mission_status.setVisibility(View.VISIBLE);
			mission_status.setText("已结束");
			mission_status.setBackgroundResource(R.drawable.common_circle_bg_gray);
			break;
		
		case 1:
			// A completed mission hides the label in both modes; the "未完成" badge appears only in
			// the general list.
			if (item.isdone == 1) {//1为完成
				mission_status.setVisibility(View.INVISIBLE);
			}else{
				if (!isMyMission) {
					mission_status.setVisibility(View.VISIBLE);
					mission_status.setText("未完成");
					mission_status.setBackgroundResource(R.drawable.common_circle_bg_theme);
				}else{
					mission_status.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			mission_status.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		try {
			// The entity comes from the row's R.id.bean tag, and a row without it does nothing;
			// any exception here, such as a tag of another type, is only logged.
			if(view.getTag(R.id.bean)!=null){
				MissionEntity mission=(MissionEntity) view.getTag(R.id.bean);
				TMUtile.startMissionDetailUI(mCxt, mission.adsType,
						mission.adsId, isMyMission);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

}
