/*
 * Checks what MoviefoneApplication sets up when Robolectric creates it. The push SDK is not in
 * sandbox mode, the device's ANDROID_ID is exposed statically, and one metrics object serves every
 * call. It then makes the static metrics calls in start, pageview, event, stop order and passes if
 * none throws.
 */
package com.garrobex.mobile.moviefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.provider.Settings;

import com.garrobex.push.sdk.SimplePushFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoviefoneApplicationTest {

    @Test
    public void startSetsUpPushDeviceIdAndMetricsForTheWholeApp() {
        MoviefoneApplication app = (MoviefoneApplication) RuntimeEnvironment.getApplication();

        assertFalse(SimplePushFactory.getSimplePush(app).usingSandbox());
        assertEquals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID),
                MoviefoneApplication.getAndroidId());
        assertNotNull(app.getAolMetrics());
        // assertSame passes only if the getter returns one kept instance rather than building a
        // new one on each call.
        assertSame(app.getAolMetrics(), app.getAolMetrics());
        // The older screens' static calls reach the same metrics.
        MoviefoneApplication.start();
        MoviefoneApplication.pageview("PageView: Show 'Movies' tab");
        MoviefoneApplication.event("Event: Share movie detail");
        MoviefoneApplication.stop();
    }
}
