package ro.m.ghidurban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ro.m.ghidurban.DB.INGCitiesDataRow;
import ro.m.ghidurban.DB.INGLocationsDataRow;
import ro.m.ghidurban.DB.XmlParser;

/** The offices feed's parser. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

    private static ArrayList<INGCitiesDataRow> parse(String cities) {
        ArrayList<INGCitiesDataRow> data = new ArrayList<INGCitiesDataRow>();
        new XmlParser().parse("<?xml version=\"1.0\"?>\n<locations>" + cities + "</locations>", data);
        return data;
    }

    @Test
    public void aLocationsFieldsAreRead() {
        ArrayList<INGCitiesDataRow> data = parse("<city id=\"1\" name=\"Iasi\" county=\"Iasi\"><note>x</note><location>"
                + "<name>A</name><extra><name>B</name></extra><tel_pf><tel>1</tel><other/><tel>2</tel></tel_pf><fax_pf></fax_pf>"
                + "<email/><retail><pf>1</pf><pfa>2</pfa></retail><atm><atm_24> 1 </atm_24><atm_euro>x</atm_euro></atm>"
                + "<map><latitude>47.1</latitude><longitude>n/a</longitude><zoom_level>15</zoom_level></map></location></city>");

        assertEquals(1, data.size());
        assertEquals("Iasi", data.get(0).name);
        INGLocationsDataRow l = data.get(0).locations.get(0);
        assertEquals("A", l.name);
        assertEquals("1; 2", l.phone_f);
        assertEquals("", l.fax_f);
        assertNull(l.phone_j);
        assertNull(l.email);
        assertTrue(l.retail_pf);
        assertFalse(l.retail_pfa);
        assertTrue(l.atm_24);
        assertFalse(l.atm_euro);
        assertEquals(47.1, l.map_latitude, 0);
        assertEquals(Double.MIN_VALUE, l.map_longitude, 0);
        assertEquals(15, l.map_zoom_level);
    }

    @Test
    public void aMalformedCityIsDroppedAndTheCitiesBeforeItKept() {
        ArrayList<INGCitiesDataRow> data = parse("<city name=\"Arad\"><location><name>A</name></location></city>"
                + "<city name=\"Bad\"><location><name>B<b/></name></location></city><city name=\"Cluj\"></city>");

        assertEquals(1, data.size());
        assertEquals("Arad", data.get(0).name);
    }
}
