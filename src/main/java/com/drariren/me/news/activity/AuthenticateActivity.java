/*
 * Runs the identity-verification screen: the user types an ID number, picks or photographs the
 * front and back of the card, crops each picture, and then submits everything. The state extra
 * chooses the layout. Tapping a card image records which side is being set and opens
 * SelectPicDialog. The gallery or camera result goes to crop, and the crop result is decoded and
 * handed to handler, which shows it on that side and marks the side as ready. Submitting checks
 * the input, uploads the front and then the back through chained callbacks of submitIdCard, and
 * finally posts the record with uploadInfo (code 1116). In the rejected state, onStart also
 * fetches contact phone numbers (code 1113).
 */
package com.drariren.me.news.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.AuthProgressView;
import com.drariren.me.news.widget.SelectPicDialog;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * <p>
 * 身份认证界面
 */
@SuppressLint("NewApi")
public class AuthenticateActivity extends BaseActivity {

    /**
     * Intent extra key holding one of the AUTHENTICATE_* values; setRootView reads it with a
     * default of 0, so a missing extra shows the not-yet-verified form.
     */
    public static final String AUTHENTICATE_STATE = "authenticate_state";// 未认证，正在认证，认证未通过
    public static final int AUTH_RESULT_CODE = 0;
    /**
     * Intent extra key for the rejection reason, read only in the AUTHENTICATE_NOT_THROUGH state.
     */
    public static final String FAIL_REASON = "reason";

    /**
     * These three values select both the layout in setRootView and the step images in
     * setProgressView.
     */
    public static final int AUTHENTICATE_NOT_DO = 0;// 未认证
    public static final int AUTHENTICATE_CHECKING = 1;// 正在认证
    public static final int AUTHENTICATE_NOT_THROUGH = 2;// 认证未通过

    private static final int HTTP_GET_INFO = 0x65;
    private static final String IMAGE_FILE_LOCATION = "temp.jpg";

    /**
     * 用来标识请求照相功能的activity
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    /**
     * 用来标识请求gallery的activity
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;
    /**
     * 用来标识请求裁剪图片后的activity
     */
    private static final int PHOTO_REQUEST_CUT = 3;

    public final static int REQUEST_FILE_CODE = 1000;

    /**
     * Values of whoIsAction that tell handler which card side a cropped image belongs to; 0 means
     * no side is pending.
     */
    public final static int POSITIVE_IS_ACTION = 1;
    public final static int NEGATIVE_IS_ACTION = 2;
    /**
     * Static, so it is shared by every instance of this activity; it is set by the image click
     * listeners and reset to 0 by handler after each message.
     */
    private static int whoIsAction = 0;
    private static boolean flag = false;

    /**
     * File name under the external storage root, used both as the camera output and the crop
     * output; the image click listeners set it to positive_img.jpg or negative_img.jpg before the
     * dialog opens.
     */
    private static String PHOTO_FILE_NAME = "";

    /**
     * Local paths of the cropped front and back files; submitIdCard uploads from these, and
     * handler fills them from tempPath.
     */
    private String positivePath = "";
    private String negativePath = "";

    /**
     * Bitmaps shown on each side, kept so the previous one can be recycled when it is replaced and
     * again in onDestroy.
     */
    private Bitmap positiveBitmap = null;
    private Bitmap negativeBitmap = null;
    /**
     * Latest decoded crop result, passed from onActivityResult to handler through this field
     * rather than through the message.
     */
    private Bitmap bitmap;
    private String idNum;

    /**
     * phone holds "phone2" and telphone holds "phone1" from the 1113 response.
     */
    private String phone = "";
    private String telphone = "";
    // 输入身份证号码的控件
    private EditText idNumEdit;

    //服务器身份证正面图片url
    private String serverPoUrl = "";
    //服务器身份证反面图片url
    private String serverNeUrl = "";

    /**
     * Each flag becomes true only when handler displays an image for that side; submit requires
     * both, and setRootView clears them.
     */
    private boolean isUploadP = false;
    private boolean isUploadN = false;
    // 拍摄照片和从相册中选取图片弹出框界面
    private SelectPicDialog dialog;
    /**
     * One of the AUTHENTICATE_* values, read from the intent in setRootView and reused by
     * initWidget and onStart.
     */
    private int state;
    // 进度布局
    private LinearLayout progressGroup;
    // 进度Item
    private AuthProgressView progressView;

