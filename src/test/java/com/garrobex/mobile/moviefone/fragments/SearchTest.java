package com.garrobex.mobile.moviefone.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.activities.MainActivity;
import com.garrobex.mobile.moviefone.activities.MovieDetailActivity;
import com.garrobex.mobile.moviefone.activities.VideoPlayerActivity;
import com.garrobex.mobile.moviefone.adapters.PlayingNearMeAdapter;
import com.garrobex.mobile.moviefone.adapters.SearchTheaterListAdapter;
import com.garrobex.mobile.moviefone.models.Movie;
import com.garrobex.mobile.moviefone.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.server.StubServer;

/** A4: the toolbar search of MainActivity and the lists SearchResultFragment shows. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void startHome() throws Exception {
        server = StubServer.start(0);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("showlocationdialog", false));
        Preferences preferences = new Preferences(controller.get());
        preferences.setIsCurrentLocationSelected(false);
        preferences.setMyLocation("10001");
        preferences.setLatitude(40.7506);
        preferences.setLongitude(-73.9972);
        home = controller.setup().get();
        settle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the server's answers have been shown (at most 5 s). */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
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

    /** A4: typing into the toolbar's SearchView shows the matches after a second; a result opens detail, its poster the trailer. */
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
        settle();
        Intent trailer = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), trailer.getComponent().getClassName());
        assertEquals("Orbit of Ashes", trailer.getStringExtra("movie_name"));
        assertTrue(trailer.getStringExtra("video_url").startsWith(server.url()));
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
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.the_toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();

        suggest(0);
        assertTrue(results().getAdapter() instanceof SearchTheaterListAdapter);
        assertEquals(4, results().getAdapter().getItemCount());

        suggest(1);
        assertEquals(0, results().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_favorite_theaters).getVisibility());

        suggest(2);
        assertEquals("Paper Lanterns", title(0));

        suggest(3);
        assertTrue(results().getAdapter() instanceof PlayingNearMeAdapter);
        row(0).findViewById(R.id.tv_movie_name_playing_near).performClick();
        settle();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());

        suggest(4);
        assertEquals(8, results().getAdapter().getItemCount());

        suggest(5);
        assertEquals("Lighthouse Keepers", title(0));
    }
}
