/*
 * Binds bank card maps to display-only rows: a masked account number and holder name, the logo
 * loaded by URL and a default-card marker. Unlike the manager adapter, no tags or click listeners
 * are set, so taps are left to the list's own item handling.
 */
package com.drariren.me.news.adapter;

import android.widget.AbsListView;

import com.drariren.me.news.R;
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
public class BankListAdapter extends CJAdapter<Map<String,Object>> {

    private KJBitmap kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();

    public BankListAdapter(AbsListView view, Collection<Map<String,Object>> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, Map<String,Object> item, boolean isScrolling) {
        try {
            String newNum = null;
            String num = (String) item.get("account_num");
            if(num != null || "".equals(num)){
                // Keeps the last four characters, e.g. a number ending 1234 becomes "**** ****
                // **** 1234". A shorter number throws, and the catch skips the remaining text
                // updates.
                String numSuffix = num.substring(num.length()-4,num.length());
                newNum = "**** **** **** "+numSuffix;
            }
            String name = (String) item.get("account_name");
            String newName = null;
            if(name != null || "".equals(name)){
                String nameSuffix = name.substring(1,name.length());
                newName = "*"+nameSuffix;
            }
            helper.setText(R.id.bank_name, (String) item.get("plat_name"));
            helper.setText(R.id.bank_num, newNum);
            helper.setText(R.id.user_name, "姓名："+newName);

        } catch (Exception e) {
            KJLoger.exception(e);
        }
        // Bound after the try block, so a masking failure still loads the logo and default marker.
        helper.setImageByUrl(kjBitmap, R.id.bank_icon, (String) item.get("bank_image"));
        // Non-default rows get a fully transparent background, which replaces any drawable a
        // recycled default row left behind.
        if ((Integer) item.get("is_default") == 1) {
            helper.getView(R.id.selected_icon).setBackgroundResource(R.drawable.selected_icon);
        } else {
            helper.getView(R.id.selected_icon).setBackgroundColor(0x00000000);
        }
    }
}
