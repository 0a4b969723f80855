package com.garrobex.mobile.core.ads;

import android.os.Handler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates ad lifecycle behaviors. Implemented as a singleton.
 */

public enum AdFactory {
	/*
	 * A single-member enum serves as the singleton instance.
	 */
	INSTANCE;

	/**
	 * Created lazily by the first addDebugRequestListener call. A Handler built this way is bound
	 * to the calling thread's Looper, so listeners run on that thread. Until a listener has been
	 * added, fireDebugRequestListener drops every notification.
	 */
	private static Handler mHandler;

	/**
	 * AdController instances, keyed by a String. These are single instances
	 * representing the Ads on a single page.
	 */
	private static HashMap<String, AdController> AdControllers = null;

	/**
	 * Allows request listener to listen for debugging information.
	 */
	private static HashSet<RequestListener> mRequestListeners = new HashSet<RequestListener>();

	/**
	 * AdStateContainer is a helper class to help you to retain the ad
	 * controller's state information of the current activity while the
	 * orientation changes.
	 */
	public static class AdStateContainer {
		HashMap<String, Integer> controllerPageViews;
	}

	/**
	 * This interface adds a way for outside parties to listen for ad requests.
	 */
	public interface RequestListener {
		/**
		 * Is method is called when an ad request is placed.
		 * 
		 * @param requestUrl
		 *            the url of the ad request that was invoked
		 * @param responseCode
		 *            the response code of the request
		 * @param responseBody
		 *            the body of response that was returned
		 */
		public void onRequestPlaced(String requestUrl, int responseCode, String responseBody);
	}

	/**
	 * The first call must come from a thread with a Looper, because that call creates the Handler.
	 * Adding the same listener twice keeps one entry, since the listeners are held in a HashSet.
	 */
	public void addDebugRequestListener(RequestListener requestListener) {
		mRequestListeners.add(requestListener);
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	/**
	 * Disables this library and shuts down the manifest fetcher.
	 */
	public void disable() {
		// The guard makes disable idempotent: the fetcher shuts down only on the first call. After
		// this, every guarded setter and lifecycle method below does nothing.
		if (AdController.MasterPowerSwitch) {
			AdController.MasterPowerSwitch = false;
			ManifestFetcher.INSTANCE.shutdown();
		}
	}

	/**
	 * This advanced option allows ad serving activity and results to be
	 * displayed in the LogCat. This should be called from the main application.
	 * @param enable
	 *            enable or disable
	 */
	public void enableVerboseLog(boolean enable) {
		if (AdController.MasterPowerSwitch) {
			AdController.LoggingEnabled = enable;
		}
	}

	/**
	 * Notifies all registered request listeners on the handler's thread about
	 * a placed ad request.
	 */
	public void fireDebugRequestListener(final String requestUrl, final int responseCode, final String responseText) {
		// The try covers only posting. A listener that throws inside run() does so later on the
		// handler's thread, outside this catch.
		try {
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The set is read when the runnable runs, not when it is posted. Listeners
						// added or removed in between are the ones that see the request.
						for (RequestListener listener : mRequestListeners) {
							if (listener != null)
								listener.onRequestPlaced(requestUrl, responseCode, responseText);
						}
					}
				});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an existing AdController, or starts a new one if it doesn't exist.
	 */
	public AdController get(String controllerID)
	{
		// Create the dictionary if necessary
		if (AdControllers == null)
			AdControllers = new HashMap<String, AdController>();

		// Look for an existing AdController for this ID first
		AdController controller = AdControllers.get(controllerID);

		// If one doesn't exist, create it.
		if (controller == null)
		{
			// get is the one entry point without the MasterPowerSwitch guard, so controllers are
			// still created after disable().
			controller = new AdController(controllerID);
			AdControllers.put(controllerID, controller);
		}

		return controller;
	}

