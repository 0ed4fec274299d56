/*
 * Holds a Context and an asset folder name, lists the files in that folder, and builds ImageViews
 * or Bitmaps from image files.
 */
package brideno;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ReadAssetsResouces {
	private InputStream is=null;
	private String AssetFolder = null;
	private Context mContext = null;
	private List<ImageView> ListGifViews = null;
	private List<ImageView> ListImageViews = null;
	private ImageView mygif = null;
	
	public ReadAssetsResouces(Context context,String folder)
	{
		mContext = context;
		AssetFolder = folder;
	}
	
	/**
	 * Lists the entry names directly inside AssetFolder and returns null if the asset manager
	 * throws IOException.
	 */
	public String[] ReadAssestsList()
	{
		String[] filelist = null;
		try {
			filelist = mContext.getResources().getAssets().list(AssetFolder);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return filelist;
	}
	
	/**
	 * decodeFile reads a file-system path, not an asset. If the file cannot be decoded, the
	 * returned view has no image.
	 */
	public ImageView ToImageView(String filename)
	{
		ImageView iv = new ImageView(mContext);
		Bitmap bm= BitmapFactory.decodeFile(filename, null);
		iv.setImageBitmap(bm);
		return iv;
	}
	
	/**
	 * This does the same as ToImageView, and a GIF is shown as a single static bitmap.
	 */
	public ImageView ToGifImageView(String filename)
	{
		ImageView gifv = new ImageView(mContext);
		Bitmap bm= BitmapFactory.decodeFile(filename, null);
		gifv.setImageBitmap(bm);
		return gifv;
		
	}
	
	/**
	 * fileName is resolved from the assets root and is not joined with AssetFolder; the method
	 * returns null when opening or decoding fails.
	 */
	private Bitmap getImageFromAssetsFile(String fileName)
	{
	    Bitmap image = null;
	    AssetManager am =mContext.getResources().getAssets();
	    try
	    {
	        InputStream is = am.open(fileName);
	        image = BitmapFactory.decodeStream(is);
	        is.close();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    return image;
	}

}
