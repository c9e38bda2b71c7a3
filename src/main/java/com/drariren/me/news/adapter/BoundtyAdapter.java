/*
 * Shows invitation reward tiers. Each row has an icon for the tier's state, the invite count, the
 * reward and the remaining places, and the user can highlight one claimable tier. A null or empty
 * list still yields one row, a grey "暂无数据" text view. Each bound row stores its entity under the
 * R.id.entity tag. onItemClick, used as the list's item click listener, reads that tag to decide
 * whether a tap counts. It moves the highlight from the previous view and reports the entity id to
 * OnItemSelectCallback; setFocus turns this on or off.
 */
package com.drariren.me.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.entity.BoundtyEntity;
import com.drariren.me.news.utils.TMUtile;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 邀请奖励列表适配器
 */
public class BoundtyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    private Context context;
    private ArrayList<BoundtyEntity> entities;
    private OnItemSelectCallback callback;
    /**
     * Starts true, so taps select tiers until setFocus(false) is called.
     */
    private boolean isFocus = true;

    public BoundtyAdapter(Context context, ArrayList<BoundtyEntity> entities) {
        this.entities = entities;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reports one row when there is no data, so getView can return the placeholder text.
        return entities == null || entities.size() == 0 ? 1 : entities.size();
    }

    @Override
    public Object getItem(int i) {
        // Items are not looked up by position; click handling reads the entity from the row's tag
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            if (entities == null || entities.size() == 0) {
                TextView emptyView = new TextView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                emptyView.setLayoutParams(params);
                emptyView.setText("暂无数据");
                emptyView.setTextColor(0xFF7D7D7D);
                return emptyView;
            }

            Hoder hoder;
            BoundtyEntity entity = entities.get(position);

            // The tag check also catches a recycled placeholder TextView, which has no holder tag,
            // so it is inflated afresh instead of cast to Hoder.
            if (convertView == null || convertView.getTag() == null) {
                hoder = new Hoder();
                convertView = LayoutInflater.from(context).inflate(R.layout.boundty_item, null);
                hoder.icon = (ImageView) convertView.findViewById(R.id.boundty_icon);
                hoder.remainNumTv = (TextView) convertView.findViewById(R.id.boundty_remain_num);
                hoder.inviteNumTv = (TextView) convertView.findViewById(R.id.boundty_invite_num);
                hoder.rewardTv = (TextView) convertView.findViewById(R.id.boundty_award);
                convertView.setTag(hoder);
            } else {
                hoder = (Hoder) convertView.getTag();
            }

            // A keyed tag separate from the holder tag, so onItemClick can read the entity from
            // the clicked view.
            convertView.setTag(R.id.entity, entity);
           // Icon order: a claimed tier (isGet 1) first; then unclaimed with isNeed 1 and
           // remain_num above 0; any other case, e.g. isGet 0 with remain_num 0, gets the third
           // icon.
           if (entity.isGet == 1) {
                hoder.icon.setImageResource(R.drawable.boundty_01);
            } else if (entity.isGet == 0 && entity.isNeed == 1 && entity.remain_num > 0) {
                hoder.icon.setImageResource(R.drawable.boundty_02);
            } else {
                hoder.icon.setImageResource(R.drawable.boundty_03);
            }

            // Passes 5, just past the four-character label and its space, and the digit count of
            // the number, e.g. 2 for invite_num 10.
            TMUtile.setText(hoder.inviteNumTv, "邀请人数 " + entity.invite_num + "人", 5, (entity.invite_num + "").length());
            TMUtile.setText(hoder.rewardTv, "红包奖励 " + entity.reward + "元", 5, (entity.reward + "").length());

            hoder.remainNumTv.setText("剩余名额 " + entity.remain_num);

            // Green only for tiers that are needed and not yet claimed, grey otherwise.
            if (entity.isNeed == 1 && entity.isGet == 0) hoder.remainNumTv.setTextColor(0xFF3EC926);
            else hoder.remainNumTv.setTextColor(0xFF7D7D7D);

            // Reset on each bind, so a recycled row does not keep the highlight drawable.
            convertView.setBackgroundColor(Color.WHITE);

            return convertView;
        } catch (Exception e) {
            KJLoger.exception(e);
        }

        return convertView;
    }

    public void setData(ArrayList<BoundtyEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    public void setCallback(OnItemSelectCallback callback) {
        this.callback = callback;
    }

    public void setFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    /**
     * The currently highlighted row; the next counted tap turns it back to white.
     */
    private View selectedView = null;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // With focus off, taps are ignored and the highlight stays.
            if (isFocus) {
                BoundtyEntity entity = (BoundtyEntity) view.getTag(R.id.entity);
                // Taps on the placeholder row, which has no entity tag, or on tiers with isNeed 0
                // return early and leave the current highlight.
                if (entity == null || entity.isNeed == 0) return;
                if (selectedView != null) {
                    selectedView.setBackgroundColor(Color.WHITE);
                }
                view.setBackgroundResource(R.drawable.boundty_item_bg);
                selectedView = view;

                if (callback != null) callback.onItemSelect(entity.id);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    public interface OnItemSelectCallback {
        void onItemSelect(int entityId);
    }

    private class Hoder {
        ImageView icon;
        TextView remainNumTv;
        TextView inviteNumTv;
        TextView rewardTv;
    }
}
