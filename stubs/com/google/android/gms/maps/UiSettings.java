package com.google.android.gms.maps;

/**
 * Stand-in for the map's UI settings: it keeps the compass flag.
 */
public class UiSettings {
    private boolean compassEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
