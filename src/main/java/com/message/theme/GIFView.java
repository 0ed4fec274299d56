/*
 * Shows either an animated Movie or a still bitmap, scaled so its width is at most a third of the
 * screen width. setGifMovie and setImageResource compute the shared scale factor bili and give
 * ImageView a blank bitmap of the scaled size, so layout reserves that space. onDraw then scales
 * the canvas by bili and draws the movie frame or the kept bitmap itself. A non-null mMovie takes
 * priority in onDraw, and while it is set the view redraws itself every frame.
 */
package com.message.theme;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.mitenia.R;

import java.io.InputStream;

public class GIFView extends ImageView{
    
    private Paint paint = new Paint();
    private Movie mMovie;
    /**
     * Uptime in milliseconds of the first onDraw, with 0 meaning not yet drawn. It is set once and
     * never reset, so movie frames count from the first draw, not from when a movie is set.
     */
    private long mMovieStart;
    private int windowwidth;
    private int windowheight;
    /**
     * Canvas scale used in onDraw, computed by the last setGifMovie or setImageResource call; it
     * is 0 until one of them runs.
     */
    private float bili;
    /**
     * Still image drawn when no movie is set; it stays referenced after setGifMovie, but the
     * mMovie branch wins in onDraw.
     */
    Bitmap setIRbitmap;
    /**
     * Clears no paint flags and adds bitmap filtering; it is applied to the canvas before each
     * scaled draw.
     */
    PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
    
