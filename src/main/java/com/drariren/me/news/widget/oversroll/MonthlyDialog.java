/*
 * Shows a dialog with one cyclic wheel listing entries from a list of maps. It preselects the
 * entry whose "id" equals the given income and returns the selected entry's id through getData.
 * onCreate inflates the layout and calls init, while the scroll listener only logs the chosen
 * index.
 */
package com.drariren.me.news.widget.oversroll;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.IncomeSelectAdapter;
import com.drariren.me.news.widget.wheelview.OnWheelScrollListener;
import com.drariren.me.news.widget.wheelview.WheelView;

import java.util.HashMap;
import java.util.List;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * Dialog选择月薪控件
 */

public class MonthlyDialog extends Dialog {
    private WheelView income;//工资
    View view;
    public TextView confirm;
    private Context context;
    List<HashMap<String,String>> list;
    String select_income;
    String data;
    /**
     * Each map in list is expected to hold an "id" key. The income argument may be null or empty,
     * in which case the wheel starts at the first entry.
     */
    public MonthlyDialog(Context context,List<HashMap<String, String>> list,String income) {
        super(context);
        this.context = context;
        this.list = list;
        this.select_income = income;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = LayoutInflater.from(context).inflate(R.layout.wheel_income_dialog, null);

        setContentView(view);
        init();
    }

    private void init() {

        confirm = (TextView) view.findViewById(R.id.confirm);
        income = (WheelView) view.findViewById(R.id.income);
        IncomeSelectAdapter incomeAdapter = new IncomeSelectAdapter(context,list);

        income.addScrollingListener(scrollListener);
        income.setViewAdapter(incomeAdapter);
        income.setCyclic(true);

        income.setVisibleItems(7);

        if(select_income!=null && !"".equals(select_income)){
            // The loop does not stop at a match, so with duplicate ids the last one is selected.
            // If no id matches, no current item is set here.
            for (int i=0;i<list.size();i++){
                if (list.get(i).get("id").equals(select_income)){
                    income.setCurrentItem(i);
                }
            }
        }else{
            income.setCurrentItem(0);
        }
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            KJLoger.debug("选择的Item:"+wheel.getCurrentItem());
        }
    };

    /**
     * Valid only after onCreate has built the wheel. It returns the id of the entry under the
     * wheel's current item.
     */
    public String getData() {
        return list.get(income.getCurrentItem()).get("id");
    }
}
