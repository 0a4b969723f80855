package com.garrobex.mobile.moviefone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.TheatersTest;
import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.adapters.PlayingNearMeAdapter;
import com.garrobex.mobile.moviefone.adapters.SearchTheaterListAdapter;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The toolbar search of MainActivity and the lists SearchResultFragment shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule
    public final StandInServer server = new StandInServer();
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void startHome() throws Exception {
        controller = Screens.build(MainActivity.class, new Intent().putExtra("showlocationdialog", false));
        Preferences preferences = new Preferences(controller.get());
        preferences.setIsCurrentLocationSelected(false);
        preferences.setMyLocation("10001");
        preferences.setLatitude(40.7506);
        preferences.setLongitude(-73.9972);
        home = controller.setup().get();
        settle();
    }

    /** Idles the main looper until the condition holds (at most 10 s, at least 0.5 s). */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && (i < 20 || !done.call()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Waits until the results are shown: no search, or its progress bar gone, or its message shown. */
    private void settle() throws Exception {
        await(() -> {
            View progress = home.findViewById(R.id.pg_loading_search);
            return progress == null || !progress.isShown() || home.findViewById(R.id.ll_search_not_found).isShown();
        });
    }

    private RecyclerView results() {
        return (RecyclerView) home.findViewById(R.id.rv_list_search);
    }

    /** The result row at that position, scrolled to and laid out. */
    private View row(int position) {
        RecyclerView list = results();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tv_title_search)).getText().toString();
    }

    /** Typing into the toolbar's SearchView shows the matches after a second; a result opens detail, its poster the trailer. */
    @Test
    public void typedQueryShowsMatchesThatOpenDetailAndTrailer() throws Exception {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        EditText field = (EditText) toolbar.findViewById(R.id.search_src_text);
        field.setText("orb");
        field.setText("orbit");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag(SearchResultFragment.TAG_SEARCH_RESULT_FRAGMENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        settle();
        assertEquals(1, results().getAdapter().getItemCount());
        assertEquals("Orbit of Ashes", title(0));

        row(0).findViewById(R.id.rl_search_item_container).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1002", ((Movie) detail.getParcelableExtra("movie")).getId());

        controller.pause().resume();
        row(0).findViewById(R.id.iv_result_search).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent trailer = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Orbit of Ashes", trailer.getStringExtra("movie_name"));
        assertTrue(trailer.getStringExtra("video_url").startsWith(server.get().url()));
    }

    /** Opens the suggestion list from the search field and taps the row at that position, whose text becomes the hint. */
    private void suggest(int position) throws Exception {
        EditText field = (EditText) home.findViewById(R.id.search_src_text);
        field.performClick();
        ListView list = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        String text = (String) list.getAdapter().getItem(position);
        list.performItemClick(null, position, position);
        settle();
        assertTrue(text + " / " + field.getHint(), text.equalsIgnoreCase(field.getHint().toString()));
    }

    /** The six suggestions: each sets its hint and shows its list (a playing-near title opens detail after getMovieInfo). */
    @Test
    public void suggestionsRunTheirSearches() throws Exception {
        TheatersTest.allNightTheatersDay();
        TheatersTest.saveLocation("89109", 36.1215, -115.1739);
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();

        suggest(0);
        assertTrue(results().getAdapter() instanceof SearchTheaterListAdapter);
        assertEquals(1, results().getAdapter().getItemCount());

        suggest(1);
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_favorite_theaters).getVisibility());

        suggest(2);
        assertEquals("Paper Lanterns", title(0));

        suggest(3);
        assertTrue(results().getAdapter() instanceof PlayingNearMeAdapter);
        row(0).findViewById(R.id.tv_movie_name_playing_near).performClick();
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());

        suggest(4);
        assertEquals(8, results().getAdapter().getItemCount());

        suggest(5);
        assertEquals("Lighthouse Keepers", title(0));
    }

    /** Types into the toolbar's search field and waits out the one-second delay and the answer. */
    private void type(String text) throws Exception {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        ((EditText) toolbar.findViewById(R.id.search_src_text)).setText(text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        settle();
    }

    /** Waits for the list to show these titles (a reload may show no progress), then checks them. */
    private void assertTitles(final List<String> expected) throws Exception {
        await(() -> titles().equals(expected));
        assertEquals(expected, titles());
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results().getAdapter().getItemCount(); i++) {
            titles.add(title(i));
        }
        return titles;
    }

    /** The sort items of menu_main reload the typed search and a suggestion list by title and by MPAA rating. */
    @Test
    public void sortItemsOrderByTitleAndRating() throws Exception {
        type("the");
        // Every row bound, the coming one last: a released row still opens as released, the coming one as coming.
        assertEquals(Arrays.asList("The Quiet Harbor", "Midnight at the Depot", "The Long Thaw", "The Cartographer's Daughter"), titles());
        row(0).findViewById(R.id.rl_search_item_container).performClick();
        assertEquals(-1, shadowOf(home).getNextStartedActivity().getIntExtra("fromscreen", -1));
        controller.pause().resume();
        row(3).findViewById(R.id.rl_search_item_container).performClick();
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("fromscreen", -1));
        controller.pause().resume();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_movie_title).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.action_settings).isVisible());
        // Each order differs from the one shown before it, so each wait ends on its own answer.
        toolbar.getMenu().performIdentifierAction(R.id.action_mpaa_rating, 0);
        assertTitles(Arrays.asList("The Cartographer's Daughter", "The Long Thaw", "The Quiet Harbor", "Midnight at the Depot"));
        toolbar.getMenu().performIdentifierAction(R.id.action_movie_title, 0);
        assertTitles(Arrays.asList("Midnight at the Depot", "The Cartographer's Daughter", "The Long Thaw", "The Quiet Harbor"));

        suggest(5);
        toolbar.getMenu().performIdentifierAction(R.id.action_movie_title, 0);
        assertTitles(Arrays.asList("Lighthouse Keepers", "Second Summer", "Static Bloom", "The Cartographer's Daughter"));
    }

    /** No match and an empty query say so; five digits search theaters by zip; a submitted query searches, a blank one not; without a location the near-me lists ask for one. */
    @Test
    public void emptyResultsZipCodesAndNoLocation() throws Exception {
        type("zzz");
        TextView message = (TextView) home.findViewById(R.id.tv_not_found_message);
        assertTrue(message.isShown());
        assertEquals(home.getString(R.string.search_not_found), message.getText().toString());
        type("10019");
        assertFalse(message.isShown());
        assertTrue(results().getAdapter() instanceof SearchTheaterListAdapter);
        assertEquals(4, results().getAdapter().getItemCount());
        type("1001");
        assertTrue(message.isShown());
        // A query submitted from the keyboard comes back as a search intent; a blank one is ignored.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " paper "));
        settle();
        assertEquals(Arrays.asList("Paper Lanterns"), titles());
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "  "));
        settle();
        assertEquals(Arrays.asList("Paper Lanterns"), titles());

        SearchResultFragment fragment = (SearchResultFragment) home.getSupportFragmentManager()
                .findFragmentByTag(SearchResultFragment.TAG_SEARCH_RESULT_FRAGMENT);
        fragment.loadData("", SearchResultFragment.NORMAL_SEARCH, 1, "");
        assertTrue(message.isShown());
        assertEquals(null, results().getAdapter());

        new Preferences(home).setLocationStatus(false);
        suggest(0);
        assertEquals(home.getString(R.string.turn_on_location), message.getText().toString());
        assertTrue(message.isShown());
        suggest(3);
        assertEquals(home.getString(R.string.turn_on_location), message.getText().toString());
    }

    /** Scrolling to the last row asks for the next page; an empty page ends the paging. */
    @Test
    public void pagingStopsAtAnEmptyPage() throws Exception {
        ((Toolbar) home.findViewById(R.id.the_toolbar)).getMenu().findItem(R.id.action_search).expandActionView();
        suggest(4);
        View progress = home.findViewById(R.id.pg_loading_search);
        assertEquals(View.GONE, progress.getVisibility());
        row(7);
        assertEquals(View.VISIBLE, progress.getVisibility());
        settle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(8, results().getAdapter().getItemCount());
        row(0);
        row(7);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
