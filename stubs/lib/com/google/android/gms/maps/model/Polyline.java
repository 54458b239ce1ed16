// Stand-in for com.google.android.gms.maps.model.Polyline: a line kept by the GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Polyline {
    public final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }
}
