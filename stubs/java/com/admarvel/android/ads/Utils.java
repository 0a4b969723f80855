/*
 * Stand-in for the AdMarvel SDK's Utils (com.admarvel.android.ads.Utils): the text of an AdMarvel
 * error code.
 */
package com.admarvel.android.ads;

public class Utils {

    public static String getErrorReason(int errorCode) {
        switch (errorCode) {
            case 205:
                return "No ad found";
            case 306:
                return "Invalid ad response";
            default:
                return "Unknown error";
        }
    }
}
