/*
 * Keeps the city list as an id plus English and Romanian names, seeded with seven built-in rows
 * and replaced by a downloaded JSON list when one is available. init stores the activity, resets
 * both lists and calls load. load adds the built-in rows, then parses JSON text cached in the
 * activity's preferences while that text is younger than the cache window, and otherwise fetches
 * it, retrying every 2000 ms until the response parses to at least one row. The getters read the
 * downloaded list first and fall back to the built-in one, picking the name language from
 * Settings.isEn() on each call.
 */
package ro.m.ghidurban.DB;

import a.HttpReq;
import a.HttpRsp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.m.ghidurban.Cfg;
import ro.m.ghidurban.Others.Settings;

public class Cities {
  /**
   * Read as a JSON array of objects with id, name_en and name_ro keys.
   */
  private static String dataUrl = "http://data.example/ghid_urban_ws/cities.php";
  /**
   * Built-in rows, used whenever the downloaded list has no row at the requested position.
   */
  private static ArrayList<CitiesDataRow> defaultData = null;
  /**
   * Downloaded rows; empty until the cache or a network response parses.
   */
  private static ArrayList<CitiesDataRow> data = null;
  private static Activity mainActivity = null;
  /**
   * Passed as the tag of every request this class makes.
   */
  private static Object reqObjTag = new Object();

  // --------------------------------------------------
  // Interface
  // --------------------------------------------------

  public static void init(Activity mainActivity) {
    // Both lists are recreated, so calling init again drops rows from an earlier load before
    // reloading.
    defaultData = new ArrayList<CitiesDataRow>();
    data = new ArrayList<CitiesDataRow>();
    Cities.mainActivity = mainActivity;
    load();
  }

  // --------------------------------------------------
  // Getters
  // --------------------------------------------------

  public static String getName(int pos) {
    String s;

    // Checks data first and then defaultData at the same index: with three downloaded rows, pos 5
    // gives defaultData row 5, "Iasi". A position outside both lists gives null.
    if (pos > -1 && pos < data.size()) {
      CitiesDataRow r = data.get(pos);
      s = (Settings.isEn()) ? r.name_en : r.name_ro;
    } else if (pos > -1 && pos < defaultData.size()) {
      CitiesDataRow r = defaultData.get(pos);
      s = (Settings.isEn()) ? r.name_en : r.name_ro;
    } else {
      s = null;
    }

    return s;
  }

  public static int getId(int pos) {
    int id;

    if (pos > -1 && pos < data.size()) {
      CitiesDataRow r = data.get(pos);
      id = r.id;
    } else if (pos > -1 && pos < defaultData.size()) {
      CitiesDataRow r = defaultData.get(pos);
      id = r.id;
    } else {
      // 0 marks a position outside both lists.
      id = 0;
    }

    return id;
  }

  public static ArrayList<String> getNames() {
    boolean isEn = Settings.isEn();
    int len = data.size();
    int defLen = defaultData.size();
    ArrayList<String> names;

    // All names come from one list: the downloaded one when it has any row, otherwise the built-in
    // one.
    if (len > 0) {
      names = new ArrayList<String>(len);

      for (int i = 0; i < len; i++) {
        CitiesDataRow r = data.get(i);
        names.add((isEn) ? r.name_en : r.name_ro);
      }

      return names;
    }

    names = new ArrayList<String>(defLen);

    for (int i = 0; i < defLen; i++) {
      CitiesDataRow r = defaultData.get(i);
      names.add((isEn) ? r.name_en : r.name_ro);
    }

    return names;
  }

  // --------------------------------------------------
  // Privates
  // --------------------------------------------------

  private static void load() {
    try {
      defaultData.add(new CitiesDataRow(1, "Bucharest", "Bucuresti"));
      defaultData.add(new CitiesDataRow(2, "Brasov", "Brasov"));
      defaultData.add(new CitiesDataRow(3, "Cluj", "Cluj"));
      defaultData.add(new CitiesDataRow(4, "Constanta", "Constanta"));
      defaultData.add(new CitiesDataRow(5, "Timisoara", "Timisoara"));
      defaultData.add(new CitiesDataRow(6, "Iasi", "Iasi"));
      defaultData.add(new CitiesDataRow(7, "Craiova", "Craiova"));

      // With no saved time the default 0 makes the age equal to the current clock value, so a
      // first run goes to the network unless the cache window is at least that long.
      SharedPreferences p = mainActivity.getPreferences(Context.MODE_PRIVATE);
      long saveTime = p.getLong("CitiesSaveTime", 0);
      long currTime = System.currentTimeMillis();

      // cached list is reused for one day
      if (currTime - saveTime < Cfg.citiesCacheSecs * 1000) {
        unserializeDataFromJSON(p.getString("Cities", ""));

        // Empty or unparsable cached text leaves data empty, so a download is started instead.
        if (data.size() == 0) {
          loadFromNetwork();
        }
      } else {
        loadFromNetwork();
      }
    } catch (Exception e) {}
  }

  private static void unserializeDataFromJSON(String text) {
    try {
      JSONArray arr = new JSONArray(text);
      int arrLen = arr.length();

      for (int i = 0; i < arrLen; i++) {
        JSONObject o = arr.getJSONObject(i);

        CitiesDataRow r = new CitiesDataRow();

        // Missing keys become id 0 and empty names instead of failing the row.
        r.id = o.optInt("id", 0);
        r.name_en = o.optString("name_en", "").trim();
        r.name_ro = o.optString("name_ro", "").trim();

        // Rows are appended, never replaced; each call site parses only while data is still empty.
        data.add(r);
      }
    } catch (JSONException e) {
    }
  }

  private static void loadFromNetwork() {
    HttpReq.get(dataUrl, reqObjTag, new HttpRsp() {
        public void onRsp(String text) {
          // A response that arrives after data is already filled is ignored, so a late reply
          // cannot add a second copy.
          if (data.size() == 0) {
            unserializeDataFromJSON(text);

            if (data.size() > 0) {
              // Only text that produced rows is cached, so a bad response never overwrites the
              // saved list.
              save(text);
            } else {
              // Schedules another attempt after 2000 ms; this repeats without limit until a
              // response yields rows.
              loadFromNetworkDelayed();
            }
          }
        }
      });
  }

  private static void loadFromNetworkDelayed() {
    // The Handler is tied to the looper of the thread that creates it, which is the thread running
    // onRsp.
    new Handler().postDelayed(new Runnable() {
        public void run() {
          loadFromNetwork();
        }
      }, 2000);
  }

  private static void save(String text) {
    SharedPreferences p = mainActivity.getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();

    e.putString("Cities", text);
    e.putLong("CitiesSaveTime", System.currentTimeMillis());
    // commit writes synchronously; the stored time lets the next load decide whether the cached
    // text is still fresh.
    e.commit();
  }
}
