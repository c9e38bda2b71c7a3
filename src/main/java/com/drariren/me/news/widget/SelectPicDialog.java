/*
 * onCreate puts the view inflated by the constructor into the window and makes the window full
 * width, content height, bottom anchored and animated. It then wires the chosen mode: three
 * buttons sharing one click listener, or a list with an added cancel row. Touching outside the
 * dialog or pressing back dismisses it.
 */
package com.drariren.me.news.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.drariren.me.news.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom-anchored dialog with two modes, picked by constructor. The three-button mode sets
 * buttonsContext, and the list mode sets listContext.
 */
public class SelectPicDialog extends AlertDialog {
    private Button photoBtn, cameraBtn, cancelBtn;
    private View mMenuView;
    Activity buttonsContext;
    Activity listContext;
    ArrayList<String> list;
    View.OnClickListener itemsOnClick;
    AdapterView.OnItemClickListener onitemsOnClick;
    ArrayList<HashMap<String, Object>> listItem;

    @SuppressLint("InflateParams")
    public SelectPicDialog(Activity context, View.OnClickListener itemsOnClick, ArrayList<String> list) {
        super(context);
        this.buttonsContext = context;
        this.itemsOnClick = itemsOnClick;
        this.list = list;
        mMenuView = LayoutInflater.from(context).inflate(R.layout.icon_dialog, null);

    }

    /**
     * listItem rows are maps whose name key gives the row text; the dialog appends to this same
     * list, so the caller sees the extra row.
     */
    public SelectPicDialog(Activity context, AdapterView.OnItemClickListener itemsOnClick,
                           ArrayList<HashMap<String, Object>> listItem) {
        super(context);
        mMenuView = LayoutInflater.from(context).inflate(R.layout.education_dialog, null);
        this.listContext = context;
        this.onitemsOnClick = itemsOnClick;
        this.listItem = listItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mMenuView);
        set();
        init();
    }

    private void set() {
        Window window = getWindow();
        // 获得窗口属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置窗口宽度和高度
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 设置窗口生效
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        //设置对话框弹出动画
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    private void init() {
        // A non-null buttonsContext means the three-button constructor was used. Otherwise the list
        // layout is filled.
        if (buttonsContext != null) {
            photoBtn = (Button) mMenuView.findViewById(R.id.photoBtn);
            cameraBtn = (Button) mMenuView.findViewById(R.id.cameraBtn);
            cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
            // 设置按钮监听
            photoBtn.setOnClickListener(itemsOnClick);
            cameraBtn.setOnClickListener(itemsOnClick);
            cancelBtn.setOnClickListener(itemsOnClick);
            if (list != null) {
                photoBtn.setText(list.get(0));
                cameraBtn.setText(list.get(1));
                cancelBtn.setText(list.get(2));
            }
        } else {
            ListView listView = (ListView) mMenuView.findViewById(R.id.pop_layout);
            HashMap<String, Object> map = new HashMap<String, Object>();
            // The cancel row is appended last, so its position equals the list's size before the
            // call: with two rows, clicks at positions 0 and 1 are choices and 2 is cancel. Each
            // init call adds another such row.
            map.put("name", "取消");
            listItem.add(map);
            SimpleAdapter listItemAdapter = new SimpleAdapter(listContext, listItem,
                    R.layout.ed_dailog_item,
                    new String[]{"name"},
                    new int[]{R.id.item});
            listView.setOnItemClickListener(onitemsOnClick);
            listView.setAdapter(listItemAdapter);
        }
    }
}
