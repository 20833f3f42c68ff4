/*
 * Stand-in for the Google Maps marker options (see MapFragment).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position = null;
    private BitmapDescriptor icon = null;
    private String title = null;
    private String snippet = null;
    private float alpha = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getAlpha() {
        return alpha;
    }
}
