/*
 * Drives the location features from home through to saved Preferences against the stub server. It
 * relies on TheatersTest's static helpers to set the device location, save a location, build home,
 * follow the activity a screen started and poll until a condition holds. The test object
 * subscribes to the Otto bus only around one click and counts ZipCodeChanged events. Each test
 * rebuilds home, and the StandInServer rule closes the screens afterwards so none of them still
 * hears the bus.
 */
package com.garrobex.mobile.moviefone.activities;

import static com.garrobex.mobile.moviefone.activities.TheatersTest.deviceLocation;
import static com.garrobex.mobile.moviefone.activities.TheatersTest.follow;
import static com.garrobex.mobile.moviefone.activities.TheatersTest.home;
import static com.garrobex.mobile.moviefone.activities.TheatersTest.installSmsApp;
import static com.garrobex.mobile.moviefone.activities.TheatersTest.saveLocation;
import static com.garrobex.mobile.moviefone.activities.TheatersTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.garrobex.mobile.moviefone.eventbus.ZipCodeChanged;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.Preferences;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My location, my theaters and the theater picker of movie detail, reached from home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule
    public final StandInServer server = new StandInServer();
    /**
     * Counts only while this object is registered on the bus; JUnit makes a new object for each
     * test, so it starts at zero.
     */
    private int zipCodeChanges;

    @Before
    public void setUp() throws Exception {
        // A default SMS app, set up before each test for the screens that look one up.
        installSmsApp();
    }

    /**
     * performIdentifierAction fires the toolbar menu item as a tap would; follow then builds the
     * screen it started, which has to be of the given class.
     */
    private static <T extends android.app.Activity> T fromMenu(MainActivity home, int item, Class<T> screen) {
        ((Toolbar) home.findViewById(R.id.the_toolbar)).getMenu().performIdentifierAction(item, 0);
        return follow(home, screen);
    }

    @Subscribe
    public void zipCodeChanged(ZipCodeChanged event) {
        zipCodeChanges++;
    }

    /**
     * A zip code searched through the geocoder is chosen and saved (Preferences, recent
     * searches) and posted; the current location resolves to its zip code.
     */
    @Test
    public void myLocationSavesASearchedZipOrTheCurrentLocation() throws Exception {
        // Location is on, with the device at these coordinates.
        deviceLocation(true, 40.7506, -73.9972);
        final MyLocationActivity screen = fromMenu(home(), R.id.action_my_location, MyLocationActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_my_location_search);
        ((SearchView) ((Toolbar) screen.findViewById(R.id.the_toolbar)).getMenu()
                .findItem(R.id.action_search_my_location).getActionView()).setQuery("90028", true);
        // Search results arrive asynchronously, so this waits for exactly one row for 90028.
        waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0)).startsWith("90028"));
        assertEquals("90028 - Los Angeles, CA", text(list.getChildAt(0)));
        final View searched = list.getChildAt(0).findViewById(R.id.ll_zip_code_container);
        // reaches needs the container shown, with a width and height, and holding the text, so the
        // click lands as a finger's would.
        waitFor(() -> Screens.reaches(searched, "90028 - Los Angeles, CA"));
        // Registering only around the click makes the count cover this click alone; finally
        // unregisters even if the click throws, so this object is not left on the shared bus.
        BusProvider.getInstance().register(this);
        try {
            searched.performClick();
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(1, zipCodeChanges);
        assertTrue(screen.isFinishing());
        Preferences preferences = new Preferences(screen);
        assertEquals("90028", preferences.getMyLocation());
        assertEquals("90028 - Los Angeles, CA", preferences.getMyLocationAddress());
        // Saved latitude for 90028, compared within 1e-4.
        assertEquals(34.0998, preferences.getLatitude(), 1e-4);
        assertFalse(preferences.getIsCurrentLocationSelected());

        // The recent search comes back under the current location, which resolves to 10001.
        final MyLocationActivity again = fromMenu(home(), R.id.action_my_location, MyLocationActivity.class);
        final RecyclerView recent = (RecyclerView) again.findViewById(R.id.rv_my_location_search);
        // Two rows: the current location always comes first, then the recent search.
        waitFor(() -> recent.getChildCount() == 2);
        assertEquals("Current Location", text(recent.getChildAt(0)));
        assertEquals("90028 - Los Angeles, CA", text(recent.getChildAt(1)));
        final View current = recent.getChildAt(0).findViewById(R.id.ll_zip_code_container);
        waitFor(() -> Screens.reaches(current, "Current Location"));
        current.performClick();
        // Resolving the current location to a zip is asynchronous, so this polls; the searched zip
        // closed the screen at once.
        waitFor(() -> again.isFinishing());
        assertEquals("10001", preferences.getMyLocation());
        assertEquals("10001 - New York, NY", preferences.getMyLocationAddress());
        assertTrue(preferences.getIsCurrentLocationSelected());
    }

    /** Location turned off: the current location row says so instead of looking for a fix. */
    @Test
    public void currentLocationWithLocationOff() throws Exception {
        // Location is off; the coordinates are not used.
        deviceLocation(false, 0, 0);
        MyLocationActivity screen = fromMenu(home(), R.id.action_my_location, MyLocationActivity.class);
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_my_location_search);
        // Only the current location row, because this test made no searches.
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.ll_zip_code_container).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("location services is disabled"));
        // The screen stays open behind the dialog.
        assertFalse(screen.isFinishing());
    }

    /**
     * With no location saved, my theaters sends the user to my location first; with one, it
     * adds theaters through the theaters screen and lists them.
     */
    @Test
    public void myTheatersAddsFavouritesThroughTheTheatersScreen() throws Exception {
        deviceLocation(false, 0, 0);
        // No location saved yet: location is off and nothing was searched, so the list is empty.
        MyTheatersActivitySettings empty = fromMenu(home(), R.id.action_my_theaters, MyTheatersActivitySettings.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_no_favorite_theaters).getVisibility());
        empty.findViewById(R.id.ll_see_more_container).performClick();
        // With no location, See more sends the user to my location rather than to the theaters
        // screen.
        assertEquals(MyLocationActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        saveLocation("10019", 40.7654, -73.9856);
        final MyTheatersActivitySettings settings = fromMenu(home(), R.id.action_my_theaters, MyTheatersActivitySettings.class);
        settings.findViewById(R.id.ll_see_more_container).performClick();
        final TheatersActivity theaters = follow(settings, TheatersActivity.class);
        final ListView list = (ListView) theaters.findViewById(R.id.lv_theaters_list);
        // The list mixes theaters with other entries, so the loop below takes the first entry that
        // is a Theater.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItem(i) instanceof Theater) {
                // getView builds a fresh row for that position, so its heart can be tapped whether
                // or not it is on screen.
                list.getAdapter().getView(i, null, list).findViewById(R.id.iv_item_theater_heart).performClick();
                break;
            }
        }
        RecyclerView favourites = (RecyclerView) settings.findViewById(R.id.rv_my_theaters);
        // The settings screen, still open behind, now lists the one favourite.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals(View.GONE, settings.findViewById(R.id.ll_no_favorite_theaters).getVisibility());

        // Its heart takes the last favourite away: the list empties and says so.
        RecyclerView.ViewHolder row = favourites.getAdapter().createViewHolder(favourites, favourites.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter) favourites.getAdapter()).bindViewHolder(row, 0);
        // The row was bound by hand from the adapter, so its heart is clickable even before the
        // list lays it out.
        row.itemView.findViewById(R.id.iv_item_theater_heart).performClick();
        assertEquals(0, favourites.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_no_favorite_theaters).getVisibility());
    }

    /**
     * Movie detail's theater picker lists the theaters near the saved zip, near a typed zip
     * or near the current location; the one picked is kept for movie detail.
     */
    @Test
    public void editTheaterPicksTheFavouriteForMovieDetail() throws Exception {
        // Saved location 10019, with the device in Los Angeles; the current-location choice later
        // resolves to 90028.
        saveLocation("10019", 40.7654, -73.9856);
        deviceLocation(true, 34.0998, -118.3267);
        final MainActivity home = home();
        final RecyclerView posters = (RecyclerView) home.findViewById(R.id.rl_in_theaters_container).findViewById(R.id.rv_grid_movies);
        // The posters load asynchronously; this waits until there is at least one.
        waitFor(() -> posters.getAdapter().getItemCount() > 0);
        // The first poster as its row shows it (bound here: the card may not be laid out yet).
        RecyclerView.ViewHolder first = posters.getAdapter().createViewHolder(posters, posters.getAdapter().getItemViewType(0));
        ((RecyclerView.Adapter) posters.getAdapter()).bindViewHolder(first, 0);
        first.itemView.findViewById(R.id.iv_movie_poster_grid).performClick();
        final MovieDetailActivity movie = follow(home, MovieDetailActivity.class);
        waitFor(() -> Screens.reaches(movie.findViewById(R.id.changefavourite), "Change"));
        movie.findViewById(R.id.changefavourite).performClick();
        final EditTheaterActivity edit = follow(movie, EditTheaterActivity.class);
        final ListView list = (ListView) edit.findViewById(R.id.lv_theaters_list);
        // names joins theater names in list order, so startsWith checks the first two.
        waitFor(() -> names(list).startsWith("West 57th Screening Rooms, Columbus Circle 12"));
        // Position 1 counts theaters only: for entries [header, A, B] it picks B, at adapter index
        // 2.
        final View columbus = shown(list, 1).findViewById(R.id.rl_theater_item_container);
        waitFor(() -> Screens.reaches(columbus, "Columbus Circle 12"));
        columbus.performClick();
        Preferences preferences = new Preferences(edit);
        // The picked theater is stored with its id and its name.
        assertEquals(2003, preferences.getTheaterSelected().getId());
        assertEquals("Columbus Circle 12", preferences.getTheaterName());

        EditText zip = (EditText) edit.findViewById(R.id.search_zip_edit_theater);
        zip.setText("10001");
        // The Done action runs the search for the typed zip.
        zip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> names(list).startsWith("Penn Plaza Cinemas"));

        // The current location (the first of the recent searches) is near 90028.
        zip.performClick();
        // The popup of recent searches is read through its field, which this same-package test can
        // reach.
        waitFor(() -> edit.mListPopupWindow.isShowing());
        // Item 0 is the current location, the first of the recent searches.
        edit.mListPopupWindow.performItemClick(0);
        // equals, not startsWith: near 90028 the list holds exactly these two theaters.
        waitFor(() -> names(list).equals("Vine Street Twin, Hollywood Boulevard Palace"));
        // The zip field takes the zip the current location resolved to.
        assertEquals("90028", zip.getText().toString());
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_zip_code_name)).getText().toString();
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        // A list with no adapter yet gives an empty string, which waitFor treats as not ready.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Theater) {
                // The separator goes only between names, so one theater yields just its name.
                names.append(names.length() > 0 ? ", " : "").append(((Theater) list.getAdapter().getItem(i)).getName());
            }
        }
        return names.toString();
    }

    /** The row of the list's position'th theater, as the list shows it. */
    private static View shown(ListView list, int position) {
        // Counts down position only on Theater entries and returns the row at the matching adapter
        // index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Theater && position-- == 0) {
                // ListView children cover only the visible rows, so the adapter index is shifted
                // by the first visible position; getChildAt gives null for a row scrolled off.
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        // Reached when the list holds fewer theaters than position plus one.
        throw new AssertionError("no such row");
    }
}
