/*
 * Walks the whole invitation flow for movie 1002 near zip 10001 in one Robolectric test. The
 * movie's details are loaded and the global invitation reset first; an unknown session token is
 * tried and must close the invite screen with the connect error; after logout the screen signs in
 * the server's account. Friends and a showtime are picked on SelectFriendsActivity and
 * SelectShowtimeActivity, each built from the intent the invite screen started, and the invite
 * screen is paused and resumed to show the picks. Sending must create an event in
 * SocialRoutes.EVENTS carrying the movie, theater, time and invitees, and the finally block logs
 * out because the social manager outlives the test.
 */
package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.StandInServer;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.models.Invitation;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;
import com.garrobex.mobile.moviefone.models.Person;
import com.garrobex.mobile.moviefone.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubs.server.SocialRoutes;

/** Inviting friends to a movie, over the social stand-in's one account. */
@RunWith(RobolectricTestRunner.class)
public class OldInviteScreensTest {

    /**
     * Each test gets a fresh server rule that answers the app's network and social requests.
     */
    @Rule
    public final StandInServer server = new StandInServer();

    @Test
    public void invitationSignsInPicksFriendsAndAShowtimeAndSendsTheEvent() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.setCurrentZipcode("10001");
        manager.requestMovieDetails("1002");
        // requestMovieDetails only starts the fetch; waiting here means the invite screens find
        // movie 1002's details already loaded.
        await(() -> manager.getMovieDetail("1002") != null);
        // The invitation manager is global, so it is reset before the invitation is taken; the
        // object held here is then the one the picker screens fill, and its showtime is read back
        // later.
        Globals.getInvitationManager().reset();
        Invitation invitation = Globals.getInvitationManager().getInvitation();
        Intent invite = new Intent(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1002");

        // A session the social service does not know: its host is not found, the screen closes with the error.
        Globals.getFacebookManager().setAccessToken("unknown-token");
        InviteFriendsActivity unknown = Screens.build(InviteFriendsActivity.class, invite).setup().get();
        // The failed sign-in is reported asynchronously, so the test waits for the screen to start
        // finishing before reading the toast.
        await(unknown::isFinishing);
        assertEquals(Globals.getResourceString(R.string.facebook_connect_error), ShadowToast.getTextOfLatestToast());
        // Clearing the rejected token means the next screen starts with no session and takes the
        // sign-in path.
        Globals.getFacebookManager().logout();

        try {
            // No one signed in: the stand-in's account signs in at once and is the host.
            ActivityController<InviteFriendsActivity> screen = Screens.build(InviteFriendsActivity.class, invite).setup();
            InviteFriendsActivity friends = screen.get();
            TextView host = (TextView) friends.findViewById(R.id.hostname);
            // The sign-in completes asynchronously, so the test waits for the host label rather
            // than reading it straight after setup.
            await(() -> "Jordan Avery".equals(host.getText().toString()));

            // The add-guest cell lists the account's friends by name; two are picked.
            ListView list = (ListView) friends.findViewById(R.id.invite_list);
            list.performItemClick(null, 2, 0);
            // The picker may start only once the friend list has been fetched, so the test waits
            // for a started intent before taking it.
            await(() -> shadowOf(friends).peekNextStartedActivity() != null);
            SelectFriendsActivity select = Screens.build(SelectFriendsActivity.class,
                    shadowOf(friends).getNextStartedActivity()).setup().get();
            ListView accounts = (ListView) select.findViewById(R.id.accountList);
            // The signed-in account has four friends, listed by name.
            assertEquals(4, accounts.getAdapter().getCount());
            assertEquals("Blake Foster", ((Person) accounts.getAdapter().getItem(0)).getName());
            // Rows 0 and 1 are clicked, picking the first two friends.
            accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
            accounts.performItemClick(accounts.getAdapter().getView(1, null, accounts), 1, 0);
            // A filter lists the two picked friends once each, whatever it matches.
            ((EditText) select.findViewById(R.id.filter_field)).setText("Blake");
            assertEquals(2, accounts.getAdapter().getCount());
            select.findViewById(R.id.inviteFriends).performClick();
            // The invite button finishes the picker; pausing and resuming the invite screen runs
            // its onResume, after which its list is read again for the new invitees.
            assertTrue(select.isFinishing());
            screen.pause().resume();
            // Position 3 + 1 is the second invitee row: the list has three rows before the
            // invitees, so the first invitee sits at 3 and the showtime cell at 3 + 2.
            assertEquals("Casey Lin", ((Person) list.getItemAtPosition(3 + 1)).getName());

            // The showtime cell, after the two invitees, reads its label: a theater near the zip, then one of its times.
            TextView cell = (TextView) list.getAdapter().getView(3 + 2, null, list).findViewById(R.id.showtime);
            assertEquals(Globals.getResourceString(R.string.select_showtime), cell.getText().toString());
            list.performItemClick(null, 3 + 2, 0);
            SelectShowtimeActivity showtime = Screens.build(SelectShowtimeActivity.class,
                    shadowOf(friends).getNextStartedActivity()).setup().get();
            ListView theaters = (ListView) showtime.findViewById(R.id.theaters_listview);
            // The first theater sits after the header rows, so its position equals the header
            // count; the wait needs at least one row past them.
            int headers = theaters.getHeaderViewsCount();
            await(() -> theaters.getAdapter() != null && theaters.getAdapter().getCount() > headers);
            theaters.performItemClick(null, headers, 0);
            // The dialog lists the chosen theater's times, and index 1 is the second of them.
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            assertTrue(showtime.isFinishing());
            // As with the friends, the invite screen is paused and resumed so it shows the chosen
            // showtime before the invitation and cell are checked.
            screen.pause().resume();
            // Penn Plaza's second time of the movie, 16:10.
            assertEquals(16, invitation.getShowtime().getHours());
            assertEquals(10, invitation.getShowtime().getMinutes());
            assertTrue(cell.getText().toString().startsWith("Penn Plaza Cinemas, "));

            // Send: the event is created with the movie, the theater and the time, and the two are invited.
            Button send = (Button) friends.findViewById(R.id.send_button);
            assertTrue(send.isEnabled());
            send.performClick();
            // Sending posts to the social service asynchronously, and the screen finishes once it
            // succeeds, so the test waits before reading the success toast.
            await(friends::isFinishing);
            assertEquals(Globals.getResourceString(R.string.invite_friends_success), ShadowToast.getTextOfLatestToast());
            // EVENTS holds every event the server received; the one for this movie is found by its
            // name, so the check does not depend on how the map is keyed.
            Map<String, String> event = SocialRoutes.EVENTS.values().stream()
                    .filter(sent -> "See the movie Orbit of Ashes".equals(sent.get("name"))).findFirst().get();
            assertTrue(event.get("location").startsWith("Penn Plaza Cinemas - 401 7th Ave"));
            // The start time must equal the app's own formatting of the picked showtime, so the
            // check does not depend on the time format.
            assertEquals(Utils.getFacebookEventTimeStringFromDate(invitation.getShowtime()), event.get("start_time"));
            assertEquals("7004,7002", event.get("invitees"));
        } finally {
            // The social manager is global, so logging out here keeps later tests from starting
            // signed in, even when an assertion fails.
            Globals.getFacebookManager().logout();
        }
    }
}
