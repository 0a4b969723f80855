package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.fragments.TheaterDetailFutureFragment;
import com.garrobex.mobile.moviefone.fragments.TheaterDetailMoviesShowtimesFragment;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubs.server.StubServer;

/** Playing near me, the theaters list and map and a theater's detail, reached from home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TheatersTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        installSmsApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Device set-up: a default SMS app, as a phone has (the share code of the showtime rows asks for it). */
    static void installSmsApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(sms);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(sms, launcher);
        Settings.Secure.putString(app.getContentResolver(), "sms_default_application", "com.example.sms");
    }

    /** The user's saved location: a zip code, not the current location. */
    static void saveLocation(String zip, double latitude, double longitude) {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setIsCurrentLocationSelected(false);
        preferences.setLocationStatus(true);
        preferences.setMyLocation(zip);
        preferences.setLatitude(latitude);
        preferences.setLongitude(longitude);
    }

    /**
     * Runs the main looper, its clock with it (layout passes and delayed tasks), until the
     * condition holds (at most 10 s), then a little more.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("waited in vain", condition.call());
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("showlocationdialog", false)).setup().get();
    }

    private static RecyclerView.Adapter<?> card(MainActivity home, int container) {
        return ((RecyclerView) home.findViewById(container).findViewById(R.id.rv_grid_movies)).getAdapter();
    }

    /** The theaters of the list, in order (the my-theaters section first). */
    private static List<Theater> theaters(TheatersActivity screen) {
        List<Theater> theaters = new ArrayList<>();
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_theaters_list)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Theater) {
                theaters.add((Theater) adapter.getItem(i));
            }
        }
        return theaters;
    }

    /** The row of the list's position'th theater, as the list would bind it. */
    private static View theaterRow(TheatersActivity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.lv_theaters_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Theater && position-- == 0) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no such row");
    }

    private static void typeZip(TheatersActivity screen, String zip) {
        EditText field = (EditText) screen.findViewById(R.id.search_zip_edit_theater);
        field.setText(zip);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static boolean isFavourite(int theaterId) {
        MyTheatersDataSource dataSource = new MyTheatersDataSource(RuntimeEnvironment.getApplication());
        dataSource.open();
        boolean favourite = dataSource.getTheaterById(theaterId);
        dataSource.close();
        return favourite;
    }

    private static TheatersActivity openTheatersFromHome() throws Exception {
        final MainActivity home = home();
        waitFor(() -> card(home, R.id.rl_theaters_near_me_container).getItemCount() > 0);
        home.findViewById(R.id.rl_theaters_near_me_container).findViewById(R.id.ll_see_more_container).performClick();
        final TheatersActivity screen = follow(home, TheatersActivity.class);
        waitFor(() -> theaters(screen).size() > 0);
        return screen;
    }

    /**
     * A10: the movies playing in the next two hours near the saved zip, nearest showtime first; a
     * title opens the movie, a theater its detail, a showtime the ticket page.
     */
    @Test
    public void playingNearMeOpensMovieTheaterAndTickets() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The device's day is the theater's day an hour from now, so that day's schedule of
            // the all-night theater holds showtimes in the next two hours whatever the hour.
            int minutes = TimeZone.getTimeZone("America/Los_Angeles").getOffset(System.currentTimeMillis()) / 60000 + 60;
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", minutes / 60)));
            saveLocation("89109", 36.1215, -115.1739);
            final MainActivity home = home();
            waitFor(() -> card(home, R.id.rl_playing_near_container).getItemCount() > 0);
            home.findViewById(R.id.rl_playing_near_container).findViewById(R.id.see_more_from_home).performClick();
            final PlayingNearMeActivity screen = follow(home, PlayingNearMeActivity.class);
            final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_playing_near);
            waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals("Strip All-Night Cinema", text(row, R.id.tv_theater_name_playing_near));
                assertEquals("0.5", text(row, R.id.tv_distance_playing_near));
                String time = text(row, R.id.tv_showtime_playing_near);
                assertTrue(time.matches("\\d{1,2}:\\d\\d[ap]"));
            }
            View first = list.getChildAt(0);
            first.findViewById(R.id.tv_movie_name_playing_near).performClick();
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent movie = shadowOf(screen).getNextStartedActivity();
            assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
            assertEquals(text(first, R.id.tv_movie_name_playing_near),
                    ((com.garrobex.mobile.moviefone.models.Movie) movie.getParcelableExtra("movie")).getTitle());

            first.findViewById(R.id.tv_theater_name_playing_near).performClick();
            Intent theater = shadowOf(screen).getNextStartedActivity();
            assertEquals(TheaterDetailActivity.class.getName(), theater.getComponent().getClassName());
            assertEquals(2007, ((Theater) theater.getParcelableExtra("theater")).getId());

            first.findViewById(R.id.ll_showtime_container).performClick();
            Intent tickets = shadowOf(screen).getNextStartedActivity();
            assertEquals(FandangoActivity.class.getName(), tickets.getComponent().getClassName());
            assertTrue(tickets.getStringExtra("fandangourl").contains("&t=AAVSN&m="));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
