/*
 * Checks the helpers the Nearby page rests on, without driving the UI. Loc gives distances and
 * walking times, measured from Vars.userLat and Vars.userLng in its short forms. NumberParser
 * trims its input or returns the caller's default. LastRsp keeps responses in the activity's
 * preferences with an age limit. HttpReq answers a failed request with the response LastRsp holds
 * for its URL. Activities are built only to give LastRsp and HttpReq a context.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import a.HttpReq;
import a.HttpRsp;
import a.Loc;
import a.NumberParser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import ro.m.ghidurban.DB.LastRsp;

/** The rules the Nearby page rests on: distances, number parsing, and stored responses. */
public class RulesTest extends AppTest {

    @Test
    public void distancesAndWalkingTimes() {
        // one degree of latitude is about 111 km
        assertEquals(111100, Loc.calculateMetersDiff(44.0, 26.0, 45.0, 26.0), 500);
        // Identical points must give exactly 0.
        assertEquals(0, Loc.calculateMetersDiff(44.0, 26.0, 44.0, 26.0));

        // The short forms of calculateMetersDiff and calculateTimeToArrive measure from these
        // fields, so they are set first.
        Vars.userLat = 44.0;
        Vars.userLng = 26.0;
        // Offsets are built from this measured length of a degree, so the expectations hold
        // whatever earth model Loc uses: 500 m north reads back as 500.
        double metersPerDegree = Loc.calculateMetersDiff(44.0, 26.0, 45.0, 26.0);
        assertEquals(500, Loc.calculateMetersDiff(44.0 + 500 / metersPerDegree, 26.0));
        // 80 m must read "1 min" and 81 m "2 min", so a minute boundary lies between them; zero
        // distance reads "0 min".
        assertEquals("1 min", Loc.calculateTimeToArrive(44.0 + 80 / metersPerDegree, 26.0));
        assertEquals("2 min", Loc.calculateTimeToArrive(44.0 + 81 / metersPerDegree, 26.0));
        assertEquals("0 min", Loc.calculateTimeToArrive(44.0, 26.0));
    }

    @Test
    public void numbersAreParsedTrimmedOrGiveTheDefault() {
        // Surrounding spaces and newlines are trimmed. A decimal passed to parseToInt gives the
        // default, as do null, a non-number and an empty string.
        assertEquals(12, NumberParser.parseToInt(" 12 ", 0));
        assertEquals(-1, NumberParser.parseToInt("1.5", -1));
        assertEquals(-1, NumberParser.parseToInt(null, -1));
        assertEquals(1418000000000L, NumberParser.parseToLong("1418000000000\n", 0));
        assertEquals(0L, NumberParser.parseToLong("x", 0));
        assertEquals(44.5, NumberParser.parseToDouble(" 44.5", 0), 0);
        assertEquals(Double.MIN_VALUE, NumberParser.parseToDouble("", Double.MIN_VALUE), 0);
    }

    @Test
    public void storedResponsesExpire() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        LastRsp.init(a);
        LastRsp.set("u", "text");
        assertEquals("text", LastRsp.get("u"));
        // A maximum age of 0 treats even a fresh entry as expired; a key never set gives null.
        assertNull(LastRsp.get("u", 0));
        assertNull(LastRsp.get("other"));

        // An entry is kept under "LRS_" plus its key as a time in milliseconds, a newline and the
        // text. At four days old it is null under the default limit but returned under a five-day
        // limit.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("LRS_old", fourDaysAgo + "\nold").commit();
        assertNull(LastRsp.get("old"));
        assertEquals("old", LastRsp.get("old", 5L * 24 * 60 * 60 * 1000));
        // An entry with time 12345 and text "x" must give null even with Long.MAX_VALUE as the
        // limit.
        a.getPreferences(Context.MODE_PRIVATE).edit().putString("LRS_short", "12345\nx").commit();
        assertNull(LastRsp.get("short", Long.MAX_VALUE));
    }

    @Test
    public void aFailedRequestIsAnsweredWithTheStoredResponse() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        HttpReq.init(a);
        LastRsp.init(a);
        final List<String> answers = new ArrayList<String>();
        HttpRsp rsp = new HttpRsp() {
            public void onRsp(String text) {
                answers.add(text);
            }
        };

        // A successful answer is stored under its full URL, equal to what the callback received.
        String cities = "http://data.example/ghid_urban_ws/cities.php";
        HttpReq.get(cities, this, rsp);
        waitUntil("the cities", () -> answers.size() == 1);
        assertEquals(answers.get(0), LastRsp.get(cities));

        // An unknown URL with nothing stored answers the callback with null.
        String missing = "http://api.example/ghid_urban_ws/missing.php";
        HttpReq.get(missing, this, rsp);
        waitUntil("the failure", () -> answers.size() == 2);
        assertNull(answers.get(1));

        // Once a response is stored for that URL, the same failing request answers with it.
        LastRsp.set(missing, "stored");
        HttpReq.get(missing, this, rsp);
        waitUntil("the stored answer", () -> answers.size() == 3);
        assertEquals("stored", answers.get(2));
    }
}
