/*
 * Creates an event for the current user from an Invitation by posting to me/events, then reports
 * the new event's ID. The constructor turns the invitation's movie, showtime, theater, privacy and
 * message into request parameters. processResponse reads the response's id field into mID, and
 * onSuccess, posted by the base class afterwards, passes mID to the listener.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import android.os.Bundle;

import com.garrobex.mobile.core.util.JSONUtil;
import com.garrobex.mobile.core.util.StringUtil;
import com.garrobex.mobile.facebook.FacebookError;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.security.InvalidParameterException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEvent extends FacebookTransaction {

    // / <summary>
    // / The listener interface.
    // / </summary>
    public interface RequestListener extends FacebookTransaction.RequestListener {
        public void onComplete(String eventID);
    }

    // / <summary>
    // / The post event listener.
    // / </summary>
    private PostEvent.RequestListener mMeListener;
    private Invitation mInvitation;
    private String mID;


    /**
     * A null listener is rejected by the base constructor before the invitation is checked.
     */
    public PostEvent(Invitation invitation, PostEvent.RequestListener listener) {
        super(listener, "POST", "me/events");
        if (invitation == null) throw new InvalidParameterException("invitation");

        if (mParams == null) mParams = new Bundle();

        mMeListener = listener;
        mMethod = "POST";
        mInvitation = invitation;

        String name = "See the movie %s";
        name = String.format(name, mInvitation.getMovie().mTitle);
        String start_time = Utils.getFacebookEventTimeStringFromDate(mInvitation.getShowtime());
        int runTime = 0;
        Date endDate = null;
        if (mInvitation.getMovie() != null
                && !StringUtil.isNullOrEmpty(mInvitation.getMovie().mRunTime)) {
            // The run time is given in minutes as text; a non-numeric value makes Integer.valueOf
            // throw NumberFormatException out of the constructor.
            runTime = Integer.valueOf(mInvitation.getMovie().mRunTime);
        }

        String endTime = "";
        // The end is the start plus the run time, so a 19:30 showtime with a run time of 120 gives
        // 21:30. Without a showtime or a positive run time, no end is computed.
        if (mInvitation.getShowtime() != null && runTime > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(mInvitation.getShowtime());
            cal.add(Calendar.MINUTE, runTime);
            endDate = cal.getTime();

            endTime = Utils.getFacebookEventTimeStringFromDate(endDate);
        }
        // privacy 0 is a public event
        String privacy = mInvitation.getPrivacy() == 0 ? "OPEN"
                : "SECRET";

        // A missing theater, title or address becomes an empty string, so the location always has
        // the form "title - address"; a theater titled Grand with no address gives "Grand - ".
        String theaterName = "";
        if (mInvitation.getTheater() != null
                && !StringUtil.isNullOrEmpty(mInvitation.getTheater().mTitle)) {
            theaterName = mInvitation.getTheater().mTitle;
        }

        String theaterAddress = "";
        if (mInvitation.getTheater() != null
                && !StringUtil.isNullOrEmpty(mInvitation.getTheater().mAddress)) {
            theaterAddress = mInvitation.getTheater().mAddress;
        }
        String location = String.format("%s - %s", theaterName, theaterAddress);
        mParams.putString("name", name);
        mParams.putString("location", location);
        mParams.putString("start_time", start_time);
        // end_time is sent only when an end date was computed.
        if (endDate != null) {
            mParams.putString("end_time", endTime);
        }
        // Any privacy value other than 0 is sent as SECRET.
        mParams.putString("privacy", privacy);

        // A null message sends no description, but an empty message is still sent.
        if (mInvitation.getMessage() != null) mParams.putString("description", mInvitation.getMessage());
    }

    @Override
    public void processResponse(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        // The id is kept until onSuccess, which runs later on the handler's thread.
        mID = JSONUtil.readStringValue(data, "id");
    }

    @Override
    public void onSuccess() {
        mMeListener.onComplete(mID);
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
