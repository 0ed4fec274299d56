/*
 * Clips the ImageView's picture to a chat-bubble shape: a rounded rectangle with a small
 * triangular tail on the left. onMeasure builds an opaque mask bitmap of the measured size. onDraw
 * renders the normal image into an offscreen layer and keeps only the pixels under that mask.
 * onDraw relies on mPaint and canvasBitmap from onMeasure, so it needs a measure pass to have run
 * first.
 */
package com.message.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LeftPicImageView extends ImageView{

	private Paint mPaint;
	private int mHeight,mWidth;
	private Bitmap canvasBitmap;
	
	public LeftPicImageView(Context context) {
		super(context);
	}

	public LeftPicImageView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	public LeftPicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private  void ImgShape() {
		  Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
		  paint.setAntiAlias(true);//抗据齿，平滑  
		  paint.setFilterBitmap(true);//位图过滤，使位图放大后不朦胧  
		  paint.setColor(0xFF000000);//设置颜色为不透明黑色  
		  paint.setStyle(Paint.Style.FILL);//设置填充样式  

		  // A zero measured size is raised to 1, because Bitmap.createBitmap rejects a zero width
		  // or height.
		  if(mWidth==0) mWidth=1;
		  if(mHeight==0) mHeight=1;
		  canvasBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_4444);//  RGB565占2个字节存储像素  RGB8888占4个字节存储像素
		  Canvas canvas = new Canvas(canvasBitmap);
		  
		  //Path需要设置成黑色，这样才会按照这个区域进行显示图片的显示。
		  Path path = new Path();
		  // The tail triangle has corners (1,23), (21,23) and (21,43), with its tip pointing left
		  // and its edge at x 21 overlapping the rectangle, which starts at x 20.
		  path.moveTo(1, 23);

		  path.lineTo(21, 23);

		  path.lineTo(21, 43);

		  path.close();
		  //画圆角矩形
		  RectF rectF = new RectF(20, 0, mWidth, mHeight);
		  // Corner radius 10 on both axes; the rectangle runs from x 20 to the full measured width
		  // and covers the full measured height.
		  canvas.drawRoundRect(rectF, 10, 10, paint);
		  canvas.drawPath(path, paint);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        mPaint = new Paint();
		mPaint.setAntiAlias(true);// 抗据齿，平滑
		mPaint.setFilterBitmap(true);// 位图过滤，使位图放大后不朦胧
		
		ImgShape();
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) { 
		//保存带透明度的图层（HAS_ALPHA_LAYER_SAVE_FLAG）
        int count = canvas.saveLayerAlpha(0, 0, mWidth, mHeight, 250, 4);

        super.onDraw(canvas);
		// DST_IN keeps the image already drawn only where the mask is opaque, so pixels outside
		// the bubble become transparent within the saved layer.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
        //对前面的super.onDraw()评估图像内容按照现在的方式进行显示，利用办法由于边框默认是透明的，然后ARGB8888可能本身就是有透明区域
        canvas.drawBitmap(canvasBitmap, 0, 0, mPaint);
        //对保存后的对象进行的目标进行限制
        canvas.restoreToCount(count);		
	}

}
