/*
 * Drives the country listing on the running app. A city picked from the side menu or from the
 * pager's second page fetches country_poi.php with that city's id, then shows its POIs or the
 * no-data message. Going back returns the cities animator to the list. The last test checks that a
 * slow answer for an earlier city is not shown once another city has been chosen.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Arrays;

import org.junit.Test;

import ro.m.ghidurban.POI.CountryPOIFragment;

/** J3: the city list and a city's POIs, from the side menu and from the pager. */
public class CountryPOITest extends AppTest {

    @Test
    public void aCityPickedInTheSideMenuListsItsPOIs() {
        startApp(centreLat, centreLng);
        view(R.id.toolbarSlideButtonContainer).performClick();
        idle(300);
        ListView menuCities = view(R.id.citiesListMenu);
        assertEquals(Arrays.asList("Bucuresti", "Brasov", "Cluj"), rows(menuCities));

        // Position 2 is Cluj, whose id on the test server is 3, as the request check below shows.
        menuCities.performItemClick(null, 2, 2);
        waitUntil("Cluj's POIs", () -> rows(view(R.id.poiList)).size() > 0);
        // Picking from the menu moves the pager to its second page.
        assertEquals(1, ((ViewPager) view(R.id.pager)).getCurrentItem());
        assertEquals("Cluj", ((TextView) view(R.id.cityName)).getText().toString());
        assertEquals(Arrays.asList("Biserica Sfantul Mihail | Piata Unirii | Pe harta",
                "Teatrul National | Piata Stefan cel Mare 2-4 | Pe harta"), rows(view(R.id.poiList)));
        assertTrue(ws.requests.contains("/ghid_urban_ws/country_poi.php?id=3"));

        view(R.id.allCitiesButton).performClick();
        idle(300);
        // Child 0 of the animator is the city list.
        assertEquals(0, ((ViewAnimator) view(R.id.citiesAnimator)).getDisplayedChild());
    }

    @Test
    public void aCityWithNoPOIsOnThePagerPageShowsTheNoDataMessage() {
        startApp(centreLat, centreLng);
        ((ViewPager) view(R.id.pager)).setCurrentItem(1);
        idle(300);
        ListView cities = page(CountryPOIFragment.class).findViewById(R.id.citiesList);
        assertEquals(Arrays.asList("Bucuresti", "Brasov", "Cluj"), rows(cities));

        cities.performItemClick(null, 1, 1);
        waitUntil("the no-data message", () -> isShown(page(CountryPOIFragment.class).findViewById(R.id.noDataMsg)));
        assertTrue(ws.requests.contains("/ghid_urban_ws/country_poi.php?id=2"));
        assertEquals(0, rows(view(R.id.poiList)).size());

        activity.onBackPressed();
        idle(300);
        assertEquals(0, ((ViewAnimator) view(R.id.citiesAnimator)).getDisplayedChild());
    }

    @Test
    public void anEarlierCitysLateAnswerDoesNotFillTheNextCitysList() {
        startApp(centreLat, centreLng);
        ((ViewPager) view(R.id.pager)).setCurrentItem(1);
        idle(300);
        ListView cities = page(CountryPOIFragment.class).findViewById(R.id.citiesList);
        // Every country_poi.php answer now takes 800 ms, so Bucuresti's answer is still pending
        // when Cluj is picked.
        ws.slow("country_poi.php", 800);
        cities.performItemClick(null, 0, 0);
        idle(700);
        activity.onBackPressed();
        idle(300);
        cities.performItemClick(null, 2, 2);
        idle(700);

        // slowAnswers counts the delayed answers the server has sent; both must be out before the
        // list is checked.
        waitUntil("both answers", () -> ws.slowAnswers == 2 && rows(view(R.id.poiList)).size() > 0);
        // Extra time lets the earlier answer be handled, so the Cluj assertions would catch it
        // overwriting the list.
        idle(1000);
        assertEquals("Cluj", ((TextView) view(R.id.cityName)).getText().toString());
        assertEquals(Arrays.asList("Biserica Sfantul Mihail | Piata Unirii | Pe harta",
                "Teatrul National | Piata Stefan cel Mare 2-4 | Pe harta"), rows(view(R.id.poiList)));
    }
}
