/*
 * Tests the PWAppKit configuration fetch and the PWFeedback event counters against a stub server
 * and the test application's context. Each test gets a fresh stub server and the same environment
 * and store on the PWAppKit instance. The fetch helper starts a fetch, then pumps the main looper
 * until the Outcome listener reports a configuration or a failure. The tests cover a configuration
 * taken from the server, from a cache written with cacheConfiguration, from the bundled asset, or
 * from none of these. The last test counts a named event against its minimum and checks the mail
 * intent that sendFeedback starts.
 */
package com.dorvofen.appkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.core.PWAppKitListener;
import com.dorvofen.appkit.feedback.PWAppEvent;
import com.dorvofen.appkit.feedback.PWFeedback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import stubs.server.StubServer;

/**
 * RobolectricTestRunner runs the tests on the JVM with a simulated Android framework, so the
 * Looper, Intent and SharedPreferences calls below need no device.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the library alone, whatever MoviefoneApplication.onCreate sets up.
@Config(application = Application.class)
public class PWAppKitTest {

    /**
     * A new server is started before each test and stopped after it, so a test that stops it early
     * leaves the next test unaffected.
     */
    private StubServer server;
    /**
     * The Robolectric application, used for fetching, caching and feedback unless a test wraps it.
     */
    private Context context;

    /** What the listener was told: the configuration and the force-upgrade flag, or "failed". */
    private static class Outcome implements PWAppKitListener {
        PWAppConfiguration configuration;
        /**
         * Boxed so that null means the success callback has not run yet; fetch polls on exactly
         * that.
         */
        Boolean forceUpgrade;
        boolean failed;

        @Override
        public void onConfigurationFetched(PWAppConfiguration configuration, boolean forceUpgrade) {
            this.configuration = configuration;
            this.forceUpgrade = forceUpgrade;
        }

        @Override
        public void onConfigurationFetchFailed() {
            failed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Started before any fetch so that it can answer the first request.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        // As MoviefoneApplication.onCreate sets it.
        PWAppKit.getInstance().setEnvironment(PWAppKit.Environment.PROD);
        // Set before every test, so each fetch runs with the same environment and store on the
        // instance returned by getInstance.
        PWAppKit.getInstance().setStore(PWAppKit.Store.GOOGLE_PLAY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever the listener has recorded, even after a timeout, so a fetch that never
     * calls back surfaces as failing assertions on a null forceUpgrade or configuration.
     */
    private Outcome fetch(Context context) throws InterruptedException {
        Outcome outcome = new Outcome();
        PWAppKit.getInstance().fetchConfiguration(context, outcome);
        // At most 500 rounds of 10 ms, about five seconds; the loop ends as soon as either
        // callback has run.
        for (int i = 0; i < 500 && outcome.forceUpgrade == null && !outcome.failed; i++) {
            // Idling runs anything posted to the main looper, which is where a callback would wait
            // under Robolectric's paused looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return outcome;
    }

    @Test
    public void fetchConfigurationCachesTheServersPlist() throws Exception {
        // The test application starts with nothing cached, so whatever is cached afterwards came
        // from this fetch.
        assertNull(PWAppKit.getInstance().getCachedConfiguration(context));

        Outcome outcome = fetch(context);

        // FALSE rather than null shows that the success callback ran and that the served
        // configuration does not demand an upgrade.
        assertEquals(Boolean.FALSE, outcome.forceUpgrade);
        assertEquals("moviefone-feedback@garrobex.example", outcome.configuration.getFeedbackSupportEmail());
        // As MoviefoneBaseActivity and MainActivity read it.
        PWAppConfiguration cached = PWAppKit.getInstance().getCachedConfiguration(context);
        // Reading the same value back from the cache shows that a successful fetch stores the
        // server's configuration.
        assertEquals("market://details?id=com.garrobex.mobile.moviefone", cached.getStoreURL());
        // The trigger values come back as objects; unboxing to int makes assertEquals compare
        // numbers rather than an Integer with a boxed literal.
        assertEquals(5, (int) (Integer) cached.getFeedbackTriggers().get("triggerFirstRatingPrompt"));
        assertEquals(15, (int) (Integer) cached.getFeedbackTriggers().get("triggerSecondRatingPrompt"));
    }

    @Test
    public void serverDownFallsBackToTheCacheThenTheAssetAndComparesVersions() throws Exception {
        // With the server gone, every fetch in this test has to fall back to the cache or the
        // asset.
        server.stop();

        // No cache: the bundled com.garrobex.mobile.moviefone.plist.
        Outcome outcome = fetch(context);
        assertEquals("Moviefone", outcome.configuration.getAppName());
        assertEquals(5, (int) (Integer) outcome.configuration.getFeedbackTriggers().get("triggerFirstRatingPrompt"));
        assertEquals(Boolean.FALSE, outcome.forceUpgrade);
        // The asset answered the fetch but was not copied into the cache.
        assertNull(PWAppKit.getInstance().getCachedConfiguration(context));

        // A cached configuration wins over the asset; this build is 320.
        Map<String, Object> map = new HashMap<>();
        map.put("forceUpgradeEnabled", true);
        map.put("minimumSupportedVersion", "321");
        map.put("storeURL", "market://cached");
        PWAppKit.getInstance().cacheConfiguration(context, map);
        outcome = fetch(context);
        assertEquals("market://cached", outcome.configuration.getStoreURL());
        // Worked case: the minimum 321 is above this build's 320 and forcing is enabled, so the
        // upgrade is forced.
        assertEquals(Boolean.TRUE, outcome.forceUpgrade);

        map.put("minimumSupportedVersion", "320");
        PWAppKit.getInstance().cacheConfiguration(context, map);
        // A minimum of 320 equals this build's version, so the build is still supported and no
        // upgrade is forced.
        assertEquals(Boolean.FALSE, fetch(context).forceUpgrade);

        map.put("minimumSupportedVersion", "999");
        map.put("forceUpgradeEnabled", false);
        PWAppKit.getInstance().cacheConfiguration(context, map);
        // A minimum of 999 would exceed 320, but with forceUpgradeEnabled false no upgrade is
        // forced anyway.
        assertEquals(Boolean.FALSE, fetch(context).forceUpgrade);
    }

    @Test
    public void nothingAnywhereFails() throws Exception {
        // A package the server does not know (404), with no cache and no bundled asset.
        Context other = new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                // Only the package name changes; every other call reaches the test application.
                return "com.example.unknown";
            }
        };
        Outcome outcome = fetch(other);
        // With no source left the failure callback runs, and onConfigurationFetched never sets a
        // configuration.
        assertTrue(outcome.failed);
        assertNull(outcome.configuration);
    }

    @Test
    public void eventCountsAgainstItsMinimumAndFeedbackMailsTheConfiguredAddress() {
        // As MoviefoneApplication.triggerEvent counts it.
        PWAppEvent event = PWFeedback.with(context).getEvent("Click Event");
        // Five increments are not enough to reach this event's minimum, as the next assertion
        // shows.
        for (int i = 0; i < 5; i++) {
            event.incrementCount();
        }
        assertFalse(event.shouldShowAlert());
        event.incrementCount();
        // A second lookup by the same name sees the sixth count, so the count belongs to the event
        // name, not to one PWAppEvent object.
        assertTrue(PWFeedback.with(context).getEvent("Click Event").shouldShowAlert());
        // Counts are kept per name: another event is still below its minimum.
        assertFalse(PWFeedback.with(context).getEvent("Other Event").shouldShowAlert());

        event.resetCount();
        assertFalse(event.shouldShowAlert());
        // With a minimum of 0, a single increment after the reset is enough.
        event.setMinimumCountForEventAction(0);
        event.incrementCount();
        assertTrue(event.shouldShowAlert());
        event.setEnabled(false);
        // A disabled event never shows the alert, even when its count is high enough.
        assertFalse(event.shouldShowAlert());

        // Feedback, from the local configuration (the bundled asset here) and this build's version.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PWFeedback.with(activity).sendFeedback();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser intent does.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The scheme-specific part of the mail URI is the configured support address.
        assertEquals("moviefone-feedback@garrobex.example", email.getData().getSchemeSpecificPart());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Moviefone (Android) v3.0.1"));
    }
}
