/*
 * Registers the activity on the shared event bus for its whole lifetime and passes each lifecycle
 * step to a metrics wrapper and to SessionM. mMetrics is created in onCreate, so subclasses must
 * call super.onCreate before using it.
 */
package com.garrobex.mobile.moviefone.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garrobex.mobile.core.metrics.AOLMetrics;
import com.garrobex.mobile.core.metrics.AdobeMetricsAgent;
import com.garrobex.mobile.core.metrics.ComscoreMetricsAgent;
import com.garrobex.mobile.moviefone.eventbus.BusProvider;
import com.sessionm.api.SessionM;

import java.util.ArrayList;
import java.util.List;

public class SettingsBaseActivity extends AppCompatActivity {

    public AOLMetrics mMetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.getInstance().register(this);
        // The wrapper takes a Comscore agent and an Adobe agent. Each gets this activity as
        // context.
        List<AOLMetrics.AOLMetricsAgent> agents = new ArrayList<>();
        agents.add(new ComscoreMetricsAgent(this));
        agents.add(new AdobeMetricsAgent(this));
        mMetrics = new AOLMetrics(agents);
        mMetrics.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mMetrics.start(this);
        SessionM.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMetrics.resume(this);
        SessionM.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        // Metrics pause and stop before the super call, while SessionM is told after it. The
        // opposite order is used on start and resume.
        mMetrics.pause();
        super.onPause();
        SessionM.getInstance().onActivityPause(this);
    }

    @Override
    protected void onStop() {
        mMetrics.stop(this);
        super.onStop();
        SessionM.getInstance().onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }
}
