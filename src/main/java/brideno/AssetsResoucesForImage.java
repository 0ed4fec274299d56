/*
 * Loads images from the app's asset folder and puts bitmaps into image views. The constructor
 * keeps the context, the folder name and an AssetManager. ReadAssestsList lists the files in that
 * folder. toBitmap and getImageFromAssetsFile open names relative to the asset root, so callers
 * must include the folder path in the name.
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

public class AssetsResoucesForImage {

	private  InputStream is=null;
	private String AssetFolder=null ;
	private Context  mContext=null ;
	private List<ImageView> ListImageViews=null;
	private ImageView mygif=null;
	private AssetManager am=null;
			
	public AssetsResoucesForImage(Context context,String AssetFolder) {

		this.mContext=context;
		this.AssetFolder=AssetFolder;
		am=mContext.getResources().getAssets();
	}
	
    public String[] ReadAssestsList()
    {
    	  String[] filelist=null;
    	  try
    	  {
    		  // An IOException leaves filelist null, so the method returns null rather than an
    		  // empty array.
    		  filelist=mContext.getResources().getAssets().list(AssetFolder); // string array with all the File's names
    	  }
    	  catch (IOException ex)
    	  {
    	    ex.printStackTrace();
    	  }
    	  return filelist;
    }
    
    
    public Bitmap toBitmap(String ImageName)
    {
    	Bitmap mBitmap=null;
    	try {
			// A failed open is only logged and returns null; BitmapFactory also returns null,
			// without throwing, when the data cannot be decoded.
			InputStream is=am.open(ImageName);
			mBitmap=BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return  mBitmap;
    }
	
    public void setToImageView(ImageView mImageView,Bitmap mBitamp,int dpSize,int ImageViewIndex)
    {
    	mImageView.setImageBitmap(mBitamp);
    }
    
    
  
		
    
    public static void setToGifImageView(ImageView GifView,Bitmap drawable)
    {
    	if(GifView!=null)
    		
    	{
    		if(GifView!=null)
    		GifView.setImageBitmap(drawable);
    	}
    }	
    
    
    private Bitmap getImageFromAssetsFile(String fileName)
    {
         Bitmap image = null;
         try
         {
              InputStream is = am.open(fileName);
             image = BitmapFactory.decodeStream(is);
              // The stream is closed only after decoding succeeds. If close throws, the bitmap
              // already decoded is still returned; if open throws, null is returned.
              is.close();
        }
         catch (IOException e)
         {
             e.printStackTrace();
        }
         return image;
    }
}
