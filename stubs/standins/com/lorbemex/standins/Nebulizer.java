/*
 * Stand-in for the nebulizer, a Bluetooth LE device: it plays the device through Robolectric's
 * Bluetooth shadows. Its advertisement lists the HT service, it answers reads with the values given
 * to it, keeps the last write, and sends breath and disconnect indications.
 */
package com.lorbemex.standins;

import static com.lorbemex.ble.service.BLEControlService.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;

public class Nebulizer {
    public static final String ADDRESS = "00:11:22:33:44:55";

    public final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
    private final BluetoothGattService mHt = new BluetoothGattService(HT_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService mBattery = new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService mInfo = new BluetoothGattService(DEVICE_INFO_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);

    public Nebulizer(String version, String serial, int battery, int duty, int frequency) {
        add(mHt, HT_MEASUREMENT_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        add(mHt, HT_CONTROL_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
        add(mHt, HT_PARAMS_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_READ, new byte[] {(byte) duty, (byte) frequency});
        add(mHt, HT_DISCONNECT_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_INDICATE, null);
        add(mBattery, BATTERY_LEVEL_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ, new byte[] {(byte) battery});
        add(mInfo, DEVICE_INFO_VISION_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ, version.getBytes());
        add(mInfo, DEVICE_INFO_SERIAL_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ, serial.getBytes());
    }

    private static void add(BluetoothGattService service, UUID uuid, int properties, byte[] value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.setValue(value);
        if (properties == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID, 0));
        }
        service.addCharacteristic(characteristic);
    }

    /** A 31-byte scan record: the flags, then a complete list of 16-bit service UUIDs. */
    public static byte[] advertisement(int service16) {
        byte[] record = new byte[31];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) service16, (byte) (service16 >> 8)};
        System.arraycopy(head, 0, record, 0, head.length);
        return record;
    }

    /** Hands the record to every LE scan running. */
    public void advertise(byte[] record) {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** Answers the connection the app asked for last: its services can be discovered, then it connects. */
    public void accept() {
        ShadowBluetoothGatt gatt = shadowOf(gatt());
        for (BluetoothGattService service : new BluetoothGattService[] {mHt, mBattery, mInfo}) {
            gatt.addDiscoverableService(service);
        }
        gatt.allowCharacteristicNotification(mHt.getCharacteristic(HT_MEASUREMENT_CHARACTERISTIC_UUID));
        gatt.allowCharacteristicNotification(mHt.getCharacteristic(HT_DISCONNECT_CHARACTERISTIC_UUID));
        gatt.notifyConnection(ADDRESS);
    }

    /** A breath: 1 in, 255 out. */
    public void breathe(int code) {
        indicate(HT_MEASUREMENT_CHARACTERISTIC_UUID, code);
    }

    /** The device ends the session with this code. */
    public void end(int code) {
        indicate(HT_DISCONNECT_CHARACTERISTIC_UUID, code);
    }

    private void indicate(UUID uuid, int code) {
        BluetoothGattCharacteristic characteristic = mHt.getCharacteristic(uuid);
        characteristic.setValue(new byte[] {(byte) code});
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), characteristic);
    }

    public byte[] lastWrite() {
        return shadowOf(gatt()).getLatestWrittenBytes();
    }

    public boolean isConnected() {
        return shadowOf(gatt()).isConnected();
    }

    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
    }
}
