/*
 * Countdown that shows three images in turn above the middle of the game. A count of 200 or 300 is
 * idle, and setCount with a value below 120 starts a run. Every other value is advanced by one on
 * each draw. When the count reaches 120 or more it is forced to 300, so the initial 200 turns into
 * 300 on the first draw.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Prepare {
	
	private static final float RADIO_POS_HEIGHT = (float) (2.0 / 10);
	private static final int PREPARE_SIZE = 50;
	
	private int mWidth ;
	private int mHeight;
	
	private int x ;
	private int y ;
	private int count = 200;
	
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	
	private int mGameHeight;
	
	private RectF rect = new RectF();
	
	public Prepare(Context context,int gameWith, int gameHeight, Bitmap bitmap1,Bitmap bitmap2,Bitmap bitmap3){
		mWidth = Util.dp2px(context, PREPARE_SIZE);
		// The size comes from bitmap3's aspect ratio and is used for all three images.
		mHeight = (int)(1.0f * mWidth / bitmap3.getWidth() * bitmap3.getHeight());
		this.bitmap1 = bitmap1;
		this.bitmap2 = bitmap2;
		this.bitmap3 = bitmap3;
		x = gameWith / 2 - mWidth / 2;
		y = (int) (gameHeight * RADIO_POS_HEIGHT) ;
		mGameHeight = gameHeight;
		count = 200;
	}
	
	public int getCount(){
		return count;
	}
	
	public void setCount(int val){
		count = val;
	}
	
	public void draw(Canvas canvas){
		// 200 and 300 are idle states; any other value advances the countdown
		if (count != 200 && count != 300)
		   count++;
		rect.set(x, y, x + mWidth, y + mHeight);
		// For example, after setCount(0), counts 1 to 39 show bitmap3, 40 to 79 show bitmap2 and
		// 80 to 119 show bitmap1. At 120 nothing is drawn and the count becomes 300.
		if (count < 40)
		    canvas.drawBitmap(bitmap3, null, rect, null);
		else if (count < 80)
			canvas.drawBitmap(bitmap2, null, rect, null);
		else if (count < 120)
			canvas.drawBitmap(bitmap1, null, rect, null);
		else
			count = 300;
		
		
	}

}
