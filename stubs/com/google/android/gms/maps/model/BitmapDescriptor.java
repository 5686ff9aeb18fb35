package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker image: a resource id, or 0 with the hue of a default marker.
 */
public class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
