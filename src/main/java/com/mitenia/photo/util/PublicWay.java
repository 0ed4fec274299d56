/*
 * Shared static state for the app: two adjustable integers that both start at eight, and one
 * global list of activities.
 */
package com.mitenia.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	public static int num = 8;
	public static int uploadData_num = 8;
	public static List<Activity> activityList = new ArrayList<Activity>(); 
}
