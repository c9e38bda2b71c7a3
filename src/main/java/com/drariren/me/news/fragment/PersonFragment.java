/*
 * Runs the personal-center tab: it loads the signed-in user's profile, shows it or a signed-out
 * panel, and lets the user replace the avatar. initWidget finds the views, wires pull-to-refresh
 * and the network-retry widget to refresh(), and starts a first load. getDatas posts the uid and
 * token, and the reply, tagged USER_INFO_CODE, reaches userInfoCallback through onHttpSuccess. An
 * avatar change runs as a chain of activity results: picker dialog, then gallery or camera, then a
 * crop into the shared tempFile, then upicon posts that file. The handler animates the experience
 * bar from 0 up to the point field, using the progress and nextLevelPoint fields that
 * userInfoCallback sets.
 */
package com.drariren.me.news.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AccountManagerActivity;
import com.drariren.me.news.activity.AuthenticateActivity;
import com.drariren.me.news.activity.IdentificationInfoActivity;
import com.drariren.me.news.activity.InfoActivity;
import com.drariren.me.news.activity.LoginActivity;
import com.drariren.me.news.activity.MessageListActivity;
import com.drariren.me.news.activity.SettingActivity;
import com.drariren.me.news.activity.VipGradeActivity;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.base.BaseFragment;
import com.drariren.me.news.config.Constans;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.KJBitmapUtile;
import com.drariren.me.news.widget.SelectPicDialog;
import com.drariren.me.news.widget.SpringProgressView;
import com.drariren.me.news.widget.custom.DisNetWidget;
import com.drariren.me.news.widget.tmpull.PullToRefreshBase;
import com.drariren.me.news.widget.tmpull.PullToRefreshScrollView;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * Fragment 个人中心
 *
 * <p/>
 * {@link PersonFragment}
 */
@SuppressLint({"Instantiatable", "ValidFragment"})
public class PersonFragment extends BaseFragment {
    /** 加载登陆 */
    private Button loginPerson;
    /** 登陆页 */
    private LinearLayout loginLayout;
    /** 无登陆页 */
    private LinearLayout noLoginLayout;
    /** 昵称 */
    private TextView name;
    /** VIP */
    private TextView vipGrade;
    /** 收益比 */
    private TextView price;
    /** 经验条 */
    private SpringProgressView experience;
    /** 经验 */
    private TextView experienceText;
    /** 头像 */
    private RoundImageView iconPerson;
    /** 提现 */
    private RelativeLayout withdrwPerson;
    /** 基本信息 */
    private RelativeLayout infoPerson;
    /** 基本信息文本 */
    private TextView infoTextRedact;
    /** 身份认证 */
    private RelativeLayout authenPerson;
    /** 身份认证文本 */
    private TextView identityTextRedact;
    /** 消息 */
    private RelativeLayout messagePerson;
    /** 设置 */
    private RelativeLayout setPerson;
    /** 等级信息 */
    private RelativeLayout infoLayout;
    // Shared image loader obtained in initWidget; it shows both the profile's avatar URL and the
    // URL returned after an upload.
    private KJBitmap kjBitmap;
    // Pull-to-refresh wrapper around the scroll view; its listener re-runs refresh().
    private PullToRefreshScrollView pullrefresh;
    // Unread-message badge; hidden when the server reports a count of zero.
    private TextView messageCount;

    // Root view kept by inflaterView; findView looks every widget up inside it, so inflaterView
    // must run before initWidget.
    View view;
    // Reused by several click branches to hold the intent being started.
    Intent intent;

