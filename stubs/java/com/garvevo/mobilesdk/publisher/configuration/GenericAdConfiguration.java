/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): an ad request
 * for a mobile placement id.
 */
package com.garvevo.mobilesdk.publisher.configuration;

import com.garvevo.mobilesdk.publisher.LocationReportingMode;

public class GenericAdConfiguration extends BaseAdConfiguration {

    private static LocationReportingMode locationReportingMode;

    private String mpID;
    private boolean hideAfterRefreshInterval;

    public GenericAdConfiguration(String appName) {
        super(appName);
    }

    public static void setLocationReportingMode(LocationReportingMode mode) {
        locationReportingMode = mode;
    }

    public String getMpID() {
        return mpID;
    }

    public void setMpID(String mpID) {
        this.mpID = mpID;
    }

    public void setHideAfterRefreshInterval(boolean hideAfterRefreshInterval) {
        this.hideAfterRefreshInterval = hideAfterRefreshInterval;
    }
}
