package com.garrobex.mobile.moviefone.ui;

import static com.garrobex.mobile.moviefone.ui.SimpleTabViewTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.mobile.moviefone.Globals;
import com.garrobex.mobile.moviefone.R;
import com.garrobex.mobile.moviefone.Screens;
import com.garrobex.mobile.moviefone.data.CelebrityData;
import com.garrobex.mobile.moviefone.models.MovieFoneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

/** O2: the older version's movie screens, started by their intents against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OldMovieScreensTest {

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
    public void movieDetailShowsTheMovieAndOpensItsPages() throws Exception {
        MovieFoneManager manager = Globals.getMovieFoneManager();
        manager.requestMovieDetails("1001");
        await(() -> manager.getMovieDetail("1001") != null);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailView.class)
                .putExtra(MovieDetailView.MOVIE_ID, "1001");
        MovieDetailView detail = Screens.build(MovieDetailView.class, intent).setup().get();
        assertEquals("The Quiet Harbor", ((TextView) detail.findViewById(R.id.Title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.synopsis)).getText().toString().startsWith("A retired ferry captain"));

        // The cast, expanded; a name opens the celebrity's page.
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.movie_detail_list);
        CelebrityData star = (CelebrityData) list.getExpandableListAdapter().getChild(0, 0);
        assertEquals("Helen Marsh", star.getName());
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent celebrity = shadowOf(detail).getNextStartedActivity();
        assertEquals(CelebrityInfoActivity.class.getName(), celebrity.getComponent().getClassName());
        assertEquals("helen-marsh", celebrity.getStringExtra(MovieHeaderView.CELEBRITY_ID));

        // The trailer button waits for the movie's trailer.
        Button trailer = (Button) detail.findViewById(R.id.movieTrailer);
        await(trailer::isEnabled);
        trailer.performClick();
        assertEquals(TrailerView.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.invite_friends).performClick();
        Intent invite = shadowOf(detail).getNextStartedActivity();
        assertEquals(InviteFriendsActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals("1001", invite.getStringExtra(MovieDetailView.MOVIE_ID));

        // Share by e-mail: the movie's title in the subject.
        detail.findViewById(R.id.share).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("The Quiet Harbor"));
    }
}
