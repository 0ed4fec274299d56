package com.quateria.message;

import android.os.Environment;

import java.io.File;

/*缓存文件路径*/
public class CacheUtilsQuateRia {
	/**
	 * The path is rebuilt on every call. The result of mkdirs is not checked, so the path is
	 * returned even if the directory could not be created.
	 */
	public static final String getCacheDir() {
		// 得到文件要保存的路径
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/QuateriaCache" + File.separator;

		File file = new File(path);
		if (!file.exists())
			file.mkdirs();

		return path;
	}
	
	/**
	 * The folder name here is spelled "QuateRiaData", while the cache folder is spelled "QuateriaCache".
	 * The case differs on purpose or not, but paths must match it exactly.
	 */
	public static final String getDataDir() {
		// 得到文件要保存的路径
		String path = Environment.getExternalStorageDirectory().getPath()
				+ "/QuateRiaData" + File.separator;

		File file = new File(path);
		if (!file.exists())
			file.mkdirs();

		return path;
	}
	
	/**
	 * This depends on the QuateRiaConfig paths being set before it is called. mkdirs also creates any
	 * missing parent folders, so the order of these steps does not matter.
	 */
	public static final void Initial(){
		//得到数据存放路径
		File dir = new File(QuateRiaConfig.QuateRiaDataDir);
		if(!dir.exists())
			dir.mkdirs();

		//得到缓存文件路径
		dir = new File(QuateRiaConfig.CacheDir);
		if(!dir.exists())
			dir.mkdirs();
		
		dir = new File(QuateRiaConfig.CacheImageDir);
		if(!dir.exists())
			dir.mkdirs();
		
		dir = new File(QuateRiaConfig.CacheIconDir);
		if(!dir.exists())
			dir.mkdirs();
		
		dir = new File(QuateRiaConfig.CacheVideoDir);
		if(!dir.exists())
			dir.mkdirs();
	}
}
