package com.mitenia.photo.util;

import java.util.ArrayList;

/**
 * Holds the pictures picked for the screen being edited. The list is shared by every screen, so
 * each screen empties it when it is left.
 */
public class Bimp {
	/**
	 * Static, so it outlives any one screen and keeps its pictures until cleared.
	 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
