/*
 * Robolectric tests drive the settings screen and the screens it opens (legal, more apps and
 * feedback) against a StandInServer rule whose JSON is both what the app fetches and what the
 * assertions expect. Each test builds screens with Screens.build(...).setup(), clicks views by id
 * and reads the intent the shadow recorded as the next started activity. Preferences are shared by
 * every screen in a test, so a switch turned off on one settings screen stays off on the next one
 * and on a home screen that is still alive.
 */
package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvofen.appkit.core.PWAppKit;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Settings with legal and more apps, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * This rule runs around each test. Its get().data is the served JSON that the tests read back
     * for expected counts, packages and configuration.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Runs the main looper's queued work 20 times, 50 ms apart, which is about one second of real
     * time. This lets work from other threads post its results back between passes.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Clicks, then takes the recorded intent off the queue so each click's intent is read once.
     * The click must start something. Explicit intents give their class name; implicit ones give
     * "action data", so the chooser reads as its action plus " null".
     */
    private static String click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getDataString();
    }

    /** The two switches are kept in Preferences; turning mPoints off hides the home's mPoints card. */
    @Test
    public void switchesAreKeptAndMPointsReachesTheHomeCard() throws Exception {
        MainActivity home = Screens.build(MainActivity.class).setup().get();
        View mPointsCard = home.findViewById(R.id.rl_mobile_rewards_container);
        assertEquals(View.VISIBLE, mPointsCard.getVisibility());

        // Home stays alive while settings is built, so the later GONE check shows that the switch
        // reaches a screen that is already showing.
        SettingsActivity settings = Screens.build(SettingsActivity.class).setup().get();
        SwitchCompat mPoints = (SwitchCompat) settings.findViewById(R.id.sw_mpoints);
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.sw_notifications);
        // Both switches start checked on a fresh install.
        assertTrue(mPoints.isChecked() && notifications.isChecked());
        // While mPoints is on, its row opens the SessionM portal; once off, the row does nothing.
        ShadowLog.clear();
        settings.findViewById(R.id.rl_mpoints_container).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("SessionM").size());
        mPoints.performClick();
        notifications.performClick();
        // Preferences are read right after the clicks, so each toggle must be written at once, not
        // on leaving the screen.
        Preferences preferences = new Preferences(settings);
        assertFalse(preferences.getmPoints());
        assertFalse(preferences.getmNotifications());
        assertEquals(View.GONE, mPointsCard.getVisibility());
        settings.findViewById(R.id.rl_mpoints_container).performClick();
        assertEquals(1, ShadowLog.getLogsForTag("SessionM").size());

        // A new screen takes its switch states only from the stored Preferences.
        settings = Screens.build(SettingsActivity.class).setup().get();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.sw_mpoints)).isChecked());
        assertFalse(((SwitchCompat) settings.findViewById(R.id.sw_notifications)).isChecked());
    }

    /** Each row opens its screen; share offers a chooser, rate the store; back leaves. */
    @Test
    public void rowsOpenTheirScreens() {
        SettingsActivity settings = Screens.build(SettingsActivity.class).setup().get();
        assertEquals(MyLocationActivity.class.getName(), click(settings, R.id.rl_my_location_container));
        assertEquals(MyTheatersActivitySettings.class.getName(), click(settings, R.id.rl_my_theaters_option_container));
        // The share chooser carries no data URI, so the helper's string ends in " null".
        assertEquals(Intent.ACTION_CHOOSER + " null", click(settings, R.id.rl_share_options_container));
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.garrobex.mobile.moviefone",
                click(settings, R.id.rl_rate_us_container));
        assertEquals(FeedbackActivity.class.getName(), click(settings, R.id.rl_feedback_container));
        assertEquals(LegalActivity.class.getName(), click(settings, R.id.rl_legal_container));
        assertEquals(MoreAolAppsActivity.class.getName(), click(settings, R.id.rl_more_app_container));
        settings.findViewById(R.id.backbutton).performClick();
        assertTrue(settings.isFinishing());
    }

    /** Legal opens the web view on the privacy policy or on the licence. */
    @Test
    public void legalOpensThePrivacyPolicyAndTheLicence() {
        LegalActivity legal = Screens.build(LegalActivity.class).setup().get();
        // Parallel arrays: index i pairs a row with the URL string its page must load.
        int[] rows = {R.id.ll_privacy, R.id.ll_user_license};
        int[] urls = {R.string.privacy_policy_url, R.string.license_agreement_url};
        for (int i = 0; i < rows.length; i++) {
            legal.findViewById(rows[i]).performClick();
            // The intent is taken from the application's shadow, not the activity's.
            Intent page = shadowOf(legal.getApplication()).getNextStartedActivity();
            assertEquals(LegalWebViewActivity.class.getName(), page.getComponent().getClassName());
            // The web screen is built with the recorded intent, so it gets the same extras as a
            // real launch.
            LegalWebViewActivity web = Screens.build(LegalWebViewActivity.class, page).setup().get();
            assertEquals(legal.getString(urls[i]), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    /** More apps lists the feed; a row opens the app's store page. */
    @Test
    public void moreAppsListsTheFeedAndARowOpensTheStore() throws Exception {
        MoreAolAppsActivity moreApps = Screens.build(MoreAolAppsActivity.class).setup().get();
        ListView list = (ListView) moreApps.findViewById(R.id.more_aolapps_listview);
        // Stops as soon as the adapter has rows. The wait is at most 100 rounds of about 1 s each.
        for (int i = 0; i < 100 && list.getAdapter().getCount() == 0; i++) {
            idle();
        }
        assertEquals(server.get().data.getAsJsonArray("moreApps").size(), list.getAdapter().getCount());
        // A null convertView makes the adapter bind a fresh row for the first feed entry without
        // any layout pass.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.appitemcontainer).performClick();
        Intent store = shadowOf(moreApps).getNextStartedActivity();
        assertEquals("market://details?id=" + server.get().data.getAsJsonArray("moreApps").get(0).getAsJsonObject()
                .get("package").getAsString(), store.getDataString());
    }

    /** Feedback puts the message into an e-mail to the served support address, through a chooser. */
    @Test
    public void feedbackHandsTheMessageToAnEmailApp() {
        FeedbackActivity feedback = Screens.build(FeedbackActivity.class).setup().get();
        // The served configuration names another address than the bundled one; fetching caches it.
        JsonObject config = server.get().data.getAsJsonObject("appConfig").getAsJsonObject(feedback.getPackageName());
        config.addProperty("feedbackSupportEmail", "help-desk@garrobex.example");
        // Fetching must come after the edit and before sending, so the mail goes to the changed
        // address.
        PWAppKit.getInstance().getConfiguration(feedback);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Showtimes load fast.");
        feedback.findViewById(R.id.tv_send_feedback).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The e-mail intent is wrapped inside the chooser under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For a mailto URI the scheme-specific part is the bare address.
        assertEquals("help-desk@garrobex.example", email.getData().getSchemeSpecificPart());
        // startsWith lets the body carry more text after the typed message.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Showtimes load fast."));
        assertTrue(feedback.isFinishing());
    }
}
