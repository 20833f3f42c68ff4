/*
 * Stand-in for the Google Maps fragment (a renderer, not rebuilt here). It draws no map: its view
 * lists the markers by title, shows the info window view the app builds, and has a my-location
 * button. Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MapFragment extends Fragment {

    private GoogleMap map = null;
    private OnMapReadyCallback pendingCallback = null;

    public static MapFragment newInstance(GoogleMapOptions options) {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = inflater.getContext();
        FrameLayout root = new FrameLayout(c);
        root.setBackgroundColor(Color.rgb(229, 236, 218));

        LinearLayout markersView = new LinearLayout(c);
        markersView.setOrientation(LinearLayout.VERTICAL);
        root.addView(markersView);

        FrameLayout infoWindowView = new FrameLayout(c);
        root.addView(infoWindowView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button myLocationButton = new Button(c);
        myLocationButton.setText("My location");
        root.addView(myLocationButton, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        map = new GoogleMap(markersView, infoWindowView, myLocationButton);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (pendingCallback != null) {
            pendingCallback.onMapReady(map);
            pendingCallback = null;
        }
    }

    /**
     * Answers at once when the map view exists, else once it has been created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pendingCallback = callback;
        }
    }

    public GoogleMap getMap() {
        return map;
    }
}
