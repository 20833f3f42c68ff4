/*
 * Checks the Nearby list against the test web server ws, whose recorded request paths are asserted
 * on. It covers rows sorted nearest first with walking times, re-sorting or reloading as the fix
 * moves, and a single copy of each place when loads overlap. It also covers dropping a pending
 * load on stop, and the no-data and location-disabled messages. Each row is compared as its texts
 * separated by " | ". Most tests wait for the first rows before changing anything, so later counts
 * are measured against a loaded list.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;

import ro.m.ghidurban.POI.NearbyPOIFragment;

/** J2: the Nearby page. */
public class NearbyPOITest extends AppTest {

    @Test
    public void listsThePOIsWithinTheRadiusNearestFirst() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        List<String> rows = nearbyRows();
        assertEquals(4, rows.size());
        assertEquals("Biserica Stavropoleos | Strada Stavropoleos 4 | 1 min | Pe harta", rows.get(0));
        assertEquals("Palatul CEC | Calea Victoriei 13 | 2 min | Pe harta", rows.get(1));
        assertEquals("Hanul lui Manuc | Strada Franceza 62 | 4 min | Pe harta", rows.get(2));
        assertEquals("Palatul Parlamentului | Strada Izvor 2-4 | 12 min | Pe harta", rows.get(3));
        // The request carries the fix and the radius, 1000 m unless the settings change it.
        assertTrue(ws.requests.contains("/ghid_urban_ws/nearby_poi.php?gpslat=44.432&gpslong=26.0975&raza=1000"));
    }

    @Test
    public void movingReSortsTheListOrReloadsIt() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        // A fix next to Hanul lui Manuc only re-sorts the list: it moves to the top at 0 min and
        // the count stays 4. idle(10500) gives the app over ten seconds of clock time to act on
        // the new fix.
        fix(44.43035, 26.10053);
        idle(10500);
        assertTrue(nearbyRows().get(0).startsWith("Hanul lui Manuc | Strada Franceza 62 | 0 min"));
        assertEquals(4, nearbyRows().size());

        // A fix further north must trigger a new request at those exact coordinates and a list
        // headed by Ateneul Roman.
        fix(44.44131, 26.09727);
        idle(10500);
        waitUntil("the reload", () -> ws.requests.contains("/ghid_urban_ws/nearby_poi.php?gpslat=44.44131&gpslong=26.09727&raza=1000"));
        waitUntil("the new rows", () -> nearbyRows().size() > 0 && nearbyRows().get(0).startsWith("Ateneul Roman"));
    }

    @Test
    public void aLoadStartedWhileAnotherIsPendingListsEachPlaceOnce() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        // Answers from nearby_poi.php are delayed 800 ms. Two pause/resume cycles 300 ms apart
        // then start a second load while the first is pending. After both answers the list must
        // still hold 4 rows, not 8.
        ws.slow("nearby_poi.php", 800);
        controller.pause().resume();
        idle(300);
        controller.pause().resume();
        idle(300);
        waitUntil("both answers", () -> ws.slowAnswers == 2 && nearbyRows().size() > 0);
        idle(1000);
        assertEquals(4, nearbyRows().size());
    }

    @Test
    public void stoppingTheAppDropsThePendingLoadAndStartingItLoadsAgain() {
        startApp(centreLat, centreLng);
        waitUntil("the nearby rows", () -> nearbyRows().size() > 0);

        ws.slow("nearby_poi.php", 800);
        controller.pause().resume();
        idle(300);
        // Stopping while an answer is pending: that answer arrives but is dropped, so the list
        // stays empty. Starting again loads all four rows.
        controller.pause().stop();
        waitUntil("the answer", () -> ws.slowAnswers == 1);
        idle(1000);
        assertEquals(0, nearbyRows().size());

        controller.start().resume();
        waitUntil("the rows again", () -> nearbyRows().size() == 4);
    }

    @Test
    public void nothingNearShowsTheNoDataMessage() {
        // A fix with no POIs within the radius shows the no-data message and no rows.
        startApp(45.6427, 25.5887);
        waitUntil("the no-data message", () -> isShown(page(NearbyPOIFragment.class).findViewById(R.id.noDataMsg)));
        assertEquals(0, nearbyRows().size());
    }

    @Test
    public void locationOffShowsTheLocationDisabledMessage() {
        // Location is switched off before launch; the page must show the disabled message and the
        // activity must report it.
        shadowOf(locationManager()).setLocationEnabled(false);
        launch();
        waitUntil("the location-disabled message",
                () -> isShown(page(NearbyPOIFragment.class).findViewById(R.id.locationDisabledMsg)));
        assertTrue(activity.isUserLocationDisabled());
    }
}
