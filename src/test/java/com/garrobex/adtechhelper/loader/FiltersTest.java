/*
 * Runs each banner and interstitial filter on its own against loaders built around a stub screen
 * controller and a single placement. Each filter is wrapped in a one-filter
 * BannerVisibilityFilterChain, so the chain's answer is that filter's answer. The tests set the
 * placement or loader state that one filter checks and record whether the loader passes. The cases
 * are page-view frequency, enabled orientations, the display interval and consumption of an
 * interstitial, and page counts shared by all loaders of a screen through PageFrequencyStore.
 * Singletons are cleared around each test, so page counts and the store start empty.
 */
package com.garrobex.adtechhelper.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.Surface;

import com.garrobex.adtechhelper.AOLAdController;
import com.garrobex.adtechhelper.AdTestSupport;
import com.garrobex.adtechhelper.loader.filter.AbstractVisibilityFilter;
import com.garrobex.adtechhelper.loader.filter.BannerVisibilityFilterChain;
import com.garrobex.adtechhelper.loader.filter.DisplayIntervalExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.ExpiredFilter;
import com.garrobex.adtechhelper.loader.filter.OrientationFilter;
import com.garrobex.adtechhelper.loader.filter.PageViewFrequencyFilter;
import com.garrobex.adtechhelper.manifest.Identifier;
import com.garrobex.adtechhelper.manifest.IdentifierPlacement;
import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.view.AOLBannerView;
import com.garrobex.adtechhelper.view.AOLInterstitialView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FiltersTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared first, so PageFrequencyStore is uninitialised again when the last test checks
        // for that.
        AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.reset();
    }

    @Test
    public void pageViewFrequencyLetsEveryNthViewThrough() {
        IdentifierPlacement placement = placement(Placement.TOP);
        placement.setPageViewFrequency(3);
        GarvevoBannerLoader loader = banner("Frequency", placement);
        ArrayList<Boolean> passed = new ArrayList<Boolean>();
        for (int view = 1; view <= 6; view++) {
            // The count is raised before each check, as a page view would raise it.
            loader.incPageViewFrequency();
            passed.add(pass(new PageViewFrequencyFilter(), loader));
        }
        // With a frequency of 3, views 1 to 6 give this pattern, with passes at views 1, 3 and 6.
        assertEquals(Arrays.asList(true, false, true, false, false, true), passed);
    }

    @Test
    public void orientationMustBeEnabledForThePlacement() {
        IdentifierPlacement placement = placement(Placement.TOP);
        placement.setOrientationLandscapeEnabled(false);
        GarvevoBannerLoader portrait = banner("Portrait", placement);
        // ROTATION_180 counts as portrait here and ROTATION_90 as landscape.
        portrait.setOrientation(Surface.ROTATION_180);
        GarvevoBannerLoader landscape = banner("Landscape", placement);
        landscape.setOrientation(Surface.ROTATION_90);
        assertTrue(pass(new OrientationFilter(), portrait));
        // Landscape is disabled for this placement, so only the portrait loader passes.
        assertFalse(pass(new OrientationFilter(), landscape));
    }

    @Test
    public void displayIntervalAndConsumptionBlockAnInterstitial() {
        IdentifierPlacement placement = placement(Placement.INTERSTITIAL);
        // The interval is in minutes, as the checks below show: 4 minutes ago is too recent, 6
        // minutes ago is past the 5.
        placement.setDisplayInterval(5);
        GarvevoInterstitialLoader loader = interstitial("Interval", placement);
        // A loader that has not recorded a display yet passes.
        assertTrue(pass(new DisplayIntervalExpiredFilter(), loader));
        loader.setLastDisplayTime(System.currentTimeMillis() - 4 * 60 * 1000);
        assertFalse(pass(new DisplayIntervalExpiredFilter(), loader));
        loader.setLastDisplayTime(System.currentTimeMillis() - 6 * 60 * 1000);
        assertTrue(pass(new DisplayIntervalExpiredFilter(), loader));

        // the last display time outlives the loader; one load consumes the interstitial
        assertTrue(interstitial("Interval", placement).getLastDisplayTime() > 0);
        assertTrue(pass(new ExpiredFilter(), loader));
        loader.setOrientation(Surface.ROTATION_0);
        loader.load();
        // Before the load the interstitial passes; once it has loaded, ExpiredFilter blocks it.
        assertFalse(pass(new ExpiredFilter(), loader));
    }

    @Test
    public void pageViewsAreCountedAcrossLoadersOfAScreen() {
        try {
            // The store exists only after a loader has been created; before that, getInstance
            // throws.
            PageFrequencyStore.getInstance();
            fail("not initialised");
        } catch (IllegalStateException expected) {
        }
        banner("Counted", placement(Placement.TOP)).incPageViewFrequency();
        GarvevoBannerLoader second = banner("Counted", placement(Placement.TOP));
        second.incPageViewFrequency();
        // The second loader's count includes the first loader's increment, because both count the
        // same screen and placement.
        assertEquals(2, second.getPageviewFrequency());
        // Stored in a private preferences file under the key screen-placement, here Counted-TOP.
        assertEquals(2, activity.getSharedPreferences("FREQUINCIES", Context.MODE_PRIVATE).getInt("Counted-TOP", 0));
        PageFrequencyStore.getInstance().clear();
        // Clearing the store resets the count the loaders read.
        assertEquals(0, second.getPageviewFrequency());
    }

    private static boolean pass(AbstractVisibilityFilter filter, GarvevoContainerLoader loader) {
        // A chain holding only the given filter.
        return new BannerVisibilityFilterChain.Builder().addFilter(filter).build().filter(loader);
    }

    /**
     * Has an id and both orientations enabled, so only the filter under test can turn a loader
     * away.
     */
    private static IdentifierPlacement placement(Placement position) {
        IdentifierPlacement placement = new IdentifierPlacement();
        placement.setPlacement(position);
        placement.setMobilePlacementId("1");
        placement.setOrientationPortraitEnabled(true);
        placement.setOrientationLandscapeEnabled(true);
        return placement;
    }

    private GarvevoBannerLoader banner(String screen, IdentifierPlacement placement) {
        // An empty Manifest is enough; each loader reads its settings from the identifier given
        // here.
        return new GarvevoBannerLoader(new AOLBannerView(activity, Placement.TOP, 0), controller(screen),
                new Manifest(), identifier(screen, placement), Placement.TOP);
    }

    private GarvevoInterstitialLoader interstitial(String screen, IdentifierPlacement placement) {
        return new GarvevoInterstitialLoader(new AOLInterstitialView(activity), controller(screen),
                new Manifest(), identifier(screen, placement));
    }

    private static Identifier identifier(String screen, IdentifierPlacement placement) {
        Identifier identifier = new Identifier();
        identifier.setName(screen);
        identifier.setPlacements(new ArrayList<IdentifierPlacement>(Arrays.asList(placement)));
        return identifier;
    }

    /** The screen as the loaders see it: its context and name. */
    private AOLAdController controller(final String screen) {
        // Answers getContext with the activity and getIdentifierName with the screen; every other
        // method returns null, which throws NullPointerException if that method returns a
        // primitive.
        return (AOLAdController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AOLAdController.class},
                (proxy, method, args) -> method.getName().equals("getContext") ? activity
                        : method.getName().equals("getIdentifierName") ? screen : null);
    }
}
