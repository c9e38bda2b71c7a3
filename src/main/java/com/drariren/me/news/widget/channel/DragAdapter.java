/*
 * Extends OtherAdapter for the reorderable grid. In edit mode it greys out the fixed leading
 * channels, and it blanks the channel being dragged, whose picture DragGrid draws instead.
 */
package com.drariren.me.news.widget.channel;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * 我的频道适配器。直接修改传入的列表；前两个频道固定，不能移动。
 */
public class DragAdapter extends OtherAdapter {

    /** 固定频道个数（位置 0、1） */
    static final int FIXED_COUNT = 2;

    /** 拖动中的位置，只占位不显示 */
    private int holdPosition = -1;

    public DragAdapter(Context context, List<ChannelItem> channelList) {
        super(context, channelList);
    }

    @Override
    boolean isHidden(int position) {
        return position == holdPosition || super.isHidden(position);
    }

    @Override
    void paint(TextView text, int position) {
        if (isEditAble && position < FIXED_COUNT) {
            text.setTextColor(0xFFAAAAAA);
            text.setBackgroundColor(0xFFF2F2F2);
        } else {
            super.paint(text, position);
        }
    }

    /** 拖动排序：把 from 位置的频道移到 to 位置 */
    void exchange(int from, int to) {
        // Removing and then inserting shifts the items in between: moving 2 to 5 puts the item at
        // 5 and moves the old 3, 4 and 5 down one place.
        ChannelItem item = channelList.remove(from);
        channelList.add(to, item);
        notifyDataSetChanged();
    }

    void setHoldPosition(int position) {
        holdPosition = position;
        notifyDataSetChanged();
    }
}
