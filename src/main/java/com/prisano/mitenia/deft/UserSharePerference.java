package com.prisano.mitenia.deft;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's data (session, keys, profile), kept in the preferences file "userinfo".
 * The preferences are opened on first use, not in the constructor, because QuateRiaService creates
 * one in a field initializer, before the service has a base context.
 */
public class UserSharePerference {

	private static final String FILE_NAME = "userinfo";
	private Context context;
	private SharedPreferences sp;

	public UserSharePerference() {
	}

	public UserSharePerference(Context context) {
		this.context = context;
	}

	/**
	 * The file is opened once per instance and then reused.
	 */
	private SharedPreferences sp() {
		if (sp == null) {
			sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sp;
	}

	/**
	 * Returns null for a key that was never stored.
	 */
	public String getStringInfo(String key) {
		return sp().getString(key, null);
	}

	public void setUserInfo(String key, String value) {
		// commit writes synchronously, so the caller waits until the file is written.
		sp().edit().putString(key, value).commit();
	}

	public void setUserInfo(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	/**
	 * Same as setUserInfo; an existing value is overwritten.
	 */
	public void updateStringInfo(String key, String value) {
		setUserInfo(key, value);
	}

	/**
	 * Removes every key of the file, the session included.
	 */
	public void clear() {
		sp().edit().clear().commit();
	}
}
