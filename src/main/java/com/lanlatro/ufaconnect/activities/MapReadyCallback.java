/*
 * Stores the map given by Google Maps in the activity, turns on the my-location layer, then calls
 * setupMap so the activity configures the map.
 */
package com.lanlatro.ufaconnect.activities;

import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class MapReadyCallback implements OnMapReadyCallback {
	final MapActivity activity;
	MapReadyCallback(MapActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onMapReady(GoogleMap map) {

		activity.googleMap = map;
		// The my-location layer needs location permission at runtime, or this call throws
		// SecurityException.
		activity.googleMap.setMyLocationEnabled(true);

		if (activity.googleMap == null) {
			AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errmapcreation), Toast.LENGTH_LONG);
		}

		activity.setupMap();

	}
}
