package com.google.android.gms.maps.model;

/**
 * Stand-in for the marker image factory.
 */
public class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    /**
     * Both factory methods ignore their argument and give a blank descriptor, unlike the real
     * factory.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
