package com.prisano.mitenia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mitenia.quateRia.QuateRiaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Down-samples photos before they are shown or uploaded.
 */
public class BitMapHelper {

	/**
	 * Decodes the image at path so that it fits inside rqsW x rqsH, keeping its aspect ratio.
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap compressBitmap(String path, int rqsW, int rqsH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 先只读取尺寸，计算采样率
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves while the image still covers both targets. Example: 4000x3000 to 800x600 stops at
		// sample 4, about 1000x750.
		while (options.outWidth / (sample * 2) >= rqsW
				&& options.outHeight / (sample * 2) >= rqsH) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		// 采样后仍比要求大时按比例缩小
		float scale = Math.min((float) rqsW / bitmap.getWidth(), (float) rqsH / bitmap.getHeight());
		// Never enlarges. In the example above, the scale is 0.8, giving 800x600.
		if (scale < 1) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap may return the same bitmap, which must not be recycled then.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		return bitmap;
	}

	/**
	 * Writes a copy of srcPath that fits inside rqsW x rqsH as JPEG (quality 80) into the image
	 * cache directory (QuateRiaConfig.CacheImageDir) and returns its path. The context is not used:
	 * the upload screens pass a field they never assign. The copy is named "<millis>_<source name>.jpg", so
	 * each call gives a new file; with isDelSrc the source file is deleted afterwards. Returns
	 * null when the source cannot be decoded or the copy cannot be written.
	 */
	public static String compressBitmap(Context context, String srcPath, int rqsW, int rqsH, boolean isDelSrc) {
		Bitmap bitmap = compressBitmap(srcPath, rqsW, rqsH);
		if (bitmap == null) {
			return null;
		}
		File srcFile = new File(srcPath);
		String name = srcFile.getName();
		// "> 0" keeps a name that starts with its only dot (".jpg") whole.
		if (name.lastIndexOf(".") > 0) {
			name = name.substring(0, name.lastIndexOf("."));
		}
		File outFile = new File(QuateRiaConfig.CacheImageDir, System.currentTimeMillis() + "_" + name + ".jpg");
		// If the folder cannot be created, opening the stream throws and null is returned.
		outFile.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(outFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The bitmap is recycled on success and on failure alike.
			bitmap.recycle();
		}
		// The source is deleted only after the copy was written; a failed delete goes unnoticed.
		if (isDelSrc) {
			srcFile.delete();
		}
		return outFile.getPath();
	}
}
