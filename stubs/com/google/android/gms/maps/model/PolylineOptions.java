package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a line's options: its points, width and colour.
 */
public class PolylineOptions {
    final List<LatLng> points = new ArrayList<LatLng>();
    float width;
    int color;

    public PolylineOptions width(float lineWidth) {
        width = lineWidth;
        return this;
    }

    public PolylineOptions color(int lineColor) {
        color = lineColor;
        return this;
    }

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
