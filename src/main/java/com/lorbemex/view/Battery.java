/*
 * Draws one bitmap at a fixed width taken from Util.dp2px of BATTERY_SIZE, with its height
 * following the bitmap's aspect ratio. The image is centred horizontally and sits flush against
 * the bottom of the game area. getmHeight lets other sprites be placed on top of it.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Battery {
	
	private static final float RADIO_POS_HEIGHT = 0.1F;
	private static final int BATTERY_SIZE = 120;
	
	private int mWidth ;
	private int mHeight;
	
	private int x ;
	private int y ;
	
	private Bitmap bitmap;
	
	private RectF rect = new RectF();
	
	public Battery(Context context, int gameWith, int gameHeight, Bitmap bitmap){
		mWidth = Util.dp2px(context, BATTERY_SIZE);
		// Keeps the bitmap's aspect ratio. For example, a 200x100 bitmap drawn 240 px wide gets a
		// height of 120.
		mHeight = (int)(1.0f * mWidth * bitmap.getHeight()/bitmap.getWidth());
		this.bitmap = bitmap;
		x = gameWith / 2 - mWidth / 2;
		y = gameHeight - mHeight;
	}
	
	public void resetBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	public int getmHeight(){
		return mHeight;
	}
	
	public void draw(Canvas canvas){
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(0, 0);
		
		rect.set(x, y, x + mWidth, y + mHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
		
		canvas.restore();
		
	}
}
