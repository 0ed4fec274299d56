package com.mitenia.photo.util;

import android.graphics.Bitmap;

/**
 * One picture of the album: its file path and, once decoded, its thumbnail.
 */
public class ImageItem {
	private String imagePath;
	/**
	 * Stays null until setBitmap is called; nothing here reads it back.
	 */
	private Bitmap bitmap;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
