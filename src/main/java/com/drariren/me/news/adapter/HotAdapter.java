/*
 * Binds a list of news rows, each a map whose viewType entry picks one of four row layouts, into a
 * RecyclerView, and asks a listener for more rows when the user scrolls to the end. The
 * constructor sizes thumbnails once from the screen width and hands w, h and mar to the image
 * holders. onCreateViewHolder builds the holder for the type that getItemViewType reads, and
 * onBindViewHolder passes it the row map. A private scroll listener shares isScrolling with the
 * adapter and uses the layout manager captured at construction to call loadMore when the last item
 * is fully visible.
 */
package com.drariren.me.news.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.holder.News00Holder;
import com.drariren.me.news.adapter.holder.News01Holder;
import com.drariren.me.news.adapter.holder.News02Holder;
import com.drariren.me.news.adapter.holder.NewsHeaderHolder;
import com.drariren.me.news.adapter.holder.TMHolder;
import com.drariren.me.news.config.Constans;

import java.util.ArrayList;
import java.util.Map;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 资讯列表适配
 */
public class HotAdapter extends RecyclerView.Adapter<TMHolder> {

	 /**
	  * Key in each row map whose value must be an Integer equal to one of the four type constants
	  * below; getItemViewType unboxes it, so a missing or non-Integer value throws.
	  */
	 public static final String VIEW_TYPE = "viewType";
    public static final int LIST_HEADER = 1000;
    public static final int LIST_ITEM_1 = 1001; 
    public static final int LIST_ITEM_2 = 1002; 
    public static final int LIST_ITEM_0 = 1003;  
   
    private ArrayList<Map<String, Object>> list = null;
    private Activity aty;

    /**
     * Margin, thumbnail width and thumbnail height in pixels, fixed in the constructor and shared
     * by the image holders.
     */
    int mar, w, h;
    protected RecyclerView mRecyclerView;

    /**
     * Set true by any dragging or settling state and by a downward onScrolled; set false by an
     * onScrolled with zero or negative dy, which blocks loadMore.
     */
    protected boolean isScrolling;
    
    public HotAdapter(ArrayList<Map<String, Object>> list, Activity aty,RecyclerView recyclerView) {
        this.list = list;
        this.aty = aty;
        this.mRecyclerView = recyclerView;
        mar = DensityUtils.dip2px(aty, 3);
        // Three thumbnails fit across the screen minus 10dp, each less a margin on both sides;
        // e.g. with a 1080 px screen and dip2px giving 9 for 3dp and 30 for 10dp, w = (1080 - 30)
        // / 3 - 18 = 332 and h = (int)(332 * 0.65) = 215.
        w = (int) ((Constans.SCREEN_WIDTH - DensityUtils.dip2px(aty, 10)) / 3.0F - mar * 2);
        h = (int) (w * 0.65);
        // Without a RecyclerView no scroll listener is added and mManager stays null, so loadMore
        // is never triggered.
        if (mRecyclerView != null) {
            mManager = mRecyclerView.getLayoutManager();
            mRecyclerView.addOnScrollListener(new OnScrollListener());
        }
    }
    
    @Override
    public TMHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	TMHolder holder = null;
        // A viewType outside the four constants matches no case and null is returned.
        switch (viewType) {
            case LIST_HEADER:
                // The header is inflated with no parent, so the root layout params from its XML
                // are not applied; the item rows pass parent with attachToRoot false to keep
                // theirs.
                holder = new NewsHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_news, null),aty);
                break;
                
            case LIST_ITEM_1:
                holder = new News01Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_01, parent, false),aty,w,h);
                break;
                
            case LIST_ITEM_2:
                holder = new News02Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_02, parent, false),aty,w,h,mar);
                break;
                
            case LIST_ITEM_0:
                holder = new News00Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_00, parent, false),aty);
                break;
                
        }
        return holder;
    }
    
    @Override
    public void onBindViewHolder(TMHolder holder, int position) {
        // The holder made for this position's type receives the whole row map.
        holder.bindView(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (int) list.get(position).get(VIEW_TYPE);
    }
    
    /**
     * Replaces the list reference rather than copying rows, then redraws every row.
     */
    public void refresh(ArrayList<Map<String, Object>> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }
    
    //加载更多
    protected RecyclerView.LayoutManager mManager;
    /**
     * Optional; while it is null the end-of-list check calls nothing.
     */
    protected OnLoadmoreListener mLoadmoreListener;
    public void setmLoadmoreListener(OnLoadmoreListener mLoadmoreListener) {
        this.mLoadmoreListener = mLoadmoreListener;
    }
    
    /**
     * 加载更多监听
     */
    public interface OnLoadmoreListener{
        public void loadMore();
    }
    
    /**
     * Reads mManager and isScrolling from the adapter; both handleLoadMore overloads run the same
     * end-of-list test.
     */
    private class OnScrollListener extends RecyclerView.OnScrollListener{
        int lastVisibleItem,totalItemCount;
        public OnScrollListener() {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // On stop, the end check uses the isScrolling value left by the last onScrolled, so
            // stopping after an upward scroll does not load.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //滚动停止
                if(mManager instanceof LinearLayoutManager){
                	handleLoadMore((LinearLayoutManager)mManager);
                }else if(mManager instanceof GridLayoutManager){
                	handleLoadMore((GridLayoutManager)mManager);
                }
            }else{
                //手势滚动和惯性滚动做上拉加载更多的判断
                isScrolling=true;
            }
        }
        
        private void handleLoadMore(LinearLayoutManager lm){
        	lastVisibleItem=lm.findLastCompletelyVisibleItemPosition();
          //手势滚动和惯性滚动过程中
      	     totalItemCount =lm.getItemCount();
             // Passes only when the last item is completely visible, e.g. 20 items and last
             // complete position 19; with no items both sides are -1 and it also passes. Since
             // onScrolled and the idle state both run it, loadMore can be called several times
             // while the end stays in view.
             if(lastVisibleItem == (totalItemCount -1) && isScrolling && mLoadmoreListener!=null){
                 mLoadmoreListener.loadMore();
             }
        }
        
        private void handleLoadMore(GridLayoutManager lm){
        	lastVisibleItem=lm.findLastCompletelyVisibleItemPosition();
          //手势滚动和惯性滚动过程中
      	     totalItemCount =lm.getItemCount();
             if(lastVisibleItem == (totalItemCount -1) && isScrolling && mLoadmoreListener!=null){
                 mLoadmoreListener.loadMore();
             }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a positive dy keeps isScrolling set; the end check then runs on every scroll
            // event.
            if (dy>0){
                isScrolling=true;
            }else{
                isScrolling=false;
            }
            if(mManager instanceof LinearLayoutManager){
            	handleLoadMore((LinearLayoutManager)mManager);
            }else if(mManager instanceof GridLayoutManager){
            	handleLoadMore((GridLayoutManager)mManager);
            }
        }
    }
    
}
