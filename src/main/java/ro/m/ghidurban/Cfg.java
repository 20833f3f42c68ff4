/*
 * Compile-time configuration: service endpoints, a proxy switch, cache lifetimes in seconds and
 * fallback coordinates. Only isRunningInEmulator can change at run time.
 */
package ro.m.ghidurban;

public class Cfg {

    public static final boolean useProxy = false;
    public static final String proxyUrl = "http://203.0.113.4:8888/proxy/";
    private static final int oneDaySecs = 86400;

    public static boolean isRunningInEmulator = false;
    public static final String appVersion = "1.0.0";
    public static final String apiPrefixUrl = "http://ws.example/ghid_urban_ws/";
    /**
     * Three days is 3 × 86400 = 259200 s, cities keep one day, and search results keep seven
     * (604800 s).
     */
    public static final long lastRspCacheSecs = 3 * oneDaySecs;
    public static final long citiesCacheSecs = oneDaySecs;
    public static final long searchCacheSecs = 7 * oneDaySecs;

    public static final String missingPhotoUrl = "http://ws.example/ghid_urban_ws/default_picture/default_picture.png";

    public static final double disabledLocationDefaultLat = 0.000111;
    public static final double disabledLocationDefaultLng = 0.000111;

}
