/*
 * Settings screen for a connected BLE device: it shows the serial number and firmware version
 * passed in the launching intent, shows the battery level, and lets the user power the device off
 * or send one of five PWM duty levels. Reads are chained through dataReceived. Once the base class
 * reports the service ready, indications are enabled. The configuration-descriptor callback then
 * triggers a battery read, and the battery result triggers a params read. Every exit path goes
 * through DeviceDisconnected, which mIsBack keeps to a single run, and then returns to
 * WelcomeActivity.
 */
package com.lorbemex.demogame;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbemex.ble.service.BLEControlService;

public class SettingActivity extends BleServiceActivity {
	
	private static final String TAG = "SettingActivity";
	RelativeLayout mBackBtn;
	Button mBtnPowerOff;
	TextView mPowerValue;
	RadioButton mRadioBtn1;
	RadioButton mRadioBtn2;
	RadioButton mRadioBtn3;
	RadioButton mRadioBtn4;
	RadioButton mRadioBtn5;
	RadioGroup mRadioGrp_PWM;
	Button mBtnPWMUpdate;
	Button mBtnRadioPWMUpdate;
	EditText mEdtPWMValue;
	/**
	 * View id of the checked PWM radio button, compared against each button's id when the update
	 * button is pressed.
	 */
	private int mRadioSel;
	TextView mTxtServialNum;
	String mSerialNum;
	TextView mTxtFirmVersion;
	String mVersion;
	BluetoothGattService mBleBatteryService = null;
	BluetoothGattService mBleControlService = null;
	
	/**
	 * Last code received on the disconnect characteristic, stored in dataReceived before
	 * disconnecting.
	 */
	private int mErrorCode = 0;
	private int mState;

	private int mBatteryValue = 0;
	
