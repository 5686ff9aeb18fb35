package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker image; nothing draws it.
 */
public class BitmapDescriptor {
}
