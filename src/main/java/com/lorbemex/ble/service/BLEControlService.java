package com.lorbemex.ble.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * Holds the one GATT connection to the nebulizer, so that the link WelcomeActivity makes is the
 * one MainActivity and SettingActivity use after it. Every GATT event goes on to the callback of
 * the screen bound last.
 */
public class BLEControlService extends Service {

    /** Advertised by the nebulizer; its characteristics below carry breath, control, params and disconnect. */
    public static final UUID HT_SERVICE_UUID = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    /** Indicated on every breath: 1 in, 255 out. */
    public static final UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002a1c-0000-1000-8000-00805f9b34fb");
    /** Written: {1, duty} sets the level, {3} powers off. */
    public static final UUID HT_CONTROL_CHARACTERISTIC_UUID = UUID.fromString("4c4d0001-6e65-6275-6c69-7a6572000001");
    /** Read: {duty, frequency}. */
    public static final UUID HT_PARAMS_CHARACTERISTIC_UUID = UUID.fromString("4c4d0002-6e65-6275-6c69-7a6572000001");
    /** Indicated when the device ends a session: {code}. */
    public static final UUID HT_DISCONNECT_CHARACTERISTIC_UUID = UUID.fromString("4c4d0003-6e65-6275-6c69-7a6572000001");
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /** The firmware revision string. */
    public static final UUID DEVICE_INFO_VISION_CHARACTERISTIC = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICE_INFO_SERIAL_CHARACTERISTIC = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public BLEControlService getService() {
            return BLEControlService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private BluetoothGatt mBluetoothGatt;
    /** The screen bound last; none bound yet, the events go nowhere. */
    private BluetoothGattCallback mCallback = new BluetoothGattCallback() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCallback(BluetoothGattCallback callback) {
        mCallback = callback;
    }

    public void connect(BluetoothDevice device) {
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
    }

    /** The connected device's service, or null without a connection. */
    public BluetoothGattService getGattService(UUID uuid) {
        return mBluetoothGatt == null ? null : mBluetoothGatt.getService(uuid);
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /** The reply comes as a descriptor write of CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID. */
    public void enableIndication(UUID characteristicUuid) {
        BluetoothGattCharacteristic characteristic = getGattService(HT_SERVICE_UUID).getCharacteristic(characteristicUuid);
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /** Ends the link; the drop it causes is not reported as a lost device. */
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (gatt == mBluetoothGatt) {
                mBluetoothGatt = null;
                gatt.close();
                mCallback.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mCallback.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mCallback.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mCallback.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mCallback.onDescriptorWrite(gatt, descriptor, status);
        }
    };
}
