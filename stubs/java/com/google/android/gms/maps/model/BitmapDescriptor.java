/*
 * Stand-in for the Google Maps marker icon (see MapFragment): a drawable, or a default pin's hue,
 * shown beside the marker's title.
 */
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.widget.TextView;

public final class BitmapDescriptor {

    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    public void applyTo(TextView label) {
        if (resourceId != 0) {
            label.setCompoundDrawablesWithIntrinsicBounds(resourceId, 0, 0, 0);
        } else {
            label.setBackgroundColor(Color.HSVToColor(new float[] { hue, 1f, 1f }));
        }
    }
}
