// Stand-in for Google Play services' FusedLocationProviderApi, served by Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER
    };

    private final Map<LocationListener, List<android.location.LocationListener>> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * The newest last known location of the GPS, network and fused providers, or null when none
     * has one.
     */
    public Location getLastLocation(GoogleApiClient client) {
        // Nothing checks that the client is connected; the real API throws IllegalStateException
        // for an unconnected client, here and in both methods below.
        LocationManager locationManager = locationManager(client);
        Location best = null;
        for (String provider : providers(locationManager)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Registers with every GPS, network and fused provider the device has, on the main looper, so a
     * fix from any of them reaches the listener.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager locationManager = locationManager(client);
        List<android.location.LocationListener> forwarders = new ArrayList<>();
        for (String provider : providers(locationManager)) {
            android.location.LocationListener forwarder = new Forwarder(listener);
            // Only fastestInterval reaches LocationManager, as the minimum time between fixes;
            // interval and priority are ignored, so every provider reports whatever accuracy was
            // asked.
            locationManager.requestLocationUpdates(provider, request.fastestInterval, 0f, forwarder, Looper.getMainLooper());
            forwarders.add(forwarder);
        }
        registrations.put(listener, forwarders);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> forwarders = registrations.remove(listener);
        if (forwarders != null) {
            LocationManager locationManager = locationManager(client);
            for (android.location.LocationListener forwarder : forwarders) {
                locationManager.removeUpdates(forwarder);
            }
        }
    }

    private static class Forwarder implements android.location.LocationListener {

        private final LocationListener listener;

        Forwarder(LocationListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(Location location) {
            listener.onLocationChanged(location);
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

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private static List<String> providers(LocationManager locationManager) {
        List<String> all = locationManager.getAllProviders();
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            if (all.contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }
}
