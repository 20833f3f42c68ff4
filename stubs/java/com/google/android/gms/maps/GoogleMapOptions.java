/*
 * Stand-in for the Google Maps options (see MapFragment): the stand-in draws no map, so the
 * options are taken and not used.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

    public GoogleMapOptions mapType(int mapType) {
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
        return this;
    }

    public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }
}
