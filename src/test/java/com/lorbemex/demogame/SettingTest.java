package com.lorbemex.demogame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingTest extends RobolectricHost {

    private SettingActivity openSettings() throws InterruptedException {
        Intent intent = connectThroughWelcome(R.id.welcome_activity_main_layout_btngirl);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with Welcome's intent.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void theGirlButtonOpensTheDeviceSettings() throws InterruptedException {
        SettingActivity settings = openSettings();
        assertEquals("SN0001", text(settings, R.id.id_setting_serial_num));
        assertEquals("3.2.3", text(settings, R.id.id_setting_firm_version));
        assertEquals("80%", text(settings, R.id.id_setting_power_value));

        click(settings, R.id.id_setting_radio_pwm_update);
        // Before any choice, the update writes the bytes 1 and 40.
        assertArrayEquals(new byte[] {1, 40}, nebulizer.lastWrite());
        click(settings, R.id.id_setting_radio_pwm_btn5);
        // After btn5 is chosen, the same update writes 50 as its second byte and stores type 4 in
        // the "atomation" preferences.
        click(settings, R.id.id_setting_radio_pwm_update);
        assertArrayEquals(new byte[] {1, 50}, nebulizer.lastWrite());
        assertEquals(4, app.getSharedPreferences("atomation", 0).getInt("type", -1));

        click(settings, R.id.id_setting_power_off_btn);
        // The power-off button writes the single byte 3.
        assertArrayEquals(new byte[] {3}, nebulizer.lastWrite());
    }

    @Test
    public void aDisconnectIndicationDisablesTheButtons() throws InterruptedException {
        SettingActivity settings = openSettings();
        // Sends the disconnect indication with code 1 through the gatt callback; the idle lets the
        // activity's handling of it run.
        nebulizer.end(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.findViewById(R.id.id_setting_power_off_btn).isEnabled());
        assertFalse(settings.findViewById(R.id.id_setting_radio_pwm_update).isEnabled());
        // Besides disabling the buttons, the app has closed the gatt connection.
        assertFalse(nebulizer.isConnected());
    }

    @Test
    public void backDisconnectsAndOpensWelcome() throws InterruptedException {
        SettingActivity settings = openSettings();
        click(settings, R.id.id_setting_back_btn);
        assertFalse(nebulizer.isConnected());
        assertEquals(WelcomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The back button both starts Welcome and finishes this screen.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theBackKeyDisconnectsToo() throws InterruptedException {
        SettingActivity settings = openSettings();
        // Calls the back-key handler directly instead of sending a key event.
        settings.onBackPressed();
        assertFalse(nebulizer.isConnected());
    }
}
