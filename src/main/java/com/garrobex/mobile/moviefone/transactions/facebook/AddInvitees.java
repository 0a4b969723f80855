/*
 * Builds the parameters for an events.invite call that invites a list of people to an event, then
 * tells its own listener when the call is done. The constructor checks its arguments and fills the
 * inherited parameter bundle. The inherited execute sends the request, and the base class's
 * onComplete runs processResponse and then posts onSuccess, which calls onComplete on the
 * listener. Failures reach the listener's onError through the base class.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.models.Person;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddInvitees extends FacebookTransaction
{

    // / <summary>
    // / The listener interface.
    // / </summary>
    public interface RequestListener extends FacebookTransaction.RequestListener {
        public void onComplete();
    }

    // / <summary>
    // / The add invitees listener.
    // / </summary>
    private AddInvitees.RequestListener mAddInviteesListener;

    private List<Person> mInvatees;
    private String mEventID;
    private String mMessage;

    /**
     * The message may be null; the event ID, the invitee list and the listener may not. The
     * listener is also handed to the base class, which posts errors to it.
     */
    public AddInvitees(String eventID, List<Person> invatees, String message, AddInvitees.RequestListener listener) {
        super(listener);
        if (eventID == null) throw new InvalidParameterException("eventID");
        if (invatees == null) throw new InvalidParameterException("invatees");
        if (listener == null) throw new InvalidParameterException("listener");

        // The base constructor leaves the bundle null, so it is created here before any parameter
        // is put.
        if (mParams == null) mParams = new Bundle();

        mAddInviteesListener = listener;
        mEventID = eventID;
        mInvatees = invatees;
        mMessage = message;

        // An empty event ID or an empty list adds no parameters, so the bundle stays empty.
        if (Utils.notNullAndNotEmpty(mEventID) && mInvatees.size() > 0) {
            ArrayList<String> inviteeIDs = new ArrayList<String>(mInvatees.size());
            for (Person invitee: mInvatees) {
                inviteeIDs.add(invitee.getID());
            }
            // IDs are joined in list order with commas, so invitees with IDs 11 and 22 give uids
            // "11,22".
            String inviteeString = TextUtils.join(",", inviteeIDs.toArray());
            mParams.putString("method", "events.invite");
            mParams.putString("eid", mEventID);
            mParams.putString("uids", inviteeString);
            if (Utils.notNullAndNotEmpty(mMessage)) {
        		mParams.putString("personal_message", mMessage);
        	}
        	
        }
    }

    @Override
    public void processResponse(String response) throws JSONException {
        // ~0 has every bit set, so the response is logged whenever sTrace is nonzero.
        if ((Globals.sTrace & ~0) != 0) Log.d("MF", response);
    }

    @Override
    public void onSuccess() {
        mAddInviteesListener.onComplete();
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
