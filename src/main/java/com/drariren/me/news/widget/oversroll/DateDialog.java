/*
 * Shows a dialog of three cyclic wheels for year, month and day, and keeps the picked date as a
 * string. onCreate inflates the layout and calls init, which fills the wheels, sets the starting
 * date and records it in Time. Each finished scroll on any wheel rebuilds Time and the day
 * adapter, so the day count follows the chosen month. Callers read the result through getTime,
 * which zero-pads it, and reach the confirm view through its public field.
 */
package com.drariren.me.news.widget.oversroll;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drariren.me.news.R;
import com.drariren.me.news.widget.wheelview.OnWheelScrollListener;
import com.drariren.me.news.widget.wheelview.WheelView;
import com.drariren.me.news.widget.wheelview.adapter.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Dialog选择日期控件
 */

public class DateDialog extends Dialog {
    private WheelView year;
    private WheelView month;
    private WheelView day;
    View view;
    public TextView confirm;
    private Context context;
    /**
     * Base values: wheel item i maps to year mYear + i, month i + 1 and day i + 1.
     */
    private int mYear = 1946;
    private int mMonth = 1;
    private int mDay = 1;
    boolean isToday;
    String birthday;
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String Time;
    public DateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public DateDialog(Context context,Boolean isToday,String birthday){
        super(context);
        this.context = context;
        this.isToday = isToday;
        this.birthday = birthday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = LayoutInflater.from(context).inflate(R.layout.wheel_date_dialog, null);

        // setContentView comes after requestWindowFeature, which must precede it, and before init,
        // whose findViewById calls need the inflated layout.
        setContentView(view);

        init();
    }

    private void init() {

        confirm = (TextView) findViewById(R.id.confirm);

        Calendar c = Calendar.getInstance();

        // The year wheel spans mYear up to and including the current year.
        int norYear = c.get(Calendar.YEAR);
        year = (WheelView) view.findViewById(R.id.year);

        // year
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(
                context, mYear, norYear);

        yearAdapter.setLabel("年");
        year.addScrollingListener(scrollListener);
        year.setViewAdapter(yearAdapter);
        year.setCyclic(true);

        //month
        month = (WheelView) view.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(
                context, 1, 12, "%02d");
        monthAdapter.setLabel("月");
        month.addScrollingListener(scrollListener);
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);

        //day
        day = (WheelView) view.findViewById(R.id.day);
        // Until a scroll finishes, the day wheel is sized for the base month of January, so it
        // holds 31 days.
        initDay(mYear, mMonth);

        day.addScrollingListener(scrollListener);
        day.setCyclic(true);

        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        if(isToday) {
            // With no stored birthday, the wheels start 20 years before the current year, on
            // January 1.
            if ("".equals(birthday) || birthday==null || "0000-00-00".equals(birthday)) {
                year.setCurrentItem(norYear - 20 - mYear);
                month.setCurrentItem(0);
                day.setCurrentItem(0);
            } else {
                // The birthday is read as year-month-day numbers, and each one becomes a wheel
                // index by subtracting its base.
                String[] split = birthday.split("-");
                if(split.length >0) {
                    int y = Integer.valueOf(split[0]);
                    int m = Integer.valueOf(split[1]);
                    int d = Integer.valueOf(split[2]);

                    year.setCurrentItem(y - mYear);
                    month.setCurrentItem(m - 1);
                    day.setCurrentItem(d-1);
                }
            }
        } else{
            // Without isToday the wheels start on today's date. Calendar.MONTH is already
            // zero-based, so it serves directly as the month index.
            year.setCurrentItem(norYear-mYear);
            month.setCurrentItem(c.get(Calendar.MONTH));

            int calendarDay = c.get(Calendar.DAY_OF_MONTH);
            day.setCurrentItem(calendarDay  - mDay);
        }

        // Time is set here so that getTime has a value even if no wheel is ever scrolled.
        int n_year = year.getCurrentItem() + mYear;//初始化时年
        int n_month = month.getCurrentItem() + mMonth;//初始化时月
        int n_day = day.getCurrentItem() + mDay;//初始化时日
        Time = n_year + "-" + n_month + "-" + n_day;
    }

    /**
     * The same listener is shared by all three wheels, so a finished scroll on any one of them
     * recomputes the whole date.
     */
    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = year.getCurrentItem() + mYear;
            int n_month = month.getCurrentItem() + mMonth;
            // A day past the end of the chosen month becomes its last day, as the rebuilt day
            // wheel below shows it.
            int n_day = Math.min(day.getCurrentItem() + mDay, getDay(n_year, n_month));

            Time = n_year + "-" + n_month + "-" + n_day;

            // Rebuilds the day adapter so its length matches the selected month; the wheel keeps its
            // item, or moves to the month's last day.
            initDay(n_year,n_month);
        }
    };

    /**
     * Reparsing with yyyy-MM-dd and formatting again pads the parts, so month 5 and day 7 come
     * back as 05 and 07. On a parse error the unpadded string is returned.
     */
    public String getTime() {
        try {
            Time = df.format(df.parse(Time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return Time;
    }

    /**
     * Replaces the day adapter with one that runs from 1 to the month's length, shown as two
     * digits.
     */
    private void initDay(int year, int month) {
        NumericWheelAdapter numericWheelAdapter = new NumericWheelAdapter(
                this.context, 1, getDay(year, month), "%02d");
        numericWheelAdapter.setLabel("日");
        day.setViewAdapter(numericWheelAdapter);
    }

    /**
     * Any year divisible by 4 counts as leap here, so February has 29 days in such a year and 28
     * otherwise. Months other than February and the listed 31-day ones get 30.
     */
    private int getDay(int year, int month) {
        int day = 30;
        boolean isLeapYear = false;
        switch (year % 4) {
            case 0:
                isLeapYear = true;
                break;
            default:
                isLeapYear = false;
                break;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                day = isLeapYear ? 29 : 28;
                break;
            default:
                day = 30;
                break;
        }
        return day;
    }
}
