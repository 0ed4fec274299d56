package brideno;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Chat date/time strings: messages are stored with "yyyy-MM-dd HH:mm:ss".
 */
public class DateTime {

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDataTime() {
		return getDataTime(System.currentTimeMillis());
	}

	/**
	 * The given time in milliseconds as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getDataTime(long millis) {
		// A new formatter per call, since SimpleDateFormat is not thread-safe; the device's
		// default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * yyyy-MM-dd HH:mm:ss as 2016年05月01日, or 2016年05月01日 10:00 with isShowTime. Text that does
	 * not parse is returned as it is.
	 */
	public static String FormateDate2ChinaStyle(String datetime, boolean isShowTime) {
		try {
			// parse reads from the start and ignores trailing text; only an unparsable start takes
			// the catch branch.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime);
			String pattern = isShowTime ? "yyyy年MM月dd日 HH:mm" : "yyyy年MM月dd日";
			return new SimpleDateFormat(pattern).format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return datetime;
		}
	}
}
