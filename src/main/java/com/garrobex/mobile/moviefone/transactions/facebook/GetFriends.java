/*
 * Requests the current user's friends with their picture and name fields and hands them to the
 * listener as a list of Person objects. processResponse, called by the base class, parses the data
 * array into mFriends, and onSuccess, posted afterwards, delivers that list. mFriends carries the
 * result from one step to the next, and a null value there means an error has already been posted.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import android.os.Bundle;

import com.garrobex.mobile.core.util.JSONUtil;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.models.Person;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriends extends FacebookTransaction
{
    // / <summary>
    // / The listener interface.
    // / </summary>
    public interface RequestListener extends FacebookTransaction.RequestListener {
        public void onComplete(List<Person> friends);
    }

    // / <summary>
    // / The get me friends listener.
    // / </summary>
    private GetFriends.RequestListener mFriendsListener;
    private List<Person> mFriends;

    public GetFriends(GetFriends.RequestListener listener) {
        // The two-argument base constructor sends me/friends with GET.
        super(listener, "me/friends");

        if (mParams == null) mParams = new Bundle();
        mParams.putString("fields", "picture,name,last_name,first_name");
        mFriendsListener = listener;
    }

    @Override
    public void processResponse(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        // A new list is made for each response, so an empty data array gives an empty, non-null
        // list and onComplete still fires with no friends.
        mFriends = new ArrayList<Person>();

        JSONArray array = JSONUtil.readJSONArray(data, "data");
        // Without a "data" array, onError is posted, but processResponse still returns normally.
        // The list is cleared so that onComplete is not posted as well.
        if (array == null) {
            mFriends = null;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mFriendsListener.onError(new InvalidParameterException("data"));
                }
            });
        } else {
            // Each element must be an object; otherwise getJSONObject throws JSONException, and
            // the base class posts onError instead of onSuccess. A data array of two objects gives
            // two Person entries in the same order.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonPerson = array.getJSONObject(i);
                Person friend = new Person(jsonPerson);
                mFriends.add(friend);
            }
        }
    }

    @Override
    public void onSuccess() {
        // Null here means processResponse has already posted onError, so nothing more is
        // delivered.
        if (mFriends == null) return;
        mFriendsListener.onComplete(mFriends);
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
