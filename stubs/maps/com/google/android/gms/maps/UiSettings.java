// A small local stand-in for the Google Maps Android API (which needs Google Play services and a
// map renderer that cannot run here), not the real library. It holds only what the app calls.
package com.google.android.gms.maps;

public class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
