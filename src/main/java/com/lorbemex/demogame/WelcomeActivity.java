/*
 * Runs the welcome screen that links the app to a BLE device and then moves on to the next screen.
 * Tapping either of the two buttons records a user type and starts a BLE scan. The first device
 * whose advertisement decodes as a valid sensor is connected. Once the base class reports it ready
 * for discovery, the device-info characteristics are read in turn, version first and serial
 * second, and indications are enabled two seconds later. The first other notification then opens
 * the settings screen for type 2, or posts a registration request whose reply or failure opens
 * MainActivity. mExit decides whether onDestroy kills the whole process.
 */
package com.lorbemex.demogame;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorbemex.ble.dfu.DfuActivity;
import com.lorbemex.ble.scanner.ScannerFragment;
import com.lorbemex.ble.scanner.ScannerServiceParser;
import com.lorbemex.ble.service.BLEControlService;
import com.lorbemex.ble.utility.DebugLogger;
import com.lorbemex.utils.ScreenListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**-- 用户使用欢迎界面
 */
public class WelcomeActivity extends BleServiceActivity implements ScannerFragment.OnDeviceSelectedListener {

    /**
     * Set by the two buttons before scanning starts; startMainActivity sends the value 2 to
     * settings and any other value through registration.
     */
    private int mType = 0;     /// 0: man, other(2): woman

	private BluetoothAdapter    mBluetoothAdapter;
	/**
	 * Request code shared by showBLEDialog and onActivityResult so the enable-Bluetooth result can
	 * be told apart.
	 */
	protected static final int REQUEST_ENABLE_BT = 2;

    /**
     * Sent to DfuActivity as "new_version", next to the device-reported version sent as
     * "old_version".
     */
    private final String FIRMVERSION = "3.2.3";

	LinearLayout btnBoy;
	LinearLayout btnGirl;
	private RelativeLayout mSetting;
    private ImageView mProgress;
    private ImageView mDescription;
    private LinearLayout mApptitle;
    private TextView mTips;
    private LinearLayout mGuideBtn;

    /**
     * True means onDestroy ends the process. Every method that hands off to another activity
     * clears it first so that activity survives, and turning the screen off clears it as well.
     */
    private boolean mExit = true;
    ScreenListener          screen_listen;  /// 设置监听状态

	// /////////////////////////////////////////////////////////////////////////////////////
	// Override Function

	@Override
	public void onDestroy() {

        /// 注销监听状态
        screen_listen.unregisterListener();
		// The listener is unregistered before the superclass teardown. Killing the process comes
		// last so the normal destroy path has already run.
		super.onDestroy();
        if(mExit) {
            android.os.Process.killProcess(android.os.Process.myPid());    //获取PID
        }
	}

	@Override
    public void onBackPressed() {
        // Sets the flag back to true so leaving by Back kills the process even after a screen-off
        // event cleared it.
        mExit = true;
        super.onBackPressed();
    }

	// ////////////////////////////////////////////////////////////////////////////////////
	// Activity functions : onCreate, onResume, OnActivityResult, ... user
	// defined
    @Override
    protected void onResume() {
        super.onResume();
    }

    private void goMainActivity()
    {
        mExit = false;
        // The bundle carries the user type, the connected device address from the base class, and
        // the version and serial read from the device, so MainActivity needs no new reads.
        Bundle bundle = new Bundle();
        if(mType == 0) {
            bundle.putInt("user_type", mType);
        }
        else {
            bundle.putInt("user_type", mType);
        }
        bundle.putString(BluetoothDevice.EXTRA_DEVICE, mDeviceAddress);
        bundle.putString("version", mFirmVersion);
        bundle.putString("serialnum", mSerialNum);
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, and mExit being false keeps
        // onDestroy from ending the process.
        finish();
    }

    private void startMainActivity(int type)
    {
        // Type 2 skips server registration and opens settings directly. For any other type,
        // navigation happens later in the request callbacks built by initVolley.
        if(type == 2) {
            startSettingActivity();
        }
        else {
            // A new request is built here, not in onCreate, because its body and headers need
            // mFirmVersion and mSerialNum, which are only filled in after the device reads.
            initVolley();
            mQueue.add(registerRequest);
        }

    }
	
