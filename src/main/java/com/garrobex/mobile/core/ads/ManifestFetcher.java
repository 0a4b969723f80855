package com.garrobex.mobile.core.ads;

import android.os.Handler;
import android.util.Log;

import com.garrobex.mobile.core.http.AsyncHttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.http.IHttpResponseHandler;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.core.util.StringUtil;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton class
 * <p>
 * Manages Ad Manifest Fetching and Dispatch 
 * 
 */
public enum ManifestFetcher
{
	/**
	 * Enum singleton. The constructor runs once, on the first use of INSTANCE. If
	 * AdController.MasterPowerSwitch is false at that moment, no runnable is created and
	 * mFetchRunnable stays null for the life of the process.
	 */
	INSTANCE;
	
	public interface ManifestListener 
	{
		void manifestReady (JSONObject jManifest);
	}
	
    private static boolean USE_LOCAL_MANIFEST = false;
	
    private static final String TAG = ManifestFetcher.class.getSimpleName();
    private static final String MANIFEST_URL_PARAMS = "/admanifests?platform=%s&package=%s&version=v%s";
    /**
     * Six hours in milliseconds: 6*60*60*1000 = 21,600,000. This fits in int arithmetic before it
     * is widened to long.
     */
    private static final long MANIFEST_MAX_AGE = 6*60*60*1000;
    
    private String MANIFEST_ROOT_PATH = "http://ads-manifest.example/mads";
    private String mManifestURL;
    private String DEBUG_MANIFEST = null;
    private JSONObject mManifest = null;
    private long mManifestAge = 0;
    /**
     * A set, so a listener registered twice is notified only once per manifest.
     */
    private HashSet<ManifestListener> mManifestListener = new HashSet<ManifestListener>();
    private boolean mFetchingManifest = false;
    private Runnable mFetchRunnable;
    /**
     * Created without a Looper argument, so it binds to the thread that first touches INSTANCE.
     * That thread must have a Looper.
     */
    private Handler Handle = new Handler();
    private boolean mFetcherRunning = false;
	/**
	 * Constructor, Private (Singleton Class)
	 * 
	 */
	private ManifestFetcher()
	{
	    if(AdController.MasterPowerSwitch)
	    {
	        setRunnable();
	        fetchLoop();
	    }
	}

    private void fetchLoop()
    {
        // The first scheduled refresh runs only after six hours. The immediate fetch comes from
        // getManifest.
        Handle.postDelayed(mFetchRunnable, MANIFEST_MAX_AGE);
    }

	/**
	 * Fetches a Manifest from the server
	 * <p>
	 * {@link AdController#MasterPowerSwitch} MUST be TRUE
	 * 
	 */
	private void fetchManifest ()
	{
	    // Only one request can be in flight at a time. Every path of the response handler below
	    // clears this flag again.
	    if(mFetchingManifest) 
	        return;
        AdController.AdLogger(TAG, "Fetching Ad Manifest from URL "+mManifestURL);

        mFetchingManifest = true;
        AsyncHttpRequest.get(mManifestURL, new IHttpResponseHandler() {
            @Override
            public void onResponseCompleted (HttpResponse response)
            {
                if (response.status == 200) 
                {
                    final String responseText = response.getResponseText();
                    if (StringUtil.isNullOrEmpty(responseText)) {
                        AdController.AdLogger(TAG, "Received empty Manifest from server");
                        mFetchingManifest = false;
                        return;
                    }
                    else 
                    {
                        AdController.AdLogger(TAG, "Received Ad Manifest, parsing...");
                        try {
                            mManifest = new JSONObject(responseText);
                            mManifestAge = System.currentTimeMillis();
                        } catch(JSONException e) {
                            AdController.AdLogger(TAG, "Manifest Parse Failure!");
                            // A parse failure discards any earlier manifest but leaves
                            // mManifestAge unchanged.
                            mManifest = null;
                        }
                        finally
                        {
                            // Listeners are called only with a non-null, parsed manifest.
                            if(mManifest != null)
                            {
                                for (ManifestListener listener : mManifestListener) {
                                    listener.manifestReady(mManifest);
                                }
                            }
                        }
                    }
                    
                    mFetchingManifest = false;

                } else {
                    AdController.AdLogger(TAG, "Failed to fetch a manifest from the server");
                    mFetchingManifest = false;
                }
            }
        });
	}
    
