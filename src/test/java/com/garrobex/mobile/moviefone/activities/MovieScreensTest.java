package com.garrobex.mobile.moviefone.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.fragments.MoviePagerGridFragment;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.models.Theater;
import com.garrobex.mobile.moviefone.utils.MyTheatersDataSource;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

/** The movie screens (grid, detail, showtimes, critics, video) reached from home against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MovieScreensTest {
    @Rule
    public final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        TheatersTest.installSmsApp();
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setIsCurrentLocationSelected(false);
        preferences.setMyLocation("10001");
        preferences.setLatitude(40.7506);
        preferences.setLongitude(-73.9972);
    }

    /** Idles the main looper until the condition holds (at most 10 s), then a little more. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !TheatersTest.holds(condition); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Screens.build(screen, next).setup().get();
    }

    /** Home's top box office "see more", as a user reaches the grid. */
    private static MovieGridActivity openGrid(final int card) throws Exception {
        final MainActivity home = Screens.build(MainActivity.class,
                new Intent().putExtra("showlocationdialog", false)).setup().get();
        waitFor(() -> ((RecyclerView) home.findViewById(card).findViewById(R.id.rv_grid_movies))
                .getAdapter().getItemCount() > 0);
        home.findViewById(card).findViewById(R.id.ll_see_more_container).performClick();
        return follow(home, MovieGridActivity.class);
    }

    /** The box office page fills; a poster opens the movie; the long-press menu plays the trailer and shares. */
    @Test
    public void gridOpensMoviesAndItsLongPressMenuPlaysAndShares() throws Exception {
        final MovieGridActivity grid = openGrid(R.id.rl_top_box_container);
        waitFor(() -> shownGrid(grid) != null && shownGrid(grid).getChildCount() > 0);
        final GridView gridView = shownGrid(grid);
        // Box office, by weekend gross.
        assertEquals(7, gridView.getCount());
        View poster = cell(gridView, "Paper Lanterns").findViewById(R.id.moviedetailbackground);
        poster.performClick();
        Intent detail = shadowOf(grid).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", ((Movie) detail.getParcelableExtra("movie")).getId());

        poster.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent video = shadowOf(grid).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("video_url").startsWith(server.get().url()));

        poster.performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent share = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent image = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertTrue(image.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Check out Paper Lanterns"));

        // A movie without videos: the long-press play says so.
        cell(gridView, "The Long Thaw").findViewById(R.id.moviedetailbackground).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> "No videos sorry".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("No videos sorry", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(grid).getNextStartedActivity());

        // The toggle turns the page into a one-column list, still of the same movies.
        View page = (View) gridView.getParent().getParent();
        page.findViewById(R.id.togglecontainer).performClick();
        waitFor(() -> gridView.getCount() == 7 && gridView.getChildCount() > 0);
        assertEquals(1, gridView.getNumColumns());
        assertEquals(7, gridView.getCount());
        assertEquals(getString(R.string.toggle_to_grid), ((TextView) page.findViewById(R.id.toggletext)).getText().toString());

        // Three tabs: now playing, coming soon, box office (the card's); the coming soon tab loads its own list.
        ViewPager pager = (ViewPager) grid.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        waitFor(() -> shownGrid(grid) != gridView && shownGrid(grid).getCount() > 0);
        assertEquals("Lighthouse Keepers", ((Movie) shownGrid(grid).getItemAtPosition(0)).getTitle());
    }

    /** The grid page the user sees (the pager also builds its neighbours). */
    private static GridView shownGrid(MovieGridActivity grid) {
        for (Fragment pager : grid.getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof MoviePagerGridFragment && page.getUserVisibleHint() && page.getView() != null) {
                    return (GridView) page.getView().findViewById(R.id.thegridview);
                }
            }
        }
        return null;
    }

    /** The grid's cell of the movie with that title, scrolled into view. */
    private static View cell(final GridView gridView, String title) throws Exception {
        int position = 0;
        while (!title.equals(((Movie) gridView.getItemAtPosition(position)).getTitle())) {
            position++;
        }
        final int shown = position;
        gridView.setSelection(shown);
        waitFor(() -> gridView.getFirstVisiblePosition() <= shown && shown <= gridView.getLastVisiblePosition());
        return gridView.getChildAt(shown - gridView.getFirstVisiblePosition());
    }

    /** Home, see more on a movie card, then the poster of the movie with that title. */
    private static ActivityController<MovieDetailActivity> openDetail(int card, String title) throws Exception {
        final MovieGridActivity grid = openGrid(card);
        waitFor(() -> shownGrid(grid) != null && shownGrid(grid).getChildCount() > 0);
        cell(shownGrid(grid), title).findViewById(R.id.moviedetailbackground).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
        final ActivityController<MovieDetailActivity> detail = Screens.build(MovieDetailActivity.class, next).setup();
        // The insets come after the poster's enter animation, then fill from the server.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View showtimes = detail.get().findViewById(R.id.movieshowtimes_progressbar);
            RecyclerView cast = (RecyclerView) detail.get().findViewById(R.id.horizontal_cast_listview);
            return showtimes != null && showtimes.getVisibility() == View.GONE
                    && cast != null && cast.getAdapter() != null && cast.getAdapter().getItemCount() > 0;
        });
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The detail shows the movie's info and insets; its links open tickets, trailers, news, critics, share and more showtimes. */
    @Test
    public void detailShowsItsInsetsAndOpensTheirScreens() throws Exception {
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "Paper Lanterns").get();
        assertEquals("Paper Lanterns", text(detail, R.id.moviedetail_movietitle));
        assertEquals("PG, 94 min", text(detail, R.id.moviempaarating));
        assertEquals("Animation, Family", text(detail, R.id.movie_genre));
        assertTrue(text(detail, R.id.release_date).startsWith("Released "));
        // The nearest theater to the saved zip, with today's times still to come.
        assertEquals("Chelsea Stadium 9", text(detail, R.id.theater_name_inset));
        // Three cast members and the director.
        final RecyclerView cast = (RecyclerView) detail.findViewById(R.id.horizontal_cast_listview);
        assertEquals(4, cast.getAdapter().getItemCount());
        // A cast member is as wide as its picture and names, so several show side by side.
        waitFor(() -> cast.getChildCount() > 1);
        assertTrue(cast.getChildCount() > 1);
        assertTrue(text(detail, R.id.critic_heading_one).startsWith("Dana Whitfield"));
        detail.findViewById(R.id.synopsisinset_readmore).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.synopsisinset_readless).getVisibility());
        assertTrue(text(detail, R.id.synopsisinset_detail).startsWith("On the night of the lantern festival"));

        // Buy tickets: a showtime opens the ticket page for its theater (late at night no show is left today).
        View time = findClickable((android.view.ViewGroup) detail.findViewById(R.id.showtimes_table_container));
        if (time != null) {
            time.performClick();
            Intent tickets = shadowOf(detail).getNextStartedActivity();
            assertEquals(FandangoActivity.class.getName(), tickets.getComponent().getClassName());
            assertTrue(tickets.getStringExtra("fandangourl").contains("t=AAPJK&m=180103&d="));
        } else {
            assertEquals(View.VISIBLE, detail.findViewById(R.id.no_showtimes_available).getVisibility());
        }

        ((RecyclerView) detail.findViewById(R.id.horizontal_trailer_listview)).getChildAt(0)
                .findViewById(R.id.movietrailer_image).performClick();
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Paper Lanterns", trailer.getStringExtra("movie_name"));
        detail.findViewById(R.id.playtrailerbutton).performClick();
        assertEquals(trailer.getStringExtra("video_url"), shadowOf(detail).getNextStartedActivity().getStringExtra("video_url"));
        // The player plays the rendition it is given under the movie's name.
        VideoPlayerActivity player = Screens.build(VideoPlayerActivity.class, trailer).setup().get();
        assertEquals("Paper Lanterns", text(player, R.id.video_movie_name));
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoview));
        assertEquals(trailer.getStringExtra("video_url"), video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        detail.findViewById(R.id.see_movie_news).performClick();
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString().startsWith("http://www.movies.example/"));
        detail.findViewById(R.id.moviedetail_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

        detail.findViewById(R.id.critic_desc_one).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail).getNextStartedActivity().getAction());
        detail.findViewById(R.id.see_more_reviews).performClick();
        assertEquals("1003", shadowOf(detail).getNextStartedActivity().getStringExtra("movie_id"));

        // More showtimes carries the saved zip geocoded by the server.
        detail.findViewById(R.id.see_more_showtimes_container).performClick();
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(MovieShowTimesActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(40.7506, more.getDoubleExtra("lat", 0), 1e-6);
    }

    /** On a device with no default SMS app, as many tablets: the detail and its showtimes still open. */
    @Test
    public void detailAndShowtimesOpenWithoutAnSmsApp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "sms_default_application", null);
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "Paper Lanterns").get();
        assertEquals("Paper Lanterns", text(detail, R.id.moviedetail_movietitle));
        detail.findViewById(R.id.see_more_showtimes_container).performClick();
        final MovieShowTimesActivity showtimes = follow(detail, MovieShowTimesActivity.class);
        waitFor(() -> showtimesList(showtimes).getVisibility() == View.VISIBLE && showtimesList(showtimes).getCount() > 3);
    }

    /** The heart saves the inset's theater; edit theater asks the picker for a result and the inset then shows the theater picked. */
    @Test
    public void insetFavouriteAndEditedTheater() throws Exception {
        ActivityController<MovieDetailActivity> controller = openDetail(R.id.rl_top_box_container, "Paper Lanterns");
        MovieDetailActivity detail = controller.get();
        detail.findViewById(R.id.moviedetail_favicon).performClick();
        MyTheatersDataSource data = new MyTheatersDataSource(detail);
        data.open();
        assertTrue(data.getTheaterById(2001));
        data.close();

        final View change = detail.findViewById(R.id.changefavourite);
        waitFor(() -> Screens.reaches(change, "Change"));
        assertTrue(Screens.reaches(change, "Change"));
        change.performClick();
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditTheaterActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(7800, edit.requestCode & 0xffff);
        controller.pause().stop();
        // The picker's list keeps the theater picked (as TheatersListEditScreenFragment.setTheater does), then answers.
        Theater picked = new Theater();
        picked.setId(2003);
        picked.setName("Columbus Circle 12");
        Preferences preferences = new Preferences(detail);
        preferences.setTheaterId(picked.getId());
        preferences.setTheaterName(picked.getName());
        preferences.setTheaterSelected(picked);
        shadowOf(detail).receiveResult(edit.intent, 2, new Intent());
        controller.restart().resume();
        waitFor(() -> "Columbus Circle 12".equals(text(detail, R.id.theater_name_inset)));
        assertEquals("Columbus Circle 12", text(detail, R.id.theater_name_inset));
    }

    /** The showtimes list of the day tab shown. */
    private static ListView showtimesList(MovieShowTimesActivity showtimes) {
        return (ListView) showtimes.findViewById(R.id.showtimes_listview_new);
    }

    /** Harmless mistakes: no showtimes near the zip, no trailers, no critics: each inset says so or steps aside. */
    @Test
    public void insetsWithoutShowtimesTrailersOrCritics() throws Exception {
        // Sunday Gravy plays in New York only.
        new Preferences(RuntimeEnvironment.getApplication()).setMyLocation("90028");
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "Sunday Gravy").get();
        assertEquals(View.GONE, detail.findViewById(R.id.theatre_details_inset).getVisibility());
        assertEquals(getString(R.string.noshowtimesavailable_notheaterselected), text(detail, R.id.no_showtimes_available));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.see_more_showtimes_container).getVisibility());

        // The Long Thaw has no videos: no trailer inset and no play button.
        new Preferences(RuntimeEnvironment.getApplication()).setMyLocation("10001");
        detail = openDetail(R.id.rl_top_box_container, "The Long Thaw").get();
        assertEquals(View.GONE, detail.findViewById(R.id.movietrailer_fragment_placeholder).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.playtrailerbutton).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.moviecritic_fragment_placeholder).getVisibility());

        // Static Bloom opens later and has no reviews yet: no critic inset; its showtimes link names the opening day.
        detail = openDetail(R.id.rl_coming_soon_container, "Static Bloom").get();
        assertEquals(View.GONE, detail.findViewById(R.id.moviecritic_fragment_placeholder).getVisibility());
        assertTrue(text(detail, R.id.see_more_showtimes).startsWith("see showtimes for "));
    }

    /** See all lists the movie's critics from the server; a review opens its page. */
    @Test
    public void criticsListOpensReviews() throws Exception {
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "Paper Lanterns").get();
        detail.findViewById(R.id.see_more_reviews).performClick();
        final MovieCriticActivity critics = follow(detail, MovieCriticActivity.class);
        final RecyclerView list = (RecyclerView) critics.findViewById(R.id.moviecriticlistview);
        // A review is as tall as its texts: all three show on one screen.
        waitFor(() -> list.getChildCount() == 3 && Screens.reaches(list.getChildAt(0), "Dana Whitfield - Coastal Review"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        View first = list.getChildAt(0).findViewById(R.id.criticitem_container);
        assertTrue(Screens.reaches(first, "Dana Whitfield - Coastal Review"));
        first.performClick();
        Intent review = shadowOf(critics).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getDataString().startsWith("http://www.movies.example/"));
        assertTrue(review.getDataString().endsWith("#dana-whitfield"));
    }

    /** Day tabs list the theaters showing the movie that day; a time opens tickets, the heart saves the theater, share offers the times. */
    @Test
    public void moreShowtimesByDayWithTicketsFavouriteAndShare() throws Exception {
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "Paper Lanterns").get();
        detail.findViewById(R.id.see_more_showtimes_container).performClick();
        final MovieShowTimesActivity showtimes = follow(detail, MovieShowTimesActivity.class);
        // The header, Chelsea Stadium 9 (10001), Columbus Circle 12 (10019), the "view more" row, the footer.
        waitFor(() -> showtimesList(showtimes).getVisibility() == View.VISIBLE && showtimesList(showtimes).getCount() > 3);
        ListView list = showtimesList(showtimes);
        assertEquals(5, list.getCount());
        assertEquals("Chelsea Stadium 9", ((TextView) list.getChildAt(1).findViewById(R.id.showtimestheateritem_theatername)).getText().toString());
        assertEquals("Columbus Circle 12", ((Theater) list.getItemAtPosition(2)).getName());

        showtimes.findViewById(R.id.tomotab).performClick();
        waitFor(() -> showtimesList(showtimes) != list && showtimesList(showtimes).getVisibility() == View.VISIBLE
                && showtimesList(showtimes).getCount() > 3);
        View chelsea = showtimesList(showtimes).getChildAt(1);
        findClickable((android.view.ViewGroup) chelsea.findViewById(R.id.showtimestheateritem_container)).performClick();
        Intent tickets = shadowOf(showtimes).getNextStartedActivity();
        assertEquals(FandangoActivity.class.getName(), tickets.getComponent().getClassName());
        assertTrue(tickets.getStringExtra("fandangourl").contains("t=AAPJK&m=180103&d="
                + LocalDate.now().plusDays(1) + "+10:00"));
        // The ticket screen opens the page in its web view and closes when the purchase flow says so.
        FandangoActivity ticketPage = Screens.build(FandangoActivity.class, tickets).setup().get();
        WebView web = (WebView) ticketPage.findViewById(R.id.webView1);
        assertEquals(URIUtil.server(tickets.getStringExtra("fandangourl")), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://tickets.example/purchaseclose");
        assertTrue(ticketPage.isFinishing());
        // Or the user leaves the page by its back link.
        FandangoActivity again = Screens.build(FandangoActivity.class, tickets).setup().get();
        final View back = again.findViewById(R.id.back_to_moviefone_container);
        waitFor(() -> Screens.reaches(back, "Back to Moviefone"));
        assertTrue(Screens.reaches(back, "Back to Moviefone"));
        back.performClick();
        assertTrue(again.isFinishing());

        chelsea.findViewById(R.id.movfav_button).performClick();
        waitFor(() -> {
            MyTheatersDataSource data = new MyTheatersDataSource(showtimes);
            data.open();
            boolean saved = data.getTheaterById(2001);
            data.close();
            return saved;
        });
        MyTheatersDataSource data = new MyTheatersDataSource(showtimes);
        data.open();
        assertTrue(data.getTheaterById(2001));
        data.close();

        chelsea.findViewById(R.id.theatertypesharingimage).performClick();
        Intent share = shadowOf(showtimes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Chelsea Stadium 9"));

        // Later: the five following days as sub-tabs, the first of them shown.
        final ListView tomorrow = showtimesList(showtimes);
        showtimes.findViewById(R.id.futuretab).performClick();
        waitFor(() -> showtimesList(showtimes) != tomorrow && showtimesList(showtimes).getCount() > 3);
        assertEquals(View.VISIBLE, showtimes.findViewById(R.id.showtimestabsubcontainer).getVisibility());
        assertEquals(5, showtimesList(showtimes).getCount());
    }

    /** The showtimes list asks for its next page of theaters when scrolled to its end (EndlessScrollListener). */
    @Test
    public void showtimesPageOnScroll() throws Exception {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        preferences.setMyLocation("02108");
        MovieDetailActivity detail = openDetail(R.id.rl_top_box_container, "The Quiet Harbor").get();
        detail.findViewById(R.id.see_more_showtimes_container).performClick();
        final MovieShowTimesActivity showtimes = follow(detail, MovieShowTimesActivity.class);
        // Twelve theaters near 02108, ten on the first page: header, 10 theaters, the "view more" row, footer.
        waitFor(() -> showtimesList(showtimes).getVisibility() == View.VISIBLE && showtimesList(showtimes).getCount() > 3);
        ListView list = showtimesList(showtimes);
        assertEquals(13, list.getCount());
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() > 13);
        // The second page's two theaters come before the "view more" row, which stays last.
        assertEquals(15, list.getCount());
        assertEquals(getString(R.string.viewmoretheaters), ((Theater) list.getItemAtPosition(13)).getName());
    }

    /** The first showtime that can be tapped in a table of showtimes. */
    private static View findClickable(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && child.hasOnClickListeners()) {
                return child;
            }
            if (child instanceof android.view.ViewGroup) {
                View found = findClickable((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
