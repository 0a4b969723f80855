/*
 * Robolectric tests open the theater detail screen from an intent carrying THEATER_ID. They wait
 * for its movie list, change the date through the options menu, toggle the favourite and follow
 * the call and map actions. The test then opens one movie at that theater, building the next
 * screen from the intent the first one started, and checks its showtimes, ticket page and trailer.
 * Favourites live in the shared MovieFoneManager, which outlives a test, so that check compares
 * against the state read just before the click.
 */
package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.Movie;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older version's theater screens, started by their intents against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldTheaterScreensTest {

    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void theaterListsItsMoviesByDateAndOpensOneMovieThere() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TheaterDetailView.class)
                .putExtra(TheaterDetailView.THEATER_ID, "2001");
        TheaterDetailView theater = Screens.build(TheaterDetailView.class, intent).setup().get();
        ListView movies = (ListView) theater.findViewById(R.id.movieShowtimesList);
        // Header rows are counted once; movies start at that position, both for waiting and for
        // picking the first one.
        int headers = movies.getHeaderViewsCount();
        await(() -> movies.getAdapter().getCount() > headers);
        assertEquals("Chelsea Stadium 9", ((Button) theater.findViewById(R.id.theaterDetailName)).getText().toString());

        // Another date: asked again, the list comes back for it.
        theater.onOptionsItemSelected(new RoboMenuItem(3)); // THEATER_CHANGE_DATE
        // The date dialog's second entry is clicked, and the screen asks the server again for that
        // date.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        await(() -> movies.getAdapter().getCount() > headers);

        // The name toggles the favourite (the app's managers outlive a test, so it may be one already).
        boolean favourite = Globals.getMovieFoneManager().isFavoriteTheater("2001");
        theater.findViewById(R.id.theaterDetailName).performClick();
        assertEquals(!favourite, Globals.getMovieFoneManager().isFavoriteTheater("2001"));
        theater.onOptionsItemSelected(new RoboMenuItem(0)); // THEATER_CALL
        // The call action starts an intent whose data is a tel: URI built from the theater's phone
        // number.
        assertEquals("tel:(212) 555-0141", shadowOf(theater).getNextStartedActivity().getData().toString());
        theater.onOptionsItemSelected(new RoboMenuItem(1)); // THEATER_LOCATE
        // The map intent's data holds the theater's street in its Uri.encode form, so the test
        // encodes it the same way before searching.
        assertTrue(shadowOf(theater).getNextStartedActivity().getData().toString().contains(Uri.encode("260 W 23rd St")));

        // One movie at this theater: its showtimes, a ticket page and its trailer.
        Movie first = (Movie) movies.getAdapter().getItem(headers);
        // The click uses the adapter position, headers included, matching the item read just
        // before.
        movies.performItemClick(null, headers, 0);
        Intent one = shadowOf(theater).getNextStartedActivity();
        TheaterMovieDetailView detail = Screens.build(TheaterMovieDetailView.class, one).setup().get();
        assertEquals(first.mTitle, ((TextView) detail.findViewById(R.id.Title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.showtimeContent)).getText().length() > 0);
        detail.findViewById(R.id.movieTicketing).performClick();
        // The ticket address is made from the theater id followed by the movie's mMovieId.
        assertEquals("http://www.movies.example/tickets/2001/" + first.mMovieId,
                shadowOf(detail).getNextStartedActivity().getData().toString());
        Button trailer = (Button) detail.findViewById(R.id.movieTrailer);
        // The trailer button stays disabled until the movie's trailer has loaded, so the test
        // waits before clicking.
        await(trailer::isEnabled);
        trailer.performClick();
        assertEquals(TrailerView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
