/*
 * Shows the detail of one message. onCreate reads the mission_id extra, and infodata posts it
 * together with uid and token as newsid to the news info endpoint. The success callback builds an
 * HTML page from the returned title, release date and content, then loads it into the WebView. A
 * status other than 1 shows the server's msg as a toast, and parsing errors are only logged.
 */
package com.drariren.me.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class MessageinfoActivity extends BaseActivity { //消息详情
    String id;//传递过来的mission_id
    TextView title;
    TextView time;
    TextView content;
    JSONObject object;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a mission_id string extra.
        id = this.getIntent().getExtras().getString("mission_id");


        infodata();
    }
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_messageinfo);
    }
    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("详情");
    }

    private void infodata() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            // The message id received from the list is sent under the key newsid.
            jsonObj.put("newsid", id);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, TMConfig.IP + "main/newsinfo");

    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        doHttpInfoDataCallBack(response);
    }

    private void doHttpInfoDataCallBack(JSONObject object) {
        try {
            int status = object.getInt("status");
            if (status == 1) {
                // data must be an object with a releasedate. If it is missing, getString throws,
                // the catch only logs, and nothing is loaded.
                JSONObject jsonObject = object.getJSONObject("data");

                String s = "发布 : "+jsonObject.getString("releasedate");
                // Title and release date go through TextUtils.htmlEncode, so characters such as <
                // and & appear literally. Content is inserted as markup, so its own tags render.
                // The inline style scales every image to 98% of the page width.
                String htmlstr = "<html><header><meta name=\"viewport\" http-equiv=\"content-type\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0,maximum-scale=1.0, user-scalable=no,text/html;charset=utf-8\"></header>"
                        + "<style type=\"text/css\">" +
                          "img { width: 98%;  }" +
                          "*{margin: 0px;padding: 0px}body { margin: 0px;padding: 0px;background-color: #ffffff;font-size: 18px;font-weight: normal;color: #404040;display: block;font-family: Helvetica, STHeiti, 'Droid Sans Fallback';font-size: 18px;line-height: 25px;margin-bottom: 5px;text-align: justify;text-indent: 0px;word-wrap: break-word;}"
                                +".style_h3{ background: #fe6555;padding: 30px 30px; text-align:left; color: #ffffff;height:50px}"
                                +".content{padding:8px; text-indent: 2em}"
                          + "</style>"
                        + "<body><div class=\"style_h3\"><h4 style=\"line-height=6px;font-size:18px\">"+TextUtils.htmlEncode(jsonObject.optString("title"))+
                        "</h4><p style=\"font-size:12px;line-height:normal;padding-top: 5px;\">发布 : "+TextUtils.htmlEncode(jsonObject.optString("releasedate"))+"</p></div>" +
                        "<div class=\"content\">"+jsonObject.optString("content")+"</div><br></body></html>";
                WebView mywebview = (WebView) findViewById(R.id.webview);
                mywebview.getSettings().setDefaultTextEncodingName("utf-8");
                //WebView加载的数据(html)data为显示的数据源，mimeType为显示数据的方式
                mywebview.loadDataWithBaseURL(null, htmlstr, "text/html",	"utf-8", null);
            }else {
                // msg is read with getString, so a failure response without msg throws and is only
                // logged.
                String msg = object.getString("msg");
                showToast(this, msg, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }
}
