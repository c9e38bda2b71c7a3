/*
 * Shows the hot news screen: a scrollable strip of channel tabs above a ViewPager with one
 * HotNewsDetaileFragment page per tab, plus a red packet badge. Each onResume posts a first-page
 * request tagged GET_DATA; the response updates the badge every time, but rebuilds tabs and pages
 * only while refreshChannel is set, which starts true and is set again by freshChannel. Tab view
 * ids equal their child index and their page index, so onPageSelected and onCheckedChanged
 * translate between them directly. The fragments list is shared with MyAdapter, which reads it
 * after notifyDataSetChanged.
 */
package com.drariren.me.news.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.MyChannelActivity;
import com.drariren.me.news.activity.NewPagActivity;
import com.drariren.me.news.activity.ShakeAndShakeActivity;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.custom.TipImageView;
import com.drariren.me.news.widget.navigation.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.StringUtils;

public class HotNewsAppFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Stored under R.id.colum_type on each tab and passed to setColum_type on its page: recommend
     * at index 0, the current site at index 1 when present, and the channel list after them.
     */
    public static final int COLUM_TYPE_SITE = 100;
    public static final int COLUM_TYPE_OTHER = 101;
    public static final int COLUM_TYPE_TUIJIAN = 102;
    /**
     * 双向缓存的页面数
     */
    public static final int CACHE_PAGE_SIZE = 5;
    private ViewPager mNewPager;
    private RadioGroup colums_group;
    private View view;
    private ArrayList<Map<String, Object>> newsList;
    private HorizontalScrollView colums_scroll;
    private MyAdapter adapter;
    /**
     * Tab index to select after a rebuild; 0 until freshChannel sets it, and decremented in place
     * when no site tab exists.
     */
    private int sortID;
    private TextView red_tip_icon;
    private Animation animation;
    private ImageView channel_manager;

    /**
     * 红包图标
     */
    private TipImageView red_icon;
    /**
     * 积分规则页面地址
     */
    private final String POINT_RULE_URL = TMConfig.IP + "article/index-article-integral.html";
    /**
     * Pages indexed like the tabs; the same list object is handed to MyAdapter, so it must be
     * edited in place, never replaced.
     */
    private ArrayList<HotNewsDetaileFragment> fragments;
    /**
     * 第一次加载界面，如果true表示，需要加载我的频道
     */
    private boolean refreshChannel = true;

    @Override
    public String getName() {
        return "HotNewsAppFragment";
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout attributes from XML are not
        // applied.
        view = inflater.inflate(R.layout.fragment_hot_news_app, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        newsList = new ArrayList<Map<String, Object>>();
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        fragments = new ArrayList<HotNewsDetaileFragment>();
        colums_group = (RadioGroup) parentView.findViewById(R.id.colums_group);
        colums_group.setOnCheckedChangeListener(this);
        red_tip_icon = (TextView) parentView.findViewById(R.id.red_tip_icon);
        mNewPager = (ViewPager) parentView.findViewById(R.id.hot_news_pager);
        // The adapter starts with the empty list and has no pages until the first GET_DATA
        // response fills fragments.
        adapter = new MyAdapter(context.getApplicationContext(),
                getFragmentManager(), fragments);
        mNewPager.setAdapter(adapter);
        mNewPager.setOffscreenPageLimit(CACHE_PAGE_SIZE);
        colums_scroll = (HorizontalScrollView) parentView
                .findViewById(R.id.colums_scroll);
        mNewPager.setOnPageChangeListener(this);

        // 打开红包界面，点击事件
        red_icon = (TipImageView) parentView.findViewById(R.id.red_icon);
        red_icon.setOnClickListener(this);

        animation = AnimationUtils.loadAnimation(context,
                R.anim.anim_home_float_bt);

        channel_manager = (ImageView) parentView
                .findViewById(R.id.channel_manager);
        channel_manager.setOnClickListener(this);

        // Any failure setting up the offline view is logged and ignored, leaving the tabs and
        // pager set up above in place.
        try {

            // 关于断网的处理
            initDisNetSetting(parentView);
        } catch (Exception e) {

            KJLoger.exception(e);
        }
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        Intent intent;
        // Every action here first checks isLogin and otherwise shows the login dialog instead of
        // opening anything.
        switch (v.getId()) {

            case R.id.red_icon: // 打开红包广告
                if (isLogin()) {
                    intent = new Intent(context, NewPagActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }

                break;

            case R.id.singin_btn: // 打开摇摇乐界面

                if (isLogin()) {
                    intent = new Intent(context, ShakeAndShakeActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }

                break;
            case R.id.channel_manager:

                if (isLogin()) { // 频道管理界面，需要登录

                    intent = new Intent(context, MyChannelActivity.class);
                    // Started through context rather than this fragment, so the
                    // REQUEST_MANAGE_COLUM result is delivered to that object, not to this
                    // fragment.
                    context.startActivityForResult(intent,
                            Constans.REQUEST_MANAGE_COLUM);
                } else {
                    showLoginDialog();
                }
                break;
        }

    }

    @Override
    public void getDatas() {
        queryList();
    }

    /**
     * Always asks for page 1 with PAGE_SIZE items and zero sortid and site_id; the response comes
     * back through onHttpSuccess with httpCode GET_DATA.
     */
    private void queryList() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("page", 1);
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
            jsonObj.put("sortid", 0);
            jsonObj.put("site_id", 0);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "hotspot/index", Constans.GET_DATA);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject object,
                                 int httpCode) {

        super.onHttpSuccess(statusCode, headers, object, httpCode);

        // Only GET_DATA responses get handling beyond the base class call above.
        switch (httpCode) {
            case Constans.GET_DATA:

                onHttpGetDataCallBack(object);

                break;
        }
    }

    /**
     * GET_DATA 请求的回调
     */
    private void onHttpGetDataCallBack(JSONObject object) {
        try {
            // Any status other than 1 shows a toast and returns, leaving the badge, tabs and
            // refreshChannel untouched, so the rebuild is tried again on the next response.
            if (object.optInt("status", 0) != 1) {
                showToast(object.optString("sortlist", ""));
                return;
            }
            JSONObject objectdata = object.optJSONObject("data");
            try {
                // packet_num drives the badge: a number 0 or less hides it, a positive number is
                // shown as text, the marker 满 is shown with the float animation, and anything
                // else, including empty, leaves the badge as it was. A number too large for int
                // makes parseInt throw after the animation was cleared; the catch logs it and
                // visibility stays unchanged.
                String packet_num = objectdata.optString("packet_num", "");
                if (StringUtils.isNumber(packet_num)) {
                    red_tip_icon.clearAnimation();
                    if (Integer.parseInt(packet_num) <= 0) {
                        red_tip_icon.setVisibility(View.GONE);
                    } else {
                        red_tip_icon.setVisibility(View.VISIBLE);
                        red_tip_icon.setText(packet_num);
                    }
                } else if ("满".equals(packet_num)) {
                    red_tip_icon.setVisibility(View.VISIBLE);
                    red_tip_icon.setText(packet_num);
                    red_tip_icon.startAnimation(animation);
                }
            } catch (Exception e) {
                KJLoger.exception(e);
            }

            /*
             * 是否更新我的频道
             */
            if (!refreshChannel) {
                return;
            }
            // Cleared before rebuilding, so a rebuild that fails partway is not retried until
            // freshChannel sets the flag again; later responses only update the badge.
            refreshChannel = false; // 恢复标识

            JSONArray array;
            int arrayLenth;
            // 是否重刷新所有Fragment标识
            boolean isFresh;

            try {

                // Reading the array length before removeAllViews means a missing sortlist throws
                // here and returns with the old tabs still in place.
                array = objectdata.optJSONArray("sortlist"); // 我的频道

                arrayLenth = array.length();

                // True only when pages exist from an earlier rebuild; only then do reused channel
                // pages get refresh calls through updateFragment.
                isFresh = false;// 是否刷新该fragment
                if (fragments.size() > 0) {
                    isFresh = true;
                }
                colums_group.removeAllViews();
            } catch (Exception e) {
                KJLoger.exception(e);
                return;
            }

            try {
                // Index 0 is always the recommend page; an existing page is reused and
                // reconfigured rather than replaced.
                if (fragments.size() == 0) {

                    HotNewsDetaileFragment tuijian = new HotNewsDetaileFragment();
                    fragments.add(tuijian);
                }
                fragments.get(0).setNews_type(0);
                fragments.get(0).setColum_type(COLUM_TYPE_TUIJIAN);

                RadioButton bt = (RadioButton) LayoutInflater.from(context)
                        .inflate(R.layout.radio_bt, null);
                bt.setId(0);
                bt.setText("推荐");
                bt.setTag(R.id.colum_type, COLUM_TYPE_TUIJIAN);

                // The plain tag holds the sort id, 0 for recommend, in a slot separate from the
                // keyed colum_type tag; the view id 0 doubles as the page index.
                bt.setTag(0);
                colums_group.addView(bt);
            } catch (Exception e) {
                KJLoger.exception(e);
            }

            try {
                boolean hasSite = false;
                try {
                    JSONObject curSite = objectdata.optJSONObject("cur_site");
                    RadioButton bt2;
                    // A missing cur_site makes this throw, which is caught below and leaves
                    // hasSite false, so the channel list starts at index 1 instead of 2.
                    if (curSite.optInt("site_id", 0) > 0) {
                        hasSite = true;

                        bt2 = (RadioButton) LayoutInflater.from(context)
                                .inflate(R.layout.radio_bt, null);
                        bt2.setId(1);
                        bt2.setText(curSite.optString("site_name", ""));
                        bt2.setTag(0);
                        bt2.setTag(R.id.colum_type, COLUM_TYPE_SITE);
                        colums_group.addView(bt2);

                        // Reuses page 1 when it exists, otherwise appends one, so the site page
                        // lines up with tab id 1.
                        if (fragments.size() < 2) {
                            HotNewsDetaileFragment shijiFragment = new HotNewsDetaileFragment();

                            fragments.add(shijiFragment);

                        }
                        fragments.get(1).setNews_type(
                                curSite.optInt("site_id", 0));
                        fragments.get(1).setColum_type(COLUM_TYPE_SITE);
                    }

                } catch (Exception e) {
                    KJLoger.exception(e);
                }

                // childCount is 1 or 2 here, the offset where channel tabs and pages start.
                // Example: with a site tab and three channels, tabs and pages use indices 0 to 4.
                int childCount = colums_group.getChildCount();
                JSONObject json;
                HotNewsDetaileFragment fragment;
                RadioButton bt;
                for (int i = 0; i < arrayLenth; i++) {
                    json = array.optJSONObject(i);

                    bt = (RadioButton) LayoutInflater.from(context).inflate(
                            R.layout.radio_bt, null);
                    bt.setId(i + childCount);
                    bt.setTag(R.id.colum_type, COLUM_TYPE_OTHER);
                    bt.setText(json.optString("sort_name", ""));
                    bt.setTag(json.optInt("sort_id", 0));
                    colums_group.addView(bt);

                    // 添加fragment
                    if (fragments.size() < (i + childCount) + 1) {
                        // Appended only when the list is too short for this index, so existing
                        // pages are reused in order.
                        fragment = new HotNewsDetaileFragment();

                        fragments.add(fragment);
                    }

                    fragments.get(i + childCount).setNews_type(
                            json.optInt("sort_id", 0));
                    fragments.get(i + childCount).setColum_type(COLUM_TYPE_OTHER);
                    // Only channel pages are refreshed; pages 0 and 1 get new settings but no
                    // refresh call.
                    if (isFresh) {
                        adapter.updateFragment(i + childCount);
                    }

                }

                // Pages beyond the tab count are removed from the end and from the fragment
                // manager; commitAllowingStateLoss avoids an exception if the response arrives
                // after state was saved. Example: six old pages and five tabs removes page 5.
                while (fragments.size() > colums_group.getChildCount()) { // 频道减少时去掉多余的页
                    fragment = fragments.remove(fragments.size() - 1);
                    getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                // getItemPosition returns POSITION_NONE for the removed pages, so the pager drops
                // them here.
                adapter.notifyDataSetChanged(); // 频道增减后页数随之变化
                // sortID counts tab positions as if the site tab were present; without it every
                // index past 0 moves back by one, so 3 selects child 2. An index past the last tab
                // yields null and the exception is logged. Checking the button fires
                // onCheckedChanged, which moves the pager.
                if (sortID >= 0) {
                    if (!hasSite && sortID > 0) {
                        sortID--; // 没有站点栏目时索引前移一位
                    }
                    RadioButton button = (RadioButton) colums_group
                            .getChildAt(sortID);
                    button.setChecked(true);
                }

            } catch (Exception e) {
                KJLoger.exception(e);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Relies on tab index matching page index; a swipe checks the tab, and onCheckedChanged
        // finds the pager already there and does not move it again.
        RadioButton rb = (RadioButton) colums_group.getChildAt(position);
        rb.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // checkedId is the tab's view id, set equal to its child index and page index during the
        // rebuild; the inequality check keeps the pager and tabs from driving each other in a
        // loop.
        if (mNewPager.getCurrentItem() != checkedId) {
            mNewPager.setCurrentItem(checkedId, true);
        }

        // Falls back to checking the first tab when the tab at this index is not the checked one.
        RadioButton checked = (RadioButton) colums_group.getChildAt(checkedId);
        if (!checked.isChecked()) {
            checked = (RadioButton) colums_group.getChildAt(0);
            checked.setChecked(true);
        }

        int tabWidth, left, right;
        // Assumes equal tab widths. left is the start of the tab before the checked one and right
        // the end of the tab after it, so a neighbour on each side stays visible. Example: width
        // 100 and checkedId 3 give left 200 and right 400; with scrollX 250 the strip scrolls by
        // -50. For tab 0, left is negative, so any offset scrolls back to the start.
        tabWidth = colums_group.getWidth() / colums_group.getChildCount();
        left = tabWidth * (checkedId - 1);
        right = tabWidth * (checkedId + 1);
        int scroll = colums_scroll.getScrollX();
        if (scroll > left) {
            colums_scroll.smoothScrollBy(left - scroll, 0);

        } else if (right > scroll + Constans.SCREEN_WIDTH - channel_manager.getWidth()) {

            // The visible right edge is the screen width minus the channel_manager button's width.
            // Example: scrollX 0, SCREEN_WIDTH 360 and a button 60 wide give an edge of 300, so
            // right 400 scrolls by 100.
            int dx = (int) (right - (scroll + Constans.SCREEN_WIDTH - channel_manager.getWidth()));
            colums_scroll.smoothScrollBy(dx, 0);

        }
    }

    /**
     * Pager adapter over the shared fragments list; positions map straight to list indices.
     */
    private class MyAdapter extends FragmentPagerAdapter {

        private Context context;

        private FragmentManager fm;

        private ArrayList<HotNewsDetaileFragment> fragments;

        /**
         * fm is kept so updateFragment can look up pages by tag.
         */
        public MyAdapter(Context context, FragmentManager fm,
                         ArrayList<HotNewsDetaileFragment> list) {

            super(fm);
            this.context = context;
            this.fm = fm;
            this.fragments = list;
        }

        @Override
        public HotNewsDetaileFragment getItem(int position) {

            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {

            return super.getItemId(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        /**
         * Kept pages report POSITION_UNCHANGED and are not rebuilt, so a reused page receives new
         * settings only through the refresh call in updateFragment.
         */
        @Override
        public int getItemPosition(Object object) {
            // 已去掉的页不再留在ViewPager中
            return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            return super.instantiateItem(container, position);
        }

        /**
         * 更新fragment
         */
        public void updateFragment(int position) {
            // Looks up the page under the tag stored at this position in mTagList and calls
            // refresh on it; positions with no stored tag or no fragment in the manager are
            // skipped.
            if (position < mTagList.size()) {
                Fragment fragment = fm.findFragmentByTag(mTagList.get(position));
                if (fragment != null) {
                    if (fragment instanceof HotNewsDetaileFragment) {

                        ((HotNewsDetaileFragment) fragment).refresh();
                    }
                }
            }
        }
    }

    /**
     * 刷新我的频道
     *
     * @param colum_id 从频道管理界面传过来的colum_id
     */
    public void freshChannel(int colum_id) {
        refreshChannel = true; // 触发更新我的频道的标识
        // colum_id is used as a tab index, adjusted for the site tab when the response arrives.
        sortID = colum_id;
        getDatas();
    }

    @Override
    public void onResume() {
        // Requests data on every resume, so the badge updates each time even when the tabs are not
        // rebuilt.
        getDatas();
        super.onResume();
    }
}
