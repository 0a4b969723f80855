/*
 * Runs the app's start under Robolectric and prints what would show. It starts a StubServer for
 * the class and asks the package manager for the launcher intent. It then builds each activity in
 * turn: an activity that finishes during setup hands over the next activity it started, and the
 * loop stops at the first one that stays open. settle gives the main looper and off-thread work
 * time to finish. print then walks that activity's view tree and writes the text of each shown
 * TextView that has any.
 */
package com.garrobex.mobile.moviefone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * The start (mvn -q test -Dtest=Launch): not a test. It starts the stand-in server, lets
 * Robolectric create MoviefoneApplication, starts the manifest's launcher activity as Android's
 * launcher would, follows the activities it starts, and prints the screen that shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Shared by the class: one server is started before the single test and stopped after it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Stand-in server: " + server.url());
        System.out.println("Application: " + app.getClass().getName());
        // This is null when the package has no launcher activity; the loop then never runs and
        // nothing is printed.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null && intent.getComponent() != null) {
            // asSubclass throws ClassCastException when the named component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Starting " + type.getSimpleName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            // Only a finishing activity is followed; if it finished without starting another,
            // getNextStartedActivity yields null and the loop ends.
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        if (activity != null) {
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Twenty rounds of running the looper, then sleeping 100 ms, about two seconds in all; the
     * last idle runs whatever the final sleep let through.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so this return skips the
        // whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons and other TextView subclasses print too; every depth uses the same indent, so
        // the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
