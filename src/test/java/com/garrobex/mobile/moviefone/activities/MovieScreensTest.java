package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** The movie screens (grid, detail, showtimes, critics, video) reached from home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Device set-up: a default SMS app, as a phone has (the share code asks for it).
        Application app = RuntimeEnvironment.getApplication();
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(sms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(sms, launcher);
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.sms");
        Preferences preferences = new Preferences(app);
        preferences.setIsCurrentLocationSelected(false);
        preferences.setMyLocation("10001");
        preferences.setLatitude(40.7506);
        preferences.setLongitude(-73.9972);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (at most 10 s), then a little more. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Home's top box office "see more", as a user reaches the grid. */
    private static MovieGridActivity openGrid() throws Exception {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("showlocationdialog", false)).setup().get();
        waitFor(() -> ((RecyclerView) home.findViewById(R.id.rl_top_box_container).findViewById(R.id.rv_grid_movies))
                .getAdapter().getItemCount() > 0);
        home.findViewById(R.id.rl_top_box_container).findViewById(R.id.ll_see_more_container).performClick();
        return follow(home, MovieGridActivity.class);
    }

    /** A6: the box office page fills; a poster opens the movie; the long-press menu plays the trailer and shares. */
    @Test
    public void gridOpensMoviesAndItsLongPressMenuPlaysAndShares() throws Exception {
        final MovieGridActivity grid = openGrid();
        waitFor(() -> grid.findViewById(R.id.thegridview) != null
                && ((GridView) grid.findViewById(R.id.thegridview)).getChildCount() > 0);
        GridView gridView = (GridView) grid.findViewById(R.id.thegridview);
        assertTrue(gridView.getChildCount() > 0);
        gridView.getChildAt(0).findViewById(R.id.moviedetailbackground).performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());

        gridView.getChildAt(0).findViewById(R.id.moviedetailbackground).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent video = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").startsWith(server.url()));

        gridView.getChildAt(0).findViewById(R.id.moviedetailbackground).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent image = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertTrue(image.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Check out "));

        // The toggle turns the page into a one-column list.
        grid.findViewById(R.id.togglecontainer).performClick();
        waitFor(() -> gridView.getChildCount() > 0);
        assertEquals(1, gridView.getNumColumns());
        assertEquals(getString(R.string.toggle_to_grid), ((TextView) grid.findViewById(R.id.toggletext)).getText().toString());
    }
}
