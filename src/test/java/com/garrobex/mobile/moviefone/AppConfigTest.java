package com.garrobex.mobile.moviefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.feedback.PWFeedback;
import com.garrobex.mobile.moviefone.activities.FeedbackActivity;
import com.garrobex.mobile.moviefone.activities.LegalActivity;
import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The app config fetched on resume drives the rating prompt and the forced upgrade; triggerEvent the feedback prompt. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {
    private StubServer server;
    private MoviefoneApplication app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = (MoviefoneApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
        server.stop();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Starts home at the given launch count and waits for its config; answers the prompt it shows, if any. */
    private Dialog launchHome(int count) throws Exception {
        new Preferences(app).setOpenAppCount(count);
        ShadowDialog.reset();
        Screens.build(MainActivity.class).setup();
        waitFor(() -> new Preferences(app).getOpenAppCount() != count);
        // The config has arrived: the launch is counted.
        assertEquals(count + 1, new Preferences(app).getOpenAppCount());
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog prompt) {
        return ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void ratingPromptShowsAtTheConfigsTriggers() throws Exception {
        // First trigger (5): enjoying the app? Yes, then rate: the store opens and the app counts as rated.
        Dialog prompt = launchHome(5);
        assertEquals(app.getString(R.string.enjoying_app), message(prompt));
        prompt.findViewById(R.id.ll_confirm_container).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.rating_prompt), message(rate));
        rate.findViewById(R.id.ll_confirm_container).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(new Preferences(app).getAppRated());

        // Between the triggers: no prompt.
        assertNull(launchHome(6));
        // Second trigger (15): could be better, then sure: the feedback screen.
        prompt = launchHome(15);
        prompt.findViewById(R.id.ll_cancel_container).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feedback_prompt), message(feedback));
        feedback.findViewById(R.id.ll_confirm_container).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After the second prompt, none again.
        assertNull(launchHome(15));
    }

    @Test
    public void forcedUpgradeShowsWhenTheMinimumVersionIsAboveTheApps() throws Exception {
        JsonObject config = server.data.getAsJsonObject("appConfig").getAsJsonObject(app.getPackageName());
        config.addProperty("forceUpgradeEnabled", true);
        // At the app's version (320) or below: no dialog; the fetched config is cached.
        config.addProperty("minimumSupportedVersion", "320");
        Screens.build(LegalActivity.class).setup();
        waitFor(() -> PWAppKit.getInstance().getCachedConfiguration(app) != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("320", PWAppKit.getInstance().getCachedConfiguration(app).getMinimumSupportedVersion());

        config.addProperty("minimumSupportedVersion", "321");
        LegalActivity legal = Screens.build(LegalActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog upgrade = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(config.get("storeURL").getAsString(), shadowOf(legal).getNextStartedActivity().getDataString());
    }

    /** Harmless: the first launch is offline, so no config has been cached yet. */
    @Test
    public void firstOfflineLaunchHasNoConfigCachedYet() throws Exception {
        server.stop();
        assertNull(PWAppKit.getInstance().getCachedConfiguration(app));
        assertNull(launchHome(1));
        assertNull(PWAppKit.getInstance().getCachedConfiguration(app));
    }

    /** Taps a button of the latest alert (its click goes through the dialog's handler). */
    private static void tap(AlertDialog alert, int button) {
        alert.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog triggerPastTheMinimum() {
        ShadowAlertDialog.reset();
        for (int i = 0; i < 5; i++) {
            app.triggerEvent();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        app.triggerEvent();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void triggerEventPromptsForFeedbackOnceTheCountPassesItsMinimum() throws Exception {
        // Could be better, then no thanks: cancelled, the count starts again.
        tap(triggerPastTheMinimum(), DialogInterface.BUTTON_NEGATIVE);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, PWFeedback.with(app).getEvent("Click Event").count());

        // Could be better, then sure: a report by e-mail, the count starts again.
        tap(triggerPastTheMinimum(), DialogInterface.BUTTON_NEGATIVE);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent email = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals(0, PWFeedback.with(app).getEvent("Click Event").count());

        // Yes, then sure: the rate URL opens and the prompt never shows again.
        tap(triggerPastTheMinimum(), DialogInterface.BUTTON_POSITIVE);
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertFalse(PWFeedback.with(app).getEvent("Click Event").isEnabled());
        ShadowAlertDialog.reset();
        for (int i = 0; i < 10; i++) {
            app.triggerEvent();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
