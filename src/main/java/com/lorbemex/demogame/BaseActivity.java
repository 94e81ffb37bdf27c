/*
 * Keeps a list of media players for raw resource ids and plays, pauses or stops them by id. It
 * pauses whatever is playing in onPause, restarts the resumeable ones in onResume unless mLockOff
 * is set, and releases them all in onDestroy. It also opens a websocket to a monitor server, whose
 * host a preference may override, and hands each text message to onWSMessage. The play calls do
 * nothing until initMedia has built the list.
 */
package com.lorbemex.demogame;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.RequestQueue;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";
	protected List<MyPlayer> mMyPlayers = null;
	protected RequestQueue mQueue;
	protected boolean mLockOff = false;
	private static final String basewsurl = "ws://203.0.113.10/monitor/ws/devices?key=";
	private WebSocketConnection mConnect = new WebSocketConnection();


	

	/**
	 * Reads the three arrays at the same index, so resumeables and loopables must be at least as
	 * long as resids.
	 */
	protected void initMedia(final int[] resids, final boolean[] resumeables,
			final boolean[] loopables) {
		mMyPlayers = new ArrayList<>();
		for (int i = 0; i < resids.length; i++) {
			MediaPlayer mediaplayer = MediaPlayer.create(this, resids[i]);
			if (loopables[i]) {
				mediaplayer.setLooping(true);
			}
			MyPlayer myplayer = new MyPlayer();
			myplayer.setmMediaPlayer(mediaplayer);
			myplayer.setmResId(resids[i]);
			myplayer.setmResumeable(resumeables[i]);
			myplayer.setmLoopable(loopables[i]);

			mMyPlayers.add(myplayer);
		}
	}
	
	public void PlayMedia_Bomb(){
		 
	}

	/**
	 * Starts only the first player with a matching id; a duplicate id registered later is never
	 * reached.
	 */
	protected void playMedia(final int resid) {
		if (mMyPlayers == null) {
			return;
		}
		for (MyPlayer myplayer : mMyPlayers) {
			if (myplayer.getmResId() == resid) {
				myplayer.getmMediaPlayer().start();
				return;
			}
		}
	}

	protected void pauseMedia(final int resid) {
		if (mMyPlayers == null) {
			return;
		}
		for (MyPlayer myplayer : mMyPlayers) {
			if (myplayer.getmResId() == resid) {
				myplayer.getmMediaPlayer().pause();
				return;
			}
		}
	}

	/**
	 * A stopped MediaPlayer has to be prepared again before it can start.
	 */
	protected void stopMedia(final int resid) {
		if (mMyPlayers == null) {
			return;
		}
		for (MyPlayer myplayer : mMyPlayers) {
			if (myplayer.getmResId() == resid) {
				myplayer.getmMediaPlayer().stop();
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Nulling the list makes later play, pause and stop calls return early.
		if (mMyPlayers != null) {

			for (MyPlayer myplayer : mMyPlayers) {
				if (myplayer.getmMediaPlayer().isPlaying()) {
					myplayer.getmMediaPlayer().stop();
				}
				myplayer.getmMediaPlayer().release();

			}
			mMyPlayers.clear();
			mMyPlayers = null;
		}
		if (mConnect.isConnected()) {
			mConnect.disconnect();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// A resumeable player starts here even if it was not playing at pause time. This also
		// happens on the first resume after initMedia.
		if (mMyPlayers != null && !mLockOff) {

			for (MyPlayer myplayer : mMyPlayers) {
				if (myplayer.ismResumeable()) {
					myplayer.getmMediaPlayer().start();
				}
			}
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mMyPlayers != null) {
			for (MyPlayer myplayer : mMyPlayers) {

				if (myplayer.getmMediaPlayer().isPlaying()) {
					myplayer.getmMediaPlayer().pause();
				}
			}
		}

		super.onPause();
	}

	protected boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("zh");
	}

	protected boolean isDe() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("de");
	}

	protected boolean isKo() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getLanguage().endsWith("ko");
	}

	/**
	 * 功能描述：判断网络是否有效
	 * 
	 * @return true, if successful
	 */
	protected boolean isNetworkConnected() {
		// getActiveNetworkInfo gives null when there is no default network, which counts as not
		// connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			return networkInfo.isAvailable();
		}
		return false;
	}

	protected void ws_connect(String _key) {
		// The key goes straight after the base url's "?key=".
		final String wsurl = serverUrl(basewsurl) + _key;
		try {
			mConnect.connect(wsurl, new WebSocketHandler() {
				@Override
				public void onOpen() {
					Log.i(TAG, "Status:Connect to " + wsurl);
				}

				@Override
				public void onTextMessage(String payload) {
					Log.i(TAG, "Message: " + payload);
					// The base onWSMessage ignores the text, so subclasses override it to act on
					// messages.
					onWSMessage(payload);

				}

				@Override
				public void onClose(int code, String reason) {
					Log.i(TAG, "Connection lost..");
				}
			});
		} catch (WebSocketException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The monitor server's address: the url as given, or with its host and port replaced by the
	 * setting "host" ("host:port") in the "server" preferences where that is set.
	 */
	protected String serverUrl(String url) {
		String host = getSharedPreferences("server", MODE_PRIVATE).getString("host", null);
		return host == null ? url : url.replaceFirst("//[^/]+/", "//" + host + "/");
	}

	protected void onWSMessage(String txt) {

	}
	
	
	public void onDialogShow(){
		
	}

}
