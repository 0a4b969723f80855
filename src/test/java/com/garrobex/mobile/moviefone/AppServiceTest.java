/*
 * Exercises push handling end to end: each test hands a GCM-style broadcast to deliver. deliver
 * sends it, lets the manifest's receiver start AppService, then runs that service's onHandleIntent
 * by hand. setUp starts a StubServer with port 0, installs a Google services framework package and
 * makes the ad-id service action unbindable, so the device looks like one with GCM but without
 * Play services. PushRoutes.TOKENS is a static map that the server's push routes fill, so it is
 * emptied before each test.
 */
package com.garrobex.mobile.moviefone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.PushRoutes;
import stubs.server.StubServer;

/** GCM's broadcasts, delivered as the device would, to AppService's GCMReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    private StubServer server;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The device has the Google services framework (GCM) and no Play services (the ad-id service).
        PackageInfo gsf = new PackageInfo();
        gsf.packageName = "com.google.android.gsf";
        gsf.applicationInfo = new ApplicationInfo();
        gsf.applicationInfo.packageName = gsf.packageName;
        shadowOf(app.getPackageManager()).installPackage(gsf);
        // Any bind to this action fails, so code that looks for the ad-id service finds none.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The map is static and outlives a test; a token left by an earlier test could otherwise
        // satisfy the registration assertion.
        PushRoutes.TOKENS.clear();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** GCM's broadcast to the app: the manifest's receiver starts AppService, which handles it. */
    private void deliver(Intent broadcast) {
        // Empties the queue of started services, so the next read returns the service this
        // broadcast starts and not AppService's earlier start or any other.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started before (the app's own start)
        }
        // GCM addresses its broadcasts to one app by carrying that app's package name as a
        // category.
        app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
        // Running the main looper delivers the broadcast; the receiver only queues a service
        // start, which the next line reads.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs here on the test thread, not on the service's worker thread, so all
        // its effects are in place when deliver returns.
        Robolectric.buildService(AppService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void registrationPostsTheTokenToTheRegistrar() {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-token-7"));
        // The token under registration_id becomes the key, and the value recorded for it is the
        // app's package name.
        assertEquals(app.getPackageName(), PushRoutes.TOKENS.get("gcm-token-7"));
    }

    /** A message shows a notification that opens home, only while the switch is on; deleted-messages show none. */
    @Test
    public void messageNotifiesOnlyWhileNotificationsAreOn() {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "New trailer"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New trailer", shadowOf(notification).getContentText().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("New trailer", open.getStringExtra("msg"));

        // A deleted_messages push, sent while notifications are still on, carries a count and no
        // msg.
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        // Notifications are switched off before the second message.
        new Preferences(app).setNotifications(false);
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Another trailer"));
        // The count is still one: neither the deleted-messages push nor the message sent after the
        // switch was turned off added a notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // The push that showed nothing leaves the shown one's message as it was.
        assertEquals("New trailer", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("msg"));
    }
}
