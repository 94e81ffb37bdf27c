/*
 * Draws a circular progress ring with a bitmap in its middle onto a caller's canvas at a fixed
 * spot. The constructor sizes the ring in dp, centres it horizontally and places it a fraction of
 * batteryHeight above the bottom of the game area. resetYOffset later moves it vertically using
 * the stored sizes. Each draw call translates the canvas, paints a full background circle, then a
 * gradient arc whose sweep follows progress out of max, then the bitmap, and restores the canvas.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;

public class RoundProgress {
	private static final int Round_Prog_SIZE = 6;
	private static final int Round_SIZE = 24;
	private static final float RADIO_POS_HEIGHT = 0.65f;
	private static final int mXoffest = 1;
	private int mbatteryHeight;
	private int mgameHeight;
	private int mYoffset;

	private int[] roundProgressColor;
	private Paint fillArcPaint;

	public void resetYOffset(int yoffset) {
		mYoffset = yoffset;
		// Same formula as the constructor: with gameHeight 1000 and batteryHeight 200 the ring top
		// sits at 1000 - 130 = 870 px, plus the offset converted from dp.
		y = (int) (mgameHeight - mbatteryHeight * RADIO_POS_HEIGHT + Util.dp2px(mcontext, mYoffset));
	}

	public RoundProgress(Context context, int gameWidth, int gameHeight, Bitmap bitmap, int yoffset, int batteryHeight) {
		mYoffset = yoffset;
		max = 100;
		roundWidth = Util.dp2px(context, Round_Prog_SIZE);
		width = Util.dp2px(context, Round_SIZE);

		x = gameWidth / 2 - width / 2 + Util.dp2px(context, mXoffest);

		y = (int) (gameHeight - batteryHeight * RADIO_POS_HEIGHT + Util.dp2px(context, mYoffset));
		mgameHeight = gameHeight;
		mbatteryHeight = batteryHeight;
		mcontext = context;
		this.bitmap = bitmap;
		eye_rect = new RectF();
		roundColor = 0xFFB57CF6;
		roundProgressColor = new int[] { 0xFFFF7123, 0xFFFFF21C, 0xFF9CE320 };
		fillArcPaint = new Paint();
		fillArcPaint.setAntiAlias(true);
		fillArcPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		fillArcPaint.setStyle(Paint.Style.STROKE);
		fillArcPaint.setDither(true);
		fillArcPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	private Context mcontext;
	private Bitmap bitmap;
	private int roundColor;
	private Paint paint = new Paint();
	private RectF eye_rect;

	private int max;// 最大进度
	private int progress;// 当前进度
	private int roundWidth;// 圆环的宽度
	private int width;
	private int x;
	private int y;

	private int center;
	private int radius;

	public void draw(Canvas canvas, int progress) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG); // 保存画布状态
		canvas.translate(x, y);

		center = width / 2;
		// Pulling the radius in by half the stroke keeps the ring inside the width square: at
		// density 1, center 12 and stroke 6 give radius 9, so the stroke spans 6 to 12 from the
		// centre.
		radius = (center - roundWidth / 2);

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);
		paint.setStrokeWidth(roundWidth);

		// 这部分用于处理渐变效果
		SweepGradient sweepGradient = new SweepGradient(center, center, roundProgressColor, null);
		fillArcPaint.setShader(sweepGradient);
		// 进度圆弧的外接矩形
		RectF oval = new RectF(center - radius, center - radius, center + radius, center + radius);
		fillArcPaint.setStyle(Paint.Style.STROKE);
		fillArcPaint.setStrokeWidth(roundWidth);
		// Integer sweep starting at the 3 o'clock position: progress 50 of 100 gives 50 * 360 /
		// 100 = 180 degrees.
		canvas.drawArc(oval, 0, progress * 360 / this.max, false, fillArcPaint);

		eye_rect.set(center - radius / 2, center - radius / 2, center + radius / 2, center + radius / 2);
		canvas.drawBitmap(bitmap, null, eye_rect, null);

		canvas.restore();
	}
}
