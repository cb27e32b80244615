/*
 * A date stepper for D-pad input. It inflates a layout that holds one text view and keeps a
 * Calendar that starts at the current day. Left and right keys move the calendar back or forward
 * one day, redraw the text and pass the new year, 1-based month and day to the listener. The date
 * shows month first when the locale language is "en", and day first for every other language.
 */
package com.telraren.eitvplay.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraren.eitvplay.R;

import java.util.Calendar;
import java.util.Locale;

public class EitvHorizontalDatePicker extends LinearLayout {
    /**
     * Cumulative cursor: setCurrentDate adds to it and never resets it, so every shift is relative
     * to the last one.
     */
    private Calendar calendar;
    private DateSelectedListener listener;
    private TextView epg_date_picker_text;
    private AlphaAnimation alphaAnimation;
    private int dateOffset = 0;

    /**
     * Cached from the calendar after each shift, with month already converted to 1..12, so
     * getCurrentStringDate and the listener see the same values as the text.
     */
    private int month, day, year;

    public EitvHorizontalDatePicker(Context context) {
        this(context, null);
    }

    public EitvHorizontalDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.epg_date_picker_layout, this);

        epg_date_picker_text = findViewById(R.id.epg_date_picker_text);
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(200);
        alphaAnimation.setRepeatCount(1);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        calendar = Calendar.getInstance();
        // Adding zero leaves the calendar at the current day and only fills the cached fields and
        // the text.
        setCurrentDate(0);
    }

    /**
     * days is an offset, not a date; Calendar.add rolls month and year, so adding 1 on a month's
     * last day gives day 1 of the next month.
     */
    public void setCurrentDate(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the +1 makes the first month print as "01".
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        String s = "";
        Locale locale = getResources().getConfiguration().locale;
        // Only the language code is compared, so any "en" locale gets month/day/year; for month 3
        // and day 7 this prints "03/07/…", and other languages print "07/03/…".
        if(locale.getLanguage().equals("en"))
            s = String.format(locale, "%02d/%02d/%4d", month, day, year);
        else
            s = String.format(locale, "%02d/%02d/%4d", day, month, year);

        epg_date_picker_text.setText(s);
    }

    /**
     * Formats the cached fields and leaves the calendar untouched, so repeated calls return the
     * same string.
     */
    public String getCurrentStringDate() {
        Locale locale = getResources().getConfiguration().locale;
        if(locale.getLanguage().equals("en"))
            return String.format(locale,"%02d/%02d/%4d", month, day, year);
        else
            return String.format(locale,"%02d/%02d/%4d", day, month, year);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both arrow keys return true, which consumes the event; the listener gets the values
        // after the shift.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            setCurrentDate(-1);
            if (listener != null)
                listener.onDateSelected(year, month, day);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            setCurrentDate(1);
            if (listener != null)
                listener.onDateSelected(year, month, day);
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    public DateSelectedListener getListener() {
        return listener;
    }

    public void setDateSelectedListener(DateSelectedListener listener) {
        this.listener = listener;
    }

    public interface DateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
