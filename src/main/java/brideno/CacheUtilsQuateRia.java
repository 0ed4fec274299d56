/*
 * Builds and creates the app's storage folders. getCacheDir and getDataDir each compose a path
 * under the external storage root, create it if it is absent, and return it with a trailing
 * separator. Initial creates the directories named by the configuration constants.
 */
package brideno;

import android.os.Environment;

import com.mitenia.quateRia.QuateRiaConfig;

import java.io.File;

public class CacheUtilsQuateRia
{
	/**
	 * 得到应用程序缓存目录
	 * @return
	 */
	public static final String getCacheDir()
	{
    	String Cache=Environment.getExternalStorageDirectory().getPath()+"/QuateriaCache"+File.separator;
    	File QuateriaCache=new File(Cache);
    	// The path is returned whether or not mkdirs succeeds, because its boolean result is not
    	// checked.
    	if(!QuateriaCache.exists())
    	{
    		QuateriaCache.mkdirs();
    	}
    	return Cache;
	}
	
	/**
	 * 得到数据目录
	 * @return
	 */
	public static final String getDataDir()
	{
    	String Data=Environment.getExternalStorageDirectory().getPath()+"/MengQDataV8"+File.separator;
    	File QuateRiaData=new File(Data);
    	if(!QuateRiaData.exists())
    	{
    		QuateRiaData.mkdirs();
    	}
    	return Data;
	}
	
	
	/**
	 * 初始化系统用到的文件夹
	 */
	public static final void Initial()
	{
    	// Each folder is created only if missing. The order does not matter, because mkdirs also
    	// builds any missing parents.
    	File QuateRiaDataDir=new File(QuateRiaConfig.QuateRiaDataDir);
    	if(!QuateRiaDataDir.exists())
    	{
    		QuateRiaDataDir.mkdirs();
    	}
		
    	File CacheDir=new File(QuateRiaConfig.CacheDir);
    	if(!CacheDir.exists())
    	{
    		CacheDir.mkdirs();
    	}
    	
    	File ImageCacheDir=new File(QuateRiaConfig.CacheImageDir);
    	if(!ImageCacheDir.exists())
    	{
    		ImageCacheDir.mkdirs();
    	}
    	
    	File IconCacheDir=new File(QuateRiaConfig.CacheIconDir);
    	if(!IconCacheDir.exists())
    	{
    		IconCacheDir.mkdirs();
    	}
    	
    	File IconVideoDir=new File(QuateRiaConfig.CacheVideoDir);
    	if(!IconVideoDir.exists())
    	{
    		IconVideoDir.mkdirs();
    	}
	}
	
	
}
