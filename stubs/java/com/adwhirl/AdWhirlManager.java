/*
 * Stand-in for AdWhirl's AdWhirlManager (com.adwhirl): the AdWhirl configuration of an ad unit.
 * There is no AdWhirl service here, so no configuration comes and there is no ration to give.
 */
package com.adwhirl;

import com.adwhirl.obj.Ration;

public class AdWhirlManager {

    /** How long a fetched configuration is kept; there is none to keep here. */
    public static void setConfigExpireTimeout(long timeout) {
    }

    /** The next ration to show: none, as no configuration came from the service. */
    public Ration getRation() {
        return null;
    }

    public void resetRollover() {
    }
}
