package com.mitenia.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers of the album: small thumbnails of local pictures and saving a bitmap to a file.
 */
public class FileUtils3 {

	/**
	 * Decodes the picture at path scaled down so that its longer side is about 200 px.
	 */
	public static Bitmap getImageThumbnail(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int side = Math.max(options.outWidth, options.outHeight);
		// A whole-number shrink factor, never below 1: a 3000x2000 picture gives 3000 / 200 = 15,
		// about 200x133.
		options.inSampleSize = Math.max(1, side / 200);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Writes bm to the full path given, replacing any file of that name. A name ending in .png is
	 * written as PNG, anything else as JPEG of quality 90. The picture is encoded before the file
	 * is touched, so a null bitmap throws without leaving an empty file behind.
	 */
	public static void saveBitmap(Bitmap bm, String path) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (path.toLowerCase().endsWith(".png")) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		} else {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		}
		File f = new File(path);
		// path must include a directory, since getParentFile() is null for a bare file name.
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(bos.toByteArray());
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
