/*
 * Builds a month grid by hand. render() clears the grid and inflates one cell per day in rows of
 * seven, Sunday first, marking days found in events and tinting the day equal to selectedDate.
 * month always rests on day 1. The arrows step it and report the new month, setDate jumps to a
 * parsed day and setEvents replaces the marked set, and each of these renders again. A tapped cell
 * becomes selectedDate, renders again and reports the date.
 */
package com.drariren.me.news.widget.mustafaferhan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariren.me.news.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

/**
 * Month calendar: a header with previous/next month buttons and a grid of days. Days listed by
 * setEvents ("yyyy-MM-dd") carry a mark; the selected day is highlighted.
 */
public class MFCalendarView extends LinearLayout {

	private static final int SELECTED_COLOR = 0xFFFFE4D6;

	/**
	 * A fixed locale keeps formatted dates the same on any device, since they are compared as text
	 * with events and selectedDate.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final Calendar month = Calendar.getInstance();
	private final HashSet<String> events = new HashSet<String>();
	private String selectedDate;
	private MFCalendarViewListener listener;

	private final TextView header;
	private final LinearLayout grid;

	public MFCalendarView(Context context) {
		this(context, null);
	}

	public MFCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.mf_calendarview, this);
		header = (TextView) findViewById(R.id.header);
		findViewById(R.id.previous).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		findViewById(R.id.next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		grid = new LinearLayout(context);
		grid.setOrientation(VERTICAL);
		((ViewGroup) findViewById(R.id.scrollView1)).addView(grid);

		// Keeping month on day 1 means adding months never has to clamp a day such as the 31st,
		// and render can read the first weekday directly.
		month.set(Calendar.DAY_OF_MONTH, 1);
		selectedDate = dateFormat.format(Calendar.getInstance().getTime());
		render();
	}

	public void setOnCalendarViewListener(MFCalendarViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the month of date ("yyyy-MM-dd") with that day selected. The second argument's meaning
	 * is unknown (the only caller passes "1"); it is not used.
	 */
	public void setDate(String date, String unused) {
		try {
			month.setTime(dateFormat.parse(date));
		} catch (ParseException e) {
			return;
		}
		month.set(Calendar.DAY_OF_MONTH, 1);
		// Stored as given and later compared as text, so only a string in exact yyyy-MM-dd form
		// highlights a cell.
		selectedDate = date;
		render();
	}

	/** Marks the given days ("yyyy-MM-dd"). */
	public void setEvents(ArrayList<String> days) {
		events.clear();
		events.addAll(days);
		render();
	}

	private void changeMonth(int delta) {
		month.add(Calendar.MONTH, delta);
		render();
		if (listener != null) {
			String monthName = new SimpleDateFormat("MMMM", Locale.getDefault()).format(month.getTime());
			// Calendar months are 0-based, so one is added before reporting.
			listener.onDisplayedMonthChanged(month.get(Calendar.MONTH) + 1, month.get(Calendar.YEAR), monthName);
		}
	}

	private void render() {
		header.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		grid.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		Calendar day = (Calendar) month.clone();
		// The number of blank cells before day 1: a month starting on Wednesday gives offset 3,
		// and with 31 days rows = (3 + 31 + 6) / 7 = 5.
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		int rows = (offset + days + 6) / 7;
		for (int r = 0; r < rows; r++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(HORIZONTAL);
			for (int c = 0; c < 7; c++) {
				View cell = inflater.inflate(R.layout.calendar_item, row, false);
				row.addView(cell, new LinearLayout.LayoutParams(0, cell.getLayoutParams().height, 1));
				// Cell index minus the offset: in row 0, column 3 is day 1, and columns 0 to 2
				// give -2 to 0, which stay invisible but keep their width.
				int dayOfMonth = r * 7 + c - offset + 1;
				if (dayOfMonth < 1 || dayOfMonth > days) {
					cell.setVisibility(View.INVISIBLE);
					continue;
				}
				day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				final String date = dateFormat.format(day.getTime());
				((TextView) cell.findViewById(R.id.date)).setText(String.valueOf(dayOfMonth));
				ImageView icon = (ImageView) cell.findViewById(R.id.date_icon);
				icon.setVisibility(events.contains(date) ? View.VISIBLE : View.GONE);
				if (date.equals(selectedDate)) {
					cell.setBackgroundColor(SELECTED_COLOR);
				}
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedDate = date;
						// Rebuilds the whole grid to move the highlight; the tapped cell itself is
						// discarded in the process.
						render();
						if (listener != null) {
							listener.onDateChanged(date);
						}
					}
				});
			}
			grid.addView(row);
		}
	}
}
