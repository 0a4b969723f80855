/*
 * Loads pictures served by StubServer through ImageLoader and checks the delivered bitmaps, the
 * in-memory cache and resizing. load either answers from the cache at once and returns null, or
 * returns a loader. The tests poll that loader's Status until FINISHED while idling the main
 * looper, and the listener collects the bitmaps in results. Requests with a size are resized,
 * either in dips scaled by the hdpi density or in pixels.
 */
package com.garrobex.mobile.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** The older screens' image loader, its DIMS resizing and its cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "hdpi")
public class ImageLoaderTest {

    private StubServer server;
    private final List<Bitmap> results = new ArrayList<>();
    /**
     * Appends every delivered bitmap, so the indexes of results follow delivery order across calls
     * within a test.
     */
    private final ImageLoader.Listener listener = results::add;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // Like a device, decoding gives no bitmap for data that is no picture (or no file).
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        ImageLoader.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Clears the static cache so a picture cached by one test is downloaded again in the next.
        ImageLoader.clearCache();
        server.stop();
        System.clearProperty("stubs.server");
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper, until the loader reports
     * FINISHED; fails otherwise.
     */
    private void await(ImageLoader loader) throws InterruptedException {
        for (int i = 0; i < 500 && loader.getStatus() != ImageLoader.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(ImageLoader.Status.FINISHED, loader.getStatus());
    }

    @Test
    public void loadsPictureThenServesItFromCache() throws Exception {
        String url = server.url() + "/pictures/poster.png";
        ImageLoader loader = ImageLoader.load(url, listener);
        await(loader);
        assertEquals(1, results.size());
        assertEquals(120, results.get(0).getWidth());
        assertEquals(180, results.get(0).getHeight());
        // Cached: answered at once, with no loader.
        assertNull(ImageLoader.load(url, listener));
        assertSame(results.get(0), results.get(1));
    }

    @Test
    public void resizesThroughDimsInDipsOrPixels() throws Exception {
        String url = server.url() + "/pictures/still.png";
        // 40 dips at hdpi (1.5) are 60 pixels; the empty height keeps the proportions.
        await(ImageLoader.load(url, 40, 0, listener));
        assertEquals(60, results.get(0).getWidth());
        assertEquals(90, results.get(0).getHeight());
        // Pixel sizes are not scaled by density, so a 30 by 30 box gives a height of 30.
        await(ImageLoader.loadImageWithPixelSize(url, false, 30, 30, listener));
        assertEquals(30, results.get(1).getHeight());
        // Not cached when asked so: loaded again.
        assertTrue(ImageLoader.loadImageWithPixelSize(url, false, 30, 30, listener) != null);
    }

    @Test
    public void oneDownloadServesAllWaitingListenersAndMissesCallNone() throws Exception {
        String url = server.url() + "/pictures/cast.png";
        List<Bitmap> second = new ArrayList<>();
        ImageLoader first = ImageLoader.load(url, listener);
        // A second listener for the same URL is added while the first load runs; each listener
        // should receive the bitmap exactly once.
        ImageLoader.load(url, second::add);
        await(first);
        // The second listener may be called after the first loader is FINISHED, so the looper is
        // idled for up to about a further second.
        for (int i = 0; i < 100 && second.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, results.size());
        assertEquals(1, second.size());
        // A picture the resizer cannot fetch is not delivered.
        await(ImageLoader.load(server.url() + "/missing/none.png", 50, 50, listener));
        assertEquals(1, results.size());
    }
}
