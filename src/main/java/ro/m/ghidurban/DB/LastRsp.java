/*
 * Caches response text per URL in the activity's preferences along with its save time, and returns
 * it only while it is younger than an expiry, which defaults to Cfg.lastRspCacheSecs. init must
 * run before set or get, because both reach preferences through the stored activity.
 */
package ro.m.ghidurban.DB;

import a.NumberParser;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import ro.m.ghidurban.Cfg;

public class LastRsp {
  private static Activity mainActivity = null;
  private static long lastRspExpireMillis = 0;

  // --------------------------------------------------
  // Interface
  // --------------------------------------------------

  public static void init(Activity mainActivity) {
    LastRsp.mainActivity = mainActivity;
    lastRspExpireMillis = Cfg.lastRspCacheSecs * 1000;
  }

  // --------------------------------------------------
  // Setter
  // --------------------------------------------------

  public static void set(String url, String text) {
    long time = System.currentTimeMillis();
    SharedPreferences p = mainActivity.getPreferences(Context.MODE_PRIVATE);
    SharedPreferences.Editor e = p.edit();

    // stored as "<save time>\n<value>"
    e.putString("LRS_" + url, time + "\n" + text);
    // apply writes asynchronously, unlike commit.
    e.apply();
  }

  // --------------------------------------------------
  // Getter
  // --------------------------------------------------

  public static String get(String url) {
    return get(url, lastRspExpireMillis);
  }

  public static String get(String url, long expireMillis) {
    SharedPreferences p = mainActivity.getPreferences(Context.MODE_PRIVATE);

    String r = null;
    String s = p.getString("LRS_" + url, null);

    if (s != null) {
      int i = s.indexOf('\n');

      // Needs more than five characters before the first newline, and a missing or shorter prefix
      // yields null. Example: "1000000\nabc" has its newline at index 7, so the time is 1000000
      // and "abc" is returned while fresh.
      if (i > 5) {
        // An unparsable time becomes 0, which makes the entry as old as the clock and so expired
        // for any shorter expiry.
        long putTime = NumberParser.parseToLong(s.substring(0, i), 0);
        long nowTime = System.currentTimeMillis();
        long diff = nowTime - putTime;

        if (diff < expireMillis) {
          r = s.substring(i + 1);
        }
      }
    }

    return r;
  }
}
