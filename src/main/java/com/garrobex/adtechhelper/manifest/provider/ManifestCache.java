package com.garrobex.adtechhelper.manifest.provider;

import android.content.Context;

import com.garvevo.mobilesdk.commons.log.SDKLogger;
import com.garrobex.adtechhelper.manifest.Manifest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ManifestCache class is responsible of caching a manifest. The class stores the cached manifest
 * into the application's internal files directory and also keeps a reference to the manifest in memory.
 * The idea is to keep a reference to the cached manifest in order to reuse it if needed.
 * The call to getManifest will return the reference if exists or will try to retrieve the manifest
 * from the application's internal files directory.
 */
public class ManifestCache {
    private static final SDKLogger LOGGER = SDKLogger.getInstance(ManifestCache.class);

    private File cachedManifestFile;
    private Manifest cachedManifest;
    private CountDownLatch fileCreationLatch;

    /**
     * The file is created on a background thread; fileCreationLatch stays null when the file
     * already existed.
     */
    public ManifestCache(Context context) {
        cachedManifestFile = new File(context.getFilesDir(), "cached_manifest");

        // Create the cache if it doesn't exist.
        if (!cachedManifestFile.exists()) {

            // When the fileCreationLatch is null means the file exists and it's not going to be created.
            fileCreationLatch = new CountDownLatch(1);

            // Create the cache file in a new thread.
            Thread createFileThread = new Thread("CreateCacheManifestFileThread") {
                @Override
                public void run() {
                    try {
                        cachedManifestFile.createNewFile();
                    } catch (IOException e) {
                        LOGGER.e("Failed to create cached file.", e);
                        // If the cache file can't be created, there is no viable cache for getting manifests.
                        cachedManifestFile = null;
                    } finally {
                        fileCreationLatch.countDown();
                    }
                }
            };
            createFileThread.start();
        }
    }

    /**
     * Retrieves the manifest stored in memory (if it exists) or the manifest stored in the cache file.
     *
     * @return The stored manifest. Null if there is no manifest stored in the cache.
     */
    public synchronized Manifest getManifest() {
        // Wait for the cache file to be created if it's being created. Wait for 5 seconds max.
        if (fileCreationLatch != null) {
            try {
                // The wait result is ignored: after 5 seconds the method continues whether or not
                // creation finished.
                fileCreationLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }

        // If a manifest is already in memory cache, return it directly.
        if (cachedManifest != null) {
            // The memory copy is set only by saveManifest; file reads are not kept, so each call
            // deserializes again until a save.
            return cachedManifest;
        }

        // Cache is not viable.
        if (cachedManifestFile == null) {
            return null;
        }

        Manifest manifest = null;

        // Get the manifest from the cache file.
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try {
            // A freshly created empty file makes ObjectInputStream throw EOFException, which is
            // caught and yields null.
            fis = new FileInputStream(cachedManifestFile);
            ois = new ObjectInputStream(fis);
            manifest = (Manifest) ois.readObject();

            // Check if it's a valid manifest.
            if (!manifest.isValidManifest()) {
                LOGGER.w("Can't to load cached manifest. The version is invalid: expected version is 3. Deleting the cached manifest.");
                // An invalid stored manifest is deleted so it is not read again.
                deleteManifest(manifest);
                manifest = null;
            }
        } catch (Throwable throwable) {
            LOGGER.w("Failed to read manifest from cache", throwable);
            manifest = null;
        } finally {
            // Release resources.
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            } else if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return manifest;
    }

    /**
     * Deletes the cache file of the manifest.
     */
    public synchronized void deleteManifest(Manifest manifest) {
        if (cachedManifestFile.exists()) {
            cachedManifestFile.delete();
        }
    }

    /**
     * Store the manifest in the cache file.
     */
    public synchronized void saveManifest(Manifest manifest) {
        // manifest must not be null; invalid manifests are neither written nor kept in memory.
        if (!manifest.isValidManifest()) {
            LOGGER.w("Can't to store manifest in cache. The version is invalid: expected version is 3.");
            return;
        }

        // Wait for the cache file to be created if it's being created. Wait for 5 seconds max.
        if (fileCreationLatch != null) {
            try {
                fileCreationLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        }

        if (cachedManifestFile != null) {
            ObjectOutputStream oos = null;
            try {
                // FileOutputStream truncates the existing file, so only the latest manifest is
                // stored; Manifest must be Serializable or the write fails and is logged.
                oos = new ObjectOutputStream(new FileOutputStream(cachedManifestFile));
                oos.writeObject(manifest);
                oos.flush();

                // Cache the manifest.
                this.cachedManifest = manifest;
            } catch (Throwable throwable) {
                // On failure the previous in-memory copy stays.
                LOGGER.e("Failed to store manifest in cache", throwable);
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

    }


}
