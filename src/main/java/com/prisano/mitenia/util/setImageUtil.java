package com.prisano.mitenia.util;

import android.content.Context;
import android.widget.ImageView;

import brideno.ImageLoading;

/**
 * Loads one network image (a portrait or a video thumbnail) into an ImageView. Create and call it
 * on the main thread.
 */
public class setImageUtil {

	private Context context;
	private ImageView imageView;
	private String url;

	public setImageUtil(Context context, ImageView imageView, String url) {
		this.context = context;
		this.imageView = imageView;
		this.url = url;
	}

	/**
	 * Shows the cached copy at once, otherwise downloads it; the user_potrait placeholder stands
	 * in when the image does not exist.
	 */
	public void setImg() {
		new ImageLoading(context).ishaveimage(imageView, url, 0, 0, 1, 1);
	}
}
