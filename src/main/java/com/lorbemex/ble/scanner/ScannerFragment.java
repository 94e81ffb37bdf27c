package com.lorbemex.ble.scanner;

import android.bluetooth.BluetoothDevice;

/**
 * The device chooser. Only its listener is used: WelcomeActivity connects the device handed to it.
 */
public class ScannerFragment {

    public interface OnDeviceSelectedListener {
        void onDeviceSelected(BluetoothDevice device);
    }
}
