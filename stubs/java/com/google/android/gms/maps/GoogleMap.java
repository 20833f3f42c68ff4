/*
 * Stand-in for the Google Maps map (see MapFragment). It keeps the markers and the camera, lists
 * each marker by its title (a tap shows its info window), shows an info window with the view the
 * app's InfoWindowAdapter builds, and passes clicks on it and on the my-location button to the
 * app's listeners.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final LinearLayout markersView;
    private final FrameLayout infoWindowView;
    private final View myLocationButton;
    private int markersCount = 0;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter infoWindowAdapter = null;
    private OnInfoWindowClickListener onInfoWindowClickListener = null;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener = null;

    GoogleMap(LinearLayout markersView, FrameLayout infoWindowView, View myLocationButton) {
        this.markersView = markersView;
        this.infoWindowView = infoWindowView;
        this.myLocationButton = myLocationButton;
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (onMyLocationButtonClickListener != null) {
                    onMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
    }

    /** As on the real map, the my-location layer needs a location permission. */
    public final void setMyLocationEnabled(boolean enabled) {
        Context c = myLocationButton.getContext();
        if (enabled && c.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && c.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public final void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void clear() {
        markersView.removeAllViews();
        infoWindowView.removeAllViews();
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker m = new Marker("m" + markersCount++, options, this);
        TextView label = new TextView(markersView.getContext());
        label.setText(options.getTitle());
        label.setTextColor(Color.BLACK);
        label.setAlpha(options.getAlpha());
        if (options.getIcon() != null) {
            options.getIcon().applyTo(label);
        }
        label.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m.showInfoWindow();
            }
        });
        markersView.addView(label);
        return m;
    }

    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Called by Marker.showInfoWindow: the adapter's window, else its contents.
     */
    public final void showInfoWindow(final Marker m) {
        View v = infoWindowAdapter.getInfoWindow(m);
        if (v == null) {
            v = infoWindowAdapter.getInfoContents(m);
        }
        v.setBackgroundColor(Color.WHITE);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(m);
                }
            }
        });
        infoWindowView.removeAllViews();
        infoWindowView.addView(v);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
