package a;

import android.util.Log;

public class L {

    /**
     * All lines share one tag, so the app's output can be filtered on it.
     */
    private static final String tag = "ghidurban";

    /**
     * Writes a debug log line, only while D says debug is on.
     */
    public static void trace(String s) {
        if (D.isDebug) { Log.d(tag, s); }
    }

}
