/*
 * Opens ResultActivity with two animal counts, a figure of 0.0123456 and a serial, then checks the
 * counts shown, the rank and points the server returns, and where the buttons lead. Offline, with
 * no network and the server stopped, the rank and points show their n/a pictures and the pets
 * button opens nothing.
 */
package com.lorbemex.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ResultTest extends RobolectricHost {

    private ResultActivity openResults() {
        // Only two of the animal counts are set; the others default to 0.
        Intent intent = new Intent(app, ResultActivity.class)
                .putExtra("user_animal_1_2", 4).putExtra("user_animal_2_6", 7)
                .putExtra("user_haosheng", 0.0123456).putExtra("serialnum", "SN0001");
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private static int image(Activity activity, int id) {
        // The drawable resource the image was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theResultsShowTheCountsAndTheServersFigures() throws InterruptedException {
        // With 123 points, the three point digits show 1, 2 and 3, with the hundreds in bit3.
        server.scores.put("SN0001", 123);
        final ResultActivity result = openResults();
        // Each count shows as X followed by the number; unset counts show X0.
        assertEquals("X4", text(result, R.id.id_result_animal_num_1_2));
        assertEquals("X7", text(result, R.id.id_result_animal_num_2_6));
        assertEquals("X0", text(result, R.id.id_result_animal_num_1_1));
        // 0.0123456 is shown to three decimals.
        assertEquals("0.012", text(result, R.id.id_result_haoshengshu));

        // The rank and points appear once the server replies.
        waitFor(() -> result.findViewById(R.id.id_result_rank_value).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_result_paiming_1, image(result, R.id.id_result_rank_value));
        assertEquals(R.drawable.ic_result_jifen_1, image(result, R.id.id_result_bonus_bit3));
        assertEquals(R.drawable.ic_result_jifen_2, image(result, R.id.id_result_bonus_bit2));
        assertEquals(R.drawable.ic_result_jifen_3, image(result, R.id.id_result_bonus_bit1));
        View pets = result.findViewById(R.id.id_result_hudong_btn);
        // With the server reachable, the pets button shows the pass_6 background and the label
        // Pets.
        assertEquals(R.drawable.ic_game_timeline_icon_pass_6, shadowOf(pets.getBackground()).getCreatedFromResId());
        assertEquals("Pets", text(result, R.id.id_result_shimmer_tv));

        click(result, R.id.id_result_hudong_btn);
        Intent game = shadowOf(result).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        // The pets button opens GameActivity at stage 5 and passes the serial on.
        assertEquals(5, game.getIntExtra("game_now", -1));
        assertEquals("SN0001", game.getStringExtra("serialnum"));

        // Back leads to the welcome screen.
        click(result, R.id.id_result_back_btn);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheResultsSaySoAndThePetsStayClosed() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the label reads No IP.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.stop();
        final ResultActivity result = openResults();
        assertEquals("No IP", text(result, R.id.id_result_shimmer_tv));
        assertEquals(R.drawable.ic_result_paiming_na_en, image(result, R.id.id_result_rank_str));
        // The points' n/a group shows only after the failed request ends.
        waitFor(() -> result.findViewById(R.id.id_result_jifen_grp_na).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_result_jifen_na_en, image(result, R.id.id_result_bonus_str));

        click(result, R.id.id_result_hudong_btn);
        // Offline, the pets button starts no activity.
        assertNull(shadowOf(result).getNextStartedActivity());
    }
}