	private void startSettingActivity()
	{
        mExit = false;
		Bundle bundle = new Bundle();
		bundle.putString("version", mFirmVersion);
        bundle.putString("serialnum", mSerialNum);
		Intent intent = new Intent(WelcomeActivity.this, SettingActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

    private void startDfuActivity()
    {
        // The DFU screen gets the selected device itself and the device-reported version as the
        // old one, so it can flash and compare.
        mExit = false;
        Bundle bundle = new Bundle();
        bundle.putParcelable("selected_device", mSelectedDevice);
        bundle.putString("old_version", mFirmVersion);
        bundle.putString("new_version", FIRMVERSION);

        Intent intent = new Intent(WelcomeActivity.this, DfuActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void ensureBLESupported() {
        // Devices without BLE get a toast and the activity is closed.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.no_ble, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the enable-Bluetooth request is handled. The toast text is German when isDe() is
        // true and English otherwise.
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    if(isDe()){
                        Toast.makeText(WelcomeActivity.this, "Bluetooth hat sich eingeschaltet", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(WelcomeActivity.this, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.d(TAG, "Bluetooth not enabled!");
                    if(isDe()){
                        Toast.makeText(WelcomeActivity.this, "Bluetooth ist nicht sich eingeschaltet", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(WelcomeActivity.this, "Bluetooth is not turned on ", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void showBLEDialog()
    {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
    }

    protected boolean isBLEEnabled() {
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, so it counts as disabled.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Called from onCreate before setContentView, because requestWindowFeature has to run before
     * any content is set or Android throws.
     */
    private void preBle()
    {
        /// 单机时常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ensureBLESupported();
        // Only asks the user to turn Bluetooth on; the scan itself starts later, from a button
        // tap.
        if(!isBLEEnabled())
            showBLEDialog();
    }

    private void showGuideActivity()
    {
        mExit = false;
        Bundle bundle = new Bundle();
        Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must come before setContentView, as explained at preBle.
        preBle();

		setContentView(R.layout.activity_welcome);
		btnBoy = findViewById(R.id.welcome_activity_main_layout_btnboy);
		btnGirl = findViewById(R.id.welcome_activity_main_layout_btngirl);
		mSetting = findViewById(R.id.welcome_activity_settingbtn);

        mProgress = findViewById(R.id.welcome_activity_main_layout_desc_bar);
        mDescription = findViewById(R.id.welcome_activity_main_layout_desc_txt);
        mApptitle = findViewById(R.id.welcome_activity_main_layout_title);

        mGuideBtn = findViewById(R.id.id_welcome_activity_guide_btn);
        mGuideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     showGuideActivity();
                }
        });


        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // This adapter is used by startScan and stopScan for the legacy LE scan calls.
        mBluetoothAdapter = bluetoothManager.getAdapter();


		btnBoy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Both buttons follow the same path and differ only in the type stored before
				// scanning.
				mType = 0;
				startScan();
			}
		});
		btnGirl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				mType = 2;
				startScan();
			}
		});

        mTips = findViewById(R.id.id_welcome_tips_txt);

        // The first matching language picks the image set, and English is the fallback for any
        // other locale.
        if(isZh()){
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc);
            mApptitle.setBackgroundResource(R.drawable.app_title);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl);
        }
        else if(isDe()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_de);
            mApptitle.setBackgroundResource(R.drawable.app_title_de);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_de);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_de);
        }
        else if(isKo()) {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_ko);
            mApptitle.setBackgroundResource(R.drawable.app_title_ko);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_ko);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_ko);
        }
        else {
            mDescription.setImageResource(R.drawable.ic_welcome_progress_desc_en);
            mApptitle.setBackgroundResource(R.drawable.app_title_en);
            btnBoy.setBackgroundResource(R.drawable.welcome_boy_en);
            btnGirl.setBackgroundResource(R.drawable.welcome_girl_en);
        }

        // Prepares the looping welcome track through the base class before anything else plays.
        preMedia();

        /// 申请volley
        mQueue = Volley.newRequestQueue(this);

        /// 将上次记录为首次使用标志置为false
        SharedPreferences pref = getSharedPreferences("first", MODE_PRIVATE);
        // commit() writes the preference synchronously before onCreate goes on.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("status",false);
        editor.commit();

        // //////////////////////////////////////////////////////////////////////////////////////////////
        /// 监听屏幕状态

        screen_listen = new ScreenListener(this);
        screen_listen.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                Log.e(TAG, "onUserPresent");
            }

            @Override
            public void onScreenOn() {
                Log.e(TAG, "onScreenOn");
                // mLockOff lives in the base class; it is cleared on screen-on and set on
                // screen-off.
                mLockOff = false;
            }

            @Override
            public void onScreenOff() {
                Log.e(TAG, "onScreenOff");
                // Clearing mExit here means that if the system destroys the activity while the
                // screen is off, the process is not killed.
                mExit = false;
                mLockOff = true;
            }
        });
    }


    private void initVolley(){
        /// 申请一个新请求
        Map<String, String> params = new HashMap<String, String>();
        // The JSON body is built from this map, so the posted object is {"firmwareVersion":
        // <version read from the device>}.
        params.put("firmwareVersion", mFirmVersion);

        String url = serverUrl("http://203.0.113.17/monitor/api/app/register");
        JSONObject jsonObject = new JSONObject(params);

        // The success and error listeners both call goMainActivity, so a failed registration never
        // blocks the user from the main screen.
        registerRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "registerRequest response: " + response.toString());
                        goMainActivity();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                goMainActivity();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                // The device serial read over BLE is sent as the "key" header on every attempt of
                // this request.
                headers.put("key", mSerialNum);

                return headers;
            }
        };
    }




    /**
     * Assigned by initVolley and queued by startMainActivity. It stays null until the first
     * non-settings launch.
     */
    JsonObjectRequest registerRequest;

    private void preMedia(){
        // The three arrays are parallel: index 0 in each describes the same clip, here one welcome
        // track that is both resumable and looping.
        int[]       medias = {R.raw.welcome};
        boolean[]   resumeables = {true};
        boolean[]   loopables = {true};

        initMedia(medias, resumeables, loopables);
    }



    private final int REQUEST_PERMISSION_REQ_CODE = 1;

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_REQ_CODE: {
                // Only the first result is checked because exactly one permission is requested.
                // When it is granted the scan is retried; when it is denied nothing happens until
                // the user taps a button again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                }
                break;
            }
        }
    }



	private boolean         mIsScanning = false;

	private void startScan() {

		// Legacy LE scans return no results without location permission, so the scan is deferred
		// until the permission callback re-enters this method.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// Shows the rationale toast only when the user has already denied once, and then asks
			// again anyway.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
				Toast.makeText(this, R.string.location_rationale, Toast.LENGTH_LONG).show();
			}
			requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_REQ_CODE);
			return;
		}

        // Recorded so stopScan calls stopLeScan only while a scan is running.
        mIsScanning = true;
        mTips.setVisibility(View.VISIBLE);
		mBluetoothAdapter.startLeScan(mLEScanCallback);
	}

	private void stopScan() {

        if(mIsScanning) {
            mBluetoothAdapter.stopLeScan(mLEScanCallback);
            mIsScanning = false;
        }
	}

	private BluetoothAdapter.LeScanCallback    mLEScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {

                // Checking mSelectedDevice means only the first valid device is taken; callbacks
                // that arrive before stopScan takes effect are ignored.
                if (device != null && mSelectedDevice == null) {

                    final ScannerServiceParser parser = ScannerServiceParser.getParser();

                    try {
                        // The shared parser decodes this advertisement against the service UUID. A
                        // malformed packet throws, and the exception is logged and the device
                        // skipped.
                        parser.decodeDeviceAdvData(scanRecord, BLEControlService.HT_SERVICE_UUID);
                        if (parser.isValidSensor()) {
                            mSelectedDevice = device;
                            Log.e(TAG, device.getAddress() + ": bonded state[" + device.getBondState() + "]");
                            ConnectDevice(device);
                            mTips.setVisibility(View.INVISIBLE);
                            // Progress goes 30 on connect, 60 after the version read, 90 after the
                            // serial read and 95 on the first later notification.
                            mProgress.setImageLevel(30);
                            stopScan();
                        }
                    } catch (Exception e) {
                        DebugLogger.e(TAG, "Invalid data in Advertisement packet " + e.toString());
                    }
                }
            }
    };


    @Override
    public void onDeviceSelected(BluetoothDevice device) {
        // Same connect path as an automatic scan match, but it neither stops the scan nor hides
        // the tips text.
        mSelectedDevice = device;
        Log.e(TAG, device.getAddress() + ": bonded state[" + device.getBondState() + "]");
        ConnectDevice(device);
        mProgress.setImageLevel(30);
    }

    private final String    TAG = "WelcomeActivity";
    private BluetoothDevice mSelectedDevice = null;
    /**
     * Looked up again before the serial read rather than reused from ready4Discover.
     */
    BluetoothGattService mBleVersionService = null;
    private String          mFirmVersion = "";
    private String          mSerialNum = "";

    @Override
    protected void BLEServiceReady() {
        Log.e(TAG, "BLEServiceReady");
    }

    @Override
    protected void ready4Discover() {
        Log.e(TAG, "ready4Discover");
        // Starts the read chain with the version characteristic; its value comes back through
        // dataReceived, which then asks for the serial.
        mBleVersionService = discoverBLEService(BLEControlService.DEVICE_INFO_SERVICE);
        if(mBleVersionService != null) {
            BluetoothGattCharacteristic characteristic = mBleVersionService.getCharacteristic(BLEControlService.DEVICE_INFO_VISION_CHARACTERISTIC);
            readBLECharacteristic(characteristic);
        }
        else {
            Log.e(TAG, "mBleVersionService is NULL");
        }
    }

    @Override
    protected void dataReceived(String uuid, byte[] value) {

        Log.e(TAG, "dataReceived: " + uuid);

        if(uuid.equals(BLEControlService.DEVICE_INFO_VISION_CHARACTERISTIC.toString())) {
            // The raw bytes are turned into text with the platform default charset.
            mFirmVersion = new String(value);
            Log.e(TAG, "mFirmVersion: " + mFirmVersion);
             mBleVersionService = discoverBLEService(BLEControlService.DEVICE_INFO_SERVICE);
            if(mBleVersionService != null) {
                BluetoothGattCharacteristic characteristic = mBleVersionService.getCharacteristic(BLEControlService.DEVICE_INFO_SERIAL_CHARACTERISTIC);
                readBLECharacteristic(characteristic);
            }
            else {
                Log.e(TAG, "mBleVersionService is NULL");
            }

            mProgress.setImageLevel(60);
        }
        else if(uuid.equals(BLEControlService.DEVICE_INFO_SERIAL_CHARACTERISTIC.toString())){
            mSerialNum = new String(value);
            Log.e(TAG, "mSerialNum: " + mSerialNum);
            // Indications are enabled two seconds after the serial arrives, through mRunnable and
            // mHandler rather than directly.
            mHandler.postDelayed(mRunnable, 2000);

            mProgress.setImageLevel(90);
        }
        else {
            // Any other UUID, such as the first indication after enabling, launches the next
            // screen once. minit then blocks later notifications from launching it again.
            if(minit) {
                mProgress.setImageLevel(95);
                minit = false;
                startMainActivity(mType);
            }
        }
    }

    private boolean minit = true;

    BluetoothGattService mBleTempService = null;
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The message content is not checked: handleMessage enables indication for any message
            // it gets.
            mHandler.sendEmptyMessage(1);
        }
    };

    private boolean m_firsttime = true;

    /**
     * Created during activity construction with no Looper given, so it binds to the main thread's
     * looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            enableIndication();
        }
    };

}
