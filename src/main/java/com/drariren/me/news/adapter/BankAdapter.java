/*
 * Binds bank card maps to list rows. It masks the account number down to its last four digits and
 * hides the first character of the holder name. It loads the bank logo by URL and marks the
 * default card with a drawable or a "设为默认" label. The selected, edit and delete icons each carry
 * the whole item map as their tag and use the hosting BankManagerActivity as click listener. That
 * activity therefore works as a View.OnClickListener and can read the card from the clicked view's
 * tag.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;
import com.drariren.me.news.activity.BankManagerActivity;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.Collection;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

/**
 * 银行卡列表的适配器
 */
public class BankAdapter extends CJAdapter<Map<String,Object>> {

    private KJBitmap kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();

    public BankAdapter(AbsListView view, Collection<Map<String,Object>> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, Map<String,Object> item, boolean isScrolling) {
        try {
            String newNum = null;
            // Example: a number ending 6789 shows as "**** **** **** 6789". A number shorter than
            // four characters makes substring throw; the catch logs it and skips the remaining
            // setText calls for this row.
            String num = (String) item.get("account_num");
            if(num != null || "".equals(num)){
                String numSuffix = num.substring(num.length()-4,num.length());
                newNum = "**** **** **** "+numSuffix;
            }
            String name = (String) item.get("account_name");
            String newName = null;
            if(name != null || "".equals(name)){
                // Drops only the first character, so a three-character name keeps its last two
                // after the star.
                String nameSuffix = name.substring(1,name.length());
                newName = "*"+nameSuffix;
            }
            helper.setText(R.id.bank_name, (String) item.get("plat_name"));
            helper.setText(R.id.bank_num, newNum);
            helper.setText(R.id.user_name, "姓名："+newName);

        } catch (Exception e) {
            KJLoger.exception(e);
        }
        // Placed outside the try block, so the logo, default marker and listeners are still bound
        // when masking fails.
        helper.setImageByUrl(kjBitmap, R.id.bank_icon, (String) item.get("bank_image"));
        // Unboxes is_default, so the map must hold an Integer under that key.
        if ((Integer) item.get("is_default") == 1) {
            helper.setText(R.id.selected_icon, "");
            helper.getView(R.id.selected_icon).setBackgroundResource(R.drawable.selected_icon);
        } else {
            helper.setText(R.id.selected_icon, "设为默认");
            helper.getView(R.id.selected_icon).setBackgroundColor(0x00000000);
        }
        // The icons carry the map itself, so the activity acts on the same object the list holds.
        helper.getView(R.id.selected_icon).setTag(item);
        helper.getView(R.id.edit_icon).setTag(item);
        helper.getView(R.id.delte_icon).setTag(item);
        helper.getView(R.id.selected_icon).setOnClickListener((BankManagerActivity) mCxt);
        helper.getView(R.id.edit_icon).setOnClickListener((BankManagerActivity) mCxt);
        helper.getView(R.id.delte_icon).setOnClickListener((BankManagerActivity) mCxt);
    }
}
