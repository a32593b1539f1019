// A small local stand-in for the Google Maps Android API (which needs Google Play services and a
// map renderer that cannot run here), not the real library. It holds only what the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move to a target at a zoom level; made by CameraUpdateFactory.
 */
public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
