/*
 * Draws a bitmap at a fixed spot that wobbles sideways a few times and then rests. Each draw call
 * moves the x offset one step toward -3 dp or +3 dp, turning around at the limits, and counts each
 * return to zero. After four returns it stops moving until reset clears the count.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

public class Shake extends View {
	private static final int SHAKE_SIZE = 30;
	private static final float RADIO_POS_HEIGHT = 0.6f;
	private int x;
	private int y;
	private int mGameHeight;
	private int mWidth;
	private int mHeight;
	private Bitmap bitmap;
	private RectF rect = new RectF();
	private int mX_min;
	private int mX_max;
	private int mX_step;
	private int detaX = 0;

	private boolean dirL = true;

	private int mX_shaketimes = 0;
	private int mMaxTimes = 4;

	public Shake(Context context, int gameWith, int gameHeight, Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		y = (int) (gameHeight * RADIO_POS_HEIGHT);
		mGameHeight = gameHeight;
		mWidth = Util.dp2px(context, SHAKE_SIZE);
		x = gameWith / 2 - mWidth / 2;
		// Height keeps the bitmap's aspect ratio: a 60 px width and a 120x180 bitmap give 0.5 *
		// 180 = 90 px.
		mHeight = (int) ((mWidth * 1.0f / bitmap.getWidth()) * bitmap.getHeight());
		mX_min = Util.dp2px(context, -3);
		mX_max = Util.dp2px(context, 3);
		mX_step = Util.dp2px(context, 3);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mX_shaketimes < mMaxTimes) {
			if (dirL) {
				if (detaX > mX_min) {
					detaX -= mX_step;
				} else {
					dirL = false;
				}
			} else {
				if (detaX < mX_max) {
					detaX += mX_step;
				} else {
					dirL = true;
				}
			}
			if (detaX == 0) {
				mX_shaketimes++;
			}
		}

		rect.set(x + detaX, y, x + detaX + mWidth, y + mHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
	}

	public void reset() {
		mX_shaketimes = 0;
		mMaxTimes = 4;
	}
}
