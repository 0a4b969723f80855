/*
 * Robolectric tests that start the home screen against the StandInServer rule and check its movie
 * cards, location cards, toolbar menu and top banner. startHome builds MainActivity with the
 * location dialog turned off, then idles the main looper until the server's answers have filled
 * the cards and the banner. card finds the grid of movies inside one card's container. Saved
 * preferences and the SQLite favourites table persist between launches within a test, so a test
 * can write them and then start home again to see them. The first-launch test instead builds home
 * with the dialog shown and drives it with the TheatersTest helpers.
 */
package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.models.Address;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Home (MainActivity) as the launcher leaves it: its cards, menus and banner against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final StandInServer server = new StandInServer();

    /**
     * Polls at most 200 times, 50 ms apart, and returns even if the condition never holds; the
     * callers' assertions then fail. The in-theaters card is not in the condition, so it relies on
     * the settle rounds below.
     */
    private static MainActivity startHome() throws InterruptedException {
        MainActivity home = Screens.build(MainActivity.class,
                new Intent().putExtra("showlocationdialog", false)).setup().get();
        // Waits (at most 10 s) for the server's answers: the movie cards and the banner.
        for (int i = 0; i < 200 && !(card(home, R.id.rl_top_box_container).getAdapter().getItemCount() > 0
                && card(home, R.id.rl_coming_soon_container).getAdapter().getItemCount() > 0
                && ((AOLBannerView) home.findViewById(R.id.top)).getChildCount() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // About one more second of idling after the condition holds lets work posted by the filled
        // cards run before a test reads the views.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return home;
    }

    private static RecyclerView card(MainActivity home, int container) {
        // Each card container holds its own rv_grid_movies, so the search starts from the
        // container. Searching from the activity would return the first such grid in the layout.
        return (RecyclerView) home.findViewById(container).findViewById(R.id.rv_grid_movies);
    }

    /** The three movie cards fill from the server; see more opens the grid of that card's type. */
    @Test
    public void movieCardsFillAndSeeMoreOpensTheGrid() throws Exception {
        MainActivity home = startHome();
        assertTrue(card(home, R.id.rl_in_theaters_container).getAdapter().getItemCount() > 0);
        assertTrue(card(home, R.id.rl_coming_soon_container).getAdapter().getItemCount() > 0);
        assertTrue(card(home, R.id.rl_top_box_container).getAdapter().getItemCount() > 0);
        home.findViewById(R.id.rl_coming_soon_container).findViewById(R.id.ll_see_more_container).performClick();
        Intent grid = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieGridActivity.class.getName(), grid.getComponent().getClassName());
        // Pins the card type that the coming soon card's see more puts in the grid's intent.
        assertEquals(2, grid.getIntExtra("type_card", -1));
    }

    /** My theaters from SQLite (empty: its prompt); near me and playing near me from the saved zip. */
    @Test
    public void locationCardsFollowFavouritesAndTheSavedZip() throws Exception {
        MainActivity home = startHome();
        View myTheaters = home.findViewById(R.id.rl_my_theaters_container);
        // The favourites table is still empty here, so the my theaters card shows its prompt.
        assertEquals(View.VISIBLE, myTheaters.findViewById(R.id.ll_no_favorites_theaters).getVisibility());

        // The server day and the saved zip have to be in place before the second launch, because
        // home reads them when it is created.
        TheatersTest.allNightTheatersDay();
        TheatersTest.saveLocation("89109", 36.1215, -115.1739);
        Theater theater = new Theater();
        theater.setId(4242);
        theater.setName("Favourite Cinema");
        Address address = new Address();
        address.setStreet("1 Main St");
        address.setCity("New York");
        address.setState("NY");
        address.setPostalCode("10001");
        theater.setAddress(address);
        theater.setLatitude(40.75f);
        theater.setLongitude(-73.99f);
        theater.setMiles("0.5");
        // The theater goes straight into the SQLite table that the my theaters card lists, with
        // its address, coordinates and distance filled so its item can bind.
        MyTheatersDataSource dataSource = new MyTheatersDataSource(home);
        dataSource.open();
        dataSource.saveMyTheater(theater);
        dataSource.close();

        // A new MainActivity is needed because the first one read the table while it was still
        // empty.
        home = startHome();
        myTheaters = home.findViewById(R.id.rl_my_theaters_container);
        assertEquals(View.GONE, myTheaters.findViewById(R.id.ll_no_favorites_theaters).getVisibility());
        RecyclerView favourites = card(home, R.id.rl_my_theaters_container);
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Favourite Cinema", ((TextView) favourites.getChildAt(0)
                .findViewById(R.id.tv_item_theater_name)).getText().toString());
        assertTrue(card(home, R.id.rl_theaters_near_me_container).getAdapter().getItemCount() > 0);
        assertTrue(card(home, R.id.rl_playing_near_container).getAdapter().getItemCount() > 0);
    }

    /**
     * On launch 1: "Use my location", then a fix arrives; its zip, found by the geocoder, reaches
     * the location cards, which show what is near the fix.
     */
    @Test
    public void launchOneShowsTheCardsNearTheFix() throws Exception {
        TheatersTest.allNightTheatersDay();
        TheatersTest.deviceLocation(true, 0, 0);
        // With showlocationdialog true, the launch shows the location dialog. The two clicks
        // choose the device location and allow the follow-up prompt, and newFix then delivers the
        // coordinates.
        final MainActivity home = Screens.build(MainActivity.class,
                new Intent().putExtra("showlocationdialog", true)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_location_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_location_prompt_allow).performClick();
        TheatersTest.newFix(36.1215, -115.1739);
        final RecyclerView near = card(home, R.id.rl_theaters_near_me_container);
        TheatersTest.waitFor(() -> near.getAdapter().getItemCount() > 0
                && card(home, R.id.rl_playing_near_container).getAdapter().getItemCount() > 0);
        // The zip saved in Preferences is the one geocoded from the fix, not one set by the test.
        assertEquals("89109", new Preferences(home).getMyLocation());
        assertEquals("Strip All-Night Cinema", ((TextView) near.getChildAt(0).findViewById(R.id.tv_item_theater_name)).getText().toString());
    }

    /** The menu opens my location, my theaters and settings; mPoints reaches SessionM. */
    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        MainActivity home = startHome();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        int[] items = {R.id.action_my_location, R.id.action_my_theaters, R.id.action_settings};
        Class<?>[] screens = {MyLocationActivity.class, MyTheatersActivitySettings.class, SettingsActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Flag 0 runs the item's handler as a tap would. Each started intent is taken by
            // getNextStartedActivity, so the next pass sees only its own.
            toolbar.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Clearing the log makes get(0) the first SessionM line written by the mPoints action.
        ShadowLog.clear();
        toolbar.getMenu().performIdentifierAction(R.id.action_m_points, 0);
        assertTrue(ShadowLog.getLogsForTag("SessionM").get(0).msg.startsWith("presentActivity PORTAL"));
    }

    /** The manifest names MainActivity, so its top banner loads an ad through the ad helper. */
    @Test
    public void bannerLoadsThroughTheAdHelper() throws Exception {
        MainActivity home = startHome();
        AOLBannerView top = (AOLBannerView) home.findViewById(R.id.top);
        assertEquals(View.VISIBLE, top.getVisibility());
        // The banner gets a child only once an ad view has been added, so a count above zero shows
        // the load finished.
        assertTrue(top.getChildCount() > 0);
    }
}
