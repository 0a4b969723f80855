package com.garrobex.mobile.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.core.util.TimedHashMap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * <code>ImageLoader</code> allows to make calls to get images.<br>
 * <b>How to use: </b><br>
 * Example: Image loading with listener:<br>
 * <pre>
 * <code>
 *  ImageLoader.load(iconURL, new ImageLoader.Listener() {
 *	    public void onResult(String imageId, Bitmap image) {
 *          if(image!=null) {
 *              callSomeMethod(image);
 *          }
 *      }
 *  });</code></pre>
 * 
 */
public class ImageLoader {
    /**
     * Log tag
     */
    private static final String TAG = "libcore:ImageLoader";

    /**
     * Secret used to sign DIMS URLs
     */
    private static String SECRET_KEY = "DIMS_SECRET_PLACEHOLDER";

    private static final long DIMS_DEFAULT_TIMEOUT = 24*60*60*1000; // Signed DIMS URL expire in: currentTime + 24 hours

    private static TimedHashMap<String, String> mTimedHashMap = new TimedHashMap<String, String>(DIMS_DEFAULT_TIMEOUT, new TimedHashMap.EvictionPolicy<String, String>(){

        @Override
        public void evict(Map.Entry<String, String> entry) {
            mTimedHashMap.remove(entry.getKey());
        }
    });

    /**
     * DIMS v3 Url
     */
    private static final String DIMSv3_URL = "http://images.example/dims-global/dims3/GLOB/";

    /**
     * DIMS v4 Url
     */
    private static final String DIMSv4_URL = "http://images.example/dims-global/dims4/GLOB/";

    /**
     * Reason phrase of a response for a missing image
     */
    private static final String IMAGE_NOT_FOUND_RESPONSE_REASON_PHRASE = "Not Found";

    /**
     * Res, DPI
     */
    private static float mScale = 1;
  
    /**
     * Message types
     */
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_CANCEL = 2;

    /**
     * Number of image download attempts
     */
    private static final int IMAGE_DOWNLOAD_ATTEMPTS = 3;

    /**
     * Constants for threads pool
     */
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 32;
    private static final int KEEP_ALIVE_TIME = 10;
    private static final int MAXIMUM_QUEUE_SIZE = 512;

    /**
     * Avoid URL caching for 24 hours
     */
    private static final long TIMED_HASHMAP_EXPIRATION_TIMER = 24 * 60 * 60 * 1000;// 24 hours

    /**
     * Workers queue
     */
    private static final BlockingQueue<Runnable> sWorkQueue = new LinkedBlockingQueue<Runnable>(MAXIMUM_QUEUE_SIZE);

    /**
     * Thread factory
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ImagePool Thread #" + mCount.getAndIncrement());
            if(Logger.D) {
                Logger.d(TAG, t.getName() + "  created");
            }
            return t;
        }
    };

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    /**
     * Internal handler
     */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Images being loaded: HashMap[Key, Value]=[imageId, List<Listener>]
     */
    private static HashMap<String, ArrayList<Listener>> mImagesLoading = new HashMap<String, ArrayList<Listener>>();

