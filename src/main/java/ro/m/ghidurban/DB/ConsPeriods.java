/*
 * Holds id and name pairs taken from the "perioade" array of the JSON text that Dropdowns has
 * already fetched. init resets the list and parses at once, so rows appear only if Dropdowns holds
 * its text at that moment; otherwise the list stays empty until init runs again. The getters map a
 * list position to a name or id and return "-" or 0 when the position is out of range.
 */
package ro.m.ghidurban.DB;

import android.app.Activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.m.ghidurban.Others.Settings;

public class ConsPeriods {
  private static ArrayList<ConsPeriodsDataRow> data = null;
  private static Activity mainActivity = null;

  // --------------------------------------------------
  // Interface
  // --------------------------------------------------

  public static void init(Activity mainActivity) {
    // Recreated on each init, so a reload replaces the old rows instead of adding to them.
    data = new ArrayList<ConsPeriodsDataRow>();
    ConsPeriods.mainActivity = mainActivity;
    load();
  }

  // --------------------------------------------------
  // Getters
  // --------------------------------------------------

  public static String getName(int pos) {
    String name;

    if (pos > -1 && pos < data.size()) {
      ConsPeriodsDataRow r = data.get(pos);
      name = r.name;
    } else {
      name = "-";
    }

    return name;
  }

  public static int getId(int pos) {
    int id;

    if (pos > -1 && pos < data.size()) {
      ConsPeriodsDataRow r = data.get(pos);
      id = r.id;
    } else {
      id = 0;
    }

    return id;
  }

  public static ArrayList<String> getNames() {
    int len = data.size();
    ArrayList<String> names;

    if (len > 0) {
      names = new ArrayList<String>(len);

      for (int i = 0; i < len; i++) {
        ConsPeriodsDataRow r = data.get(i);
        names.add(r.name);
      }

      return names;
    }

    // Returns an empty list, never null, when nothing parsed.
    names = new ArrayList<String>(0);

    return names;
  }

  // --------------------------------------------------
  // Privates
  // --------------------------------------------------

  private static void load() {
    try {
      String jsonText = Dropdowns.getData();
      unserializeDataFromJSON(jsonText);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void unserializeDataFromJSON(String text) {
    try {
      // Null or malformed text stops the parse here, and the exception is caught either here or in
      // load, so the list stays empty.
      JSONArray arr = new JSONObject(text).getJSONArray("perioade");
      int arrLen = arr.length();

      for (int i = 0; i < arrLen; i++) {
        JSONObject o = arr.getJSONObject(i);
        ConsPeriodsDataRow r = new ConsPeriodsDataRow();

        r.id = o.optInt("valoare", 0);
        // The key is "name_" plus the language code at parse time, so a later language change has
        // no effect until init runs again.
        r.name = o.optString("name_" + Settings.getLangCode(), "").trim();

        data.add(r);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
