// A small local stand-in for the Google Maps Android API (which needs Google Play services and a
// map renderer that cannot run here), not the real library. It holds only what the app calls.
package com.google.android.gms.maps.model;

/**
 * A position in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
