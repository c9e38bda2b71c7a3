/*
 * Hosts the app's three bottom tabs and drives a start-up chain. The first window focus in the
 * process posts a version check. The reply either shows an update dialog or goes straight to
 * location, and a location result is posted back to the server so the returned province is stored
 * in preferences. HTTP replies are routed by request code: 1117 for the version check and 1112 for
 * the area update. A floating ImageView overlay, added through checkTipUpdate, opens a popup
 * linking to downUrl; it is detached in onPause and attached again in onResume with the same
 * layout params.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drariren.me.news.R;
import com.drariren.me.news.adapter.FragmentTabAdapter;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.fragment.HotNewsAppFragment;
import com.drariren.me.news.fragment.MakeMoneyFragment;
import com.drariren.me.news.fragment.PersonFragment;
import com.drariren.me.news.utils.LocationUitls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.KJDB;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

public class MainActivity extends BaseActivity {

    /**
     * Tab pages in radio-button order; changeFragment relies on index i of this list matching
     * child i of rgs.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    private FragmentManager fragmentManager;
    private FragmentTabAdapter adapter;
    private RadioGroup rgs;
    private PopuWindowUtil windowUtil;
    private WindowManager wm;
    /**
     * Set by checkTipUpdate and opened by the popup's bt02 button.
     */
    private String downUrl;
    /**
     * Image loaded into the popup each time the overlay is tapped.
     */
    private String imgUrl;
    private KJDB kjdb;
    /**
     * Kept so onResume can re-add the overlay with the same size and position.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * Static, so the version check in onWindowFocusChanged runs once per process, not once per
     * MainActivity instance.
     */
    private static boolean isFirst = true;
    private int pos;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long mExitTime;
    private AlertDialog versionDialog;

    /**
     * Receives the location result as a String in msg.obj. The progress dialog is closed first
     * whatever the outcome, and the failure text is shown back as a toast instead of posting an
     * area.
     */
    public Handler locationHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeProgressDialog();
            String result = (String) msg.obj;
            if ("定位失败".equals(result)) {
                showToast("定位失败");
            } else {
                KJLoger.debug("定位结果:" + result);
                // A result without a dash is only logged. Otherwise the text before the first dash
                // is the province and the next part the city, so A-B posts province A and city B,
                // and any further parts are ignored.
                if (result.contains("-")) {
                    String[] parts = result.split("-", -1); // keeps an empty city part
                    String province = (null == parts[0] ? "-" : parts[0]);
                    String city = (null == parts[1] ? "-" : parts[1]);
                    setArea(province, city);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rgs = (RadioGroup) findViewById(R.id.tabs_rg);
        try {
            // A restored instance does not rebuild the tab fragments; control is handed to
            // WelcomeActivity instead.
            if (savedInstanceState != null) {
                skipActivity(this, WelcomeActivity.class);
            } else {
                // 生成所有页面
                fragments.clear();
                // Each fragment is given the tab index that matches its position in fragments.
                fragments.add(new HotNewsAppFragment().setIndexTab(0));
                fragments.add(new MakeMoneyFragment().setIndexTab(1));
                fragments.add(PersonFragment.getInstance(this).setIndexTab(2));

                // The adapter is built with the same radio group, and changeFragment only checks a
                // button, so the page switch relies on that link. The starting page comes from the
                // intent's page extra, 0 when absent.
                adapter = new FragmentTabAdapter(this, fragments,
                        R.id.tab_content, rgs);
                // 切换页面
                changeFragment(getIntent().getIntExtra("page", 0));

                // Popup for the floating overlay: bt01 only closes it, while bt02 opens downUrl
                // and then closes it. Both clicks reach widgetClick because this activity is the
                // listener, and outside touches do not dismiss the popup.
                windowUtil = new PopuWindowUtil(this,
                        R.layout.fragment_home_tip_update).setClickEvent(
                        R.id.bt01, this).setClickEvent(R.id.bt02, this)
                        .setOutsideTouchable(false);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Returns the grandparent of the tab radio group, the container above the tab bar.
     */
    public ViewParent getParentView() {
        return rgs.getParent().getParent();
    }

    @Override
    public void setRootView() {

    }

    @Override
    public void widgetClick(View v) {
        try {
            super.widgetClick(v);
            switch (v.getId()) {
            case R.id.bt01:
                windowUtil.close();
                break;
            // Opens downUrl with an ACTION_VIEW intent, using whatever URL checkTipUpdate last
            // stored.
            case R.id.bt02:
                Intent intent = new Intent();
                intent.setData(Uri.parse(downUrl));
                intent.setAction("android.intent.action.VIEW");
                startActivity(intent);
                windowUtil.close();
                break;
            default:
                break;
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Stores the download link and popup image, and adds the overlay only on the first call. Later
     * calls just replace the URLs read when the overlay or bt02 is clicked.
     */
    public void checkTipUpdate(String url, String tipUrl) {
        try {
            this.downUrl = url;
            this.imgUrl = tipUrl;
            if (null == tipUpBt) {
                addWindWidget();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /** 设置悬浮窗小部件 */
    private ImageView tipUpBt;

    /**
     * Builds the overlay button on the application context and attaches it to the WindowManager as
     * a right-aligned TYPE_TOAST window.
     */
    private void addWindWidget() {
        try {
            tipUpBt = new ImageView(getApplicationContext());
            tipUpBt.setImageResource(R.drawable.drariren_shangcheng);
            tipUpBt.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The image is loaded on every tap from the current imgUrl, so a later
                        // checkTipUpdate changes what the next tap shows.
                        windowUtil.show();
                        windowUtil.setImageByUrl(new KJBitmap(), R.id.tip_img,
                                imgUrl);
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
            });
            wm = (WindowManager) getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            wmParams = new WindowManager.LayoutParams();
            wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.flags = 40;
            wmParams.width = DensityUtils.dip2px(this, 93.5f);
            wmParams.height = DensityUtils.dip2px(this, 25.5f);
            wmParams.gravity = Gravity.RIGHT;
            // The vertical offset is the free height divided by 2.5. For example, a 1920 px screen
            // and a 51 px button give (1920 - 51) / 2.5 = 747 px after truncation.
            wmParams.y = (int) ((Constans.SCREEN_HEIGHT - wmParams.height) / 2.5f);
            wm.addView(tipUpBt, wmParams);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /** 检查软件版本---判断版本是否更新 */
    private void checkVersion() {
        JSONObject params = new JSONObject();
        try {
            params.put("system", "android");
            params.put("version", SystemTool.getAppVersionName(this));
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Request code 1117 makes onHttpStart show the version-check message and makes
        // onHttpSuccess route the reply to checkNewVersion.
        httpPost(params, TMConfig.IP + "version", 1117);
    }

    /** 城市定位写入省 */
    public void setArea(String province, String city) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("edit", 1);
            jsonObj.put("province_name", province);
            jsonObj.put("city_name", city);
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // Request code 1112 routes the reply to setAreaOperation, which stores the province the
        // server sends back.
        httpPost(jsonObj, TMConfig.IP + "user/userinfo", 1112);
    }

    @Override
    protected void onHttpStart(int httpCode) {
        // Only 1117 gets its own progress text; every other request, including 1112, shows the
        // generic loading message.
        switch (httpCode) {
        case 1117:
            showProgressDialog("检验新版中...");
            break;
        default:
            showProgressDialog("拼命加载中...");
            break;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
            JSONObject datas, int httpCode) {
        super.onHttpSuccess(statusCode, headers, datas, httpCode);
        switch (httpCode) {
        case 1112:
            setAreaOperation(datas);
            break;
        case 1117:
            checkNewVersion(datas);
            break;
        default:
            break;
        }
    }

    /**
     * On status 1, the province name from data.userinfo is written as is_location; once that value
     * is non-empty, location() stops starting positioning. A missing data or userinfo object makes
     * this throw, and the exception is only logged.
     */
    private void setAreaOperation(JSONObject datas) {
        try {
            KJLoger.debug("datas" + datas);
            int status = datas.getInt("status");
            KJLoger.debug("状态:" + status);
            if (status == 1) {
                JSONObject data = datas.optJSONObject("data");
                JSONObject userinfo = data.optJSONObject("userinfo");
                String provincename = userinfo.optString("provincename");
                PreferenceHelper.write(this, "drariren", "is_location",
                        provincename);
            } else {
                datas.optString("msg", "");
            }
        } catch (JSONException e) {
            KJLoger.exception(e);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * An isopen of 0 stores isOpen true; any other value, or a missing key (read as -1), stores
     * false. A downurl longer than five characters shows the update dialog and defers location()
     * until it is dismissed; a shorter one calls location() at once. A status other than 1 only
     * shows the server's msg and never starts location.
     */
    private void checkNewVersion(JSONObject object) {
        try {
            if (object.getInt("status") == 1) {
                JSONObject data = object.getJSONObject("data");
                String downurl = data.optString("downurl");
                int isOpen = data.optInt("isopen", -1);
                final int isForce = data.optInt("is_force");
                if (isOpen == 0) {
                    PreferenceHelper.write(ctx, "drariren", "isOpen", true);
                } else {
                    PreferenceHelper.write(ctx, "drariren", "isOpen", false);
                }

                if (downurl.toString().length() > 5) {
                    versionDialog = new AlertDialog.Builder(aty).create();
                    versionDialog.show();
                    versionDialog.getWindow().setContentView(
                            R.layout.newversion_dialog);

                    TextView title_hint = (TextView) versionDialog.getWindow()
                            .findViewById(R.id.title_hint);
                    TextView version = (TextView) versionDialog.getWindow()
                            .findViewById(R.id.version);
                    TextView app_size = ((TextView) versionDialog.getWindow()
                            .findViewById(R.id.app_size));
                    TextView textView = (TextView) versionDialog.getWindow()
                            .findViewById(R.id.content_text);

                    title_hint.setText(data.optString("tips"));
                    version.setText("V" + data.optString("version"));
                    app_size.setText(data.optString("size"));

                    textView.setText(data.optString("updatemsg"));
                    textView.setMovementMethod(ScrollingMovementMethod
                            .getInstance());
                    // The changelog scrolls inside a view capped at a third of the screen height,
                    // for example 640 px on a 1920 px screen.
                    textView.setMaxHeight(DensityUtils.getScreenH(ctx) / 3);
                    versionDialog.getWindow().findViewById(R.id.cancel)
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    versionDialog.dismiss();
                                    // With is_force equal to 1, cancelling dismisses the dialog
                                    // and then ends the whole process.
                                    if (isForce == 1) {
                                        System.exit(0);
                                    }

                                }
                            });

                    versionDialog.getWindow().findViewById(R.id.download)
                            .setOnClickListener(new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setData(Uri.parse(downurl));
                                    intent.setAction("android.intent.action.VIEW");
                                    startActivity(intent);
                                    versionDialog.dismiss();
                                }
                            });

                    // Both buttons dismiss the dialog, so location() runs after either choice, and
                    // also after any other dismissal.
                    versionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            location();
                        }
                    });
                } else {
                    location();
                }
            } else {
                showToast(object.getString("msg"));
            }
        } catch (JSONException e) {
            KJLoger.exception(e);
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Starts positioning only while no province is stored under is_location; the result arrives
     * later on locationHandle.
     */
    public void location() {
        String is_location = PreferenceHelper.readString(aty, "drariren",
                "is_location", "");
        if (is_location.equals("")) {
            /** 定位 */
            new LocationUitls().location(this, locationHandle);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            try {
                // Runs the version check on the first focus gain in the process, once the window
                // is showing.
                if (isFirst) {
                    isFirst = false;
                    checkVersion();
                }
            } catch (Exception e) {
                KJLoger.exception(e);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms go to the home screen. Presses 1500 ms apart go
            // home, while presses 2500 ms apart each show the toast. The key is always consumed,
            // so back never finishes this activity.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                showToast("再按一次返回桌面", Toast.LENGTH_SHORT);
                mExitTime = System.currentTimeMillis();
            } else {
                SystemTool.goHome(aty);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Calls refresh on every fragment that is not hidden.
     */
    public void refresh(View v) {
        int count = fragments.size();
        for (int i = 0; i < count; i++) {
            if (!fragments.get(i).isHidden()) {
                fragments.get(i).refresh();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the popup and detaches the overlay; any exception, such as removing a view that
        // is no longer attached, is caught and logged.
        try {
            if (null != windowUtil) {
                windowUtil.close();
            }
            if (wm != null && tipUpBt != null) {
                wm.removeView(tipUpBt);
            }
            if (adapter != null) {
                adapter.getCurrentFragment().onResume();
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // The overlay is detached whenever the activity leaves the foreground and re-attached
            // in onResume, so it only shows over this screen.
            if (wm != null && tipUpBt != null) {
                wm.removeView(tipUpBt);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Re-adds the overlay only if addWindWidget has already created it.
            if (wm != null && tipUpBt != null && wmParams != null) {
                wm.addView(tipUpBt, wmParams);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("position", adapter.getCurrentTab());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    public void changeFragment(int i) {
        try {
            // Indexes outside the fragment list are ignored.
            if (i >= 0 && i < fragments.size()) {
                ((RadioButton) rgs.getChildAt(i)).setChecked(true);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    public void changeFragment(int i, String args) {
        try {
            if (i >= 0 && i < fragments.size()) {
                // The argument reaches the fragment before its button is checked, so the fragment
                // already holds the data when it becomes current.
                adapter.getFragment(i).setData(args);
                ((RadioButton) rgs.getChildAt(i)).setChecked(true);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * Both tab getters delegate to the adapter, which keeps the tab state.
     */
    public int getCurrentTab() {
        return adapter.getCurrentTab();
    }

    public int getNextTab() {
        return adapter.getNextTab();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // When column management returns RESULT_REFRESH_DATA while the news tab is current, that
        // tab reloads its channels with the returned pid, or 0 if no intent came back.
        case Constans.REQUEST_MANAGE_COLUM:
            try {
                if (Constans.RESULT_REFRESH_DATA == resultCode
                        && adapter.getCurrentFragment() instanceof HotNewsAppFragment) {
                    int pid = 0;
                    if (data != null) {
                        pid = data.getIntExtra("pid", 0);
                    }
                    ((HotNewsAppFragment) adapter.getCurrentFragment())
                            .freshChannel(pid);
                }
            } catch (Exception e) {
                KJLoger.exception(e);
            }
            break;
        default:
            break;
        }
    }
}