    /** 获得实例 */
    public static PersonFragment getInstance(BaseActivity ctx) {
        // The host activity is stored in the inherited context field, which the click handlers and
        // toasts use to build intents and show messages.
        PersonFragment fragment = new PersonFragment();
        fragment.context = ctx;
        return fragment;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        /** 创建 view */
        view = inflater.inflate(R.layout.activity_person_fragment, container, false);
        // attachToRoot is false, so the view is returned unattached and the caller adds it to the
        // container.
        return view;
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        /** 控件查找 */
        findView();
        // Must be set before refresh() below, because userInfoCallback uses it to display the
        // avatar.
        kjBitmap = KJBitmapUtile.getInstance().getKjBitmap();
        /**
         * 刷新
         */
        pullrefresh.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        refresh();
                        // onRefreshComplete is called as soon as refresh() returns, so the pull
                        // indicator closes without waiting for the profile reply.
                        pullrefresh.onRefreshComplete();
                    }
                });
        /** 网络中断 */
        contentLayout = (RelativeLayout) parentView.findViewById(R.id.person_content);
        // Overlay for lost network, stretched to match-parent over the person_content layout
        // (contentLayout and disNetWidget are inherited fields).
        disNetWidget = new DisNetWidget(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        disNetWidget.setLayoutParams(params);
        disNetWidget.setListener(
                new DisNetWidget.NetListener() {

                    @Override
                    public void reLink(View view) {
                        // Retrying from the overlay reuses the same load path as pull-to-refresh.
                        refresh();
                    }
                });
        // Added after the layout's existing children, so it draws on top of them.
        contentLayout.addView(disNetWidget);
        /** 获取用户信息 */
        refresh();
    }
    /** 控件查找 */
    private void findView() {
        noLoginLayout = (LinearLayout) view.findViewById(R.id.no_login_layout);
        loginPerson = (Button) view.findViewById(R.id.login_person);
        loginLayout = (LinearLayout) view.findViewById(R.id.login_layout);
        iconPerson = (RoundImageView) view.findViewById(R.id.icon_person);
        infoLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
        name = (TextView) view.findViewById(R.id.name);
        vipGrade = (TextView) view.findViewById(R.id.vip_grade);
        price = (TextView) view.findViewById(R.id.price);
        experience = (SpringProgressView) view.findViewById(R.id.experience);
        experienceText = (TextView) view.findViewById(R.id.experience_text);
        withdrwPerson = (RelativeLayout) view.findViewById(R.id.withdrw_person);
        infoPerson = (RelativeLayout) view.findViewById(R.id.info_person);
        infoTextRedact = (TextView) view.findViewById(R.id.info_text_redact);
        authenPerson = (RelativeLayout) view.findViewById(R.id.authen_person);
        identityTextRedact = (TextView) view.findViewById(R.id.identity_text_redact);
        messagePerson = (RelativeLayout) view.findViewById(R.id.message_person);
        setPerson = (RelativeLayout) view.findViewById(R.id.set_person);
        pullrefresh = (PullToRefreshScrollView) view.findViewById(R.id.pullrefresh);
        messageCount = (TextView) view.findViewById(R.id.message_count);

        // Every clickable row routes to this fragment's widgetClick; userInfoCallback may later
        // give the authentication row its own listener, which then bypasses widgetClick for that
        // row.
        loginPerson.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        withdrwPerson.setOnClickListener(this);
        infoPerson.setOnClickListener(this);
        authenPerson.setOnClickListener(this);
        messagePerson.setOnClickListener(this);
        setPerson.setOnClickListener(this);
        iconPerson.setOnClickListener(this);
    }

    @Override
    protected void widgetClick(View v) {
        super.widgetClick(v);
        // Withdrawal, profile info, authentication and messages check isLogin and otherwise call
        // showLoginDialog; login, avatar, VIP grade and settings open without that check.
        switch (v.getId()) {
                // 登录按钮
            case R.id.login_person:
                intent = new Intent(context, LoginActivity.class);
                // Request code 1113 has no branch in onActivityResult; a login returning
                // Constans.LOGIN_SUCCESS is caught by the resultCode check there, which reloads
                // the profile.
                startActivityForResult(intent, 1113);
                break;
                // 头像
            case R.id.icon_person:
                setSelectPicDialog();
                break;
                // 会员等级
            case R.id.info_layout:
                // The VIP grade screen opens whether or not the user is logged in.
                startActivity(new Intent(context, VipGradeActivity.class));
                break;
                // 提现
            case R.id.withdrw_person:
                /** 未登录 */
                if (isLogin()) {
                    intent = new Intent(context, AccountManagerActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
                // 基本信息
            case R.id.info_person:
                /** 未登录 */
                if (isLogin()) {
                    intent = new Intent(context, InfoActivity.class);
                    startActivity(intent);
                } else {
                    showLoginDialog();
                }
                break;
                // 认证信息
            case R.id.authen_person:
                /** 未登录 */
                if (isLogin()) {
                    // Chooses by the label userInfoCallback wrote: the verified label opens the
                    // identification details, anything else opens the authentication form. The
                    // return skips the break with the same effect.
                    if ("已认证".equals(identityTextRedact.getText().toString())) {
                        startActivity(new Intent(context, IdentificationInfoActivity.class));
                        return;
                    }
                    startActivity(new Intent(context, AuthenticateActivity.class));

                } else {
                    showLoginDialog();
                }
                break;
                // 消息列表
            case R.id.message_person:
                /** 未登录 */
                if (isLogin()) {
                    startActivity(new Intent(context, MessageListActivity.class));
                } else {
                    showLoginDialog();
                }
                break;
                // 设置
            case R.id.set_person:
                // Settings open without a login check.
                intent = new Intent(context, SettingActivity.class);
                startActivity(intent);
                break;
        }
    }
    /** 当从相机或相册或裁剪图片返回时调用此方法 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK, so a cancelled picker, camera or crop does nothing
        // here.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri uri = data.getData();
                // The crop writes into this external-storage file, the same path the camera uses,
                // so one file holds the avatar whichever source was chosen.
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera already wrote its photo to this path through EXTRA_OUTPUT, so the crop
            // reads and overwrites the same file.
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                showToast("未找到存储卡，无法存储照片！");
            }

        } else if (requestCode == PHOTO_REQUEST_CUT && resultCode == Activity.RESULT_OK) {
            // Reads the crop output back from tempFile; the returned intent carries no image data.
            try {
                if (tempFile != null) {
                    Uri imageUri = Uri.fromFile(tempFile);
                    if (imageUri != null) {
                        // Decoded at the avatar view's size recorded in imgW and imgH by the last
                        // successful profile load; the result is kept in the bitmap field, which
                        // onDestroy recycles.
                        bitmap =
                                BitmapCreate.bitmapFromStream(
                                        getActivity()
                                                .getContentResolver()
                                                .openInputStream(imageUri),
                                        imgW,
                                        imgH);
                    }
                }
                // upicon reads the image from this path, not from the decoded bitmap.
                iconPath = tempFile.getAbsolutePath();
                /** 上传头像 */
                upicon();
            } catch (Exception e) {
                // Any failure while decoding or preparing the upload is only logged; no message is
                // shown to the user.
                KJLoger.exception(e);
            }
        }
        /** 用户信息更改，需要刷新 */
        if (resultCode == Constans.LOGIN_SUCCESS) {
            // Checked for every request code, so any activity that returns Constans.LOGIN_SUCCESS
            // triggers a reload.
            refresh();
        }
    }

    @Override
    public void getDatas() {
        // Builds the user-info request from the stored uid and token; a JSONException is logged
        // and the request is still sent with whatever fields were put.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        // USER_INFO_CODE tags this request so that onHttpSuccess can route its reply to
        // userInfoCallback.
        httpPost(jsonObj, TMConfig.IP + "user/userinfo", USER_INFO_CODE);
    }

    @Override
    protected void onHttpSuccess(
            int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        // Only the user-info tag is handled here; replies with other tags get no further handling
        // beyond the base-class call above.
        switch (httpCode) {
                // 用户信息
            case USER_INFO_CODE:
                userInfoCallback(response);
                break;
        }
    }
    /** 用户信息回调 @param object data */
    private void userInfoCallback(JSONObject object) {
        // Status 1 fills the logged-in panel; any other status shows the server message and the
        // signed-out panel, and -3 also wipes the stored login.
        int status = object.optInt("status");
        if (status == 1) {
            // Fields are read with opt calls, so a missing key gives an empty string or 0 instead
            // of an exception. The point/nextLevelPoint text set below is soon overwritten by the
            // handler's animation frames, which start from progress 0 and add an EXP suffix.
            JSONObject data = object.optJSONObject("data");
            // 显示未完善
            infoTextRedact.setVisibility(View.VISIBLE);
            // 显示未认证
            identityTextRedact.setVisibility(View.VISIBLE);
            // 显示昵称
            name.setText(data.optString("userName"));
            // 经验值
            point = data.optInt("point");
            // 经验条最大值点
            nextLevelPoint = data.optInt("nextLevelPoint");
            // 设置经验条最大点
            experience.setMaxCount(nextLevelPoint);
            // 经验条进度
            progress = 0;
            // 显示经验
            handler.sendEmptyMessage(100);
            // 设置收益比
            price.setText("收益比" + data.optString("income_percent"));
            // 设置经验值
            experienceText.setText(point + "/" + nextLevelPoint);
            // 显示level
            vipGrade.setText(data.optString("userLevelName"));
            // 头像
            String url = data.optString("headIMG");
            // Shows the avatar from the headIMG URL; after an upload, upicon's success path
            // replaces it with the URL returned by the server.
            kjBitmap.display(iconPerson, url, 0, 0, R.drawable.icon_nopic);
            // 等级奖励
            winConsign = data.optInt("win_consign", 0);
            // 消息数量
            int message_count = data.optInt("message_count");
            // 消息数量为0 不显示
            if (message_count == 0) {
                // A count of 0, which includes a missing message_count key, hides the badge; a
                // count of 3, for example, shows the text 3.
                messageCount.setVisibility(View.GONE);
            } else {
                // 设置消息条数
                messageCount.setVisibility(View.VISIBLE);
                messageCount.setText(message_count + "");
            }
            // 拒绝原因
            authMsg = data.optString("reason", "");
            /** 声音认证的字段暂时未使用 */
            data.optString("isCanVoiceAuth");
            data.optString("voiceAuth");
            // 判断是否完善
            String is_done = data.optString("is_done_info");
            /** -1 没完善 1 信息没完善 2 信息完善 */
            if ("-1".equals(is_done)) {
                // Values -1 and 1 both show the incomplete label and 2 shows the complete label;
                // any other value keeps the previous text.
                infoTextRedact.setText("未完善");
            } else if ("1".equals(is_done)) {
                infoTextRedact.setText("未完善");
            } else if ("2".equals(is_done)) {
                infoTextRedact.setText("已完善");
            }
            // 显示认证状态
            /** -3未验证 -2 认证待审核 -1 不通过 1 已通过 */
            switch (data.optInt("identityAuth", -3)) {
                // A missing identityAuth counts as -3. Cases -3, -2 and -1 replace the row's click
                // listener so that it opens AuthenticateActivity with authenticate_state 0, 1 or
                // 2, bypassing widgetClick.
                case -3:
                    identityTextRedact.setText("未认证");
                    authenPerson.setClickable(true);
                    authenPerson.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent =
                                            new Intent(
                                                    context,
                                                    AuthenticateActivity.class);
                                    intent.putExtra("authenticate_state", 0);
                                    startActivity(intent);
                                }
                            });
                    break;
                case -2:
                    identityTextRedact.setText("审核中");
                    authenPerson.setClickable(true);
                    authenPerson.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent =
                                            new Intent(
                                                    context,
                                                    AuthenticateActivity.class);
                                    intent.putExtra("authenticate_state", 1);
                                    startActivity(intent);
                                }
                            });
                    break;
                case -1:
                    identityTextRedact.setText("未通过");
                    authenPerson.setClickable(true);
                    authenPerson.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent =
                                            new Intent(
                                                    context,
                                                    AuthenticateActivity.class);
                                    intent.putExtra("authenticate_state", 2);
                                    // authMsg is a field read at click time, so the extra carries
                                    // the reason from the most recent load.
                                    intent.putExtra("reason", authMsg);
                                    startActivity(intent);
                                }
                            });
                    break;
                case 1:
                    // No listener is set here; with the fragment's listener from findView,
                    // widgetClick sees this verified label and opens IdentificationInfoActivity.
                    identityTextRedact.setText("已认证");
                    authenPerson.setClickable(true);
                    break;
            }
            // The avatar's layout-param size is stored for the crop decode in onActivityResult.
            imgW = iconPerson.getLayoutParams().width;
            imgH = iconPerson.getLayoutParams().height;
            // The panels are swapped only after every field has been filled.
            noLoginLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            // 清除登录信息
            if (status == -3) {
                // Status -3 empties the stored uid, name, phone and token, sets ISLOGIN to false
                // and hides the two status labels.
                writeShare("kUID_KEY", "");
                writeShare("kUNAME_KEY", "");
                writeShare("kPHONE_KEY", "");
                writeShare("kUTOKEN_KEY", "");
                writeShare("ISLOGIN", false);
                infoTextRedact.setVisibility(View.GONE);
                identityTextRedact.setVisibility(View.GONE);
            }
            // Every status other than 1, not only -3, shows the server's msg and switches to the
            // signed-out panel with the default avatar background.
            String msg = object.optString("msg");
            showToast(msg);
            iconPerson.setBackgroundResource(R.drawable.head_default_img);
            noLoginLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
        }
    }

    public void setSelectPicDialog() {
        // itemsOnClick handles the dialog's buttons; the dialog is kept in a field so that the
        // listener can dismiss it.
        dialog = new SelectPicDialog(context, itemsOnClick, null);
        dialog.show();
    }

    // Starts the chosen source with a request code that onActivityResult maps to the next step;
    // the dialog is dismissed after any button, even when nothing was started.
    private View.OnClickListener itemsOnClick =
            new View.OnClickListener() {

                public void onClick(View v) {
                    switch (v.getId()) {
                        // Gallery: ACTION_PICK over external images; the chosen content URI comes
                        // back in the result intent.
                        case R.id.photoBtn:
                            Intent pickIntent =
                                    new Intent(
                                            Intent.ACTION_PICK,
                                            null);
                            pickIntent.setDataAndType(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            startActivityForResult(
                                    pickIntent,
                                    PHOTO_REQUEST_GALLERY);
                            break;
                        case R.id.cameraBtn:
                            Intent takeIntent =
                                    new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);
                            /** 判断是否挂载了SD卡 */
                            if (hasSdcard()) {
                                // The photo is written straight to user_photo.jpg on external
                                // storage, which is why the camera result reads that file instead
                                // of the returned intent.
                                takeIntent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(
                                                new File(
                                                        Environment.getExternalStorageDirectory(),
                                                        PHOTO_FILE_NAME)));

                                if (takeIntent.resolveActivity(
                                                getActivity().getPackageManager())
                                        != null) {
                                    startActivityForResult(takeIntent, PHOTO_REQUEST_CAMERA);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    dialog.dismiss();
                }
            };

    // Asks the system crop activity to cut a square 250x250 JPEG into tempFile; callers must set
    // tempFile first, as both onActivityResult branches do.
    private void crop(Uri uri) {
        /** 裁剪图片意图 */
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "ture");
        /** 裁剪宽高比例 */
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        /** 裁剪图片宽高 */
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra(
                MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        /** 图片格式 */
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // With return-data false the crop result is not sent back in the intent, so the
        // PHOTO_REQUEST_CUT branch reads tempFile instead.
        intent.putExtra("return-data", false);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    /** 上传头像 */
    private void upicon() {

        // Multipart upload of the cropped file under app_upload_file, together with uid, token and
        // fixed server and from fields; if the file cannot be opened the exception is logged and
        // the other fields are still posted.
        RequestParams params = new RequestParams();
        try {
            params.put(
                    "app_upload_file",
                    new File(iconPath),
                    "image/jpeg",
                    "pictemp.jpg");
        } catch (FileNotFoundException e1) {
            KJLoger.exception(e1);
        }
        params.put("uid", readUID());
        params.put("server", "users");
        params.put("token", readToken());
        params.put("from", "app");
        AsyncHttpClient client = new AsyncHttpClient();
        // The callbacks show a progress dialog for the whole request; onFinish closes it after
        // both success and failure.
        client.post(
                TMConfig.FILE_UPLOAD_URL,
                params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgress("上传头像中...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject datas) {
                        super.onSuccess(statusCode, headers, datas);
                        try {
                            KJLoger.debug("datas" + datas);
                            // A state of 1 means the upload succeeded; otherwise the server's msg
                            // is shown. A missing state, url or msg key throws JSONException,
                            // which is only logged.
                            int status = datas.getInt("state");
                            if (status == 1) {
                                String url = datas.getString("url");
                                // A non-empty url replaces the avatar; an empty one resets it to
                                // the default image.
                                if (!url.equals("") && !url.isEmpty()) {
                                    iconPerson.setVisibility(View.VISIBLE);
                                    kjBitmap.display(
                                            iconPerson,
                                            url,
                                            0,
                                            0,
                                            R.drawable.head_default_img);
                                } else {
                                    iconPerson.setVisibility(View.VISIBLE);
                                    iconPerson.setImageResource(R.drawable.head_default_img);
                                }
                                showToast(context, "头像上传成功！", Toast.LENGTH_LONG);
                                // The temporary file is deleted only after a successful upload;
                                // otherwise it stays on external storage until the next pick or
                                // capture overwrites it.
                                if (tempFile != null && tempFile.exists()) {
                                    tempFile.delete();
                                    tempFile = null;
                                }
                            } else {
                                String msg = datas.getString("msg");
                                showToast(context, msg, Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            KJLoger.exception(e);
                        }
                    }

                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            Throwable throwable,
                            JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Any failed request shows a generic retry toast and logs the status code
                        // with the error body.
                        showToast(context, "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
                        KJLoger.debug(
                                "JSONObject errorResponse",
                                "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        closeProgress();
                    }
                });
    }

    // Animates the experience bar on the looper of the thread that created the fragment: message
    // 100 draws the current progress and schedules the next frame 30 ms later, and message 200
    // draws the final value and ends the chain.
    private Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            // 设置经验条
                            experience.setCurrentCount(progress);
                            experienceText.setText(
                                    progress + "/" + nextLevelPoint + " EXP");
                            // 经验条进度条
                            progress = progress + Math.max(1, (int) (point * 0.08));

                            Message message = new Message();
                            if (progress >= point) {
                                // 停止动画
                                progress = point;
                                message.what = 200;
                            } else {
                                message.what = 100;
                            }
                            handler.sendMessageDelayed(message, 30);
                            break;
                        case 200:
                            // 设置finish
                            experienceText.setText(
                                    progress + "/" + nextLevelPoint + " EXP");
                            experience.setCurrentCount(progress);
                            break;
                    }
                }
            };

    /** 头像路径 */
    String iconPath;
    /** 头像文件 */
    private File tempFile;
    /** 裁剪后的头像 */
    private Bitmap bitmap;
    /** 头像宽度 */
    private int imgW;
    /** 头像高度 */
    private int imgH;
    /** 打开照相机 */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /** 打开相册 */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /** 裁剪图片 */
    private static final int PHOTO_REQUEST_CUT = 3;
    /** 保存到SD卡的文件名 */
    private static final String PHOTO_FILE_NAME = "user_photo.jpg";
    /** 等级奖励 */
    private int winConsign;
    /** 获取用户信息 */
    private static final int USER_INFO_CODE = 101;
    /** 经验度 */
    private int progress;
    /** 本地经验点 */
    private int point;
    // Experience needed for the next level; it is the bar's maximum and the right side of the EXP
    // text.
    private int nextLevelPoint;
    // Picker dialog created by setSelectPicDialog and dismissed by itemsOnClick.
    SelectPicDialog dialog;
    /** 认证拒绝原因 */
    private String authMsg;

    private boolean hasSdcard() {
        // Only the fully mounted state counts, so read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onDestroy() {
        // Frees the decoded crop bitmap before the fragment is destroyed; the null check covers
        // the case where no avatar was ever cropped.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public String getName() {
        // Fixed name returned to the base class.
        return "PersonFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
