// Stand-in for Google Play services' fused location provider: hands each request on to the
// LocationManager of the client's context (GPS provider) and each fix back to the listener.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

    /** As in Play services, updates need a location permission. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager lm = locationManager(client);
        Context context = client.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("location updates need ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // The same listener keeps its framework listener, so asking again replaces the request.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0,
                listeners.computeIfAbsent(listener, l -> l::onLocationChanged));
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        LocationManager lm = locationManager(client);
        android.location.LocationListener framework = listeners.remove(listener);
        if (framework != null) {
            lm.removeUpdates(framework);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
