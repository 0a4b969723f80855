/*
 * Stand-in for the VDO SDK's session start (com.elmelia.client.android.AdSessionStarter): nothing
 * is sent.
 */
package com.elmelia.client.android;

import android.content.Context;

public class AdSessionStarter {

    public static void start(Context context, String apiKey) {
    }
}
