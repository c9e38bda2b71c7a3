/*
 * Tags the row view with its string map and hands its clicks to the host activity.
 */
package com.drariren.me.news.adapter.holder;

import android.app.Activity;
import android.view.View;

import com.drariren.me.news.activity.NewPagActivity;

import java.util.Map;

public class NewPagHolder extends TMHolder<Map<String,String>>{
    public NewPagHolder(View itemView,Activity aty) {
        super(itemView,aty);
    }
    @Override
    public void bindView(Map<String,String> data) {
        super.bindView(data);
        itemView.setTag(data);
        // Requires aty to be a NewPagActivity, otherwise binding throws ClassCastException.
        itemView.setOnClickListener((NewPagActivity) aty);
    }
}
