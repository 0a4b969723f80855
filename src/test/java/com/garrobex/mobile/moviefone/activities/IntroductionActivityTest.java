/*
 * Runs IntroductionActivity three times within one test, because each launch's outcome depends on
 * the launches before it in the same test. So the order intro, then straight home, then theater
 * prompt is fixed. The server starts once for the class, and the screens each test built are
 * closed after it.
 */
package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;

/** The first launch shows the intro, later ones go straight home; launch 3 prompts for theaters. */
@RunWith(RobolectricTestRunner.class)
public class IntroductionActivityTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void firstLaunchShowsIntroThenHomeAndLaterLaunchesGoHome() {
        // Launch 1: the four-page intro; Done on the last page opens home with the location dialog.
        IntroductionActivity intro = Screens.build(IntroductionActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.intro_pager);
        // Four pages, so index 3, used below, is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_skip).getVisibility());
        pager.setCurrentItem(3);
        // Idling lets the page change reach the screen, which hides Skip.
        shadowOf(Looper.getMainLooper()).idle();
        // Skip turns INVISIBLE, not GONE, on the last page.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.intro_skip).getVisibility());
        intro.findViewById(R.id.done_pager).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("showlocationdialog", false));
        // Home is built from the intent the intro started, so that intent's extras decide which
        // dialog shows.
        Screens.build(MainActivity.class, home).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(intro.getString(R.string.choose_location),
                ((TextView) dialog.findViewById(R.id.choose_location_button)).getText().toString());

        // Launch 2: straight home, no dialog asked for.
        IntroductionActivity second = Screens.build(IntroductionActivity.class).setup().get();
        // The second launch finishes at once after forwarding to home.
        assertTrue(second.isFinishing());
        home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // With a default of true, a false here can only come from the extra being present and set
        // to false.
        assertFalse(home.getBooleanExtra("showlocationdialog", true));
        assertFalse(home.getBooleanExtra("showtheaterdialog", true));

        // Launch 3: home with the theater prompt.
        IntroductionActivity third = Screens.build(IntroductionActivity.class).setup().get();
        home = shadowOf(third).getNextStartedActivity();
        // With a default of false, true means the third launch set this extra.
        assertTrue(home.getBooleanExtra("showtheaterdialog", false));
        Screens.build(MainActivity.class, home).setup();
        dialog = ShadowDialog.getLatestDialog();
        // This dialog is identified by its heading, which uses the findfavtheaters string.
        assertEquals(intro.getString(R.string.findfavtheaters),
                ((TextView) dialog.findViewById(R.id.location_dialog_heading)).getText().toString());
    }
}
