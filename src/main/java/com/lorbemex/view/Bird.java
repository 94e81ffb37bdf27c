/*
 * Bird sprite that starts centred just above the battery and is moved by callers through setY and
 * resetHeigt. draw picks one of three looks. After setFired(true) it draws the cloud bitmap at the
 * captured fire size and resets that size. Before setStart(true) the sprite is enlarged by
 * mfireRate. After start it is drawn at plain size. The first draw above mid-height latches
 * mFrezon and captures the fire size. getWidth and getHeight report that size, and Fish.touchBird
 * uses it.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Bird {
	
	private static final float RADIO_POS_HEIGHT = (float) (5.0/7.0);
	private static final int BIRD_SIZE = 25;
	
	private int mWidth ;
	private int mHeight;
	
	private int x ;
	private int y ;
	
	private Bitmap bitmap;
	private Bitmap cloud;
	
	private int mGameHeight;
	private int mBatteryHeight;
	
	private RectF rect = new RectF();
	
	private int mfake = 0;
	private int fireWidth = 0;
	private int fireHeight = 0;
	private float mfireRate = 2.0f;
	
	private boolean mFired;
	private boolean mStart = false;
	
	private boolean mFrezon = false;
	private boolean mReset = true;
	
	public boolean ismReset() {
		return mReset;
	}

	public void setmReset(boolean mReset) {
		this.mReset = mReset;
	}

	public Bird(Context context, int gameWith, int gameHeight, Bitmap bitmap,Bitmap cloud, int BatteryHeight){
		mWidth = Util.dp2px(context, BIRD_SIZE);
		mHeight = (int)(1.0f * mWidth / bitmap.getWidth() * bitmap.getHeight());
		this.bitmap = bitmap;
		this.cloud = cloud;
		x = gameWith / 2 - mWidth / 2;
		// The bottom fifth of the sprite overlaps the battery. For example, a 1000 px game, a 120
		// px battery and a 50 px sprite give y = 1000 - 120 - 40 = 840.
		y = gameHeight - BatteryHeight - mHeight*4/5;
		
		mGameHeight = gameHeight;
		mBatteryHeight = BatteryHeight;
	}
	
	public void resetHeigt(){
		y = mGameHeight - mBatteryHeight - mHeight*4/5;
		mReset = true;
	}
	
	public int getOrignHeigh(){
		// The y that puts the sprite 5/7 of the way down the game, raised by four fifths of its
		// height.
		return (int) (mGameHeight * RADIO_POS_HEIGHT - mHeight* 4 / 5);
	}
	
	public void setFrezon(boolean isFreson){
		mFrezon = isFreson;
		
	}
	
	public boolean getFrezon(){
		return mFrezon;
	}
	
	public void setFired(boolean isFired){
		mFired = isFired;
	}
	
	public boolean getFired(){
		return mFired;
	}
	
	public void setfireRate(float rate){
		mfireRate = rate;
	}
	
	public void setStart(boolean start){
		mStart = start;
	}
	
	public void draw(Canvas canvas){
		
		// The fire size is taken from mfireRate only on the first draw above mid-height. mFrezon
		// then stays true until setFrezon(false), so later rate changes are not picked up.
		if (y < mGameHeight/2 ){
			if (!mFrezon){
				fireWidth = (int)(mWidth * mfireRate);
				fireHeight = (int)(mHeight * mfireRate);
			}
			mFrezon = true;
		}
		
		// Draws the cloud at the captured size and returns without drawing the sprite. The hit
		// size then drops to the sprite size and the rate goes back to 2.
		if (mFired){
			rect.set(getCenterX() - fireWidth / 2, getCenterY() - fireHeight / 2,
					getCenterX() + fireWidth / 2, getCenterY() + fireHeight / 2);
			canvas.drawBitmap(cloud, null, rect, null);
			
			fireWidth = mWidth;
			fireHeight = mHeight;
			mfireRate = 2.0f;
			return;
		}
		
		if (!mStart){
			// Other rates widen each side by (rate-2)/6 of the width and raise the top by
			// (rate-2)/3 of the height. Rate 2 gives the plain sprite; rate 3.5 adds a quarter of
			// the width to each side and half the height on top.
			if (mfireRate == 5.0f){
				rect.set(getCenterX() - mWidth, getCenterY() - 3 * mHeight / 2,
				        getCenterX() + mWidth, getCenterY() + mHeight / 2);
			}else{
				rect.set(getCenterX() - mWidth / 2 - (mfireRate - 2) * mWidth/6, getCenterY() - mHeight / 2 - (mfireRate - 2) * mHeight/3,
				        getCenterX() + mWidth / 2 + (mfireRate - 2) * mWidth/6, getCenterY() + mHeight / 2);
			}
		}	
		else
			rect.set(getCenterX() - mWidth / 2, getCenterY() - mHeight / 2,
		             getCenterX() + mWidth / 2, getCenterY() + mHeight / 2);
		
		canvas.drawBitmap(bitmap, null, rect, null);
	}
	
	public int getY() {
		return y;
	}
	
	
	
	public void setY(int y){
		this.y = y;
	}
	
	public int getX(){
		return x;
	}

	/**
	 * These return the fire size, not the sprite size. Both are 0 until the first capture or fired
	 * draw.
	 */
	public int getWidth(){
		return fireWidth;
	}
	
	public int getHeight(){
		return fireHeight;
	}
	
	public int getCenterX(){
		return x + mWidth / 2;
	}
	
	public int getCenterY(){
		return y + mHeight / 2;
	}
	
}
