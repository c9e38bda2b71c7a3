/*
 * Counts down the gap between two epoch-second timestamps as hours, minutes and seconds in three
 * TextViews. setTime stores the views and splits the gap into the three fields. The times thread
 * then posts a message each second until all three fields are zero. The handler writes the current
 * values to the views before computeTime takes off one second.
 */
package com.drariren.me.news.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.utils.KJLoger;

public class CountDownUtils {

	private long mHour = 0;
	private long mMin = 0;
	private long mSecond = 0;// 小时，分钟，秒

	private boolean isRun = true;

	Thread times = new Thread() {
		public void run() {
			while (isRun) {
                if(mHour==0&&mMin==0&&mSecond==0){
                    isRun = false;
                    break;
                }else {
                    try {
                        Thread.sleep(1000);
                        Message message = Message.obtain();
                        message.what = 1;
                        timeHandler.sendMessage(message);
                    } catch (Exception e) {
                        KJLoger.exception(e);
                    }
                }
			}

		}
	};

	TextView hour,minute,second;
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
                hour.setText(""+mHour);
                minute.setText(""+mMin);
                second.setText(""+mSecond);
				computeTime();// 逐秒减一，然后设置textview
			}
		}
	};

	public void setTime(String startTime, String endTime, TextView h, TextView m, TextView s) {
        hour = h;
        minute = m;
        second = s;
		// 初始化时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
        String startDate = CountDownUtils.TimeCycle(startTime);
        String endDate = CountDownUtils.TimeCycle(endTime);
		// If parsing fails, or the end is already past, diff is 0 and the countdown ends at once.
		long diff = 0;
		long nh = 1000 * 60 * 60;
		long nm = 1000 * 60;
		long ns = 1000;
		try {
			// 获得两个时间的毫秒时间差异
			diff = Math.max(df.parse(endDate).getTime() - df.parse(startDate).getTime(), 0);
		} catch (ParseException e) {
			KJLoger.exception(e);
		}
        KJLoger.debug("时间差:"+diff);
		// Example: a diff of 3,723,000 ms gives 1 hour, the 123,000 ms left give 2 minutes, and
		// the last 3,000 ms give 3 seconds.
		mHour = diff / nh;// 计算差多少小时
		mMin = diff % nh / nm;// 计算差多少分钟
		mSecond = diff % nh % nm / ns;// 计算差多少秒
	}

	/**
	 * Borrows across units: 1:00:00 becomes 0:59:59.
	 */
	private void computeTime() {
		mSecond--;
		if (mSecond < 0) {
			mMin--;
			mSecond = 59;
			if (mMin < 0) {
				mMin = 59;
				mHour--;
			}
		}
	}

	/**
	 * Takes seconds since the epoch as a decimal string, multiplies by 1000 and formats in the
	 * default time zone; text that is not a number throws NumberFormatException.
	 */
	public static String TimeCycle(String time) {
		Date date = new Date(Long.valueOf(time)*1000);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
	}
}
