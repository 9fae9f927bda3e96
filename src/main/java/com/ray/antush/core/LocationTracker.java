/*
 * Holds the phone's newest known position, read as "latitude,longitude" text. The text is empty
 * until a fix is known. init creates the single tracker for the application context and calls
 * start. start returns at once without a location service or location permission. Otherwise it
 * takes the newest last-known fix across enabled providers and, if not already listening,
 * registers for updates on one provider. The first update replaces the fix and unregisters, so
 * each start yields at most one fresh fix.
 */
package com.ray.antush.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.ray.antush.utils.Trace;

import java.util.Locale;

/**
 * Keeps the last known position of the phone, handed out as "latitude,longitude" (empty when
 * unknown or when the app may not read the location). start() asks the system for one fresh fix.
 */
public class LocationTracker implements LocationListener {

    private static LocationTracker tracker;

    private final Context context;
    private final LocationManager locationManager;
    private Location lastLocation;
    private boolean isListening;

    private LocationTracker(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized void init(Context context) {
        // A tracker is rebuilt only when the application context differs. Either way start runs on
        // every init, which may request a fresh fix.
        if (tracker == null || tracker.context != context.getApplicationContext()) {
            tracker = new LocationTracker(context);
        }
        tracker.start();
    }

    public static LocationTracker getInstance() {
        return tracker;
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the newest last-known fix and listens until the next fix arrives.
     */
    public void start() {
        if (locationManager == null || !hasPermission()) {
            return;
        }
        try {
            // Keeps whichever fix has the latest time. For example, a network fix from 10 s ago
            // beats a GPS fix from 5 min ago.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
            if (!isListening) {
                // Prefers the network provider and falls back to GPS. If GPS is off too, nothing
                // is registered and isListening stays false, so a later start tries again.
                String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
                if (locationManager.isProviderEnabled(provider)) {
                    // Zero interval and distance ask for the next fix as soon as possible.
                    // Callbacks arrive on the main thread.
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                    isListening = true;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Trace.e("location: " + e.getMessage());
        }
    }

    private void stop() {
        if (isListening) {
            locationManager.removeUpdates(this);
            isListening = false;
        }
    }

    public String getLocation() {
        // Read once into a local, so both coordinates come from the same fix.
        Location location = lastLocation;
        if (location == null) {
            return "";
        }
        // Locale.US keeps a dot as decimal mark. For example, 31.2304 and 121.4737 give
        // "31.230400,121.473700".
        return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps this fix and stops listening after one update.
        lastLocation = location;
        stop();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
