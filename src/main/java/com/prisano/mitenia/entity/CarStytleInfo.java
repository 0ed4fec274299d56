package com.prisano.mitenia.entity;

/**
 * One phone contact (display name, number) read by SysDefaultData.GetPhone. Either field may be
 * null when the contact has no such value.
 */
public class CarStytleInfo {
	private String name;
	private String phone;

	/**
	 * Both values are kept as given, null included.
	 */
	public CarStytleInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

}
