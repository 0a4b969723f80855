// Stand-in for the SessionM rewards SDK (mPoints): no rewards service is reachable here, so
// there is no session and no user; the portal is not shown. Only the members the app calls.
package com.sessionm.api;

import android.app.Activity;
import android.util.Log;

public class SessionM {

    public enum ActivityType { PORTAL }

    public enum State { }

    private static final String TAG = "SessionM";
    private static final SessionM INSTANCE = new SessionM();

    private final User user = new User();
    private SessionListener listener;

    public static SessionM getInstance() {
        return INSTANCE;
    }

    public void logAction(String action) {
        Log.d(TAG, "logAction " + action + ": no session");
    }

    /** Without a session the portal cannot be shown: answers false. */
    public boolean presentActivity(ActivityType type) {
        Log.d(TAG, "presentActivity " + type + ": no session");
        return false;
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityResume(Activity activity) {
    }

    public void onActivityPause(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    public void setSessionListener(SessionListener listener) {
        this.listener = listener;
    }

    /** The signed-out user, who has nothing to claim. */
    public User getUser() {
        return user;
    }
}
