package brideno;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.mitenia.quateRia.QuateRiaConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File helpers for cached and camera images.
 */
public class FileUtils {

	private static final int MEDIA_TYPE_IMAGE = 2;

	public static boolean FileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Decodes the image file at path; null when it cannot be decoded.
	 */
	public static Bitmap readImageByPath(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Writes the bitmap as JPEG (quality 100) to path, creating the folder if needed.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File f = new File(path);
		// A bare file name has no parent, so no folder is made.
		if (f.getParentFile() != null && !f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		// Failures to open or write are only printed; the method returns normally either way.
		try {
			FileOutputStream out = new FileOutputStream(f);
			// JPEG has no alpha channel, so transparent pixels do not survive.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A file Uri for the camera to write a new photo to (type 2 = image):
	 * &lt;image cache&gt;/IMG_yyyyMMdd_HHmmss.jpg. Other types give null.
	 */
	public static Uri getOutputMediaFile(int type) {
		if (type != MEDIA_TYPE_IMAGE) {
			return null;
		}
		File dir = new File(QuateRiaConfig.CacheImageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Names change once per second, so two photos taken in the same second get the same file.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		return Uri.fromFile(new File(dir, "IMG_" + timeStamp + ".jpg"));
	}

	/**
	 * 保存到系统多媒体库: adds the image file to the media store so the gallery lists it.
	 */
	public static void Flush_FileName_URI2DataBase(Context context, File file) {
		ContentValues localContentValues = new ContentValues();
		// The path is stored as DATA exactly as file.toString() gives it; the entry is always
		// typed image/jpeg.
		localContentValues.put(MediaStore.Images.Media.DATA, file.toString());
		localContentValues.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
		localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		ContentResolver localContentResolver = context.getContentResolver();
		localContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);
	}
}
