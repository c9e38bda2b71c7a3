/*
 * Screen for a single paid quiz task. On every resume it posts the task id to the server and
 * builds one radio button per answer option from the reply. It also starts a once-per-second timer
 * that counts seconds into duration. Tapping the answer button checks login and that an option is
 * chosen, then posts the chosen option id, question id and elapsed seconds. The verdict is shown
 * in a popup, and the answer controls are locked. Both server replies come back through
 * onHttpSuccess, which routes them by the request code given to httpPost.
 */
package com.drariren.me.news.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.base.BaseActivity;
import com.drariren.me.news.config.TMConfig;
import com.drariren.me.news.widget.TMRadioGroup;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PopuWindowUtil;

public class AnswerRedActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Read from the launching intent; it is sent as adsid in both requests and returned to the
	 * caller after an answer.
	 */
	private long missionId = 0;
	private TextView quetion_title_tv;
	private TMRadioGroup anwser_list;
	private TextView price_tv;
	private TextView last_num_tv;
	private TextView submit_tv;
	private TextView huida_tv;
	private boolean isSelect = false;
	/**
	 * answerValue holds the selected option's id (taken from the button tag), not its position;
	 * questionId is the an_id of the first question in the reply.
	 */
	private int answerValue, questionId;
	private PopuWindowUtil popuWindowUtil;
	private ImageView end_icon;
	private TextView tip_tv;
	private ImageView tip_iv;
	private TextView tip_tv_01;
	private TextView weixin_num_tv;
	private Timer timer;
	/**
	 * Seconds counted by the timer since the first data reply; it is never reset while the
	 * activity lives.
	 */
	private long duration;

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_answer_red);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			missionId = getIntent().getLongExtra("missionId", 0);
			// The popup must be created here because initWidget looks up its content views right
			// away.
			popuWindowUtil = new PopuWindowUtil(this,
					R.layout.activity_answer_popu_layout);
			popuWindowUtil.setOutsideTouchable(false);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		weixin_num_tv = (TextView) findViewById(R.id.weixin_num);
		quetion_title_tv = (TextView) findViewById(R.id.quetion_title);
		anwser_list = (TMRadioGroup) findViewById(R.id.anwser_list);
		price_tv = (TextView) findViewById(R.id.price);
		last_num_tv = (TextView) findViewById(R.id.last_num);
		huida_tv = (TextView) findViewById(R.id.huida_tv);
		anwser_list.setVisibility(View.VISIBLE);
		anwser_list.setOnCheckedChangeListener(this);

		submit_tv = (TextView) findViewById(R.id.answer_tv);
		end_icon = (ImageView) findViewById(R.id.end_icon);
		submit_tv.setOnClickListener(this);
		end_icon.setVisibility(View.GONE);

		Button button = (Button) popuWindowUtil.getContentView().findViewById(
				R.id.submit);
		button.setOnClickListener(this);
		// The popup is square at 70% of screen width, and its button is 80% of that. For example,
		// a 1080px screen gives a 756px popup and a 604px button.
		int w = (int) (DensityUtils.getScreenW(this) * 0.7);
		popuWindowUtil.setPopuWH(w, w);
		LinearLayout.LayoutParams bt_Params = (LinearLayout.LayoutParams) button.getLayoutParams();
		bt_Params.width = (int) (w * 0.8);
		button.setLayoutParams(bt_Params);

		tip_tv = (TextView) popuWindowUtil.getContentView().findViewById(
				R.id.tip_tv);
		tip_iv = (ImageView) popuWindowUtil.getContentView().findViewById(
				R.id.tip_iv);
		tip_tv_01 = (TextView) popuWindowUtil.getContentView().findViewById(
				R.id.tip_tv_01);
	}

	/**
	 * Sets the answer button for a status code. Status -6 and statuses 7 and 8 show fixed text or
	 * the money text, drop the background and listener, and lock the options. Any other status
	 * re-enables answering.
	 */
	private void setSubmitText(int status, String money) {
		switch (status) {
		case -6:// 答题结束
			submit_tv.setText("已结束");
			submit_tv.setBackgroundDrawable(null);
			submit_tv.setOnClickListener(null);
			anwser_list.setTouchable(false);
			break;
		case 7:// 答题完成
		case 8:// 答题完成
			submit_tv.setText(money);
			submit_tv.setBackgroundDrawable(null);
			submit_tv.setOnClickListener(null);
			anwser_list.setTouchable(false);
			break;
		default:
			submit_tv.setText("答题");
			submit_tv.setBackgroundResource(R.drawable.common_bt_bg_01);
			submit_tv.setOnClickListener(this);
			anwser_list.setTouchable(true);
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", readUID());
			jo.put("token", readToken());
			jo.put("adsid", missionId);
			// 1113 tags this request so onHttpSuccess sends the reply to onGetDataCallback.
			httpPost(jo, TMConfig.IP + "ads/taskactionApp", 1113);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.answer_tv:
			if (isLogin()) {
				// isSelect becomes true only through onCheckedChanged, so an answer is never
				// submitted without a chosen option.
				if (isSelect) {
					submitResult();
				} else {
					showToast("亲，您还没有选择答案哦...");
				}
			} else {
				showLoginDialog();// 未登录
			}
			break;
		case R.id.submit:
			popuWindowUtil.close();
			break;
		}
	}

	/**
	 * 提交数据
	 */
	private void submitResult() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("uid", readUID());
			jo.put("token", readToken());
			jo.put("adsid", missionId);
			jo.put("answerID", questionId);
			jo.put("answer", answerValue);
			jo.put("duration", duration);
			// 1114 routes the reply to onSubmitCallback.
			httpPost(jo, TMConfig.IP + "ads/truefalseAPP", 1114);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			onGetDataCallback(response);
			break;
		case 1114:
			onSubmitCallback(response);
			break;
		}
	}

	/**
	 * 提交的回调函数
	 * 
	 * @param jsonObject
	 */
	private void onSubmitCallback(JSONObject jsonObject) {
		try {
			// Only statuses -2 and 1 carry a verdict; every other status just shows the server
			// message as a toast.
			switch (jsonObject.optInt("status", 0)) {
			case -2:
			case 1:
				// If data is absent this throws, the outer catch logs it, and no popup is shown.
				double money = jsonObject.optJSONObject("data").optDouble(
						"money", 0);
				if (jsonObject.optInt("status") == -2) {
					tip_iv.setImageResource(R.drawable.answer_error);
					tip_tv_01.setText("啊哦，回答错误!");
				} else {
					tip_iv.setImageResource(R.drawable.answer_right);
					// tip_tv is made visible only in the correct branch, so a wrong answer shows
					// just the image and line of text.
					tip_tv.setVisibility(View.VISIBLE);
					tip_tv.setText("获得" + money + "元");
					tip_tv_01.setText("恭喜，回答正确!");
				}
				popuWindowUtil.show();
				showToast(jsonObject.optString("msg", ""));
				// 7 is passed so the button shows the money text and the options lock after any
				// verdict.
				setSubmitText(7, "获得：" + money + "元");
				Intent intent = new Intent();
				intent.putExtra("missionId", missionId);
				// Result code 100 with missionId lets the caller know which task was answered.
				setResult(100, intent);
				break;
			default:
				showToast(jsonObject.optString("msg", ""));
				break;
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	/**
	 * 获取数据的回调函数
	 */
	private void onGetDataCallback(JSONObject jsonObject) {
		try {
			// The null check starts the timer only on the first reply, even though every resume
			// fetches again. The first tick at delay 0 makes duration 1 at once.
			if (timer==null) {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						duration++;
					}
				}, 0, 1000);
			}
			
			// Statuses 1, 7, 8 and -6 fill the screen and return early, skipping the toast at the
			// end. Status -3 and unknown statuses reach the toast.
			switch (jsonObject.optInt("status", 0)) {
			case 1:
			case 7:// 答题完成
			case 8:// 答题完成
			case -6:// 答题结束
				JSONObject dataObject = jsonObject.optJSONObject("data");
				price_tv.setText("单价：" + dataObject.optString("adsmoney", "--")
						+ "元");
				last_num_tv.setText("剩余次数："
						+ dataObject.optString("count", "--") + "次");
				weixin_num_tv.setText(dataObject.optString("wxNum", "----"));

				JSONArray anwser_data = dataObject.optJSONArray("answer");
				// If the answer array or its first element is missing, or parsing fails, the catch
				// below shows the end icon and hides the options instead.
				try {
					JSONObject anwserObject = anwser_data.optJSONObject(0);
					questionId = anwserObject.optInt("an_id", 0);
					quetion_title_tv.setText(anwserObject.optString("question",
							""));
					setSubmitText(
							jsonObject.optInt("status"),
							"获得："
									+ dataObject.optString("money", "--") + "元");
					huida_tv.setText("回复“"
							+ dataObject.optString("keyword") + "”");
					JSONArray anwserArray = anwserObject
							.optJSONArray("answer_list");
					int checkedOption = anwserObject.optInt("option", -1);
					int count = anwserArray.length();
					// Clearing first keeps a re-fetch on resume from adding a second set of
					// buttons.
					anwser_list.removeAllViews();
					for (int i = 0; i < count; i++) {
						JSONObject option = anwserArray.optJSONObject(i);
						RadioButton lbs_radio = new RadioButton(aty);
						lbs_radio.setGravity(Gravity.CENTER);
						lbs_radio
								.setPadding((int) aty.getResources()
										.getDimension(R.dimen.radio_padding),
										0, 0, 0);
						lbs_radio
								.setButtonDrawable(R.drawable.answer_radiobutton_select);
						RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								RadioGroup.LayoutParams.WRAP_CONTENT);
						params.setMargins(
								0,
								(int) aty.getResources().getDimension(
										R.dimen.picture_album_item_title_height),
								0, 0);
						lbs_radio.setLayoutParams(params);
						int optionId = option.optInt("id", 0);
						// The option id is stored as the tag; onCheckedChanged reads it back as
						// answerValue.
						lbs_radio.setTag(optionId);
						lbs_radio.setText(option.optString("name", ""));
						lbs_radio.setTextSize(15);
						anwser_list.addView(lbs_radio, i);
						// Restores the option the server reports as already chosen (option,
						// default -1, which matches no id above -1).
						if (optionId == checkedOption) {
							((RadioButton) anwser_list.getChildAt(i))
									.setChecked(true);
						}
					}
				} catch (Exception e) {
					setSubmitText(jsonObject.optInt("status"),
							dataObject.optString("money", "--"));
					end_icon.setVisibility(View.VISIBLE);
					anwser_list.setVisibility(View.GONE);
					KJLoger.exception(e);
				}
				return;
			case -3:
				// 登录过期，重新登录
				writeShare("ISLOGIN", false);
				showLoginDialog();
				break;
			}
			showToast(jsonObject.optString("msg", ""));
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here, not only once at creation, refreshes the task when the user comes back,
		// for example after logging in.
		getData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Casting the tag to Integer works because every button added in onGetDataCallback gets an
		// int tag.
		answerValue = (Integer) group.findViewById(checkedId).getTag();
		isSelect = true;
	}

	@Override
	protected void onDestroy() {
		// The popup is closed before the activity goes away, and the timer is cancelled so its
		// background thread stops counting.
		popuWindowUtil.close();
		try {
			if (timer!=null) {
				timer.cancel();
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		super.onDestroy();
	}

}
