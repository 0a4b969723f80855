/*
 * Lazily builds and caches one Retrofit proxy of MoviefoneService for each base URL, so each
 * getter builds its RestAdapter on its first call and returns that same instance on every later
 * call. All five proxies implement the same interface. A call therefore only reaches the intended
 * resource when it is made on the proxy whose endpoint matches that method's path. The endpoints
 * are computed once, at class load, through URIUtil.server.
 */
package com.garrobex.mobile.moviefone.apis;

import com.garrobex.mobile.core.uri.URIUtil;

import retrofit.RestAdapter;
import retrofit.converter.SimpleXMLConverter;

public class MoviefoneRestAdapter {

    private static final String GET_MORE_AOLAPPS_URL = URIUtil.server("https://mobile.apps.example/");
    private static final String GET_LAT_LONG_URL = URIUtil.server("https://maps.googleapis.com/maps/api/geocode/");
    private static final String API_URL = URIUtil.server("https://api.films.example/v2");
    private static final String FAV_THEATERS_URL = URIUtil.server("https://api.films.example/v2/");
    private static final String GOOGLE_MAPS_API_URL = URIUtil.server("https://maps.googleapis.com/maps/api");

    /**
     * Each field is null until its getter first runs and then holds that getter's proxy for the
     * life of the process.
     */
    private static MoviefoneService mService = null;
    private static MoviefoneService mZipSearchService = null;
    private static MoviefoneService mFavTheatersService = null;
    private static MoviefoneService mLatLongService = null;
    private static MoviefoneService mMoreAolAppsService = null;

    public static MoviefoneService getRestService() {

        if (mService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(API_URL)
                    .build();
            // The proxy is stored, not rebuilt, so every caller shares one adapter configuration
            // for API_URL.
            mService = restAdapter.create(MoviefoneService.class);
        }
        return mService;
    }

    public static MoviefoneService getZipCodeSearchService() {
        if (mZipSearchService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(GOOGLE_MAPS_API_URL)
                    .build();
            mZipSearchService = restAdapter.create(MoviefoneService.class);
        }

        return mZipSearchService;
    }

    public static MoviefoneService getFavTheatersService() {
        if (mFavTheatersService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(FAV_THEATERS_URL)
                    .build();
            mFavTheatersService = restAdapter.create(MoviefoneService.class);
        }

        return mFavTheatersService;
    }

    public static MoviefoneService getLatLongFromZip(){
        if (mLatLongService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(GET_LAT_LONG_URL)
                    .build();
            // Full logging is set only on this adapter, so only geocoding-by-components calls have
            // their requests and responses logged.
            restAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
            mLatLongService = restAdapter.create(MoviefoneService.class);
        }
        return mLatLongService;
    }

    public static MoviefoneService getMoreAolAppsService(){
        if (mMoreAolAppsService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(GET_MORE_AOLAPPS_URL)
                    .setConverter(new SimpleXMLConverter())
                    .build();
            mMoreAolAppsService = restAdapter.create(MoviefoneService.class);
        }
        return mMoreAolAppsService;
    }
}
