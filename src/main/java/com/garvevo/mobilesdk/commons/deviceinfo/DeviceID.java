package com.garvevo.mobilesdk.commons.deviceinfo;

/**
 * A device identifier, whether the user limits ad tracking with it, and where it came from.
 */
public class DeviceID {

    public enum Source {
        NONE,
        ADVERTISING_ID
    }

    private final String id;
    private final boolean limitAdTracking;
    private final Source source;

    public DeviceID(String id, boolean limitAdTracking, Source source) {
        this.id = id;
        this.limitAdTracking = limitAdTracking;
        this.source = source;
    }
}
