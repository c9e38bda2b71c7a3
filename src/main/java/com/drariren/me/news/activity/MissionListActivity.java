/*
 * Shows two MissionListFragment tabs for one mission kind, chosen by the MISSION_TYPE extra, and
 * switches them through FragmentTabAdapter on the radio group. The views are found in setRootView
 * and the type is read in initData before initWidget builds the tabs. When MissionDetailsActivity
 * returns result code 100, the current tab is told to refresh that mission.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.FragmentTabAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.fragment.MissionListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务列表
 */
public class MissionListActivity extends BaseActivity {
    public static final String MISSION_TYPE = "mission_type";
    /***红包类型*/
    public static final int TYPE_MISSION_RED = 1;
    /***普通任务*/
    public static final int TYPE_MISSION_COMMON = 2;
    /***活动任务*/
    public static final int TYPE_MISSION_ACTIVITY = 3;
    private int type;
    public static final int REFRESH_REQUEST = 100;
    /**
     * Has the same value as the result code that MissionDetailsActivity passes to setResult after
     * a share succeeds.
     */
    public static final int REQUEST_DO_MISSION = 100;
    private RadioGroup rgs;
    private FragmentTabAdapter adapter;
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private RadioButton mission_list_tb,my_mission_list_tb;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mission);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        mission_list_tb = (RadioButton)findViewById(R.id.mission_list_rb);
        my_mission_list_tb = (RadioButton)findViewById(R.id.my_mission_list_rb);
    }
    @Override
    public void initData() {
        super.initData();
        type = getIntent().getIntExtra(MISSION_TYPE,0);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        // Maps the type to the server's nature: red packet 1→2, common 2→1, activity 3→3. An
        // unknown type keeps 1 and the layout's own tab labels.
        int adns_nature = 1;//默认普通任务
        switch (type){
            case TYPE_MISSION_RED:
                mission_list_tb.setText("红包列表");
                my_mission_list_tb.setText("我的红包");
                adns_nature = 2;
                break;
            case TYPE_MISSION_COMMON:
                mission_list_tb.setText("任务列表");
                my_mission_list_tb.setText("我的任务");
                adns_nature = 1;
                break;
            case TYPE_MISSION_ACTIVITY:
                mission_list_tb.setText("活动列表");
                my_mission_list_tb.setText("我的活动");
                adns_nature = 3;
                break;
        }
        // The first tab's fragment is built with false and the second with true, both for the same
        // nature.
        fragments.add(MissionListFragment.getInstance(false,adns_nature));
        fragments.add(MissionListFragment.getInstance(true,adns_nature));
        adapter = new FragmentTabAdapter(this, fragments, R.id.mission_content, rgs);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on resultCode rather than requestCode, so any child screen returning 100
        // triggers the refresh.
        if(resultCode== REQUEST_DO_MISSION){
            long missionId = data.getLongExtra("missionId", 0);
            ((MissionListFragment) adapter.getCurrentFragment()).fresh(missionId);
        }

    }
}
