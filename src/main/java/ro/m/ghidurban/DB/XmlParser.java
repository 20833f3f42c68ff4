/*
 * Parses an XML document of cities and their locations into INGCitiesDataRow objects and appends
 * them to a list the caller supplies. parse turns the string into a UTF-8 byte stream and hands
 * the pull parser to readLocations, which walks the root element. Each nested reader consumes its
 * element from start tag to matching end tag, so the enclosing loop's next() lands after it, and
 * elements no reader handles are passed to skip. The target list is held in a field between parse
 * and readCity, so one instance handles one parse at a time.
 */
package ro.m.ghidurban.DB;

import a.NumberParser;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

	/**
	 * A null namespace makes each require call match a tag by name without checking its namespace.
	 */
	private static final String ns = null;
	/**
	 * Set by parse and used by readCity to collect each finished city.
	 */
	private ArrayList<INGCitiesDataRow> data = null;

	public void parse(String xml, ArrayList<INGCitiesDataRow> data) {
		InputStream in = null;
		try {
			// The list must be stored before parsing starts so readCity can append to it.
			this.data = data;
			in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser determine the encoding from the stream.
			parser.setInput(in, null);
			// Moves to the root start tag, which readLocations requires to be locations.
			parser.nextTag();
			readLocations(parser);
		} catch (Exception e) {
			// Any error, including malformed XML, is only printed; cities completed before the
			// error stay in the list, because each is added only after its end tag has been read.
			e.printStackTrace();
		}
	}

	private void readLocations(XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "locations");
		// The loop ends at the end tag of locations, because every child start tag is fully
		// consumed by readCity or skip before next() is called again.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("city")) {
				readCity(parser);
			} else {
				skip(parser);
			}
		}
	}

	private void readCity(XmlPullParser parser) throws XmlPullParserException, IOException {
		INGCitiesDataRow city = new INGCitiesDataRow();
		parser.require(XmlPullParser.START_TAG, ns, "city");
		// Attributes must be read while the parser is still on the start tag; a missing attribute
		// gives null.
		city.id = parser.getAttributeValue(null, "id");
		city.name = parser.getAttributeValue(null, "name");
		city.county = parser.getAttributeValue(null, "county");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("location")) {
				readLocation(parser, city);
			} else {
				skip(parser);
			}
		}
		// A city is added even when it has no location children.
		data.add(city);
	}

	private void readLocation(XmlPullParser parser, INGCitiesDataRow city) throws XmlPullParserException, IOException {
		INGLocationsDataRow loc = new INGLocationsDataRow();
		parser.require(XmlPullParser.START_TAG, ns, "location");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Each recognised child sets one field or is handed to a sub-reader; if a tag repeats,
			// the last value wins, and fields whose tags never appear keep their initial values.
			String name = parser.getName();
			if (name.equals("name")) {
				loc.name = readTagText(parser, "name");
			} else if (name.equals("address")) {
				loc.address = readTagText(parser, "address");
			} else if (name.equals("tel_pf")) {
				// Phone and fax values come from repeated tel or fax children joined into one
				// string.
				loc.phone_f = readTagChildsText(parser, "tel_pf", "tel");
			} else if (name.equals("fax_pf")) {
				loc.fax_f = readTagChildsText(parser, "fax_pf", "fax");
			} else if (name.equals("tel_pj")) {
				loc.phone_j = readTagChildsText(parser, "tel_pj", "tel");
			} else if (name.equals("fax_pj")) {
				loc.fax_j = readTagChildsText(parser, "fax_pj", "fax");
			} else if (name.equals("email")) {
				loc.email = readTagText(parser, "email");
			} else if (name.equals("schedule")) {
				loc.schedule = readTagText(parser, "schedule");
			} else if (name.equals("retail")) {
				readRetail(parser, loc);
			} else if (name.equals("wholesale")) {
				readWholesale(parser, loc);
			} else if (name.equals("atm")) {
				readAtm(parser, loc);
			} else if (name.equals("map")) {
				readMap(parser, loc);
			} else if (name.equals("type")) {
				loc.type = readTagText(parser, "type");
			} else if (name.equals("id")) {
				loc.id = readTagText(parser, "id");
			} else {
				skip(parser);
			}
		}
		city.locations.add(loc);
	}

	private void readMap(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "map");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("latitude")) {
				// The element text, which is null for an empty element, is passed with
				// Double.MIN_VALUE, or Integer.MIN_VALUE for zoom, as the second argument.
				loc.map_latitude = NumberParser.parseToDouble(readTagText(parser, "latitude"), Double.MIN_VALUE);
			} else if (name.equals("longitude")) {
				loc.map_longitude = NumberParser.parseToDouble(readTagText(parser, "longitude"), Double.MIN_VALUE);
			} else if (name.equals("zoom_level")) {
				loc.map_zoom_level = NumberParser.parseToInt(readTagText(parser, "zoom_level"), Integer.MIN_VALUE);
			} else {
				skip(parser);
			}
		}
	}

	private void readRetail(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "retail");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("pf")) {
				// A flag is true only when the parsed integer equals 1: text 1 gives true, text 2
				// or 0 gives false; 0 is passed as the second argument, so that result also gives
				// false.
				loc.retail_pf = (NumberParser.parseToInt(readTagText(parser, "pf"), 0) == 1);
			} else if (name.equals("pfa")) {
				loc.retail_pfa = (NumberParser.parseToInt(readTagText(parser, "pfa"), 0) == 1);
			} else {
				skip(parser);
			}
		}
	}

	private void readWholesale(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "wholesale");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("corporate")) {
				loc.wholesale_corp = (NumberParser.parseToInt(readTagText(parser, "corporate"), 0) == 1);
			} else if (name.equals("imm")) {
				loc.wholesale_imm = (NumberParser.parseToInt(readTagText(parser, "imm"), 0) == 1);
			} else {
				skip(parser);
			}
		}
	}

	private void readSelfBank(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "self_bank");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("self_bank")) {
				loc.self_bank = (NumberParser.parseToInt(readTagText(parser, "self_bank"), 0) == 1);
			} else {
				skip(parser);
			}
		}
	}

	private void readCasierie(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "casierie");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("casierie")) {
				loc.casierie = (NumberParser.parseToInt(readTagText(parser, "casierie"), 0) == 1);
			} else {
				skip(parser);
			}
		}
	}

	private void readAtm(XmlPullParser parser, INGLocationsDataRow loc) throws XmlPullParserException, IOException {
		parser.require(XmlPullParser.START_TAG, ns, "atm");
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("atm_24")) {
				loc.atm_24 = (NumberParser.parseToInt(readTagText(parser, "atm_24"), 0) == 1);
			} else if (name.equals("atm_ron")) {
				loc.atm_ron = (NumberParser.parseToInt(readTagText(parser, "atm_ron"), 0) == 1);
			} else if (name.equals("atm_euro")) {
				loc.atm_euro = (NumberParser.parseToInt(readTagText(parser, "atm_euro"), 0) == 1);
			} else {
				skip(parser);
			}
		}
	}

	/**
	 * Joins the text of each childTagName child in order with a semicolon and space, so tel
	 * children 021 and 022 give 021; 022. Other children are skipped, and with no text-bearing
	 * children the result is the empty string, never null.
	 */
	private String readTagChildsText(XmlPullParser parser, String tagName, String childTagName) throws XmlPullParserException, IOException {
		int childCount = 0;
		StringBuilder text = new StringBuilder();
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals(childTagName)) {
				// A child with no text, for which readTagText returns null, adds nothing.
				String childText = readTagText(parser, childTagName);
				if (childText != null) {
					// The separator goes before every piece but the first, which childCount
					// tracks.
					if (childCount > 0) {
						text.append("; ");
					}
					text.append(childText);
					childCount++;
				}
			} else {
				skip(parser);
			}
		}
		return text.toString();
	}

	/**
	 * Returns the element's text and leaves the parser on its end tag. An empty element yields
	 * END_TAG at once and returns null; an element holding a child element fails the final require
	 * with an exception.
	 */
	private String readTagText(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException {
		String dest = null;
		parser.require(XmlPullParser.START_TAG, ns, tagName);
		if (parser.next() == XmlPullParser.TEXT) {
			dest = parser.getText();
			// Steps from the text to the next tag, skipping whitespace; the require below then
			// checks that it is this element's end tag.
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ns, tagName);
		return dest;
	}

	/**
	 * Consumes the current element and all its descendants, leaving the parser on its end tag so
	 * the caller's next() moves past it. Depth counts open tags: for <a><b/></a> it goes 1, then 2
	 * on b, 1 on b's end, 0 on a's end; text events leave it unchanged.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must be called while on a start tag.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}

}
