/*
 * Pairs a Bluetooth device with a signal strength and a bonded flag, and treats two entries as
 * equal when their device addresses match, so list lookups find the same device whatever its rssi
 * or bond state.
 */
package com.lorbemex.ble.scanner;

import android.bluetooth.BluetoothDevice;

public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public int rssi;
    public boolean isBonded;


    public ExtendedBluetoothDevice(BluetoothDevice device, int rssi, boolean isBonded) {
        this.device = device;
        this.rssi = rssi;
        this.isBonded = isBonded;
    }

    /**
     * Its equals compares its own address string with an entry's device address, so a bare address
     * can be looked up in a list of devices.
     */
    public static class AddressComparator {
        public String address;

        @Override
        public boolean equals(final Object o) {
            if (o instanceof ExtendedBluetoothDevice)
                return address.equals(((ExtendedBluetoothDevice) o).device.getAddress());
            return super.equals(o);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof ExtendedBluetoothDevice)
            return device.getAddress().equals(((ExtendedBluetoothDevice) o).device.getAddress());
        return super.equals(o);
    }
}
