/*
 * Ties a RadioGroup to a list of fragments sharing one container: the group's child at index i
 * selects fragment i. Fragments after the first are added on first selection and afterwards only
 * shown or hidden, so each keeps its view and state. The added array records which fragments have
 * been put in a transaction. Switching calls onPause on the outgoing fragment, and onResume on an
 * incoming fragment that was added earlier.
 */
package com.drariren.me.news.adapter;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.drariren.me.news.base.BaseFragment;

import java.util.List;

/**
 * 底部标签切换：RadioGroup 中第 i 个按钮选中时在容器中显示第 i 个 Fragment（首次加入，其余隐藏）。
 * 创建时即显示第 0 个。
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

    private List<BaseFragment> fragments;
    private RadioGroup rgs;
    private Activity fragmentActivity;
    private int fragmentContentId;
    /** 已加入容器的 Fragment */
    private boolean[] added;

    /** 当前显示的标签 */
    private int currentTab;
    /** 正在切换到的标签，在新 Fragment 创建视图之前就已确定 */
    private int nextTab;

    /**
     * The fragment list must be non-empty, since fragment 0 is added right away.
     */
    public FragmentTabAdapter(Activity fragmentActivity, List<BaseFragment> fragments, int fragmentContentId, RadioGroup rgs) {
        this.fragments = fragments;
        this.rgs = rgs;
        this.fragmentActivity = fragmentActivity;
        this.fragmentContentId = fragmentContentId;
        this.added = new boolean[fragments.size()];

        currentTab = 0;
        nextTab = 0;
        FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
        ft.add(fragmentContentId, fragments.get(0));
        ft.commit();
        added[0] = true;

        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Matches by child position, so any non-button child in the group also counts toward the
        // index.
        for (int i = 0; i < rgs.getChildCount(); i++) {
            if (rgs.getChildAt(i).getId() == checkedId) {
                // Buttons past the end of the fragment list are ignored, and re-checking the
                // current tab does nothing.
                if (i < fragments.size() && i != currentTab) {
                    showTab(i);
                }
                break;
            }
        }
    }

    private void showTab(int idx) {
        nextTab = idx;
        BaseFragment current = getCurrentFragment();
        BaseFragment next = fragments.get(idx);
        // 离开的页面暂停，已加入过的页面重新显示时恢复
        if (current.isAdded()) {
            current.onPause();
        }
        FragmentTransaction ft = fragmentActivity.getFragmentManager().beginTransaction();
        if (added[idx]) {
            if (next.isAdded()) {
                next.onResume();
            }
        } else {
            ft.add(fragmentContentId, next);
            added[idx] = true;
        }
        // For example, with tabs 0 and 2 already added, switching to 1 adds it, shows 1 and hides
        // 0 and 2.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == idx) {
                ft.show(fragments.get(i));
            } else if (added[i]) {
                ft.hide(fragments.get(i));
            }
        }
        ft.commit();
        // Updated last, so getCurrentFragment inside showTab still returns the outgoing fragment.
        currentTab = idx;
    }

    public BaseFragment getCurrentFragment() {
        return fragments.get(currentTab);
    }

    public BaseFragment getFragment(int index) {
        return fragments.get(index);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Differs from currentTab only while showTab runs; afterwards the two values are equal.
     */
    public int getNextTab() {
        return nextTab;
    }
}