    /**
     * Indicates the current status of the task. Each status will be set only
     * once during the lifetime of a task.
     */
    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that the task has finished.
         */
        FINISHED,
    }

    private volatile Status mStatus = Status.PENDING;

    /**
     * Internal worker
     */
    private final WorkerRunnable mWorker = new WorkerRunnable() {
        public Bitmap call() throws Exception {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Bitmap image = null;
            if (image == null) {
                // Retries Image loading IMAGE_DOWNLOAD_ATTEMPTS times: 
                int timesTried = 0;
                while(timesTried < IMAGE_DOWNLOAD_ATTEMPTS){
                    InputStream instream = null;
                    HttpClient httpclient = new DefaultHttpClient();
                    try{
                        if (Logger.D) Logger.d("libcore:ImageLoader", "Loading: " + mUrl);
                        HttpGet httpRequest = new HttpGet(mUrl);               
                        HttpResponse response = (HttpResponse) httpclient.execute(httpRequest);
                        HttpEntity entity = response.getEntity();
                        BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                        instream = bufHttpEntity.getContent();

                        image = BitmapFactory.decodeStream(instream);
                        if((mResizeImageInBackground) && (mWidth != 0) && (mHeight != 0) && image != null){
                            image = getScaledBitmap(mUrl, image, mWidth, mHeight);
                        }
                        else {
                            if((response != null) && (response.getStatusLine() != null) && !StringUtil.isNullOrEmpty(response.getStatusLine().getReasonPhrase())){
                                if(response.getStatusLine().getReasonPhrase().equals(IMAGE_NOT_FOUND_RESPONSE_REASON_PHRASE)){
                                    if(ImageLoader.this.mWorker.mDefaultImage != null){
                                        image =ImageLoader.this.mWorker.mDefaultImage;
                                    }
                                }
                            } else if((image == null) && (ImageLoader.this.mWorker.mDefaultImage != null)){
                                image =ImageLoader.this.mWorker.mDefaultImage;
                            } 
                            if((image != null) && (mCacheIt)) {
                                ImageCache.put(mUrl, image);
                            }
                        }
                        break;
                    } catch (Throwable e) {
                        if (Logger.D) {
                            Logger.d(ImageLoader.class.getSimpleName(), "download for " + mUrl + " failed (attempt " + timesTried + ") : exception: " + e.getMessage());
                            e.printStackTrace();
                        }
                        try {                            
                            Thread.sleep(250);
                        } catch (InterruptedException ee) {}
                    } finally{
                        try{
                            if(instream != null){
                                instream.close();
                            }
                        } catch(Exception e){}
                        httpclient.getConnectionManager().shutdown();
                    }

                    timesTried++;
                }
                if(image == null && ImageLoader.this.mWorker.mDefaultImage != null){
                    image = ImageLoader.this.mWorker.mDefaultImage;
                }
            }
            return image;
        }
    };

    /**
     * FutureTask for async task
     */
    private final FutureTask<Bitmap> mFuture = new FutureTask<Bitmap>(mWorker) {
        @Override
        protected void done() {
            Message message;
            Bitmap image = null;

            try {
                image = get();
            } catch (InterruptedException e) {
                Logger.d(TAG, e.toString());
            } catch (ExecutionException e) {
                throw new RuntimeException("An error occured while retrieving the image", e.getCause());
            } catch (CancellationException e) {
                message = sHandler.obtainMessage(MESSAGE_POST_CANCEL, new ImageLoaderResult(ImageLoader.this, null));
                message.sendToTarget();
                return;
            } catch (Throwable t) {
                throw new RuntimeException("An error occured while executing doInBackground()", t);
            }

            message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new ImageLoaderResult(ImageLoader.this, image));
            message.sendToTarget();
        }

    };

    /**
     * Result passed from the worker to the handler
     */
    private static class ImageLoaderResult {
        final ImageLoader mImageLoader;
        final Bitmap mImage;

        ImageLoaderResult(ImageLoader imageLoader, Bitmap image) {
            mImageLoader = imageLoader;
            mImage = image;
        }
    }

    /**
     * Custom runnable object for this class
     */
    private abstract static class WorkerRunnable implements Callable<Bitmap> {
        String mUrl;
        int mWidth;
        int mHeight;
        boolean mCacheIt = true;
        boolean mResizeImageInBackground = false;
        Bitmap mDefaultImage;
    }

    public static interface Listener {

        /**
         * Invoked when image is loaded or retrieved from cache
         * 
         * @param imageId
         *            imageId string
         * @param image
         *            image or null if failed
         */
        void onResult(String imageId, Bitmap image);
    }

    /**
     * Custom handler for this class
     */
    private static class InternalHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if(msg != null){
                ImageLoaderResult result = (ImageLoaderResult) msg.obj;
                if((result != null) && (result.mImageLoader != null) && (result.mImageLoader.mWorker != null)){
                    switch (msg.what) {
                        case MESSAGE_POST_RESULT:
                            result.mImageLoader.finish(result.mImageLoader.mWorker.mUrl, result.mImage);
                            break;

                        case MESSAGE_POST_CANCEL:
                            result.mImageLoader.onCancelled(result.mImageLoader.mWorker.mUrl);
                            break;
                    }
                }
            }
        }
    }

    public static void init(Context context) {
        ImageCache.init(context);

        if (Integer.parseInt(Build.VERSION.SDK) >= 4) {
            // Get screen res-n
            WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

            if(wmgr != null) {
                DisplayMetrics dm = new DisplayMetrics();
                wmgr.getDefaultDisplay().getMetrics(dm); // gets dpi
                mScale = dm.density;
            }
        }
    }

    /**
     * Retrieves a cached image from the cache
     * 
     * @param imageUrl
     *            image url
     * @param listener
     *            listener
     * @return always null
     */
    public static ImageLoader loadFromCache(String imageUrl, Listener listener) {
        ImageLoader res = null;

        if(!StringUtil.isNullOrEmpty(imageUrl) && listener != null) {
            imageUrl = imageUrl.trim();
            Bitmap image = ImageCache.get(imageUrl);
            listener.onResult(imageUrl, image);
        }
        return res;
    }

    /**
     * Loads or retrieves the image. The image is cached by default.This call will be invoked in background for
     * image url which is not available in cache.
     * 
     * @param imageUrl
     *            image url
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, Listener listener) {
        return load(imageUrl, true, 0, 0, listener);
    } 
    
    /**
     * Loads or retrieves the image. The image is cached by default.
     * 
     * @param imageUrl
     *            image url
     * @param defaultImage
     *            default image
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, Bitmap defaultImage, Listener listener) {
        return loadImageWithSizeHelper(imageUrl, true, 0, 0, listener, false, false, defaultImage);
    }

    /**
     * Loads or retrieves the image. The image is cached by default.
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, boolean cacheIt, Listener listener) {
        return load(imageUrl, cacheIt, 0, 0, listener);
    }

    /**
     * Loads or retrieves the image. The image is cached by default.
     * 
     * @param imageUrl
     *            image url
     * @param widthDips
     *            new image width in dips
     * @param heightDips
     *            new image height in dips
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, int widthDips, int heightDips, Listener listener) {
        return load(imageUrl, true, widthDips, heightDips, listener);
    }

    /**
     * Loads or retrieves the image.
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param widthDips
     *            new image width in dips
     * @param heightDips
     *            new image height in dips
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, boolean cacheIt, int widthDips, int heightDips, Listener listener) {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthDips, heightDips, listener, false, false, null);
    }

    /**
     * Loads or retrieves the image.
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param widthDips
     *            new image width in dips
     * @param heightDips
     *            new image height in dips
     * @param listener
     *            listener
     * @param resizeImageInBackground
     *            whether to resize image in background based on widthDips and heightDips if that image size is unavailable in cache
     * @return ImageLoader instance
     */
    public static ImageLoader load(String imageUrl, boolean cacheIt, int widthDips, int heightDips, Listener listener, boolean resizeImageInBackground) {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthDips, heightDips, listener, false, resizeImageInBackground, null);
    }

    /**
     * Loads or retrieves the image. 
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param widthPixels
     *            new image width in pixels
     * @param heightPixels
     *            new image height in pixels
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    public static ImageLoader loadImageWithPixelSize(String imageUrl, boolean cacheIt, int widthPixels, int heightPixels, Listener listener) {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthPixels, heightPixels, listener, true,false, null);
    }

    /**
     * Loads or retrieves the image. 
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param widthPixels
     *            new image width in pixels
     * @param heightPixels
     *            new image height in pixels
     * @param listener
     *            listener
     * @param resizeImageInBackground
     *            whether to resize image in background based on widthDips and heightDips if that image size is unavailable in cache
     * @return ImageLoader instance
     */
    public static ImageLoader loadImageWithPixelSize(String imageUrl, boolean cacheIt, int widthPixels, int heightPixels, Listener listener, boolean resizeImageInBackground) {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthPixels, heightPixels, listener, true, resizeImageInBackground, null);
    }

    /**
     * Loads or retrieves the image. 
     * 
     * @param imageUrl
     *            image url
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param widthPixels
     *            new image width in pixels
     * @param heightPixels
     *            new image height in pixels
     * @param listener
     *            listener
     * @param resizeImageInBackground
     *            flag to identify whether to resize image
     * @param defaultImage
     *            default Image
     * @return ImageLoader instance
     */
    public static ImageLoader loadImageWithPixelSize(String imageUrl, boolean cacheIt, int widthPixels, int heightPixels, Listener listener, boolean resizeImageInBackground, Bitmap defaultImage) {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthPixels, heightPixels, listener, true, resizeImageInBackground, defaultImage);
    }    
    
    /**
     * Loading image specified by size
     * 
     * @param imageUrl
     *            image url or id
     * @param cacheIt
     *            Flag determines to cache image or not
     * @param width
     *            new image width
     * @param height
     *            new image height
     * @param listener
     *            listener
     * @return ImageLoader instance
     */
    private static ImageLoader loadImageWithSizeHelper(String imageUrl, boolean cacheIt, int width, int height, Listener listener, boolean isPixelSize, boolean resizeImageInBackground, Bitmap defaultImage) {         
        ImageLoader res = null;

        if(!StringUtil.isNullOrEmpty(imageUrl) && listener != null) {
            imageUrl = imageUrl.trim(); // Removing white spaces:

            // For DIMS URLs resize functionality is appended by DIMs server. For resize using libcore, we have to use original url only. 
            String originalUrl = imageUrl;
            if((resizeImageInBackground) && (!isPixelSize)){
                width = scaleToPixels(width);
                height = scaleToPixels(height);
            }
            if((!resizeImageInBackground) && ((width > 0) || (height > 0))){
                imageUrl = getSignedDimsUrl(imageUrl, width, height, isPixelSize, Long.MAX_VALUE);                 
            } else if((resizeImageInBackground) && (width != 0) && (height != 0) ){
                StringBuilder urlBuffer = new StringBuilder();
                imageUrl = buildScaledBitmapUrl(imageUrl, width, height).toString();
            }

            Bitmap image = ImageCache.get(imageUrl);

            if(image == null) {
                if((resizeImageInBackground) && (width != 0) && (height != 0) ){
                    imageUrl = originalUrl;
                }                
                res = new ImageLoader();
                res.execute(imageUrl, cacheIt, listener, resizeImageInBackground, width, height, defaultImage);
            }
            else //trigger listener:
            {
                listener.onResult(imageUrl, image);
            }
        }
        return res;
    }

    public static Bitmap clear(String imageUrl) {
        return ImageCache.remove(imageUrl);
    }

    /**
     * Cache ops
     */
    public static void clearCache() {
        ImageCache.clear(true);
    }

    /**
     * Retrieves current status of the object
     * 
     * @return status
     */
    public final Status getStatus() {
        return mStatus;
    }

    /**
     * Executes the task and fires the listener when done
     * 
     * @throws IllegalStateException
     *             if already in progress or complete
     * @return current object
     */
    public final ImageLoader execute(String imageUrl, boolean cacheIt, Listener inputListener, boolean resizeImageInBackground, int width, int height, Bitmap defaultImage) {
        // Switch on current state 
        if (mStatus != Status.PENDING) {            
            switch (mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute : the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute : the task has already been executed " + "(a task can be executed only once)");
            }
        }

        mStatus = Status.RUNNING;
        mWorker.mUrl = imageUrl;
        mWorker.mResizeImageInBackground = resizeImageInBackground;
        mWorker.mWidth = width;
        mWorker.mHeight = height;
        mWorker.mDefaultImage = defaultImage;
        mWorker.mCacheIt = cacheIt;
        if (inputListener != null) {
            // Listeners already waiting for this url: 
            ArrayList<Listener> listeners = mImagesLoading.get(loadingKey());
            if (listeners == null) {
                listeners = new ArrayList<Listener>();
                mImagesLoading.put(loadingKey(), listeners);
                listeners.add(inputListener);

                if (mFuture != null) {
                    try { 
                        sExecutor.execute(mFuture);
                    } catch (Exception ex) { // Possible exception due to clear cache while threads are running:
                        if(Logger.D) {
                            Logger.d(TAG, ex.toString());
                        }
                        fireOnResult(imageUrl, null);
                    }
                }
            } else {
                listeners.add(inputListener);
            }
        }

        return this;
    }

    public final boolean isCancelled() {
        return mFuture.isCancelled();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Internal result. Fires the listener
     * 
     * @param image
     *            result
     */
    private void finish(String url, Bitmap image) {
        fireOnResult(url, (isCancelled() ? null : image));
        mStatus = Status.FINISHED;
    }

    /**
     * Cancelled event
     */
    private void onCancelled(String url) {
        fireOnResult(url, null);
    }

    /**
     * Proxy OnResult
     */
    private void fireOnResult(String url, Bitmap image) {
        if (Logger.D) {
            Logger.d(TAG, "fireOnResult: url=" + url);
        }

        // Delivery of image to all listeners waiting for this url: 
        ArrayList<Listener> listeners = mImagesLoading.get(loadingKey());
        if (listeners != null) {
            if (Logger.D) {
                Logger.d(TAG, "fireOnResult: listeners.size()=" + listeners.size());
            }

            while (listeners.size() > 0) {
                Listener listener = listeners.get(0);
                if (listener != null) {
                    listener.onResult(url, image);
                }
                listeners.remove(0);
            }

            mImagesLoading.remove(loadingKey());
        }
    }

    private String loadingKey() {
        if (mWorker.mResizeImageInBackground && (mWorker.mWidth != 0) && (mWorker.mHeight != 0)) {
            return buildScaledBitmapUrl(mWorker.mUrl, mWorker.mWidth, mWorker.mHeight).toString();
        }
        return mWorker.mUrl;
    }

    public static Bitmap getScaledBitmap(String imageUrl, Bitmap bitmap, int desiredWidth, int desiredHeight) {
        Bitmap scaledBitmap = null;
        if(!StringUtil.isNullOrEmpty(imageUrl)){
            StringBuilder scaledImageUrl = buildScaledBitmapUrl(imageUrl, desiredWidth, desiredHeight);

            scaledBitmap = ImageCache.get(scaledImageUrl.toString());
            if(scaledBitmap == null){
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, desiredWidth, desiredHeight, true); // Scaling bitmap:
                if(scaledBitmap != null){
                    ImageCache.put(scaledImageUrl.toString(), scaledBitmap);
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * @param imageUrl
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    public static StringBuilder buildScaledBitmapUrl(String imageUrl, int desiredWidth, int desiredHeight) {
        StringBuilder scaledImageUrl = null;
        if (!StringUtil.isNullOrEmpty(imageUrl)) {
            scaledImageUrl = new StringBuilder(imageUrl);
            scaledImageUrl.append('_');
            scaledImageUrl.append(desiredWidth);
            scaledImageUrl.append('x');
            scaledImageUrl.append(desiredHeight);
        }
        return scaledImageUrl;
    }
    
    public static Bitmap getScaledBitmapFromStream(InputStream is, String imageName, int desiredWidth, int desiredHeight) {
        Bitmap scaledBitmap = null;
        if (!StringUtil.isNullOrEmpty(imageName)) {
            StringBuilder scaledImageName = buildScaledBitmapUrl(imageName, desiredWidth, desiredHeight);
            scaledBitmap = ImageCache.get(scaledImageName.toString());
            if(scaledBitmap == null){
                scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), desiredWidth, desiredHeight, true); // Scaling bitmap:
                if(scaledBitmap != null){
                    ImageCache.put(scaledImageName.toString(), scaledBitmap);
                }
            }
        } 
        return scaledBitmap;
    }    
    
    /**
     * @param imageName
     * @param desiredWidth
     * @param desiredHeight
     * @return cached image of specific desired width and height
     */
    public static Bitmap getScaledBitmapByName(String imageName, int desiredWidth, int desiredHeight) {
        Bitmap scaledBitmap = null;
        if (!StringUtil.isNullOrEmpty(imageName)) {
            StringBuilder scaledImageName = buildScaledBitmapUrl(imageName, desiredWidth, desiredHeight);            
            scaledBitmap = ImageCache.get(scaledImageName.toString());               
        }
        return scaledBitmap;
    } 
    
    /**
     * Return the cached Bitmap with key value = imageName
     * @param imageName
     * @return
     */
    public static Bitmap getCachedBitmapByName(String imageName) {
        Bitmap bitmap = null;
        if (!StringUtil.isNullOrEmpty(imageName)) {
            bitmap = ImageCache.get(imageName);            
        }
        return bitmap;
    }
    
    /**
     * @param input
     * @return
     */
    public static String stringToMD5(String input) {
        String result = null;
        byte[] defaultBytes = input.getBytes();
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update(defaultBytes);
            byte messageDigest[] = algorithm.digest();
            StringBuffer hexString = new StringBuffer();

            for (int i = 0; i < messageDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException nsae) {
        }
        return result;
    }

    /**
     * Save image locally with defined imageId as a key
     * 
     * @param context
     *            Context
     * @param iconURL
     *            url to resolve to imageId
     */
    public static void saveImageLocally(final Context context, final String iconURL) {
        load(iconURL, new Listener() {
            @Override
            public void onResult(String imageId, Bitmap image) {
                if (image != null) {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    try {

                        String fileID = StringUtil.oldStringToMD5(iconURL);
                        if (!StringUtil.isNullOrEmpty(fileID)) {
                            FileOutputStream fos = context.openFileOutput(fileID, Context.MODE_PRIVATE);
                            try {
                                bos.writeTo(fos);
                            } finally {
                                fos.close();
                            }
                        }
                        bos.close();
                    } catch (FileNotFoundException ex) {
                        Log.d(TAG, "ImageLoader: imageId=" + iconURL + " not found on a device");
                    } catch (IOException ex) {
                        Log.d(TAG, "ImageLoader.getLocalImage: imageId=" + iconURL + " failed to write to file");
                    }
                }
            }
        });
    }
    
    /**
     * Scale DIPs to pixels
     * 
     * @param dips
     * @return
     */
    public static int scaleToPixels(int dips) {
        return (int)(dips * mScale + 0.5);
    }
    
    /**
     * Get signed DIMS URL: if expirationTime is not provided then default expiration time(currentTime + 24 hours) will be used
     * 
     * @param url
     *            Original url of image
     * @param width
     *            width of new image
     * @param height
     *            height of new image
     * @param isPixelSize
     *            false to specify size in DIP, true to specify pixel size
     * @param expirationTime
     *            time in milliseconds when URL expires
     * @return
     */
    public static String getSignedDimsUrl(String url, int width, int height, boolean isPixelSize, long expirationTime) {
        String dimsUrl = "";
        if (!StringUtil.isNullOrEmpty(url)) {           
            url = url.trim(); // Removing whitespaces from url           
            if(!isPixelSize){  // Check if pixel size or DPI size
                width = scaleToPixels(width);
                height = scaleToPixels(height);
            }
            if(expirationTime == 0){
                expirationTime = System.currentTimeMillis() + DIMS_DEFAULT_TIMEOUT;
            }
            
            dimsUrl =  buildDimsUrl(url, width, height, expirationTime);            
        }
        return dimsUrl;
    }
    
    public static String buildDimsUrl(String url, int width, int height, long expirationTime){       
        String dimsMapKey = url + '_' + width + 'x' + height;
        String dimsUrlPresentInMap = mTimedHashMap.get(dimsMapKey);
        if(StringUtil.isNullOrEmpty(dimsUrlPresentInMap)){            
            String expirationTimeStr = String.valueOf(expirationTime);
            StringBuilder urlBuffer = new StringBuilder(expirationTimeStr); 
            urlBuffer.append(SECRET_KEY);
            urlBuffer.append("resize/");
            urlBuffer.append(width);
            urlBuffer.append('x');
            urlBuffer.append(height);
            urlBuffer.append("/");
            urlBuffer.append(url);               
            String secureSignature = stringToMD5(urlBuffer.toString()).substring(0, 7);

            StringBuilder dimsUrlBuffer = new StringBuilder(URIUtil.server(DIMSv4_URL));
            dimsUrlBuffer.append(secureSignature);
            dimsUrlBuffer.append('/');
            dimsUrlBuffer.append(expirationTimeStr);
            dimsUrlBuffer.append('/');
            dimsUrlBuffer.append("resize");
            dimsUrlBuffer.append('/');
            if (width > 0) {
                dimsUrlBuffer.append(width);
            }
            dimsUrlBuffer.append('x');
            if (height > 0) {
                dimsUrlBuffer.append(height);
            }
            dimsUrlBuffer.append('/');
            dimsUrlBuffer.append(url);
            dimsUrlPresentInMap = dimsUrlBuffer.toString();

            mTimedHashMap.put(dimsMapKey, dimsUrlPresentInMap);
        }
        
        return dimsUrlPresentInMap;
    }
    

    /**
     * Get unsigned DIMs URL
     * @param icon
     *            original url of image
     * @param resizeWidth
     *            width of new image
     * @param resizeHeight
     *            height of new image
     * @return url
     */
    public static String getDIMSUrlWithoutSignature(String icon, int resizeWidth, int resizeHeight) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(URIUtil.server(DIMSv3_URL));
        urlBuilder.append("resize");
        urlBuilder.append("/");
        urlBuilder.append(resizeWidth);
        urlBuilder.append("x");
        urlBuilder.append(resizeHeight);
        urlBuilder.append("/100/");
        urlBuilder.append(icon.trim());

        return urlBuilder.toString();
    }
}
