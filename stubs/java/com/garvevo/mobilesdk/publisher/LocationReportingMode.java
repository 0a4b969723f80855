/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): who reports the
 * device's location with ad requests.
 */
package com.garvevo.mobilesdk.publisher;

public enum LocationReportingMode {
    SDK
}
