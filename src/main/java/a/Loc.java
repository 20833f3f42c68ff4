package a;

import android.location.Location;

import ro.m.ghidurban.Vars;

public class Loc {

    /**
     * Walking speed used for the time to arrive, about 4.8 km/h.
     */
    private static final int walkingMetersPerMinute = 80;

    /**
     * Distance in meters from the user location in Vars.
     */
    public static int calculateMetersDiff(double lat, double lng) {
        return calculateMetersDiff(Vars.userLat, Vars.userLng, lat, lng);
    }

    public static int calculateMetersDiff(double lat1, double lng1, double lat2, double lng2) {
        // distanceBetween writes the distance in meters into results[0]. Rounding turns, for
        // example, 12.6 m into 13.
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return Math.round(results[0]);
    }

    /**
     * Walking time from the user location, rounded up to whole minutes, e.g. 950 m gives "12 min".
     */
    public static String calculateTimeToArrive(double lat, double lng) {
        int meters = calculateMetersDiff(lat, lng);
        // This is ceiling division in integers: (950 + 79) / 80 = 12. Zero meters gives 0 min.
        int minutes = (meters + walkingMetersPerMinute - 1) / walkingMetersPerMinute;
        return minutes + " min";
    }

}
