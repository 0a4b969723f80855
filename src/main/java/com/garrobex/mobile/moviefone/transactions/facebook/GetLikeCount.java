/*
 * Fetches a Graph object by URL and reports its like count to the listener. processResponse reads
 * the count into mLikeCount, and onSuccess, posted by the base class afterwards, passes it on.
 */
package com.garrobex.mobile.moviefone.transactions.facebook;

import com.garrobex.mobile.core.util.JSONUtil;
import com.garrobex.mobile.facebook.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLikeCount extends FacebookTransaction
{
    // / <summary>
    // / The listener interface.
    // / </summary>
    public interface RequestListener extends FacebookTransaction.RequestListener {
        public void onComplete(int likeCount);
    }

    // / <summary>
    // / The like count listener.
    // / </summary>
    private GetLikeCount.RequestListener mGetLikeCountListener;
    /**
     * Stays -1 when the response has neither fan_count nor likes, so {} reports -1.
     */
    private int mLikeCount = -1;

    public GetLikeCount(String url, GetLikeCount.RequestListener listener) {
        // The URL is used as the request command and is sent with GET.
        super(listener, "GET", url);
        mGetLikeCountListener = listener;
    }

    @Override
    public void processResponse(String response) throws JSONException {
        JSONObject data = new JSONObject(response);

        // fan_count is preferred, and likes is read only when fan_count is absent, so {"likes":42}
        // reports 42.
        if (data.has("fan_count")) {
            mLikeCount = JSONUtil.readInteger(data, "fan_count");
        }
        else if (data.has("likes")) {
            mLikeCount = JSONUtil.readInteger(data, "likes");
        }
    }

    @Override
    public void onSuccess() {
        mGetLikeCountListener.onComplete(mLikeCount);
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
