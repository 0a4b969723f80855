package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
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

import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.fragments.TheaterDetailFutureFragment;
import com.garrobex.mobile.moviefone.fragments.TheaterDetailMoviesShowtimesFragment;
import com.garrobex.mobile.moviefone.models.PlayingNearMe;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.ZipCode;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.garrobex.mobile.moviefone.utils.ProcessPlayingNearMeMovies;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Playing near me, the theaters list and map and a theater's detail, reached from home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TheatersTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        installSmsApp();
    }

    /** Starts a screen as Android would, to be closed after the test (the bus outlives it). */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Screens.build(screen, intent).setup().get();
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
    public static void saveLocation(String zip, double latitude, double longitude) {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setIsCurrentLocationSelected(false);
        preferences.setLocationStatus(true);
        preferences.setMyLocation(zip);
        preferences.setLatitude(latitude);
        preferences.setLongitude(longitude);
    }

    /**
     * Makes the device's day the day of the stand-in's all-night theater (zip 89109, Pacific time,
     * a movie every 45 minutes round the clock) an hour from now, so the schedule the app asks for
     * there holds showtimes in the next two hours whatever the hour.
     */
    public static void allNightTheatersDay() {
        int minutes = TimeZone.getTimeZone("America/Los_Angeles").getOffset(System.currentTimeMillis()) / 60000 + 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", minutes / 60)));
    }

    /** The device's location providers, on with a fix at the given point, or off. */
    static void deviceLocation(boolean on, double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        shadow.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
    }

    /** A GPS fix at the given point, taken now. */
    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The device's GPS sends a new fix at the given point. */
    static void newFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(latitude, longitude));
    }

    /**
     * Runs the main looper, its clock with it (layout passes and delayed tasks), until the
     * condition holds (at most 10 s), then a little more.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !holds(condition); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue("waited in vain", condition.call());
    }

    /** A view that the screen has not filled yet (no adapter) does not hold the condition yet. */
    static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (NullPointerException notYet) {
            return false;
        }
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return start(screen, next);
    }

    static MainActivity home() {
        return start(MainActivity.class, new Intent().putExtra("showlocationdialog", false));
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
     * The movies playing in the next two hours near the saved zip, nearest showtime first; a
     * title opens the movie, a theater its detail, a showtime the ticket page.
     */
    @Test
    public void playingNearMeOpensMovieTheaterAndTickets() throws Exception {
        allNightTheatersDay();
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
    }

    /**
     * The rule under playing near me: only the showtimes of the next two hours, in time order; at one time,
     * the theaters in the server's order (nearest first).
     */
    @Test
    public void playingNearMeKeepsTheNextTwoHoursInTimeOrder() {
        long now = System.currentTimeMillis() / 1000;
        String json = "[{id:1, miles:'0.4', movies:[{title:'X', showtimes:["
                + "{time:'09:00', timestamp:" + (now - 600) + "}, {time:'11:00', timestamp:" + (now + 3600) + "},"
                + "{time:'14:00', timestamp:" + (now + 3 * 3600) + "}]}]},"
                + "{id:2, miles:'1.2', movies:[{title:'Y', showtimes:["
                + "{time:'10:30', timestamp:" + (now + 1800) + "}, {time:'11:00', timestamp:" + (now + 3600) + "}]}]}]";
        List<Theater> theaters = new Gson().fromJson(json, new TypeToken<List<Theater>>() { }.getType());
        List<PlayingNearMe> playing = new ProcessPlayingNearMeMovies().getMoviesSorted(theaters);
        assertEquals(3, playing.size());
        assertEquals("10:30 Y 1.2", playing.get(0).getTime() + " " + playing.get(0).getMovieName() + " " + playing.get(0).getTheaterDistance());
        assertEquals("11:00 X 0.4", playing.get(1).getTime() + " " + playing.get(1).getMovieName() + " " + playing.get(1).getTheaterDistance());
        assertEquals("11:00 Y 1.2", playing.get(2).getTime() + " " + playing.get(2).getMovieName() + " " + playing.get(2).getTheaterDistance());
        assertEquals(1, playing.get(1).getShowtimePosition());
    }

    /**
     * The list of theaters near the saved zip; the star adds a favourite and takes it out
     * again; a typed zip lists its theaters and is kept among the recent searches, which the field
     * offers again after the current location; a row opens the theater.
     */
    @Test
    public void theatersListSearchesZipsAndKeepsFavourites() throws Exception {
        saveLocation("10019", 40.7654, -73.9856);
        deviceLocation(true, 40.7506, -73.9972);
        final TheatersActivity screen = openTheatersFromHome();
        assertEquals(4, theaters(screen).size());
        assertEquals("West 57th Screening Rooms", theaters(screen).get(0).getName());
        assertTrue(listShows(screen, R.string.no_favorite_theaters));
        theaterRow(screen, 0).findViewById(R.id.iv_item_theater_heart).performClick();
        assertTrue(isFavourite(2004));
        assertEquals(5, theaters(screen).size());
        assertEquals(2004, theaters(screen).get(0).getId());
        assertFalse(listShows(screen, R.string.no_favorite_theaters));
        theaterRow(screen, 0).findViewById(R.id.iv_item_theater_heart).performClick();
        assertFalse(isFavourite(2004));
        assertEquals(4, theaters(screen).size());
        assertTrue(listShows(screen, R.string.no_favorite_theaters));

        typeZip(screen, "90028");
        waitFor(() -> theaters(screen).size() == 2);
        assertEquals("Vine Street Twin", theaters(screen).get(0).getName());
        MyTheatersDataSource dataSource = new MyTheatersDataSource(screen);
        dataSource.open();
        ZipCode recent = dataSource.getLastestZipcodesSearch().get(0);
        dataSource.close();
        assertEquals("90028", recent.getZipCode());
        assertEquals("90028 - Los Angeles, CA", recent.getAddress());

        // The field offers the current location (a fix near 10001), then the recent searches.
        screen.findViewById(R.id.search_zip_edit_theater).performClick();
        waitFor(() -> screen.mListPopupWindow.isShowing());
        assertEquals("Current Location", screen.mZipCodes.get(0).getAddress());
        screen.mListPopupWindow.performItemClick(0);
        waitFor(() -> theaters(screen).size() == 4 && theaters(screen).get(0).getId() == 2002);
        assertEquals("10001", ((EditText) screen.findViewById(R.id.search_zip_edit_theater)).getText().toString());
        screen.findViewById(R.id.search_zip_edit_theater).performClick();
        waitFor(() -> screen.mListPopupWindow.isShowing());
        assertEquals("90028", screen.mZipCodes.get(2).getZipCode());
        screen.mListPopupWindow.performItemClick(2);
        waitFor(() -> theaters(screen).size() == 2);

        theaterRow(screen, 1).findViewById(R.id.rl_theater_item_container).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TheaterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hollywood Boulevard Palace", ((Theater) detail.getParcelableExtra("theater")).getName());
    }

    /** The rows of the map stand-in: the camera's place first when it was moved, then one per marker. */
    private static ViewGroup map(TheatersActivity screen) {
        Fragment container = screen.getSupportFragmentManager().findFragmentByTag("theaters_container_fragment");
        Fragment map = container.getChildFragmentManager().findFragmentByTag("tag_theaters_map_fragment");
        return map == null ? new android.widget.LinearLayout(screen) : (ViewGroup) ((ViewGroup) map.getChildFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    }

    private static int markers(TheatersActivity screen) {
        int markers = 0;
        for (int i = 0; i < map(screen).getChildCount(); i++) {
            markers += map(screen).getChildAt(i).findViewById(R.id.tv_theater_name_info_window) != null ? 1 : 0;
        }
        return markers;
    }

    /**
     * The map has a marker per theater, its camera on the device's location and then on a
     * searched zip; an info window opens the theater.
     */
    @Test
    public void theatersMapMarksTheatersAndOpensOne() throws Exception {
        saveLocation("10019", 40.7654, -73.9856);
        deviceLocation(true, 40.7612, -73.9777);
        final TheatersActivity screen = openTheatersFromHome();
        final View toggle = screen.findViewById(R.id.rl_change_view_container);
        waitFor(() -> Screens.reaches(toggle, "Map"));
        toggle.performClick();
        waitFor(() -> markers(screen) == 4 && Screens.reaches(toggle, "List"));
        // The camera on the device's location first.
        assertEquals("40.7612, -73.9777 (zoom 10.0)", ((TextView) map(screen).getChildAt(0)).getText().toString());

        typeZip(screen, "90028");
        waitFor(() -> markers(screen) == 2);
        // The camera on the nearest theater of the searched zip.
        assertEquals("34.1, -118.3268 (zoom 10.0)", ((TextView) map(screen).getChildAt(0)).getText().toString());
        View palace = map(screen).getChildAt(2);
        assertEquals("Hollywood Boulevard Palace", ((TextView) palace.findViewById(R.id.tv_theater_name_info_window)).getText().toString());
        palace.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TheaterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2005, ((Theater) detail.getParcelableExtra("theater")).getId());
    }

    /**
     * With a favourite, the map pins it with a heart and the other theaters apart, near a
     * saved zip and near the current location alike; each pin's window names its own theater and
     * opens it.
     */
    @Test
    public void mapPinsOfFavouritesAndOfTheCurrentLocation() throws Exception {
        saveLocation("10019", 40.7654, -73.9856);
        deviceLocation(true, 40.7612, -73.9777);
        final TheatersActivity zip = openTheatersFromHome();
        theaterRow(zip, 0).findViewById(R.id.iv_item_theater_heart).performClick();
        zip.findViewById(R.id.rl_change_view_container).performClick();
        waitFor(() -> markers(zip) == 4);
        assertPinsOpenTheirOwnTheaters(zip);

        // No zip saved: the theaters come from the current location's fix.
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setMyLocation(null);
        preferences.setIsCurrentLocationSelected(true);
        final TheatersActivity here = start(TheatersActivity.class, new Intent());
        here.findViewById(R.id.rl_change_view_container).performClick();
        // The map listens once connected, when its camera moves to the last fix; then a new fix comes.
        waitFor(() -> map(here).getChildCount() == 1);
        newFix(40.7612, -73.9777);
        waitFor(() -> markers(here) == 4);
        assertPinsOpenTheirOwnTheaters(here);
    }

    private static void assertPinsOpenTheirOwnTheaters(TheatersActivity screen) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < map(screen).getChildCount(); i++) {
            TextView name = (TextView) map(screen).getChildAt(i).findViewById(R.id.tv_theater_name_info_window);
            if (name != null) {
                assertTrue(name.getText() + " twice", names.add(name.getText().toString()));
                map(screen).getChildAt(i).performClick();
                assertEquals(name.getText().toString(), ((Theater) shadowOf(screen).getNextStartedActivity().getParcelableExtra("theater")).getName());
            }
        }
        assertEquals(4, names.size());
    }

    /** Mistakes the theaters screen checks for: a zip code with no theaters near it, a city the geocoder does not know. */
    @Test
    public void aZipWithoutTheatersAndAnUnknownCity() throws Exception {
        saveLocation("10019", 40.7654, -73.9856);
        final TheatersActivity screen = openTheatersFromHome();
        typeZip(screen, "82001");
        waitFor(() -> theaters(screen).isEmpty() && listShows(screen, R.string.no_theaters_near));

        typeZip(screen, "Atlantis");
        waitFor(() -> "Please check the zip you entered".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the list holds a notice (a view among its rows) that says the message. */
    private static boolean listShows(TheatersActivity screen, int message) {
        ListAdapter adapter = ((ListView) screen.findViewById(R.id.lv_theaters_list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof View && says((View) adapter.getItem(i), screen.getString(message))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view is visible and it, or a visible view inside it, shows the text. */
    private static boolean says(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (says(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A theater's movies today and tomorrow and on the five later dates; its menu keeps it
     * among the favourites, dials it and shows the way to it; a title opens the movie.
     */
    @Test
    public void theaterDetailShowsItsDatesAndMenu() throws Exception {
        saveLocation("10019", 40.7654, -73.9856);
        TheatersActivity screen = openTheatersFromHome();
        theaterRow(screen, 0).findViewById(R.id.rl_theater_item_container).performClick();
        final TheaterDetailActivity detail = follow(screen, TheaterDetailActivity.class);
        final RecyclerView today = showtimes(detail, 0);
        final RecyclerView tomorrow = showtimes(detail, 1);
        waitFor(() -> today.getAdapter() != null && tomorrow.getAdapter() != null && future(detail) != null
                && future(detail).getAdapter() != null && today.getChildCount() > 0);
        assertEquals(3, today.getAdapter().getItemCount());
        assertEquals(3, tomorrow.getAdapter().getItemCount());
        assertEquals(3, future(detail).getAdapter().getItemCount());
        detail.findViewById(R.id.ll_date_container_5).performClick();
        waitFor(() -> future(detail).getAdapter() != null && future(detail).getAdapter().getItemCount() == 3);

        Toolbar toolbar = (Toolbar) detail.findViewById(R.id.the_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertTrue(isFavourite(2004));
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        assertFalse(isFavourite(2004));
        toolbar.getMenu().performIdentifierAction(R.id.action_call, 0);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:(212) 555-0117", dial.getData().toString());
        toolbar.getMenu().performIdentifierAction(R.id.action_location, 0);
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals("geo:0,0?q=40.7657,-73.9826", directions.getData().toString());

        today.getChildAt(0).findViewById(R.id.tv_movie_title_theater_item).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(MovieDetailActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The notices of a theater's detail: a day with no movies says so, and so does the row of a
     * movie whose times have all passed today; neither shows where there is something to list.
     */
    @Test
    public void theaterDetailSaysWhenADayHasNothingToShow() throws Exception {
        // The device keeps the time of the Portland theaters, so a movie shown only at
        // midnight has passed today and is still ahead tomorrow.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        saveLocation("10019", 40.7654, -73.9856);
        final TheatersActivity screen = openTheatersFromHome();
        typeZip(screen, "97201");
        waitFor(() -> theaters(screen).size() == 2);

        theaterRow(screen, 0).findViewById(R.id.rl_theater_item_container).performClick();
        final TheaterDetailActivity midnight = follow(screen, TheaterDetailActivity.class);
        final RecyclerView today = showtimes(midnight, 0);
        final RecyclerView tomorrow = showtimes(midnight, 1);
        waitFor(() -> today.getChildCount() > 0 && tomorrow.getChildCount() > 0);
        assertTrue(says(today.getChildAt(0).findViewById(R.id.rl_no_showtimes), midnight.getString(R.string.showtimes_none_today)));
        assertEquals(View.GONE, tomorrow.getChildAt(0).findViewById(R.id.rl_no_showtimes).getVisibility());
        assertEquals(View.GONE, notice(today).getVisibility());

        // A theater whose only movie opens in three days: nothing today or in two days, then the movie.
        theaterRow(screen, 1).findViewById(R.id.rl_theater_item_container).performClick();
        final TheaterDetailActivity premieres = follow(screen, TheaterDetailActivity.class);
        final String none = premieres.getString(R.string.no_available_showtimes);
        waitFor(() -> says(notice(showtimes(premieres, 0)), none) && future(premieres) != null && says(notice(future(premieres)), none));
        premieres.findViewById(R.id.ll_date_container_2).performClick();
        waitFor(() -> future(premieres).getAdapter() != null && future(premieres).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, notice(future(premieres)).getVisibility());
    }

    /** The no-showtimes notice above a day's list. */
    private static View notice(RecyclerView showtimes) {
        return ((View) showtimes.getParent()).findViewById(R.id.ll_no_showtimes);
    }

    private static RecyclerView showtimes(TheaterDetailActivity detail, int type) {
        for (Fragment pager : detail.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
                if (fragment instanceof TheaterDetailMoviesShowtimesFragment && fragment.getArguments().getInt("type_show_time") == type) {
                    return (RecyclerView) fragment.getView().findViewById(R.id.rv_showtimes_theater_detail);
                }
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static RecyclerView future(TheaterDetailActivity detail) {
        for (Fragment pager : detail.getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : pager.getChildFragmentManager().getFragments()) {
                Fragment dates = fragment.isAdded() ? fragment.getChildFragmentManager().findFragmentByTag("future_date_fragment") : null;
                if (dates instanceof TheaterDetailFutureFragment && dates.getView() != null) {
                    return (RecyclerView) dates.getView().findViewById(R.id.rv_showtimes_theater_detail);
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
