/*
 * Stand-in for the social SDK's asynchronous request runner (com.garrobex.mobile.facebook). Each
 * request goes, on a background thread, to the social service's stand-in on the stand-in server
 * (the stubs.server setting, see URIUtil.server) with the session's token: a graph path with its
 * HTTP method, or with no path a REST call whose method is in the parameters. The answer reaches
 * the listener's single-argument callbacks; an error answer comes as a FacebookError.
 */
package com.garrobex.mobile.facebook;

import android.os.Bundle;

import com.garrobex.mobile.core.uri.URIUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {

    static final String GRAPH_URL = "https://graph.facebook.com/";
    static final String REST_URL = "https://api.facebook.com/method/";

    public interface RequestListener {
        void onComplete(String response);

        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e);

        void onFacebookError(FacebookError e, Object state);

        void onIOException(IOException e);

        void onFileNotFoundException(FileNotFoundException e);
    }

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /** A graph path (null: a REST call, its method in the parameters), sent with the given HTTP method. */
    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = graphPath == null ? REST_URL + parameters.getString("method") : GRAPH_URL + graphPath;
                    listener.onComplete(send(url, httpMethod, parameters, mFacebook.getAccessToken()));
                } catch (FacebookError e) {
                    listener.onFacebookError(e);
                } catch (IOException e) {
                    listener.onIOException(e);
                }
            }
        }.start();
    }

    /** Sends the parameters and the token (form-encoded) and answers the body; an error answer throws. */
    static String send(String url, String httpMethod, Bundle parameters, String token) throws IOException, FacebookError {
        StringBuilder form = new StringBuilder();
        Bundle all = parameters == null ? new Bundle() : new Bundle(parameters);
        if (token != null) {
            all.putString("access_token", token);
        }
        for (String key : all.keySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(all.get(key)), "UTF-8"));
        }
        boolean post = "POST".equals(httpMethod);
        HttpURLConnection connection = (HttpURLConnection) new URL(URIUtil.server(url)
                + (post ? "" : "?" + form)).openConnection();
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
        }
        int status = connection.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        String text = body.toString("UTF-8");
        if (status >= 400) {
            String message = "HTTP " + status;
            int code = 0;
            try {
                JSONObject error = new JSONObject(text).getJSONObject("error");
                message = error.getString("message");
                code = error.optInt("code");
            } catch (JSONException notJson) {
                // No error object: the status is the message.
            }
            throw new FacebookError(message, code);
        }
        return text;
    }
}
