/*
 * Builds date strings from the current time in the default time zone and locale. One format is
 * ddMMyy (two-digit day, month and year) for request parameters; the other is weekday, day and
 * month name for display. getEPGDatesList applies both formats to the same days, so index i in one
 * list matches index i in the other.
 */
package tv.calsabex.fetcher;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DateFormer {
    @SuppressLint("SimpleDateFormat")
    public String getTodayDate() {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
        Date today = new Date();
        return format.format(today);
    }
    @SuppressLint("SimpleDateFormat")
    public String getRequestDate(int param) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
        Calendar calendar = Calendar.getInstance();
        // param is a day offset from today; negative values go back, and Calendar carries over
        // month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, param);
        return format.format(calendar.getTime());
    }

    @SuppressLint("SimpleDateFormat")
    public ArrayList<ArrayList> getEPGDatesList() {
        ArrayList<ArrayList> listDates = new ArrayList<>();
        ArrayList<String> listDatesPutParams = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy");
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEEE, d MMMM");
        ArrayList<String> listDatesDisplay = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Starting 15 days back and adding a day before each format gives 18 entries, from 14 days
        // ago (i = 0) to 3 days ahead (i = 17), with today at index 14.
        calendar.add(Calendar.DAY_OF_MONTH, -15);
        for (int i = 0; i < 18; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            listDatesPutParams.add(format.format(calendar.getTime()));
            listDatesDisplay.add(displayFormat.format(calendar.getTime()));
        }
        listDates.add(listDatesPutParams);
        listDates.add(listDatesDisplay);

        return listDates;
    }
    @SuppressLint("SimpleDateFormat")
    public String getTodayDateString() {
        SimpleDateFormat format = new SimpleDateFormat("EEEE, d MMMM");
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }
}
