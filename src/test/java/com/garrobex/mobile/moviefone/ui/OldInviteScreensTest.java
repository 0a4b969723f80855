package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** O6: inviting friends to a movie, over the social stand-in (no one signed in). */
@RunWith(RobolectricTestRunner.class)
public class OldInviteScreensTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        Screens.closeAll();
        server.stop();
    }

    @Test
    public void invitationTakesAShowtimeAndAsksASignInFirst() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.setCurrentZipcode("10001");
        manager.requestMovieDetails("1002");
        await(() -> manager.getMovieDetail("1002") != null);
        Globals.getInvitationManager().reset();
        Invitation invitation = Globals.getInvitationManager().getInvitation();

        // The showtime: a theater near the zip, then one of its times.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectShowtimeActivity.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1002");
        SelectShowtimeActivity select = Screens.build(SelectShowtimeActivity.class, pick).setup().get();
        ListView theaters = (ListView) select.findViewById(R.id.theaters_listview);
        int headers = theaters.getHeaderViewsCount();
        await(() -> theaters.getAdapter() != null && theaters.getAdapter().getCount() > headers);
        theaters.performItemClick(null, headers, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        assertTrue(select.isFinishing());
        assertEquals("Penn Plaza Cinemas", invitation.getTheater().mTitle);
        // Penn Plaza's second time of the movie, 16:10.
        assertEquals(16, invitation.getShowtime().getHours());
        assertEquals(10, invitation.getShowtime().getMinutes());

        // No one signed in: the screen asks the sign-in, which the stand-in cancels, and closes.
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1002");
        InviteFriendsActivity friends = Screens.build(InviteFriendsActivity.class, invite).setup().get();
        assertTrue(friends.isFinishing());

        // A session the social service does not know: its host is not found, the screen closes with the error.
        Globals.getFacebookManager().setAccessToken("unknown-token");
        try {
            InviteFriendsActivity host = Screens.build(InviteFriendsActivity.class, invite).setup().get();
            await(host::isFinishing);
            assertEquals(Globals.getResourceString(R.string.facebook_connect_error), ShadowToast.getTextOfLatestToast());
        } finally {
            Globals.getFacebookManager().logout();
        }
    }
}
