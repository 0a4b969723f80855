/*
 * Stand-in for the social SDK's asynchronous request runner (com.garrobex.mobile.facebook). There
 * is no service to reach: every request fails with an IOException on a background thread.
 */
package com.garrobex.mobile.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);
    }

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(final Bundle parameters, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                listener.onIOException(new IOException("social service not reachable"));
            }
        }.start();
    }
}
