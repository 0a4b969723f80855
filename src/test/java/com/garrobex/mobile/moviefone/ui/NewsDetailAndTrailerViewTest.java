/*
 * Checks that a news item reaches the detail screen's WebView and that a trailer plays at the
 * rendition chosen for its quality, against the server rule's responses. The first test loads the
 * news, opens NewsDetailView with the row's index, reads the HTML handed to the WebView, then
 * loads the trailer list, plays the first trailer through Utils.playVideo, builds TrailerView from
 * the intent that call started and checks the chosen URI. The second test calls
 * TrailerView.chooseBitrateUrl directly on hand-built renditions.
 */
package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.VideoView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.data.BitrateUrl;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A news item in NewsDetailView, and a trailer of the trailer list in TrailerView. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailAndTrailerViewTest {

    /**
     * Each test gets a fresh server rule that answers the app's network requests.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void newsItemShowsAndTrailerPlaysAtTheQualitysBitrate() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.requestNews();
        // requestNews only starts the fetch, and the detail screen reads the item from the
        // manager, so the test waits before building the screen.
        await(manager::hasNews);

        // NewsListing passes the row's index.
        Intent news = new Intent(RuntimeEnvironment.getApplication(), NewsDetailView.class)
                .putExtra(NewsDetailView.NEWS_URL, 1);
        NewsDetailView detail = Robolectric.buildActivity(NewsDetailView.class, news).setup().get();
        // The detail screen renders through loadDataWithBaseURL, so the shadow's last such call
        // holds the page's HTML.
        String html = shadowOf((WebView) detail.findViewById(R.id.webkit)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("First Look: Static Bloom Trailer Arrives"));
        assertTrue(html.contains("shows a city run by radio signals"));

        // TrailerListing asks with an activity (all formats) and plays through Utils.playVideo.
        manager.requestTrailerListing(detail);
        await(manager::hasTrailers);
        Utils.playVideo(detail, manager.getTrailers().get(0));
        // getNextStartedActivity takes the intent that playVideo started, so TrailerView is built
        // from exactly the extras the app sends.
        Intent play = shadowOf(detail).getNextStartedActivity();
        TrailerView player = Robolectric.buildActivity(TrailerView.class, play).setup().get();
        // The default quality is medium: the highest rendition not above MEDIUM_QUALITY_BITRATE.
        String uri = shadowOf((VideoView) player.findViewById(R.id.trailer_video)).getVideoURIString();
        // The URI is passed as the failure message, so a wrong pick shows which rendition was
        // chosen.
        assertTrue(uri, uri.endsWith("-400000.m4v?format=m4v"));
    }

    @Test
    public void qualityPicksTheHighestRenditionNotAboveItsBitrate() {
        ArrayList<BitrateUrl> renditions = new ArrayList<>();
        // The bitrates are out of order, so the pick has to compare bitrates rather than rely on
        // list position.
        for (int bitrate : new int[] {1500000, 128000, 400000, 320000}) {
            BitrateUrl rendition = new BitrateUrl();
            rendition.mBitrate = bitrate;
            renditions.add(rendition);
        }
        // Low yields 320000 and not 400000, so Low's limit lies from 320000 up to below 400000;
        // Medium yields 400000, so its limit is at least 400000 and below 1500000.
        assertEquals(320000, TrailerView.chooseBitrateUrl(renditions, "Low").mBitrate);
        assertEquals(400000, TrailerView.chooseBitrateUrl(renditions, "Medium").mBitrate);
        assertEquals(1500000, TrailerView.chooseBitrateUrl(renditions, "High").mBitrate);
        assertEquals(1500000, TrailerView.chooseBitrateUrl(renditions, "HD 720p").mBitrate);
        // None at or below the quality's bitrate: the lowest one.
        renditions.remove(1);
        // Index 2 is now 320000, leaving only 1500000 and 400000, both above Low's limit.
        renditions.remove(2);
        assertEquals(400000, TrailerView.chooseBitrateUrl(renditions, "Low").mBitrate);
    }
}
