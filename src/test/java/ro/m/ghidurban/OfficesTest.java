/*
 * Covers the offices page, pager page 2, and the office search by city reached from the side menu.
 * officeRows reads NearbyINGFragment's list as strings of texts separated by " | ". One test
 * clears ING's flags and data list by reflection before making the XML feed fail. It then checks
 * that turning back to the page fetches the feed again.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.google.android.gms.maps.MapFragment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ro.m.ghidurban.DB.ING;
import ro.m.ghidurban.POI.NearbyINGFragment;

/** J8 the nearby offices and ATMs, J9 the office search by city. */
public class OfficesTest extends AppTest {

    @Test
    public void thePagerPageListsTheOfficesNearTheFixNearestFirst() {
        startApp(centreLat, centreLng);
        ((ViewPager) view(R.id.pager)).setCurrentItem(2);
        waitUntil("the offices", () -> officeRows().size() > 0);

        List<String> rows = officeRows();
        // Rows list only the label and value pairs an office has. The first office shows PF and PJ
        // phone and fax, the second only a PF phone, and each row ends with its walking time.
        assertEquals(Arrays.asList(
                "Sucursala Lipscani | Strada Lipscani 21 | L-V 9-18 | Tel. PF: | 021 300 0101; 021 300 0102 | Fax PF: | 021 300 0109"
                        + " | Tel. PJ: | 021 300 0111 | Fax PJ: | 021 300 0119 | 2 min",
                "Agentia Universitate | Bulevardul Regina Elisabeta 5 | L-V 10-17 | Tel. PF: | 021 300 0201 | 6 min"), rows);
    }

    @Test
    public void stoppingTheAppDropsThePageLoadAndStartingItLoadsAgain() {
        startApp(centreLat, centreLng);
        ((ViewPager) view(R.id.pager)).setCurrentItem(2);
        // Stopping right after turning to the page drops that load, so after 3 s the list is still
        // empty. A restart fills in both offices.
        controller.pause().stop();
        idle(3000);
        assertEquals(0, officeRows().size());

        controller.start().resume();
        waitUntil("the offices", () -> officeRows().size() == 2);
    }

    @Test
    public void theSearchListsTheFeedsCitiesAndACitysOffices() {
        startApp(centreLat, centreLng);
        view(R.id.toolbarSlideButtonContainer).performClick();
        view(R.id.atmSearchMenu).performClick();
        // The cities list must hold the feed's three cities; position 1, clicked next, is
        // Bucuresti.
        waitUntil("the cities", () -> view(R.id.searchAnimator) != null && rows(view(R.id.citiesList)).size() > 0);
        assertEquals(Arrays.asList("arad", "Bucuresti", "Cluj-Napoca"), rows(view(R.id.citiesList)));

        ((ListView) view(R.id.citiesList)).performItemClick(null, 1, 1);
        // Bucuresti has three offices, the third an ATM open 24/7.
        waitUntil("Bucuresti's offices", () -> rows(view(R.id.atmsSearchList)).size() > 0);
        List<String> rows = rows(view(R.id.atmsSearchList));
        assertEquals(3, rows.size());
        assertTrue(rows.get(2).startsWith("ATM Piata Victoriei | Piata Victoriei 1 | 24/7"));

        // Clicking the ATM row opens the map with only that marker's label; idle(300) gives the
        // labels time to be added after the map appears.
        clickRow((ListView) view(R.id.atmsSearchList), 2);
        waitUntil("the map", () -> activity.getFragmentManager().findFragmentById(R.id.mapContainer) != null
                && ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContainer)).getMap() != null);
        idle(300);
        View mapView = activity.getFragmentManager().findFragmentById(R.id.mapContainer).getView();
        assertEquals("ATM Piata Victoriei", texts(((ViewGroup) mapView).getChildAt(0)));
        // Two Backs go from the map to the city's list and then to the cities, child 0 of the
        // search animator.
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(0, ((ViewAnimator) view(R.id.searchAnimator)).getDisplayedChild());
    }

    @Test
    public void aFailedFeedIsFetchedAgainWhenThePageIsShownAgain() throws Exception {
        // the feed is kept in statics for the app's life: forget an earlier test's copy
        for (String flag : new String[] { "isInited", "isDataLoaded" }) {
            // Both flags are set false and the list emptied, so the next use of ING starts from an
            // empty feed.
            Field f = ING.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.set(null, false);
        }
        Field data = ING.class.getDeclaredField("data");
        data.setAccessible(true);
        ((List<?>) data.get(null)).clear();

        // With the XML feed failing, turning to page 2 must still request it but show no rows.
        ws.fail("offices-selected.xml");
        startApp(centreLat, centreLng);
        ViewPager pager = view(R.id.pager);
        pager.setCurrentItem(2);
        idle(2000);
        assertTrue(ws.requests.contains("/ing-povesteurbana/offices-selected.xml"));
        assertEquals(0, officeRows().size());

        // fail(null) ends the failure; leaving for page 1 and returning must fetch again and list
        // both offices.
        ws.fail(null);
        pager.setCurrentItem(1);
        idle(300);
        pager.setCurrentItem(2);
        waitUntil("the offices", () -> officeRows().size() == 2);
    }

    private List<String> officeRows() {
        return rows((ListView) page(NearbyINGFragment.class).findViewById(android.R.id.list));
    }
}
