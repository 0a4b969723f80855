/*
 * Checks that the screens' no-network banners follow the device's connectivity. network changes
 * the active network held by the shadow ConnectivityManager and broadcasts CONNECTIVITY_ACTION. It
 * then checks that NetworkCheckIntentService was started, runs that service's onHandleIntent by
 * hand, and idles the main looper so whatever the service posts reaches the open screens. Screen
 * loading posts back to the main thread over time, so idle mixes looper runs with short sleeps.
 * The StandInServer rule starts the stub server before each test and, afterwards, closes every
 * screen built through Screens.
 */
package com.garrobex.mobile.moviefone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.activities.MovieCriticActivity;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.MovieGridActivity;
import com.garrobex.mobile.moviefone.activities.MovieShowTimesActivity;
import com.garrobex.mobile.moviefone.activities.PlayingNearMeActivity;
import com.garrobex.mobile.moviefone.activities.TheaterDetailActivity;
import com.garrobex.mobile.moviefone.apis.MoviefoneRestAdapter;
import com.garrobex.mobile.moviefone.models.Theater;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/** A connectivity change reaches the screens' no-network banners through NetworkCheckIntentService. */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    /**
     * A fresh server for each test; after the test it also closes the screens that test built
     * through Screens.
     */
    @Rule
    public final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs twenty rounds, each running the main looper's pending tasks and then sleeping 50 ms.
     * That is about one second in all, which gives off-thread work time to post its results.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The device's network goes up or down, and Android broadcasts CONNECTIVITY_CHANGE. */
    private void network(boolean connected) {
        // Drains earlier service starts, so the read after the broadcast sees only the start this
        // change caused.
        while (shadowOf(app).getNextStartedService() != null) {
            // the services started before (the app's own start)
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The detailed state and the state are set together, so the two views of the network
        // agree; the type is Wi-Fi, the subtype 0 and the network is marked available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals(NetworkCheckIntentService.class.getName(), check.getComponent().getClassName());
        // The service is only created, never started, and onHandleIntent is called directly on the
        // test thread.
        NetworkCheckIntentService service = Robolectric.buildService(NetworkCheckIntentService.class, check).create().get();
        service.onHandleIntent(check);
        // Delivers what the service posted to the main thread to the screens' banners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    private static int banner(Activity screen) {
        return screen.findViewById(R.id.no_network_layout).getVisibility();
    }

    /** The network comes back: home hides its banner and its cards load. */
    @Test
    public void homeReloadsWhenTheNetworkComesBack() throws Exception {
        // The network goes down before home is built, so home starts offline and loads no cards.
        network(false);
        MainActivity home = Screens.build(MainActivity.class).setup().get();
        idle();
        RecyclerView boxOffice = (RecyclerView) home.findViewById(R.id.rl_top_box_container).findViewById(R.id.rv_grid_movies);
        assertEquals(View.VISIBLE, banner(home));
        assertEquals(0, boxOffice.getAdapter().getItemCount());

        network(true);
        // Up to 100 idle calls of about one second each, stopping as soon as the box office list
        // has any card.
        for (int i = 0; i < 100 && boxOffice.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        assertEquals(View.GONE, banner(home));
        assertTrue(boxOffice.getAdapter().getItemCount() > 0);
    }

    /** Each of the seven listening screens shows its banner when the network goes and hides it when it comes back. */
    @Test
    public void theSevenScreensShowAndHideTheirBanners() throws Exception {
        // Device set-up: a default SMS app, as a phone has (the share code of the movie screens asks for it).
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        // Sets up a default SMS app: an activity with a launcher filter, named in the secure
        // setting sms_default_application.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, launcher);
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.sms");
        // Today's date as eight digits, year then month then day, the form this showtimes call
        // takes.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Fetched synchronously from the stub server through toBlocking().single(); the first
        // theater is passed to TheaterDetailActivity.
        Theater theater = MoviefoneRestAdapter.getRestService().getShowtimesInfo("1002", "10001", today, 30, 1)
                .toBlocking().single().getTheaters().get(0);
        // All seven screens stay open at once, so a single connectivity broadcast has to reach
        // every one of them.
        Activity[] screens = {
                Screens.build(MainActivity.class).setup().get(),
                Screens.build(MovieGridActivity.class, new Intent().putExtra("type_card", 1)).setup().get(),
                Screens.build(MovieDetailActivity.class, new Intent().putExtra("movie",
                        MoviefoneRestAdapter.getRestService().getMovieInfo("1002").toBlocking().single())).setup().get(),
                Screens.build(MovieShowTimesActivity.class, new Intent().putExtra("movie_id", "1002")
                        .putExtra("lat", 40.7506).putExtra("lon", -73.9972)).setup().get(),
                Screens.build(MovieCriticActivity.class, new Intent().putExtra("movie_id", "1002")).setup().get(),
                Screens.build(PlayingNearMeActivity.class).setup().get(),
                Screens.build(TheaterDetailActivity.class, new Intent().putExtra("theater", theater)).setup().get(),
        };
        // Lets the screens' first loads finish before the network goes down.
        idle();
        network(false);
        for (Activity screen : screens) {
            assertEquals(screen.getClass().getSimpleName(), View.VISIBLE, banner(screen));
        }
        network(true);
        idle();
        for (Activity screen : screens) {
            // Any visibility other than VISIBLE passes, so both GONE and INVISIBLE count as
            // hidden.
            assertTrue(screen.getClass().getSimpleName(), banner(screen) != View.VISIBLE);
        }
    }
}