	public GIFView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor reads the styleable src; the other two leave mMovie null until a
	 * setter is called.
	 */
	public GIFView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mMovie = null;
		mMovieStart = 0;
		// init movie from the styled src attribute
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.GIFView);
		// Index 0 of the styleable holds the resource id, and 0 means the attribute is absent, so
		// no movie is decoded. A resource that Movie cannot decode yields null and is skipped.
		int srcID = ta.getResourceId(0, 0);
		if (srcID > 0) {
			InputStream is = context.getResources().openRawResource(srcID);
			Movie movie = Movie.decodeStream(is);
			if (movie != null) {
				setGifMovie(movie);
			}
		}
		ta.recycle();
	}
	
	public GIFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    /**
     * Both arguments are ignored, so any requested layer type becomes a software layer with no
     * paint.
     */
    @Override
    public void setLayerType(int layerType, Paint paint) {  
        // 始终使用软件绘制图层
        super.setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
    }
    
    /**
     * Replaces any movie with a still image decoded from resId and sizes the view by the same rule
     * as setGifMovie, using the bitmap's pixel size. Example: density 3.0 gives scalebili 1.5. On
     * a 1080-pixel-wide screen the limit is 360, so a 300-pixel-wide image (450 once scaled) gets
     * bili 1.2 and is laid out 360 wide, while a 200-pixel one keeps bili 1.5 and is 300 wide.
     */
    @Override 
    public void setImageResource(int resId) {
    	System.out.println("我我我");
    	// Cleared first so that onDraw falls through to the bitmap branch.
    	mMovie = null;

		BitmapFactory.Options option = new BitmapFactory.Options();
		setIRbitmap = BitmapFactory.decodeResource(getResources(), resId, option);
		//获取屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();  
        float scale = getResources().getDisplayMetrics().density;
        float standardscale = 2.0f;//这是短信这里设置的图片大小（标准）
        float scalebili = scale/standardscale;//比例（真实的/标准的）
        windowwidth = dm.widthPixels;   // 获得手机的像素宽
        windowheight = dm.heightPixels;// 获得屏幕的高
        int bitmapwidth;
        int bitmapheight;
		//当图片的实际宽度乘以比例大于最大信息的宽度时，做出个比例调转
        if(((setIRbitmap.getWidth())*scalebili)>windowwidth/3){
        	bili = (float) ( ((double)(windowwidth/3))/((double)setIRbitmap.getWidth())  );
        	bitmapwidth = windowwidth/3;
        	bitmapheight = (int) ((setIRbitmap.getHeight())*( (float)bili ));
        	
        }else{
        	bili = scalebili;
        	bitmapwidth = (int) ((setIRbitmap.getWidth())*scalebili);
        	bitmapheight = (int) ((setIRbitmap.getHeight())*scalebili);
        }

        Bitmap.Config config;  
        config = Bitmap.Config.ARGB_4444;//表示16位ARGB位图,即每个通道占4bit  
        // The blank bitmap only gives ImageView the scaled size to measure; its pixels are never
        // shown, because onDraw draws the real image itself without calling super.onDraw.
        Bitmap bitmap = Bitmap.createBitmap(bitmapwidth, bitmapheight, config);
        super.setImageBitmap(bitmap);
        bitmap.recycle();  
        System.gc();

    }
    
    /**
     * Loads the resource twice: once through ImageView's own setImageResource, whose drawable
     * onDraw does not paint, and once as a raw stream decoded into a Movie. If decoding fails, the
     * old movie is already cleared and onDraw falls back to setIRbitmap, if one is set.
     */
    public void setGifResource(int resId) {
    	super.setImageResource(resId);
        mMovie = null;
        // The movie goes through setGifMovie so that bili is computed for it.
        Movie movie = Movie.decodeStream(getResources().openRawResource(resId));
        if (movie != null) {
            setGifMovie(movie);
        }
        requestLayout();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }  

    /**
     * Applies the movie's intrinsic width and height to the same third-of-screen rule as
     * setImageResource. The movie is stored only after the size and bili are set, and
     * requestLayout then remeasures against the new blank bitmap.
     */
    public void setGifMovie(Movie movie){
    	Resources resources = getResources();

        
        DisplayMetrics dm = resources.getDisplayMetrics();  
        float scale = resources.getDisplayMetrics().density;  
        float standardscale = 2.0f;//这是短信这里设置的图片大小（标准）
        float scalebili = scale/standardscale;//比例（真实的/标准的）
        windowwidth = dm.widthPixels;   // 获得手机的像素宽
        windowheight = dm.heightPixels;// 获得屏幕的高
        int bitmapwidth;
        int bitmapheight;
		//当图片的实际宽度乘以比例大于最大信息的宽度时，做出个比例调转
        if(((movie.width())*scalebili)>windowwidth/3){
        	bili = (float) ( ((double)(windowwidth/3))/((double)movie.width())  );
        	bitmapwidth = windowwidth/3;
        	bitmapheight = (int) ((movie.height())*( (float)bili ));
        	
        }else{
        	bili = scalebili;
        	bitmapwidth = (int) ((movie.width())*scalebili);
        	bitmapheight = (int) ((movie.height())*scalebili);
        }

        Bitmap.Config config;  
        config = Bitmap.Config.ARGB_4444;//表示16位ARGB位图,即每个通道占4bit  
        Bitmap bitmap = Bitmap.createBitmap(bitmapwidth, bitmapheight, config);
        super.setImageBitmap(bitmap);
        bitmap.recycle();  
        System.gc();
        
        mMovie = null;
	    mMovie = movie;
	    requestLayout();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
         
        if (mMovieStart == 0) {   // first time
            mMovieStart = now;
        }
        if (mMovie != null) {
            int dur = mMovie.duration();
            // A duration of 0 is replaced by 1000 so that the modulo below never divides by zero.
            if (dur == 0) {
                dur = 1000;
            }
            // Elapsed time wraps around the duration: with dur 800 and 2000 ms since the first
            // draw, relTime is 400.
            int relTime = (int) ((now - mMovieStart) % dur);
            canvas.setDrawFilter(mSetfil);  
            // Scaling the canvas instead of the image means the movie and the bitmap are drawn at
            // native size at the origin and enlarged or shrunk by bili.
            canvas.scale(bili, bili);  
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        	paint.setDither(true);
            mMovie.setTime(relTime);
            mMovie.draw(canvas, 0, 0,paint);
            // Requests the next frame at once, so the animation keeps redrawing for as long as
            // mMovie is non-null.
            invalidate();
        } else if (setIRbitmap != null) { // nothing to draw before a movie or bitmap is set
        	canvas.setDrawFilter(mSetfil);  
            canvas.scale(bili, bili);  
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        	paint.setDither(true);
            canvas.drawBitmap(setIRbitmap, 0, 0,paint);
        }
    }
}