	/**
	 * Returns a container containing the state information of the current
	 * activity and ad controller. If you need to maintain the current exposed
	 * ad on configuration (orientation) changes, this method should be called
	 * in onRetainNonConfigurationInstance().
	 * 
	 * @return Ad state container
	 */
	public AdStateContainer getPageViews() {
		// When the library is disabled, controllerPageViews is left null.
		AdStateContainer adStateContainer = new AdStateContainer();
		if (AdController.MasterPowerSwitch) {
			adStateContainer.controllerPageViews = new HashMap<String, Integer>();
			if (AdControllers != null) {
				Iterator<String> iterator = AdControllers.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					AdController controller = AdControllers.get(key);
					Integer pageViews = controller.getPageViews();
					adStateContainer.controllerPageViews.put(key, pageViews);
				}
			}
		}
		return adStateContainer;
	}

	/**
	 * Certain controllers need to be notified of configuration changes, like
	 * orientation changes. Calls all controllers.
	 */
	public void onConfigurationChanged() {
		if (AdController.MasterPowerSwitch) {
			if (AdControllers != null) {
				for (AdController controller : AdControllers.values()) {
					controller.onConfigurationChanged();
				}
			}
		}
	}

	/**
	 * Removes all ad views. This should only be called on paging away/destroying the master ads XML. Note that in
	 * particular, pausing, stopping, restoring, etc, should never call this method because it will remove ads
	 * prematurely.
	 */
	public void onDestroy() {
		if (AdController.MasterPowerSwitch) {
			if (AdControllers != null) {
				for (AdController controller : AdControllers.values()) {
					controller.removeAllViews();
				}
				// Only the entries are dropped and the map itself is kept. The next get for the
				// same ID builds a fresh controller.
				AdControllers.clear();
			}
		}
	}

	/**
	 * This method pauses all ad animations for ad controllers found.
	 */
	public void onInvisible() {
		if (AdController.MasterPowerSwitch) {
			if (AdControllers != null) {
				for (AdController controller : AdControllers.values()) {
					controller.onInvisible();
				}
			}
		}
	}

	/**
	 * Manages state when activity stops to pause all ad animations.
	 */
	public void onStop() {
		if (AdController.MasterPowerSwitch) {
			onInvisible();
		}
	}

	public void removeDebugRequestListener(RequestListener requestListener) {
		mRequestListeners.remove(requestListener);
	}

	/**
	 * Eliminates all ad controller instances. The AdFactory is intended to be used as a single shared
	 * instance across one application, but occasionally you want to be able to dispose of the old instances
	 * and re-initialize the controllers, for example when the application is allowed to clear its data.
	 */
	public void reset() {
		if (AdController.MasterPowerSwitch) {
			// onDestroy already empties the map. Setting it to null as well makes the next get
			// allocate a new one.
			onDestroy();
			if (AdControllers != null) {
				AdControllers.clear();
				AdControllers = null;
			}
		}
	}

	/**
	 * Assigns a debug manifest to the ad factory. Any ad controllers that are created (or re-created)
	 * will automatically use the specified debug manifest, so you need to make sure this is set early
	 * before any activities and ad starts getting set up.
	 */
	public void setDebugManifest(JSONObject m) throws JSONException {
		if (AdController.MasterPowerSwitch) {
			setDebugManifest(m.toString());
		}
	}

	/**
	 * Assigns a debug manifest to the ad factory. Any ad controllers that are created (or re-created)
	 * will automatically use the specified debug manifest, so you need to make sure this is set early
	 * before any activities and ad starts getting set up.
	 */
	public void setDebugManifest(String jsonString) throws JSONException {
		if (AdController.MasterPowerSwitch) {
			// First assign it to the Manifest Fetcher
			ManifestFetcher.INSTANCE.setDebugManifest(jsonString);

			// Any existing manager instances also need to know
			if (AdControllers != null) {
				// Only controllers already in the map are updated here. This loop does not reach
				// controllers created afterwards.
				for (AdController controller : AdControllers.values()) {
					controller.setDebugManifest(jsonString);
				}
			}
		}
	}

	/**
	 * Assigns a non-default manifest server. You only need to use this in development/staging
	 * environments.
	 * @param path
	 *            the manifest server host
	 */
	public void setManifestServer(String path) {
		if (AdController.MasterPowerSwitch) {
			ManifestFetcher.INSTANCE.setManifestServer(path);
		}
	}

	/**
	 * If this value is set, it will be used as the bitmap for an ad that did not
	 * appear. This is not typical for production applications, but can be used
	 * during run-time app development to detect non-appearing ads.
	 */
	public void setMissingAdBitmap(int drawableID) {
		if (AdController.MasterPowerSwitch) {
			AdController.MissingBitmapID = drawableID;
		}
	}

	/**
	 * Assigns the application level request parameters used by the ad controllers.
	 */
	public void setNetworkParameters(IRequestParameters requestParameters) {
		if (AdController.MasterPowerSwitch) {
			AdController.requestParameters = requestParameters;
		}
	}

	/**
	 * Application level instance that can pass parameters to the ad server.
	 */
	public void setNetworkParameters(IRequestAllParameters requestParameters) {
		if (AdController.MasterPowerSwitch) {
			// Both overloads write the same field, so the last call wins whichever interface was
			// passed.
			AdController.requestParameters = requestParameters;
		}
	}

	/**
	 * Sets the current exposed ad in the ad controller.
	 * 
	 * @param adStateContainer
	 *            the object containing the current activity and ad controller
	 *            states
	 */
	public void setPageViews(AdStateContainer adStateContainer) {
		if (AdController.MasterPowerSwitch) {
			if (adStateContainer != null) {
				// Requires a non-null controllerPageViews. getPageViews guarantees that only while
				// the library is enabled.
				Iterator<String> iterator = adStateContainer.controllerPageViews.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					// get creates missing controllers, so restoring brings back every saved ID
					// even if the new activity has not requested it yet.
					AdController controller = get(key);
					controller.setPageViews(adStateContainer.controllerPageViews.get(key));
				}
			}
		}
	}
}
