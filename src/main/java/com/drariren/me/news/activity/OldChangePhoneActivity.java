/*
 * Lets a signed-in user move their account to a new phone number using two SMS codes. One code
 * goes to the current number from the launching intent's "phone" extra, and the other goes to the
 * new number typed into phone_old. One shared click listener routes all four buttons, and each
 * send button lazily creates its own PostSMSUtil. The submit button checks the three fields before
 * updata posts them with the stored token and uid. The reply arrives in onHttpSuccess, which
 * closes the screen only when status is 1.
 */
package com.drariren.me.news.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.utils.PostSMSUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class OldChangePhoneActivity extends BaseActivity {

    Button old_code_btn;
    Button new_code_btn;
    Button old_btn;
    EditText phone_old;
    EditText old_code;
    EditText new_code;
    Button  back_old;
    Dialog progressDialog;
    JSONObject object;
    String phone;
    /**
     * One sender per code button, created on the first tap and reused on every later tap of the
     * same button.
     */
    private PostSMSUtil postSMSUtil2;
    private PostSMSUtil postSMSUtil1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        old_code_btn = (Button)findViewById(R.id.old_code_btn);
        new_code_btn = (Button)findViewById(R.id.new_code_btn);
        old_btn = (Button)findViewById(R.id.old_btn);
        phone_old = (EditText) findViewById(R.id.phone_old);
        old_code = (EditText) findViewById(R.id.old_code);
        new_code = (EditText) findViewById(R.id.new_code);
        back_old = (Button)findViewById(R.id.back_old);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with a "phone" extra; that number receives the first code.
        phone = getIntent().getExtras().getString("phone");
        old_btn.setOnClickListener(click);
        old_code_btn.setOnClickListener(click);
        new_code_btn.setOnClickListener(click);
        back_old.setOnClickListener(click);
    }

    View.OnClickListener click  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.old_code_btn: code();break;
                case R.id.new_code_btn:
                    if(phone_old.getText().toString().length() >0) {
                        codedata();
                    }else{
                        showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", 1);
                    }
                break;
                case R.id.old_btn:
                    // Fields are checked in the order old code, new number, new code, and only for
                    // emptiness, so the first empty one decides the toast; for example, all three
                    // empty shows the old-code prompt.
                    if(old_code.getText().toString().length() >0) {
                        if(phone_old.getText().toString().length() >0) {
                            if(new_code.getText().toString().length() >0) {
                                updata();
                            }else{
                                showToast(OldChangePhoneActivity.this,"请输入您需要绑定手机的验证码！",1);
                            }
                        }else{
                            showToast(OldChangePhoneActivity.this, "请输入您需要绑定的手机号码！", 1);
                        }
                    }else{
                        showToast(OldChangePhoneActivity.this,"请输入当前绑定手机的验证码！",1);
                    }
                    break;
                case  R.id.back_old:finish();break;
            }
        }
    };

    /**
     * 重写setContentView方法，在该方法中进行初始化视图(必备方法)
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_old_change_phone);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    /*
    旧手机验证码
    * */
    private void code() {
        if (postSMSUtil1 == null) {
            postSMSUtil1 = new PostSMSUtil();
        }
        // The "updatesms1" argument differs from the "updatesms2" one used for the new number, and
        // the tapped button is handed over with it.
        postSMSUtil1.postCode(this, phone, "updatesms1",old_code_btn);
    }
    /*
   新手机验证码
   */
    private void codedata(){
        if (postSMSUtil2 == null) {
            postSMSUtil2 = new PostSMSUtil();
        }
        postSMSUtil2.postCode(this, phone_old.getText().toString(), "updatesms2",new_code_btn);;

    }
    /*
    手机验证
    * */
    public static boolean isMobileNum(String num) {
        // The whole string must be 1, then one digit from the bracket class, then any digit, then
        // eight digits, so only eleven characters can pass; for example, 13812345678 matches and
        // 12812345678 does not.
        Pattern p = Pattern.compile("^(1[3,4,5,7,8][0-9])\\d{8}$");
        Matcher m = p.matcher(num);
        return m.matches();
    }

    /*
    请求updata
    * */
    private void updata() {
        // The body combines the typed new number, both codes, and the stored token and uid; a
        // JSONException is only logged, and the post to user/editphone is still made.
        JSONObject jsonObj =new JSONObject();
        try {
            jsonObj.put("newphone",phone_old.getText().toString());
            jsonObj.put("validation_code_old",old_code.getText().toString());
            jsonObj.put("validation_code_new",new_code.getText().toString());
            jsonObj.put("token",readToken());
            jsonObj.put("uid", readUID());

        } catch (JSONException e1) {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj,TMConfig.IP + "user/editphone");
    }
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);
            try {
                // getInt and getString throw when the key is missing, and the catch only logs
                // this, leaving the screen open.
                int status = response.getInt("status");
                if (status == 1) {
                    showToast(this,"修改手机成功！",1);
                    // Only status 1 closes the screen; any other value shows the server's msg and
                    // keeps the entered values for another try.
                    finish();
                } else {
                    String msg = response.getString("msg");
                    showToast(OldChangePhoneActivity.this, msg, 1);
                }
            }catch(Exception e){
                KJLoger.exception(e);
            }
    }
}
