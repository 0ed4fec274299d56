package com.prisano.mitenia.util;

public class MytextUtils {

	/**
	 * True for null or for text that is empty after trimming.
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only text such as "   " counts as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * The text trimmed, "" for null: the form in which form fields are posted.
	 */
	public static String getStr(String str) {
		return str == null ? "" : str.trim();
	}
}
