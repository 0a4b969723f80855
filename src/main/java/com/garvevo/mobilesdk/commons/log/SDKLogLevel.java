package com.garvevo.mobilesdk.commons.log;

/**
 * Log levels of SDKLogger, from the most verbose to none. A message is written when the
 * configured level is at or below the level of the method that writes it, so A lets everything
 * through and OFF nothing.
 */
public enum SDKLogLevel {
    A(0), V(1), D(2), I(3), W(4), E(5), OFF(6);

    private final int level;

    SDKLogLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
