package com.garrobex.mobile.moviefone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garrobex.mobile.core.ads.AdFactory;
import com.garrobex.mobile.core.logging.Logger;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.imageloader.ImageLoader;
import com.garrobex.mobile.moviefone.events.NetworkEvent;
import com.garrobex.mobile.moviefone.models.ConfigManager;
import com.garrobex.mobile.moviefone.models.EventManager;
import com.garrobex.mobile.moviefone.models.FacebookManager;
import com.garrobex.mobile.moviefone.models.InvitationManager;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * Description: This class contains APIs and members common to the entire 
 * application. It also keeps track of temporary and permanent state in a similar 
 * manner (should move this out to a separate entity but strong relation with
 * EventManager will make a little difficult to split it).
 * 
 * Globals also registers to receive network connectivity change events and 
 * broadcasts to all listening objects 
 * 
 */

public class Globals {

    public static Context sContext;
	public static String sUserAgent;
    public static Resources sRes; 
	private static EventManager sEventManager;
	private static MovieFoneManager sMovieFoneManager;
	private static FacebookManager sFacebookManager;
	private static InvitationManager sInvitationManager;
	private static ConfigManager sConfigManager;
	private static boolean sInitialized;
    private static ConnectivityManager sConnectivityManager;
    private static SharedPreferences sPermState;
    private static Bundle sTempState;
    
    private static Handler sHandler;

    // Flag indicating the splash screen has been displayed
    // We want that only after initial launch and when
    // application process has died, to start
    // from splash screen (i.e. coming back after hitting BACK 
    // button should not cause the splash screen to display again.)
	public static boolean sSplashed;  
	/**
	 * This is a bit mask of Constants.TRACE_* flags; TRACE_NONE turns all tracing off.
	 */
	public static int sTrace = Constants.TRACE_NONE;
	
	public static int sLogLevel;

	// Invariants
	private static final String TAG = "Globals";
	private static final int BUF_SIZE = 8192;	
	
	// record active tab
	private static int sActiveTab = 0;

	public static boolean sIsCityGridAdsDisabled = false;
	
	/*
	 * Screen Density
	 */
	public static float mDisplayDensity = 1.0f;
	
	/*
	 * Last Updated Day on Comscore
	 */
	public static int mComscoreLastUpdatedDay = -1;
	
    /* 
     * Constructor is disabled; all members are static.
     */
    protected Globals() {  

    }

    /* 
     * init() must be called right after process creation 
     * by the Application derivative to ensure that all 
     * components created later have the mandatory
     * references (right now this is just context) 
     */  
	public static void init(Context ctx) {
		// A second call returns at once and keeps the first context and managers. The flag is set
		// only at the end, so a call that threw part way runs again in full next time.
		if (sInitialized) {
			// this method should be called only very early in application 
			// lifetime so if called twice, someone is goofing around
			return;   
		}		

		sSplashed = false;
		sRes = ctx.getResources();
        // The application context lives as long as the process, so keeping it in a static does not
        // hold on to an activity.
        sContext = ctx.getApplicationContext();
        sConnectivityManager = (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
          
        // obtain permanent state preferences (backed by file)
        sPermState = PreferenceManager.getDefaultSharedPreferences(ctx); 
        
        // obtain temporary state preferences (lives only while process is alive)
        sTempState = new Bundle();

        // create references to other global objects 
        sHandler = new Handler();
        // new Handler() binds to the calling thread's Looper, so init must run on a thread that
        // has one. The handler is created first because EventManager is handed it.
        sEventManager = new EventManager(sHandler);
        sMovieFoneManager = new MovieFoneManager();
        sFacebookManager = new FacebookManager();
        sInvitationManager = new InvitationManager();
        sConfigManager = new ConfigManager();
        ImageLoader.init(ctx);
        
        // The receiver is registered only after sContext and sEventManager exist, since it
        // dispatches through sEventManager. It is registered on the application context and never
        // unregistered, so it stays active for the life of the process.
        networkChangeReceiver();
        
		// Any exception from the ad library is printed and swallowed so it cannot abort init.
		try {
        AdFactory.INSTANCE.enableVerboseLog(false);
		} catch (Exception je) {
			je.printStackTrace();
		}
		
		// This must follow the sContext assignment, because getResourceString reads it.
		initDefaultTrailerQuality();
                
		WindowManager wm = (WindowManager) ctx.getSystemService(
                Context.WINDOW_SERVICE);

        // If the window service is unavailable, the density keeps its default of 1.0.
        if (wm != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            mDisplayDensity = metrics.density;
        }
		sInitialized = true;		
	}
	
	/*
	 * Dispatch an event each time we receive network connectivity changes
	 */
    private static void networkChangeReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		sContext.registerReceiver(mBroadcastReceiver, filter);
    }    
        
    
    /*
     * Public Accessors
     */
    
