/*
 * Stand-in for AndroidPicker's DateTimePicker (cn.qqtheme, not served): a dialog over Android's
 * DatePicker and TimePicker (24 h) that picks a date and an hour:minute inside a date range and
 * hands them on as strings ("2024", "03", "05", "14", "07"). The one-letter members are look
 * settings (colours, sizes, spacing) under the names the app calls; Android's pickers have no place
 * for them.
 */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker {

    /** Base of the pick listeners; setOnDateTimePickListener takes the one that fits the mode. */
    public interface OnDateTimePickListener {
    }

    public interface OnYearMonthDayTimePickListener extends OnDateTimePickListener {
        void onDateTimePicked(String year, String month, String day, String hour, String minute);
    }

    /** Time mode: hour and minute on a 24-hour clock, after the year-month-day date. */
    public static final int HOUR_24 = 3;

    private final Activity activity;
    private final Calendar rangeStart = Calendar.getInstance();
    private final Calendar rangeEnd = Calendar.getInstance();
    private final int[] selected = new int[5];
    private OnDateTimePickListener listener;

    /** timeMode: how the picker shows the time; the app uses HOUR_24, year-month-day with hour:minute. */
    public DateTimePicker(Activity activity, int timeMode) {
        this.activity = activity;
        Calendar now = Calendar.getInstance();
        setSelectedItem(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /** Start of the date range; month from 1. */
    public void setDateRangeStart(int year, int month, int day) {
        rangeStart.clear();
        rangeStart.set(year, month - 1, day, 0, 0, 0);
    }

    /** End of the date range, to the end of that day; month from 1. */
    public void setDateRangeEnd(int year, int month, int day) {
        rangeEnd.clear();
        rangeEnd.set(year, month - 1, day, 23, 59, 59);
    }

    /** The date and time selected when the picker opens; month from 1. */
    public void setSelectedItem(int year, int month, int day, int hour, int minute) {
        selected[0] = year;
        selected[1] = month;
        selected[2] = day;
        selected[3] = hour;
        selected[4] = minute;
    }

    // Look settings (colours, sizes, spacing): Android's pickers take none of them.
    public void a(boolean flag) { }
    public void a(float spacing) { }
    public void b(float size) { }
    public void a(int color) { }
    public void b(int color) { }
    public void c(int color) { }
    public void d(int color) { }
    public void e(int color) { }
    public void f(int color) { }
    public void g(int color) { }
    public void h(int color) { }

    public void setOnDateTimePickListener(OnDateTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        DatePicker datePicker = new DatePicker(activity);
        datePicker.setMinDate(rangeStart.getTimeInMillis());
        datePicker.setMaxDate(rangeEnd.getTimeInMillis());
        datePicker.updateDate(selected[0], selected[1] - 1, selected[2]);
        TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setHour(selected[3]);
        timePicker.setMinute(selected[4]);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setSelectedItem(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute());
                    if (listener instanceof OnYearMonthDayTimePickListener) {
                        ((OnYearMonthDayTimePickListener) listener).onDateTimePicked(String.valueOf(selected[0]),
                                twoDigits(selected[1]), twoDigits(selected[2]), twoDigits(selected[3]), twoDigits(selected[4]));
                    }
                })
                .show();
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }
}