    private TextView reasonTv;
    private TextView telphongTv;
    private TextView phoneTv;

    // 正面图片View
    private ImageView authentication_positive_img;
    // 反面图片View
    private ImageView authentication_negative_img;
    // 提交按钮,点击之后提交身份认证并且进入等待身份验证界面
    private Button submit;

    /**
     * Decode size taken from the front image's layout params in findWidgets and applied to both
     * sides.
     */
    private int imgW;

    private int imgH;
    //裁剪后的图片路径
    private String tempPath;
    //裁剪输出的图片文件
    private File tempFile;

    // 所有View的布局的顶级View
    View parentView;

    @Override
    public void setRootView() {
        // Inflated every time, but used only as the content for the not-verified and rejected
        // states; the checking state uses its own layout.
        parentView = LayoutInflater.from(this).inflate(
                R.layout.activity_authenticate_not_do, null);
        Intent intent = getIntent();

        state = intent.getIntExtra(AUTHENTICATE_STATE, 0);
        // Starts each setup with no sides chosen, so a submit cannot reuse paths from an earlier
        // pass.
        isUploadP = false;
        isUploadN = false;
        positivePath = "";
        negativePath = "";

        switch (state) {
            case AUTHENTICATE_NOT_DO:// 未认证

                setContentView(parentView);
                // Both form states share one layout: the rejection block is hidden here and shown
                // in the rejected case below.
                findViewById(R.id.authenticate_not_through).setVisibility(
                        View.GONE);
                findWidgets();
                break;
            case AUTHENTICATE_CHECKING:// 正在审核过程
                setContentView(R.layout.activity_authenticate_checking);
                break;
            case AUTHENTICATE_NOT_THROUGH:// 未通过审核

                setContentView(parentView);
                reasonTv = (TextView) findViewById(R.id.reason);
                reasonTv.setText("原因:" + intent.getStringExtra(FAIL_REASON));
                findViewById(R.id.authenticate_not_through).setVisibility(
                        View.VISIBLE);
                findWidgets();
                // The contact numbers exist only in the rejected state; their text comes from the
                // 1113 response, and taps go to widgetClick, which dials them.
                telphongTv = (TextView) findViewById(R.id.tel1);
                telphongTv.setOnClickListener(this);
                phoneTv = (TextView) findViewById(R.id.tel2);
                phoneTv.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("身份认证");
        // Uses the state read in setRootView, so the step images match the layout that was chosen.
        setProgressView(state);
    }

    /**
     * 设置进度条样式
     *
     * @param progress
     */
    public void setProgressView(int progress) {
        // Expects auth_progress to have at least three children, one per step; the _0 or _1
        // drawable suffix is picked per step, e.g. CHECKING gives 0,1,0 and NOT_THROUGH gives
        // 0,1,1.
        progressGroup = (LinearLayout) findViewById(R.id.auth_progress);
        switch (progress) {
            case AUTHENTICATE_NOT_DO:
                progressGroup.getChildAt(0).setBackgroundResource(
                        R.drawable.auth_navigation_01_0);
                progressGroup.getChildAt(1).setBackgroundResource(
                        R.drawable.auth_navigation_02_0);
                progressGroup.getChildAt(2).setBackgroundResource(
                        R.drawable.auth_navigation_03_0);
                break;
            case AUTHENTICATE_CHECKING:
                progressGroup.getChildAt(0).setBackgroundResource(
                        R.drawable.auth_navigation_01_0);
                progressGroup.getChildAt(1).setBackgroundResource(
                        R.drawable.auth_navigation_02_1);
                progressGroup.getChildAt(2).setBackgroundResource(
                        R.drawable.auth_navigation_03_0);
                break;
            case AUTHENTICATE_NOT_THROUGH:
                progressGroup.getChildAt(0).setBackgroundResource(
                        R.drawable.auth_navigation_01_0);
                progressGroup.getChildAt(1).setBackgroundResource(
                        R.drawable.auth_navigation_02_1);
                progressGroup.getChildAt(2).setBackgroundResource(
                        R.drawable.auth_navigation_03_1);
                break;
        }
    }

    /**
     * 获取界面资源对象
     */
    private void findWidgets() {
        idNumEdit = (EditText) findViewById(R.id.id_card_edit);
        authentication_positive_img = (ImageView) findViewById(R.id.authentication_positive_img);
        authentication_positive_img.setClickable(true);
        authentication_positive_img
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each side sets the file name and whoIsAction before the dialog opens;
                        // the later result callbacks read both, so tapping the other side before a
                        // result returns sends that result to the other side.
                        PHOTO_FILE_NAME = "positive_img.jpg";
                        whoIsAction = POSITIVE_IS_ACTION;
                        showUploadActivity();
                    }
                });
        authentication_negative_img = (ImageView) findViewById(R.id.authentication_negative_img);
        authentication_negative_img.setClickable(true);
        authentication_negative_img
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PHOTO_FILE_NAME = "negative_img.jpg";
                        whoIsAction = NEGATIVE_IS_ACTION;
                        showUploadActivity();
                    }
                });
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        // Reads the declared layout-param size, not a measured size, so the values are whatever
        // the layout specifies.
        imgW = authentication_positive_img.getLayoutParams().width;
        imgH = authentication_positive_img.getLayoutParams().height;
    }

    /**
     * 弹出拍摄照片和从相册中选取图片 弹框界面.
     */
    private void showUploadActivity() {
        // A new dialog is built on each tap; the field keeps the latest one so itemsOnClick and
        // onDestroy can dismiss it.
        dialog = new SelectPicDialog(this, itemsOnClick, null);
        dialog.show();
    }

    /**
     * 拍摄照片,选取图片 弹出框监听
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // 从相册中选取
                case R.id.photoBtn:
                    // Picks from external images; the content Uri comes back under
                    // PHOTO_REQUEST_GALLERY and is then cropped.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                    pickIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(pickIntent, PHOTO_REQUEST_GALLERY);
                    break;
                // 拍摄照片
                case R.id.cameraBtn:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Without mounted storage the camera is not launched at all. EXTRA_OUTPUT
                    // makes the camera write the full image to the side's file, which the
                    // PHOTO_REQUEST_CAMERA branch then crops.
                    if (hasSdcard()) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                                .fromFile(new File(Environment
                                        .getExternalStorageDirectory(),
                                        PHOTO_FILE_NAME)));
                        // Launches only if some app handles the capture intent, which avoids an
                        // ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                        }
                    }
                    break;
                default:
                    break;
            }
            // The dialog closes for every button, including ids that match no case.
            dialog.dismiss();
        }

    };

    @Override
    protected void onStart() {
        super.onStart();
        // Only the rejected state fetches contact numbers; because this runs in onStart, the
        // lookup repeats each time the screen becomes visible.
        if (state == AUTHENTICATE_NOT_THROUGH) {
            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("uid", readUID());
                jsonObj.put("token", readToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            httpPost(jsonObj, TMConfig.IP + "user/indentity", 1113);
        }
    }

    @Override
    protected void onHttpStart(int httpCode) {
        // The httpCode tags tell requests apart: 1113 is the contact lookup and 1116 is the record
        // submission from uploadInfo.
        switch (httpCode) {
            case 1113:
                showProgressDialog("拼命加载中...");
                break;
            case 1116:
                showProgressDialog("身份图片上传中...");
                break;
            default:
                showProgressDialog("加载中...");
                break;
        }
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        JSONObject data;
        switch (httpCode) {
            case 1113:
                // If "data" is missing the numbers stay unchanged; the text views exist here
                // because only the rejected state sends 1113.
                data = response.optJSONObject("data");
                if (data != null) {
                    phone = data.optString("phone2");
                    telphone = data.optString("phone1");
                    telphongTv.setText(telphone);
                    phoneTv.setText(phone);
                }
                break;
            case 1116:
                doHttpUploadInfoCallBack(response);
                break;
            default:
                break;
        }
    }


    /**
     * to handle the result of activity start for result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 当调用相册
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // The gallery result is handled whatever the resultCode; null data means nothing was
            // picked. The picked image is cropped into the side's file.
            if (data != null) {
                Uri imgUri = data.getData();
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                crop(imgUri);
            }
            // 当点击照相的时候
        } else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                showToast("未找到存储卡，无法存储照片！");
            }

            // 需要裁剪图片的时候
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            // Because crop sets return-data to false, the cropped image is read back from tempFile
            // and decoded scaled to imgW by imgH.
            try {
                Uri imageUri;
                if (tempFile != null
                        && (imageUri = Uri.fromFile(tempFile)) != null) {
                    bitmap = BitmapCreate.bitmapFromStream(getContentResolver()
                            .openInputStream(imageUri), imgW, imgH);
                }
                tempPath = tempFile.getAbsolutePath();
                // Display goes through handler with what = 1, so it runs as a later main-thread
                // message using the bitmap and tempPath stored just above.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            } catch (Exception e) {
                KJLoger.exception(e);
            }
        }

    }

    /**
     * 将bitmap赋值imageview中显示
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // whoIsAction, set when a side was tapped, chooses the target. The old bitmap is
                // recycled before it is replaced, the foreground image is cleared, and the new
                // image is shown as the background.
                switch (whoIsAction) {
                    case POSITIVE_IS_ACTION:// 点击的是正面
                        positivePath = tempPath;
                        if (positiveBitmap != null
                                && !positiveBitmap.isRecycled()) {
                            positiveBitmap.recycle();
                            positiveBitmap = null;
                        }
                        positiveBitmap = bitmap;
                        authentication_positive_img.setImageBitmap(null);
                        // setBackground needs API 16 (JELLY_BEAN); older versions use the
                        // deprecated setBackgroundDrawable.
                        if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {

                            authentication_positive_img.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {

                            authentication_positive_img.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }

                        isUploadP = true;
                        break;
                    case NEGATIVE_IS_ACTION:// 点击的是反面
                        negativePath = tempPath;
                        if (negativeBitmap != null
                                && !negativeBitmap.isRecycled()) {
                            negativeBitmap.recycle();
                            negativeBitmap = null;
                        }
                        negativeBitmap = bitmap;
                        authentication_negative_img.setImageBitmap(null);
                        if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {

                            authentication_negative_img.setBackground(new BitmapDrawable(getResources(), bitmap));
                        } else {

                            authentication_negative_img.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                        }
                        isUploadN = true;
                        break;
                }
            }
            // Reset after every message, so a later result with no new tap matches no case and
            // changes nothing.
            whoIsAction = 0;
        }

        ;
    };
    /**
     * 裁剪框跳转
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Requests a 416x260 crop written to tempFile, so tempFile must be assigned before this
        // call; the result returns as PHOTO_REQUEST_CUT.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 416);
        intent.putExtra("outputY", 260);
        intent.putExtra("scale", true);

        // 将剪切的图片保存到目标Uri中
        intent.putExtra("output", Uri.fromFile(tempFile));
        // With no bitmap in the result intent, onActivityResult must read the output file instead.
        intent.putExtra("return-data", false); // true:不返回uri，false：返回uri
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts; read-only or absent storage returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * activity销毁之后释放上一次的resource
     */
    @Override
    protected void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // bitmap may be the same object as one of the side bitmaps; the isRecycled checks keep it
        // from being recycled twice.
        if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
            positiveBitmap.recycle();
            positiveBitmap = null;
        }
        if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
            negativeBitmap.recycle();
            negativeBitmap = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.submit:

                // Checks run in a fixed order (ID number, then front, then back), and only the
                // first failure is shown; the ID number is checked only for emptiness.
                idNum = idNumEdit.getText().toString();
                if (TextUtils.isEmpty(idNum)) {
                    showToast("请输入身份证...");
                } else {
                    if (!isUploadP) {
                        showToast("请上传身份证正面图片。。。。");
                    } else {
                        if (!isUploadN) {
                            showToast("请上传身份证背面图片。。。。");
                        } else {

                            // Starts the chain with the front image only; the back upload and the
                            // record post follow from its success callback.
                            submitIdCard(positivePath, "positive.jpg", false);
                        }
                    }
                }

                break;

            case R.id.tel1:
            case R.id.tel2:
                // tel1 and tel2 dial whatever text they show, which the 1113 response filled in.
                TextView clickedTv = (TextView) v;
                SystemTool.call(ctx, clickedTv.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * 请求上传图片
     *
     * @param path     图片文件路径
     * @param filename 上传时使用的文件名
     * @param isEnd    是否为最后一张（反面）图片
     */
    private void submitIdCard(String path, String filename,
                              final boolean isEnd) {
        RequestParams params = new RequestParams();

        try {
            // If the file is missing, the exception is only logged and the request is still sent
            // without the file part.
            params.put("app_upload_file", new File(path), "image/jpeg",
                    filename);
        } catch (FileNotFoundException e1) {
            KJLoger.exception(e1);
        }

        // These fields go as multipart form parts alongside the image.
        params.put("uid", readUID());
        params.put("server", "identity");
        params.put("token", readToken());
        params.put("from", "app");

        KJLoger.debug("post:" + filename);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(TMConfig.FILE_UPLOAD_URL, params, new JsonHttpResponseHandler() {

            public void onStart() {
                showProgressDialog("身份图片上传中...");
            }

            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject datas) {
                super.onSuccess(statusCode, headers, datas);
                KJLoger.debug("datas" + datas);
                // The upload server reports success under "state", unlike "status" in
                // doHttpUploadInfoCallBack. Front success stores serverPoUrl and uploads the back
                // with isEnd true; back success stores serverNeUrl and calls uploadInfo. Any
                // failure stops the chain, and a new submit starts again from the front.
                int status = datas.optInt("state", 0);
                if (1 == status) {
                    String url = datas.optString("url", "");
                    if (!url.isEmpty()) {
                        if (isEnd) {
                            serverNeUrl = url;
                        } else {
                            serverPoUrl = url;
                        }
                        if (!isEnd) {
                            submitIdCard(negativePath, "negative.jpg", true);
                        } else {
                            uploadInfo();
                        }
                    } else {
                        showToast("身份证图片上传失败，请检查网络或者图片是否过大...");
                    }
                } else {
                    String msg = datas.optString("msg");
                    showToast(msg);
                }
            }

            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                showToast("连接失败，请检查网络或重试!");
                KJLoger.debug("JSONObject errorResponse", "errorResponse="
                        + errorResponse + ",statusCode=" + statusCode);
            }

            // Runs after every upload, so the dialog closes between the front and back uploads and
            // the next onStart reopens it.
            public void onFinish() {
                closeProgressDialog();
            }
        });
    }

    /**
     * 上传用户信息
     */
    private void uploadInfo() {

        // Relies on both URLs from the upload chain. It posts to the same endpoint as the 1113
        // lookup but with record fields and edit "1", and httpCode 1116 routes the reply to
        // doHttpUploadInfoCallBack.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            jsonObj.put("identity_num", idNum);
            jsonObj.put("identity_pic1", serverPoUrl);
            jsonObj.put("identity_pic2", serverNeUrl);
            jsonObj.put("edit", "1");
        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, TMConfig.IP + "user/indentity", 1116);
    }

    /**
     * 处理用户信息上传结果
     */
    private void doHttpUploadInfoCallBack(JSONObject object) {
        // Success is read from "status". setContentView replaces the whole view tree, so the back
        // button, title and progress images are wired again by hand for the checking layout.
        int status = object.optInt("status", 0);
        if (status == 1) {
            showToast("信息上传成功...");
            setContentView(R.layout.activity_authenticate_checking);
            ImageView goback = (ImageView) findViewById(R.id.goback);
            goback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((TextView) findViewById(R.id.title)).setText("身份认证");
            setProgressView(AUTHENTICATE_CHECKING);
        } else {
            // On failure the server's msg is shown and the form stays, so the user can submit
            // again.
            String msg = object.optString("msg", "");
            showToast(msg);
        }
    }
}
