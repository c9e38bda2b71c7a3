/*
 * RecyclerView adapter that inflates one layout per row, rescales it once through ViewAdapter, and
 * hands the map at each position to NewPagHolder to bind.
 */
package com.drariren.me.news.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.holder.NewPagHolder;

import java.util.ArrayList;
import java.util.Map;

public class NewPagAdapter extends RecyclerView.Adapter<NewPagHolder> {
	private Activity mCtx;
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> mDatas;
	private ViewAdapter viewAdapter;
	public NewPagAdapter(ArrayList<Map<String, String>> data ,Activity context) {
		mDatas = data;
		mCtx = context;
		inflater = LayoutInflater.from(mCtx);
		// One ViewAdapter is reused for every row; its ratios come from the static config set by
		// ViewAdapter.init, and without it each view is left unscaled and the exception logged.
		viewAdapter = new ViewAdapter();
	}
	@Override
	public NewPagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.holder_new_pag, parent, false);
		// Scaling happens on creation, not on bind, so recycled rows are not scaled twice; the
		// inflated root has no parent yet and is skipped by ViewAdapter.
		viewAdapter.startAdapter(view, ViewAdapter.UNIT.DIP);
		return new NewPagHolder(view ,mCtx);
	}
	@Override
	public void onBindViewHolder(NewPagHolder holder, int position) {
		holder.bindView(getItem(position));
	}
	
	public Map<String, String> getItem(int position) {
		// A null list yields a null item and, below, a count of zero.
		return mDatas == null ? null : mDatas.get(position);
	}
	
	@Override
	public int getItemCount() {
		return mDatas == null ? 0 : mDatas.size();
	}


}
