package com.prisano.mitenia.util;

import com.mitenia.quateRia.QuateRiaConfig;

public class CheckUtil {

	/**
	 * 11-digit mainland mobile number.
	 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches(QuateRiaConfig.PhoneNumberExp);
	}

	/**
	 * 6 to 32 letters or digits. The login screen checks the MD5 digest (32 hex digits) with it.
	 */
	public static boolean isPw(String pw) {
		return pw != null && pw.matches("^[0-9A-Za-z]{6,32}$");
	}

	/**
	 * 2 to 16 Chinese characters, letters, digits or underscores.
	 */
	public static boolean isUsername(String name) {
		return name != null && name.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$");
	}

	/**
	 * The phone number with its middle four digits hidden, e.g. 138****0000. Anything that is not
	 * a mobile number is returned as it is ("" for null).
	 */
	public static String getPhone(String phone) {
		if (!isMobileNO(phone)) {
			return phone == null ? "" : phone;
		}
		// Keeps the first three and the last four digits, e.g. 13812345678 gives 138****5678.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * A price from 0 to 10000 with at most two decimals ("0" means free).
	 */
	public static boolean getPrice(String price) {
		// The pattern runs first, so parseDouble only sees plain digits: no sign, no exponent, and
		// "5." or ".5" fail.
		return price != null && price.matches("^\\d+(\\.\\d{1,2})?$")
				&& Double.parseDouble(price) <= 10000;
	}
}
