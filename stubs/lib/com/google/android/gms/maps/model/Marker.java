// Stand-in for com.google.android.gms.maps.model.Marker: a marker kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    public final MarkerOptions options;

    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
