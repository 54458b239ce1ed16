// Stand-in for com.google.android.gms.maps.model.LatLngBounds: its Builder widens the box to each point
// included.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    private LatLngBounds() {
    }

    public static final class Builder {
        double south = Double.POSITIVE_INFINITY;
        double north = Double.NEGATIVE_INFINITY;
        double west = Double.POSITIVE_INFINITY;
        double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }
    }
}
