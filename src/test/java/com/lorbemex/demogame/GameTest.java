/*
 * Plays a session of MainActivity's game through the server and nebulizer of RobolectricHost,
 * entering through the welcome screen. The game draws and plays on its own thread, so its private
 * state is read by reflection, and each check waits with waitFor rather than asserting at once.
 * Server reports are checked as the text sent under each "serial path" key. Each test ends by
 * dropping the game's surface so its thread stops.
 */
package com.lorbemex.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorbemex.view.GameFlabbyBird;
import com.lorbemex.view.Prepare;
import com.lorbemex.view.Util;
import com.lorbemex.widget.BonusDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The shadow lets the code create and destroy the game's surface with surface(true) and
 * surface(false).
 */
@Config(shadows = ShadowCanvasSurfaceView.class)
public class GameTest extends RobolectricHost {
    private MainActivity main;
    private GameFlabbyBird game;

    private void openGame() throws InterruptedException {
        // Connects to the device from the welcome screen; the Intent it returns is what opens
        // MainActivity.
        Intent intent = connectThroughWelcome(R.id.welcome_activity_main_layout_btnboy);
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        game = main.mGame;
        // Both reports go out once the game opens, and later checks read them.
        waitFor(() -> server.sent.containsKey("SN0001 /monitor/api/app/game/start")
                && server.sent.containsKey("SN0001 /monitor/api/app/state"));
    }

    @After
    public void endGame() {
        // A thread exists only once a surface has been created; dropping the surface is what ends
        // it.
        if (game != null && field(game, "t") != null) {
            ((ShadowCanvasSurfaceView) Shadow.extract(game)).surface(false);
        }
    }

    /** The game's own state, read while its thread plays. */
    private Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the round timer out: the round is cut to its last frames. */
    private BonusDialog endRound() throws Exception {
        Field timer = GameFlabbyBird.class.getDeclaredField("mTProgValue");
        timer.setAccessible(true);
        timer.set(game, 1095);
        // The dialog appears only once the game's thread reaches the end of the round.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BonusDialog && ShadowDialog.getLatestDialog().isShowing());
        return (BonusDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void breathPlaysTheGameAndTheRoundEndsWithItsPoints() throws Exception {
        openGame();
        // The state report sent on opening carries a powerRate of 80.
        assertTrue(server.sent.get("SN0001 /monitor/api/app/state").contains("\"powerRate\":\"80\""));
        ShadowCanvasSurfaceView surface = Shadow.extract(game);
        surface.surface(true);
        Thread first = (Thread) field(game, "t");
        // Recreating the surface must leave only the new thread playing.
        surface.surface(false);
        surface.surface(true);
        assertFalse("a new surface's thread runs alone", first.isAlive());
        ((Prepare) field(game, "mPrepare")).setCount(110);
        waitFor(() -> "RUNNING".equals(field(game, "mStatus").toString()));

        // 1 is an inhale on the measurement characteristic.
        nebulizer.breathe(1);
        waitFor(() -> (Integer) field(game, "mRProgValue") >= 50);
        final Object bird = field(game, "mBird");
        final int ground = (Integer) field(bird, "y");
        // 255 is an exhale; the bird's y falling means it moved up the screen.
        nebulizer.breathe(255);
        waitFor(() -> (Integer) field(bird, "y") < ground);
        assertTrue(game.mAotmationMills > 0);

        // For a grade of 12, the first slot is hidden and the other two take the drawables for 1
        // and 2.
        game.mGrade = 12;
        Dialog dialog = endRound();
        assertEquals(View.GONE, dialog.findViewById(R.id.id_dialog_bonus_value1).getVisibility());
        assertEquals(R.drawable.dialog_bonus_value1, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.id_dialog_bonus_value2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dialog_bonus_value2, shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.id_dialog_bonus_value3)).getDrawable()).getCreatedFromResId());

        // The left button replays the round at the same gate.
        dialog.findViewById(R.id.dialog_btnleft).performClick();
        assertEquals("RUNNING", field(game, "mStatus").toString());
        assertEquals(0, game.mGate);

        // The right button moves on to gate 1, and the first bubble takes that gate's image.
        endRound().findViewById(R.id.dialog_btnright).performClick();
        assertEquals(1, game.mGate);
        assertEquals(game.mBubbles[1], game.mBubble1.resid);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theBubblesStandTwentyDpApartAtAnyDensity() throws InterruptedException {
        openGame();
        int dp = Util.dp2px(app, 1);
        assertEquals(2, dp);
        int left = (Integer) field(game.mBubble1, "x");
        // width / 2 - 25 dp + 20 dp + 10 dp is width / 2 plus 5 dp, which is 10 px here.
        assertEquals(game.getWidth() / 2 - 25 * dp + 20 * dp + 10 * dp, left);
        // The second bubble stands 20 dp, or 40 px, to the right of the first.
        assertEquals(left + 20 * dp, field(game.mBubble2, "x"));
    }

    @Test
    public void theServerSetsTheLevelAndPowersTheDeviceOff() throws InterruptedException {
        openGame();
        // The command is resent on each poll until the device has been written {1, 45}, the level
        // write.
        waitFor(() -> {
            server.command("value,45");
            return Arrays.equals(new byte[] {1, 45}, nebulizer.lastWrite());
        });
        // {3} is the power-off write.
        server.command("onoff");
        waitFor(() -> Arrays.equals(new byte[] {3}, nebulizer.lastWrite()));
    }

    /** The state report and the game-end report sent, and the results opened. */
    private Intent resultsOpened(String newState) throws InterruptedException {
        // Both reports have to be sent before the opened results are checked.
        waitFor(() -> server.sent.containsKey("SN0001 /monitor/api/app/game/end")
                && server.sent.get("SN0001 /monitor/api/app/state").contains("\"newState\":\"" + newState + "\""));
        Intent result = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("SN0001", result.getStringExtra("serialnum"));
        return result;
    }

    @Test
    public void aDisconnectIndicationEndsTheSessionWithTheCounts() throws InterruptedException {
        openGame();
        // The bubble shaking when the session ends is counted: 1 under user_animal_1_5 and at
        // index 4 of the twelve petNumbers.
        game.mBubble1.setShake(true);
        // Code 2 on the disconnect characteristic ends the session. The code reaches the results
        // as error_code, and the state sent is 3.
        nebulizer.end(2);
        shadowOf(Looper.getMainLooper()).idle();

        Intent result = resultsOpened("3");
        assertEquals(1, result.getIntExtra("user_animal_1_5", -1));
        assertEquals(0, result.getIntExtra("user_animal_1_1", -1));
        assertEquals(2, result.getIntExtra("error_code", -1));
        assertEquals("{\"medcineUsed\":123,\"petNumbers\":[0,0,0,0,1,0,0,0,0,0,0,0]}", server.sent.get("SN0001 /monitor/api/app/game/end"));
    }

    @Test
    public void theBackKeyEndsTheSession() throws InterruptedException {
        openGame();
        // Back ends the session with state 5 and drops the link.
        main.onBackPressed();
        resultsOpened("5");
        assertFalse(nebulizer.isConnected());
    }

    @Test
    public void theScreenComingOnAfterALockEndsTheSession() throws InterruptedException {
        openGame();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the screen off alone opens nothing.
        assertNull(shadowOf(main).peekNextStartedActivity());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The device's own end arrives after the screen has already ended the session.
        nebulizer.end(1);
        shadowOf(Looper.getMainLooper()).idle();
        resultsOpened("5");
        assertNull("the device's own end opens no second results", shadowOf(main).getNextStartedActivity());
    }
}
