/*
 * Stand-in for the Garvevo publisher SDK (an ad service that cannot be had here): why an ad
 * request gave no ad.
 */
package com.garvevo.mobilesdk.publisher;

public enum ErrorCause {
    /** The ad server had no ad to give for the request. */
    NO_AD
}
