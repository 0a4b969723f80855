package com.garrobex.mobile.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * ImageCache uses both the memory cache and the disk cache to store objects
 *
 */
class ImageCache {
    private static final String TAG = "Aol HD:ImageCache";
    private static final Bitmap.CompressFormat COMPRESSED_IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int CACHED_IMAGE_QUALITY = 95;
    /**
     * 5 days = 5 × 24 × 60 × 60 × 1000 ms.
     */
    private static final int CACHE_EXPIRATION_MS = 432000000; // 5 days
    /**
     * This map is static and shared by all callers. Soft references let the VM reclaim bitmaps
     * when memory runs low.
     */
    private static HashMap<String,SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
    private static File mBaseDir;
    private static boolean mClearCacheOnInit = false;

    private ImageCache() {
    }

    /**
     * Initialize context-specific resources in the cache
     */
    public static void init(Context context) {
        mBaseDir = new File(context.getCacheDir(), "imagecache");

        if (createCacheDirectory()) {
            // A clear requested before init, while mBaseDir was null, is carried out here with age
            // 0 and replaces the usual expiry pass.
            if (mClearCacheOnInit) {
                removeAllCacheFiles(0);
                mClearCacheOnInit = false;
            } else {
                removeAllCacheFiles(CACHE_EXPIRATION_MS);
            }
        }
    }

    /** Remove all of the entries in the cache */
    public static void clear(boolean removeFiles) {
        // With removeFiles false, later get calls still reload images from disk.
        mMemoryCache.clear();

        if (removeFiles) {
            removeAllCacheFiles(0);
        }
    }

    public static Bitmap put(String imageUrl, Bitmap image) {
        if (!StringUtil.isNullOrEmpty(imageUrl) && image != null) {

            // Write the file to the local cache
            File imageFile = getImageFile(imageUrl);
            try {
                // The directory is checked again because init may have failed to create it. If it
                // still cannot be made, createNewFile throws and only the memory cache gets the
                // image.
                createCacheDirectory();
                imageFile.createNewFile();

                // Write the contents of the file
                FileOutputStream ostream = new FileOutputStream(imageFile);
                image.compress(COMPRESSED_IMAGE_FORMAT, CACHED_IMAGE_QUALITY, ostream);
                ostream.close();
            } catch (IOException e) {
                if (Logger.D) {
                    Logger.d(TAG, "Unable to write file to cache: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Write the asset to the memory cache
            mMemoryCache.put(imageUrl, new SoftReference<Bitmap>(image));
        }

        // The same bitmap is returned whether or not the disk write succeeded.
        return image;
    }

    public static Bitmap get(String imageUrl) {
        Bitmap image = null;

        if (!StringUtil.isNullOrEmpty(imageUrl)) {
            SoftReference<Bitmap> imageRef = mMemoryCache.get(imageUrl);
            if (imageRef != null) {
                image = imageRef.get();
            }

            // This covers both a missing entry and a soft reference already cleared by the garbage
            // collector. A bitmap found on disk is put back into memory.
            if (image == null) {
                // Check if we have the file in the local cache
                File imageFile = getImageFile(imageUrl);

                // This returns NULL if the file doesn't exist or can't be opened as a bitmap
                image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                if (image != null) {
                    mMemoryCache.put(imageUrl, new SoftReference<Bitmap>(image));
                }
            }
        }

        return image;
    }

    public static Bitmap remove(String imageUrl) {
        Bitmap image = null;

        if (!StringUtil.isNullOrEmpty(imageUrl)) {

            // Verify if the thumbnail is in the local cache. If it is, try to remove it.
            File imageFile = getImageFile(imageUrl);
            if (imageFile.exists()) {
                try {
                    imageFile.delete();
                } catch (Exception e) {
                    if (Logger.D) {
                        Logger.d(TAG, "Unable to remove the local cached file :" + imageFile.getName());
                    }
                }
            }

            mMemoryCache.remove(imageUrl);
        }

        return image;
    }

    private static File getImageFile(String imageUrl) {
        // Two URLs with equal hashCode map to the same file, so the later put overwrites the
        // earlier one. A hash of -1 gives "ffffffff.JPEG", because the extension is the enum name.
        String fileName = Integer.toHexString(imageUrl.hashCode()) + "." + COMPRESSED_IMAGE_FORMAT.name();
        return new File(mBaseDir, fileName);
    }

    /**
     * Makes sure the cache directory exists.
     *
     * @return true if the directory exists or was created
     */
    private static boolean createCacheDirectory() {
        boolean success = mBaseDir.exists();
        if (!success) {
            if (!mBaseDir.mkdirs()) {
                // The cache directory couldn't be created, so nothing
                // will ever be written to the disk cache.
                Logger.d(TAG, "Unable to create imagecache directory");
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * Remove, on a background thread, all of the image-related cached files that are older than the given age.
     * A value of 0 removes every file.
     * 
     * @param cacheExpirationMS expiration time in milliseconds
     * @return always true
     */
    static boolean removeAllCacheFiles(final long cacheExpirationMS) {
        // Before init there is no directory to scan, so the request is only recorded and init
        // carries it out.
        if (mBaseDir == null) {
            // Will clear out the cache when it's initialized
            mClearCacheOnInit = true;
        } else {
            Runnable clearCache = new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] files = mBaseDir.list();
                        if (files != null) {
                            File f;
                            long nowMS = System.currentTimeMillis();
                            boolean toDelete;

                            for (int i = 0; i < files.length; i++) {
                                toDelete = false;
                                f = new File(mBaseDir, files[i]);

                                // Check for files that are older than the expiration time
                                if (cacheExpirationMS == 0) {
                                    toDelete = true;
                                } else if (cacheExpirationMS > 0 && f.lastModified() + cacheExpirationMS < nowMS) {
                                    toDelete = true;
                                }

                                if (toDelete) {
                                    if (!f.delete()) {
                                        Logger.d(TAG, f.getPath() + " delete failed.");
                                    }
                                }
                            }
                        }
                    } catch (SecurityException e) {
                        // Cleanup is best effort; ignore
                    }
                }
            };
            
            // Deletion runs on its own thread, so files can still exist when this method returns.
            new Thread(clearCache).start();
        }

        return true;
    }
}
