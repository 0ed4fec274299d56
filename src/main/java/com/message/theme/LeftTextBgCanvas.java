/*
 * A Drawable that paints a speech-bubble background: a shape filled in backgroundColor and
 * outlined in strokeColor, with a tail on the left. It is sized to the whole canvas, not to the
 * drawable's bounds, and the path is rebuilt on every draw, so it follows any canvas size.
 */
package com.message.theme;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

/**
 * 画布实现类,对画布进行基本配置，并在配置完毕后进行画布
 *
 */
public class LeftTextBgCanvas extends Drawable {

	private Paint paint = new Paint(); // 画笔变量
	private Path path = new Path(); // 路径变量
	private int viewWidth; // bubble父容器布局宽度
	private int viewHeight; // bubble父容器布局高度
	
	/**
	 * Static, so changing either color affects every instance on its next draw; these are separate
	 * from the same-named fields in LeftTextView.
	 */
	public static int strokeColor = Color.BLACK;//边框颜色
	public static int backgroundColor = Color.WHITE;//背景
	
	/**
	 * 画布处理并绘制
	 */
	@Override
	public void draw(Canvas canvas) {
		viewWidth = canvas.getWidth();
		viewHeight = canvas.getHeight();

		paint.reset();
		path.reset();

		path.moveTo(1, 23); // 第一个点

		path.lineTo(21, 23); // 第二个点

		path.lineTo(21, 11);
		// Each corner is a quadratic curve spanning 10 pixels, inset 1 pixel from the canvas edge.
		path.quadTo(21, 1, 31, 1);

		path.lineTo(viewWidth - 11, 1);
		path.quadTo(viewWidth - 1, 1, viewWidth - 1, 11);

		path.lineTo(viewWidth - 1, viewHeight - 11);
		path.quadTo(viewWidth - 1, viewHeight - 1, viewWidth - 11,
				viewHeight - 1);

		path.lineTo(31, viewHeight - 1);
		path.quadTo(21, viewHeight - 1, 21, viewHeight - 11);

		// The left edge runs up from y = height - 11 to y 43, where the tail rejoins it; for a
		// height of 100 that is from y 89 up to y 43.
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

	}

	@Override
	public int getOpacity() {
		// Returns 0 whatever the content, and setAlpha and setColorFilter below do nothing, so
		// alpha and color filters have no effect on this drawable.
		return 0;
	}
	@Override
	public void setAlpha(int alpha) {
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