	/**
	 * Fetches a Manifest from the server
	 * <p>
	 * {@link AdController#MasterPowerSwitch} MUST be TRUE
	 * 
	 * @param listener
	 *            listener to be notified when manifest is ready
     * @param packageName 
     *            the application's namespace, a unique internal key for the ad server     
     * @param applicationPlatform
     *            the application's platform ("android")
     * @param applicationVersion
     *            the application's current version       
	 */
    void getManifest(ManifestListener listener, String packageName, String applicationPlatform, String applicationVersion)
    {
        AdConfig.init(packageName);
        
        if (USE_LOCAL_MANIFEST) 
        {
            if (DEBUG_MANIFEST == null) 
            {
                AdController.AdLogger(TAG, "Manifest is invalid...");
            }
            else 
            {
                try {
                    mManifest = new JSONObject(DEBUG_MANIFEST);
                    listener.manifestReady(mManifest);
                } catch (Exception e) {
                    AdController.AdLogger(TAG,
                            "Manifest Failed To Parse!  Did you set a debug manifest? Did AdController.setDebugManifest throw an exception?  If so, fix your manifest.");
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }

        } else {

            // For example, platform "android", package "com.x" and version "1.2" append
            // "/admanifests?platform=android&package=com.x&version=v1.2" to the root path.
            mManifestURL = URIUtil.server(MANIFEST_ROOT_PATH) + String.format(MANIFEST_URL_PARAMS, applicationPlatform, packageName, applicationVersion);

            if(AdConfig.isNoCache())
            {
                // Add this param to the Manifest URL
                // to force fetch every time
                mManifestURL += "&nocache=true";
            }
            // A null listener is accepted but never registered or notified.
            if (listener != null) mManifestListener.add(listener);
            
            // If there's a fresh Manifest, dispatch immediately
            if(mManifest != null && (System.currentTimeMillis() - mManifestAge) < MANIFEST_MAX_AGE && !AdConfig.isNoCache()) {
                if(listener != null && mManifest != null) {
                    listener.manifestReady(mManifest);
                }
            }
            // Else request a new one
            else 
            {
                // Always reached on the first call, because mManifestAge starts at 0. Also always
                // reached while no-cache is set.
                fetchManifest();
            }
            // mFetcherRunning becomes true only when the runnable first runs, not when it is
            // posted.
            if(!mFetcherRunning) fetchLoop();
        }

    }
    
     /**
     * Remove a listener from the list of things that should be notified when a Manifest is updated
     * 
     * @param listener original listener to remove
     */
    void removeListener (ManifestListener listener) 
    {
        mManifestListener.remove(listener);
        
        // If there's no listeners, no need to update the manifests;
        if(mManifestListener.size() == 0)
        {
            AdController.AdLogger(TAG, "Last manifest listener has been removed, stopping fetch loop");
            // Cancels only pending posts. A request already in flight still completes, but it has
            // no listeners left to notify.
            Handle.removeCallbacks(mFetchRunnable);
            mFetcherRunning = false;
        }
    }
	
	/**
	 * Sets a Debug Manifest.  Will prevent fetching of the real one. Throws exception and ignores manifest if its not valid
	 * <p>
	 * This should only be used for development purposes
	 * 
	 */
    void setDebugManifest(String debugManifest) throws JSONException
    {
        // Debug mode is switched on before parsing. If parsing throws, USE_LOCAL_MANIFEST stays
        // true with DEBUG_MANIFEST null, and getManifest then logs and fetches nothing.
        DEBUG_MANIFEST = null;
        USE_LOCAL_MANIFEST = true;
        
        if(debugManifest != null)
        {
            // Parsed first, so an invalid string throws before it is stored or dispatched.
            JSONObject jObj = new JSONObject(debugManifest);
            
            DEBUG_MANIFEST = debugManifest;
            // If a Debug Manifest was set, dispatch it immediately
        
            AdController.AdLogger(TAG, "Using debug manifest...");
            for (ManifestListener listener : mManifestListener) 
            {
                listener.manifestReady(jObj);
            }
        }
        else
        {
            // Passing null leaves debug mode and resumes fetching from the server.
            USE_LOCAL_MANIFEST = false;
        }
    }	
	
	
	/**
	 * Sets the MANIFEST_ROOT_PATH
	 * <p>
	 * This should only be used for development purposes
	 * 
	 */
	void setManifestServer (String manifestServerPath)
	{
		// Only affects URLs built by later getManifest calls.
		MANIFEST_ROOT_PATH = manifestServerPath;
	}
	
    private void setRunnable()
    {
        mFetchRunnable = new Runnable()
        {
            public void run()
            {
                // In debug mode the runnable returns without reposting, so the refresh loop ends.
                if(!USE_LOCAL_MANIFEST)
                {
                    mFetcherRunning = true;
                    
                    // With no listeners the loop stops here without reposting itself.
                    if(mManifestListener.size() > 0) 
                    {
                        
                        fetchManifest();
                        
                        // Reposted right after starting the request, not after its response. The
                        // request is asynchronous.
                        Handle.postDelayed(mFetchRunnable, MANIFEST_MAX_AGE);
                    }
                }
            }
        };
    }
    
    /**
     * Leaves the singleton usable. A later getManifest registers its listener again and
     * reschedules the loop.
     */
    void shutdown()
    {
        mManifestListener.clear();
        Handle.removeCallbacks(mFetchRunnable);
        mFetcherRunning = false;
    }
}
