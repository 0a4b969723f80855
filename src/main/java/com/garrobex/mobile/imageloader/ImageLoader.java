package com.garrobex.mobile.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.core.util.StringUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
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
 * An asynchronous image loading utility that loads the content of remote-hosted
 * image files and provides the resulting <code>Bitmap</code> objects for use by
 * the UI.
 * <p>
 * This class must be used from the UI thread. In order to use
 * <code>ImageLoader</code> correctly, the following rules must be respected:
 * <ul>
 * <li><code>ImageLoader</code> must be initialized in the calling activity or
 * application with the
 * {@link ImageLoader#init(android.content.Context)} method call. This only needs
 * to be called once during the lifetime of the application.</li>
 * <li>Calling {@link com.garrobex.mobile.imageloader.ImageLoader.Listener#onResult(Bitmap)} on the UI thread so
 * it is safe to manipulate UI components from the callback method</li>
 * </ul>
 * <p>
 * {@link ImageLoader} also caches bitmaps in memory (using soft-valued cache)
 * and on the file system (if so desired)
 * </p>
 * <p>
 * Example of use without dimension re-size:
 * 
 * ImageLoader.load("http://images.example/image.jpg", this);
 * 
 * Example of use dimension re-size and file system caching:
 * 
 * ImageLoader.load("http://images.example/image.jpg", true, 200, 100, this);
 */

public class ImageLoader 
{
    private static final String TAG = "ImageLoader";

    /**
     * Callback to be invoked upon completion of the image loading
     */
    public static interface Listener
    {
        /**
         * Callback method which returns the loaded image. It is only
         * invoked when an image was obtained.
         * 
         * @param bitmap
         *            The downloaded image as bitmap.
         */
        public void onResult(Bitmap bitmap);
    }

    /**
     * Indicates the current status of the image loader. Execution states of an
     * {@link #execute(String, boolean, Listener)} instance.
     */
    public enum Status 
    {
        /**
         * The task is still in the PENDING state.
         */
        PENDING,
        /**
         * The task is running.
         */
        RUNNING,
        /**
         * The task has finished.
         */
        FINISHED
    }

    /**
     * <p>
     * Indicates the current status of the image loader. This approach is used
     * to make sure image loader will be executed only once:
     * </p>
     * <ul>
     * <li>State will be PENDING before image loader is executed</li>
     * <li>State will be RUNNING once task is started and command is queued to
     * the executor pool</li>
     * <li>State will be FINISHED as soon as Handler processes the result</li>
     * </ul>
     */
    private volatile Status mStatus = Status.PENDING;

    /**
     * The listener passed to this loader's execute call, if any.
     */
    private Listener mListener;

    /**
     * Initialize the image loader for dynamic image loading: initializes the
     * image cache and reads the display density used to convert dips to
     * pixels.
     * 
     * @param context
     *            The application's Context object.
     * @see ImageCache#init(Context) 
     */
    public static void init(Context context)
    {
        // initialize the image cache
        ImageCache.init(context);

        // get scale; default is 1.0,
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 4)
        {
            // The density stays at 1.0 on SDK levels below 4 or when no window manager is
            // returned.
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null)
            {
                DisplayMetrics displaymetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displaymetrics);
                // For example, the density is 1.5 on a high-density screen, so 100 dips become 150
                // pixels.
                mScale = displaymetrics.density;
            }
        }
    }

    /**
     * Retrieves the requested image from the cache or internet and passes the
     * result to the provided listener. Will not resize the image deliverd by the server.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It can be in the cache or can
     *            it's server can be contacted (using HTTP).
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     */
    public static ImageLoader load(String imageUrl, ImageLoader.Listener listener)
    {
        // A size of 0 for both dimensions means the URL is requested from the server unchanged.
        return load(imageUrl, true, 0, 0, listener);
    }

    /**
     * Retrieves the requested image from the cache or internet and passes the
     * result to the provided listener. Will not be resized.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It can be in the cache or can
     *            it's server can be contacted (using HTTP).
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     * @param cacheIt
     *            If true then the image will be saved in the image cache
     *            for future re-usage
     */
    public static ImageLoader load(String imageUrl, boolean cacheIt, ImageLoader.Listener listener)
    {
        return load(imageUrl, cacheIt, 0, 0, listener);
    }

    /**
     * Retrieves the requested image from the cache or internet and passes the
     * result to the provided listener.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It can be in the cache or can
     *            it's server can be contacted (using HTTP).
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     * @param widthDips
     *            desired width of the image in dips (pass 0 for natural
     *            dimension)
     * @param heightDips
     *            desired height of the image in dips (pass 0 for natural
     *            dimension)
     */
    public static ImageLoader load(String imageUrl, int widthDips, int heightDips,
            ImageLoader.Listener listener)
    {
        return load(imageUrl, true, widthDips, heightDips, listener);
    }

    /**
     * Retrieves the requested image from the cache or internet and passes the
     * result to the provided listener.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It can be in the cache or can
     *            it's server can be contacted (using HTTP).
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     * @param cacheIt
     *            If true then the image will be saved in the image cache
     *            for future re-usage
     * @param widthDips
     *            desired width of the image in dips (pass 0 for natural
     *            dimension)
     * @param heightDips
     *            desired height of the image in dips (pass 0 for natural
     *            dimension)
     */
    public static ImageLoader load(String imageUrl, boolean cacheIt, int widthDips,
            int heightDips, ImageLoader.Listener listener) 
    {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthDips, heightDips, listener, false);
    }

    /**
     * Retrieves the requested image from the cache or internet and passes the
     * result to the provided listener.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It can be in the cache or can
     *            it's server can be contacted (using HTTP).
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     * @param cacheIt
     *            If true then the image will be saved in the image cache
     *            for future re-usage
     * @param widthPixel
     *            desired width of the image in pixel ( pass 0 for natural
     *            dimension)
     * @param heightPixel
     *            desired height of the image in pixel( pass 0 for natural
     *            dimension)
     */
    public static ImageLoader loadImageWithPixelSize(String imageUrl, boolean cacheIt,
            int widthPixel, int heightPixel,ImageLoader.Listener listener) 
    {
        return loadImageWithSizeHelper(imageUrl, cacheIt, widthPixel, heightPixel, listener, true);
    }

    private static ImageLoader
    loadImageWithSizeHelper(String imageUrl, boolean cacheIt, int width, int height,
            ImageLoader.Listener listener, boolean isPixel)
    {
        ImageLoader imageLoader = null;
        
        if (StringUtil.isNullOrEmpty(imageUrl) == false && listener != null)
        {
            String requestUrl = imageUrl.trim();

            // Resizing is requested when either dimension is positive, and a zero dimension is
            // left empty in the URL. For example, width 150 and height 0 yield DIMS_URL + "150x/"
            // + the trimmed URL.
            if (width > 0 || height > 0)
            {
                if (!isPixel)
                {
                    // adjust @ density
                    width = (int)(width*mScale + 0.5);
                    // Adding 0.5 rounds to the nearest pixel: 33 dips at scale 1.5 is 49.5, which
                    // becomes 50.
                    height = (int)(height*mScale + 0.5);
                }
                StringBuilder sb = new StringBuilder(URIUtil.server(DIMS_URL));
                if (width>0)
                    sb.append(width);
                sb.append('x');
                if (height>0)
                    sb.append(height);
                sb.append('/');
                sb.append(requestUrl);
                requestUrl = sb.toString();
            }

            // The cache key is the final request URL, so each size of the same image is cached and
            // downloaded separately.
            Bitmap image = ImageCache.get(requestUrl);

            if (image == null)
            {
                // A new loader is started even if another one is already fetching the same URL;
                // its listener joins that URL's shared list.
                imageLoader = new ImageLoader();
                imageLoader.execute(requestUrl, cacheIt, listener);
            }
            else
            {
                // On a cache hit the listener runs synchronously on the calling thread and null is
                // returned. Null is also returned for a null or empty URL or a null listener.
                listener.onResult(image);
            }
        }

        return imageLoader;
    }

    /**
     * Removes the cache object representing the provided URL.
     * 
     * @param imageUrl
     *            The URL (web path) of the image to be removed.
     */
    public static Bitmap clear(String imageUrl)
    {
        return ImageCache.remove(imageUrl);
    }

    /**
     * Clears the image cache (both in memory and local file).
     * 
     */
    public static void clearCache()
    {
        ImageCache.clear(true);
    }

    /**
     * Returns the current status of this image loader.
     * 
     * @return The current task status.
     */
    public final Status getStatus()
    {
        return mStatus;
    }

    /**
     * Executes the image loader.
     * 
     * Retrieves the requested image from the internet and passes the
     * result to the provided listener.
     * <p>
     * 
     * @param imageUrl
     *            The Url of the image to load. It's server is contacted
     *            using HTTP.
     * @param listener
     *            The listener to be invoked once the background image loading
     *            has finished.
     * @param cacheIt
     *            If true then the image will be saved in the image cache
     *            for future re-usage
     * @return this instance of image loader
     * 
     */
    public final ImageLoader execute(String imageUrl, boolean cacheIt, Listener listener)
    {
        // A loader is single-use: any state other than PENDING throws.
        if (mStatus != Status.PENDING)
        {
            switch (mStatus)
            {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute : the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute : the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        // The status is set before queueing, so a second execute on this instance is rejected even
        // while the task waits in the queue.
        mStatus = Status.RUNNING;

        // worker thread task to retrieve the image
        mWorker.mUrl = imageUrl;
        mWorker.mCacheIt = cacheIt;

        // enabling multiple listeners for each image being downloaded by the ImageLoader
        if (listener != null) 
        {            
            // add listener to queue of outstanding image loaders associated with this image
            ArrayList<Listener> loaderQueue = mImagesLoading.get(imageUrl);
            // The map is an unsynchronised HashMap used here and in fireOnResult, which runs on
            // the handler's thread, so execute is called from that same thread.
            if (loaderQueue == null)
            {
                loaderQueue = new ArrayList<Listener>();
                mImagesLoading.put(imageUrl, loaderQueue);
            }            

            // All listeners for a URL share one list. Whichever loader for that URL finishes first
            // calls and removes them all.
            mListener = listener;
            loaderQueue.add(listener);
        }

        if (mFuture != null)
        {
            try
            {
                // With 5 core threads, a 128-slot queue and at most 128 threads, up to 256 tasks
                // can be accepted. Beyond that, execute throws RejectedExecutionException, which
                // is logged here; the listener is then released and the status set to FINISHED.
                sExecutor.execute(mFuture);
            }
            catch(Exception ex)
            {
                if (Logger.D) 
                {
                    Logger.d(TAG, ex.toString());
                }
                onCancelled(imageUrl);
                mStatus = Status.FINISHED;
            }
        }

        return this;
    }

    /**
     * Returns <tt>true</tt> if this task was cancelled before it completed
     * normally.
     * 
     * @return <tt>true</tt> if task was cancelled before it completed
     * 
     * @see #cancel(boolean)
     */
    public final boolean isCancelled() 
    {
        return mFuture.isCancelled();
    }

    /**
     * <p>
     * Attempts to cancel this image loader. This attempt will fail if the
     * task has already completed, already been cancelled, or could not be
     * cancelled for some other reason. If successful, the listener passed
     * to this loader is released without being called.
     * </p>
     * <p>
     * if you try to cancel a task which is already finished, onResult will not
     * be invoked.
     * </p>
     * 
     * @param mayInterruptIfRunning
     *            <tt>true</tt> if the thread executing this task should be
     *            interrupted; otherwise, in-progress tasks are allowed to
     *            complete.
     * @return <tt>false</tt> if the task could not be cancelled, typically
     *         because it has already completed normally; <tt>true</tt>
     *         otherwise
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Background task that downloads the image.
     */
    private final WorkerRunnable mWorker = new WorkerRunnable()
    {
        // Each attempt uses a new HTTP client. A stream that decodes to null counts as done and is
        // not retried, since only an exception leads to another attempt.
        @Override
        public Bitmap call() throws Exception
        {
            // run the worker thread at background priority
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            Bitmap image = null;

            // == Download Image From internet ==
            for(int i = 0; i < IMAGE_DOWNLOAD_ATTEMPTS; i++)
            {
                InputStream instream = null; 
                HttpClient httpclient = new DefaultHttpClient();
                try
                {   
                    if (Logger.D) 
                    {
                        Logger.d(TAG, "Loading: " + mUrl);
                    }

                    // setup HTTP fetch and instream/bitmap objects
                    HttpGet httpRequest = new HttpGet(mUrl);

                    // execute the HTTP request
                    HttpResponse response = httpclient.execute(httpRequest);
                    HttpEntity entity = response.getEntity();

                    // setup the response stream
                    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                    // BufferedHttpEntity reads the whole response body into memory before
                    // decoding.
                    instream = bufHttpEntity.getContent();
                    image = BitmapFactory.decodeStream(instream);

                    // cache result
                    if (image != null && mCacheIt)
                        ImageCache.put(mUrl, image);

                    // break out of loop, successful return
                    break;
                }
                catch (Throwable e)
                {
                    // Throwable is caught, so an OutOfMemoryError while decoding also leads to a
                    // retry. The logged attempt number is zero-based. The 1.5 s pause follows
                    // every failure, including the last, so three failures add 4.5 s of sleeping.
                    if (Logger.D)
                    {  
                        Logger.d(ImageLoader.class.getSimpleName(), 
                                "download for " + mUrl + 
                                " failed (attempt " + i + ")" + 
                                " : exception: " + e.getMessage());
                        e.printStackTrace(); // log exception stack trace 
                    }

                    // sleep between attempts
                    try {Thread.sleep(1500L);} catch(InterruptedException ex) {Thread.currentThread().interrupt(); break;}
                }
                finally
                {
                    // release input stream; important if failed between attempts
                    if (instream != null)
                    {
                        try { instream.close(); } catch (Exception t) {}
                    }
                    httpclient.getConnectionManager().shutdown();
                }
            }

            // The result is null if all three attempts failed or the body could not be decoded.
            return image;
        }
    };

    private final FutureTask<Bitmap> mFuture = new FutureTask<Bitmap>(mWorker)
    {
        @Override
        protected void done() 
        {
            // done() runs on the thread that completed or cancelled the task, so listeners are
            // reached only by posting to sHandler.
            Bitmap image = null;

            try 
            {
                image = get();
            }
            catch (InterruptedException e) 
            {
                Logger.d(TAG, e.toString());
            } 
            catch (ExecutionException e) 
            {
                // An error occured while retrieving the image
                throw new RuntimeException("An error occured while retrieving the image", e.getCause());
            } 
            catch (CancellationException e) 
            {
                // A cancelled task posts CANCEL with no image, so its listener is released
                // without a callback.
                Message message = sHandler.obtainMessage(MESSAGE_POST_CANCEL,
                        new ImageLoaderResult(ImageLoader.this, (Bitmap) null));
                message.sendToTarget();
                return;
            }
            catch (Throwable t) 
            {
                // An error occured executing doInBackground()
                throw new RuntimeException("An error occured while executing doInBackground()", t);
            }

            Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, 
                    new ImageLoaderResult(ImageLoader.this, image));
            message.sendToTarget();
        }
    };

    private void finish(String url, Bitmap result)
    {
        // A cancel that arrives after the result was posted still suppresses the callbacks.
        if (isCancelled())
            result = null;

        fireOnResult(url, result);
        // The status is set after the listeners run. The cancel path through onCancelled never
        // reaches FINISHED.
        mStatus = Status.FINISHED;
    }

    private void onCancelled(String url)
    {
        ArrayList<Listener> listeners = mImagesLoading.get(url);
        if (listeners != null)
        {
            listeners.remove(mListener);
            if (listeners.isEmpty())
                mImagesLoading.remove(url);
        }
    }

    private void fireOnResult(String url, Bitmap result)
    {
        if (Logger.D) 
        {
            Logger.d(TAG, "fireOnResult: url=" + url);
        }

        // The list is null when another loader for the same URL has already delivered to it.
        ArrayList<Listener> listeners = mImagesLoading.get(url);
        if (listeners != null)
        {
            if (Logger.D) 
            {
                Logger.d(TAG, "fireOnResult: listeners.size()=" + listeners.size());
            }
            
            // get all the image loads for the indicated image
            while(listeners.size() > 0)
            {
                // Listeners run in the order they were added.
                Listener listener = listeners.get(0);

                if (listener != null)
                {
                    // A null result removes listeners without calling them, so onResult only ever
                    // receives a non-null bitmap.
                    if (result != null)
                    {
                        // call listeners callback with completion results from operation
                        listener.onResult(result);
                    }
                }

                // remove listener from the queue
                listeners.remove(0);
            }

            // this has completed; remove the array list
            mImagesLoading.remove(url);
        }
    }

    /**
     * <p>
     * Delivers the results posted by the image loader's worker threads, so
     * that all listeners are called on the handler's thread.
     * </p>
     * <p>
     * For this to work, however, handler must be instantiated while running in
     * the UI thread (or at least in a thread in which a Looper is available)
     * </p>
     */
    private static class InternalHandler extends Handler
    {
        /**
         * sHandler uses the no-arg Handler constructor when this class is initialised, so messages
         * are delivered on the Looper of the thread that first used ImageLoader. The URL comes
         * from the loader's worker, not from the message.
         */
        public void handleMessage(Message msg) 
        {
            if (msg != null)
            {
                ImageLoaderResult operationResult = (ImageLoaderResult)msg.obj;
                if (operationResult!= null && operationResult.mImageLoader != null &&
                        operationResult.mImageLoader.mWorker != null)
                {  
                    switch (msg.what) 
                    {
                        case MESSAGE_POST_RESULT:
                            operationResult.mImageLoader.finish(operationResult.mImageLoader.mWorker.mUrl, operationResult.mImage);
                            break;
                        case MESSAGE_POST_CANCEL:
                            operationResult.mImageLoader.onCancelled(operationResult.mImageLoader.mWorker.mUrl);
                            break;
                    }
                }
            }
        }
    }

    /**
     * Holds the callable result logic performed by this task.
     */
    private static abstract class WorkerRunnable implements Callable<Bitmap>
    {
        String mUrl;
        /**
         * This defaults to true, and every execute overwrites it.
         */
        boolean mCacheIt = true;
    }

    /**
     * Stores the result returned by an image loader task. The image is null
     * if the operation failed.
     */
    private static class ImageLoaderResult 
    {
        final ImageLoader mImageLoader;
        final Bitmap mImage;

        ImageLoaderResult(ImageLoader imageLoader, Bitmap image)
        {
            mImageLoader = imageLoader;
            mImage = image;
        }
    }

    /** 
     * This parameter determines the maximum number of threads available
     * to this image loader.  
     */
    private static final int MAXIMUM_POOL_SIZE = 128;

    /**
     * Number of threads kept in the pool. When the number of threads in the
     * pool reaches this size then new threads will not be added to the
     * thread pool unless the sWorkQueue is full.
     */    
    private static final int CORE_POOL_SIZE = 5;
    
    /**
     * When the size of the thread pool exceeds the CORE_POOL_SIZE then all 
     * unused threads are collected once the elapse since they were last used
     * exceeds this KEEP_ALIVE_TIME  
     */
    private static final int KEEP_ALIVE_TIME = 10;
    
    /**
     * Maximum number of items that can be queued up for handling by the
     * executor if the size of the executor's thread pool exceeds the CORE_POOL_SIZE. 
     */
    private static final int MAXIMUM_QUEUE_SIZE = 128;

    /**
     * Number of tries to make to download a given image.
     */
    private static final int IMAGE_DOWNLOAD_ATTEMPTS = 3;

    /**
     * Base URL of the image resize service.
     */
    private static String DIMS_URL = "http://resize.example/dims-global/dims3/GLOB/resize/";


    /**
     * This thread queue is used to buffer pending image load operations 
     * if the number of active load operations exceeds the CORE_POOL_SIZE
     */
    private static final BlockingQueue<Runnable> sWorkQueue =
        new LinkedBlockingQueue<Runnable>(MAXIMUM_QUEUE_SIZE);

    /**
     * A factory for building asynchronous loading threads.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory()
    {
        // Thread numbering starts at 1.
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r)
        {
            // Threads start at default priority; the worker lowers its own thread to background
            // priority at the start of each call.
            Thread thread = new Thread(r, "ImagePool Thread #" + mCount.getAndIncrement());
            if (Logger.D) Logger.d(TAG, thread.getName() + "  created");
            return thread;
        }
    };

    /**
     * <p>
     * The executor that runs the image loaders. Tasks are queued if the
     * active image loads exceed the CORE_POOL_SIZE, otherwise they are
     * executed concurrently.
     * </p>
     */
    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, sWorkQueue,
            sThreadFactory);

    /**
     * Indicates that the image loader operation has completed successfully.
     */
    private static final int MESSAGE_POST_RESULT = 0x1;

    /**
     * Indicates that the active image loader operation has been cancelled.
     */
    private static final int MESSAGE_POST_CANCEL = 0x2;

    /**
     * A static handler used to handle the images load flow.
     */
    private static final InternalHandler sHandler = new InternalHandler();

    /**
     * Maps an image url to it's corresponding array of image listeners.
     */
    private static HashMap<String, ArrayList<Listener>> mImagesLoading = new HashMap<String, ArrayList<Listener>>();

    /**
     * The scale stays 1.0 until init reads the display density, so dip sizes pass through unscaled
     * before then.
     */
    private static float mScale = 1.0f;
}
