/*
 * Supplies a ViewPager with android.app.Fragment pages. instantiateItem and destroyItem attach,
 * add or detach fragments in one pending transaction, setPrimaryItem marks the current page
 * visible, and finishUpdate commits the batch. Each page's fragment is tagged from the container
 * id and getItemId, so a fragment still held by the FragmentManager is found and reattached
 * instead of created again.
 */
package com.drariren.me.news.widget.navigation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 的适配器，页面为 android.app.Fragment。每页的 Fragment 以标签加入容器，
 * 标签按页序记在 mTagList，离开缓存范围时 detach，回来时 attach。
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * One transaction collects all changes between finishUpdate calls; it is null when nothing is
     * pending.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    /** 第 i 页 Fragment 的标签 */
    protected List<String> mTagList = new ArrayList<String>();

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /** 页面的唯一标识，默认为位置 */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Pads the list with tags for pages never instantiated, so mTagList.get(i) is valid for
        // every i up to position.
        for (int i = mTagList.size(); i <= position; i++) {
            mTagList.add(makeFragmentName(container.getId(), getItemId(i)));
        }
        String name = makeFragmentName(container.getId(), getItemId(position));
        mTagList.set(position, name);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // Reattaching keeps the fragment's state; getItem is asked for a new fragment only
            // when the tag is unknown.
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Only the primary page may show its menu or count as visible; setPrimaryItem turns both
        // on for the current page.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaches instead of removing, so the fragment and its state stay with the manager until
        // the page returns.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The pending changes run at once, so each fragment has created its view before
            // isViewFromObject compares against it.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
