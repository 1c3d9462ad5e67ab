/*
 * Converts between millisecond and second counts, reads the device's standard time-zone offset,
 * and turns dates and durations into display strings.
 */
package tv.calsabex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Converts milliseconds to whole seconds, truncating toward zero: 1999 gives 1 and -1999 gives
	 * -1.
	 */
	public static int long2int(long value) {
		return (int)(value/1000);
	}

	public static long int2long(int value) {
		return (long)(value) * 1000;
	}

	public static int getTzHours() {
		Calendar cal = Calendar.getInstance();
		TimeZone tz = cal.getTimeZone();
		// getRawOffset ignores daylight saving, and integer division drops partial hours, so a
		// +5:30 zone gives 5.
		return tz.getRawOffset()/1000/3600;
	}
	

	public static String format(Context ctx, Date date, String format) {
		Resources resources = ctx.getResources();
		Configuration config = resources.getConfiguration();
		SimpleDateFormat sdf = new SimpleDateFormat(format, config.locale);
		return sdf.format(date);
	}
	
	/**
	 * Takes seconds. For -3725 it uses the absolute value to get h=1, m=2, s=5 and returns
	 * "-01:02:05"; hours above 99 print in full.
	 */
	public static String duration(int duration) {
		boolean minus = duration < 0;
		duration = Math.abs(duration);
		
		int h = (int)Math.floor(duration/3600);
		int m = (int)Math.floor((duration - h * 3600) / 60);
		int s = duration - (h * 3600 + m * 60);
		
		String h2 = (h > 9 ? h+"" : "0"+h);
		String m2 = (m > 9 ? m+"" : "0"+m);
		String s2 = (s > 9 ? s+"" : "0"+s);

		return ((minus ? "-" : "") + h2 + ":" + m2 + ":" + s2).toString();
	}
	
	/**
	 * Takes milliseconds, not seconds. 3725000 gives "1:02:05", while 65000 has no hour field and
	 * gives "01:05".
	 */
	public static String durationShort(int duration) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        
		int totalSeconds = duration / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		
		if (hours > 0) {
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	public static String stringDateShort(Date date) {
		// Day, month and two-digit year, two digits each with no separators, in the default time
		// zone.
		return new SimpleDateFormat("ddMMyy").format(date.getTime());
	}
}
