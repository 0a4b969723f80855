/*
 * Tests how AOLAdLoader turns the manifest held by AOLManifestProvider into a banner's ad
 * configuration. Each test starts from cleared singletons and an activity whose content is a
 * RelativeLayout that banners are added to. The load helper gives the provider a parsed manifest
 * and drives a new loader through started and resumed. It then idles the main looper and returns
 * the banner, whose configuration shows what the loader chose. The tests cover a fetched manifest
 * and reloading after a stop, portrait versus landscape ids, alias placements, missing screens, a
 * disabled manifest, and a fragment that names its screen in onCreate.
 */
package com.garrobex.adtechhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garrobex.adtechhelper.loader.AOLAdLoader;
import com.garrobex.adtechhelper.loader.AOLAdLoaderListener;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.parser.ManifestParser;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.view.AOLAdView;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garvevo.mobilesdk.publisher.configuration.GarvevoAdConfiguration;
import com.garvevo.mobilesdk.publisher.configuration.GenericAdConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AOLAdLoaderTest {

    /**
     * Written with single quotes, which giveManifest turns into double quotes, and with %s filled
     * by the enabled flag. Both has one id per orientation, PortraitOnly allows portrait only, and
     * Alias uses an alias whose domain comes from the base URL of service s.
     */
    private static final String MANIFEST = "{'version':3,'enabled':%s,'services':{'s':{'baseURL':'ads.example'}},'identifiers':{"
            + "'Both':{'top':{'mobilePlacementIdPortrait':'P','mobilePlacementIdLandscape':'L','orientations':['portrait','landscape'],'service':'s'}},"
            + "'PortraitOnly':{'top':{'mobilePlacementId':'G','orientations':['portrait']}},"
            + "'Alias':{'top':{'alias':'a','networkId':7,'orientations':['portrait','landscape'],'service':'s'}}}}";

    /**
     * Listener callbacks in the order they arrived, so a test can check both the order and how
     * often each came.
     */
    private final List<String> heard = new ArrayList<String>();
    private final AOLAdLoaderListener listener = new AOLAdLoaderListener() {
        @Override
        public void onAdConfigurationUpdated(Manifest manifest) {
            heard.add("configuration");
        }

        @Override
        public void onAdContainerLoaded(AOLAdView adViewContainer) {
            heard.add("loaded");
        }

        @Override
        public void onAdContainerLoadFailure(AOLAdView adViewContainer) {
            heard.add("failed");
        }

        @Override
        public void onAdContainerDisappeared(AOLAdView adViewContainer) {
            heard.add("disappeared");
        }
    };
    private Activity activity;
    private RelativeLayout layout;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity is built, so the provider and page counts from an earlier
        // test cannot answer this one.
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.reset();
    }

    @Test
    public void screenInTheManifestGetsItsBanner() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // as the app's screens do
            AOLManifestProvider.init(activity);
            // Null makes the provider fetch the manifest, which the stub server started above is
            // expected to answer.
            AOLManifestProvider.getInstance().loadManifest(null);
            AOLBannerView top = banner();
            AOLAdLoader adLoader = new AOLAdLoader(activity, "MainActivity", top, null, null, listener);
            // As the assertion below shows, this value is lowercased, cut at the '@', and
            // Base64-encoded without line breaks under the key screenname.
            adLoader.setAolScreenName("Moviegoer@garrobex.com");
            // Started then resumed, in the order a screen's lifecycle would call them.
            adLoader.onControllerStarted();
            adLoader.onControllerResumed();
            // Up to 50 rounds of 100 ms, about five seconds: the sleep gives background work time
            // to finish, and the idle runs what it posted to the main thread.
            for (int i = 0; i < 50 && !heard.contains("loaded"); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            GenericAdConfiguration configuration = (GenericAdConfiguration) top.getAdConfiguration();
            assertEquals("210001", configuration.getMpID());
            assertEquals("adserver.garvevo.example", configuration.getDomain());
            assertEquals(Base64.encodeToString("moviegoer".getBytes(), Base64.NO_WRAP),
                    configuration.getKeyValueParameters().get("screenname"));
            // The configuration callback comes before the load, and each comes exactly once.
            assertEquals(Arrays.asList("configuration", "loaded"), heard);
            assertEquals(View.VISIBLE, top.getVisibility());

            // The screen stops and comes back: its banner loads again.
            adLoader.onControlledStopped();
            // After the stop, the same start and resume sequence must load the banner a second
            // time.
            adLoader.onControllerStarted();
            adLoader.onControllerResumed();
            for (int i = 0; i < 50 && Collections.frequency(heard, "loaded") < 2; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, Collections.frequency(heard, "loaded"));
        } finally {
            // Stopped here even when an assertion fails, since tearDown does not stop this server.
            server.stop();
        }
    }

    @Test
    public void configurationFollowsOrientationAndPlacementKind() throws Exception {
        // The activity starts in portrait, so the Both screen takes its portrait id.
        assertEquals("P", ((GenericAdConfiguration) load("Both", true).getAdConfiguration()).getMpID());
        // An alias placement produces a GarvevoAdConfiguration instead of a
        // GenericAdConfiguration, and its domain is the base URL of the named service.
        GarvevoAdConfiguration alias = (GarvevoAdConfiguration) load("Alias", true).getAdConfiguration();
        assertEquals("a", alias.getAlias());
        assertEquals("ads.example", alias.getDomain());

        // A 90-degree rotation makes the display landscape for every later load in this test.
        shadowOf(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        assertEquals("L", ((GenericAdConfiguration) load("Both", true).getAdConfiguration()).getMpID());
        // In landscape, a placement enabled only for portrait gets no configuration.
        assertNull(load("PortraitOnly", true).getAdConfiguration());
    }

    @Test
    public void screenNotInTheManifestOrDisabledManifestGetsNoBanner() throws Exception {
        assertNull(load("Missing", true).getAdConfiguration());
        // A screen that is present still gets nothing when the manifest is disabled.
        assertNull(load("Both", false).getAdConfiguration());
    }

    @Test
    public void fragmentTakesItsSettingsBeforeItStarts() throws Exception {
        // The manifest has to be in place before the fragment is created.
        giveManifest(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ScreenFragment fragment = new ScreenFragment();
        // commitNow runs the fragment's creation synchronously, so onCreate has already set the
        // name when the next line reads it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertEquals("Both", fragment.getAolScreenName());
    }

    /** A screen that names itself as it is created, before it starts. */
    public static class ScreenFragment extends AOLAdFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set in onCreate, before the fragment starts, so the name is in place when the
            // fragment's start runs.
            setAolScreenName("Both");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    /** A screen's top banner after the loader has had the given manifest. */
    private AOLBannerView load(String screen, boolean enabled) throws Exception {
        // Each call starts from cleared singletons, so several loads in one test do not share a
        // provider or page counts; the rotation set on the activity's display still applies.
        AdTestSupport.reset();
        giveManifest(enabled);
        AOLBannerView top = banner();
        // No listener is needed here; the test reads the result from the banner.
        AOLAdLoader adLoader = new AOLAdLoader(activity, screen, top, null, null, null);
        adLoader.onControllerStarted();
        adLoader.onControllerResumed();
        // One idle is enough because the manifest is given rather than fetched over the network.
        shadowOf(Looper.getMainLooper()).idle();
        return top;
    }

    /** The provider starts with the test manifest, enabled or not. */
    private void giveManifest(boolean enabled) throws Exception {
        AOLManifestProvider.init(activity);
        AOLManifestProvider.getInstance().loadManifest(
                new ManifestParser().fromJSON(String.format(MANIFEST, enabled).replace('\'', '"')));
    }

    /** A top banner as the app's layouts declare it. */
    private AOLBannerView banner() {
        AOLBannerView top = new AOLBannerView(activity, (AttributeSet) null);
        // A full-width slot 100 pixels high.
        layout.addView(top, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        top.setPlacement(Placement.TOP);
        return top;
    }
}
