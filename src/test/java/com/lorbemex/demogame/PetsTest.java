/*
 * Opens GameActivity, the pets screen, at stage 3 for serial SN0001, then checks its pictures, its
 * message panel and the exchange of points for a prize code. The exchange goes through a confirm
 * dialog opened from the restart button. Confirming asks the server, and only a reply resets the
 * stage to 0, saved under "now" in the "gamenow" preferences.
 */
package com.lorbemex.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class PetsTest extends RobolectricHost {

    private static int background(GameActivity pets, int id) {
        // The resource the view's background was created from.
        return shadowOf(pets.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private Dialog exchange(GameActivity pets) {
        // The restart button opens the confirm dialog, which is the latest dialog shown.
        click(pets, R.id.id_game_restart_btn);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void petsShowTheStageAndExchangeThePointsForAPrizeCode() throws InterruptedException {
        // SN0001 holds 40 points on the server before the screen opens.
        server.scores.put("SN0001", 40);
        Intent intent = new Intent(app, GameActivity.class).putExtra("game_now", 3).putExtra("serialnum", "SN0001");
        final GameActivity pets = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        ImageView role = pets.findViewById(R.id.id_game_role);
        assertEquals(R.drawable.ic_qie_3, shadowOf(role.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_game_timeline_top_unlock, background(pets, R.id.id_game_timeline_1));
        // At stage 3 the fourth timeline slot is marked now; earlier slots are unlocked and later
        // ones locked.
        assertEquals(R.drawable.ic_game_timeline_now, background(pets, R.id.id_game_timeline_4));
        assertEquals(R.drawable.ic_game_timeline_btm_lock, background(pets, R.id.id_game_timeline_6));

        final TextView message = pets.findViewById(R.id.id_game_msg_txt);
        // The message is filled in once the server replies.
        waitFor(() -> message.getText().length() > 0);
        // The message button shows and hides the message group in turn.
        click(pets, R.id.id_game_msg_btn);
        assertEquals(View.VISIBLE, pets.findViewById(R.id.id_game_msg_grp).getVisibility());
        click(pets, R.id.id_game_msg_btn);
        assertEquals(View.INVISIBLE, pets.findViewById(R.id.id_game_msg_grp).getVisibility());

        exchange(pets).findViewById(R.id.notice_action_cancel).performClick();
        // Gives any request time to start before checking that cancel sent none.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSharedPreferences("gamenow", 0).contains("now"));
        assertFalse(server.sent.containsKey("SN0001 /monitor/api/app/jifen/prize"));

        exchange(pets).findViewById(R.id.notice_action_ok).performClick();
        // The prize code shown carries the serial and the points, and the server's score falls to
        // 0.
        waitFor(() -> message.getText().toString().contains("[SN0001-40]"));
        assertEquals(0, app.getSharedPreferences("gamenow", 0).getInt("now", -1));
        // The role picture goes back to stage 0, matching the saved stage.
        assertEquals(R.drawable.ic_qie_0, shadowOf(role.getDrawable()).getCreatedFromResId());
        assertEquals(0, (int) server.scores.get("SN0001"));

        click(pets, R.id.id_game_back_btn);
        assertTrue(pets.isFinishing());
    }

    @Test
    public void aFailedExchangeKeepsTheStage() throws InterruptedException {
        Intent intent = new Intent(app, GameActivity.class).putExtra("game_now", 3).putExtra("serialnum", "SN0001");
        GameActivity pets = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Stopping the server after opening the screen makes only the prize request fail.
        server.stop();
        AtomicBoolean finished = new AtomicBoolean();
        // Flags when the prize request itself finishes, success or failure, so the checks run
        // after its failure is handled.
        pets.mQueue.<JSONObject>addRequestFinishedListener(request -> finished.set(request == pets.PrizeRequest));
        exchange(pets).findViewById(R.id.notice_action_ok).performClick();
        waitFor(finished::get);
        // A failed exchange saves no stage and leaves the role at stage 3.
        assertFalse(app.getSharedPreferences("gamenow", 0).contains("now"));
        ImageView role = pets.findViewById(R.id.id_game_role);
        assertEquals(R.drawable.ic_qie_3, shadowOf(role.getDrawable()).getCreatedFromResId());
    }
}
