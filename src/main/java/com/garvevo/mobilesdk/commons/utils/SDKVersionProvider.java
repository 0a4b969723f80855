package com.garvevo.mobilesdk.commons.utils;

import com.garvevo.mobilesdk.commons.API;

import java.util.Locale;

/**
 * Tells the version of each SDK that shares these commons, read from the VERSION_NAME of its
 * BuildConfig (com.garvevo.mobilesdk.publisher.BuildConfig for PUBLISHER, and so on).
 */
public class SDKVersionProvider {

    /**
     * @return the version of the given SDK, or null when that SDK is not in the application
     */
    public static String getSDKVersion(API api) {
        try {
            Class<?> buildConfig = Class.forName("com.garvevo.mobilesdk." + api.name().toLowerCase(Locale.ENGLISH) + ".BuildConfig");
            return (String) buildConfig.getField("VERSION_NAME").get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
