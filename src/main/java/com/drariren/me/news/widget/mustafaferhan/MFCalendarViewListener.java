/*
 * Callback interface with two notifications: a changed date string, and a newly displayed month
 * with its year and formatted name.
 */
package com.drariren.me.news.widget.mustafaferhan;

public interface MFCalendarViewListener  {

    void onDateChanged(String date);

    void onDisplayedMonthChanged(int month, int year, String formattedMonthName);

}
