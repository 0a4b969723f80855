/*
 * Robolectric test of the tabbed home screen, run with the PlatformTabs shadows so that the
 * platform's TabActivity and TabHost build real tabs. It seeds a zip history and launches the home
 * screen. It then visits each tab, waiting for each list to fill from the StandInServer rule. The
 * file also defines await, which the other screen tests import to wait for background answers by
 * repeatedly idling the main looper.
 */
package com.garrobex.mobile.moviefone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.data.NewsData;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.data.Trailer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.function.BooleanSupplier;

/** The older version's tabbed home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlatformTabs.PlatformTabActivity.class, PlatformTabs.PlatformTabHost.class, PlatformTabs.PlatformTabSpec.class})
public class SimpleTabViewTest {

    // JUnit creates a new test object for each method, so the single test here gets its own rule
    // instance.
    @Rule
    public final StandInServer server = new StandInServer();

    /** Waits, running the main looper, until the answers of the background transactions have arrived. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // A 15 second deadline. The condition is checked first, so await returns at once if it
        // already holds. Each pass runs the tasks queued on the main looper, where answers are
        // delivered, then sleeps 20 ms to let background threads progress. A condition that never
        // holds fails the test with "timed out" after roughly 750 passes.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void splashThenFiveTabsListNearTheSavedZip() throws Exception {
        // The history is written before the screen is built. The first zip in the list, 10001, is
        // the one the movie tab lists near and shows in its header.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garrobex.moviefone.location.history", Context.MODE_PRIVATE)
                .edit().putString("ZIPCODES", "10001,90028").commit();
        // Built with Robolectric.buildActivity directly; launching it starts the splash screen,
        // which is the first activity it starts.
        SimpleTabView home = Robolectric.buildActivity(SimpleTabView.class).setup().get();

        Intent splash = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());

        // Movies in theaters near the newest saved zip, under the location header; sorted by name.
        ListView movies = (ListView) home.findViewById(R.id.movies_listview);
        // At least two movies are needed, so the sort check below compares at least one pair.
        await(() -> movies.getAdapter().getCount() > 1);
        assertTrue(((TextView) home.findViewById(R.id.listview_header_label)).getText().toString().contains("10001"));
        // The menu item sorts immediately, so the adapter is read again right after, without
        // waiting.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.submenu_sort_name));
        ListAdapter list = movies.getAdapter();
        // Each adjacent pair must be in order ignoring case, so "alpha" before "Beta" passes.
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(((Movie) list.getItem(i - 1)).mTitle.compareToIgnoreCase(((Movie) list.getItem(i)).mTitle) <= 0);
        }

        TabHost tabs = home.getTabHost();
        // Switching tabs is enough to make a tab fetch its list; the first coming-soon movie must
        // be in the STATE_COMING state.
        tabs.setCurrentTab(SimpleTabView.COMINGSOON_TAB_INDEX);
        ListView upcoming = (ListView) home.findViewById(R.id.upcoming_listview);
        await(() -> upcoming.getAdapter().getCount() > 1);
        Movie soon = (Movie) upcoming.getAdapter().getItem(0);
        assertEquals(Movie.STATE_COMING, soon.mState);

        tabs.setCurrentTab(SimpleTabView.THEATER_TAB_INDEX);
        TheaterListing theaterTab = (TheaterListing) home.findViewById(R.id.tab_theaters);
        ListView theaters = (ListView) theaterTab.findViewById(R.id.theaters_listview);
        await(() -> theaters.getAdapter() != null && theaters.getAdapter().getCount() > 0);
        // Shown again once the list has expired, the tab asks for it again.
        theaterTab.setLastRefresh(0);
        theaterTab.onDisplay();
        await(() -> theaterTab.getLastRefresh() > 0);
        for (int i = 0; i < theaters.getAdapter().getCount(); i++) {
            Object theater = theaters.getAdapter().getItem(i);
            assertEquals("NY", ((Theater) theater).mState);
            // The distance, already to a tenth of a mile, shows as it is.
            assertEquals(Double.parseDouble(((Theater) theater).mDistance) + " mi", ((TextView) theaters.getAdapter()
                    .getView(i, null, theaters).findViewById(R.id.Miles)).getText().toString());
        }

        tabs.setCurrentTab(SimpleTabView.TRAILER_TAB_INDEX);
        ListView trailers = (ListView) home.findViewById(R.id.trailers_listview);
        await(() -> trailers.getAdapter().getCount() > 0);
        // The first trailer must offer more than one bitrate URL.
        assertTrue(((Trailer) trailers.getAdapter().getItem(0)).mBitrateUrls.size() > 1);

        tabs.setCurrentTab(SimpleTabView.NEWS_TAB_INDEX);
        ListView news = (ListView) home.findViewById(R.id.news_listview);
        await(() -> news.getAdapter().getCount() > 0);
        // The news tab's first item is matched by its title.
        assertEquals("Orbit of Ashes Tops the Weekend Box Office", ((NewsData) news.getAdapter().getItem(0)).mTitle);
    }
}
