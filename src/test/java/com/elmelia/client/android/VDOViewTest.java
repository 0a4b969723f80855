/*
 * Tests VDOView against the VDO SDK with no ads available, watching for events through a static
 * listener that records each one as a string. One test attaches a banner to a running activity and
 * marks its window visible. It then calls requestAd repeatedly and checks when the single no-ads
 * event arrives. The other test checks that the banner stays hidden until VDO is initialized, how
 * it sizes itself when measured, and how it hides itself when laid out in a slot that is too
 * small. tearDown clears the listener and the initialization so that static VDO state does not
 * carry over into the next test.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** VDOView over the VDO SDK, which has no ad to give. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VDOViewTest {

    /**
     * Each callback is stored as text, so a whole sequence of events can be compared in one
     * assertion.
     */
    private final List<String> events = new ArrayList<>();
    private final VDO.AdEventListener listener = new VDO.AdEventListener() {
        @Override
        public void adShown(int adType) {
            events.add("shown " + adType);
        }

        @Override
        public void noAdsAvailable(int adType, int reason) {
            events.add("none " + adType + " " + reason);
        }
    };

    @After
    public void tearDown() {
        // The listener is cleared before the SDK is reset, so the reset itself reports nothing to
        // this test's list.
        VDO.setListener(null);
        VDO.initialize(null, null);
    }

    @Test
    public void reportsNoAdsAfterTwoMinutesOfEmptyRequests() throws Exception {
        // Only created at first, so the content can be set before the activity is started and
        // resumed.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        VDO.initialize("api-key", activity);
        VDO.setListener(listener);
        VDOView view = new VDOView(activity);
        FrameLayout content = new FrameLayout(activity);
        content.addView(view);
        activity.setContentView(content);
        // Drives the activity through to visible with window focus, as a shown screen would be.
        controller.start().resume().visible().windowFocusChanged(true);
        // Robolectric does not report the window as shown; a device would.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        // The attach info exists only once the view is attached to a window, which is why this
        // comes after setContentView and the lifecycle calls.
        Object info = attachInfo.get(view);
        Field windowVisibility = info.getClass().getDeclaredField("mWindowVisibility");
        windowVisibility.setAccessible(true);
        // Marks the attached window as visible, so the banner's checks see a shown window when it
        // requests ads.
        windowVisibility.setInt(info, View.VISIBLE);
        assertEquals(View.VISIBLE, view.getVisibility());
        for (int i = 0; i < 100; i++) {
            // The first hundred requests with no ads report nothing yet.
            view.requestAd();
        }
        assertTrue(events.isEmpty());
        for (int i = 0; i < 21; i++) {
            view.requestAd();
        }
        // Somewhere within the next 21 requests exactly one no-ads event arrives, and no shown
        // event; the numbers are reported by the SDK as they stand.
        assertEquals("[none 44294 1]", events.toString());
        // Detaches the banner before the test ends.
        content.removeView(view);
    }

    @Test
    public void bannerShapeAndVisibilityRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before VDO is initialized the banner stays invisible and asks for nothing.
        VDOView hidden = new VDOView(activity);
        // Invisible while the SDK has no key or activity.
        assertEquals(View.INVISIBLE, hidden.getVisibility());
        VDO.initialize("api-key", activity);
        VDOView view = new VDOView(activity, false, 0);
        // 320 by 48 at most the screen's width, whatever it is given.
        int screen = activity.getResources().getDisplayMetrics().widthPixels;
        // The banner is offered twice the screen width and 10 pixels of height, both as exact
        // sizes.
        view.measure(View.MeasureSpec.makeMeasureSpec(screen * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        assertEquals(screen, view.getMeasuredWidth());
        // Width is capped at the screen, and height follows the 320 by 48 shape whatever it was
        // offered; for example, a 480-pixel screen gives 480 * 48 / 320 = 72.
        assertEquals(screen * 48 / 320, view.getMeasuredHeight());
        // Too small a slot hides the banner; a big enough one shows it again.
        view.layout(0, 0, 100, 20);
        // A 100 by 20 slot is smaller than the 320 by 48 banner, so the banner is GONE.
        assertEquals(View.GONE, view.getVisibility());
        view.layout(0, 0, 320, 48);
        // An exact 320 by 48 slot is big enough, and the banner becomes VISIBLE again.
        assertEquals(View.VISIBLE, view.getVisibility());
    }
}
