/*
 * Runs MapQuestAPI forward and reverse lookups against a fresh StubServer for each test. Each
 * lookup reports once, either through onSuccess with a list of LocationData or through onError
 * with a message. The Answer collector records whichever arrives, and its await pumps the main
 * looper until then. Tests cover a zip code, a city, unknown and empty queries, reverse lookup and
 * an unreachable server.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.garrobex.mobile.moviefone.data.LocationData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubs.server.StubServer;

/** MapQuest lookups against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapQuestAPITest {

    /**
     * One server per test, since reverseLookupAnswersNearestZip stops it partway through.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("stubs.server");
    }

    /** Collects the one answer of a lookup. */
    static class Answer implements MapQuestAPI.ILocationsListResponseHandler {
        boolean done;
        List<LocationData> locations;
        String error;

        @Override
        public void onSuccess(List<LocationData> locations) {
            this.locations = locations;
            done = true;
        }

        @Override
        public void onError(String errorMessage) {
            error = errorMessage;
            done = true;
        }

        /**
         * Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper so
         * the posted callback can run, then returns this so calls can be chained.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 500 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Test
    public void lookupFindsZipCode() throws Exception {
        Answer answer = new Answer();
        MapQuestAPI.lookup("10019", answer);
        List<LocationData> locations = answer.await().locations;
        assertEquals(1, locations.size());
        LocationData location = locations.get(0);
        assertEquals("10019", location.postalCode);
        // The location text joins city, state and postal code with commas.
        assertEquals("New York, NY, 10019", location.getLocationText());
        assertEquals("US", location.country);
        assertEquals(40.7654, location.latitude, 1e-6);
        assertEquals(-73.9856, location.longitude, 1e-6);
    }

    @Test
    public void lookupByCityAndUnknownPlace() throws Exception {
        // The search term is encoded, so "New York, NY" reaches the service whole.
        Answer city = new Answer();
        MapQuestAPI.lookup("New York, NY", city);
        assertEquals(2, city.await().locations.size());
        Answer unknown = new Answer();
        // A query the service cannot place succeeds with an empty list rather than an error.
        MapQuestAPI.lookup("Nowhere & Elsewhere", unknown);
        assertTrue(unknown.await().locations.isEmpty());
        assertNull(unknown.error);
        // The service's own error status goes to onError with its first message.
        Answer empty = new Answer();
        // An empty term makes the service answer with an error status instead of results.
        MapQuestAPI.lookup("", empty);
        assertNull(empty.await().locations);
        assertEquals("Illegal argument from request: Insufficient info for location", empty.error);
    }

    @Test
    public void reverseLookupAnswersNearestZip() throws Exception {
        Answer near = new Answer();
        MapQuestAPI.reverseLookup(34.1, -118.33, near);
        assertEquals("90028", near.await().locations.get(0).postalCode);
        assertEquals("Los Angeles", near.locations.get(0).city);
        // A point far from any place gets a location without address fields, which is dropped.
        Answer sea = new Answer();
        // A mid-ocean point, far from any address.
        MapQuestAPI.reverseLookup(0.0, -30.0, sea);
        assertTrue(sea.await().locations.isEmpty());
        // With the service down, the HTTP failure text is passed on.
        server.stop();
        Answer down = new Answer();
        MapQuestAPI.reverseLookup(40.75, -73.99, down);
        assertNotNull(down.await().error);
        assertNull(down.locations);
    }
}
