/*
 * A TextView that draws its own speech-bubble background, the same rounded shape with a left tail
 * as LeftTextBgCanvas, before TextView draws the text on top. The shape is sized to the canvas on
 * every draw. The selection getters only forward to TextView and add a debug export annotation.
 */
package com.message.theme;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LeftTextView extends TextView {

	/**
	 * Static colors shared by every LeftTextView; a change shows on each view's next draw.
	 */
	public static int strokeColor = Color.BLACK;//边框颜色
	public static int backgroundColor = Color.WHITE;//背景
	private Paint paint = new Paint(); // 画笔变量
	private Path path = new Path(); // 路径变量
	private int viewWidth; // bubble父容器布局宽度
	private int viewHeight; // bubble父容器布局高度

	public LeftTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeftTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LeftTextView(Context context) {
		super(context);
	}


	/**
	 * Pure pass-through with TextView's behaviour; the annotation only exposes the value to view
	 * debugging tools.
	 */
	@ViewDebug.ExportedProperty(category = "text")
	@Override
	public int getSelectionEnd() {

		return super.getSelectionEnd();
	}

	@ViewDebug.ExportedProperty(category = "text")
	@Override
	public int getSelectionStart() {

		return super.getSelectionStart();
	}
	
	
	/**
	 * 在画布上方法重写，加入气泡背景
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();
		paint.reset();
		path.reset();
		
		path.moveTo(1, 23); // 第一个点

		path.lineTo(21, 23); // 第二个点

		path.lineTo(21, 11);
		path.quadTo(21, 1, 31, 1);

		path.lineTo(viewWidth - 11, 1);
		path.quadTo(viewWidth - 1, 1, viewWidth - 1, 11);

		path.lineTo(viewWidth - 1, viewHeight - 11);
		path.quadTo(viewWidth - 1, viewHeight - 1, viewWidth - 11,viewHeight - 1);

		path.lineTo(31, viewHeight - 1);
		path.quadTo(21, viewHeight - 1, 21, viewHeight - 11);

		path.lineTo(21, 43); // 第三个点

		path.close(); // 到起点路径封闭
		
		paint.reset(); // 重置画笔方法
		paint.setColor(backgroundColor); // 设置画笔颜色
		paint.setAntiAlias(true); // 设置抗齿锯功能
		paint.setStyle(Paint.Style.FILL); // 设置画笔风格
		paint.setStrokeWidth(1.0f); // 设置画笔的线宽
		canvas.drawPath(path, paint); // 画路径

		paint.reset();
		paint.setColor(strokeColor);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		canvas.drawPath(path, paint);
		// Invalidating inside onDraw schedules another draw, so this view keeps redrawing
		// continuously.
		this.invalidate();
		// super.onDraw comes last so the text is painted over the bubble; calling it first would
		// put the fill over the text.
		super.onDraw(canvas);
		
	}
	
	

}
