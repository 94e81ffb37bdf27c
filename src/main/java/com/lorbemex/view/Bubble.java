/*
 * Draws a bubble image near the bottom of the game, shifted sideways by its type, with a score
 * drawn under it from glyph bitmaps. setShake raises the score and restarts a sideways wobble.
 * While mShake is set, each draw moves the bubble one step until the wobble has passed centre
 * mMaxTimes times. reSet zeroes the score, and resetBitmap swaps the image and its resource id.
 */
package com.lorbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Bubble {
	
	private static final float RADIO_POS_HEIGHT = (float) (7.0/9.0);
	private static final float RADIO_SINGLE_NUM_HEIGHT = (float) (1.0/15.0);
	private static final int BUBBLE_SIZE = 50;
	private static final int GRADE_SIZE = 10;
	
	private int mWidth ;
	private int mHeight;
	private int mGradeHeight;
	
	private int x ;
	private int y ;
	private int mfake = 0;
	private int mfakebtm = 0;
	/**
	 * mfake is still 0 here, so this starts at 20 and is converted by Util.dp2px in the
	 * constructor.
	 */
	private int mBubbleOffset = mfake / 2 + 20;
	private int mLeftOffset = 10;
	
	public int resid;
	private int detaX = 0;
	private int mX_max;
	private int mX_min;
	private int mX_step;
	private boolean dirL = true;
	
	private int mX_shaketimes = 0;
	private int mMaxTimes = 4;
	
	
	private Bitmap[] mNumBitmap;
	
	private Bitmap bitmap;
	private Bitmap grade_bitmap;
	private RectF rect = new RectF();
	private RectF grade_rect = new RectF();
	
	private int mSingleGradeHeight;
	private int mSingleGradeWidth;
	private RectF mSingleNumRectF;
	
	private int mGameHeight;
	
	private int mGrade = 0;
	
	private Boolean mShake = false;
	
	public Bubble(Context context, int gameWith, int gameHeight, Bitmap bitmap, int resid ,Bitmap[] grade, int gradenum, int type){
		mWidth = Util.dp2px(context, BUBBLE_SIZE);
		mHeight = (int)(1.0f * mWidth / bitmap.getWidth() * bitmap.getHeight());
		
		mBubbleOffset = Util.dp2px(context, mBubbleOffset);
		mLeftOffset = Util.dp2px(context, mLeftOffset);
		
		// Copies the first gradenum glyphs. The last copy is drawn as a prefix, and indexes 0 to 9
		// must hold the digits, since drawGrades indexes the array by digit value.
		mNumBitmap = new Bitmap[gradenum];
		for (int i = 0; i < mNumBitmap.length; i++){
			mNumBitmap[i] = grade[i];
		}
		
		mSingleGradeHeight = (int)(gameHeight*RADIO_SINGLE_NUM_HEIGHT);
		// Glyph height is 1/15 of the game height, and the width keeps the first glyph's aspect
		// ratio.
		mSingleGradeWidth = (int)(1.0f * mSingleGradeHeight / mNumBitmap[0].getHeight() * mNumBitmap[0].getWidth());
		mSingleNumRectF = new RectF(0,0, mSingleGradeWidth, mSingleGradeHeight);
		this.bitmap = bitmap;
		this.resid = resid;
		// Each type step moves the bubble right by mBubbleOffset. For example, type 2 sits two
		// offsets right of centre, plus mLeftOffset.
		x = gameWith / 2 - mWidth / 2 + mBubbleOffset*type + mLeftOffset ;
		y = gameHeight - 3 * mHeight / 2 - mfakebtm;
		mGameHeight = gameHeight;
		mX_min = Util.dp2px(context, -3);
		mX_max = Util.dp2px(context, 3);
		mX_step = Util.dp2px(context, 3);
		
	}
	
	public void resetBitmap(Bitmap bitmap, int resid){
		this.bitmap = bitmap;
		this.resid = resid;
	}
	
	/**
	 * detaX walks left by mX_step until it reaches mX_min, turns and walks right to mX_max, then
	 * turns again. Each landing on exactly 0 counts one pass. With min -3, max 3 and step 3 the
	 * sequence is 0, -3, -3, 0 (one pass), 3, 3, 0 (two passes), and so on. After four passes it
	 * stays at 0.
	 */
	public void shake(){
		if (mX_shaketimes < mMaxTimes){
			if (dirL){
				if (detaX > mX_min)
					detaX -= mX_step;
				else
					dirL = false;
			}else{
				if (detaX < mX_max)
					detaX += mX_step;
				else
					dirL = true;
			}
			
			if (detaX == 0)
				mX_shaketimes ++;
		}
	
	}
	
	/**
	 * Any call, true or false, raises the score by one and restarts the pass count.
	 */
	public void setShake(boolean isShake){
		mX_shaketimes = 0;
		mShake = isShake;
		mGrade ++;
	}
	
	public void reSet(){
		mGrade = 0;
	}
	
	public int getGrade(){
		return mGrade;
	}
	
	public void draw(Canvas canvas){
		
		if (mShake)
			shake();
		
		rect.set(x + detaX, y, x + detaX + mWidth, y + mHeight);
		canvas.drawBitmap(bitmap, null, rect, null);
		
		drawGrades(canvas);
	
		
	}
	
	/**
	 * Centres the prefix and the digits under the bubble, over a width of (digits + 1) glyph
	 * widths. For example, score 12 with 20 px glyphs spans 60 px, starting 30 px left of the
	 * bubble centre. save and restore keep the translations from reaching later drawing.
	 */
	private void drawGrades(Canvas canvas){ 
		String grade = "" + mGrade;
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.translate(x+ mWidth/2 - (grade.length() + 1) * mSingleGradeWidth/2, y + mHeight);
		
		canvas.drawBitmap(mNumBitmap[mNumBitmap.length - 1], null, mSingleNumRectF, null);
		
		canvas.translate(mSingleGradeWidth, 0);
		
		for (int i = 0; i < grade.length(); i++){
			String numStr = grade.substring(i, i+1);
			// Each character of the decimal score selects the glyph at that digit's index.
			int num = Integer.valueOf(numStr);
			canvas.drawBitmap(mNumBitmap[num], null, mSingleNumRectF, null);
			
			canvas.translate(mSingleGradeWidth, 0);
		}
		canvas.restore();
	}

	
}
