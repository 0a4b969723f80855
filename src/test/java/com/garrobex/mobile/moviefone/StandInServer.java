package com.garrobex.mobile.moviefone;

import org.junit.rules.ExternalResource;

import java.util.TimeZone;

import stubs.server.StubServer;

/**
 * The stand-in server for each test of a screen class: started before the test; after it, the
 * screens the test left open are closed (see Screens), the server stopped and the device's time
 * zone restored.
 */
public final class StandInServer extends ExternalResource {
    private StubServer server;
    private TimeZone zone;

    @Override
    protected void before() throws Exception {
        zone = TimeZone.getDefault();
        server = StubServer.start(0);
    }

    @Override
    protected void after() {
        Screens.closeAll();
        server.stop();
        TimeZone.setDefault(zone);
    }

    public StubServer get() {
        return server;
    }
}
