/*
 * Builds an invite page: a list header with a reward rule, invite count, animated points total,
 * invitation code and two share buttons, above a pull-to-refresh list of first-level or
 * second-level fans picked by two radio buttons. initWidget looks up the views, sets up the list,
 * then posts to user/invitelist with request code 1113; that reply fills the header, the share
 * fields and both fan lists at once. A pull-up posts the same endpoint with code 1117 and a page
 * number, and the rows are appended to whichever list is checked. Both lists stay in memory, and
 * the single adapter is repointed at the checked one. The share buttons open either a share dialog
 * or a dialog with a QR code of the share link, drawn with ZXing.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.drariren.me.news.R;
import com.drariren.me.news.adapter.PupoAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.entity.ShareEntity;
import com.drariren.me.news.utils.ShareUtiles;
import com.drariren.me.news.utils.TMUtile;
import com.drariren.me.news.widget.custom.AutoGrowMoneyView;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class PopularizeActivity extends BaseActivity {
    /**
     * Opaque black in ARGB form; createQRCode writes it for every set module of the code.
     */
    private static final int BLACK = 0xff000000;
    PullToRefreshListView listView;
    PupoAdapter adapter;

    /**
     * Page counter for the first-level list, and current_page2 for the second. Both start at 1 and
     * a pull-down puts both back to 1.
     */
    int current_page = 1;
    int current_page2 = 1;
    private JSONArray array;
    /**
     * itemlist1 holds first-level fan rows and itemlist2 second-level ones. Each row is a map with
     * the keys "adsname" and "money", filled by the reply handlers.
     */
    ArrayList<HashMap<String, String>> itemlist1;
    ArrayList<HashMap<String, String>> itemlist2;

    private RadioGroup rgroup;
    private RadioButton stairFansRb;
    private RadioButton secondFansRb;
    private ImageView goBack;
    private Button notice;
    private LayoutInflater inflater;
    private LinearLayout shadeView;
    private PopupWindow popupWindow;
    private boolean isShowShade = false;

    private Button urlShare;
    private Button faceShare;
    private String wxID;


    private TextView inviteCount;
    private TextView invitationCode;
    private AutoGrowMoneyView money;
    private TextView rule;
    private AlertDialog dialog;
    private RelativeLayout titleLayout;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_popularize);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        inflater = LayoutInflater.from(this);
        // The order matters: initView uses views found by assignViews, and getListData runs last
        // so the adapter exists before any reply is handled.
        assignViews();
        initView();
        getListData();
    }

    private void assignViews() {
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The header is inflated with no parent and added to the list, so it scrolls with the
        // rows. Every header widget below is therefore looked up in headView, not in the activity.
        View headView = LayoutInflater.from(this).inflate(R.layout.activity_popularize_head, null);
        listView.getRefreshableView().addHeaderView(headView);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
        goBack = (ImageView) findViewById(R.id.goback);
        notice = (Button) findViewById(R.id.notice);
        rule = (TextView) headView.findViewById(R.id.rule);
        money = (AutoGrowMoneyView) headView.findViewById(R.id.money);
        inviteCount = (TextView) headView.findViewById(R.id.invite_count);
        urlShare = (Button) headView.findViewById(R.id.url_share);
        faceShare = (Button) headView.findViewById(R.id.face_share);
        invitationCode = (TextView) headView.findViewById(R.id.invitation_code);
        rgroup = (RadioGroup) headView.findViewById(R.id.rgroup);
        stairFansRb = (RadioButton) headView.findViewById(R.id.stair_fans_rb);
        secondFansRb = (RadioButton) headView.findViewById(R.id.second_fans_rb);
        shadeView = (LinearLayout) inflater.inflate(R.layout.activity_popularize_notice, null);
        urlShare.setOnClickListener(this);
        faceShare.setOnClickListener(this);
        goBack.setOnClickListener(this);
        notice.setOnClickListener(this);
        rgroup.setOnCheckedChangeListener(listener);
        // The popup fills the screen with shadeView, and a tap anywhere on that view dismisses it.
        popupWindow = new PopupWindow(shadeView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        shadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    protected void initView() {
        String ruleStr = "邀请好友玩推猫，喵君会按照一级粉丝收益的10%，二级粉丝收益的2%，给你发积分奖励哟~（该奖励由推猫提供，不影响好友收益）";
        // Only the tail of the rule, from the full-width opening bracket to the end, is coloured.
        // The start is that bracket's index and the length is the rest of the string.
        int start = ruleStr.indexOf("（");
        TMUtile.setText(rule, ruleStr, start, ruleStr.length() - start, Color.parseColor("#fe6555"));
        itemlist1 = new ArrayList<HashMap<String, String>>();
        itemlist2 = new ArrayList<HashMap<String, String>>();
        // The adapter starts bound to itemlist1. The radio listener and the reply handlers later
        // swap which list it shows.
        adapter =
                new PupoAdapter(listView.getRefreshableView(), itemlist1, R.layout.popu_item);
        listView.setAdapter(adapter);
        // BOTH turns on pull-down (reload everything) and pull-up (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isShowProgress = true;
                // Resetting both counters makes doHttpGetDataCallBack clear both lists before
                // refilling them, so a pull-down replaces rows instead of adding to them.
                current_page = 1;
                current_page2 = 1;
                getListData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                try {
                    isShowProgress = false;
                    if (stairFansRb.isChecked()) {
                        // A next page is asked for only once the checked list holds at least 10
                        // rows. With 7 rows, for example, no request is sent, so onRefreshComplete
                        // must be called here to stop the pull indicator.
                        if (itemlist1.size() >= 10) {
                            // The counter goes up before the request. onHttpFailure takes it back
                            // down if code 1117 fails.
                            current_page++;
                            getMoreData(current_page);
                        } else {
                            showToast("没有更多数据了！", 0);
                            setFooterTips(listView);
                            listView.onRefreshComplete();
                        }
                    } else if (secondFansRb.isChecked()) {
                        if (itemlist2.size() >= 10) {
                            current_page2++;
                            getMoreData(current_page2);
                        } else {
                            showToast("没有更多数据了！", 0);
                            setFooterTips(listView);
                            listView.onRefreshComplete();
                        }
                    }
                } catch (Exception e) {
                    KJLoger.exception(e);
                }
            }
        });


    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.goback:
                finish();
                break;
            case R.id.url_share:
                showShare();
                break;
            case R.id.notice:
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // The notice toggles: a second tap dismisses it. When shown, it is anchored
                    // just below the title bar with no offset.
                    popupWindow.showAsDropDown(titleLayout, 0, 0);
                }
                break;
            case R.id.face_share:
                showQRCodeDialog();
                break;
            default:
                break;
        }
    }


    /**
     * The share fields come from the first-page reply. Until that reply arrives they are still
     * null.
     */
    private void showShare() {
        ShareEntity record = new ShareEntity();
        record.title = sharetitle;
        record.msg = sharemsg;
        record.url = shareurl;
        record.imageurl = imageurl;
        record.wxID = wxID;
        ShareUtiles shareUtiles = new ShareUtiles(this, null);
        shareUtiles.setShareEntity(record);
        shareUtiles.showShareDialog();
    }


    /**
     * Switching tabs sends no request and only repoints the adapter at a list already in memory.
     * The adapter is created in initView, after this listener is attached in assignViews, hence
     * the null checks.
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.stair_fans_rb:
                    if (adapter != null) {
                        adapter.refresh(itemlist1);
                    }
                    break;
                case R.id.second_fans_rb:
                    if (adapter != null) {
                        adapter.refresh(itemlist2);
                    }
                    break;
            }

        }
    };

    /**
     * The first-page request carries only uid and token, with no page number. Code 1113 routes its
     * reply to doHttpGetDataCallBack.
     */
    private void getListData() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e) {
            KJLoger.exception(e);
        }

        httpPost(jsonObj, TMConfig.IP + "user/invitelist", 1113);
    }

    /**
     * The page parameter is named "page" when the first-level tab is checked and "page2"
     * otherwise. Code 1117 routes the reply to doHttpLoadDataCallBack.
     */
    private void getMoreData(int current_page) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            if (stairFansRb.isChecked()) {
                jsonObj.put("page", current_page);
            } else {
                jsonObj.put("page2", current_page);
            }
        } catch (JSONException e) {
            KJLoger.exception(e);
        }

        httpPost(jsonObj, TMConfig.IP + "user/invitelist", 1117);
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int code) {
        super.onHttpSuccess(statusCode, headers, response, code);
        // The request code given to httpPost picks the handler: 1113 fills the whole page, 1117
        // appends a page of rows.
        switch (code) {

            case 1113:
                doHttpGetDataCallBack(response);
                break;
            case 1117:
                doHttpLoadDataCallBack(response);
                break;
            default:
                break;
        }
    }

    /**
     * On status 1 the rows go to the list of the checked tab. Otherwise the "数据为空" message is
     * tested first, then status -3 opens the login dialog, and any other message is shown as a
     * toast.
     */
    private void doHttpLoadDataCallBack(JSONObject object) {
        int status = object.optInt("status");
        if (status == 1) {
            if (stairFansRb.isChecked()) {
                refreshData(object, 1);
            }
            if (secondFansRb.isChecked()) {
                refreshData(object, 2);
            }
        } else {
            String msg = object.optString("msg");
            if (msg.equals("数据为空")) {
                showToast("没有更多数据了", 0);
            } else if (status == -3) {
                showLoginDialog();
            } else {
                showToast(msg);
            }
        }
    }

    /**
     * listType 1 reads the reply's "list" array, any other value reads "list2". Rows are appended
     * to the matching list and never replace existing ones.
     */
    private void refreshData(JSONObject object, int listType) {
        JSONArray array;
        if (listType == 1) {
            array = object.optJSONObject("data").optJSONArray("list");
        } else {
            array = object.optJSONObject("data").optJSONArray("list2");
        }
        // An empty or missing array shows the footer tips. The toast is shown only when
        // current_page is not 1, whichever tab is checked.
        if (array == null || array.length() <= 0) {
            setFooterTips(listView);

            if (current_page != 1) {
                showToast("没有更多数据了...", 0);
            }
        } else {
            int length = array.length();
            for (int j = 0; j < length; j++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject ject = (JSONObject) array.opt(j);
                // Each row keeps userName under "adsname" and point under "money".
                String adsname = ject.optString("userName");
                String yinshouru = ject.optString("amount");
                String money = ject.optString("point");
                map.put("adsname", adsname);
                map.put("money", money);
                if (listType == 1) {
                    itemlist1.add(map);
                } else {
                    itemlist2.add(map);
                }

            }
        }

        // The adapter is refreshed with the list of whichever radio button is checked, so the rows
        // just appended become visible.
        if (adapter != null) {
            if (stairFansRb.isChecked()) {
                adapter.refresh(itemlist1);
            }
            if (secondFansRb.isChecked()) {
                adapter.refresh(itemlist2);
            }
        }
    }

    /**
     * The share fields are filled by doHttpGetDataCallBack and read by showShare and
     * showQRCodeDialog.
     */
    String sharemsg;
    String sharecode;
    String shareurl;
    String imageurl;
    String sharetitle;

    private void doHttpGetDataCallBack(JSONObject object) {
        int status = object.optInt("status");
        if (status == 1) {
            // The lists are cleared only when current_page is 1 or less, which holds on the first
            // load and after every pull-down.
            if (current_page <= 1) {
                itemlist1.clear();
                itemlist2.clear();
            }

            JSONObject data = object.optJSONObject("data");
            // The "invite" object supplies both the invited-person count and the points total.
            inviteCount.setText("邀请好友总计：" + data.optJSONObject("invite").optString("persons") + "人");
            String moneystr = data.optJSONObject("invite").optString("point");
            // The points string goes to the money view with empty prefix and suffix, and startDraw
            // then begins its display.
            money.setOriginalStr("", moneystr, "");
            money.startDraw();


            sharemsg = data.optString("shareMsg");
            sharecode = data.optString("shareCode");
            shareurl = data.optString("shareUrl");
            imageurl = data.optString("shareImg");
            sharetitle = data.optString("shareTitle");
            // When the reply has no "interface" or no "app_id", this fallback is used for the share's wxID.
            JSONObject iface = data.optJSONObject("interface");
            wxID = iface == null ? "YOUR_WECHAT_APP_ID" : iface.optString("app_id", "YOUR_WECHAT_APP_ID");
            invitationCode.setText("我的邀请码：" + sharecode);
            // The tab labels show the fan counts from num_grade1 and num_grade2, for example
            // "一级粉丝(12)".
            stairFansRb.setText("一级粉丝(" + data.optString("num_grade1") + ")");
            secondFansRb.setText("二级粉丝(" + data.optString("num_grade2") + ")");

            // One reply carries the first pages of both lists, "list" and "list2", so both tabs
            // are filled from a single request.
            JSONArray array = object.optJSONObject("data").optJSONArray("list");
            int i;
            int length = 0;
            // A missing or empty array leaves the length at 0, so the loop below is skipped.
            if (array != null && array.length() != 0) {
                length = array.length();
            }
            for (i = 0; i < length; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject ject = (JSONObject) array.opt(i);
                String adsname = ject.optString("userName");
                String yinshouru = ject.optString("amount");
                String money = ject.optString("point");
                map.put("adsname", adsname);
                map.put("money", money);
                itemlist1.add(map);
            }
            JSONArray list2 = object.optJSONObject("data").optJSONArray("list2");
            int length2 = 0;
            if (list2 != null && list2.length() != 0) {
                length2 = list2.length();
            }
            for (i = 0; i < length2; i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                JSONObject ject = (JSONObject) list2.opt(i);
                String adsname = ject.optString("userName");
                String yinshouru = ject.optString("amount");
                String money = ject.optString("point");
                map.put("adsname", adsname);
                map.put("money", money);
                itemlist2.add(map);
            }
            // Only the list of the checked tab is pushed to the adapter. The other list waits
            // until the tab is switched.
            if (adapter != null) {
                if (stairFansRb.isChecked()) {
                    adapter.refresh(itemlist1);
                }
                if (secondFansRb.isChecked()) {
                    adapter.refresh(itemlist2);
                }
            }
        } else {
            String msg = object.optString("msg");
            if (msg.equals("数据为空")) {
                showToast("没有更多数据了");
            } else if (status == -3) {
                showLoginDialog();
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    protected void onHttpFailure(int code) {
        // A failed 1113 request leaves the counters alone, since they are already at 1.
        super.onHttpFailure(code);
        // A page that failed to load is asked for again at the next pull-up.
        if (code == 1117) {
            if (stairFansRb.isChecked()) {
                current_page--;
            } else {
                current_page2--;
            }
        }
    }

    @Override
    protected void onHttpFinish(int code) {
        super.onHttpFinish(code);
        try {
            // The pull indicator is stopped for every request code here. The try keeps any
            // exception from the list view out of the callback.
            listView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    public void showQRCodeDialog() {
        // Any open dialog is dismissed before a new one is built, so only one stays on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(aty).create();
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is 280 dp converted to pixels for the screen density, and it is written back
        // through setAttributes.
        params.width = DensityUtils.dip2px(ctx, 280);
        dialog.getWindow().setAttributes(params);

        dialog.getWindow().setContentView(LayoutInflater.from(aty).inflate(R.layout.invite_code_dialog, null));
        ImageView code = (ImageView) dialog.getWindow().findViewById(R.id.code_img);
        TextView invitation_code = (TextView) dialog.getWindow().findViewById(R.id.invitation_code);
        // The dialog shows the same invitation code as the header.
        invitation_code.setText("我的邀请码：" + sharecode);
        // The QR code encodes shareurl. A null bitmap leaves the image view empty.
        Bitmap bitmap = setMaxcard(shareurl);
        code.setImageBitmap(bitmap);
        dialog.getWindow().findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private Bitmap setMaxcard(String content) {
        getResources();
        Bitmap bitmap = null;
        try {
            // The code is 120 dp square. If there is no link yet, or encoding fails, the result is
            // null and the dialog shows no image.
            if (!TextUtils.isEmpty(content)) {
                bitmap = createQRCode(content, DensityUtils.dip2px(ctx, 120));
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 给二维码图片添加Logo
     *
     * @param src
     * @param logo
     * @return
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        // Guards: a null or zero-sized source gives null, and a null or zero-sized logo gives the
        // source back unchanged.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }

        // 获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();

        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }

        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        // logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5.0f / logoWidth;
        // The result is drawn on a new bitmap, so src itself is not drawn on.
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the canvas centre keeps a centred logo centred. For a 300 px code and a
            // 100 px logo, the logo is placed at (100, 100), so its centre is 150. After scaling by 0.6
            // it covers 120 to 180.
            canvas.scale(scaleFactor, scaleFactor, srcWidth / 2,
                    srcHeight / 2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2,
                    (srcHeight - logoHeight) / 2, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // Any exception while drawing makes the result null.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    /**
     * 生成二维码
     *
     * @param content
     * @param widthAndHeight
     * @return
     * @throws WriterException
     */
    public Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
        // The character-set hint makes ZXing encode non-ASCII text in the content, such as
        // Chinese, as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        BitMatrix matrix = new MultiFormatWriter().encode(content,
                BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight);

        // The size is read back from the matrix rather than taken from widthAndHeight, so the
        // pixel array always matches what ZXing produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        // Java fills the array with 0, which in ARGB_8888 is fully transparent, so only set
        // modules become visible.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    // The pixels are laid out row by row: module (x, y) lands at y * width + x, so
                    // for width 120, module (5, 2) goes to 245.
                    pixels[y * width + x] = BLACK;
                }

            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Passing width as the stride tells setPixels that each row of the array is exactly one
        // image row long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

}
