/*
 * Shows one of three lazily inflated state views, or none. setState stores the state and inflates
 * the matching ViewStub the first time it is needed, and show() makes that view visible and hides
 * every other inflated one. Views that are never requested are never inflated.
 */
package com.drariren.me.news.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.drariren.me.news.R;

/**
 * 列表底部的加载状态：加载中 / 已到底 / 网络错误（可点击重试）；Normal 时不显示
 */
public class LoadingFooter extends RelativeLayout {

    /**
     * Starts in Normal, and nothing is inflated, so nothing shows until setState is called.
     */
    protected State mState = State.Normal;
    private View mLoadingView;
    private View mTheEndView;
    private View mNetworkErrorView;

    public LoadingFooter(Context context) {
        super(context);
        init(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.common_list_footer, this);
    }

    public State getState() {
        return mState;
    }

    public void setState(State status) {
        mState = status;
        switch (status) {
            case Loading:
                if (mLoadingView == null) {
                    // The stub is gone from the layout once inflated, so the field keeps the
                    // inflated view for later calls.
                    mLoadingView = ((ViewStub) findViewById(R.id.loading_viewstub)).inflate();
                }
                show(mLoadingView);
                break;
            case TheEnd:
                if (mTheEndView == null) {
                    mTheEndView = ((ViewStub) findViewById(R.id.end_viewstub)).inflate();
                }
                show(mTheEndView);
                break;
            case NetWorkError:
                if (mNetworkErrorView == null) {
                    mNetworkErrorView = ((ViewStub) findViewById(R.id.network_error_viewstub)).inflate();
                }
                show(mNetworkErrorView);
                break;
            default:
                show(null);
                break;
        }
    }

    private void show(View view) {
        // Views not yet inflated are skipped; passing null, as Normal does, hides them all.
        for (View v : new View[]{mLoadingView, mTheEndView, mNetworkErrorView}) {
            if (v != null) {
                v.setVisibility(v == view ? VISIBLE : GONE);
            }
        }
    }

    public static enum State {
        /** 不显示 */
        Normal,
        /** 已到底 */
        TheEnd,
        /** 加载中 */
        Loading,
        /** 网络错误 */
        NetWorkError
    }
}
