package com.lorbemex.demogame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.lorbemex.ble.service.BLEControlService;
import com.lorbemex.standins.MonitorServer;
import com.lorbemex.standins.Nebulizer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the phone gives the app: Bluetooth LE on and location granted, the service bound, sound
 * clips; with the nebulizer and the monitor server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricHost {
    protected Application app;
    protected MonitorServer server;
    protected Nebulizer nebulizer = new Nebulizer("3.2.3", "SN0001", 80, 45, 110);

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every source reports a 60000 ms duration and no preparation delay, so the players the
        // app creates can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        BLEControlService service = Robolectric.setupService(BLEControlService.class);
        // From here on, binding to this component hands over this service's binder instead of
        // starting another service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEControlService.class), service.onBind(null));
        // Port 0 lets the system choose a free port; getListeningPort below gives the chosen one.
        // In start, timeout 0 means no read timeout and false means non-daemon threads.
        server = new MonitorServer(0);
        server.start(0, false);
        app.getSharedPreferences("server", 0).edit().putString("host", "127.0.0.1:" + server.getListeningPort()).commit();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: Volley and the web socket answer from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Five-second limit in wall-clock time. Each pass sleeps 10 ms so other threads can post,
        // then idles the main looper so that posted work runs.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the listener at once; the idle then runs whatever the listener posted.
        // A missing id fails with a NullPointerException.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Welcome, a button (boy or girl), the nebulizer found and connected: the screen Welcome opens. */
    protected Intent connectThroughWelcome(int button) throws InterruptedException {
        final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        click(welcome, button);
        // 0x1809 is the advertisement WelcomeTest shows being connected; accept must come after
        // it, because accept works on the gatt the app opened in answer.
        nebulizer.advertise(Nebulizer.advertisement(0x1809));
        nebulizer.accept();
        // Moves the looper clock two seconds so that delayed posts on the connect path run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Consumes the started intent, so later peeks do not see it again.
        return shadowOf(welcome).getNextStartedActivity();
    }
}
