/*
 * Drives RateThisApp's launch counter and dialog in a Robolectric activity. init sets the app
 * name, the counts and the store URL; each onAppLaunched counts one launch and may show the
 * dialog. The dialog's three buttons rate now, postpone or decline. Waits measured in days are
 * checked by advancing the shadow system clock.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.garrobex.mobile.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** RateThisApp counts launches and shows its dialog. */
@RunWith(RobolectricTestRunner.class)
// Instrumented, so that its clock is the one the test advances.
@Config(application = Application.class, instrumentedPackages = "com.garrobex.mobile.core.util.RateThisApp")
public class RateThisAppTest {

    private static final String MARKET = "market://details?id=com.garrobex.mobile.moviefone";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test initializes with the same name, numbers and store URL.
        RateThisApp.init("Moviefone", 0, 3, MARKET);
    }

    /**
     * Resets the shadow dialog record first, so a non-null result is a dialog shown during these
     * launches and null means none was.
     */
    private Dialog launch(int times) {
        ShadowDialog.reset();
        for (int i = 0; i < times; i++) {
            RateThisApp.onAppLaunched(activity);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thirdLaunchAsksAndRatingOpensTheStore() {
        assertNull(launch(2));
        // The third launch in all shows the dialog, with the app name placed in its title.
        Dialog dialog = launch(1);
        assertEquals("If you like Moviefone,\nplease rate it. Thanks!",
                ((TextView) dialog.findViewById(R.id.rate_this_app_title)).getText().toString());
        // Rate now opens the store URL given to init and dismisses the dialog.
        dialog.findViewById(R.id.rate_this_app_now).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(MARKET, market.getDataString());
        assertFalse(dialog.isShowing());
        // Rated: never asked again.
        assertNull(launch(5));
    }

    @Test
    public void laterWaitsADayAndNeverStopsAsking() {
        launch(3).findViewById(R.id.rate_this_app_later).performClick();
        // Counting starts over, and at least a day must pass as well.
        assertNull(launch(4));
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        Dialog again = launch(1);
        assertTrue(again.isShowing());
        // After never, later launches stay silent even a month on, and no store intent is started.
        again.findViewById(R.id.rate_this_app_never).performClick();
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        assertNull(launch(5));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