	public static MovieFoneManager getMovieFoneManager() {
		return sMovieFoneManager;	
	}
	
	public static InvitationManager getInvitationManager() {
		return sInvitationManager;	
	}
	
	public static EventManager getEventManager() {
		return sEventManager;	
	}
	
	public static FacebookManager getFacebookManager() {
		return sFacebookManager;	
	}
	
    /*
     * The getTempState/putTempState pairs of methods use a map saved
     * in a field belonging to the current process; this map is created
     * and populated during normal operatio flows; however, if 
     * Android kills the entire application process, this data
     * structure is lost. 
     */
	public static void putTempState(String tag, String value) {
		sTempState.putString(tag, value);
	}	
	
	public static void putTempState(String tag, Parcelable value) {
		sTempState.putParcelable(tag, value);
	}	

	public static Parcelable getTempStateParcelable(String tag) {
	    return sTempState.getParcelable(tag);
	}	
	
	public static String getTempState(String tag) {
	    // Returns null when the tag is absent, including after the process has been restarted.
	    return sTempState.getString(tag);
	}
	
	public static void setActiveTab(int active)
	{
		sActiveTab = active;
	}
	
	public static int getActiveTab()
	{
		return sActiveTab;
	}
	

	
	public static void removeTempState(String tag) {
	    sTempState.remove(tag);
	}
	
	/*
     * The getPermState/putPermState pairs of methods uses the preference mechanism 
     * to store data permanently (survive application reboot). The preferences are 
     * internal to this application and not shared with other applications. 
     */
	public static void putPermState(String tag, String value) {
	    // commit writes to disk synchronously on the calling thread, and its boolean result is
	    // ignored.
	    SharedPreferences.Editor editor = sPermState.edit();
	    editor.putString(tag, value);
	    editor.commit();		
	}	
	
	public static void putPermState(String tag, boolean value) {		
	    SharedPreferences.Editor editor = sPermState.edit();
	    editor.putBoolean(tag, value);
	    editor.commit();		
	}	

	public static void putPermState(String tag, long value)
	{
		   SharedPreferences.Editor editor = sPermState.edit();
		   editor.putLong(tag, value);
		   editor.commit();		
	}

	
	public static String getPermState(String tag) {
	    // A missing key returns "" rather than null; getPermStateLong returns 0 in the same case.
	    return sPermState.getString(tag, "");
	}

	public static long getPermStateLong(String tag) {
	    return sPermState.getLong(tag, 0);
	}

	public static void removePermState(String tag) {
	    SharedPreferences.Editor editor = sPermState.edit();
	    editor.remove(tag);
	    editor.commit();
	}
	
	public static boolean getPermStateBoolean(String tag, boolean defValue) {
	    return sPermState.getBoolean(tag, defValue);
	}


