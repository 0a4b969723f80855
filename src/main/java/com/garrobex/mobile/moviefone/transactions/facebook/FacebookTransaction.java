/*
 * Base for the Facebook requests: it holds the command, HTTP method and parameters, sends them
 * through the shared runner, and turns the runner's callbacks into calls on a listener. A subclass
 * fills mParams, implements processResponse to parse the response text, and implements onSuccess
 * to deliver the parsed result. The base class calls processResponse when the runner reports
 * completion, then posts onSuccess or the listener's onError through a Handler.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import android.os.Bundle;
import android.os.Handler;

import com.garrobex.mobile.facebook.AsyncFacebookRunner;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;

import org.json.JSONException;

public abstract class FacebookTransaction implements AsyncFacebookRunner.RequestListener {
    public interface RequestListener {
        public void onError(Exception e);
        public void onFacebookError(FacebookError e);
    }

    protected String mCommand;
    protected Bundle mParams;
    protected RequestListener mListener;
    protected AsyncFacebookRunner mRunner;
    protected Handler mHandler;
    protected String mMethod;

    public FacebookTransaction(RequestListener listener, String method, String command) {
        if (listener == null) throw new InvalidParameterException("listener");
        mCommand = command;
        mListener = listener;
        mRunner = Globals.getFacebookManager().getFacebookRunner();
        // new Handler() binds to the Looper of the thread running the constructor, so onSuccess
        // and onError are posted to that thread; building a transaction on a thread without a
        // Looper fails here.
        mHandler = new Handler();
        mMethod = method;
    }

    public FacebookTransaction(RequestListener listener, String command) {
        // Both shorter constructors default to GET; the listener-only one leaves the command null.
        this(listener, "GET", command);
    }

    public FacebookTransaction(RequestListener listener) {
        this(listener, "GET", null);
    }

    public void execute() {
        // A subclass that set no parameters still sends an empty bundle.
        if (mParams == null) {
            mParams = new Bundle();
        }
        mRunner.request(mCommand, mParams, mMethod, this);
    }

    public void onComplete(String response) {
        // Any exception from processResponse, not only JSONException, is routed to onError, and in
        // that case onSuccess is never posted.
        try {
            processResponse(response);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess();
                }
            });
        } catch (final Exception e) {
            processError(e);
        }
    }

    private void processError(final Exception e) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onError(e);
            }
        });

    }


    @Override
    public void onIOException(IOException e) {
        processError(e);

    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e) {
        processError(e);
    }

    public void onMalformedURLException(MalformedURLException e) {
        processError(e);
    }

    public void onFacebookError(FacebookError e) {
        // The Facebook error is wrapped in a plain Exception that carries its message, so the
        // listener gets it through onError, not onFacebookError.
        processError(new Exception(e.getMessage()));
    }

    public abstract void processResponse(String response) throws JSONException;
    public abstract void onSuccess();
}
