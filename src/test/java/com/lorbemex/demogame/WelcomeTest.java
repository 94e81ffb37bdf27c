/*
 * Tests WelcomeActivity. Without BLE it toasts and finishes, and with Bluetooth off it asks the
 * system to enable it. The boy button scans and connects only to a device advertising 0x1809,
 * raises the progress level, registers with the monitor server and opens MainActivity with the
 * device's details. The location permission is asked for before any scan. The looping track
 * follows pause, resume and screen-off broadcasts. Tests that change the host's setup do so before
 * setting up the activity, since the checks run during setup.
 */
package com.lorbemex.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;

import com.lorbemex.standins.Nebulizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WelcomeTest extends RobolectricHost {

    @Test
    public void withoutBluetoothLeTheScreenSaysSoAndCloses() {
        // Overrides the feature that startHost turned on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(app.getString(R.string.no_ble), ShadowToast.getTextOfLatestToast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withBluetoothOffTheSystemIsAskedToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // The enable request is started for a result; its intent is what receiveResult answers
        // below.
        Intent request = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());

        // receiveResult delivers the result to the activity as an answer to that request. The
        // toast texts are matched exactly, trailing space included.
        shadowOf(welcome).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("Bluetooth has turned on ", ShadowToast.getTextOfLatestToast());
        shadowOf(welcome).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth is not turned on ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBoyButtonConnectsTheNebulizerRegistersAndOpensTheGame() throws InterruptedException {
        final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        click(welcome, R.id.welcome_activity_main_layout_btnboy);
        nebulizer.advertise(Nebulizer.advertisement(0x180F));
        // gatt() is null only when the app opened no connection to the device.
        assertNull("a device without the HT service is passed over", nebulizer.gatt());

        nebulizer.advertise(Nebulizer.advertisement(0x1809));
        nebulizer.accept();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView progress = welcome.findViewById(R.id.welcome_activity_main_layout_desc_bar);
        // Level 90 once connected; another two seconds of looper time bring it to 95.
        assertEquals(90, progress.getDrawable().getLevel());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(95, progress.getDrawable().getLevel());

        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent game = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), game.getComponent().getClassName());
        // The boy button gives user_type 0; the girl button leads to SettingActivity instead, as
        // SettingTest shows.
        assertEquals(0, game.getIntExtra("user_type", -1));
        assertEquals(Nebulizer.ADDRESS, game.getStringExtra(BluetoothDevice.EXTRA_DEVICE));
        assertEquals("3.2.3", game.getStringExtra("version"));
        assertEquals("SN0001", game.getStringExtra("serialnum"));
        assertEquals("{\"firmwareVersion\":\"3.2.3\"}", server.sent.get("SN0001 /monitor/api/app/register"));
    }

    @Test
    public void withoutLocationPermissionItIsAskedForAndTheScanStartsOnceGranted() {
        // Takes back the grant that startHost gave.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        click(welcome, R.id.welcome_activity_main_layout_btnboy);
        PermissionsRequest first = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, first.requestedPermissions[0]);
        // No LE scan callback is registered while the permission is missing.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());

        // denied once: the next tap says why and asks again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        click(welcome, R.id.welcome_activity_main_layout_btnboy);
        // A new request object shows that the second tap asked again.
        assertNotSame(first, shadowOf(welcome).getLastRequestedPermission());
        assertEquals(app.getString(R.string.location_rationale), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The permission result is delivered by hand with request code 1; the scan must then have
        // started.
        welcome.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void aChosenDeviceIsConnected() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        welcome.onDeviceSelected(nebulizer.device);
        nebulizer.accept();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(nebulizer.isConnected());
        ImageView progress = welcome.findViewById(R.id.welcome_activity_main_layout_desc_bar);
        assertEquals(90, progress.getDrawable().getLevel());
    }

    @Test
    public void theTrackPlaysWithTheScreenAndNotAfterALock() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The first player of the activity; the media info set in startHost lets it start playing
        // during setup.
        MediaPlayer track = controller.get().mMyPlayers.get(0).getmMediaPlayer();
        assertTrue(track.isPlaying());
        assertTrue(track.isLooping());
        controller.pause();
        assertFalse(track.isPlaying());
        controller.resume();
        assertTrue(track.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // After a screen-off broadcast, a pause and resume cycle leaves the track stopped.
        controller.pause().resume();
        assertFalse(track.isPlaying());
    }

    @Test
    public void theScreenListenerHearsTheScreenGoOffAndOn() {
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        // The broadcast reaches the activity's receiver only once the main looper is idled.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.mLockOff);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(welcome.mLockOff);
    }
}
