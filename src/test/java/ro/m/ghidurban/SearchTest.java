/*
 * Drives the search form, whose ViewAnimator shows the form as child 0 and the results as child 1.
 * search() picks positions in the city, period and rating spinners, idles 100 ms, then clicks the
 * search button. The test checks the required-city rule, the request parameters and the result
 * rows. It also checks details opened from a result, Back through the animator, and the button
 * that returns to the form.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ViewAnimator;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** J7: the search form and its results. */
public class SearchTest extends AppTest {

    private void search(int city, int period, int rating) {
        ((Spinner) view(R.id.citiesSearch)).setSelection(city);
        ((Spinner) view(R.id.periodSearch)).setSelection(period);
        ((Spinner) view(R.id.rateingSearch)).setSelection(rating);
        idle(100);
        view(R.id.searchButton).performClick();
    }

    private int displayed() {
        return ((ViewAnimator) view(R.id.searchAnimator)).getDisplayedChild();
    }

    @Test
    public void searchesByCityPeriodAndRating() {
        startApp(centreLat, centreLng);
        view(R.id.toolbarSlideButtonContainer).performClick();
        view(R.id.searchMenu).performClick();
        waitUntil("the form", () -> view(R.id.searchAnimator) != null && ((Spinner) view(R.id.periodSearch)).getCount() > 1);
        // The city spinner has four entries; position 0 holds no city, as the required-city check
        // below shows.
        assertEquals(4, ((Spinner) view(R.id.citiesSearch)).getCount());
        assertEquals("Alegeti perioada", ((Spinner) view(R.id.periodSearch)).getItemAtPosition(0));
        assertEquals("1800 - 1900", ((Spinner) view(R.id.periodSearch)).getItemAtPosition(2));

        int requests = ws.requests.size();
        // Searching with city position 0 shows the required message, sends no request and stays on
        // the form.
        search(0, 2, 0);
        assertEquals(activity.getString(R.string.search_from_required_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(requests, ws.requests.size());
        assertEquals(0, displayed());

        // Positions 1, 2 and 0 are sent as oras=1, perioade=2 and rating=0.
        search(1, 2, 0);
        waitUntil("the results", () -> rows(view(R.id.searchPOIList)).size() > 0);
        assertEquals(1, displayed());
        assertTrue(ws.requests.contains("/ghid_urban_ws/search.php?oras=1&perioade=2&rating=0"));
        assertEquals(Arrays.asList("Palatul CEC | Calea Victoriei 13 | Pe harta", "Hanul lui Manuc | Strada Franceza 62 | Pe harta",
                "Ateneul Roman | Strada Benjamin Franklin 1-3 | Pe harta"), rows(view(R.id.searchPOIList)));

        clickRow((ListView) view(R.id.searchPOIList), 2);
        waitUntil("the details", () -> isShown(view(R.id.detailsContainer)));
        // Back from details returns to the results, child 1, with the map button hidden; a second
        // Back returns to the form.
        activity.onBackPressed();
        idle(300);
        assertFalse(isShown(view(R.id.toolbarMapButtonContainer)));
        assertEquals(1, displayed());
        activity.onBackPressed();
        assertEquals(0, displayed());

        // Rating position 2 appears as rating=4 in the request, while the city and period
        // positions are sent unchanged.
        search(1, 0, 2);
        waitUntil("the second results", () -> ws.requests.contains("/ghid_urban_ws/search.php?oras=1&perioade=0&rating=4")
                && rows(view(R.id.searchPOIList)).size() == 3 && rows(view(R.id.searchPOIList)).get(0).startsWith("Biserica"));
        // The show-form button returns from the results to the form.
        view(R.id.showFormButton).performClick();
        assertEquals(0, displayed());
    }
}
