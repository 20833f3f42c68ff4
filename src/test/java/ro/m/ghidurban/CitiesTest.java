/*
 * Checks how Cities chooses its list. A saved list younger than a day is used without a request.
 * An older one is replaced by the test server's three cities and saved again with a new time.
 * Until a network list arrives, the built-in seven cities answer. Each test builds a bare created
 * activity and sets up the request queue and the response store before Cities runs.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import a.HttpReq;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import ro.m.ghidurban.DB.Cities;
import ro.m.ghidurban.DB.LastRsp;

/** The city list: the day's cache, the network list, the built-in list. */
public class CitiesTest extends AppTest {

    private MainActivity a;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).create().get();
        HttpReq.init(a);
        LastRsp.init(a);
        prefs = a.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void aListCachedWithinADayIsReused() {
        prefs.edit().putString("Cities", "[{\"id\":9,\"name_en\":\"Oradea\",\"name_ro\":\"Oradea\"}]")
                .putLong("CitiesSaveTime", System.currentTimeMillis() - 60000).commit();
        // The request count before init; the same count afterwards shows that no request was sent.
        int requests = ws.requests.size();
        Cities.init(a);
        idle(500);

        assertEquals(Arrays.asList("Oradea"), Cities.getNames());
        assertEquals(9, Cities.getId(0));
        assertEquals(requests, ws.requests.size());
    }

    @Test
    public void anExpiredCacheIsReplacedByTheNetworkListAndSaved() {
        // 25 hours old, one hour past a day, so the saved list must be thrown away.
        prefs.edit().putString("Cities", "[{\"id\":9,\"name_en\":\"Oradea\",\"name_ro\":\"Oradea\"}]")
                .putLong("CitiesSaveTime", System.currentTimeMillis() - 25L * 60 * 60 * 1000).commit();
        Cities.init(a);
        waitUntil("the network list", () -> Cities.getNames().size() == 3);

        assertEquals(Arrays.asList("Bucuresti", "Brasov", "Cluj"), Cities.getNames());
        assertTrue(prefs.getString("Cities", "").contains("Bucuresti"));
        assertTrue(System.currentTimeMillis() - prefs.getLong("CitiesSaveTime", 0) < 60000);
    }

    @Test
    public void theBuiltInListAnswersWhileNothingHasLoaded() {
        Cities.init(a);

        assertEquals(7, Cities.getNames().size());
        assertEquals("Bucuresti", Cities.getName(0));
        assertEquals(7, Cities.getId(6));
        // Positions outside 0 to 6 give a null name and id 0.
        assertNull(Cities.getName(-1));
        assertNull(Cities.getName(7));
        assertEquals(0, Cities.getId(7));
    }

    @Test
    public void positionsPastTheLoadedListFallBackToTheBuiltInList() {
        Cities.init(a);
        waitUntil("the network list", () -> Cities.getNames().size() == 3);

        // The network list's entries come first. Position 5 is beyond its three cities, so it
        // reads from the built-in list, and 7 is past both lists.
        assertEquals(3, Cities.getId(2));
        assertEquals("Iasi", Cities.getName(5));
        assertEquals(0, Cities.getId(7));
    }
}
