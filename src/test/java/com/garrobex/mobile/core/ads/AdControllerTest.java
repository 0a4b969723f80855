/*
 * Drives the ad stack end to end under Robolectric: each test starts a StubServer, builds an
 * activity whose content is a FrameLayout, and attaches AdView instances that take their settings
 * from a manifest fetched from the server or injected with setDebugManifest. AdController counts
 * page views and asks for ads by the manifest's start and frequency rules, while the container and
 * adapter tests check how ads are placed and sized. AdFactory and ManifestFetcher are singletons
 * that keep state across tests, so tearDown resets the factory, clears the debug manifest, shuts
 * the fetcher down and zeroes its manifest age before stopping the server.
 */
package com.garrobex.mobile.core.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.adapters.ORMMAAdapter;
import com.adwhirl.obj.Ration;
import com.admarvel.android.ads.AdMarvelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

import stubs.server.StubServer;

/** AdFactory, AdController and AdView with the legacy ad manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdControllerTest {

    /**
     * Started for each test; stopping it partway makes later requests fail, which drives the
     * no-manifest path.
     */
    private StubServer server;
    private Activity activity;
    /**
     * Parent of every AdView built here; views must be attached so that layout params, such as the
     * ration height checked in the ORMMA test, can be read back.
     */
    private FrameLayout content;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
    }

    @After
    public void tearDown() throws Exception {
        // Both calls undo what tests set on the shared factory; without them a later test would
        // see this test's controllers and manifest.
        AdFactory.INSTANCE.reset();
        AdFactory.INSTANCE.setDebugManifest((String) null);
        ManifestFetcher.INSTANCE.shutdown();
        // The fetcher keeps its manifest for six hours; each test starts without one.
        Field age = ManifestFetcher.class.getDeclaredField("mManifestAge");
        // The field is private, so reflection with setAccessible is needed to zero it.
        age.setAccessible(true);
        age.set(ManifestFetcher.INSTANCE, 0L);
        server.stop();
        // Clears the stubs.server property so no later test sees the value left by this one.
        System.clearProperty("stubs.server");
    }

    /**
     * Attaches a new AdView for controllerID at "top", then pumps the main looper until its
     * portrait placement ID is filled in. It gives up after 300 rounds of about 10 ms, roughly
     * three seconds, and returns the view anyway, so a caller that expects no manifest still gets
     * a view with a null placement.
     */
    private AdView adView(String controllerID) throws InterruptedException {
        AdView view = new AdView(activity, controllerID, "top");
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < 300 && view.mPlacementIDPortrait == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    @Test
    public void manifestFromServerSetsUpTheViewAndPageViewsFetchAds() throws Exception {
        AdView view = adView("movies_controller");
        assertEquals("moviefone-movies-top", view.getPlacementIDForCurrentRotation());
        assertEquals(320, view.mMaxPortraitWidth);
        assertEquals(50, view.mMaxPortraitHeight);
        assertEquals(480, view.mLandscapeWidth);
        assertEquals(32, view.mLandscapeHeight);
        assertEquals(View.VISIBLE, view.getVisibility());
        AdController controller = AdFactory.INSTANCE.get("movies_controller");
        assertEquals("http://madmen.example/madmen/mediate.php", controller.getBaseURL());
        assertEquals("http://madmen.example/madmen/exclick.php", controller.getClickURL());
        // Start 1, frequency 3: ads are asked for on page views 1, 4, 7...
        assertNull(view.getAdForCurrentRotation());
        // Page view 1 equals the start, so an ad layout is created.
        controller.pageView();
        AdWhirlLayout first = view.getAdForCurrentRotation();
        assertNotNull(first);
        controller.pageView();
        controller.pageView();
        // Page views 2 and 3 fall between 1 and 4, so the same layout stays.
        assertSame(first, view.getAdForCurrentRotation());
        controller.pageView();
        // Page view 4 is 1 + 3, so a new layout replaces the first.
        assertNotSame(first, view.getAdForCurrentRotation());
        // The factory's tally counts every page view, not only the ones that asked for an ad.
        assertEquals(4, AdFactory.INSTANCE.getPageViews().controllerPageViews.get("movies_controller").intValue());
        // A screen that is left kills the ad until the next page view.
        AdFactory.INSTANCE.onInvisible();
        assertTrue(view.isAdDead());
        assertNull(view.getAdForCurrentRotation());
    }

    @Test
    public void manifestRulesDecideWhetherAndWhereToAsk() throws Exception {
        // No manifest from the server: page views are counted but nothing is asked.
        server.stop();
        // With the server stopped, adView waits its full timeout and returns a view with no
        // placement.
        AdView view = adView("theaters_controller");
        AdController controller = AdFactory.INSTANCE.get("theaters_controller");
        controller.pageView();
        controller.pageView();
        assertNull(view.getAdForCurrentRotation());
        // A manifest that enables the view replays the count; landscape only: none in portrait.
        AdFactory.INSTANCE.setDebugManifest("{\"services\":{\"madx\":{\"baseURL\":\"http://madx.example/ad\",\"publisherID\":\"p1\"}},"
                + "\"identifiers\":{\"theaters_controller\":{\"top\":{\"service\":\"madx\",\"placementID\":\"t\","
                + "\"orientations\":[\"landscape\"],\"pageViewStart\":2}}}}");
        // The service's baseURL comes back with "?" appended.
        assertEquals("http://madx.example/ad?", controller.getBaseURL());
        // Still in portrait, so the landscape-only placement gives null.
        assertNull(view.getPlacementIDForCurrentRotation());
        // Switching the Robolectric qualifiers to "land" makes landscape the current rotation.
        RuntimeEnvironment.setQualifiers("land");
        assertEquals("t", view.getPlacementIDForCurrentRotation());
        controller.pageView();
        assertNull(view.getAdForCurrentRotation());
        // An invalid start (0) or a disabled manifest turns the view off and restarts the count.
        AdFactory.INSTANCE.setDebugManifest("{\"enabled\":false,\"services\":{},\"identifiers\":{\"theaters_controller\":{\"top\":"
                + "{\"service\":\"madmen\"}}}}");
        assertEquals(View.GONE, view.getVisibility());
        // The count is 0 again although three page views were made.
        assertEquals(0, controller.getPageViews());
        // A size that is not two numbers split by x turns the view off as well.
        AdFactory.INSTANCE.setDebugManifest("{\"services\":{\"madx\":{\"baseURL\":\"http://madx.example/ad\",\"publisherID\":\"p1\"}},"
                + "\"identifiers\":{\"theaters_controller\":{\"top\":{\"service\":\"madx\",\"placementID\":\"t\",\"sizePortrait\":\"320\"}}}}");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void adContainersAsTheirCallersUseThem() {
        // AdListContainer puts the list between the move-to-content containers, the ad below.
        AdListContainer container = new AdListContainer(activity);
        ListView list = new ListView(activity);
        container.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The container builds the tagged top and bottom views itself when the list is added.
        assertNotNull(container.findViewWithTag("top"));
        assertNotNull(container.findViewWithTag("bottom"));
        // The list ends up inside the "top" container rather than directly in the AdListContainer.
        assertSame(list.getParent(), container.findViewWithTag("top").getParent());
        // Nothing has been placed in the bottom container, so detaching it gives null.
        assertNull(container.detachBottomMoveToContentContainer());
        // An AdMarvel banner is moved out of its old container; its height falls back to 48.
        FrameLayout old = new FrameLayout(activity);
        AdMarvelView banner = new AdMarvelView(activity);
        old.addView(banner);
        AdMarvelAd adMarvel = new AdMarvelAd(activity, banner);
        // Building AdMarvelAd moves the banner into the AdMarvelAd itself.
        assertSame(adMarvel, banner.getParent());
        assertEquals(48, adMarvel.getAdHeight());
        // A MADX ad is as high as its picture and opens its link when clicked.
        MadxAd madx = new MadxAd(activity);
        madx.setAd(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888), "http://madx.example/click");
        assertEquals(50, madx.getAdHeight());
        // A non-empty link starts an activity whose data is that URL.
        madx.onClick();
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://madx.example/click", click.getDataString());
        madx.setAd(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "");
        madx.onClick();
        // With an empty link the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        madx.dismissed();
        // dismissed drops the picture, so there is no drawable and hasImage is false.
        assertNull(madx.getDrawable());
        assertFalse(madx.hasImage());
    }

    @Test
    public void ormmaAdapterShowsARationInTheAdView() throws Exception {
        // This debug manifest defines the madmen service and a news_controller placement, so no
        // server manifest is needed.
        AdFactory.INSTANCE.setDebugManifest("{\"services\":{\"madmen\":{\"baseURL\":\"http://madmen.example/m\"}},"
                + "\"identifiers\":{\"news_controller\":{\"top\":{\"service\":\"madmen\",\"placementID\":\"n\"}}}}");
        AdView view = adView("news_controller");
        // One page view is enough here for getAdForCurrentRotation to return a layout.
        AdFactory.INSTANCE.get("news_controller").pageView();
        AdWhirlLayout layout = view.getAdForCurrentRotation();
        // AdWhirl picks an ORMMA ration for the layout and runs its adapter.
        final Ration ration = new Ration();
        ration.width = 320;
        ration.height = 50;
        ration.html = "<a href=\"http://ad.example/\">ad</a>";
        ration.baseURL = "http://ad.example/";
        // Swaps the layout's manager so that the ration it asks for is the one built above.
        layout.adWhirlManager = new AdWhirlManager() {
            @Override
            public Ration getRation() {
                return ration;
            }
        };
        ORMMAAdapter adapter = new ORMMAAdapter(layout, ration);
        // handle builds the ad's WebView and loads the ration's HTML into it.
        adapter.handle();
        // Idling a second of main-looper time lets posted work run until the ad is ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView ormma = (WebView) layout.getChildAt(0);
        assertEquals(ration.html, shadowOf(ormma).getLastLoadDataWithBaseURL().data);
        // Ready: the ad view shows the layout at the ration's height.
        assertSame(layout, view.getChildAt(0));
        // The height comes from ration.height, 50.
        assertEquals(50, view.getLayoutParams().height);
        assertFalse(adapter.isExpanded());
        adapter.close();
    }
}
