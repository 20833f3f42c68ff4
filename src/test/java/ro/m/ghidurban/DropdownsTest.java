/*
 * Checks ConsPeriods and Rateings, which build their lists from the data Dropdowns loads. Names
 * follow the chosen language and ids follow position. Outside the list they give "-" and 0, and
 * the lists are empty when nothing has loaded.
 */
package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import a.HttpReq;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import ro.m.ghidurban.DB.ConsPeriods;
import ro.m.ghidurban.DB.Dropdowns;
import ro.m.ghidurban.DB.LastRsp;
import ro.m.ghidurban.DB.Rateings;
import ro.m.ghidurban.Others.Settings;

/** The periods and ratings read from the shared dropdown answer. */
public class DropdownsTest extends AppTest {

    private MainActivity a;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).create().get();
        HttpReq.init(a);
        LastRsp.init(a);
    }

    @Test
    public void namesFollowTheLanguageAndOutOfRangeGivesDashAndZero() {
        Dropdowns.init(a);
        waitUntil("the dropdowns", Dropdowns::isDataLoaded);

        // These are initialised only after the dropdown data is in, because they read it when init
        // runs.
        ConsPeriods.init(a);
        Rateings.init(a);
        assertEquals(Arrays.asList("Inainte de 1800", "1800 - 1900", "Dupa 1900"), ConsPeriods.getNames());
        assertEquals(3, ConsPeriods.getId(2));
        assertEquals(4, Rateings.getId(1));
        assertEquals("-", ConsPeriods.getName(3));
        assertEquals(0, ConsPeriods.getId(-1));
        assertEquals("-", Rateings.getName(-1));
        assertEquals(0, Rateings.getId(2));

        // The language is read at init, so both lists are rebuilt after the change; AppTest's
        // cleanup sets it back to ro.
        Settings.setLangCode("en");
        ConsPeriods.init(a);
        Rateings.init(a);
        assertEquals("Before 1800", ConsPeriods.getName(0));
        assertEquals(Arrays.asList("At least 3 stars", "At least 4 stars"), Rateings.getNames());
    }

    @Test
    public void noDropdownDataGivesEmptyLists() {
        // No wait follows, so the lists are built before any answer arrives.
        Dropdowns.init(a);
        ConsPeriods.init(a);
        Rateings.init(a);

        assertTrue(ConsPeriods.getNames().isEmpty());
        assertTrue(Rateings.getNames().isEmpty());
        assertEquals("-", ConsPeriods.getName(0));
    }
}
