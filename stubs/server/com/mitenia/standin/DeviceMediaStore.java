// Stand-in for the device's media store (content authority "media"): Robolectric has none. A camera intent whose
// EXTRA_OUTPUT is a file Uri gets it "scanned" by the framework before it leaves the app (MediaStore.scanFile, the
// call "scan_file"): this store keeps files where they are and answers with the same file Uri. Rows the app adds
// (ContentResolver.insert into the image/video tables) are kept and get their own content Uri. Register it with
// Robolectric.setupContentProvider(DeviceMediaStore.class, "media").
package com.mitenia.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceMediaStore extends ContentProvider {
	/** The rows inserted, in order. */
	public final List<ContentValues> rows = new ArrayList<ContentValues>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method) && arg != null) {
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		}
		return out;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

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
