package com.prisano.mitenia.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	/**
	 * The folder on external storage that holds the pictures of recent chats, ending with a
	 * separator. It is only named here, not created.
	 */
	public static String getRecentChatPath() {
		// The folder must be created (e.g. with mkdirs) before files are written into it.
		return Environment.getExternalStorageDirectory().getPath() + "/mitenia/RecentChat" + File.separator;
	}
}
