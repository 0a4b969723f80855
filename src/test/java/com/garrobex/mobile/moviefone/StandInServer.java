package com.garrobex.mobile.moviefone;

import org.junit.rules.ExternalResource;

import stubs.server.StubServer;

/**
 * The stand-in server for each test of a screen class: started before the test; after it, the
 * screens the test left open are closed (see Screens) and the server stopped.
 */
public final class StandInServer extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Exception {
        server = StubServer.start(0);
    }

    @Override
    protected void after() {
        Screens.closeAll();
        server.stop();
    }

    public StubServer get() {
        return server;
    }
}
