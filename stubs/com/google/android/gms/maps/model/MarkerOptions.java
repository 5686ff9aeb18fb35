package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker's options: only its position is kept, as nothing draws the title or icon.
 */
public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions title(String text) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        return this;
    }
}
