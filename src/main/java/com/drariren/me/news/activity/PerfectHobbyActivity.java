/*
 * Final profile step. It loads the interest list from comm/enumlist, lets the user toggle up to
 * five tiles in a three-column grid, and on the finish button submits the whole profile gathered
 * across the earlier steps to user/userinfo. Both requests go through httpPost with a request
 * code, 1113 for the list and 1112 for the submit, and onHttpSuccess uses that code to pick
 * getInfo or submitData. The selected ids live in list, which the click handler edits and the
 * finish button joins into hobbyID. After a successful submit, the screen routes on a stored
 * ISREGISTER flag and closes itself.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.PerfectAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.DialogUtil;
import com.drariren.me.news.utils.ShowFirstDialog;
import com.drariren.me.news.widget.MyGridview;
import com.drariren.me.news.widget.oversroll.ToastView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class PerfectHobbyActivity extends BaseActivity implements View.OnClickListener{

    private Button back,next;
    private MyGridview gridview;
    private TextView title,hint;
    private String hobbyID = "";
    ArrayList<HashMap<String,String>> itemlist;
    /**
     * Ids of the currently selected interests in tap order; the click handler never lets it hold
     * more than five entries.
     */
    ArrayList<String> list ;
    private int sex;
    private String industryID;
    private String incomeID;
    private String educationID;
    String birthday,province,city;
    DialogUtil dialogUtil;
    @Override
    public void setRootView() {
        setContentView(R.layout.perfect_data_select);
        gridview = (MyGridview) findViewById(R.id.gridview);
        back  = (Button) findViewById(R.id.back);
        next  = (Button) findViewById(R.id.next);
        title  = (TextView) findViewById(R.id.title_text);
        hint  = (TextView) findViewById(R.id.hint);
        next.setText("完成");
        title.setText("您关心的领域");
        hint.setVisibility(View.VISIBLE);
        // Reuses the education step's layout, switched to three columns, a finish label and a
        // visible hint.
        gridview.setNumColumns(3);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("完善资料");
        Intent intent = getIntent();
        list = new ArrayList<String>();
        sex = intent.getIntExtra("sex",0);
        industryID = intent.getStringExtra("industryID");
        incomeID = intent.getStringExtra("incomeID");
        educationID = intent.getStringExtra("educationID");
        birthday = intent.getStringExtra("birthday");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        httpPost(null,TMConfig.IP + "comm/enumlist",1113);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.back: finish();break;
            case R.id.next:
                int size  = list.size();
                // Reset before joining so that a second tap, after a failed submit, does not
                // repeat ids.
                hobbyID = "";
                // Every id is followed by a comma, so list ["3","7"] gives "3,7,"; with nothing
                // selected, hobbyID stays "" and the request is still sent.
                for(int i = 0;i<size;i++){
                    hobbyID+=list.get(i)+",";
                }
                // The body carries uid and token plus every value forwarded through the steps,
                // with edit always 1; a JSONException is only logged and the post still goes out.
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("uid",readUID());
                    jsonObj.put("token",readToken());
                    jsonObj.put("edit",1);
                    jsonObj.put("sex",sex);
                    jsonObj.put("industry",industryID);
                    jsonObj.put("birthday",birthday);
                    jsonObj.put("monthlyIncome",incomeID);
                    jsonObj.put("education",educationID);
                    jsonObj.put("hobby",hobbyID);
                    jsonObj.put("province_name",province);
                    jsonObj.put("city_name",city);
                } catch (JSONException e1) {
                    KJLoger.exception(e1);
                }
                httpPost(jsonObj,TMConfig.IP + "user/userinfo",1112);
                break;
            default:break;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Request codes other than 1112 and 1113 are ignored.
        switch (httpCode){
            case 1112:
                submitData(response);
                break;
            case 1113:
               getInfo(response);
                break;
        }
    }

    private void getInfo(JSONObject response) {
        int status = response.optInt("status");
        if(status == 1){
            itemlist = new ArrayList<>();
            // Each entry becomes a map with "id" and "name" keys, in server order, and the grid
            // positions match these indices.
            JSONArray interest  = response.optJSONObject("data").optJSONArray("interest");
            int length = interest.length();
            for(int i = 0 ; i<length;i++){
                HashMap<String,String> map =  new HashMap<>();
                JSONObject ject = (JSONObject)interest.opt(i);
                String id  = ject.optString("id");
                String name = ject.optString("name");
                map.put("id",id);
                map.put("name",name);
                itemlist.add(map);
            }
            PerfectAdapter adapter = new PerfectAdapter(aty,itemlist,R.layout.activity_perfect_hobby_item);
            gridview.setAdapter(adapter);
            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                    PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder) view.getTag();
                    int size  = list.size();
                    KJLoger.debug( "集合大小：" + size);

                    // A tapped id already in list is removed and its tile greyed; returning right
                    // after the remove means the shifted indices are never read.
                    for (int i =0;i<size;i++){
                        if(itemlist.get(position).get("id").equals(list.get(i))){

                            list.remove(i);
                            holder.layout.setBackgroundResource(R.drawable.draw_bead_gray);
                                return;
                        }
                    }
                        // Reached only for an unselected id, and a size above 4 means five are
                        // already chosen. For example, with five selected, a sixth tap only shows
                        // the limit toast, while tapping a selected one first drops the count to
                        // four.
                        if(list.size()>4) {
                            showToast("最多选择5项");
                        }else{
                            holder.layout.setBackgroundResource(R.drawable.hobby_corner);
                            list.add(itemlist.get(position).get("id"));
                        }
                    }
            });
        }else{
            String msg = response.optString("msg");
            showToast(ctx,msg,1);
        }
    }

    private void submitData(JSONObject response){
        int status = response.optInt("status");
        if (status == 1) {
            JSONObject data = null;
            try {
                data = response.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String cominfo_status = data.optString("cominfo_status");
            // cominfo_status is compared as the string "1", and only then is the first-mission
            // dialog shown with cominfo_msg.
            if("1".equals(cominfo_status)){
                String cominfo_msg = data.optString("cominfo_msg");
                new ShowFirstDialog().showFirstMisstion(PerfectHobbyActivity.this, R.drawable.first_mission_dialog_icon2, cominfo_msg);
            }
            // An add_point of 0, or a missing key, shows no points toast.
            int add_point = data.optInt("add_point");
            if (add_point != 0) {
                ToastView.makeText(ctx, "" + add_point, 1.5).show();
            }

            // ISREGISTER is read from the "drariren" preference file with false as the default;
            // true opens PhoneAuthorize with type "perfect", otherwise MainActivity opens with
            // page 3.
            boolean isRegister = PreferenceHelper.readBoolean(aty, "drariren", "ISREGISTER", false);
            if (isRegister) {
                Intent intent = new Intent(ctx, PhoneAuthorize.class);
                intent.putExtra("type", "perfect");
                startActivity(intent);
            } else {
                Intent intent = new Intent(ctx, MainActivity.class);
                intent.putExtra("page", 3);
                startActivity(intent);
            }
            // The screen closes on success whichever way it routes; on failure it stays open with
            // the server's msg shown.
            finish();
        }else{
            String msg = response.optString("msg");
            showToast(ctx,msg,1);
        }

    }

}
