package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings; nothing draws a compass.
 */
public class UiSettings {
    public void setCompassEnabled(boolean enabled) {
    }
}
