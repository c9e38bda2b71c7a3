/*
 * Profile step that comes before PerfectSexActivity: the user picks a birthday in a DateDialog,
 * and next forwards it with the province and city extras received from the previous step. birthday
 * starts empty and becomes non-empty only when the dialog is confirmed, which is the condition
 * next checks.
 */
package com.drariren.me.news.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.widget.oversroll.DateDialog;

public class PerfectBirthdayActivity extends BaseActivity implements View.OnClickListener{

    private Button back, next;
    private TextView text;
    private ImageView img;
    String  birthday = "",province,city;
    Intent intent;
    private LinearLayout birthday_click;
    AlertDialog dialog;
    @Override
    public void setRootView() {
        // The no-title feature is requested before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.perfect_birthday);
        next = (Button) findViewById(R.id.next);
        back = (Button) findViewById(R.id.back);
        birthday_click = (LinearLayout) findViewById(R.id.birthday_click);
        text = (TextView) findViewById(R.id.text);
        img = (ImageView) findViewById(R.id.img);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitleText("完善资料");
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        birthday_click.setOnClickListener(this);
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                // An empty birthday means the dialog was never confirmed, so nothing is forwarded.
                if (birthday.length() == 0) {
                    showToast("必须选择一项才可点击下一步");
                } else {
                    intent = new Intent(PerfectBirthdayActivity.this, PerfectSexActivity.class);
                    intent.putExtra("birthday", birthday);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    startActivity(intent);
                }
                break;
            case R.id.birthday_click:
                // The current birthday is handed to the dialog, so reopening it passes in the
                // previously confirmed value.
                final DateDialog dialog = new DateDialog(aty,true,birthday);
                dialog.show();
                dialog.confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming swaps the placeholder image for the text view and stores the
                        // dialog's time string as birthday.
                        img.setVisibility(View.GONE);
                        text.setVisibility(View.VISIBLE);
                        String time = dialog.getTime();
                        dialog.dismiss();
                        birthday=time;
                        text.setText(time);
                    }
                });

                break;
            default:
                break;
        }
    }

}
