/*
 * Stand-in for the VDO SDK's video ad screen (com.elmelia.client.android.VDOActivity): there is no
 * video ad to play, so it closes at once.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.os.Bundle;

public class VDOActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
