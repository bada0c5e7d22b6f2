/*
 * Builds a 24-hour date-and-time picker whose selectable days run from the same day one year back
 * through today, with today's date and the current hour and minute preselected, then applies
 * colours from the app's resources.
 */
package com.dalvoza.itbgp.util;

import android.app.Activity;
import android.text.format.Time;

import androidx.core.content.ContextCompat;

import com.dalvoza.itbgp.R;

import cn.qqtheme.framework.picker.DateTimePicker;

public class DatePickerFactory {

    public static DateTimePicker createDateTimePicker(Activity act) {
        // The single-letter calls below are the picker's look settings and are kept as they
        // stand.
        DateTimePicker picker = new DateTimePicker(act, DateTimePicker.HOUR_24);
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        // Time.month counts from 0 while the picker takes months from 1, hence the +1 in each call
        // below; March is 2 here and is passed as 3.
        int month = t.month;
        int day = t.monthDay;
        int hour = t.hour;
        int minute = t.minute;
        picker.setDateRangeStart(year - 1, month + 1, day);
        picker.setDateRangeEnd(year,month + 1,day);
        picker.setSelectedItem(year, month + 1, day,hour,minute);
        picker.a(true);
        picker.a(0.0f);
        picker.g(ContextCompat.getColor(act,R.color.blue));
        picker.e(ContextCompat.getColor(act,R.color.black));
        picker.b(2.5f);
        picker.h(ContextCompat.getColor(act,R.color.blue));
        picker.c(ContextCompat.getColor(act,R.color.blue));
        picker.b(ContextCompat.getColor(act,R.color.blue));
        picker.f(ContextCompat.getColor(act,R.color.gray));
        picker.d(ContextCompat.getColor(act,R.color.lightpink));
        picker.a(ContextCompat.getColor(act,R.color.colorPrimary));
        return picker;
    }
}
