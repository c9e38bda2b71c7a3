/*
 * Profile step that asks for education level. On start it posts to comm/enumlist, fills a grid
 * from the reply's data.education array, and lets the user highlight exactly one entry. When next
 * is tapped, the chosen id goes to PerfectHobbyActivity along with every value received as extras:
 * sex, industryID, incomeID, birthday, province and city. educationID stays null until a tile is
 * tapped.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.PerfectAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.MyGridview;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PerfectEducationActivity extends BaseActivity implements View.OnClickListener {
    private Button back,next;
    private MyGridview gridview;
    private int sex;
    private String educationID,incomeID,industryID;
    ArrayList<HashMap<String,String>> itemlist;
    private TextView title;
    String birthday,province,city;
    @Override
    public void setRootView() {
        setContentView(R.layout.perfect_data_select);
        gridview = (MyGridview) findViewById(R.id.gridview);
        back  = (Button) findViewById(R.id.back);
        next  = (Button) findViewById(R.id.next);
        title  = (TextView) findViewById(R.id.title_text);
        // The same layout serves the hobby step; here only the title text is set.
        title.setText("您的学历是");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("完善资料");
        incomeID = getIntent().getStringExtra("incomeID");
        industryID = getIntent().getStringExtra("industryID");
        // sex falls back to 0 when the extra is absent.
        sex = getIntent().getIntExtra("sex",0);
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        birthday = getIntent().getStringExtra("birthday");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        // No body is sent, and the reply is handled in onHttpSuccess.
        httpPost(null,TMConfig.IP + "comm/enumlist");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.back:finish();break;
            case R.id.next: //跳转到下一步  兴趣   所有信息上传
                // Covers both the null start value and an empty id.
                if(educationID==null || educationID.length() == 0){
                    showToast("必须选择一项才可点击下一步");
                }else {
                    Intent intent = new Intent(PerfectEducationActivity.this, PerfectHobbyActivity.class);
                    intent.putExtra("sex",sex);
                    intent.putExtra("industryID",industryID);
                    intent.putExtra("incomeID",incomeID);
                    intent.putExtra("educationID",educationID);
                    intent.putExtra("birthday",birthday);
                    intent.putExtra("province",province);
                    intent.putExtra("city",city);
                    startActivity(intent);
                }
                break;
            default:break;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        if(response.optInt("status") == 1){
            // itemlist is rebuilt on each successful reply and holds one map per entry, with keys
            // "id" and "name", in server order; the adapter and the click handler both index into
            // it by position.
            itemlist = new ArrayList<>();
            JSONArray education  = response.optJSONObject("data").optJSONArray("education");
            int length = education.length();
            for(int i = 0 ; i<length;i++){
                HashMap<String,String> map =  new HashMap<>();
                JSONObject ject = (JSONObject)education.opt(i);
                String id  = ject.optString("id");
                String name = ject.optString("name");
                map.put("id",id);
                map.put("name",name);
                itemlist.add(map);
            }
            PerfectAdapter adapter = new PerfectAdapter(aty,itemlist,R.layout.activity_perfect_industry_item);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    int size = itemlist.size();
                    for (int i =0;i<size;i++){
                        // Every tile is reset to the grey background first, so at most one stays
                        // highlighted after the tap.
                        LinearLayout l = (LinearLayout)gridview.getChildAt(i).findViewById(R.id.layout);
                        l.setBackgroundResource(R.drawable.draw_bead_gray);
                    }
                    PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder) view.getTag();
                    holder.layout.setBackgroundResource(R.drawable.industry_corner);
                    // The selection is read by position, so tapping the third tile stores
                    // itemlist.get(2).get("id"); a later tap overwrites it.
                    educationID = itemlist.get(position).get("id");
                }
            });
        }else{
            // Any status other than 1 leaves the grid without an adapter and shows the server's
            // msg.
            String msg = response.optString("msg");
            showToast(ctx,msg,1);
        }
    }
}
