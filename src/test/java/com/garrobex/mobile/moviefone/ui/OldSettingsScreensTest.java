package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.Movie;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** O5: the older version's search, location and settings screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsScreensTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void searchFindsTitlesAndRemembersTheTerm() throws Exception {
        SearchMovie search = Screens.build(SearchMovie.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.MovieSearchTermInput);

        // An empty search is refused with a hint.
        input.setText("  ");
        search.findViewById(R.id.MovieSearchGoButton).performClick();
        assertEquals(search.getString(R.string.enterValidSearchStr), ShadowToast.getTextOfLatestToast());

        input.setText("orbit ");
        search.findViewById(R.id.MovieSearchGoButton).performClick();
        ListView results = (ListView) search.findViewById(R.id.upcoming_listview);
        await(() -> results.getAdapter() != null && results.getAdapter().getCount() > results.getHeaderViewsCount());
        assertEquals("Orbit of Ashes", ((Movie) results.getAdapter().getItem(results.getHeaderViewsCount())).mTitle);

        // The term found something: the next visit lists it among the recent searches.
        search.finish();
        SearchMovie again = Screens.build(SearchMovie.class).setup().get();
        ListView recent = (ListView) again.findViewById(R.id.MovieSearchTermList);
        assertEquals("orbit", recent.getAdapter().getItem(0));
    }
    @Test
    public void locationTakesATypedZipOrTheCurrentPlaceOnceItsTheatersArrive() throws Exception {
        Globals.getConfigManager().getConfig();
        await(Globals.getConfigManager()::isInitialized);
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.setCurrentZipcode("10001");
        SharedPreferences history = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.garrobex.moviefone.location.history", Context.MODE_PRIVATE);
        history.edit().putString("ZIPCODES", "10001").commit();

        EditLocation edit = Screens.build(EditLocation.class).setup().get();
        ListView recent = (ListView) edit.findViewById(R.id.RecentLocations);
        assertEquals("10001", recent.getAdapter().getItem(1));
        EditText zip = (EditText) edit.findViewById(R.id.Location);

        // A zip with no theaters: the old zip comes back and the screen stays.
        zip.setText("99999");
        edit.findViewById(R.id.Search).performClick();
        await(() -> "10001".equals(manager.getCurrentZipcode()));
        assertFalse(edit.isFinishing());

        zip.setText("90028");
        edit.findViewById(R.id.Search).performClick();
        await(edit::isFinishing);
        assertEquals("90028", manager.getCurrentZipcode());
        assertEquals("90028,10001,", history.getString("ZIPCODES", null));

        // The current place: the device's fix, its zip looked up, then that zip's theaters.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7654);
        here.setLongitude(-73.9856);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        EditLocation current = Screens.build(EditLocation.class).setup().get();
        ((ListView) current.findViewById(R.id.RecentLocations)).performItemClick(null, 0, 0);
        await(current::isFinishing);
        assertEquals("10019", manager.getCurrentZipcode());
    }
}
