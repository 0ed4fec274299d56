package com.mitenia.photo.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Keeps the package name and resources of the app, given once by the screen that opens the album.
 */
public class Res {
	private static String pkgName;
	private static Resources resources;

	/**
	 * Until this runs, pkgName and resources are both null; a later call replaces them.
	 */
	public static void init(Context context) {
		pkgName = context.getPackageName();
		resources = context.getResources();
	}
}
