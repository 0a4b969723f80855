package com.garvevo.mobilesdk.commons;

/**
 * The SDKs that share these commons; SDKLogger prefixes its messages with their versions.
 */
public enum API {
    PUBLISHER,
    ANALYTICS
}
