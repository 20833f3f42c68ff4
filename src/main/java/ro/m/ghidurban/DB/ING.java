/*
 * Downloads an XML list of cities and their locations, parses it on a background thread into data,
 * and then sets isDataLoaded; every query returns an empty list until that flag is set.
 * getCitiesNames builds, once, a case-insensitively sorted list of city names and the
 * citiesOrdered table, which maps each sorted position back to the city's index in data. Because
 * of this, getLocationsByCityPos works only after getCitiesNames has run. getLocationsByGPSCoord
 * scans every location, keeps those closer than a configured distance and sorts them nearest
 * first.
 */
package ro.m.ghidurban.DB;

import a.HttpReq;
import a.HttpRsp;
import a.L;
import a.Loc;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ro.m.ghidurban.Vars;

public class ING {
  /**
   * Set on the first init and cleared only when the download returns null text.
   */
  private static boolean isInited = false;
  private static Activity mainActivity = null;
  private static Object reqObjTag = new Object();
  private static String dataUrl = "http://data.example/ing-povesteurbana/offices-selected.xml";
  private static ArrayList<INGCitiesDataRow> data = new ArrayList<INGCitiesDataRow>();
  // Volatile, as it is set on the parsing thread after the list is filled and read on the UI
  // thread before the list.
  private static volatile boolean isDataLoaded = false;
  /**
   * Built lazily by getCitiesNames and null before that.
   */
  private static ArrayList<INGCitiesOrderedDataRow> citiesOrdered = null;
  private static ArrayList<String> citiesNames = null;

  // --------------------------------------------------
  // Interface
  // --------------------------------------------------

  public static void init(Activity mainActivity) {
    // Guarded so that repeated init calls issue only one download; a failed one lets the next
    // call try again.
    if (!isInited) {
      isInited = true;
      ING.mainActivity = mainActivity;
      load();
    }
  }

  public static boolean isDataLoaded() {
    return isDataLoaded;
  }

  public static ArrayList<String> getCitiesNames() {
    if (!isDataLoaded) {
      return new ArrayList<String>();
    }

    // Built only on the first call after loading; later calls return the same list object.
    if (citiesNames == null) {
      final int len = data.size();
      citiesNames = new ArrayList<String>(len);
      citiesOrdered = new ArrayList<INGCitiesOrderedDataRow>(len);

      for (int i = 0; i < len; i++) {
        INGCitiesDataRow r = data.get(i);
        // Pairs each name with its index in data, so sorting keeps the link back to the row.
        citiesOrdered.add(new INGCitiesOrderedDataRow(r.name, i));
      }

      Collections.sort(citiesOrdered, new Comparator<INGCitiesOrderedDataRow>() {
          public int compare(INGCitiesOrderedDataRow o1, INGCitiesOrderedDataRow o2) {
            // Case is ignored, so "arad" sorts before "Brasov".
            return o1.name.compareToIgnoreCase(o2.name);
          }
        });

      for (int i = 0; i < len; i++) {
        INGCitiesOrderedDataRow r = citiesOrdered.get(i);
        citiesNames.add(r.name);
      }
    }

    return citiesNames;
  }

  public static ArrayList<INGLocationsDataRow> getLocationsByCityPos(int cityPos) {
    if (!isDataLoaded) {
      return new ArrayList<INGLocationsDataRow>();
    }

    try {
      // Throws when getCitiesNames has not run yet (citiesOrdered is null) or when cityPos is out
      // of range, and the catch then returns an empty list. On success the caller gets the row's
      // own locations list, not a copy.
      int pos = citiesOrdered.get(cityPos).pos;
      return data.get(pos).locations;
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<INGLocationsDataRow>();
    }
  }

  public static ArrayList<INGLocationsDataRow> getLocationsByGPSCoord(double lati, double longi) {
    if (!isDataLoaded) {
      return new ArrayList<INGLocationsDataRow>();
    }

    try {
      long begTime = System.currentTimeMillis();
      int dataSize = data.size();
      INGLocationsDataRow l;
      int metersDist;

      ArrayList<INGLocationsDataRow> result = new ArrayList<INGLocationsDataRow>();

      for (int i = 0; i < dataSize; i++) {
        ArrayList<INGLocationsDataRow> locations = data.get(i).locations;
        int locSize = locations.size();

        for (int j = 0; j < locSize; j++) {
          l = locations.get(j);
          // Distance in meters, computed by Loc.calculateMetersDiff from the location's
          // coordinates.
          metersDist = Loc.calculateMetersDiff(l.map_latitude, l.map_longitude);

          if (metersDist < Vars.ingMetersArroundUserLocation) {
            // The distance is written onto the shared row, so every holder of that row sees it,
            // and the next call overwrites it.
            l.calculatedMetersDistance = metersDist;
            result.add(l);
          }
        }
      }

      Collections.sort(result, new Comparator<INGLocationsDataRow>() {
          public int compare(INGLocationsDataRow l1, INGLocationsDataRow l2) {
            // Only the sign of the difference is used: 120 and 300 give -180, which returns -1.
            int diff = l1.calculatedMetersDistance - l2.calculatedMetersDistance;

            return (diff == 0) ? 0 : ((diff < 0) ? -1 : 1);
          }
        });

      long endTime = System.currentTimeMillis();
      L.trace("time = " + (endTime - begTime));

      return result;
    } catch (Exception e) {
      e.printStackTrace();
      return new ArrayList<INGLocationsDataRow>();
    }
  }

  // --------------------------------------------------
  // Privates
  // --------------------------------------------------

  private static void load() {
    try {
      loadFromNetwork();
    } catch (Exception e) {
    }
  }

  private static void build(final String text) {
    if (text != null) {
      try {
        // parse in the background; data counts as loaded even if parsing fails
        new Thread() {
            public void run() {
              try {
                long begTime = System.currentTimeMillis();
                new XmlParser().parse(text, data);
                long endTime = System.currentTimeMillis();
                L.trace("xmlParser time = " + (endTime - begTime));
              } catch (Exception e) {
              }

              isDataLoaded = true;
            }
          }.start();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Null text clears isInited so a later init call can download again; nothing retries by
      // itself.
      isInited = false;
    }
  }

  private static void loadFromNetwork() {
    HttpReq.get(dataUrl, reqObjTag, new HttpRsp() {
        public void onRsp(String text) {
          build(text);
        }
      });
  }
}
