/*
 * Checks how LocationDetector chooses between a cached fix and a fresh update. Robolectric's
 * shadow LocationManager plants last-known locations, enables or disables providers and simulates
 * updates. The listener records each delivered location, null included, and counts failures. A
 * test can therefore assert how many answers arrived and when: synchronously inside
 * requestCurrentLocation, or only after an update is simulated and the main looper idled.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/** LocationDetector answering from Android's LocationManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationDetectorTest {

    private Context context;
    private ShadowLocationManager shadowManager;
    /**
     * Every location passed to the listener, in order; a null entry means the detector answered
     * without a location.
     */
    private final List<Location> detected = new ArrayList<>();
    private int failures;

    /**
     * JUnit makes a new instance per test, so each test starts with an empty list and zero
     * failures.
     */
    private final LocationDetector.OnLocationDetectedListener listener = new LocationDetector.OnLocationDetectedListener() {
        @Override
        public void OnLocationDetected(Location location) {
            detected.add(location);
        }

        @Override
        public void OnLocationDetectionFailed() {
            failures++;
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        shadowManager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Builds a fix at fixed coordinates whose time lies age milliseconds before now, so age
     * decides whether the detector treats it as fresh.
     */
    private static Location fix(String provider, long age) {
        Location location = new Location(provider);
        location.setLatitude(40.75);
        location.setLongitude(-73.99);
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    @Test
    public void freshCachedFixIsDeliveredAtOnce() {
        Location gps = fix(LocationManager.GPS_PROVIDER, 60000);
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // A fix one minute old is fresh enough to be answered before requestCurrentLocation
        // returns.
        new LocationDetector(context).requestCurrentLocation(listener);
        assertEquals(1, detected.size());
        assertEquals(40.75, detected.get(0).getLatitude(), 1e-9);
    }

    @Test
    public void staleFixesWaitForTheFirstUpdate() {
        // GPS is preferred; an expired GPS fix falls back to a fresh network fix.
        Location network = fix(LocationManager.NETWORK_PROVIDER, 1000);
        // 700000 ms, about 11.7 minutes, is old enough to count as expired, while the 1000 ms
        // network fix is not.
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 700000));
        shadowManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        LocationDetector detector = new LocationDetector(context);
        assertEquals(network.getTime(), detector.getLastKnownLocation(true).getTime());
        // With both expired, the detector asks the best enabled provider and answers its first fix once.
        shadowManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 700000));
        // With false, the detector still returns a fix even though both are expired.
        assertTrue(detector.getLastKnownLocation(false) != null);
        shadowManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        detector.requestCurrentLocation(listener);
        // With no fresh cached fix, nothing is delivered until an update arrives.
        assertTrue(detected.isEmpty());
        Location update = fix(LocationManager.NETWORK_PROVIDER, 0);
        shadowManager.simulateLocation(update);
        // A second update after the first must not produce a second answer.
        shadowManager.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 0));
        // Runs the callbacks that the simulated updates posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, detected.size());
        assertEquals(update.getTime(), detected.get(0).getTime());
        assertEquals(0, failures);
    }

    @Test
    public void noEnabledProviderAnswersNull() {
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowManager.setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
        // With no provider to ask, the detector answers at once through OnLocationDetected with
        // null.
        new LocationDetector(context).requestCurrentLocation(listener);
        assertEquals(1, detected.size());
        assertNull(detected.get(0));
    }
}
