package com.prisano.mitenia.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Bitmap_getpathUtil {

	/**
	 * Saves the bitmap as JPEG to path (replacing any file there) and returns the path.
	 */
	public static String saveMyBitmap(String path, Bitmap bitmap) throws IOException {
		File f = new File(path);
		// createNewFile returns false for an existing file; the stream below truncates it anyway.
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		fOut.flush();
		fOut.close();
		return f.getPath();
	}
}
