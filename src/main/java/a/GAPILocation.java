/*
 * Registers itself with every enabled provider in start and passes each fix on to a
 * GAPILocationEventsListener. The isConnected flag is reset on each start and decides whether a
 * fix is reported as the first one or as a change. stop unregisters it from all providers.
 */
package a;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import ro.m.ghidurban.Cfg;

/**
 * User location from the platform providers. The first fix after start goes to onConnected, later
 * ones to onLocationChanged; with location off, onConnected gets Cfg's disabled-location marker.
 */
public class GAPILocation implements LocationListener {

    private static final long updateIntervalMillis = 10000;
    private static final float updateMinMeters = 10;
    /**
     * GPS is asked before the network provider, so when both hold a last known fix, the GPS one is
     * reported first and the network one is skipped.
     */
    private static final String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private LocationManager locationManager;
    private GAPILocationEventsListener listener;
    private boolean isConnected = false;

    public GAPILocation(Activity activity, GAPILocationEventsListener listener) {
        this.listener = listener;
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        isConnected = false;
        boolean isEnabled = false;
        try {
            for (String p : providers) {
                if (locationManager.isProviderEnabled(p)) {
                    isEnabled = true;
                    // Asks for updates no more often than every 10 s and 10 m apart.
                    locationManager.requestLocationUpdates(p, updateIntervalMillis, updateMinMeters, this);
                    Location last = locationManager.getLastKnownLocation(p);
                    // A cached fix is reported at once through the same path as live fixes, so it
                    // becomes the onConnected point.
                    if (last != null && !isConnected) { onLocationChanged(last); }
                }
            }
        } catch (SecurityException e) {
            // Without the location permission the calls throw; this counts as location off, so the
            // listener still gets the fallback point.
            isEnabled = false;
        }
        if (!isEnabled) {
            listener.onConnected(Cfg.disabledLocationDefaultLat, Cfg.disabledLocationDefaultLng);
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (isConnected) {
            listener.onLocationChanged(location.getLatitude(), location.getLongitude());
        } else {
            isConnected = true;
            listener.onConnected(location.getLatitude(), location.getLongitude());
        }
    }

}
