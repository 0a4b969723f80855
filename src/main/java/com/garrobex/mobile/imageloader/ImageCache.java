package com.garrobex.mobile.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateUtils;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * This class provides an memory cache mechanism to enable support for the {@link ImageLoader}
 */
class ImageCache
{
    private static final String TAG = "ImageCache"; 

    /**
     * Five days: 5 × 86,400,000 = 432,000,000 ms, which still fits in an int, so the cast does not
     * overflow.
     */
    private static final int CACHE_EXPIRATION_MS = (int) (DateUtils.DAY_IN_MILLIS * 5l); 

    private static final int CACHED_IMAGE_QUALITY = 75;

    private static final Bitmap.CompressFormat COMPRESSED_IMAGE_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * This class is uninstantiable.
     */
    private ImageCache()
    {
    }

    /**
     * Initializes the image cache. Must be called some time before using any of
     * the {@link ImageCache} functionality.
     * 
     * This is typically called by {@link ImageLoader#init(Context)}
     * 
     * @param context
     *            Context used to locate the cache directory.
     */
    public static void init(Context context)
    {
        // mBaseDir is assigned first because createCacheDirectory dereferences it, and
        // removeAllCacheFiles treats a null mBaseDir as "not initialised yet".
        mBaseDir = new File(context.getCacheDir(), "imagecache");

        boolean cacheExists = createCacheDirectory();

        if (cacheExists)
        {
            // if clear cache was called before initialization, clear all cached
            // files now.
            if (mClearCacheOnInit)
            {
                // An expiration of 0 deletes every file regardless of age. The flag is reset so
                // that a later init only prunes expired files.
                removeAllCacheFiles(0);
                mClearCacheOnInit = false;
            }
            else
            {
                // Otherwise, remove any expired cache files.
                removeAllCacheFiles(CACHE_EXPIRATION_MS);
            }
        }

    }

    /**
     * Clears the image cache used internally to improve performance. Note that
     * for memory sensitive applications the dalvik engine will already
     * aggressively clear the cache under GC.
     */
    public static void clear(boolean clearFiles)
    {
        // Memory entries are dropped at once, but file deletion runs on a separate thread and may
        // still be in progress when this returns.
        mMemoryCache.clear();

        if (clearFiles)
        {
            removeAllCacheFiles(0);
        }
    }

    /**
     * Set when the cached files are to be cleared before the cache is
     * initialized; they are then cleared on initialization.
     */
    private static boolean mClearCacheOnInit = false;

    /**
     * Cached memory items
     */
    private static HashMap<String, SoftReference<Bitmap>> mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * Disk resident cache resources.
     */
    private static File mBaseDir;

    /**
     * Place bitmap in the cache.
     * 
     * @param imageUrl
     *            The URL (web path) of the image being placed in the cache.
     * @param image
     *            The image data that should be cached for the given URL.
     * @return The image that was passed in.
     */
    public static Bitmap put(String imageUrl, Bitmap image)
    {
        // A null or empty URL or a null image stores nothing and just returns the image.
        if (StringUtil.isNullOrEmpty(imageUrl) == false && image != null)
        {
            // Put in file system cache
            File imageFile = getImageFile(imageUrl);

            // A failed file write is only logged; the bitmap is still placed in the memory cache
            // below.
            try
            {
                // Makes sure the directory exists before writing. If it cannot be created, the
                // write fails with an IOException that is caught below.
                createCacheDirectory();
                imageFile.createNewFile();

                FileOutputStream ostream = new FileOutputStream(imageFile);
                // JPEG has no alpha channel, so transparency is lost when an image is read back
                // from the disk cache.
                image.compress(COMPRESSED_IMAGE_FORMAT, CACHED_IMAGE_QUALITY,
                        ostream);
                ostream.close();
            }
            catch (IOException e)
            {
                if (Logger.D) 
                {
                    Logger.d(TAG, "Unable to write file to cache: " + e.getMessage());
                    e.printStackTrace(); // log exception stack trace 
                }
            }

            // Put in memory cache
            mMemoryCache.put(imageUrl, new SoftReference<Bitmap>(image));
        }

        return image;
    }

