/*
 * Builds a one-line status string from version, temperature and battery, and after setDebug also
 * serials. It draws the string in white, centred, near the top tenth of the game area. All sizes
 * are run through Util.dp2px in the constructor.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

public class DebugBox {
	
	private static final float RADIO_POS_HEIGHT = 0.1F;
	private static final int ProgWidth = 200;
	private static final int ProgHeight = 20;
	
	private int mWidth ;
	private int mHeight ;

	private int x ;
	private int y ;
	
	private Paint mPaint;
	
	private String mDebug = "";
	
	/**
	 * These offsets are static, so they are shared by every DebugBox. Each construction overwrites
	 * mXoffest.
	 */
	private static int mXoffest = 0;
	private static int mYoffset = 0;
	
	private int mSize = 10;
	
	
	public DebugBox(Context context, int gameWidth, int gameHeight, 
			      String version, String temp, String battery){
		mWidth = Util.dp2px(context, ProgWidth);
		mHeight = Util.dp2px(context, ProgHeight);
		mSize = Util.dp2px(context, mSize);
		mXoffest = Util.dp2px(context, 10);
		x = gameWidth / 2 - mWidth/2 ;
		y = (int) (gameHeight * RADIO_POS_HEIGHT) ;
    		mPaint = new Paint();
		mDebug ="version:["+version+"]"+"temp:["+temp+"]"+"battery:["+battery+"]";
	}
	
	
	/**
	 * Replaces the whole string, adding a serials field in front of the constructor's three
	 * fields.
	 */
	public void setDebug(String serials, String version, String temp, String battery){
		mDebug ="serials:["+serials+"]"+"version:["+version+"]"+"temp:["+temp+"]"+"battery:["+battery+"]";
	}
	
	

	public void draw(Canvas canvas){
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(x, y);
		
		mPaint.setAntiAlias(true);//抗锯齿
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(mSize);
		mPaint.getFontMetrics();
		mPaint.setTextAlign(Align.CENTER);
		
		// The canvas is already translated by (x, y), so the baseline lands 2y below the canvas
		// top. The mHeight and font-metric terms are multiplied by zero and add nothing.
		canvas.drawText(mDebug, mWidth/2,y + mHeight * 0 - 0.0F * (mPaint.getFontMetrics().ascent + mPaint.getFontMetrics().descent), mPaint);
		
		canvas.restore();
		
	}

}
