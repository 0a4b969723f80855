/*
 * Robolectric tests that drive the AdMarvel Ivdopia and Medialets adapters directly. Each ad is
 * parsed from an XML snippet by loadAd and then requested, shown, initialized or uninitialized,
 * with VDO's static callbacks called by hand where a response is needed. Both listeners append a
 * short text to events for every callback, so one assertion on events checks which callbacks came
 * and in what order. A fresh activity from setUp hosts each test.
 */
package com.admarvel.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.admarvel.android.admarvelivdopiaadapter.AdMarvelIvdopiaAdapter;
import com.admarvel.android.admarvelmedialetsadapter.AdMarvelMedialetsAdapter;
import com.elmelia.client.android.VDO;
import com.elmelia.client.android.VDOActivity;
import com.elmelia.client.android.VDOView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The AdMarvel Ivdopia and Medialets adapters, called as the AdMarvel SDK calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdMarvelAdaptersTest {

    private Activity activity;
    /**
     * Both listeners write to this list. JUnit builds a new test instance for each test, so each
     * test starts with the list empty.
     */
    private final List<String> events = new ArrayList<>();

    private final AdMarvelAdapterListener banner = new AdMarvelAdapterListener() {
        @Override
        public void onReceiveAd(AdMarvelAd ad) {
            events.add("received");
        }

        @Override
        public void onFailedToReceiveAd(int errorCode, String errorReason, AdMarvelAd ad) {
            events.add("failed " + errorCode + " " + errorReason);
        }
    };

    private final AdMarvelInterstitialAdapterListener interstitial = new AdMarvelInterstitialAdapterListener() {
        @Override
        public void onReceiveInterstitialAd(SDKAdNetwork network, String key, AdMarvelAd ad) {
            events.add("interstitial " + network + " " + key);
        }

        @Override
        public void onFailedToReceiveInterstitialAd(SDKAdNetwork network, String key, int errorCode, String errorReason, AdMarvelAd ad) {
            events.add("interstitial failed " + network + " " + key + " " + errorCode);
        }

        @Override
        public void onCloseInterstitialAd() {
            events.add("closed");
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the adapters get a live
        // host.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AdMarvelAd load(AdMarvelAdapter adapter, String xml) {
        // A new AdMarvelAd is made for each call, so nothing parsed from one snippet carries into
        // another.
        return adapter.loadAd(new AdMarvelAd(), new AdMarvelXMLReader(xml));
    }

    @Test
    public void ivdopiaRequestsABannerAndReportsWhatVdoTellsIt() {
        AdMarvelAdapter adapter = new AdMarvelIvdopiaAdapter();
        AdMarvelAd ad = load(adapter, "<ad pubid=\"pub-1\" test=\"TRUE\" creativetype=\"banner\"/>");
        assertEquals(AdMarvelAd.AdType.SDKCALL, ad.getAdType());
        assertEquals("pub-1", ad.getPubId());
        // test="TRUE" is expected to set the test flag, and a banner is expected to be marked
        // must-be-visible.
        assertTrue(ad.isTest() && ad.isMustBeVisible());
        View view = adapter.requestNewAd(banner, activity, ad, Collections.<String, String>emptyMap(), 0, 0);
        assertTrue(view instanceof VDOView);
        // The ad's publisher id becomes VDO's API key as soon as the banner is requested.
        assertEquals("pub-1", VDO.getApiKey(activity));
        VDO.adShown(44294);
        VDO.noAdsAvailable(44294, 1);
        // Each VDO callback for 44294 maps to one banner callback, and a no-ads report becomes
        // error 205 with the reason "No ad found".
        assertEquals("[received, failed 205 No ad found]", events.toString());
    }

    @Test
    public void ivdopiaResponseRulesAndVideoInterstitials() {
        AdMarvelAdapter adapter = new AdMarvelIvdopiaAdapter();
        // A later error replaces the earlier reason.
        AdMarvelAd bad = load(adapter, "<ad creativetype=\"popup\"/>");
        assertEquals(AdMarvelAd.AdType.ERROR, bad.getAdType());
        assertEquals(306, bad.getErrorCode());
        assertEquals("Unsupported SDK creative type: popup", bad.getErrorReason());
        // A snippet with no test attribute leaves the test flag false.
        assertFalse(bad.isTest());
        AdMarvelAd video = load(adapter, "<ad pubid=\"pub-2\" creativetype=\"in_app_video\"/>");
        adapter.requestIntersitialNewAd(interstitial, activity, video, null, 0, 0);
        // The interstitial key joins the publisher id and the creative type with a pipe, and
        // displayInterstitial takes that same key back.
        assertEquals("interstitial IVDOPIA pub-2|in_app_video", events.get(0));
        adapter.displayInterstitial(activity, "pub-2|in_app_video");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDOActivity.class.getName(), shown.getComponent().getClassName());
        // The started VDOActivity carries its ad type in the vik_adType extra.
        assertEquals(44290, shown.getIntExtra("vik_adType", 0));
        // Unknown publisher, or a key without a creative type: nothing shows.
        adapter.displayInterstitial(activity, "pub-9|pre_app_video");
        adapter.displayInterstitial(activity, "pub-2");
        // getNextStartedActivity removes what it returns, so null here means neither of the two
        // calls started anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The SDK's initialization reaches VDO, and is reported whatever happens.
        List<SDKAdNetwork> initialized = new ArrayList<>();
        // The callback collects each network that the adapter reports as initialized.
        adapter.initialize(activity, Collections.singletonMap(SDKAdNetwork.IVDOPIA, "pub-3"), initialized::add);
        assertEquals("pub-3", VDO.getApiKey(activity));
        assertEquals(Collections.singletonList(SDKAdNetwork.IVDOPIA), initialized);
        adapter.uninitialize(activity, Collections.singletonMap(SDKAdNetwork.IVDOPIA, "pub-2"));
        adapter.displayInterstitial(activity, "pub-2|in_app_video");
        // After uninitialize for pub-2, the key that started an activity earlier starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void medialetsPreparesAdsAndReportsNone() {
        AdMarvelAdapter adapter = new AdMarvelMedialetsAdapter();
        AdMarvelAd ad = load(adapter, "<ad appid=\"app-1\" adid=\"ad-1\" slotname=\"top\"/>");
        assertEquals("app-1", ad.getAppId());
        assertEquals("top", ad.getSlotName());
        assertTrue(adapter.requestNewAd(banner, activity, ad, null, 0, 0) != null);
        adapter.requestIntersitialNewAd(interstitial, activity, ad, null, 0, 0);
        adapter.displayInterstitial(activity, "ad-1");
        // The expected events are checked only after the main looper has run its pending tasks.
        shadowOf(Looper.getMainLooper()).idle();
        // The receive callback, keyed by the adid, comes before both failures, and the banner
        // failure comes before the interstitial one.
        assertEquals("[interstitial MEDIALETS ad-1, failed 205 No ad found, interstitial failed MEDIALETS ad-1 205]", events.toString());
        List<SDKAdNetwork> initialized = new ArrayList<>();
        adapter.initialize(activity, Collections.singletonMap(SDKAdNetwork.MEDIALETS, "app-1|1"), initialized::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(SDKAdNetwork.MEDIALETS), initialized);
    }

    @Test
    public void medialetsWithoutAppIdFailsAtOnce() {
        AdMarvelAdapter adapter = new AdMarvelMedialetsAdapter();
        AdMarvelAd ad = load(adapter, "<ad slotname=\"top\"/>");
        // A missing appid makes loadAd return an error ad with this reason.
        assertEquals(AdMarvelAd.AdType.ERROR, ad.getAdType());
        assertEquals("Missing SDK medialets appid", ad.getErrorReason());
        assertNull(adapter.requestNewAd(banner, activity, ad, null, 0, 0));
        adapter.requestIntersitialNewAd(interstitial, activity, ad, null, 0, 0);
        // Both failures are reported without the looper being idled, so they arrive at once. The
        // interstitial key is null because the snippet carries no adid.
        assertEquals("[failed 205 No ad found, interstitial failed MEDIALETS null 205]", events.toString());
    }
}
