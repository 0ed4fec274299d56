package com.example.video;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * Video helpers.
 */
public class JieVideo {

	/**
	 * Returns a frame of the video at videoPath, scaled to width x height. kind is a
	 * MediaStore.Images.Thumbnails kind (MINI_KIND or MICRO_KIND). Null when no frame can be read.
	 */
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT recycles the unscaled frame after scaling, so only the returned
		// bitmap stays valid.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
