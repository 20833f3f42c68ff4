package a;

import ro.m.ghidurban.BuildConfig;

public class D {

    /**
     * This stays false until init runs, so logging is off before then.
     */
    public static boolean isDebug = false;

    /**
     * Takes the build's debug flag as the switch that L reads.
     */
    public static void init() {
        isDebug = BuildConfig.DEBUG;
    }

}
