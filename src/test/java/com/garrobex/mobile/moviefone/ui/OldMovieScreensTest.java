/*
 * Drives the older movie screens in Robolectric against the server rule's data: movie detail,
 * celebrity page, near showtimes, and ticketing through a partner switched on in the served
 * config. Each screen is started from an intent carrying an id extra, its views are clicked, and
 * the intents it starts are read from its shadow instead of being launched, with the next screen
 * built from that intent when its content matters. Dialog choices are made with clickOnItem on the
 * latest AlertDialog. The managers and config are global and outlive a test, so tests log out,
 * read the favourite state before toggling it, and switch the partner off again after use.
 */
package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.data.Theater;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.ui.gallery.GalleryView;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.List;

import stubs.server.SocialRoutes;

/** The older version's movie screens, started by their intents against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldMovieScreensTest {

    /**
     * Each test gets a fresh server rule that answers the app's network requests.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void movieDetailShowsTheMovieAndOpensItsPages() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.requestMovieDetails("1001");
        // requestMovieDetails only starts the fetch, and the detail screen reads the movie from
        // the manager, so the test waits first.
        await(() -> manager.getMovieDetail("1001") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailView.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1001");
        MovieDetailView detail = Screens.build(MovieDetailView.class, intent).setup().get();
        assertEquals("The Quiet Harbor", ((TextView) detail.findViewById(R.id.Title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.synopsis)).getText().toString().startsWith("A retired ferry captain"));

        // The cast, expanded; a name opens the celebrity's page.
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.movie_detail_list);
        // Group 0 holds the cast; its first child is the first billed cast member.
        CelebrityData star = (CelebrityData) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Helen Marsh", star.getName());
        // With group 0 expanded, its group row sits right after the header views and its first
        // child follows, so header count + 1 clicks the first cast member.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent celebrity = shadowOf(detail).getNextStartedActivity();
        assertEquals(CelebrityInfoActivity.class.getName(), celebrity.getComponent().getClassName());
        // The celebrity page is opened with the celebrity's id, not a name.
        assertEquals("helen-marsh", celebrity.getStringExtra(MovieHeaderView.CELEBRITY_ID));

        // The trailer button waits for the movie's trailer.
        Button trailer = (Button) detail.findViewById(R.id.movieTrailer);
        // The trailer button stays disabled until the movie's trailer has arrived, so the test
        // waits for it to enable before clicking.
        await(trailer::isEnabled);
        trailer.performClick();
        assertEquals(TrailerView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.invite_friends).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("1001", invite.getStringExtra(MovieDetailView.MOVIE_ID));

        // Share by e-mail: the movie's title in the subject.
        detail.findViewById(R.id.share).performClick();
        // In the share dialog, item 1 is e-mail and item 0, used below, is the social network.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("The Quiet Harbor"));

        // Share on the social network: the stand-in's account signs in, the movie is posted, the success dialog shows.
        try {
            detail.findViewById(R.id.share).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
            // String.valueOf turns a dialog with no message into the text null instead of
            // throwing, so the wait keeps polling until the success message appears.
            await(() -> detail.getString(R.string.successful_post_to_fb)
                    .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // The post's attachment is a JSON string, so the title is matched as a substring of
            // its name field.
            assertTrue(SocialRoutes.POSTS.values().stream()
                    .anyMatch(post -> post.get("attachment").contains("\"name\":\"The Quiet Harbor")));
        } finally {
            // The social manager is global, so logging out keeps later tests from starting signed
            // in, even when an assertion fails.
            Globals.getFacebookManager().logout();
        }
    }
    @Test
    public void celebrityShowsBioFilmographyAndPhotos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CelebrityInfoActivity.class)
                .putExtra(MovieHeaderView.CELEBRITY_ID, "helen-marsh");
        CelebrityInfoActivity celebrity = Screens.build(CelebrityInfoActivity.class, intent).setup().get();
        ListView films = (ListView) celebrity.findViewById(R.id.film_list);
        // The filmography arrives asynchronously; the wait needs at least one film row past the
        // header views before reading the page.
        await(() -> films.getAdapter() != null && films.getAdapter().getCount() > films.getHeaderViewsCount());
        assertEquals("Helen Marsh", ((TextView) celebrity.findViewById(R.id.name)).getText().toString());
        assertEquals("Mar 14, 1971", ((TextView) celebrity.findViewById(R.id.dateOfBirth)).getText().toString());
        assertTrue(((TextView) celebrity.findViewById(R.id.bioDesc)).getText().toString().startsWith("Helen Marsh began"));

        // A film not yet fetched is fetched, then opens its movie page.
        films.performItemClick(null, films.getHeaderViewsCount(), 0);
        // The film's details are fetched first and the movie screen is started only afterwards, so
        // the test waits for a started intent.
        await(() -> shadowOf(celebrity).peekNextStartedActivity() != null);
        Intent movie = shadowOf(celebrity).getNextStartedActivity();
        assertEquals(MovieDetailView.class.getName(), movie.getComponent().getClassName());
        // The movie's details must already be in the manager when its screen is opened.
        assertTrue(Globals.getMovieFoneManager().getMovieDetail(movie.getStringExtra(MovieDetailView.MOVIE_ID)) != null);

        // "More" shows the whole biography.
        celebrity.findViewById(R.id.more).performClick();
        // The movie intent was already taken from the queue, so the next started intent is the
        // biography's.
        BiographyDetailActivity bio = Screens.build(BiographyDetailActivity.class, shadowOf(celebrity).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) bio.findViewById(R.id.biographyDetail)).getText().toString().endsWith("character-driven dramas."));

        // The photos link opens the gallery; a photo shows its caption.
        TextView photos = (TextView) celebrity.findViewById(R.id.photosLabel);
        await(() -> Screens.reaches(photos, "Photos (3)"));
        assertTrue(Screens.reaches(photos, "Photos (3)"));
        photos.performClick();
        GalleryView gallery = Screens.build(GalleryView.class, shadowOf(celebrity).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) gallery.findViewById(R.id.galleryGrid);
        // The gallery's grid holds the same three photos the label counts.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Photos (3)", ((TextView) gallery.findViewById(R.id.galleryCaption)).getText().toString());
        // Clicking the first photo replaces the gallery caption with that photo's caption.
        grid.performItemClick(null, 0, 0);
        assertEquals("At the premiere of The Quiet Harbor", ((TextView) gallery.findViewById(R.id.galleryCaption)).getText().toString());
    }
    /** The near showtimes of movie 1002 around 10001, once its theaters are listed. */
    private static NearShowtimesView nearShowtimes() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        // The zip code decides which theaters the near showtimes are listed for.
        manager.setCurrentZipcode("10001");
        manager.requestMovieDetails("1002");
        await(() -> manager.getMovieDetail("1002") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearShowtimesView.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1002");
        NearShowtimesView near = Screens.build(NearShowtimesView.class, intent).setup().get();
        ListView theaters = (ListView) near.findViewById(R.id.theaters_listview);
        // The helper returns only once at least one theater row is past the headers, so callers
        // can read the nearest theater at position headers.
        await(() -> theaters.getAdapter() != null && theaters.getAdapter().getCount() > theaters.getHeaderViewsCount());
        return near;
    }

    @Test
    public void nearShowtimesListsTheClosestTheatersAndATheatersShowtimes() throws Exception {
        NearShowtimesView near = nearShowtimes();
        ListView theaters = (ListView) near.findViewById(R.id.theaters_listview);
        int headers = theaters.getHeaderViewsCount();
        // The nearest theater comes first, at the first position after the headers.
        assertEquals("Penn Plaza Cinemas", ((Theater) theaters.getAdapter().getItem(headers)).mTitle);

        // Another date: asked again, the list comes back for it.
        near.onOptionsItemSelected(new RoboMenuItem(3)); // CHANGE_DATE
        // The date dialog's item 1 is the next day, as the partner test's date check confirms.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        await(() -> theaters.getAdapter().getCount() > headers);

        // A theater selling tickets: its showtimes, with the ticket link once its details arrive.
        theaters.performItemClick(null, headers + 1, 0);
        assertEquals("Chelsea Stadium 9", ((Button) near.findViewById(R.id.theaterDetailName)).getText().toString());
        Button ticket = (Button) near.findViewById(R.id.movieTicketing);
        // The ticket button becomes visible only after the theater's details arrive, so the test
        // waits before clicking it.
        await(() -> ticket.getVisibility() == View.VISIBLE);
        ticket.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(near).getNextStartedActivity().getAction());

        // The name toggles the favourite (the app's managers outlive a test, so it may be one already).
        MovieFoneManager manager = Globals.getMovieFoneManager();
        // The favourite state persists across tests, so the test reads it first and checks that
        // the click flips it.
        boolean favourite = manager.isFavoriteTheater("2001");
        near.findViewById(R.id.theaterDetailName).performClick();
        assertEquals(!favourite, manager.isFavoriteTheater("2001"));
        near.onOptionsItemSelected(new RoboMenuItem(0)); // THEATER_CALL
        assertEquals(Intent.ACTION_DIAL, shadowOf(near).getNextStartedActivity().getAction());
        near.onOptionsItemSelected(new RoboMenuItem(1)); // THEATER_LOCATE
        assertTrue(shadowOf(near).getNextStartedActivity().getData().toString().contains("260"));
    }
    @Test
    public void withTheTicketPartnerOnTheatersAndNearShowtimesComeFromThePartner() throws Exception {
        // The partner settings sit inside the config JSON the server returns, so changing this
        // object changes what the app will fetch.
        JsonObject partner = server.get().data.getAsJsonObject("oldAppConfig").getAsJsonObject("fandango");
        partner.addProperty("affiliate_id", "mf01");
        // The URL is a template: its a placeholder becomes the affiliate id and its d placeholder
        // the chosen date in yyyy-MM-dd form.
        partner.addProperty("android_ticket_url", "http://tickets.example/buy?a=aaaaa&t=AAAAA&m=99999&d=yyyy-MM-dd");
        servePartner(partner, true);

        // The home's theaters near the zip, nearest first.
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.setCurrentZipcode("10001");
        // The wait compares list identity, so it ends only when the manager replaces its theater
        // list with a new one.
        List<Theater> before = manager.getTheaters();
        manager.requestMovieListing(0);
        await(() -> manager.getTheaters() != before);
        // With the partner on, the home's theaters still come nearest first.
        assertEquals("Penn Plaza Cinemas", manager.getTheaters().get(0).mTitle);

        // A movie's near showtimes; a theater selling tickets links to the partner's page for it.
        NearShowtimesView near = nearShowtimes();
        ListView theaters = (ListView) near.findViewById(R.id.theaters_listview);
        int headers = theaters.getHeaderViewsCount();
        assertEquals("Penn Plaza Cinemas", ((Theater) theaters.getAdapter().getItem(headers)).mTitle);
        near.onOptionsItemSelected(new RoboMenuItem(3)); // CHANGE_DATE: tomorrow
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        await(() -> theaters.getAdapter().getCount() > headers);
        theaters.performItemClick(null, headers + 1, 0);
        assertEquals("Chelsea Stadium 9", ((Button) near.findViewById(R.id.theaterDetailName)).getText().toString());
        // The showtimes of the chosen theater are shown as text, which must not be empty.
        assertTrue(((TextView) near.findViewById(R.id.showtimeContent)).getText().length() > 0);
        Button ticket = (Button) near.findViewById(R.id.movieTicketing);
        await(() -> ticket.getVisibility() == View.VISIBLE);
        ticket.performClick();
        // For the template, a=aaaaa becomes a=mf01 and d=yyyy-MM-dd becomes tomorrow's date,
        // because the second date option was picked; LocalDate's toString gives that same
        // yyyy-MM-dd form.
        assertEquals("http://tickets.example/buy?a=mf01&t=AAPJK&m=180102&d=" + LocalDate.now().plusDays(1),
                shadowOf(near).getNextStartedActivity().getDataString());

        // The app's managers outlive a test: the partner goes off again for the next ones.
        servePartner(partner, false);
    }

    /** Serves the config with the ticket partner on or off, and waits until the app has fetched it. */
    private static void servePartner(JsonObject partner, boolean on) throws Exception {
        // The flag is written into the served config, so the next fetch reports the partner on or
        // off.
        partner.addProperty("enabled", on);
        // Zeroing the stored last-fetch time makes getConfig fetch again instead of keeping the
        // config it already has.
        Globals.putPermState("config_last_fetch_time", 0L);
        Globals.getConfigManager().getConfig();
        // The fetch is asynchronous, so the helper returns only after the config manager reports
        // the requested partner state.
        await(() -> Globals.getConfigManager().isFandangoEnabled() == on);
    }
}
