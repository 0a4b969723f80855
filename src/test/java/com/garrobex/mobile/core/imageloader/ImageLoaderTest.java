/*
 * Tests ImageLoader's download, caching and resizing: init binds it to the application, load and
 * loadImageWithPixelSize return a loader task that reports (imageId, Bitmap) to a shared listener,
 * and await pumps the main looper until the task is FINISHED. Loading a cached picture again
 * returns null and answers the listener at once. buildDimsUrl is checked on its own for how long a
 * signed resize URL is reused. tearDown clears the cache so each test downloads again.
 */
package com.garrobex.mobile.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The core image loader, its signed DIMS URLs (kept in a TimedHashMap) and its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    private StubServer server;
    /**
     * Filled in call order by the listener, so index n holds the nth answer of a test.
     */
    private final List<Bitmap> results = new ArrayList<>();
    private final List<String> ids = new ArrayList<>();
    private final ImageLoader.Listener listener = (imageId, image) -> {
        ids.add(imageId);
        results.add(image);
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Invalid image bytes then fail to decode, so an error body cannot pass as a picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ImageLoader.clearCache();
        server.stop();
        System.clearProperty("stubs.server");
    }

    private void await(ImageLoader loader) throws InterruptedException {
        // Up to 500 rounds of 10 ms before the status check fails.
        for (int i = 0; i < 500 && loader.getStatus() != ImageLoader.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ImageLoader.Status.FINISHED, loader.getStatus());
    }

    @Test
    public void loadsPictureThenServesItFromCache() throws Exception {
        String url = server.url() + "/pictures/icon.png";
        await(ImageLoader.load(url, listener));
        assertEquals(url, ids.get(0));
        assertEquals(120, results.get(0).getWidth());
        // Already cached, so no task is returned and the listener gets the same Bitmap instance
        // right away.
        assertNull(ImageLoader.load(url, listener));
        assertSame(results.get(0), results.get(1));
    }

    @Test
    public void resizesBySignedDimsUrlOrOnTheDevice() throws Exception {
        String url = server.url() + "/pictures/thumb.png";
        // The signed DIMS v4 URL is asked of the resizer, and the picture is cached under it.
        ImageLoader signed = ImageLoader.loadImageWithPixelSize(url, true, 40, 60, listener);
        await(signed);
        // The id given to the listener is the signed resize URL, not the original.
        assertTrue(ids.get(0).contains("/dims-global/dims4/GLOB/"));
        assertEquals(40, results.get(0).getWidth());
        assertEquals(60, results.get(0).getHeight());
        // Resized in the background: the original is fetched and scaled here, cached as url_WxH.
        await(ImageLoader.loadImageWithPixelSize(url, true, 30, 45, listener, true));
        assertEquals(30, results.get(1).getWidth());
        // getScaledBitmapByName finds it under url with the 30x45 size.
        assertSame(results.get(1), ImageLoader.getScaledBitmapByName(url, 30, 45));
    }

    @Test
    public void missingPictureGivesTheDefaultImage() throws Exception {
        Bitmap fallback = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The server has nothing at this path, so the fallback is delivered.
        await(ImageLoader.load(server.url() + "/nothing/here.png", fallback, listener));
        assertSame(fallback, results.get(0));
        // Without a default, a missing picture gives the listener null.
        await(ImageLoader.load(server.url() + "/nothing/else.png", listener));
        assertEquals(2, results.size());
        assertNull(results.get(1));
    }

    @Test
    public void signedDimsUrlIsRenewedAfterADay() {
        String url = "http://images.example/poster.jpg";
        // The last argument appears in the URL path, as the checks below show.
        String first = ImageLoader.buildDimsUrl(url, 100, 150, 1000L);
        // Within the day the URL signed with 1000 is reused although 2000 is passed.
        assertEquals(first, ImageLoader.buildDimsUrl(url, 100, 150, 2000L));
        // Another size gets its own signed URL.
        assertTrue(ImageLoader.buildDimsUrl(url, 50, 75, 2000L).contains("/2000/resize/50x75/" + url));
        // Moving the clock 25 hours on makes the kept URL too old to reuse.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        String renewed = ImageLoader.buildDimsUrl(url, 100, 150, 3000L);
        assertNotEquals(first, renewed);
        // The renewed URL carries the new value 3000.
        assertTrue(renewed.contains("/3000/resize/100x150/" + url));
    }
}
