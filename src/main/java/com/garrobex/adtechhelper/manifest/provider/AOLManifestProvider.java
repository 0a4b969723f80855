package com.garrobex.adtechhelper.manifest.provider;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garvevo.mobilesdk.commons.monitors.DeviceMonitors;
import com.garvevo.mobilesdk.commons.monitors.NetworkMonitor;
import com.garrobex.adtechhelper.AOLAdConfiguration;
import com.garrobex.adtechhelper.manifest.Manifest;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton that takes a manifest from the bundled resource, the remote service or
 * the file cache, and passes it to every registered callback.
 */
public class AOLManifestProvider implements IManifestProvider{
    private static final SDKLogger LOGGER = SDKLogger.getInstance(AOLManifestProvider.class);

    /** Bundled manifest provider. */
    private BundledManifestProvider bundledManifestProvider;

    /** Remote manifest provider. */
    private RemoteManifestProvider remoteManifestProvider;

    /** Cached manifest provider. */
    private AsyncManifestCache asyncManifestCache;

    /** Singleton instance. */
    private static AOLManifestProvider INSTANCE;

    /**
     * Copy-on-write so callbacks can be added or removed while a delivery loop iterates; the same
     * callback is held only once.
     */
    private CopyOnWriteArraySet<ManifestProviderCallback> callbacks = new CopyOnWriteArraySet<ManifestProviderCallback>();
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    private AOLAdConfiguration aolAdConfiguration;
    private Timer remoteManifestRefreshTimer;

    /** Use for monitoring network state. */
    private DeviceMonitors monitors;

    /** Indicate if the device is connected to a cellular/wifi network. */
    private AtomicBoolean deviceConnected = new AtomicBoolean();

    /** Flag to indicate if the loading of a remote manifest has started. */
    private AtomicBoolean startedLoadingRemoteManifest = new AtomicBoolean(false);

    /** Set when loadManifest found no bundled manifest, so that a reconnect may load the remote one. */
    private AtomicBoolean remoteManifestNeeded = new AtomicBoolean(false);

    /** The last manifest delivered to the callbacks. */
    private Manifest currentManifest = null;


    private AOLManifestProvider(Context applicationContext, final AOLAdConfiguration aolAdConfiguration) {
        // Use all the providers.
        this.bundledManifestProvider = new BundledManifestProvider(applicationContext);
        this.remoteManifestProvider = new RemoteManifestProvider(applicationContext, aolAdConfiguration);
        this.asyncManifestCache = new AsyncManifestCache(applicationContext);
        this.aolAdConfiguration = aolAdConfiguration;

        this.monitors = new DeviceMonitors(applicationContext.getApplicationContext());

        monitors.getNetworkMonitor().startListeningNetworkState();
        deviceConnected.set(monitors.getNetworkMonitor().isDeviceConnected());
        monitors.getNetworkMonitor().registerNetworkMonitorListener(new NetworkMonitor.NetworkMonitorListener() {
            @Override
            public void onNetworkStateChanged(boolean connected) {
                // A reconnect starts a remote load only if loadManifest found no bundled manifest and
                // none has started since the last stop(); once started, the reload timer keeps it
                // going.
                deviceConnected.set(connected);

                // If the remote manifest hasn't been requested and the network is online again, request the remote manifest.
                if (deviceConnected.get() && remoteManifestNeeded.get() && !startedLoadingRemoteManifest.get()) {
                    loadRemoteManifest();
                }
            }
        });

    }

    /**
     * Singleton initialization.
     * @param applicationContext The application context. The class will make use of this.
     */
    public final static synchronized void init(Context applicationContext, final AOLAdConfiguration aolAdConfiguration) {
        // First call wins: a later init with a different configuration is ignored.
        if (INSTANCE == null) {
            INSTANCE = new AOLManifestProvider(applicationContext, aolAdConfiguration);
        }
    }

    public final static synchronized void init(Context applicationContext){
        // Reentrant on the class lock, so calling the synchronized overload from here does not
        // block.
        init(applicationContext, new AOLAdConfiguration());
    }

