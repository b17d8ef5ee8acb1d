/*
 * Checks the splash activity's timed hand-off under Robolectric, with frame callbacks paused. The
 * loading layout shows, and StartActivity.Self_Instance points at the activity while it lives.
 * MainActivity starts, and the splash finishes, only once two seconds have passed. A second test
 * leaves with back and destroys the splash before that point, and nothing starts afterwards.
 */
package com.calderel.crpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void showsTheSplashThenOpensTheMainScreenAfterTwoSeconds() {
        // the fading logo's frames must not move the clock on by themselves
        ShadowChoreographer.setPaused(true);
        ActivityController<StartActivity> controller =
                Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_start_loading).getVisibility());
        assertEquals(activity, StartActivity.Self_Instance);

        // At 1900 ms the hand-off has not fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Another 200 ms, 2100 in all, passes the two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        controller.destroy();
        // Destroying the activity clears the static reference.
        assertNull(StartActivity.Self_Instance);
    }

    @Test
    public void leavingTheSplashWithBackBeforeTwoSecondsOpensNothing() {
        ShadowChoreographer.setPaused(true);
        ActivityController<StartActivity> controller =
                Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.onBackPressed();
        // Runs the rest of the lifecycle, so the activity is fully torn down while it is still
        // short of the two-second mark.
        controller.pause().stop().destroy();

        // Another 2000 ms takes the clock to 3000 ms, well past the mark, so a hand-off still
        // pending would have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
