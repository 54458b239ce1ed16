// Stand-in for com.google.android.gms.maps.model.LatLngBounds: nothing reads the bounds, so its Builder
// takes the points and keeps none.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }

    public static final class Builder {
        public Builder include(LatLng point) {
            return this;
        }
    }
}
