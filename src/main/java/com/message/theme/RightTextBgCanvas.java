/*
 * Draws a chat bubble whose tail points right. draw rebuilds one closed path from the canvas size
 * on every call, fills it with backgroundColor and then outlines it with strokeColor. Both colours
 * are static, so changing them affects every instance drawn afterwards.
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
 * Mirror image of LeftTextBgCanvas: the bubble of the user's own messages, tail on the right.
 */
public class RightTextBgCanvas extends Drawable {

	private Paint paint = new Paint(); // 画笔变量
	private Path path = new Path(); // 路径变量
	private int viewWidth; // bubble父容器布局宽度
	private int viewHeight; // bubble父容器布局高度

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

		// The path starts at the tail tip on the right edge (y = 23). The body spans x from 1 to
		// width - 21, with corners curved over 10 px, and closing from (width - 21, 43) back to
		// the tip forms the tail.
		path.moveTo(viewWidth - 1, 23); // 第一个点

		path.lineTo(viewWidth - 21, 23); // 第二个点

		path.lineTo(viewWidth - 21, 11);
		path.quadTo(viewWidth - 21, 1, viewWidth - 31, 1);

		path.lineTo(11, 1);
		path.quadTo(1, 1, 1, 11);

		path.lineTo(1, viewHeight - 11);
		path.quadTo(1, viewHeight - 1, 11, viewHeight - 1);

		path.lineTo(viewWidth - 31, viewHeight - 1);
		path.quadTo(viewWidth - 21, viewHeight - 1, viewWidth - 21,
				viewHeight - 11);

		path.lineTo(viewWidth - 21, 43); // 第三个点

		path.close(); // 到起点路径封闭

		paint.reset(); // 重置画笔方法
		paint.setColor(backgroundColor); // 设置画笔颜色
		paint.setAntiAlias(true); // 设置抗齿锯功能
		paint.setStyle(Paint.Style.FILL); // 设置画笔风格
		paint.setStrokeWidth(1.0f); // 设置画笔的线宽
		canvas.drawPath(path, paint); // 画路径

		// The stroke is drawn after the fill so the fill does not cover the outline.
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
		return 0;
	}
	@Override
	public void setAlpha(int alpha) {
	}
	@Override
	public void setColorFilter(ColorFilter cf) {
	}

}
