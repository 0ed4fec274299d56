package brideno;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parsing and formatting of "yyyy-MM-dd HH:mm:ss" date/time strings.
 */
public class DateUtil {

	/**
	 * yyyy-MM-dd HH:mm:ss to a Date; null (after a stack trace) when the text does not parse.
	 */
	public static Date str2Date(String str) {
		try {
			// Default time zone, matching how the timestamps are written.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 只取时间 HH:mm
	 */
	public static String date2JustTimeStr(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDataTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 今天零点 yyyy-MM-dd 00:00:00
	 */
	public static String getDataTimeDayBegin() {
		// Same layout as the stored timestamps, so it compares as text with them: every later time
		// today sorts after it.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
	}
}
