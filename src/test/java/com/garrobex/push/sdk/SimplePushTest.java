package com.garrobex.push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.PushRoutes;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
// A plain Application: MoviefoneApplication.onCreate would register before the test sets up the device.
@Config(application = Application.class)
public class SimplePushTest {

    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The device has the Google services framework, so GCM is the push network.
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        gsf.applicationInfo = new ApplicationInfo();
        gsf.applicationInfo.packageName = gsf.packageName;
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // It has no Google Play services, so AndroidID gives the device id.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PushRoutes.TOKENS.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * GCM's reply to the app: the REGISTRATION broadcast, handed to the receiver that AppService.GCMReceiver
     * extends, then the service it starts (AppService extends SimplePushService) handles it.
     */
    private void deliver(Intent reply) throws InterruptedException {
        new SimplePushService.Receiver().onReceive(app, reply.addCategory(app.getPackageName()));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SimplePushService.class.getName(), started.getComponent().getClassName());
        SimplePushService service = Robolectric.buildService(SimplePushService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void registerPostsTheGcmTokenToTheRegistrar() throws Exception {
        // As MoviefoneApplication.onCreate registers.
        SimplePush push = SimplePushFactory.getSimplePush(app);
        push.forceSandbox(false);
        push.enableTracing(false);
        assertTrue(push.register());

        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("com.google.android.gsf", register.getPackage());
        assertEquals(app.getString(com.garrobex.mobile.moviefone.R.string.sender_id), register.getStringExtra("sender"));
        assertFalse(push.isRegistered());

        deliver(new Intent(REGISTRATION).putExtra("registration_id", "gcm-token-1"));

        assertEquals(app.getPackageName(), PushRoutes.TOKENS.get("gcm-token-1"));
        assertTrue(push.isRegistered());
        // Registered: a second register() asks GCM for nothing.
        assertTrue(push.register());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void failuresScheduleRetriesAndUnregisterRemovesTheToken() throws Exception {
        SimplePush push = SimplePushFactory.getSimplePush(app);
        push.register();
        shadowOf(app).getNextStartedService();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        // GCM not available: a retry alarm, nothing posted.
        deliver(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(PushRoutes.TOKENS.isEmpty());
        shadowOf(alarms).getScheduledAlarms().clear();

        // The registrar down: the token is kept, the server side is retried.
        server.stop();
        deliver(new Intent(REGISTRATION).putExtra("registration_id", "gcm-token-2"));
        assertFalse(push.isRegistered());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // The retry alarm fires with the registrar back: GCM is asked again, and its reply is posted.
        server = StubServer.start(0);
        deliver(new Intent(REGISTRATION).putExtra("simplepush_retry", true));
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
        deliver(new Intent(REGISTRATION).putExtra("registration_id", "gcm-token-2"));
        assertTrue(push.isRegistered());
        assertTrue(PushRoutes.TOKENS.containsKey("gcm-token-2"));

        // Unregister: GCM's "unregistered" reply removes the token at the registrar.
        push.unregister();
        assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
        deliver(new Intent(REGISTRATION).putExtra("unregistered", app.getPackageName()));
        assertFalse(push.isRegistered());
        assertTrue(PushRoutes.TOKENS.isEmpty());
    }
}
