/*
 * Fish sprite that starts at the left edge or just past the right edge, at a height set by its
 * type. Callers move it with setX and read its side with getmLeft. draw shows the cloud bitmap
 * instead of the fish while mFrezon is set. touchBird checks whether any corner of the fish lies
 * strictly inside the bird's fire box.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Fish {
	
	private static final float RADIO_POS_HEIGHT = (float)(5.0/9.0);
	private static final int FISH_SIZE = 50;
	
	private int mWidth ;
	private int mHeight;
	
	private int x ;
	private int y ;
	private int mFishOffset = 70;
	private int mLeftOffset = 30;
	
	private Bitmap bitmap;
	private Bitmap cloud;
	
	private boolean mLeft = true;
	
	private int mGameHeight;
	
	private RectF rect = new RectF();
	
	private boolean mFrezon = false;
	
	public boolean getmLeft(){
		return mLeft;
	}
	
	public Fish(Context context, int gameWidth, int gameHeight, Bitmap bitmap,Bitmap cloud, int type, boolean left){
		this.mWidth = Util.dp2px(context, FISH_SIZE);
		this.mHeight = (int)(1.0f * mWidth / bitmap.getWidth() * bitmap.getHeight());
		this.bitmap = bitmap;
		this.cloud = cloud;
		// A right-side fish starts at x = gameWidth, fully outside the visible width.
		if (left)
			this.x = 0;
		else
			this.x = gameWidth;
		mLeft = left;
		// Each type step lifts the fish by mFishOffset. For example, a 1000 px game with type 1
		// and offsets converting to 70 and 30 px gives y = 555 - 70 + 30 = 515.
		this.y = (int)(gameHeight * RADIO_POS_HEIGHT) - Util.dp2px(context, mFishOffset) * type + Util.dp2px(context, mLeftOffset) ;
		mGameHeight = gameHeight;
	}
	
	public void draw(Canvas canvas){
		
		rect.set(x, y, x + mWidth, y + mHeight);
		if (!mFrezon)
			canvas.drawBitmap(bitmap, null, rect, null);
		else
			canvas.drawBitmap(cloud, null, rect, null);
	}
	
	public void setFrezon(boolean isFreson){
		mFrezon = isFreson;
	}
	
	public boolean getFrezon(){
		return mFrezon;
	}
	
	public int getX(){
		return x;
	}
	
	public void setX(int x){
		this.x = x;
	}
	
	public int getWidth() {
		return mWidth;
	}
	
	/**
	 * Checks each fish corner against the open interval of the bird's fire box around its centre.
	 * A bird box lying wholly inside the fish with no corner in it reports no touch. A zero-size
	 * box, as before any capture, never touches.
	 */
	public boolean touchBird(Bird mBird){
		return ((x > mBird.getCenterX() - mBird.getWidth()/2 && x < mBird.getCenterX() + mBird.getWidth()/2)&&
				(y > mBird.getCenterY() - mBird.getHeight()/2 && y < mBird.getCenterY() + mBird.getHeight()/2)) ||		
				((x + mWidth > mBird.getCenterX() - mBird.getWidth()/2 && x + mWidth < mBird.getCenterX() + mBird.getWidth()/2)&&
				(y > mBird.getCenterY() - mBird.getHeight()/2 && y < mBird.getCenterY() + mBird.getHeight()/2)) ||
				((x > mBird.getCenterX() - mBird.getWidth()/2 && x < mBird.getCenterX() + mBird.getWidth()/2) &&
				(y + mHeight > mBird.getCenterY() - mBird.getHeight()/2 && y + mHeight < mBird.getCenterY() + mBird.getHeight()/2)) || 
				((x + mWidth > mBird.getCenterX() - mBird.getWidth()/2 && x + mWidth < mBird.getCenterX() + mBird.getWidth()/2) &&
				(y + mHeight > mBird.getCenterY() - mBird.getHeight()/2 && y + mHeight < mBird.getCenterY() + mBird.getHeight()/2));
	}

	public int getCenterX(){
		return x + mWidth / 2;
	}
	
	public int getCenterY(){
		return y + mHeight / 2;
	}
}
