package com.garrobex.mobile.core.metrics;

import android.app.Activity;

/**
 * Base activity that opens a metrics session while it is visible.
 */
public class MetricsActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        Metrics.start(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Metrics.stop();
    }
}
