// Stand-in for Google Play services location: how often updates are wanted.
package com.google.android.gms.location;

/**
 * Only the interval is read; it defaults to 3600000 ms, one hour.
 */
public class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    private long interval = 3600000;
    private long fastestInterval;
    private int priority;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
