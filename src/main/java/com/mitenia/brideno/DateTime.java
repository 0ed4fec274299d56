package com.mitenia.brideno;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings of the technician screens. The server sends times as Unix seconds.
 */
public class DateTime {

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDataTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Unix seconds as yyyy-MM-dd HH:mm.
	 */
	public static String FormateDate(Long seconds) {
		// Date takes milliseconds, hence the factor 1000: 1500000000 s becomes 1500000000000 ms. A
		// null Long throws NullPointerException when unboxed.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	/**
	 * Unix seconds given as a digit string, as yyyy-MM-dd HH:mm. A non-numeric string throws
	 * NumberFormatException.
	 */
	public static String FormateDate(String seconds) {
		return FormateDate(Long.valueOf(seconds));
	}

	/**
	 * The year of a yyyy-MM-dd HH:mm:ss string; 0 when it does not parse.
	 */
	public static int getFormateDate2Year(String datetime) {
		try {
			// The year is read in the device's default time zone, the same zone that parse uses.
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime));
			return c.get(Calendar.YEAR);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
