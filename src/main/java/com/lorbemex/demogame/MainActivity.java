/*
 * Runs one game session on a custom game view that is driven by a Bluetooth LE device and reported
 * to a server over HTTP. At start it posts a game-start request, and on success it opens a
 * websocket whose text commands are written to the device's control characteristic. Device
 * notifications feed the game, set the battery level and pick the unit-rate index, and every
 * battery reading also posts a status update. Bubble grades are added into two six-slot counters
 * at each dialog and at session end. A device disconnect, the back key or the screen returning
 * after being off then posts the counters and opens ResultActivity.
 */
package com.lorbemex.demogame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorbemex.ble.service.BLEControlService;
import com.lorbemex.utils.ScreenListener;
import com.lorbemex.view.GameFlabbyBird;
import com.lorbemex.view.GameRes;
import com.lorbemex.widget.BonusDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BleServiceActivity {

	private static final String TAG = "MainActivity";
	/**
	 * Index into mUnitAotmationValue (0 - 4).
	 * */
	private int mAotmationType = 2;
	/**
	 * Units per millisecond of mAotmationMills, picked by mAotmationType; e.g. 60000 ms at index 2
	 * gives 60000 * 0.0050 / 1000 = 0.3 in startResultActivity.
	 */
	private double[] mUnitAotmationValue = {0.0037, 0.0047, 0.0050, 0.0053, 0.0058};
	private double mTotalAotmationValue = 0;
	GameFlabbyBird mGame;
	int mUserType = 0;
	/**
	 * Sent as "newState" in the status request: 1 at start, 2/3/4/5 from the device's disconnect
	 * code, 5 on back or on screen-on after screen-off.
	 */
	int mState = 0;
	ScreenListener screen_listen;

	private int[] mBubblesRsid1;
	private int[] mBubblesRsid2;
	/**
	 * Running grade totals, one slot per drawable; slot i belongs to the bubble whose resid equals
	 * mBubblesRsid1[i] (animals2 uses mBubblesRsid2).
	 */
	private int[] animals1 = { 0, 0, 0, 0, 0, 0 };
	private int[] animals2 = { 0, 0, 0, 0, 0, 0 };

	private int mGate = 0;
	private int m_gate_cnt = 0;
	private GameRes res;
	BluetoothGattService mBleBatteryService = null;
	BluetoothGattService mBleControlService = null;
	private String mSerialNum;
	private String mVersion;
	private int mErrorCode = 0;
	private int mBatteryValue = 0;
    /**
     * Once true, DeviceDisconnected does nothing, so a disconnect callback that follows back or
     * screen-on cannot post results or start ResultActivity a second time.
     */
    private boolean mIsBack = false;

	/**
	 * The order in these tables fixes which slot of animals1 and animals2 a bubble's grade is
	 * added to.
	 */
	private void initGameParameters(){
		mBubblesRsid1 = new int[] { R.drawable.bubble1, R.drawable.bubble2,
				R.drawable.bubble3, R.drawable.bubble4, R.drawable.bubble5,
				R.drawable.bubble6 };
		mBubblesRsid2 = new int[] { R.drawable.bubble7, R.drawable.bubble8,
				R.drawable.bubble9, R.drawable.bubble10, R.drawable.bubble11,
				R.drawable.bubble12 };
	}

	@Override
	public void onDestroy(){
		// Cleans up the game view before dropping the reference and unregisters the screen
		// listener, so neither outlives the activity.
		mGame.cleanup();
		mGame = null;
		screen_listen.unregisterListener();
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras mUserType stays 0 and the version, serial and address stay null; the
		// serial is later sent as the "key" header.
		Bundle bundle = getIntent().getExtras(); 
		if(bundle != null){
			mUserType = bundle.getInt("user_type");
		    mVersion = bundle.getString("version");
	        mSerialNum = bundle.getString("serialnum");
	        mDeviceAddress = bundle.getString(BluetoothDevice.EXTRA_DEVICE);
		}

        Log.e(TAG, "mUserType: " + String.valueOf(mUserType));
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕唤醒，不锁屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置全屏
		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		initGameParameters();

		// Index into mUnitAotmationValue, defaulting to 2; the device's params reading can later
		// change it for this session without saving it back.
		mAotmationType = this.getSharedPreferences("atomation", MODE_PRIVATE).getInt("type", 2);
		mGame = new GameFlabbyBird(this);
        res = new GameRes();
        res.setmScence(mUserType);
        mGame.init(res, 4, mAotmationType);
        mGame.setVersionDebug(mVersion);
        mGame.setSerialsDebug(mSerialNum);
        setContentView(mGame);
		preMedia();

        mIsBack = false;
        
        mQueue = Volley.newRequestQueue(this);
        // mState must be set before initVolley, because the request bodies capture its value when
        // they are built.
        mState = 1;
        initVolley();
        // Its success callback calls gameStartSucc, which opens the websocket; on failure the
        // error is only logged and no websocket is opened.
        mQueue.add(gameStartRequest);
        
        screen_listen = new ScreenListener(this);
        screen_listen.begin(new ScreenListener.ScreenStateListener(){

			@Override
			public void onUserPresent() {
				Log.e(TAG, "onUserPresent");
			}

			@Override
			public void onScreenOn() {
				Log.e(TAG, "onScreenOn");
				// mLockOff is a base-class field set true in onScreenOff, so a screen-on after a
				// screen-off posts state 5 and ends the session.
				if(mLockOff == true){
					mLockOff = false;
					mIsBack = true;
					mState = 5;
			        initVolley();
			        mQueue.add(statusRequest);
					endSession();
				}
			}

			@Override
			public void onScreenOff() {
				Log.e(TAG, "onScreenOff");
				mLockOff = true;
			}	
        });
	}

	private void gameStartSucc(){
		ws_connect(mSerialNum);
	}
	
	@Override
	protected void onWSMessage(String txt){
		Log.i(TAG, "onWSMessage: " + txt);
		// Commands are comma-separated: "onoff" powers the device off and "value,N" sends N as a
		// PWM byte.
		String[] splitCmd = txt.split(",");
		if(splitCmd[0].equals("onoff")){
			Log.i(TAG, "websocket cmd is onoff");
			poweroff();
		} else if(splitCmd[0].equals("value")){
			Log.i(TAG, "websocket cmd is value ["+splitCmd[1]+"]");
			try {
				int pwm = Integer.parseInt(splitCmd[1]);
				// The int is cast to a byte, so it wraps: 200 is sent as the bit pattern 0xC8 and
				// 300 as 44.
				changeAtoValue((byte)pwm);
			} catch (Exception e){
				Log.e(TAG, "websocket cmd value is not a number", e);
			}
		} else {
			Log.i(TAG, "unknow websocket cmd" + splitCmd[0]);
		}
	}
	
	/**
	 * Writes the one-byte command [3] to the control characteristic; if the service is not found,
	 * nothing is written.
	 */
	private void poweroff(){
		byte [] value = new byte[1];
		value[0] = 3;// power off command
		this.mBleControlService = discoverBLEService(
				BLEControlService.HT_SERVICE_UUID);

		if (this.mBleControlService != null) {
			Log.e(TAG, "writeParams");
			BluetoothGattCharacteristic characteristic = this.mBleControlService
					.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID);
			writeBLECharacteristic(characteristic, value);
		} else {
			Log.e(TAG, "mBleControlService is NULL");
		}
	}

	/**
	 * Writes [1, pwm] to the control characteristic; this is the same two-byte layout writeParams
	 * builds from its arguments.
	 */
	private void changeAtoValue(byte pwm_value){
		byte [] value = new byte[2];
		value[0] = 1;// set PWM command
		value[1] = pwm_value ;
		this.mBleControlService = discoverBLEService(
				BLEControlService.HT_SERVICE_UUID);

		if (this.mBleControlService != null) {
			Log.e(TAG, "writeParams");
			BluetoothGattCharacteristic characteristic = this.mBleControlService
					.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID);
			writeBLECharacteristic(characteristic, value);
		} else {
			Log.e(TAG, "mBleControlService is NULL");
		}

	}

	JsonObjectRequest statusRequest;
	JsonObjectRequest gameStartRequest;
	JsonObjectRequest gameEndRequest;

	/**
	 * Rebuilds both requests so they carry the current mState and mBatteryValue, which are copied
	 * into the body here rather than when the request is sent. Each caller sets those fields first
	 * and then queues a request. The start request has no body, and every request sends the serial
	 * number in the "key" header.
	 */
	private void initVolley() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("newState", String.valueOf(mState));
		params.put("powerRate",String.valueOf(mBatteryValue));
		
        JSONObject jsonObject = new JSONObject(params);
		String url = serverUrl("http://203.0.113.10/monitor/api/app/state");
		statusRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "statusRequest response: " + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                    }
                }){
         
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
		};
		
		String url_start = serverUrl("http://203.0.113.10/monitor/api/app/game/start");
		gameStartRequest = new JsonObjectRequest(Request.Method.POST, url_start, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "gameStartRequest response: " + response.toString());
                        gameStartSucc();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, error.getMessage(), error);
                    }
                }){
         
			@Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                headers.put("key", mSerialNum);
                return headers;
            }
		};
	}

	@Override
	public void PlayMedia_Bomb() {
		playMedia(R.raw.bomb);
	}

	private void preMedia() {
		int[] resids = { R.raw.main, R.raw.bomb };
		boolean[] resumeables = { true, false };
		boolean[] loopables = { true, false };
		initMedia(resids, resumeables, loopables);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Posts the end-of-game counts, converts the active time into a total and hands all results to
	 * ResultActivity, then finishes this activity.
	 */
	private void startResultActivity() {

		String endurl = serverUrl("http://203.0.113.10/monitor/api/app/game/end");
		// Builds a 12-number JSON array text, animals1 then animals2; e.g. animals1 all 0 and
		// animals2 = {1,0,0,0,0,2} give "[0,0,0,0,0,0,1,0,0,0,0,2]".
		String petNumStr = "[";
		for (int i = 0; i < this.animals1.length; i++) {
			petNumStr += (String.valueOf(this.animals1[i]) + ",");
		}
		for (int i = 0; i < this.animals2.length; i++) {
			if (i != (this.animals2.length - 1))
				petNumStr += (String.valueOf(this.animals2[i]) + ",");
			else
				petNumStr += (String.valueOf(this.animals2[i]) + "]");
		}
		Map<String, Object> endparams = new HashMap<String, Object>();
		JSONArray jsonarray = null;
		try {
			jsonarray = new JSONArray(petNumStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		endparams.put("petNumbers", jsonarray);
		Log.e("petNumbers", jsonarray.toString());
		endparams.put("medcineUsed", 123);
		JSONObject endObject = new JSONObject(endparams);

		gameEndRequest = new JsonObjectRequest(
				Request.Method.POST,
				endurl,
				endObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d(TAG, "gameEndRequest response: "
								+ response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				headers.put("key", mSerialNum);
				return headers;
			}
		};
		mQueue.add(gameEndRequest);

        // mAotmationMills is in milliseconds; the division by 1000 scales the per-millisecond unit
        // rate, as in the example on mUnitAotmationValue.
        mTotalAotmationValue = mGame.mAotmationMills * mUnitAotmationValue[mAotmationType]/1000;
        
		Bundle bundle = new Bundle();
		bundle.putInt("user_animal_1_1", animals1[0]);
		bundle.putInt("user_animal_1_2", animals1[1]);
		bundle.putInt("user_animal_1_3", animals1[2]);
		bundle.putInt("user_animal_1_4", animals1[3]);
		bundle.putInt("user_animal_1_5", animals1[4]);
		bundle.putInt("user_animal_1_6", animals1[5]);
		bundle.putInt("user_animal_2_1", animals2[0]);
		bundle.putInt("user_animal_2_2", animals2[1]);
		bundle.putInt("user_animal_2_3", animals2[2]);
		bundle.putInt("user_animal_2_4", animals2[3]);
		bundle.putInt("user_animal_2_5", animals2[4]);
		bundle.putInt("user_animal_2_6", animals2[5]);
		bundle.putInt("user_bonus", mGame.mGrade);
		bundle.putDouble("user_haosheng", mTotalAotmationValue);
		bundle.putInt("error_code", mErrorCode);
		bundle.putString("serialnum", mSerialNum);
		Intent intent = new Intent(this, ResultActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Runs only once the game view reports mGate at 3 or more. It then resets that value, advances
	 * this activity's own mGate and compares its parity with mUserType to reload the view. A match
	 * gives scene 0 with 4, otherwise scene 1 with 2; e.g. mUserType 0 and mGate now 1 gives scene
	 * 1, and mGate 2 gives scene 0. A mUserType other than 0 or 1 never matches, so it always
	 * gives scene 1.
	 */
	private void reinit() {
		Log.e(TAG, String.valueOf(mGame.mGate) + ":"
				+ String.valueOf(this.mGate));
		if (mGame.mGate >= 3) {
			mGame.mGate = 0;
			this.mGate++;
			mGame.mReInit = true;
			if (this.mGate % 2 == this.mUserType) {
				res.setmScence(0);
				mGame.init(res, 4);
			} else {
				res.setmScence(1);
				mGame.init(res, 2);
			}
		}
	}
	
	/**
	 * The reading comes back through dataReceived, whose battery branch posts a status update and
	 * then calls readParams.
	 */
	private void readBattery(){
		this.mBleBatteryService = discoverBLEService(
				BLEControlService.BATTERY_SERVICE);

		if (this.mBleBatteryService != null) {
			BluetoothGattCharacteristic characteristic = this.mBleBatteryService
					.getCharacteristic(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC);
			readBLECharacteristic(characteristic);
		} else {
			Log.e(TAG, "mBleVersionService is NULL");
		}
	}
	
	private void readParams(){
		this.mBleControlService = discoverBLEService(
				BLEControlService.HT_SERVICE_UUID);

		if (this.mBleControlService != null) {
			BluetoothGattCharacteristic characteristic = this.mBleControlService
					.getCharacteristic(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID);
			readBLECharacteristic(characteristic);
		} else {
			Log.e(TAG, "mBleControlService is NULL");
		}
	}

	/**
	 * Writes the two bytes [cmd, cmd_value] to the control characteristic when the control service
	 * is found.
	 */
	private void writeParams(byte cmd, byte cmd_value) {

		byte [] value = new byte[2];
		value[0] = cmd;
		value[1] = cmd_value;
		this.mBleControlService = discoverBLEService(
				BLEControlService.HT_SERVICE_UUID);

		if (this.mBleControlService != null) {
			Log.e(TAG, "writeParams");
			BluetoothGattCharacteristic characteristic = this.mBleControlService
					.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID);
			writeBLECharacteristic(characteristic, value);
		} else {
			Log.e(TAG, "mBleControlService is NULL");
		}
	}

	@Override
	public void onDialogShow() {
		readBattery();
		
		Log.e("onDialogShow", String.valueOf(mGame.mGrade));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble1.getGrade()));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble2.getGrade()));
		Log.e("onDialogShow", String.valueOf(mGame.mBubble3.getGrade()));
		for (int i = 0; i < mBubblesRsid1.length; i++) {
			// A bubble whose resid is in neither table adds to no slot.
			if (mGame.mBubble1.resid == mBubblesRsid1[i]){
				animals1[i] += mGame.mBubble1.getGrade();
			}
			if (mGame.mBubble2.resid == mBubblesRsid1[i]){
				animals1[i] += mGame.mBubble2.getGrade();
			}
			if (mGame.mBubble3.resid == mBubblesRsid1[i]){
				animals1[i] += mGame.mBubble3.getGrade();
			}
		}
		for (int i = 0; i < mBubblesRsid2.length; i++) {
			if (mGame.mBubble1.resid == mBubblesRsid2[i]){
				animals2[i] += mGame.mBubble1.getGrade();
			}
			if (mGame.mBubble2.resid == mBubblesRsid2[i]){
				animals2[i] += mGame.mBubble2.getGrade();
			}
			if (mGame.mBubble3.resid == mBubblesRsid2[i]){
				animals2[i] += mGame.mBubble3.getGrade();
			}
		}

		m_gate_cnt++;
		
		new BonusDialog.Builder(this).setTitle("测试一").setMessage("普通文本提示信息对话框")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mGame.setContAfterDialog();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				reinit();
				mGame.setInitAfterDialog();
			}
		}).create(mGame.mGrade).show();

	}

	/**
	 * The indication enabled here is confirmed through dataReceived with the descriptor UUID,
	 * which triggers the first battery read.
	 */
	@Override
	protected void BLEServiceReady() {
		Log.e(TAG, "BLEServiceReady");
		enableHTDiscIndication();
	}

	@Override
	protected void dataReceived(String uuid, byte[] value) {
		Log.e(TAG, "dataReceived: " + uuid);
		if (uuid.equals(BLEControlService.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID
				.toString())) {
			readBattery();
		}

		if (uuid.equals(BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID
				.toString())) {
			// Codes 1, 2, 3 and 5 map to states 2, 3, 4 and 5. Any other code keeps the current
			// mState but is still stored as the error code, and it still ends the session.
			int code = value[0];
			Log.e(TAG, "dataReceived: code is " + code);
			if (code == 1) {
				Log.e(TAG, "dataReceived: normal close");
				mState = 2;
			} else if (code == 2) {
				Log.e(TAG, "dataReceived: no watter");
				mState = 3;
			} else if (code == 3) {
				Log.e(TAG, "dataReceived: low power");
				mState = 4;
			} else if (code == 5) {
				mState = 5;
			}

			mErrorCode = code;
			DeviceDisconnected();
		}

		if (uuid.equals(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC.toString())) {
			int code = value[0];
			Log.e(TAG, "dataReceived: battery value is " + code);
			mBatteryValue = code;
			mGame.setBatteryDebug(String.valueOf(code));
			initVolley();
	        mQueue.add(statusRequest);

	        readParams();
		}

		if (uuid.equals(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID
				.toString())) {
			Log.e(TAG, "duty value: " + value[0] + "; frequence value: "
					+ value[1]);
			// value[0] is a signed byte read as the duty value; e.g. 38 falls in (35, 40] and
			// gives index 2, and any negative value gives index 0.
			if (value[0] <= 33) {
				mAotmationType = 0;
			} else if (value[0] <= 35) {
				mAotmationType = 1;
			} else if (value[0] <= 40) {
				mAotmationType = 2;
			} else if (value[0] <= 45) {
				mAotmationType = 3;
			} else {
				mAotmationType = 4;
			}
		}

		if (uuid.equals(BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID
				.toString())) {
			// Masks to 0..255 so a byte such as -1 reaches the game as 255.
			int op = value[0] & 0xff;
			mGame.onOperation(op);
		}
	}

	@Override
	protected void DeviceDisconnected() {
        // The status request is queued before disconnecting, and the grades are collected before
        // startResultActivity builds the payload from them.
        if(mIsBack == false){
        	mIsBack = true;
            initVolley();
            mQueue.add(statusRequest);
            disconnet();

			// Grades are added only when the game view and all three bubbles exist; otherwise the
			// counters are posted as they are.
			if ((mGame != null) && (mGame.mBubble1 != null)
					&& (mGame.mBubble2 != null) && (mGame.mBubble3 != null)) {
				Log.e("onDeviceDisconnected", String.valueOf(mGame.mGrade));
				Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble1.getGrade()));
				Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble2.getGrade()));
				Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble3.getGrade()));
				for (int i = 0; i < mBubblesRsid1.length; i++) {
					if (mGame.mBubble1.resid == mBubblesRsid1[i])
						animals1[i] += mGame.mBubble1.getGrade();
					if (mGame.mBubble2.resid == mBubblesRsid1[i])
						animals1[i] += mGame.mBubble2.getGrade();
					if (mGame.mBubble3.resid == mBubblesRsid1[i])
						animals1[i] += mGame.mBubble3.getGrade();
				}
				for (int i = 0; i < mBubblesRsid2.length; i++) {
					if (mGame.mBubble1.resid == mBubblesRsid2[i])
						animals2[i] += mGame.mBubble1.getGrade();
					if (mGame.mBubble2.resid == mBubblesRsid2[i])
						animals2[i] += mGame.mBubble2.getGrade();
					if (mGame.mBubble3.resid == mBubblesRsid2[i])
						animals2[i] += mGame.mBubble3.getGrade();
				}
			}

        	startResultActivity();
        }
	}

	@Override
	public void onBackPressed(){
        // mIsBack is set first so that a disconnect callback caused by endSession does nothing.
        mIsBack = true;
        mState = 5;
        initVolley();
        mQueue.add(statusRequest);
		endSession();
		super.onBackPressed();
	}
	
	/**
	 * Has no guard of its own; every caller sets mIsBack before calling it so that
	 * DeviceDisconnected cannot repeat the result step.
	 */
	private void endSession(){
		disconnet();

        if((mGame != null) && (mGame.mBubble1 != null) && (mGame.mBubble2 != null) && (mGame.mBubble3 != null)){
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mGrade));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble1.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble2.getGrade()));
			Log.e("onDeviceDisconnected", String.valueOf(mGame.mBubble3.getGrade()));
			for (int i = 0; i < mBubblesRsid1.length; i++) {
			    if (mGame.mBubble1.resid == mBubblesRsid1[i])
				    animals1[i] += mGame.mBubble1.getGrade();
			    if (mGame.mBubble2.resid == mBubblesRsid1[i])
				    animals1[i] += mGame.mBubble2.getGrade();
			    if (mGame.mBubble3.resid == mBubblesRsid1[i])
				    animals1[i] += mGame.mBubble3.getGrade();
			}
			for (int i = 0; i < mBubblesRsid2.length; i++) {
				if (mGame.mBubble1.resid == mBubblesRsid2[i])
					animals2[i] += mGame.mBubble1.getGrade();
				if (mGame.mBubble2.resid == mBubblesRsid2[i])
					animals2[i] += mGame.mBubble2.getGrade();
				if (mGame.mBubble3.resid == mBubblesRsid2[i])
					animals2[i] += mGame.mBubble3.getGrade();
			}
		}
        
    	startResultActivity();
	}
}
