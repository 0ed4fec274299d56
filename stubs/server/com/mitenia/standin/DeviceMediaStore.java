// Stand-in for the device's media store (content authority "media"): Robolectric has none. A camera intent whose
// EXTRA_OUTPUT is a file Uri gets it "scanned" by the framework before it leaves the app (MediaStore.scanFile, the
// call "scan_file"): this store keeps files where they are and answers with a content Uri of its own whose path is
// the file's (file(uri) gives the file back). Its query lists the pictures on the device (pictures) by path and
// folder name. Rows the app adds (ContentResolver.insert into the image/video tables) are kept and get their own
// content Uri. Register it with Robolectric.setupContentProvider(DeviceMediaStore.class, "media").
package com.mitenia.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {
	/** The rows inserted, in order. */
	public final List<ContentValues> rows = new ArrayList<ContentValues>();
	/** The paths of the pictures on the device, which the query lists. */
	public final List<String> pictures = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method) && arg != null) {
			out.putParcelable(Intent.EXTRA_STREAM, new Uri.Builder().scheme("content").authority(MediaStore.AUTHORITY).path(arg).build());
		}
		return out;
	}

	/** The file behind a Uri this store answered a scan with (or behind a file Uri). */
	public static File file(Uri uri) {
		return new File(uri.getPath());
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	/**
	 * Lists every picture whatever the uri, selection or sort order, unlike MediaStore, which
	 * filters and sorts by them.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor c = new MatrixCursor(projection);
		for (String p : pictures) {
			Object[] row = new Object[projection.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? p
						: MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(projection[i]) ? new File(p).getParentFile().getName() : null;
			}
			c.addRow(row);
		}
		return c;
	}

	/**
	 * Always null here; MediaStore answers with a MIME type.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
