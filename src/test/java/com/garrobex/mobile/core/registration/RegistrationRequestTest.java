/*
 * Exercises the registration requests end to end against one StubServer shared by the whole class.
 * Each request is configured, given a listener that sets an AtomicBoolean, and executed. The test
 * then waits by pumping the main looper until the flag is set, and reads the status code, status
 * text and data. The first test walks the sign-up path: create the account, list the security
 * questions, answer one, then update the profile. The second checks that refusals and a transport
 * failure reach the caller.
 */
package com.garrobex.mobile.core.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.server.StubServer;

/** The registration requests against the stand-in account service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegistrationRequestTest {

    // The request URLs are fixed when the classes load, so one server serves the whole class.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once before any test; the port in its URL is the one refusalsReachTheCaller
        // reuses when it restarts the server.
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("stubs.server");
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the Robolectric
     * main looper each time so listener callbacks posted to it can run; fails with "no answer" if
     * the flag is still unset.
     */
    private static void await(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", done.get());
    }

    /**
     * Fills the e-mail and password plus fixed profile fields; update calls pass null for the
     * password.
     */
    private static RegistrationData data(String email, String password) {
        RegistrationData data = new RegistrationData();
        data.setEmail(email);
        data.setPassword(password);
        data.setFirstName("Ann");
        data.setGender("F");
        data.setDOB(1990, 3, 7);
        return data;
    }

    /**
     * Blocks until the registration has answered and returns the request so its status code,
     * status text and data can be inspected.
     */
    private static RegistrationRequest register(RegistrationData data) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        RegistrationRequest request = new RegistrationRequest();
        request.setRegistrationData(data);
        request.setListener(r -> done.set(true));
        request.execute();
        await(done);
        return request;
    }

    @Test
    public void registersThenSetsSecurityQuestionAndUpdates() throws Exception {
        RegistrationRequest created = register(data("ann.film@garrobex.example", "secret99"));
        assertEquals(200, created.getStatusCode());
        assertEquals("OK", created.getStatusText());

        AtomicBoolean listed = new AtomicBoolean();
        GetASQRequest questions = new GetASQRequest();
        questions.setListener(r -> listed.set(true));
        questions.execute();
        await(listed);
        // The second entry's id, "2", is the one the security answer below refers to.
        assertEquals(3, questions.getASQList().size());
        assertEquals("2", questions.getASQList().get(1).id);
        assertEquals("What was the name of your first pet?", questions.getASQList().get(1).label);

        AtomicBoolean answered = new AtomicBoolean();
        CreateASQRequest asq = new CreateASQRequest();
        asq.setEmail("ann.film@garrobex.example");
        asq.setValidatorId("2");
        asq.setValidatorValue("Rex the dog");
        asq.setListener(r -> answered.set(true));
        asq.execute();
        await(answered);
        assertEquals(200, asq.getStatusCode());

        AtomicBoolean updated = new AtomicBoolean();
        UpdateUserDataRequest update = new UpdateUserDataRequest();
        // Reuses the e-mail of the account registered above, so the update has an existing account
        // to change.
        RegistrationData changes = data("ann.film@garrobex.example", null);
        changes.setMobileNumber("555 0100");
        update.setRegistrationData(changes);
        update.setListener(r -> updated.set(true));
        update.execute();
        await(updated);
        assertEquals(200, update.getStatusCode());
    }

    @Test
    public void refusalsReachTheCaller() throws Exception {
        // A refusal in the XML is passed on as it is, without a failure message.
        register(data("taken@garrobex.example", "secret99"));
        // The identical call just before created the account, so this repeat is refused with 409
        // and the server's own text.
        RegistrationRequest taken = register(data("taken@garrobex.example", "secret99"));
        assertEquals(409, taken.getStatusCode());
        assertEquals("Screen name not available", taken.getStatusText());
        assertNull(taken.getRegistrationData().getFailureMessage());
        // An account it did not make cannot be updated.
        AtomicBoolean updated = new AtomicBoolean();
        UpdateUserDataRequest update = new UpdateUserDataRequest();
        update.setRegistrationData(data("nobody@garrobex.example", null));
        update.setListener(r -> updated.set(true));
        update.execute();
        await(updated);
        assertEquals(404, update.getStatusCode());
        // With the service down, the transport failure becomes the failure message.
        int port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
        server.stop();
        RegistrationRequest down = register(data("later@garrobex.example", "secret99"));
        // With no HTTP response there is no status, so the code stays 0 and the status text
        // carries the connection error.
        assertEquals(0, down.getStatusCode());
        assertEquals(down.getStatusText(), down.getRegistrationData().getFailureMessage());
        assertTrue(down.getStatusText().contains("Connect"));
        // Restarts on the old port because the request URLs were fixed when the classes loaded;
        // the server must also be running again for stopServer.
        server = StubServer.start(port);
    }
}