    public final static synchronized AOLManifestProvider getInstance() {
        if (INSTANCE == null) {
            // init must run before any getInstance call.
            throw new IllegalStateException("AOLManifestProvider has not been initialized.");
        }
        return INSTANCE;
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    /**
     * Logic to get a manifest object:
     * <ol>
     *     <li>If a bundled manifest is available, loads it and inform the listener.</li>
     *     <li>Else, if the device is connected, triggers the remote loading of the manifest.</li>
     *     <li>Otherwise, checks if there's a locally cached manifest and informs the listener.</li>
     * </ol>
     * @param bundledManifest optional. Use the received manifest to get the information for serving ads.
     */
    public void loadManifest(Manifest bundledManifest) {

        // Check if a bundled manifest was provided to the provider.
        if (bundledManifest != null) {
            // There's a bundled manifest that can be used.
            // Callbacks are informed.
            remoteManifestNeeded.set(false);
            onManifestReady(bundledManifest);
        }
        else{
            // Restart the provider, and the network monitoring if stop() ended it.
            if (destroyed.getAndSet(false)) {
                monitors.getNetworkMonitor().startListeningNetworkState();
                deviceConnected.set(monitors.getNetworkMonitor().isDeviceConnected());
            }

            // Check if there's a bundled manifest included into the resources.
            bundledManifest = bundledManifestProvider.getManifest();
            remoteManifestNeeded.set(bundledManifest == null);

            LOGGER.d("Check if there's a bundled manifest available.");
            if (bundledManifest != null) {
                LOGGER.d("Provider has found a bundled manifest.");
                onManifestReady(bundledManifest);
            }
            // Try gather a remote manifest, or use the cached manifest if offline.
            else {
                // Remote loading is chosen only when neither the argument nor a bundled resource
                // supplied a manifest.
                LOGGER.d("No bundled manifest available. Try to obtain a remote manifest.");

                // If there's an available data connection, load the manifest remotely.
                if (deviceConnected.get()) {
                    loadRemoteManifest();
                }
                // If there's no data connection, use the cached version of the manifest.
                else {
                    LOGGER.d("Network is offline. Check if there's a cached manifest.");
                    // The cache answers on its own thread, and a null result is still delivered,
                    // so callbacks may receive null.
                    asyncManifestCache.provideManifest(new ManifestProviderCallback() {
                        @Override
                        public void onManifestProvided(Manifest manifest) {
                            if (manifest == null) {
                                LOGGER.w("There is no cached manifest.");
                            } else {
                                LOGGER.d("Provider has found a cached manifest.");
                            }
                            onManifestReady(manifest);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            onManifestProvidingFailed(error);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void provideManifest(ManifestProviderCallback callback) {
        // A callback added here also receives every later manifest, not just the current one.
        callbacks.add(callback);

        // If a manifest is already available, inform the callback directly.
        if(currentManifest!=null){
            // Delivered on the caller's thread, unlike later deliveries, which run on whichever
            // thread produced the manifest.
            callback.onManifestProvided(currentManifest);
        }
    }

    /**
     * Remove one of the callbacks that will be called when the manifest is ready.
     */
    public void removeCallback(ManifestProviderCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Stops the network monitoring and the remote manifest refreshing.
     */
    public synchronized void stop() {
        LOGGER.d("Stopping the provider.");

        // Stop the device monitors.
        monitors.destroy();

        // Back to the initial state.
        startedLoadingRemoteManifest.set(false);

        // Stop the remote refreshing.
        // destroyed keeps a reload already in flight from scheduling another.
        destroyed.set(true);
        if (remoteManifestRefreshTimer != null) {
            remoteManifestRefreshTimer.cancel();
            remoteManifestRefreshTimer = null;
        }
    }

    /**
     * Load the remote manifest.
     * After the manifest has been loaded, a timer is used to reload the remote manifest after a given interval of time.
     */
    private void loadRemoteManifest() {
        LOGGER.d("Trigger the loading of a remote manifest.");
        // Set before the request so a network change during it does not start a second load.
        startedLoadingRemoteManifest.set(true);

        remoteManifestProvider.provideManifest(new ManifestProviderCallback() {
            @Override
            public void onManifestProvided(Manifest manifest) {
                onManifestReady(manifest);

                // Store manifest in cache.
                asyncManifestCache.updateManifest(manifest);

                // Success and failure both reschedule, so a failed fetch is retried after the same
                // reload interval.
                startManifestReloadTimer();
            }

            @Override
            public void onFailed(Throwable error) {
                LOGGER.w("Failed to retrieve a remote manifest.", error);
                startManifestReloadTimer();
            }
        });

    }

    /**
     * Start a timer to reload the remote manifest.
     */
    private synchronized void startManifestReloadTimer() {
        // At most one pending reload: the previous timer is cancelled before a new one is created,
        // and nothing is scheduled once destroyed is set.
        if (!destroyed.get()) {
            if (remoteManifestRefreshTimer != null) {
                remoteManifestRefreshTimer.cancel();
            }

            LOGGER.d("Starting a new timer of " + aolAdConfiguration.getManifestReloadInterval() + " millis to refresh the manifest.");

            // Each Timer owns its own thread and fires once; the chain load, timer, load repeats
            // every getManifestReloadInterval() milliseconds.
            remoteManifestRefreshTimer = new Timer();
            remoteManifestRefreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    loadRemoteManifest();
                }
            }, aolAdConfiguration.getManifestReloadInterval());
        }
    }

    /**
     * Inform all the callbacks that the manifest is ready.
     * @param manifest The manifest obtained by the provider.
     */
    private void onManifestReady(Manifest manifest) {
        // Remembered so later provideManifest callers get it immediately; a null from the cache
        // overwrites it too.
        currentManifest = manifest;

        // Execute callbacks.
        for (ManifestProviderCallback callback : callbacks) {
            callback.onManifestProvided(manifest);
        }
    }

    private void onManifestProvidingFailed(Throwable error){
        for(ManifestProviderCallback callback : callbacks){
            callback.onFailed(error);
        }
    }
}
