// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (play-services-maps is served only
// AndroidX-based, which doesn't fit the support-library era).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
