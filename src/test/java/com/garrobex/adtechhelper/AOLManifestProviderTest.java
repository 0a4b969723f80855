/*
 * Tests AOLManifestProvider's startup with a stub server online, offline and with a manifest given
 * by the caller. Callbacks go into a blocking queue, so the test can wait for each one with a
 * timeout. A null manifest is recorded as a marker object, and an error as the Throwable itself.
 * startAndHear runs init, registers the listener, loads, and returns the first answer. Network
 * changes are simulated by replacing the active network in the shadow ConnectivityManager and
 * broadcasting the connectivity action. Singletons are cleared before and after each test.
 */
package com.garrobex.adtechhelper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.garrobex.adtechhelper.manifest.Manifest;
import com.garrobex.adtechhelper.manifest.Placement;
import com.garrobex.adtechhelper.manifest.provider.AOLManifestProvider;
import com.garrobex.adtechhelper.manifest.provider.ManifestCache;
import com.garrobex.adtechhelper.manifest.provider.ManifestProviderCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AOLManifestProviderTest {

    /**
     * A marker standing for a null manifest, because a BlockingQueue does not accept null
     * elements.
     */
    private static final Object NO_MANIFEST = new Object();

    /**
     * Callbacks may arrive on another thread; poll with a timeout waits for them without a fixed
     * sleep.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
    private final ManifestProviderCallback listener = new ManifestProviderCallback() {
        @Override
        public void onManifestProvided(Manifest manifest) {
            heard.add(manifest == null ? NO_MANIFEST : manifest);
        }

        @Override
        public void onFailed(Throwable error) {
            heard.add(error);
        }
    };
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.reset();
        server = StubServer.start(0);
    }

    @After
    public void tearDown() throws Exception {
        AdTestSupport.reset();
        server.stop();
    }

    @Test
    public void fetchesParsesAndCachesTheManifest() throws Exception {
        // Online with no manifest given, so the answer comes from the stub server.
        Manifest manifest = start();

        assertTrue(manifest.isEnabled());
        assertNotNull(manifest.getIdentifierByName("TheatersActivity").getPlacement(Placement.TOP));
        // Waits up to five seconds for the cache to be written; a new ManifestCache on each round
        // reads what was stored rather than one object's state.
        for (int i = 0; i < 50 && new ManifestCache(app).getManifest() == null; i++) {
            Thread.sleep(100);
        }
        assertNotNull(new ManifestCache(app).getManifest().getIdentifierByName("MainActivity"));
    }

    @Test
    public void offlineAnswersFromTheCacheAndFetchesOnReconnect() throws Exception {
        setConnected(false);
        // Offline with nothing cached, the listener is told about a null manifest rather than an
        // error.
        assertSame(NO_MANIFEST, startAndHear(null));

        Manifest saved = new Manifest();
        saved.setVersion(3);
        // A version-3 manifest with no identifiers, so it can be told apart from the remote one.
        new ManifestCache(app).saveManifest(saved);
        // Cleared so the next init starts a new provider, which has to find the saved manifest.
        AdTestSupport.reset();
        Manifest cached = (Manifest) startAndHear(null);
        // Having no MainActivity shows that this answer is the cached manifest and not a remote
        // fetch.
        assertNull(cached.getIdentifierByName("MainActivity"));

        // back online: the provider fetches the remote manifest and tells its listeners
        networkChanges(true);
        // The reconnect broadcast leads to a second answer, the remote manifest, which does have
        // MainActivity.
        Manifest remote = (Manifest) heard.poll(5, TimeUnit.SECONDS);
        assertNotNull(remote.getIdentifierByName("MainActivity"));
    }

    @Test
    public void aGivenManifestIsKeptWhenTheNetworkComesBack() throws Exception {
        Manifest given = new Manifest();
        given.setVersion(3);
        // The given manifest comes back as the very same object.
        assertSame(given, startAndHear(given));

        networkChanges(false);
        networkChanges(true);
        // A drop and a return of the network bring no new answer within two seconds while a given
        // manifest is in use.
        assertNull(heard.poll(2, TimeUnit.SECONDS));
    }

    private Manifest start() throws Exception {
        Object answer = startAndHear(null);
        // The message shows what arrived instead, such as the marker or an error, when the answer
        // is not a manifest.
        assertTrue(String.valueOf(answer), answer instanceof Manifest);
        return (Manifest) answer;
    }

    /**
     * Init, then load the given manifest (null, as the app's screens do); returns what the
     * listener heard first.
     */
    private Object startAndHear(Manifest given) throws Exception {
        AOLManifestProvider.init(app);
        // The listener is registered before the load, so the answer the load produces is the one
        // polled below.
        AOLManifestProvider.getInstance().provideManifest(listener);
        AOLManifestProvider.getInstance().loadManifest(given);
        Object answer = heard.poll(5, TimeUnit.SECONDS);
        // Null here means that nothing arrived within five seconds.
        assertNotNull(answer);
        return answer;
    }

    /** The device goes on or off line, and the provider hears of it. */
    private void networkChanges(boolean connected) {
        setConnected(connected);
        // The broadcast is what tells the provider; setting the shadow network alone does not
        // notify it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Delivers the broadcast, which Robolectric queues on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected Wi-Fi network; offline means no active network at all.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
