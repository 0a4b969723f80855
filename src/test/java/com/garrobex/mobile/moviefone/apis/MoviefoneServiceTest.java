/*
 * Runs the Retrofit services that MoviefoneRestAdapter hands out against a StubServer, and checks
 * that each response is read into the app's model objects. A new server is started before each
 * test and stopped after it. Two call styles appear. Observable methods are blocked on with
 * toBlocking().single(). Callback methods get a Result, which awaitDone fills by idling
 * Robolectric's main looper until success or failure arrives. The server field is shared state:
 * errorsTheScreensHandle stops it partway through and starts another, so that stopServer still has
 * a server to stop.
 */
package com.garrobex.mobile.moviefone.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import com.garrobex.mobile.moviefone.models.Cast;
import com.garrobex.mobile.moviefone.models.CriticReviews;
import com.garrobex.mobile.moviefone.models.GeoLoc;
import com.garrobex.mobile.moviefone.models.Item;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Movies;
import com.garrobex.mobile.moviefone.models.RSS;
import com.garrobex.mobile.moviefone.models.ResultZipcodeSearch;
import com.garrobex.mobile.moviefone.models.Search;
import com.garrobex.mobile.moviefone.models.Showtime;
import com.garrobex.mobile.moviefone.models.Showtimes;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.models.Theaters;
import com.garrobex.mobile.moviefone.models.TopBoxOffice;
import com.garrobex.mobile.moviefone.models.Videos;
import com.garrobex.mobile.moviefone.models.ZipcodeSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import stubs.server.StubServer;

