/*
 * App-wide utilities: a click debouncer, a locale switch driven by Settings, and an API-level
 * check.
 */
package a;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Date;
import java.util.Locale;

import ro.m.ghidurban.Others.Settings;

public class U {

    private static long lastClickTime=0;

    /**
     * A click is allowed only if more than 500 ms passed since the last allowed one, and rejected
     * clicks don't move the timestamp, so clicks at 1000, 1300 and 1501 ms yield true, false,
     * true.
     */
    public static synchronized boolean isClickPermited() {
        long now=new Date().getTime();
        if (now-lastClickTime>500) {
            lastClickTime=now;
            return true;
        } else { return false; }
    }


    public static void setupLocale(Resources res){
        L.trace("isEn = "+Settings.isEn());
        Locale loc = null;
        if ( Settings.isEn() ) { loc = new Locale("en","US"); }
        else { loc = new Locale("ro","RO"); }

        // Both the default locale and the resources configuration change, so default formatting
        // and resource lookup agree.
        Locale.setDefault(loc);

        Configuration conf = new Configuration();
        conf.locale = loc;

        res.updateConfiguration(conf,null);
    }

    public static boolean isAndroid4Up(){
        return Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
