/*
 * Wraps a PopupWindow around a layout that is inflated once in the constructor. Most setters
 * return this, so configuration can be chained before show(). View setters look up children of
 * that content view by id through getView. Size is set either directly or by summing the layout
 * params of chosen children. show() centres the window over the activity's decor view, dismissing
 * it first if it is already on screen, and close() dismisses it only while it is showing.
 */
package org.kymjs.kjframe.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.R;

/**
 * ClassName: PopuWindowUtil.java
 * Description:使用这个工具类可以快速创建一个popuwindow
 */
public class PopuWindowUtil {
    private PopupWindow popupWindow;
    private Activity context;
    private View contentView;

    /**
     * @param context
     * @param layoutId       要填充显示的布局layoutId
     */
    public PopuWindowUtil(Activity context, int layoutId) {
        this.context = context;
        // Inflated with a null parent, so the root's own layout params are not applied; the window
        // starts at wrap-content size instead.
        contentView = LayoutInflater.from(context).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0000000));
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
    }

    public PopuWindowUtil setPopuWH(int width, int height) {
        this.popupWindow.setWidth(width);
        this.popupWindow.setHeight(height);
        return this;
    }

    public PopuWindowUtil setOutsideTouchable(boolean touchAble) {
        this.popupWindow.setOutsideTouchable(touchAble);
        return this;
    }

    public PopuWindowUtil setFocusable(boolean focusable) {
        this.popupWindow.setFocusable(focusable);
        return this;
    }

    /**
     * Width becomes the sum of the listed children's layout-param widths, e.g. children of 100 and
     * 150 px give 250, and no ids gives 0. An unknown id throws inside the try; the exception is
     * logged and the width is left unchanged.
     */
    public PopuWindowUtil setWByChildViews(int... resIds) {
        int w = 0;
        try {
            for (int resId : resIds) {
                View view = getView(resId);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                w = w + params.width;
            }
            this.popupWindow.setWidth(w);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return this;
    }

    /**
     * Same summing as setWByChildViews, applied to heights, e.g. children 40 and 60 px high give
     * 100.
     */
    public PopuWindowUtil setHByChildViews(int... resIds) {
        int h = 0;
        try {
            for (int resId : resIds) {
                View view = getView(resId);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                h = h + params.height;
            }
            this.popupWindow.setHeight(h);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        return this;
    }

    /**
     * @param viewId 要显示文字的textview的id
     * @param text   要显示的文字
     */
    public PopuWindowUtil setText(int viewId, String text) {
        // The view type is inferred from the assignment, so the id must name a TextView or the
        // cast fails here.
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * @param viewId     要显示图像的imageview的id
     * @param drawableId imageview要显示的图片的drawableId
     */
    public PopuWindowUtil setImageResource(int viewId, int drawableId) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableId);
        return this;
    }

    /**
     * @param viewId imageview的id
     * @param bm     要显示的bitmap对象
     */
    public PopuWindowUtil setImageBitmap(int viewId, Bitmap bm) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * @param viewId   要添加事件的view的id
     * @param listener 该view要添加的click事件
     */
    public PopuWindowUtil setClickEvent(int viewId, View.OnClickListener listener) {
        // The id must name a Button or a subclass of it, or the cast fails.
        Button button = getView(viewId);
        button.setOnClickListener(listener);
        return this;
    }

    /**
     * 通过KJBitmap来获得对应id对应的View的网络图片
     */
    public PopuWindowUtil setImageByUrl(KJBitmap bitmap, int viewId, String url) {
        bitmap.display(getView(viewId), url);
        return this;
    }

    /**
     * 根据id获取contentView中的View *
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // Searches only inside the inflated content view and returns null for an id not found
        // there. The unchecked cast lets each caller choose the view type.
        View view = contentView.findViewById(viewId);
        return (T) view;
    }

    /**
     * @param animationStyle 设置窗体的动画效果，是一个style的id值 *
     */
    public PopuWindowUtil setAnim(int animationStyle) {
        popupWindow.setAnimationStyle(animationStyle);
        return this;
    }

    /** 显示popuwindow对话框 */
    public void show() {
        try {
            // A window already on screen is dismissed before being shown again, so repeated show()
            // calls re-show it.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Anchored to the decor view with CENTER gravity and zero offsets, so it appears in
            // the middle of the activity window; any exception is logged rather than thrown.
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /** 关闭popuwindow对话框 */
    public void close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** 获得内嵌的View */
    public View getContentView() {
        return contentView;
    }

    /** 获得popuwindow对象 */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

}