/**
 * MoviefoneRestAdapter's services against the stand-in server, read into the app's models.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoviefoneServiceTest {

    /**
     * Reassigned in errorsTheScreensHandle, so stopServer stops whichever instance was started
     * last.
     */
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeCardsGetTheirMovies() {
        List<Movie> inTheaters = MoviefoneRestAdapter.getRestService().getInTheaters(true).toBlocking().single().getMovies();
        Movie orbit = find(inTheaters, "1002");
        assertEquals("Orbit of Ashes", orbit.getTitle());
        // The poster URL starting with server.url() shows that image links point back at the
        // running server.
        assertTrue(orbit.getImages().getMovieposter().startsWith(server.url() + "/"));
        assertEquals("62", orbit.getCriticRating().getScore());
        assertEquals("5", orbit.getCriticRating().getReviewCount());
        assertEquals("Science Fiction", orbit.getGenres().get(0).getName());
        // The year filter leaves out the re-release from over a year ago.
        assertEquals(null, find(inTheaters, "1007"));
        // With false the same call does return movie 1007, so only the true flag leaves it out.
        assertNotNull(find(MoviefoneRestAdapter.getRestService().getInTheaters(false).toBlocking().single().getMovies(), "1007"));

        Movies comingSoon = MoviefoneRestAdapter.getRestService().getComingSoonMovies(true).toBlocking().single();
        assertEquals("Lighthouse Keepers", comingSoon.getMovies().get(0).getTitle());
        // The release date is in seconds since the epoch, so the current time is divided by 1000
        // before comparing.
        assertTrue(comingSoon.getMovies().get(0).getReleaseDate() > System.currentTimeMillis() / 1000);

        // The count is passed as the string "3", and the list holds exactly that many entries,
        // ranked from 1.
        List<TopBoxOffice> top = MoviefoneRestAdapter.getRestService().getTopBoxOffice("3").toBlocking().single();
        assertEquals(3, top.size());
        assertEquals(Integer.valueOf(1), top.get(0).getRank());
        assertEquals("Paper Lanterns", top.get(0).getMovie().getTitle());
    }

    @Test
    public void movieInfoHasCastDirectorsAndGenres() {
        Movie movie = MoviefoneRestAdapter.getRestService().getMovieInfo("1002").toBlocking().single();
        Cast lead = movie.getCast().get(0);
        assertEquals("Riley Chen", lead.getName());
        assertEquals("Commander Iris Vale", lead.getCharacterName());
        assertTrue(lead.getHeadshot().getUrl().startsWith(server.url() + "/"));
        assertEquals("Nadia Kress", movie.getDirectors().get(0).getName());
        assertNotNull(movie.getDirectors().get(0).getImage());
        assertEquals(2, movie.getGenres().size());
        assertEquals("/movies/orbit-of-ashes/1002/main", movie.getUrls().getMain());
    }

    @Test
    public void showtimesForAMovieNearAZipOnADate() {
        // The request takes the date as yyyyMMdd, but each Showtime reports it as yyyy-MM-dd, as
        // checked further down.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Showtimes showtimes = MoviefoneRestAdapter.getRestService().getShowtimesInfo("1002", "10001", today, 30, 1)
                .toBlocking().single();
        assertEquals(Integer.valueOf(3), showtimes.getNumTheaters());
        Theater nearest = showtimes.getTheaters().get(0);
        assertEquals("Penn Plaza Cinemas", nearest.getName());
        assertEquals("10001", nearest.getAddress().getPostalCode());
        // Miles comes back as a string, so it is parsed before being compared with 1.
        assertTrue(Double.parseDouble(nearest.getMiles()) < 1);
        Movie movie = nearest.getMovies().get(0);
        assertEquals("1002", movie.getId());
        Showtime first = movie.getShowtimes().get(0);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), first.getDate());
        assertEquals("12:40", first.getTime());
        assertEquals("IMAX 3D", first.getAmenities().get(0));

        // The favourite theaters' showtimes: only those that show the movie, in the order asked.
        Showtimes favourites = MoviefoneRestAdapter.getFavTheatersService()
                .getMoviesPlayingAtFavTheater("1003", "2004,2003", null).toBlocking().single();
        // Of the two theater ids asked for, only 2003 comes back.
        assertEquals(1, favourites.getTheaters().size());
        assertEquals(2003, favourites.getTheaters().get(0).getId());
        assertEquals("AAXBE", favourites.getTheaters().get(0).getFandangoTmsTheaterId());
    }

    @Test
    public void aTheatersShowtimesAndTheTheatersNearAPoint() {
        Result<Theaters> theater = new Result<>();
        // This callback call returns at once; the Result is filled only when the main looper runs
        // the callback, hence await.
        MoviefoneRestAdapter.getRestService().getTheaterShowTimesByDate(2005, tomorrow(), theater);
        Theater palace = await(theater).getTheaters().get(0);
        assertEquals("Hollywood Boulevard Palace", palace.getName());
        assertEquals("(323) 555-0123", palace.getTelephone());
        assertTrue(palace.getOnlineTicketing());
        assertTrue(palace.getTimezone().startsWith("P"));
        assertEquals(4, palace.getMovies().size());
        assertNotNull(palace.getMovies().get(0).getTicketURI());
        // Each showtime's timestamp is its date and time in the theater's zone.
        Showtime showtime = palace.getMovies().get(0).getShowtimes().get(0);
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        local.setTimeZone(java.util.TimeZone.getTimeZone("America/Los_Angeles"));
        // The 1000L keeps the seconds-to-milliseconds product in long arithmetic: for example,
        // 1,700,000,000 × 1000 would overflow an int.
        assertEquals(showtime.getDate() + " " + showtime.getTime(), local.format(new Date(showtime.getTimestamp() * 1000L)));

        Result<Theaters> near = new Result<>();
        // The reply reports 4 theaters in total but lists only 3, so the fourth argument limits
        // the list and not the count.
        MoviefoneRestAdapter.getRestService().getTheatersNearMe("40.7654", "-73.9856", "30", "3", near);
        Theaters theaters = await(near);
        assertEquals(Integer.valueOf(4), theaters.getNumTheaters());
        assertEquals(3, theaters.getTheaters().size());
        assertEquals("West 57th Screening Rooms", theaters.getTheaters().get(0).getName());
        assertEquals(40.7657f, theaters.getTheaters().get(0).getLatitude(), 0.0001f);
    }

    @Test
    public void criticsComeInPages() {
        // With 5 reviews at 2 per page, page 1 holds reviews 1–2 and page 3 holds only the fifth,
        // which is why the later call sees one review.
        CriticReviews first = MoviefoneRestAdapter.getRestService().getCriticForMovie("1002", 1, 2).toBlocking().single();
        assertEquals(5, first.getNumReviews().intValue());
        assertEquals(2, first.getReviews().size());
        assertEquals("Dana Whitfield", first.getReviews().get(0).getCritic());
        assertEquals("Coastal Review", first.getReviews().get(0).getPublication());
        assertEquals("65", first.getReviews().get(0).getScore());
        assertNotNull(first.getReviews().get(0).getQuote());
        assertTrue(first.getReviews().get(0).getUrl().startsWith("http"));
        CriticReviews last = MoviefoneRestAdapter.getRestService().getCriticForMovie("1002", 3, 2).toBlocking().single();
        assertEquals(1, last.getReviews().size());
        assertEquals("Grace Liu", last.getReviews().get(0).getCritic());
    }

    @Test
    public void trailersAndClipsHaveRenditions() {
        Videos videos = MoviefoneRestAdapter.getRestService().getTrailersForMovie("1002").toBlocking().single().getVideos();
        assertEquals(2, videos.getTrailers().size());
        assertEquals(1, videos.getClips().size());
        assertTrue(videos.getTrailers().get(0).getRenditions().get(0).getUrl().endsWith(".mp4"));
        assertTrue(videos.getClips().get(0).getRenditions().get(0).getUrl().endsWith(".mp4"));
        // Movie 1006 gives an empty trailer list, not null, since isEmpty is called on it
        // directly.
        assertTrue(MoviefoneRestAdapter.getRestService().getTrailersForMovie("1006").toBlocking().single()
                .getVideos().getTrailers().isEmpty());
    }

    @Test
    public void geocodingOfAZipAndOfAPoint() {
        Result<ZipcodeSearch> zip = new Result<>();
        MoviefoneRestAdapter.getZipCodeSearchService().getZipcodesSearch("10019", false, zip);
        // Only the first result is checked; its address components are read by position: zip, then
        // locality, then state.
        ResultZipcodeSearch result = await(zip).getResults().get(0);
        assertEquals("postal_code", result.getTypes().get(0));
        assertEquals("10019", result.getAddressComponents().get(0).getLongName());
        assertEquals("locality", result.getAddressComponents().get(1).getTypes().get(0));
        assertEquals("NY", result.getAddressComponents().get(2).getShortName());
        assertEquals(40.7654, result.getGeometry().getLocation().getLat(), 1e-6);

        Result<ZipcodeSearch> point = new Result<>();
        MoviefoneRestAdapter.getZipCodeSearchService().getZipcodeByGeoLocation("34.1,-118.33", true, point);
        assertEquals("90028", await(point).getResults().get(0).getAddressComponents().get(0).getLongName());

        Result<GeoLoc> geoLoc = new Result<>();
        MoviefoneRestAdapter.getLatLongFromZip().getLatLongFromZip("postal_code:10001", geoLoc);
        assertEquals(-73.9972, await(geoLoc).getResults().get(0).getGeometry().getLocation().getLng(), 1e-6);
    }

    @Test
    public void moreAppsFeed() {
        Result<RSS> feed = new Result<>();
        MoviefoneRestAdapter.getMoreAolAppsService().getMoreAolApps(feed);
        // RSS, Channel and Item expose public fields rather than getters.
        List<Item> items = await(feed).channel.items;
        assertEquals(3, items.size());
        assertEquals("Movie Trivia Night", items.get(0).title);
        assertTrue(items.get(0).link.startsWith("market://details?id="));
        // MoreAolAppsActivity splits the icon's img tag from the text.
        assertTrue(items.get(0).description.startsWith("<img src=\"" + server.url() + "/"));
        // The img tag ends with `" />` directly before the text, which is the boundary the split
        // relies on.
        assertTrue(items.get(0).description.contains("\" />Test your film"));
    }

    @Test
    public void errorsTheScreensHandle() throws Exception {
        try {
            // A 404 reaches the blocking call as a thrown RetrofitError of kind HTTP; fail()
            // catches the case where a movie comes back instead.
            MoviefoneRestAdapter.getRestService().getMovieInfo("9999").toBlocking().single();
            fail();
        } catch (RetrofitError e) {
            assertEquals(RetrofitError.Kind.HTTP, e.getKind());
            assertEquals(404, e.getResponse().getStatus());
        }

        Result<Search> noMatch = new Result<>();
        // The second argument may be null; a query with no matches gives an empty movie list
        // rather than an error.
        MoviefoneRestAdapter.getRestService().getSearchQuery("zzzz", null, noMatch);
        assertTrue(await(noMatch).getMovies().isEmpty());
        Result<Search> match = new Result<>();
        MoviefoneRestAdapter.getRestService().getSearchQuery("orbit", "movie-title", match);
        assertEquals("1002", await(match).getMovies().get(0).getId());

        // With the server down, the call fails at the network level. awaitDone is used instead of
        // await because await would turn that failure into an AssertionError.
        server.stop();
        Result<Search> down = new Result<>();
        MoviefoneRestAdapter.getRestService().getSearchQuery("orbit", null, down);
        awaitDone(down);
        assertEquals(RetrofitError.Kind.NETWORK, down.error.getKind());
        // A fresh server is started so that stopServer in @After has a running instance to stop.
        server = StubServer.start(0);
    }

    @Test
    public void aTheaterWithItsShowtimesSurvivesAParcel() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        Theater theater = MoviefoneRestAdapter.getRestService().getShowtimesInfo("1003", "90028", today, 30, 1)
                .toBlocking().single().getTheaters().get(0);
        // Round-trips the theater through a Parcel, the same way Android passes it between
        // screens, and compares the nested movie and showtime data.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(theater, 0);
        // Rewinds to the start before reading; otherwise readParcelable would begin reading at the
        // end of the written data.
        parcel.setDataPosition(0);
        Theater copy = parcel.readParcelable(Theater.class.getClassLoader());
        // The Parcel is returned to the pool once the copy is read; copy is used only after this.
        parcel.recycle();
        assertEquals(theater.getId(), copy.getId());
        assertEquals("Los Angeles", copy.getAddress().getCity());
        assertEquals(theater.getLatitude(), copy.getLatitude());
        assertEquals("AAWHP", copy.getFandangoTmsTheaterId());
        Movie movie = copy.getMovies().get(0);
        assertEquals("Paper Lanterns", movie.getTitle());
        assertEquals("84", movie.getCriticRating().getScore());
        assertEquals("Animation", movie.getGenres().get(0).getName());
        assertEquals(theater.getMovies().get(0).getImages().getMovieposter(), movie.getImages().getMovieposter());
        assertEquals("RealD 3D", movie.getShowtimes().get(0).getAmenities().get(0));
        assertEquals(theater.getMovies().get(0).getShowtimes().get(0).getTimestamp(), movie.getShowtimes().get(0).getTimestamp());
    }

    /**
     * Linear search by id; returns null when no movie matches, which homeCardsGetTheirMovies
     * asserts for the filtered-out id.
     */
    private static Movie find(List<Movie> movies, String id) {
        for (Movie movie : movies) {
            if (movie.getId().equals(id)) {
                return movie;
            }
        }
        return null;
    }

    private static String tomorrow() {
        // 24 × 3600 × 1000L = 86,400,000 ms ahead of now, formatted in the default time zone as
        // the service's yyyyMMdd date.
        return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
    }

    /** A Retrofit callback that keeps what it got; it is called on the main looper. */
    private static class Result<T> implements Callback<T> {
        /**
         * Stays null when failure is called; the Response passed to success is not kept.
         */
        T value;
        RetrofitError error;
        /**
         * Set by both success and failure, so awaitDone can stop waiting on either outcome.
         */
        boolean done;

        @Override
        public void success(T value, Response response) {
            this.value = value;
            done = true;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            done = true;
        }
    }

    private static void awaitDone(Result<?> result) {
        // Gives the callback at most 10 seconds, measured by the wall clock.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            // Retrofit posts callbacks to the main looper, which Robolectric only runs when idled.
            // Without this, done would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of quietly ending the wait.
                throw new AssertionError(e);
            }
        }
        // If the deadline passed with no callback, the test fails with "no answer".
        assertTrue("no answer", result.done);
    }

    private static <T> T await(Result<T> result) {
        awaitDone(result);
        // A failure becomes an AssertionError with the RetrofitError as its cause. On success the
        // value is returned as delivered.
        if (result.error != null) {
            throw new AssertionError(result.error);
        }
        return result.value;
    }
}
