/*
 * Geocodes through the MapQuest web service: lookup sends a free-text place as the location
 * parameter, and reverseLookup sends a latitude and longitude. Both issue an asynchronous GET
 * whose reply goes to a fresh HttpResponseHandler. That handler folds the HTTP status and the
 * service's own info.statuscode into one status and reads only the first entry of results. It
 * turns each of that entry's locations into LocationData and reports to the caller through exactly
 * one of onSuccess or onError.
 */
package com.garrobex.mobile.core.util;

import com.garrobex.mobile.core.crypto.Crypto;
import com.garrobex.mobile.core.http.AsyncHttpRequest;
import com.garrobex.mobile.core.http.HttpResponse;
import com.garrobex.mobile.core.http.IHttpResponseHandler;
import com.garrobex.mobile.core.uri.URIUtil;
import com.garrobex.mobile.moviefone.data.LocationData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapQuestAPI {

    private static final String KEY = "YOUR_MAPQUEST_API_KEY";
    private static final String LOOKUP_URL = "https://www.mapquestapi.com/geocoding/v1/address";
    private static final String REVERSE_LOOKUP_URL = "https://www.mapquestapi.com/geocoding/v1/reverse";
    /**
     * Service-level success code read from info.statuscode; an HTTP 200 reply alone does not count
     * as success.
     */
    private static final int STATUS_CODE_OK = 0;
    /**
     * Local code set when the body cannot be parsed as JSON; it only has to differ from
     * STATUS_CODE_OK.
     */
    private static final int STATUS_CODE_FAILURE = -1;
    private static final int HTTP_OK = 200;

    /**
     * Caller's callback; onSuccess can receive null when the reply has no usable locations array,
     * or an empty list when parseLocationData dropped every entry.
     */
    public interface ILocationsListResponseHandler {

        public void onSuccess(List<LocationData> locations);

        public void onError(String errorMessage);
    }

    /*
     * Forward lookup
     */

    public static void lookup(String searchTerm, ILocationsListResponseHandler handler) {
        AsyncHttpRequest.get(URIUtil.server(LOOKUP_URL) + "?key=" + KEY + "&location=" + Crypto.encodeURIComponent(searchTerm), new HttpResponseHandler(handler));
    }

    /*
     * Reverse lookup
     */

    public static void reverseLookup(double lat, double lng, ILocationsListResponseHandler handler) {
        // Coordinates use Java's default double-to-string form, so 40.75 and -73.99 give
        // lat=40.75&lng=-73.99.
        AsyncHttpRequest.get(URIUtil.server(REVERSE_LOOKUP_URL) + "?key=" + KEY + "&lat=" + lat + "&lng=" + lng, new HttpResponseHandler(handler));
    }

    /*
     * Response handler
     */

    private static class HttpResponseHandler implements IHttpResponseHandler {

        ILocationsListResponseHandler mResponseHandler;

        public HttpResponseHandler(ILocationsListResponseHandler handler) {
            mResponseHandler = handler;
        }

        @Override
        public void onResponseCompleted(HttpResponse response) {

            // With no caller handler the reply is ignored and nothing is parsed.
            if (mResponseHandler != null) {

                // statusCode starts as the HTTP status and is later overwritten by the service
                // code, so one variable decides the outcome; a 404 reply never reaches the JSON
                // code and ends in onError with the HTTP status text.
                int statusCode = response.status;
                String errorMessage = response.statusText;
                ArrayList<LocationData> locations = null;

                JSONObject jsonResponse = null;

                if (statusCode == HTTP_OK) {

                    String rawResponse = response.getResponseText();

                    // An empty 200 body leaves statusCode at 200, which is not STATUS_CODE_OK, so
                    // the caller gets onError with the status text.
                    if (!StringUtil.isNullOrEmpty(rawResponse)) {

                        try {
                            jsonResponse = new JSONObject(response.getResponseText());
                        } catch (Exception e) {
                            statusCode = STATUS_CODE_FAILURE;
                            errorMessage = e.getMessage();
                        }

                        if (jsonResponse != null) {

                            JSONObject info = jsonResponse.optJSONObject("info");

                            // A reply without an info object keeps statusCode at 200 and is
                            // reported as an error; if info lacks statuscode, optInt yields 0 and
                            // the reply counts as success.
                            if (info != null) {
                                statusCode = info.optInt("statuscode");
                                if (statusCode != STATUS_CODE_OK) {
                                    JSONArray messages = info.optJSONArray("messages");
                                    if (messages != null && messages.length() > 0) {
                                        // Only the first service message is passed on; without
                                        // messages the HTTP status text is kept.
                                        errorMessage = messages.optString(0);
                                    }
                                }
                            }

                        } else {
                            statusCode = STATUS_CODE_FAILURE;
                        }
                    }

                }

                if (statusCode == STATUS_CODE_OK && jsonResponse != null) {

                    // Only results[0] is read, matching the single location or coordinate pair
                    // each request sends.
                    JSONArray results = jsonResponse.optJSONArray("results");

                    if (results != null && results.length() > 0) {

                        JSONObject result = results.optJSONObject(0);

                        if (result != null) {

                            JSONArray locationsArray = result.optJSONArray("locations");

                            if (locationsArray != null) {
                                int size = locationsArray.length();
                                locations = new ArrayList<LocationData>(size);

                                for (int i = 0; i < locationsArray.length(); i++) {

                                    LocationData location = parseLocationData(locationsArray.optJSONObject(i));

                                    if (location != null) {
                                        locations.add(location);
                                    }
                                }
                            }
                        }
                    }

                    mResponseHandler.onSuccess(locations);
                } else {
                    mResponseHandler.onError(errorMessage);
                }
            }
        }

        /**
         * Maps adminArea5 to city, adminArea3 to state and adminArea1 to country, and sets
         * coordinates only when latLng exists. Returns null for a null input, or when city, postal
         * code and state are all null or empty, so country-only matches are dropped.
         */
        private static LocationData parseLocationData(JSONObject json) {

            LocationData location = null;

            if (json != null) {
                location = new LocationData();

                location.postalCode = JSONUtil.readStringValue(json, "postalCode");
                location.city = JSONUtil.readStringValue(json, "adminArea5");
                location.state = JSONUtil.readStringValue(json, "adminArea3");
                location.country = JSONUtil.readStringValue(json, "adminArea1");

                JSONObject coordinates = json.optJSONObject("latLng");
                if (coordinates != null) {
                    location.latitude = JSONUtil.readDouble(coordinates, "lat");
                    location.longitude = JSONUtil.readDouble(coordinates, "lng");
                }

                if (StringUtil.isNullOrEmpty(location.city) && StringUtil.isNullOrEmpty(location.postalCode) && StringUtil.isNullOrEmpty(location.state)) {
                    location = null;
                }
            }

            return location;
        }
    }
}
