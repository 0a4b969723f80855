/*
 * Fetches the signed-in Facebook user from the "me" path, parses the reply into a Person and
 * passes it to the caller's listener. processResponse stores the parsed Person in mMe, and
 * onSuccess hands that stored value on, so the two methods share it.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.models.Person;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user from me and hands the parsed Person to the listener.
 */
public class GetMe extends FacebookTransaction
{
    // / <summary>
    // / The listener interface.
    // / </summary>
    public interface RequestListener extends FacebookTransaction.RequestListener {
        public void onComplete(Person me);
    }

    // / <summary>
    // / The get me listener.
    // / </summary>
    private GetMe.RequestListener mMeListener;
    private Person mMe;

    /**
     * The listener is kept here as well as by the base class, with the narrower type, so onSuccess
     * can call the onComplete that takes a Person.
     */
    public GetMe(GetMe.RequestListener listener) {
        super(listener, "me");
        mMeListener = listener;
    }

    @Override
    public void processResponse(String response) throws JSONException {
        // A reply that is not a JSON object throws JSONException here, and mMe keeps whatever
        // value it held before.
        mMe = new Person(new JSONObject(response));
    }

    @Override
    public void onSuccess() {
        mMeListener.onComplete(mMe);
    }

    @Override
    public void onComplete(String response, Object state) {

    }

    @Override
    public void onIOException(IOException e, Object state) {

    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) {

    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) {

    }

    @Override
    public void onFacebookError(FacebookError e, Object state) {

    }
}
