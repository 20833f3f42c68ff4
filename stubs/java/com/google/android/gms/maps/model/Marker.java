/*
 * Stand-in for the Google Maps marker (see MapFragment).
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final String id;
    private final MarkerOptions options;
    private final GoogleMap map;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.options = options;
        this.map = map;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
