package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for a marker on the map stand-in; remove() takes it off that map.
 */
public class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        map.remove(this);
    }
}
