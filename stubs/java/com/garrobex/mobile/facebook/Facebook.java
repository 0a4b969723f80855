/*
 * Stand-in for the social sign-in SDK (the app's repackaged com.garrobex.mobile.facebook client).
 * The service is not here, so no user ever signs in through it: authorize and dialog are
 * cancelled, and a session exists only when a token is set (as the app does with a saved one, or a
 * test does).
 */
package com.garrobex.mobile.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String mAppId;
    private String mAccessToken;
    private long mAccessExpires;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    /** A token that has not expired (0: never expires). */
    public boolean isSessionValid() {
        return mAccessToken != null
                && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, 0, listener);
    }

    /** No sign-in service: the user never gets to sign in. */
    public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
        listener.onCancel();
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** No service to show the dialog: it is cancelled. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        listener.onCancel();
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }
}
