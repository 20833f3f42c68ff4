/*
 * Opens POI details from the Nearby list and directly through the activity. It checks the fields
 * filled from the server's POI data, the gallery icon, the confirm-then-send vote flow, and the
 * no-data message for an unknown id.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ro.m.ghidurban.POI.NearbyPOIFragment;

/** J4: a POI's details and the vote. */
public class DetailsTest extends AppTest {

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void openNearbyRow(int position) {
        clickRow((ListView) page(NearbyPOIFragment.class).findViewById(android.R.id.list), position);
        // Waits for either outcome, so a failed load also ends the wait and the assertions that
        // follow report it.
        waitUntil("the details", () -> isShown(view(R.id.detailsContainer)) || isShown(view(R.id.detailsNoDataMsg)));
    }

    @Test
    public void rowsOpenTheirOwnDetailsAndAVoteIsSentOnce() throws Exception {
        // votedPOIsIds is static and outlives a test, so it is cleared here to let POI 1 be voted
        // on.
        Vars.votedPOIsIds.clear();
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        openNearbyRow(0);
        assertEquals(1, ((ViewAnimator) view(R.id.contentAnimator)).getDisplayedChild());
        assertTrue(isShown(view(R.id.toolbarBackButtonContainer)));
        assertEquals("Biserica Stavropoleos", text(R.id.detailsTitle));
        assertEquals("Adresa: Strada Stavropoleos 4", text(R.id.detailsAddress));
        assertEquals("Arhitect: Ioanichie Stratonikeas", text(R.id.detailsArchitect));
        assertEquals("Anul constructiei: 1724", text(R.id.detailsConsYear));
        assertTrue(text(R.id.detailsDescription).startsWith("Biserica manastirii"));
        assertEquals(5f, ((RatingBar) view(R.id.ratingBar)).getRating(), 0);
        assertTrue(isShown(view(R.id.detailsPhotosGallery)));

        RatingBar bar = view(R.id.ratingBar);
        // Calls the listener as a user's touch would, with fromUser true, which brings up the
        // confirmation dialog.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 2f, true);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acordati 2.0 stele acestui obiectiv?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the vote", () -> Vars.votedPOIsIds.containsKey(1));
        assertTrue(ws.requests.contains("/ghid_urban_ws/vote.php?poi=1&stars_number=2.0"));
        // The server holds POI 1 at 12 votes averaging 4.6. One 2-star vote makes 13 votes and
        // (4.6 × 12 + 2) / 13 = 57.2 / 13 = 4.4.
        assertEquals(13, ws.getPOI(1).getInt("votes"));
        assertEquals((4.6 * 12 + 2) / 13, ws.getPOI(1).getDouble("rating"), 1e-9);

        // A second vote for the same POI is refused with the disabled message instead of a
        // confirmation.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 3f, true);
        assertEquals(activity.getString(R.string.details_vote_disabled_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        activity.onBackPressed();
        idle(300);
        assertEquals(0, ((ViewAnimator) view(R.id.contentAnimator)).getDisplayedChild());
        openNearbyRow(2);
        assertEquals("Hanul lui Manuc", text(R.id.detailsTitle));
        assertEquals("Anul constructiei: 1808", text(R.id.detailsConsYear));
        // Hanul lui Manuc has no architect, so its row is hidden.
        assertFalse(isShown(view(R.id.detailsArchitect)));
    }

    @Test
    public void anUnknownPOIShowsTheNoDataMessage() {
        startApp(centreLat, centreLng);
        // The test server does not know id 99.
        activity.getPOIDetailsFragment().setParams(99);
        activity.showDetails();
        waitUntil("the no-data message", () -> isShown(view(R.id.detailsNoDataMsg)));
        assertFalse(isShown(view(R.id.detailsContainer)));
    }
}
