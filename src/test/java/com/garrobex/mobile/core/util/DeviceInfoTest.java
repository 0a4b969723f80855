/*
 * Covers the device id, the user-agent string, device-model detection and the carrier-only ad. The
 * device id is the SHA-1 of a fixed prefix plus the Android id, or plus a fallback when that id is
 * a known duplicate. It is cached in a static field that setUp clears by reflection before each
 * test. The other tests set Robolectric's build, locale and telephony values and check what each
 * helper derives from them.
 */
package com.garrobex.mobile.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.garrobex.mobile.core.static_ads.CarrierSpecificAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/** DeviceIDUtil, UserAgentUtil, Helper and CarrierSpecificAd. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The id is kept for the process; each test computes it afresh.
        Field cached = DeviceIDUtil.class.getDeclaredField("sIdentifier");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * Returns the SHA-1 of the UTF-8 text as 40 lowercase hex digits; signum 1 keeps a leading 1
     * bit from making the number negative, and %040x restores any leading zeros.
     */
    private static String sha1(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        return String.format("%040x", new BigInteger(1, digest));
    }

    @Test
    public void deviceIdIsTheSaltedDigestOfTheAndroidId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd5678ef90");
        String id = DeviceIDUtil.getDeviceId(app);
        // The hashed text is "mobile.example/" followed by the Android id.
        assertEquals(sha1("mobile.example/1234abcd5678ef90"), id);
        // Kept for the process, whatever the context.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        // A null context still returns the cached id, even though the Android id has changed.
        assertEquals(id, DeviceIDUtil.getDeviceId(null));
    }

    @Test
    public void duplicateAndroidIdFallsBackToWifiThenBuild() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DeviceIDUtil.KNOWN_DUPLICATE_ID);
        // The fallback is the Wi-Fi MAC address, then the build id when the MAC is null or empty;
        // the expected value follows the same order, since the emulated device may report no MAC.
        String mac = DeviceIDUtil.getMacAddress(app);
        String expected = mac == null || mac.isEmpty() ? DeviceIDUtil.getBuildId() : mac;
        assertEquals(sha1("mobile.example/" + expected), DeviceIDUtil.getDeviceId(app));
        // A null context gives no Android id.
        assertNull(DeviceIDUtil.getAndroidId(null));
    }

    @Test
    public void userAgentNamesAppVersionAndSystem() {
        // The default locale supplies the trailing language tag, here en-US.
        Locale.setDefault(Locale.US);
        assertEquals("AOL_Moviefone_Android/3.0.1 (Android; " + Build.VERSION.SDK + "; " + Build.VERSION.RELEASE
                + "; " + Build.VERSION.INCREMENTAL + "; en-US)", UserAgentUtil.getUserAgent(app));
        // An explicit name still yields the same leading product token and version.
        assertTrue(UserAgentUtil.getUserAgent(app, "Moviefone_Android").startsWith("AOL_Moviefone_Android/3.0.1 "));
        // A null context yields an empty string.
        assertEquals("", UserAgentUtil.getUserAgent(null));
    }

    @Test
    public void kindleFireByMakerAndModel() {
        ShadowBuild.setManufacturer("Amazon");
        ShadowBuild.setModel("Kindle Fire");
        // A different model from the same maker is not recognized.
        assertTrue(Helper.isKindleFire());
        ShadowBuild.setModel("KFTT");
        assertFalse(Helper.isKindleFire());
    }

    @Test
    public void carrierAdOnlyOnItsNetworkAndOpensItsLink() {
        // A real activity is needed so the ad can start its link and the telephony service can be
        // shadowed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("T-Mobile");
        // The ad view is built only when the network operator name equals the carrier the ad was
        // made for; otherwise getAdView returns null.
        assertNull(new CarrierSpecificAd(activity, CarrierSpecificAd.VERIZON).getAdView());
        shadowOf(telephony).setNetworkOperatorName(CarrierSpecificAd.VERIZON);
        assertNull(new CarrierSpecificAd(activity, CarrierSpecificAd.ATT).getAdView());
        LinearLayout ad = (LinearLayout) new CarrierSpecificAd(activity, CarrierSpecificAd.VERIZON).getAdView();
        // A single ACTION_UP at (1, 1) is enough to start the ad's link as an ACTION_VIEW intent.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(CarrierSpecificAd.VERIZON_AD_URL, link.getDataString());
    }
}
