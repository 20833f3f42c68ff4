/*
 * Receives coordinates from GAPILocation: onConnected for the first fix or the fallback point
 * after a start, onLocationChanged for later fixes.
 */
package a;

public interface GAPILocationEventsListener {

    public void onConnected(double lat, double lng);

    public void onLocationChanged(double lat, double lng);

}
