package com.lorbemex.ble.dfu;

import android.app.Activity;

/**
 * The firmware update screen that WelcomeActivity.startDfuActivity names. Nothing starts it and no
 * firmware update is built: it is an empty screen.
 */
public class DfuActivity extends Activity {
}
