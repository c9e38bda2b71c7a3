/*
 * Base list adapter that binds a collection to rows built through AdapterHolder. It adds a
 * placeholder row when the data is empty and can add one extra footer row after the items.
 * Subclasses implement convert to fill a row, and getView tags each item row with its item so
 * onItemClick can pass it to two overridable click hooks. It also acts as a scroll listener: it
 * tracks isScrolling for convert, rebinds rows when scrolling stops and forwards events to one
 * extra listener. refresh swaps in new data on the UI thread.
 */
package org.kymjs.kjframe.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.kymjs.kjframe.R;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * ClassName: CJAdapter.java
 * Description:通用列表适配器，支持空数据视图、底部视图及滚动状态监听
 */

public abstract class CJAdapter<T> extends BaseAdapter implements OnItemClickListener, OnScrollListener {
    /**
     * Construction and refresh both replace a null collection with an empty list.
     */
    public Collection<T> mDatas;
    protected AbsListView mList;
    protected Activity mCxt;
    protected final int mItemLayoutId;
    protected LayoutInflater mInflater;
    /**
     * True while the list is not idle; passed to convert on each bind.
     */
    protected boolean isScrolling;
    private boolean isHideEmptyView = false;
    // 是否显示底部view
    private boolean isShowBottomView = false;
    /**
     * Single extra scroll listener; addOnScrollListener replaces any earlier one.
     */
    private OnScrollListener listener;

    public CJAdapter(AbsListView view, Collection<T> mDatas, int itemLayoutId) {
        this.mDatas = mDatas == null ? new ArrayList<T>(0) : mDatas;
        this.mItemLayoutId = itemLayoutId;
        this.mList = view;
        // The list's context must be an Activity, because refresh needs runOnUiThread; any other
        // context fails this cast.
        this.mCxt = (Activity) view.getContext();
        this.mInflater = LayoutInflater.from(mCxt);
    }

    /**
     * 向UI发送消息，数据或界面更新
     */
    public synchronized void refresh(Collection<T> datas) {
        if (datas == null) {
            datas = new ArrayList<T>(0);
        }
        final Collection<T> data = datas;
        // synchronized covers only posting the runnable. The data swap and notifyDataSetChanged
        // happen later on the UI thread, where the list reads the adapter.
        mCxt.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mDatas = data;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 拓展方法，增加Scroll事件
     */
    public void addOnScrollListener(OnScrollListener l) {
        listener = l;
    }

    /**
     * 获得当前显示的项数
     */
    @Override
    public int getCount() {
        // 先判断当前mDatas里是否有值
        return ((mDatas == null || mDatas.size() == 0) && !isHideEmptyView) ? 1 : isShowBottomView ? mDatas.size() + 1 : mDatas.size();
    }

    /**
     * 获得当前项
     */
    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        T item = null;
        if (mDatas == null || mDatas.size() == 0) {
            return item;
        }
        // A List is indexed directly. A Set is copied into a new list on each call, so the order
        // follows the set's iteration order and each lookup is linear. Any other collection type
        // yields null.
        if (mDatas instanceof List) {
            item = ((List<T>) mDatas).get(position);
        } else if (mDatas instanceof Set) {
            item = new ArrayList<T>(mDatas).get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获得view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data, getCount reports 1 if the placeholder is shown, so that row is the
        // empty-state view, and reports 0 if it is hidden. This check runs before the footer
        // check, so no footer appears for empty data.
        if (mDatas == null || mDatas.size() == 0) {
            if (!isHideEmptyView) {
                convertView = initEmptyView();
            }
            return convertView;
        }
        // With the footer on, getCount is size + 1. For 3 items, position 3 is the footer and
        // positions 0 to 2 are items, so getItem is never asked for the footer position.
        if (isShowBottomView && position == getCount() - 1) {
            // A new footer view is built on each call rather than reusing convertView.
            convertView = initBottomView();
        } else {
            final T item = getItem(position);
            final AdapterHolder viewHolder = getViewHolder(position, convertView, parent);
            convert(viewHolder, item, isScrolling, position);
            convertView = viewHolder.getConvertView();
            // onItemClick reads this tag back; placeholder and footer rows get no tag.
            convertView.setTag(R.id.bean, item);
        }
        return convertView;
    }

    protected View initBottomView() {
        TextView bootomView = new TextView(mCxt);
        // 70 dp tall, converted to pixels for the screen density.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(mCxt, 70));
        bootomView.setLayoutParams(params);
        bootomView.setGravity(Gravity.CENTER);
        return bootomView;
    }

    private AdapterHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        // Passes the recycled view, parent, item layout id and position to AdapterHolder.get.
        return AdapterHolder.get(convertView, parent, mItemLayoutId, position);
    }

    public abstract void convert(AdapterHolder helper, T item, boolean isScrolling);

    /**
     * The default overload fetches the item again by position and drops the position; subclasses
     * that need the position override this overload.
     */
    public void convert(AdapterHolder helper, T item, boolean isScrolling, int position) {
        convert(helper, getItem(position), isScrolling);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // On reaching idle, the flag is cleared and rows are rebound, so convert runs again with
        // isScrolling false.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
        // Forwarded after the adapter's own handling.
        if (listener != null) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (listener != null) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 当数据为空时的view
     */
    protected View initEmptyView() {
        TextView emptyView = new TextView(mCxt);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(params);
        // 100 raw pixels above and below, not scaled by density.
        emptyView.setPadding(0, 100, 0, 100);
        emptyView.setText("暂无数据");
        emptyView.setGravity(Gravity.CENTER);
        return emptyView;
    }

    /**
     * 扩展方法，为每一项设置点击事件
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both hooks receive the item tagged in getView. Placeholder and footer rows carry no tag,
        // so clicking them passes null.
        onItemClick((T) view.getTag(R.id.bean));
        onItemClick(view, (T) view.getTag(R.id.bean));
    }

    /**
     * 扩展方法，为每一项设置点击事件
     */
    protected void onItemClick(T item) {

    }

    /**
     * 拓展方法，为每一项设置点击事件，方便缓存View
     */
    protected void onItemClick(View view, T tag) {

    }

    /**
     * 扩展方法，当没有数据时是否不显示空view
     */
    public void setHideEmptyView(boolean isHide) {
        // Read by getCount and getView, so the change shows after the next notifyDataSetChanged.
        this.isHideEmptyView = isHide;
    }

    /**
     * 扩展方法，设置是否显示底部view
     */
    public void setIsShowBottomView(boolean isShowBottomView) {
        // Changes getCount by one when data exists; the change shows after the next
        // notifyDataSetChanged.
        this.isShowBottomView = isShowBottomView;
    }

}
