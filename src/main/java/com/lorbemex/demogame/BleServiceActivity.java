/*
 * Binds each screen built on it to BLEControlService and turns the service's GATT events into four
 * hooks that subclasses override. onCreate starts and binds the service. Once bound, this screen's
 * callback replaces the one the service held, and BLEServiceReady runs. Events arrive off the UI
 * thread and are posted to the main looper, where ready4Discover, dataReceived and
 * DeviceDisconnected run. The protected helpers forward straight to the service, so they need
 * BLEServiceReady to have run first, and characteristic lookups need ready4Discover.
 */
package com.lorbemex.demogame;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorbemex.ble.service.BLEControlService;

import java.util.UUID;

/**
 * A screen that talks to the nebulizer through BLEControlService. The callbacks come on the UI
 * thread: BLEServiceReady once bound, ready4Discover once a connection's services are found,
 * dataReceived for each read reply, indication and descriptor write, DeviceDisconnected when the
 * link drops.
 */
public class BleServiceActivity extends BaseActivity {
    protected String mDeviceAddress;
    private BLEControlService mService;
    /** GATT events come in order on the UI thread, each after the one before has been handled. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds because the service runs in this process and returns its LocalBinder.
            mService = ((BLEControlService.LocalBinder) binder).getService();
            // From here on, the screen bound before this one gets no more events.
            mService.setCallback(mGattCallback);
            BLEServiceReady();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The service forwards this only when the current link drops. It never forwards it on
            // connect or after disconnet, so the state is not checked here.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    DeviceDisconnected();
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ready4Discover();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // getValue is called now, on the callback thread; the runnable only carries the array
            // it returned.
            received(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getUuid(), characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // A finished indication enable arrives here under the client configuration
            // descriptor's UUID, so subclasses tell it apart by that string.
            received(descriptor.getUuid(), descriptor.getValue());
        }
    };

    /**
     * UUID.toString gives the lowercase hyphenated form, so any UUID string matched against it
     * must be written the same way.
     */
    private void received(final UUID uuid, final byte[] value) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dataReceived(uuid.toString(), value);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, BLEControlService.class);
        // Starting the service as well as binding it keeps the service, and its one GATT link,
        // alive after this screen unbinds, so the next screen finds the same connection.
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding alone does not stop the service, since it was also started.
        unbindService(mConnection);
        super.onDestroy();
    }

    /**
     * Needs the service bound: mService is null before BLEServiceReady, and this would throw. The
     * services found are then reported through ready4Discover.
     */
    protected void ConnectDevice(BluetoothDevice device) {
        mDeviceAddress = device.getAddress();
        mService.connect(device);
    }

    protected BluetoothGattService discoverBLEService(UUID uuid) {
        // The only helper that tolerates an unbound service; null also means no connection, or no
        // such service on the device.
        return mService == null ? null : mService.getGattService(uuid);
    }

    protected void readBLECharacteristic(BluetoothGattCharacteristic characteristic) {
        // The value comes back later through dataReceived, not from this call.
        mService.readCharacteristic(characteristic);
    }

    protected void writeBLECharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        mService.writeCharacteristic(characteristic, value);
    }

    /** Breath indications on the HT measurement characteristic. */
    protected void enableIndication() {
        // Looks the characteristic up in the HT service, so it needs a connection whose services
        // have been found, that is, after ready4Discover.
        mService.enableIndication(BLEControlService.HT_MEASUREMENT_CHARACTERISTIC_UUID);
    }

    /** Indications on the HT disconnect characteristic. */
    protected void enableHTDiscIndication() {
        mService.enableIndication(BLEControlService.HT_DISCONNECT_CHARACTERISTIC_UUID);
    }

    /**
     * The service drops its link reference before closing, so this drop does not reach
     * DeviceDisconnected.
     */
    protected void disconnet() {
        mService.disconnect();
    }

    /**
     * The first point where the helpers can be used, since mService is set just before.
     */
    protected void BLEServiceReady() {
    }

    /**
     * Runs once per connection after service discovery; characteristics can be looked up from
     * here.
     */
    protected void ready4Discover() {
    }

    /**
     * uuid is the characteristic's UUID for reads and indications, and the descriptor's UUID for
     * indication enables.
     */
    protected void dataReceived(String uuid, byte[] value) {
    }

    /**
     * By now the service has closed the link and dropped its reference to it, so a new
     * ConnectDevice is needed.
     */
    protected void DeviceDisconnected() {
    }
}
