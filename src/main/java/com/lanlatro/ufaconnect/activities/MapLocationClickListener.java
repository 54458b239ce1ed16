/*
 * Saves the device's last known location when clicked. If location services are off, the click
 * ends at once. Otherwise the passive provider's last fix is stored through the activity and
 * passed to MessageSender.updateLocation. Settings are reloaded and the location is shown. A toast
 * reports a missing fix or a failed save.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class MapLocationClickListener implements View.OnClickListener {

	final MapActivity activity;
	MapLocationClickListener(MapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Stops at once when location is off; the user is asked to turn it on.
		if (AppContext.instance.coreManager.requestLocationIfDisabled()) {
			return;
		}
		LocationManager locationmanager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The passive provider gives a cached fix without starting a new request, so the result is
		// null when no location has been obtained yet.
		Location location = locationmanager.getLastKnownLocation("passive");
		if (location != null) {
			if (activity.saveLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()))) {
				MessageSender sender = new MessageSender(activity.getApplicationContext());
				sender.updateLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
				AppContext.instance.coreManager.loadSettingsFromDb();
				activity.showLocation();

				// When the map was opened with FromPending set, the pending-audit check runs and
				// the map closes after a successful save.
				boolean FromPending = activity.getIntent().getBooleanExtra("FromPending", false);

				if (FromPending) {
					AppContext.instance.coreManager.isAuditPending();
					activity.finish();
				}
			} else {
				AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_errlocupdate), Toast.LENGTH_LONG);
			}
		} else {
			AppContext.instance.coreManager.showToast(activity.getString(R.string.toast_gpsnoton), Toast.LENGTH_LONG);
		}
	}
}
