package com.garrobex.mobile.moviefone;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.garrobex.mobile.core.metrics.AOLMetrics;
import com.garrobex.mobile.core.metrics.AdobeMetricsAgent;
import com.garrobex.mobile.core.metrics.ComscoreMetricsAgent;
import com.garrobex.mobile.core.metrics.DataLayerMetricsAgent;
import com.garrobex.push.sdk.SimplePush;
import com.garrobex.push.sdk.SimplePushFactory;
import com.crashlytics.android.Crashlytics;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.feedback.PWAppEvent;
import com.dorvofen.appkit.feedback.PWFeedback;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MoviefoneApplication extends Application {
    SimplePush SP = null;
    private static MoviefoneApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The older screens' start: their managers, event manager and image loader.
        Globals.init(this);
        // Runs before the push and metrics setup, so crash reporting is active while they run.
        Fabric.with(this, new Crashlytics());

        SP = SimplePushFactory.getSimplePush(this);
        // DEBUG is false in this build, so the sandbox and tracing stay off.
        SP.forceSandbox(BuildConfig.DEBUG); // automatically disabled on release
    
		// Read once at startup; getAndroidId returns this cached value, or null if onCreate has
		// not yet run.
		android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		
        SP.enableTracing(BuildConfig.DEBUG); // automatically disabled on release
        SP.register();
        
		// Set the environment to production.
		PWAppKit.getInstance().setEnvironment(PWAppKit.Environment.PROD);
		
		// Set the store to use Google Play
		PWAppKit.getInstance().setStore(PWAppKit.Store.GOOGLE_PLAY);

		// Instantiating the AOL metrics object
		instantiateAolMetrics();
    }

	/**
	 * LOLLIPOP is API level 21.
	 */
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
    private static String android_id;
	
	public static String getAndroidId()  {
		return android_id;
	}
    
	private AOLMetrics mAolMetrics;

	/**
	 * Each call builds and inits a fresh AOLMetrics with three agents, replacing any previous
	 * instance.
	 */
	private void instantiateAolMetrics() {
		List<AOLMetrics.AOLMetricsAgent> agents = new ArrayList<>();
		agents.add(new ComscoreMetricsAgent(this));

		// Designates the agent for Adobe analytics
		agents.add(new AdobeMetricsAgent(this));

		// Designates the agent for the Data Layer
		agents.add(new DataLayerMetricsAgent(this));

		// Instantiates the class
		this.mAolMetrics = new AOLMetrics(agents);
		this.mAolMetrics.init();
    }
	
    /**
     * Gets the current AOLMetrics object
     * @return an AOLMetrics object.
     */
    public AOLMetrics getAolMetrics() {

        // Check to see if it exists
        if (this.mAolMetrics == null) {
            // Only reached if this is called before onCreate has created the metrics.
            this.instantiateAolMetrics();
        }

        // Return the object
        return this.mAolMetrics;
    }
    
    /**
     * Determines whether or not the network is connected
     * @return true if the network is connected
     */
    public boolean isNetworkConnected() {
    	ConnectivityManager cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
    	// Connecting counts as connected here. NetworkCheckIntentService requires a full
    	// connection.
    	return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    /**
     * Each call counts one "Click Event"; the feedback prompt appears only when the event's
     * threshold says so.
     */
    public void triggerEvent () {
         
    	// Present alert to user
		   PWFeedback feedback = PWFeedback.with( this );
		 
		   PWAppEvent event = feedback.getEvent( "Click Event" );
		   event.incrementCount();
		 
		   if ( event.shouldShowAlert() ) {
		     feedback.promptFeedbackForEvent(event, new PWFeedback.FeedbackCallbacks() {
		       @Override
		       public void onAppRated(PWAppEvent event) {
		         // Rating disables the event, so it never prompts again. Cancelling or sending a
		         // report only resets the count.
		         super.onAppRated(event);
		         // Feedback isn't prompted for again
		         event.setEnabled(false);
		       }
		 
		       @Override
		       public void onCanceled(PWAppEvent event) {
		         super.onCanceled(event);
		         //Resets the counter, but allows future feedback prompts
		         event.resetCount();
		       }
		 
		       @Override
		       public void onReportSent(PWAppEvent event) {
		         super.onReportSent(event);
		         //Resets the counter, but allows future feedback prompts
		         event.resetCount();
		       }
		     });
		   }
		   	    
    }

    /** The older screens' metrics calls, handed on to the application's AOLMetrics. */
    public static void pageview(String pageName) {
        sInstance.getAolMetrics().pageview(pageName);
    }

    public static void event(String eventName) {
        sInstance.getAolMetrics().event(eventName);
    }

    public static void start() {
        sInstance.getAolMetrics().start();
    }

    public static void stop() {
        sInstance.getAolMetrics().stop();
    }
}
