/*
 * Backs a channel grid with a list it shares with the caller and changes in place. Removal takes
 * two steps: setRemove stores a position, and remove() deletes it and refreshes, so the item stays
 * on screen until the caller is ready. setVisible(false) blanks the last cell, so an item can be
 * appended before its text is shown.
 */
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
 * 其它频道适配器（也是我的频道 DragAdapter 的基类）。直接修改传入的列表。
 */
public class OtherAdapter extends BaseAdapter {

    private Context context;
    List<ChannelItem> channelList;
    /** false 时最后一个条目只占位不显示（等待飞入动画结束） */
    private boolean isVisible = true;
    /** 等待移除的位置 */
    private int removePosition = -1;
    boolean isEditAble = false;

    public OtherAdapter(Context context, List<ChannelItem> channelList) {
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
        // The position doubles as the id, so ids change whenever the list is reordered or shrinks.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.subscribe_category_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.text_item);
        // A hidden cell gets empty text instead of being hidden, so the grid keeps its place and
        // size.
        text.setText(isHidden(position) ? "" : getItem(position).getName());
        paint(text, position);
        return convertView;
    }

    /** 只占位不显示的条目 */
    boolean isHidden(int position) {
        return !isVisible && position == getCount() - 1;
    }

    void paint(TextView text, int position) {
        text.setTextColor(0xFF333333);
        text.setBackgroundColor(isEditAble ? 0xFFFBE3DF : 0xFFF2F2F2);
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
        // An unset or out-of-range position is ignored. The marker is reset either way, so a
        // second remove() removes nothing but still refreshes.
        if (removePosition >= 0 && removePosition < channelList.size()) {
            channelList.remove(removePosition);
        }
        removePosition = -1;
        notifyDataSetChanged();
    }

    public void setVisible(boolean visible) {
        // Does not refresh the grid; the change shows on the next notifyDataSetChanged, such as
        // the one in addItem.
        isVisible = visible;
    }

    public void setEditAble(boolean editAble) {
        isEditAble = editAble;
        notifyDataSetChanged();
    }
}
