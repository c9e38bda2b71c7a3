package com.drariren.me.news.widget.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.util.List;

/**
 * 我的频道适配器。直接修改传入的列表；前两个频道固定，不能移动。
 */
public class DragAdapter extends BaseAdapter {

    /** 固定频道个数（位置 0、1） */
    static final int FIXED_COUNT = 2;

    private Context context;
    private List<ChannelItem> channelList;
    /** false 时最后一个条目只占位不显示（等待飞入动画结束） */
    private boolean isVisible = true;
    /** 等待移除的位置 */
    private int removePosition = -1;
    /** 拖动中的位置，只占位不显示 */
    private int holdPosition = -1;
    private boolean isEditAble = false;

    public DragAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text_item);
        boolean hidden = position == holdPosition || (!isVisible && position == getCount() - 1);
        text.setText(hidden ? "" : getItem(position).getName());
        if (isEditAble && position < FIXED_COUNT) {
            text.setTextColor(0xFFAAAAAA);
            text.setBackgroundColor(0xFFF2F2F2);
        } else if (isEditAble) {
            text.setTextColor(0xFF333333);
            text.setBackgroundColor(0xFFFBE3DF);
        } else {
            text.setTextColor(0xFF333333);
            text.setBackgroundColor(0xFFF2F2F2);
        }
        return convertView;
    }

    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /** 只记下位置，remove() 时才真正移除 */
    public void setRemove(int position) {
        removePosition = position;
    }

    public void remove() {
        if (removePosition >= 0 && removePosition < channelList.size()) {
            channelList.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public void setEditAble(boolean editAble) {
        isEditAble = editAble;
        notifyDataSetChanged();
    }

    /** 拖动排序：把 from 位置的频道移到 to 位置 */
    void exchange(int from, int to) {
        ChannelItem item = channelList.remove(from);
        channelList.add(to, item);
        notifyDataSetChanged();
    }

    void setHoldPosition(int position) {
        holdPosition = position;
        notifyDataSetChanged();
    }
}