	// keep track of network connectivity change events
	private static BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				// Missing extras or missing network info throw a NullPointerException, which is
				// caught below. The failure is then logged and no event is dispatched.
				NetworkInfo ni = 
						(NetworkInfo)intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);				
				if (ni.isConnected()) {
					sEventManager.dispatchEvent(
							new NetworkEvent("connected"));
					if (Logger.D) Logger.d(TAG, "Globals.BroadcastReceiver.onReceive: got network connection");					
				}
				else {
					sEventManager.dispatchEvent(
							new NetworkEvent("disconnected"));	
					if (Logger.D) Logger.d(TAG, "Globals.BroadcastReceiver.onReceive: lost network connection");
				}
			} catch (Exception e) {
				if (Logger.D) Logger.d(TAG, "Globals.BroadcastReceiver.onReceive: " + e);
			}
		}
	};	
    
	// local method for reading a local file
	public static String readFile(String tag) {
        if ((sContext == null) || (StringUtil.isNullOrEmpty(tag))) {
            return null;   
        }    
        
        BufferedReader input = null;
        try {
        	StringBuffer data = new StringBuffer(BUF_SIZE);
            // readLine drops line terminators, so a file holding "a\nb" comes back as "ab". An
            // empty file yields "". A missing file, an I/O error, a null context or an empty tag
            // yields null. Bytes are decoded with the platform default charset.
            FileInputStream fis = sContext.openFileInput(tag);            
        	input = new BufferedReader(new InputStreamReader(fis), BUF_SIZE);
        	String strLine = "";
        	while ((strLine = input.readLine()) != null) {
        	    data.append(strLine);  
        	}		
        	return data.toString();
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) {     	
        }
        finally {
        	try {
	        	if (input != null) {
	        		input.close();
	        	}
        	}
        	catch (IOException e) {
        	}
        }
        return null;
	}
	
	// local method for writting to a local file
	public static void saveFile(String tag, String data) {
		
        if ((sContext == null) || (StringUtil.isNullOrEmpty(tag))) {
            return;   
        }    
                
        FileOutputStream fos = null;
        
        try {
        	        	
            // MODE_PRIVATE truncates any existing file before writing. If data is null, getBytes
            // throws after the file has already been emptied. That and every I/O error are
            // swallowed, so callers get no sign of failure.
            fos = sContext.openFileOutput(tag, Context.MODE_PRIVATE);			
		    if (fos != null) {
		        fos.write(data.getBytes());		           
		    }
        }
        catch (FileNotFoundException e) {
        }
        catch (IOException e) { 
        }
        catch (Exception je) {
        	
        }        
        finally {
        	try {
	        	if (fos != null) {
	        		fos.close();
	        	}
        	} 	        		
        	catch (IOException e) { 
        		
        	}
        }  
	}
		
	public static boolean isConnected() {	
	    boolean connected = false;
	    // Before init there is no manager, so the result is false.
	    if (sConnectivityManager == null) {
	    	connected = false;
	    } else {    	
		    NetworkInfo ni = sConnectivityManager.getActiveNetworkInfo();
		    if ((ni != null) && 
		    	(ni.isConnected())) {
		    	connected = true;
		    }
	    }
	    return connected;
	}
	
	
	// return the resource string given a resource id
	public static String getResourceString(int id)
	{
		// This requires init, because sContext is null before it. It returns the string for the
		// current locale.
		Resources res = sContext.getResources();
		String str = res.getString(id);
		
		return str;
    }
	
	
	/* 
	 * Trailer Quality
	 */
	private static String sDefaultTrailerQuality;
	private static void initDefaultTrailerQuality() {
		sDefaultTrailerQuality = getResourceString(R.string.medium);
	}
	
	public static void setDefaultTrailerQuality(String qualityName) {
		// Invalid names, including null and empty, are ignored silently and the previous default
		// stays.
		if (isValidTrailerQualityName(qualityName)) {
			sDefaultTrailerQuality = qualityName;
		}
	}
	
	public static String getDefaultTrailerQuality() {
		return sDefaultTrailerQuality;
	}
	
	private static boolean isValidTrailerQualityName(String qualityName) {
		boolean isValid = false;
		if (StringUtil.isNullOrEmpty(qualityName)) {
		} else {
			// Names are compared with the current locale's resource strings, so a name produced
			// under another locale may be rejected. Any name that begins with the hd prefix is
			// accepted, whatever follows it.
			if (qualityName.equals(getResourceString(R.string.low))
					|| qualityName.equals(getResourceString(R.string.medium))
					|| qualityName.equals(getResourceString(R.string.high))
					|| qualityName.startsWith(getResourceString(R.string.hd_prefix))) {
				isValid = true;
			}
		}
		return isValid;
	}
	
	public static ConfigManager getConfigManager() {
		return sConfigManager;	
	}

}
