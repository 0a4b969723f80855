package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.Movie;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