	/**
	 * Set on the first call to DeviceDisconnected so that disabling the buttons and disconnecting
	 * happen at most once, whichever exit path runs first.
	 */
	private boolean mIsBack = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras, mVersion and mSerialNum stay null when they are shown below.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mVersion = bundle.getString("version");
			mSerialNum = bundle.getString("serialnum");
		}
		
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        // Android requires window features to be requested before setContentView, which is why
        // this call comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        
        mTxtServialNum = findViewById(R.id.id_setting_serial_num);
        mTxtServialNum.setText(mSerialNum);
        mTxtFirmVersion = findViewById(R.id.id_setting_firm_version);
        mTxtFirmVersion.setText(mVersion);
        
        mBackBtn = findViewById(R.id.id_setting_back_btn);
        mBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startWelcomeActivity();
			}
		});
        
        ImageView title = findViewById(R.id.id_setting_title);
		// Picks a localized title image using the base class's language checks, with English as
		// the fallback for any other locale.
		if (isZh()) {
			title.setImageResource(R.drawable.ic_setting_title);
		} else if (isDe()) {
			title.setImageResource(R.drawable.ic_setting_title_de);
		} else if (isKo()) {
			title.setImageResource(R.drawable.ic_setting_title_ko);
		} else {
			title.setImageResource(R.drawable.ic_setting_title_en);
		}
        
        mBtnPowerOff = findViewById(R.id.id_setting_power_off_btn);
        mBtnPowerOff.setEnabled(true);
        mBtnPowerOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// command 3: power off
				writeParams((byte) 3, (byte) 0x00);
			}
		});
        
        mPowerValue = findViewById(R.id.id_setting_power_value);
        mRadioGrp_PWM = findViewById(R.id.id_setting_radio_pwm_grp);
        mRadioBtn1 = findViewById(R.id.id_setting_radio_pwm_btn1);
        mRadioBtn2 = findViewById(R.id.id_setting_radio_pwm_btn2);
        mRadioBtn3 = findViewById(R.id.id_setting_radio_pwm_btn3);
        mRadioBtn4 = findViewById(R.id.id_setting_radio_pwm_btn4);
        mRadioBtn5 = findViewById(R.id.id_setting_radio_pwm_btn5);
        mRadioGrp_PWM.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only records the choice; nothing is sent to the device until the update button
				// is pressed.
				mRadioSel = checkedId;
				
			}
		});
        // The default matches the fallback branch below (duty 40, type 2), so pressing update
        // without touching the group sends 40.
        mRadioSel = mRadioBtn3.getId();
        
        
        mBtnRadioPWMUpdate = findViewById(R.id.id_setting_radio_pwm_update);
        mBtnRadioPWMUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// command 1: set PWM duty, then remember the chosen atomization level
				if (mRadioSel == mRadioBtn1.getId()) {
					// Buttons map to duty values 33, 35, 40, 45 and 50 and to stored types 0 to 4.
					// The type is saved even when writeParams finds no service and only logs.
					writeParams((byte) 1, (byte) 33);
					setAtomType(0);
				} else if (mRadioSel == mRadioBtn2.getId()) {
					writeParams((byte) 1, (byte) 35);
					setAtomType(1);
				} else if (mRadioSel == mRadioBtn3.getId()) {
					writeParams((byte) 1, (byte) 40);
					setAtomType(2);
				} else if (mRadioSel == mRadioBtn4.getId()) {
					writeParams((byte) 1, (byte) 45);
					setAtomType(3);
				} else if (mRadioSel == mRadioBtn5.getId()) {
					writeParams((byte) 1, (byte) 50);
					setAtomType(4);
				} else {
					// Reached when mRadioSel matches no button, for example when the group reports
					// -1 after its check is cleared.
					writeParams((byte) 1, (byte) 40);
					setAtomType(2);
				}
			}
		});
       
}

	/**
	 * Stores the chosen level under "type" in the private "atomation" preferences; commit writes
	 * synchronously before returning.
	 */
	private void setAtomType(int type) {
		SharedPreferences pref = this.getSharedPreferences("atomation", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("type", type);
		editor.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Disconnects first so the device link is dropped before this screen is finished and
	 * WelcomeActivity takes over.
	 */
	private void startWelcomeActivity() {
        
        DeviceDisconnected();
        Intent  intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

	/**
	 * Only starts the read; the level arrives later in dataReceived under the battery level uuid,
	 * which updates the display and then calls readParams.
	 */
	private void readBattery() {
		mBleBatteryService = discoverBLEService(BLEControlService.BATTERY_SERVICE);
		if (mBleBatteryService != null) {
			BluetoothGattCharacteristic characteristic = mBleBatteryService.getCharacteristic(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC);
			readBLECharacteristic(characteristic);
		} else {
			Log.e(TAG, "mBleVersionService is NULL");
		}
	}
	
	private void readParams() {
        mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
        if (mBleControlService != null) {
        	BluetoothGattCharacteristic characteristic = mBleControlService.getCharacteristic(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID);
        	readBLECharacteristic(characteristic);
        } else {
        	Log.e(TAG, "mBleControlService is NULL");
        }
	}
	
	/**
	 * Builds the payload from the command. For example, command 1 with 35 becomes {1, 35}, and
	 * command 3 becomes {3} with the value ignored. Any other command sends nothing. The control
	 * service is looked up again on every call.
	 */
	private void writeParams(byte cmd, byte cmd_value) {
        byte[] value;
        // command 1 carries a value byte, command 3 is sent alone
        if (cmd == 1) {
        	value = new byte[2];
        	value[0] = cmd;
        	value[1] = cmd_value;
            mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
            if (mBleControlService != null) {
            	Log.e(TAG, "writeParams");
            	BluetoothGattCharacteristic characteristic = mBleControlService.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID);
            	writeBLECharacteristic(characteristic, value);
            } else {
            	Log.e(TAG, "mBleControlService is NULL");
            }
        }
        if (cmd == 3) {
    		value = new byte[1];
    		value[0] = cmd;
    		
            mBleControlService = discoverBLEService(BLEControlService.HT_SERVICE_UUID);
            if (mBleControlService != null) {
            	Log.e(TAG, "writeParams");
            	BluetoothGattCharacteristic characteristic = mBleControlService.getCharacteristic(BLEControlService.HT_CONTROL_CHARACTERISTIC_UUID);
            	writeBLECharacteristic(characteristic, value);
            } else {
            	Log.e(TAG, "mBleControlService is NULL");
            }
        }
	}
	
	@Override
	protected void BLEServiceReady() {
		Log.e(TAG, "BLEServiceReady");
		// Starts the read chain: the resulting descriptor callback in dataReceived leads to the
		// battery read.
		enableHTDiscIndication();
	}

	private void updatePowerValue(int power) {
		mPowerValue.setText(String.valueOf(power) + "%");
	}	
	
	@Override
	protected void dataReceived(String uuid, byte[] value) {
        Log.e(TAG, "dataReceived: " + uuid);
        
        // This arrives after indications are enabled, and it is what starts the battery read.
        if (uuid.equals(BLEControlService.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID.toString())) {
        	readBattery();
        }
        
        if (uuid.equals(BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID.toString())) {
        	// The byte is sign-extended to int. Codes 1 to 3 only select a log message, and any
        	// code, known or not, is stored and leads to a disconnect.
        	int code = value[0];
        	Log.e(TAG, "dataReceived: code is " + code);
        	if (code == 1) {
        		Log.e(TAG, "dataReceived: normal close");
        	} else if (code == 2) {
        		Log.e(TAG, "dataReceived: no watter");
        	} else if (code == 3) {
        		Log.e(TAG, "dataReceived: low power");
        	}
        	mErrorCode = code;
        	DeviceDisconnected();
        }
        
        if (uuid.equals(BLEControlService.BATTERY_LEVEL_CHARACTERISTIC.toString())) {
        	// A battery byte of 0x4B gives 75 and displays "75%". Values above 127 would come out
        	// negative because Java bytes are signed.
        	int code = value[0];
        	Log.e(TAG, "dataReceived: battery value is " + code);
        	mBatteryValue = code;
        	updatePowerValue(mBatteryValue);
        	// The battery result triggers the next read, so params are only requested once a
        	// battery level has arrived.
        	readParams();
        }
        
        // Expects at least two bytes: duty first, then frequency.
        if (uuid.equals(BLEControlService.HT_PARAMS_CHARACTERISTIC_UUID.toString())) {
        	Log.e(TAG, "duty value: " + value[0] + "; frequence value: "
        		+ value[1]);
        }
        
        if (uuid.equals(BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID.toString())) {
        	byte flag = value[0];
        }
        
    }
	
	@Override
	protected void DeviceDisconnected() {
		// Disables both command buttons so no write is attempted after the link is being torn
		// down.
		if (!mIsBack) {
			mIsBack = true;
			mBtnPowerOff.setEnabled(false);
			mBtnRadioPWMUpdate.setEnabled(false);
			disconnet();
		}
	}
	
	@Override
	public void onBackPressed() {
		// startWelcomeActivity already disconnects and finishes this activity before
		// super.onBackPressed runs.
		mState = 5;
		startWelcomeActivity();
		mIsBack = true;
		super.onBackPressed();
	}
}
