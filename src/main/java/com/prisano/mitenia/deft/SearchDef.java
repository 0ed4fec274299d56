package com.prisano.mitenia.deft;

/**
 * Global search state. Mitenia_Url reads it when built and in its getters, so setters must run
 * before those calls.
 */
public class SearchDef {

	private static int styleId;
	private static int systemId;
	/**
	 * Sent as MITENIA_FAULT. Like the two ids, it is 0 until set.
	 */
	private static int isDefault;

	public static int getStyleId() {
		return styleId;
	}

	public static void setStyleId(int styleId) {
		SearchDef.styleId = styleId;
	}

	public static int getSystemId() {
		return systemId;
	}

	public static void setSystemId(int systemId) {
		SearchDef.systemId = systemId;
	}

	public static int getIsDefault() {
		return isDefault;
	}

	public static void setIsDefault(int isDefault) {
		SearchDef.isDefault = isDefault;
	}

}
