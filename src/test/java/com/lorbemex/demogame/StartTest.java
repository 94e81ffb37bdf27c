/*
 * Tests the first screens. The splash, HelloActivity, starts GuideActivity on the first run and
 * WelcomeActivity once Welcome has been set up, no sooner than 1.4 seconds after its own setup.
 * The guide's start button leads to Welcome.
 */
package com.lorbemex.demogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends RobolectricHost {

    private String splashLeadsTo() throws InterruptedException {
        // Measured by the wall clock, because waitFor sleeps in real time between idles.
        long start = System.currentTimeMillis();
        final HelloActivity hello = Robolectric.setupActivity(HelloActivity.class);
        waitFor(() -> shadowOf(hello).peekNextStartedActivity() != null);
        assertTrue(System.currentTimeMillis() - start >= 1400);
        return shadowOf(hello).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void splashOpensTheGuideOnTheFirstRunAndWelcomeAfter() throws InterruptedException {
        assertEquals(GuideActivity.class.getName(), splashLeadsTo());

        // The only change between the two splash runs is setting up Welcome once, so what Welcome
        // records during setup decides the second target.
        Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(WelcomeActivity.class.getName(), splashLeadsTo());
    }

    @Test
    public void guideLeadsOnToWelcome() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        click(guide, R.id.id_guide_start_btn);
        // This is null if the click started nothing, and the next line would then fail.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
