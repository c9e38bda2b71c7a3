/*
 * Lists bank types with name and logo. A tap returns the chosen bank's name and id to the calling
 * activity under result code 1114, then closes the activity.
 */
package com.drariren.me.news.adapter;

import android.content.Intent;
import android.widget.AbsListView;

import com.drariren.me.news.R;
import com.drariren.me.news.utils.KJBitmapUtile;

import java.util.Collection;
import java.util.Map;

import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.CJAdapter;

/**
 * 添加银行卡类型的适配器
 */
public class BankTypeAdapter extends CJAdapter<Map<String,String>> {

    private KJBitmap kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();

    public BankTypeAdapter(AbsListView view, Collection<Map<String,String>> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder helper, Map<String,String> item, boolean isScrolling) {

        helper.setText(R.id.type_name, item.get("bank_name"));
        helper.setImageByUrl(kjBitmap, R.id.type_icon, item.get("bank_image"));
    }

    @Override
    protected void onItemClick(Map<String,String> item) {
        super.onItemClick(item);
        // Both extras are Strings taken from the item map; the caller reads them after matching
        // result code 1114.
        Intent data = new Intent();
        data.putExtra("bank_name", item.get("bank_name"));
        data.putExtra("id", item.get("id"));
        mCxt.setResult(1114, data);
        // Finishing here makes this list suited only to an activity started for a result.
        mCxt.finish();
    }
}
