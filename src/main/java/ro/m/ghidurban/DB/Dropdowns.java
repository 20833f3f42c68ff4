/*
 * Downloads one block of text and keeps it unparsed, so ConsPeriods and Rateings can read it
 * through getData. init clears the text and starts a request. A null response schedules another
 * attempt 2000 ms later, and this repeats until text arrives.
 */
package ro.m.ghidurban.DB;

import a.HttpReq;
import a.HttpRsp;

import android.app.Activity;
import android.os.Handler;

public class Dropdowns {
  private static String dataUrl = "http://data.example/ghid_urban_ws/dropdown.php";
  private static Activity mainActivity = null;
  private static Object reqObjTag = new Object();
  /**
   * Null until a response arrives.
   */
  private static String data = null;

  // --------------------------------------------------
  // Interface
  // --------------------------------------------------

  public static void init(Activity mainActivity) {
    Dropdowns.mainActivity = mainActivity;
    // Cleared first so that isDataLoaded reports false until the new response arrives.
    data = null;
    loadFromNetwork();
  }

  public static boolean isDataLoaded() {
    return data != null;
  }

  // --------------------------------------------------
  // Getters
  // --------------------------------------------------

  public static String getData() {
    return data;
  }

  // --------------------------------------------------
  // Privates
  // --------------------------------------------------

  private static void loadFromNetwork() {
    HttpReq.get(dataUrl, reqObjTag, new HttpRsp() {
        public void onRsp(String text) {
          if (text == null) {
            // Retries without limit; only a non-null response ends the chain.
            loadFromNetworkDelayed();
          } else {
            data = text;
          }
        }
      });
  }

  private static void loadFromNetworkDelayed() {
    new Handler().postDelayed(new Runnable() {
        public void run() {
          loadFromNetwork();
        }
      }, 2000);
  }
}
