/*
 * Holds one MediaPlayer together with the raw resource id it plays and two flags, resumable and
 * looping, exposed through getters and setters; no playback logic lives here.
 */
package com.lorbemex.demogame;

import android.media.MediaPlayer;

public class MyPlayer {

	private MediaPlayer mMediaPlayer;
	
	public MediaPlayer getmMediaPlayer() {
		return mMediaPlayer;
	}

	public void setmMediaPlayer(MediaPlayer mMediaPlayer) {
		this.mMediaPlayer = mMediaPlayer;
	}

	public int getmResId() {
		return mResId;
	}

	public void setmResId(int mResId) {
		this.mResId = mResId;
	}

	public boolean ismResumeable() {
		return mResumeable;
	}

	public void setmResumeable(boolean mResumeable) {
		this.mResumeable = mResumeable;
	}

	public boolean ismLoopable() {
		return mLoopable;
	}

	public void setmLoopable(boolean mLoopable) {
		this.mLoopable = mLoopable;
	}

	private int mResId;

	private boolean mResumeable;
	private boolean mLoopable;
	
}
