/*
 * Builds an AlertDialog up front and holds its settings (content view, size, dim level, animation)
 * until show applies them to the dialog window. Setters return the same object so calls can be
 * chained. Child views are found by id through getView and cached in mViews; the text, image,
 * visibility and click setters all use it, so a content view must be set before any of them. The
 * object registers itself as the activity's destroy listener and dismisses the dialog from there.
 */
package com.drariren.me.news.utils;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.drariren.me.news.base.BaseActivity;

import org.kymjs.kjframe.KJBitmap;

/**
 * 自定义Dialog，可灵活设置显示样式
 */
public class DialogUtil implements BaseActivity.OnDestroyListener {

    private AlertDialog dialog;
    private Window mWindow;
    private View mContentView;
    private BaseActivity aty;
    private int mWidth; // 宽度
    private int mHeight;// 高度
    private int styleRes;// style
    private float alpha = 0.5f;//遮盖透明度

    /*
     * Sparse相当于ArrayList,用来以[键/值]的形式存放数据，比HashMap高效
	 */
    private final SparseArray<View> mViews;

    /**
     * The window is taken from the freshly created dialog here but is only configured inside show.
     */
    public DialogUtil(final BaseActivity aty) {
        this.aty = aty;
        this.aty.setOnDestroyListener(this);
        mViews = new SparseArray<View>();
        dialog = new AlertDialog.Builder(aty).create();
        mWindow = dialog.getWindow();

    }

    public DialogUtil setContentView(@LayoutRes int resLayoutId) {
        mContentView = View.inflate(aty, resLayoutId, null);
        return this;
    }

    public DialogUtil setContentView(@NonNull View view) {
        mContentView = view;
        return this;
    }
    public View getmContentView() {
        return mContentView;
    }
    /**
     * 给Dialog设置宽高
     * @param width 宽
     * @param height 高
     */
    public DialogUtil setWH(int width, int height){
        mWidth=width;
        mHeight=height;
        return this;
    }
    /**
     * 隐藏或显示控件
     * @param resId id
     * @param visible 显示或隐藏。true显示，false隐藏
     */
    public DialogUtil setVisible(@IdRes int resId,boolean visible){
        // Hidden views use GONE, so they take no space in the layout.
        if(visible){
            getView(resId).setVisibility(View.VISIBLE);
        }else{
            getView(resId).setVisibility(View.GONE);
        }
        return this;
    }

    public DialogUtil setOnclickListener(@IdRes int resId,View.OnClickListener listener){
        getView(resId).setOnClickListener(listener);
        return this;
    }

    public DialogUtil setAlpha(float alpha){
        this.alpha=alpha;
        return this;
    }
    public void show(){
        // A call while the dialog is already showing does nothing, so settings changed in between
        // take effect only the next time it is shown.
        if(dialog != null && !dialog.isShowing()){
            dialog.show();
            // Set after dialog.show() so that it replaces the layout the AlertDialog installs
            // while showing.
            mWindow.setContentView(mContentView);
            //设置动画
            if(styleRes!=0){
                mWindow.setWindowAnimations(styleRes);
            }
            WindowManager.LayoutParams lp=mWindow.getAttributes();
            // dimAmount runs from 0, no dimming, to 1, fully dark; 0.5 unless setAlpha changed it.
            lp.dimAmount = alpha;
            mWindow.setAttributes(lp);
            // Size is applied only when both values are nonzero; setting just one leaves the
            // window's default layout.
            if (mWidth != 0 && mHeight != 0) {
                mWindow.setLayout(mWidth, mHeight);
            }
        }

    }
    /**
     * 设置动画样式
     * @param styleRes style
     */
    public DialogUtil setAnimStyle(@StyleRes int styleRes) {
        this.styleRes=styleRes;
        return this;
    }
    /**
     * 退出
     */
    public void close(){
        if(dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    public DialogUtil setDismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
        return this;
    }

    public DialogUtil setOnShowListener(DialogInterface.OnShowListener listener){
        dialog.setOnShowListener(listener);
        return this;
    }

    /**
     * 通过不同的ViewId获得相对应的View
     * 然后进行添加点击事件等操作
     * @return 需要的View
     */
    public SparseArray<View> getAllView(){
        return mViews;
    }

    // 通过ID来获得控件
    public <T extends View> T getView(int viewId) {
        // The first lookup of an id searches mContentView and caches the view; an id not found is
        // searched again on the next call. Cached views stay in mViews if setContentView later
        // swaps the layout.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mContentView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }
    // 填充文本
    public DialogUtil setText(@IdRes int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public DialogUtil setTextColor(@IdRes int viewId, String text, int start, int length, int color) {
        TextView view = getView(viewId);
        TMUtile.setText(view,text,start,length,color);
        return this;
    }

    public DialogUtil setTextColor(@IdRes int viewId, String text, int start, int length) {
        TextView view = getView(viewId);
        TMUtile.setText(view,text,start,length);
        return this;
    }

    public DialogUtil setImageResource(int viewId, @DrawableRes int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }
    public DialogUtil setTypeImageResource(int viewId, int type) {
        ImageView view = getView(viewId);
        TMUtile.setMissionTypeLable(type, view);
        return this;
    }

    public DialogUtil setImageByUrl(KJBitmap bitmap,@IdRes int viewId, String url) {
        bitmap.display(getView(viewId), url);
        return this;
    }

    /**
     * 显示透明度动画
     * @param time 显示时间
     */
    public void setShowAnimator(long time){
        // Fades the content view from transparent to opaque over time milliseconds; a content view
        // must already be set.
        ObjectAnimator animator=ObjectAnimator.ofFloat(mContentView,"alpha",0.0f,1.0f);
        animator.setDuration(time);
        animator.start();
    }
    @Override
    public void onDestroy() {
        // Runs when the activity is destroyed; close dismisses only a dialog that is showing.
        close();
    }
}
