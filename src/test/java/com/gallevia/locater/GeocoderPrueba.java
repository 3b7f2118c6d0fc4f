/*
 * Stands in for the phone's geocoder during Robolectric tests. Lookups by coordinates or by text
 * are answered only from the static list that a test fills, and the list is emptied between tests.
 */
package com.gallevia.locater;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/** The phone's geocoding service: it knows the test's addresses and nothing else. */
@Implements(Geocoder.class)
public class GeocoderPrueba {
    /**
     * Shared by every test in the run, so anything added here stays until the resetter clears it.
     */
    static final List<Address> direcciones = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // Keeps addresses within 0.01 degrees in both latitude and longitude, stopping at
        // maxResults; a tap at 40.4151 against a stored 40.415 differs by 0.0001 and matches.
        List<Address> cerca = new ArrayList<>();
        for (Address a : direcciones) {
            if (cerca.size() < maxResults && Math.abs(a.getLatitude() - latitude) < 0.01 && Math.abs(a.getLongitude() - longitude) < 0.01) {
                cerca.add(a);
            }
        }
        return cerca;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Matching is a case-sensitive substring of the first address line, so "Calle Mayor" finds
        // "Calle Mayor 1" and "Atlantis" finds nothing, giving an empty list rather than null.
        List<Address> halladas = new ArrayList<>();
        for (Address a : direcciones) {
            if (halladas.size() < maxResults && a.getAddressLine(0).contains(locationName)) {
                halladas.add(a);
            }
        }
        return halladas;
    }

    /**
     * Robolectric calls this between tests, so addresses from one test never answer another.
     */
    @Resetter
    public static void reset() {
        direcciones.clear();
    }
}
