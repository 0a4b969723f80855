/*
 * Checks that the metrics wrapper passes calls on to each non-null agent in list order, and that
 * pageviews and events sent before init reach no agent. Agents are dynamic proxies that log
 * "name.method[args]" into calls, so the expected list shows both order and arguments.
 */
package com.garrobex.mobile.core.metrics;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class AOLMetricsTest {

    private final List<String> calls = new ArrayList<>();

    private AOLMetrics.AOLMetricsAgent agent(String name) {
        // Methods called with no arguments log only their name, as init and start do.
        return (AOLMetrics.AOLMetricsAgent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AOLMetrics.AOLMetricsAgent.class},
                (proxy, method, args) -> {
                    calls.add(name + "." + method.getName() + (args == null ? "" : Arrays.asList(args)));
                    return null;
                });
    }

    @Test
    public void pageviewsAndEventsReachEachAgentOnlyOnceInitialised() {
        // The null in the middle must be skipped, with no call logged and no error.
        AOLMetrics metrics = new AOLMetrics(Arrays.asList(agent("a"), null, agent("b")));
        metrics.pageview("Home", null);
        metrics.event("Share", null);
        assertEquals(Collections.emptyList(), calls);

        metrics.init();
        metrics.start(null);
        metrics.pageview("Home", Collections.singletonMap("amc.deviceId", "1"));
        metrics.event("Share", null);
        assertEquals(Arrays.asList("a.init", "b.init", "a.start", "b.start",
                "a.pageview[Home, {amc.deviceId=1}]", "b.pageview[Home, {amc.deviceId=1}]",
                "a.event[Share, null]", "b.event[Share, null]"), calls);
    }
}
