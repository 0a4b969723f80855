/*
 * Stand-in for the social sign-in SDK (the app's repackaged com.garrobex.mobile.facebook client).
 * The service is not here: its stand-in on the stand-in server (stubs.server) has one account,
 * which signs in at once without a sign-in screen. authorize asks that server for a token and sets
 * it on the session; dialog sends its action and parameters there. Both answer on the main thread.
 */
package com.garrobex.mobile.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** The stand-in's account signs in at once: a token from the stand-in server, never expiring. */
    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        final Bundle request = new Bundle();
        request.putString("client_id", mAppId);
        request.putString("scope", TextUtils.join(",", permissions));
        answer("oauth/access_token", request, listener, new Answer() {
            @Override
            public Bundle read(String body) throws JSONException {
                setAccessToken(new JSONObject(body).getString("access_token"));
                setAccessExpires(0);
                Bundle values = new Bundle();
                values.putString("access_token", mAccessToken);
                return values;
            }
        });
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** The action and its parameters go to the stand-in server, which answers the new post's id. */
    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        answer("dialog/" + action, parameters, listener, new Answer() {
            @Override
            public Bundle read(String body) throws JSONException {
                Bundle values = new Bundle();
                values.putString("post_id", new JSONObject(body).getString("post_id"));
                return values;
            }
        });
    }

    private interface Answer {
        Bundle read(String body) throws JSONException;
    }

    /** Posts to the stand-in server off the main thread and reports to the listener on it. */
    private void answer(final String path, final Bundle parameters, final DialogListener listener, final Answer answer) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    final Bundle values = answer.read(AsyncFacebookRunner.send(AsyncFacebookRunner.GRAPH_URL + path,
                            "POST", parameters, mAccessToken));
                    main.post(new Runnable() {
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final FacebookError e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onFacebookError(e);
                        }
                    });
                } catch (final IOException | JSONException e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onError(new DialogError(e.getMessage()));
                        }
                    });
                }
            }
        }.start();
    }

    public String logout(Context context) throws MalformedURLException, IOException {
        mAccessToken = null;
        mAccessExpires = 0;
        return "true";
    }
}
