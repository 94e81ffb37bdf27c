/*
 * Holds drawable resource ids for a game with two scenes. mScence picks the row or entry used by
 * each per-scene getter. getmFish, getmBubble and getmFishDirect return copies rotated to begin at
 * start and wrapping to the front, so one start value keeps fish, bubbles and directions lined up
 * slot by slot.
 */
package com.lorbemex.view;

import com.lorbemex.demogame.R;

public class GameRes {
	
	private int mCloud = R.drawable.cloud;
	private int mBird = R.drawable.bomb;
	private int mTimer = R.drawable.timer_alarm;
	/**
	 * Ten digit images in index order, then one extra image, eleven entries in all.
	 */
	private int[] mGrade = new int[]{
			R.drawable.grade0, R.drawable.grade1, R.drawable.grade2,
			R.drawable.grade3, R.drawable.grade4, R.drawable.grade5,
			R.drawable.grade6, R.drawable.grade7, R.drawable.grade8,
			R.drawable.grade9, R.drawable.gradem,
			};
	private int[] mNumber = new int[]{
			R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3, R.drawable.n4,
			R.drawable.n5, R.drawable.n6,R.drawable.n7, R.drawable.n8, R.drawable.n9
			};
	private int mPreBitmap1 = R.drawable.ic_result_jifen_1;
	private int mPreBitmap2 = R.drawable.ic_result_jifen_2;
	private int mPreBitmap3 = R.drawable.ic_result_jifen_3;
	
	/**
	 * Valid scenes are 0 and 1, matching the two rows of each per-scene array. Any other value
	 * throws ArrayIndexOutOfBoundsException in the per-scene getters.
	 */
	private int mScence = 0;
	
	private int[] mBg = new int[]{
			R.drawable.bg, R.drawable.bg2
	};
	
	private int[] mBattery = new int[]{
			R.drawable.battery1,R.drawable.battery2
	};
	
	private int[] moffset = new int[]{
			4,5
	};
	
	private int[][] mFish = new int[][]{
			{R.drawable.fish1,R.drawable.fish2,R.drawable.fish3,R.drawable.fish4,R.drawable.fish5,R.drawable.fish6},
			{R.drawable.fish7,R.drawable.fish8,R.drawable.fish9,R.drawable.fish10,R.drawable.fish11,R.drawable.fish12}
	};
	private int[][]  mBubble= new int[][]{
			{R.drawable.bubble1,R.drawable.bubble2,R.drawable.bubble3,R.drawable.bubble4, R.drawable.bubble5,R.drawable.bubble6},
			{R.drawable.bubble7,R.drawable.bubble8,R.drawable.bubble9,R.drawable.bubble10,R.drawable.bubble11,R.drawable.bubble12}
	};
	
	/**
	 * Direction flag for each fish slot, indexed the same way as the rows of mFish.
	 */
	private boolean[][]  mFishDirect= new boolean[][]{
			{true,true,true,false,true,true},
			{true,false,true,true,false,true}
	};

	public int getmCloud() {
		return mCloud;
	}

	public int getmBird() {
		return mBird;
	}

	public int getmTimer() {
		return mTimer;
	}

	/**
	 * Returns the field's own array, so changes made by the caller alter it.
	 */
	public int[] getmGrade() {
		return mGrade;
	}

	public int[] getmNumber() {
		return mNumber;
	}

	public int getmScence() {
		return mScence;
	}

	public void setmScence(int mScence) {
		this.mScence = mScence;
	}

	public int getmBg() {
		return mBg[mScence];
	}

	public int getmBattery() {
		return mBattery[mScence];
	}
	
	public int getoffset() {
		return moffset[mScence];
	}
	
	public int getmPreBitmap1() {
		return mPreBitmap1;
	}
	
	public void setmPreBitmap1(int mPreBitmap1) {
		this.mPreBitmap1 = mPreBitmap1;
	}
	
	public int getmPreBitmap2() {
		return mPreBitmap2;
	}
	
	public void setmPreBitmap2(int mPreBitmap2) {
		this.mPreBitmap2 = mPreBitmap2;
	}
	
	public int getmPreBitmap3() {
		return mPreBitmap3;
	}
	
	public void setmPreBitmap3(int mPreBitmap3) {
		this.mPreBitmap3 = mPreBitmap3;
	}
	

	/**
	 * For scene 0, start 4 gives fish5, fish6, fish1, fish2, fish3, fish4. A start at or past the
	 * row length wraps at once, acting like 0. A negative start throws on the first access.
	 */
	public int[] getmFish(int start){
		
		int[] random_fish = new int[mFish[mScence].length];
		for (int i=0; i<mFish[mScence].length; i++){
			if(start < mFish[mScence].length)
				random_fish[i] = mFish[mScence][start++];
			else{
				// wrap around to the first entry
				start = 0;
				random_fish[i] = mFish[mScence][start++];
			}
		}
		return random_fish;
	}

	/**
	 * Uses the same rotation as getmFish, so equal starts pair each fish with the bubble in the
	 * same slot.
	 */
	public int[] getmBubble(int start){
		
		int[] random_bubble = new int[mBubble[mScence].length];
		for (int i=0; i<mBubble[mScence].length; i++){
			if(start < mBubble[mScence].length)
				random_bubble[i] = mBubble[mScence][start++];
			else{
				start = 0;
				random_bubble[i] = mBubble[mScence][start++];
			}
		}
		return random_bubble;
	}
	
	public boolean[] getmFishDirect(int start){
		
		boolean[] mFishDirectTemp = new boolean[mFishDirect[mScence].length];
		for (int i=0; i<mFishDirect[mScence].length; i++){
			if(start < mFishDirect[mScence].length)
				mFishDirectTemp[i] = mFishDirect[mScence][start++];
			else{
				start = 0;
				mFishDirectTemp[i] = mFishDirect[mScence][start++];
			}
		}
		return mFishDirectTemp;
	}
}
