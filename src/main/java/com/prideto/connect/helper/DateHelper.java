/*
 * Converts "yyyy-MM-dd HH:mm:ss" text to a Date, and turns a Date into a display label: "today",
 * "yesterday", or a day, month name and adjusted year built with getMonthString and adToBe.
 */
package com.prideto.connect.helper;

import android.content.Context;

import com.prideto.connect.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateHelper {
    /**
     * Shared pattern used by toDate; it parses with the device's default locale.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Returns null when the text doesn't match the pattern or parsing throws, so callers must
     * allow for a null date.
     */
    public static Date toDate(String strDate) {
        Date date = null;

        try {
            date = dateFormat.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String toDateString(Context ctx, Date date) {
        String strDateString;
        // Formatting to day precision drops the time, so any two moments on the same calendar day
        // give equal strings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String strDate = format.format(date);

        Calendar c = Calendar.getInstance();
        String strToday = format.format(c.getTime());

        // Calendar.add rolls over month and year ends, so going back one day from the first of a
        // month lands on the previous month's last day.
        c.add(Calendar.DATE, -1);
        String strYesterday = format.format(c.getTime());

        if (strDate.equals(strToday)) {
            strDateString = ctx.getString(R.string.today);
        } else if (strDate.equals(strYesterday)) {
            strDateString = ctx.getString(R.string.yesterday);
        } else {
            c = Calendar.getInstance();
            c.setTime(date);
            // Calendar.MONTH is zero-based, matching getMonthString's cases; for example day 5,
            // month index 2 and year 1 give 5, the march string and 544, joined by spaces.
            strDateString = String.valueOf(c.get(Calendar.DAY_OF_MONTH)) + " "
                    + getMonthString(ctx, c.get(Calendar.MONTH)) + " " +
                    adToBe(c.get(Calendar.YEAR));
        }

        return strDateString;
    }

    public static String getMonthString(Context ctx, int month) {
        // Any month outside 0 to 11 matches no case, so this empty string is returned.
        String strMonth = "";

        switch (month) {
            case 0:
                strMonth = ctx.getString(R.string.january);
                break;
            case 1:
                strMonth = ctx.getString(R.string.february);
                break;
            case 2:
                strMonth = ctx.getString(R.string.march);
                break;
            case 3:
                strMonth = ctx.getString(R.string.april);
                break;
            case 4:
                strMonth = ctx.getString(R.string.may);
                break;
            case 5:
                strMonth = ctx.getString(R.string.june);
                break;
            case 6:
                strMonth = ctx.getString(R.string.july);
                break;
            case 7:
                strMonth = ctx.getString(R.string.august);
                break;
            case 8:
                strMonth = ctx.getString(R.string.september);
                break;
            case 9:
                strMonth = ctx.getString(R.string.october);
                break;
            case 10:
                strMonth = ctx.getString(R.string.november);
                break;
            case 11:
                strMonth = ctx.getString(R.string.december);
                break;
        }

        return strMonth;
    }

    /**
     * Adds a fixed 543 to the year, so 1 becomes 544.
     */
    public static int adToBe(int year){
        return year+543;
    }
}
