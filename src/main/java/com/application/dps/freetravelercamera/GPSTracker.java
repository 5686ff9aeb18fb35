package com.application.dps.freetravelercamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Reads the device position from the GPS provider, or the network provider when GPS is off.
 * canGetLocation tells whether either is enabled.
 */
public class GPSTracker implements LocationListener {

    private final LocationManager locationManager;
    private final String provider;
    public boolean canGetLocation;
    public Location location;

    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            provider = null;
        }
        canGetLocation = provider != null;
    }

    /**
     * Asks the provider for one fresh update and takes its last known fix; null when no provider
     * is enabled or it has no fix yet.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        if (canGetLocation) {
            locationManager.requestSingleUpdate(provider, this, null);
            location = locationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }
}
