/*
 * Generic RecyclerView adapter base that inflates one item layout for every view type and leaves
 * holder creation and binding to subclasses. It adds an optional item-click callback, list
 * mutation helpers and load-more detection. The constructor takes the layout manager from the
 * RecyclerView and registers a scroll listener. When scrolling goes idle with the last item fully
 * visible and the last recorded movement forward, that listener calls OnLoadmoreListener.loadMore.
 * The isScrolling flag is shared between that listener and subclasses. A listener set through
 * addOnScrollListener gets each event after the adapter's own handling.
 */
package com.drariren.me.news.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drariren.me.news.adapter.holder.TMHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecylerAdapter<T> extends RecyclerView.Adapter<TMHolder> {
    protected List<T> mData;
    //Item布局文件
    protected int layoutResId;
    protected RecyclerView mRecyclerView;
    protected OnItemClickListener onItemClickListener;
    protected RecyclerView.LayoutManager mManager;
    //加载更多Listener
    protected OnLoadmoreListener mLoadmoreListener;
    protected boolean isScrolling;
    //预留给使用Adapter提供滚动监听
    private RecyclerView.OnScrollListener mScrollListener;
    private ViewAdapter viewAdapter;

    /**
     * mManager is read only here, so the RecyclerView needs its layout manager before this
     * constructor runs. A null recyclerView disables load-more detection.
     */
    public BaseRecylerAdapter(List<T> mData, @LayoutRes int layoutResId, RecyclerView recyclerView) {
        this.mData = mData;
        this.layoutResId = layoutResId;
        mRecyclerView = recyclerView;
        viewAdapter = new ViewAdapter();
        if (mRecyclerView != null) {
            mManager = mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new OnScrollListener());
        }
    }

    @Override
    public TMHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout_ attributes on the item's root are not
        // applied.
        View view = View.inflate(parent.getContext(), layoutResId, null);
        final TMHolder holder = createHolder(view, viewType);
        // The click listener is attached only when setOnItemClickListener was called before this
        // holder was created; holders made earlier stay without it.
        if (onItemClickListener != null)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so the item matches the holder's current
                    // binding rather than the one at creation.
                    onItemClickListener.itemClick(v, getItem(holder.getPosition()));
                }
            });
        return holder;
    }

    @NonNull
    public abstract TMHolder createHolder(View view, int viewType);

    @Override
    public void onBindViewHolder(TMHolder holder, int position) {
        T data = getItem(position);
        bindHolder(holder, data);
    }

    protected abstract void bindHolder(TMHolder holder, T data);

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public T getItem(int position) {
        // Returns null only for a null list; an out-of-range position still throws from List.get.
        return mData == null ? null : mData.get(position);
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {
        int lastVisibleItem;
        int totalItemCount;

        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mManager instanceof LinearLayoutManager) {
                    handleLoadMore((LinearLayoutManager) mManager);
                } else if (mManager instanceof GridLayoutManager) {
                    handleLoadMore((GridLayoutManager) mManager);
                }
            } else
                isScrolling = true;
            //处理使用Adapter直接添加监听时事件
            if (mScrollListener != null)
                mScrollListener.onScrollStateChanged(recyclerView, newState);
        }

        private void handleLoadMore(LinearLayoutManager manager) {
            // Example: with 20 items, load-more fires only when item 19 is completely visible; a
            // partly visible last row does not count.
            lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            totalItemCount = manager.getItemCount();
            if (lastVisibleItem == (totalItemCount - 1) && isScrolling) {
                if (mLoadmoreListener != null) mLoadmoreListener.loadMore();
            }
        }

        private void handleLoadMore(GridLayoutManager manager) {
            lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
            totalItemCount = manager.getItemCount();
            if (lastVisibleItem == (totalItemCount - 1) && isScrolling) {
                if (mLoadmoreListener != null) mLoadmoreListener.loadMore();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only positive deltas count, so a final move back toward the start clears the flag
            // and no load-more fires at the next idle.
            if (dx > 0 || dy > 0) isScrolling = true;
            else isScrolling = false;
            //处理使用Adapter直接添加监听时事件
            if (mScrollListener != null)
                mScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    public void refresh(ArrayList<T> mData) {
        // A null argument becomes an empty list, so later insertData and removeData calls find a
        // list to work on.
        this.mData = mData == null ? new ArrayList<T>() : mData;
        notifyDataSetChanged();
    }

    public void insertData(T data) {
        // Appends and notifies that single index, e.g. a fifth item is announced at position 4.
        mData.add(data);
        notifyItemInserted(mData.size()-1);
    }

    /**
     * Removes the first element equal to data and notifies its index; nothing changes when no
     * element matches.
     */
    public void removeData(T data) {
        int count = mData.size();
        for (int i = 0; i < count; i++) {
            if (data.equals(mData.get(i))) {
                mData.remove(data);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void setmLoadmoreListener(OnLoadmoreListener mLoadmoreListener) {
        this.mLoadmoreListener = mLoadmoreListener;
    }

    public void removeData(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    public interface OnLoadmoreListener {
        void loadMore();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * This T is separate from the adapter's T; the field holds a raw type, so itemClick receives
     * getItem's result unchecked.
     */
    public interface OnItemClickListener<T> {
        void itemClick(View v, T data);
    }

    /**
     * 只使用Adapter的时候，可以通过该方法设置滚动监听，由Adapter分发滚动事件
     *
     * @param l 滚动监听
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener l) {
        // Only one extra listener is kept; a second call replaces the first.
        mScrollListener = l;//监听转移到Adapter中分发，适用于只是用Adapter的时候
    }
}