    /**
     * Get bitmap from cache.
     * 
     * @param imageUrl
     *            The URL (web path) of the image being requested.
     * @return The bitmap data for the indicated URL (this will be
     *         <code>null</code> if the item is not cached).
     */
    public static Bitmap get(String imageUrl)
    {
        Bitmap image = null;

        if (StringUtil.isNullOrEmpty(imageUrl) == false)
        {
            // Look to cache for image
            SoftReference<Bitmap> imageRef = mMemoryCache.get(imageUrl);
            if (imageRef != null)
            {
                image = imageRef.get();
            }

            // A soft reference may have been cleared by the GC, so a null here falls back to the
            // file copy.
            if (image == null)
            {
                try
                {
                    // Not in memory, look to file system
                    File imageFile = getImageFile(imageUrl);
                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // that is treated as a miss.
                    image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                    if (image != null)
                    {
                        // Still there, put into memory cache
                        mMemoryCache.put(imageUrl, new SoftReference<Bitmap>(image));
                    }
                }
                catch (Exception e)
                {
                    // A failure to decode the cached file is treated as a
                    // cache miss.
                    image = null;
                }
            }
        }

        return image;
    }

    /**
     * Removes the cache object representing the provided URL.
     * 
     * @param imageUrl
     *            The URL (web path) of the image to be removed.
     */
    public static Bitmap remove(String imageUrl)
    {
        // Nothing assigns image, so the return value is null on every path.
        Bitmap image = null;

        if (StringUtil.isNullOrEmpty(imageUrl) == false)
        {
            File imageFile = getImageFile(imageUrl);
            if (imageFile.exists())
            {
                try
                {
                    imageFile.delete();
                }
                catch (Exception e)
                {
                    if (Logger.D) 
                    {
                        Logger.d(TAG, "Unable to remove the local cached file :"+ imageFile.getName());
                    }
                }
            }

            // The memory entry is dropped whether or not the file existed or could be deleted.
            mMemoryCache.remove(imageUrl);
        }

        return image;
    }

    private static File getImageFile(String imageUrl)
    {
        // The name is the hex of the URL's hashCode plus the enum name, e.g. hashCode -1 gives
        // "ffffffff.JPEG". URLs with equal hash codes therefore map to one file.
        String fileName = Integer.toHexString(imageUrl.hashCode()) + "."
                + COMPRESSED_IMAGE_FORMAT.name();
        return new File(mBaseDir, fileName);
    }

    private static boolean createCacheDirectory()
    {
        // Returns true if the directory already existed or was just created.
        boolean cacheExists = mBaseDir.exists();
        if (!cacheExists)
        {
            if (!mBaseDir.mkdirs())
            {
                Logger.d(TAG, "Unable to create imagecache directory");
            }
            else
            {
                cacheExists = true;
            }
        }
        return cacheExists;
    }

    /**
     * A cacheExpirationMS of 0 deletes all files, a positive value deletes files older than it,
     * and a negative value deletes none. Before init, only a flag is set, and init then clears
     * everything whatever value was passed. Deletion runs on a new thread for each call, and the
     * result is always true.
     */
    static boolean removeAllCacheFiles(final long cacheExpirationMS)
    {
        if (mBaseDir == null)
            mClearCacheOnInit = true;
        else
        {
            Runnable clearCache = new Runnable()
            {
                public void run()
                {
                    try
                    {
                        String[] files = mBaseDir.list();

                        // list() method can return null
                        if (files != null)
                        {
                            // Delete all the cache files that are older than
                            // cacheExpirationMS. If cacheExpirationMS is zero,
                            // then remove all of them.
                            long nowMS = System.currentTimeMillis();
                            for (int i = 0; i < files.length; i++)
                            {
                                boolean shouldDelete = false;
                                File f = new File(mBaseDir, files[i]);
                                if (cacheExpirationMS == 0)
                                {
                                    shouldDelete = true;
                                }
                                else if (cacheExpirationMS > 0)
                                {
                                    long cacheCreateTimeMS = f.lastModified();
                                    // With the 5-day expiration, a file last modified 6 days ago
                                    // passes this test and is deleted; one from 4 days ago is
                                    // kept.
                                    if (cacheCreateTimeMS + cacheExpirationMS < nowMS)
                                    {
                                        shouldDelete = true;
                                    }
                                }
                                if (shouldDelete && !f.delete())
                                    Logger.d(TAG, f.getPath() + " delete failed.");
                            }
                        }
                    }
                    catch (SecurityException e)
                    {
                    }
                }
            };
            new Thread(clearCache).start();
        }
        return true;
    }
}
