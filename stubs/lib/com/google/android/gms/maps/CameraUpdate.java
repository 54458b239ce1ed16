// Stand-in for com.google.android.gms.maps.CameraUpdate: the GoogleMap stand-in has no camera to move.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}
