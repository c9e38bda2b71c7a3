/*
 * Full-screen popup that lists strings over a half-transparent black backdrop; tapping below the
 * list closes it. The constructor inflates the layout, binds the strings into the list through an
 * ArrayAdapter and hands item clicks to the caller's listener. set then makes the window full
 * screen, focusable and styled. Any exception during setup is printed and swallowed, which leaves
 * the popup without content.
 */
package com.drariren.me.news.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drariren.me.news.R;

import java.util.ArrayList;

public class SelectPopuWindow extends PopupWindow {

    private Button photoBtn, cameraBtn, cancelBtn;
    private View mMenuView;

    public SelectPopuWindow(Context context, AdapterView.OnItemClickListener itemsOnClick, ArrayList<String> list, int style) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.select_popuwindow, null);
            ListView listView = (ListView) mMenuView.findViewById(R.id.pop_layout);
            // Each row uses the item layout and writes its string into the view with id money.
            ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.activity_apply_select_money_item, R.id.money, list);
            listView.setOnItemClickListener(itemsOnClick);
            listView.setAdapter(adapter);
            set(style);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void set(int style) {
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);

        // 设置SelectPicPopupWindow弹出窗体动画效果
        if (style != 0) {
            // A style of 0 skips this call and keeps the popup's default animation.
            this.setAnimationStyle(style);
        }
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                try {
                    // A release whose y lies below the list's bottom edge dismisses; a release
                    // above the list does not. Returning true makes the root consume every touch
                    // it receives.
                    int height = mMenuView.findViewById(R.id.pop_layout).getBottom();

                    int y = (int) event.getY();

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y > height) {
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }
}
