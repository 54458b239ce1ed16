/*
 * Screen that waits for a location fix, shows it and stores it when the user confirms. onCreate
 * wires the close and confirm buttons and asks for the map. Unless location first has to be
 * enabled, it shows a wait dialog and listens for "LOCATION_UPDATE" broadcasts while the notifier
 * starts. onMapReady calls reloadMap, which copies the notifier's fix into currentLocation.
 * confirmLocation stores that fix and finishes.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Location check asked for before a subscription (request code 10). The current fix is shown and,
 * when confirmed, stored as the user's verified location; the caller reads isLocationVerified.
 */
public class MapDialogActivity extends BaseActivity implements OnMapReadyCallback {

    ProgressDialog progressDialog;

    /**
     * Created with the activity but registered only on the wait path in onCreate; onDestroy
     * unregisters it.
     */
    BroadcastReceiver receiver = new MapDialogReceiver(this);

    GoogleMap googleMap;

    /**
     * The last fix shown. It stays null until reloadMap finds one, and confirmLocation refuses to
     * store while it is null.
     */
    LatLng currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        findViewById(R.id.a_map_toolbar).setVisibility(View.GONE);
        findViewById(R.id.a_map_close).setOnClickListener(new MapDialogCloseClickListener(this));
        findViewById(R.id.a_map_mylocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLocation();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.a_map_fragment);
        mapFragment.getMapAsync(this);

        // When this returns true, nothing more is set up here: no wait dialog, no receiver and no
        // notifier start. The map still loads.
        if (AppContext.instance.coreManager.requestLocationIfDisabled()) {
            return;
        }
        // The wait is needed only when there is no notifier or it has no fix; with a fix,
        // onMapReady shows it directly.
        if (AppContext.instance.notifier == null || AppContext.instance.notifier.getCurrentLatLng() == null) {
            // Backing out of the wait closes the screen; the broadcast receiver reloads the map.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Getting location...");
            progressDialog.setOnCancelListener(new MapDialogCancelListener(this));
            progressDialog.show();
            // The receiver is registered before the notifier starts, so an update sent as it
            // starts can already be received.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("LOCATION_UPDATE"));
            AppContext.instance.startNotifier();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        reloadMap();
    }

    /** Shows the tracker's current fix. */
    void reloadMap() {
        // The notifier is read on every call rather than cached, so each reload shows the latest
        // fix; a missing notifier counts as no fix.
        currentLocation = AppContext.instance.notifier != null ? AppContext.instance.notifier.getCurrentLatLng() : null;
        TextView info = (TextView) findViewById(R.id.a_map_info);
        if (currentLocation == null) {
            info.setText(getString(R.string.location_not_available));
            return;
        }
        info.setText(currentLocation.latitude + ", " + currentLocation.longitude);
        // The info text is set even before the map is ready; the marker is drawn only once
        // googleMap exists.
        if (googleMap != null) {
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(currentLocation));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));
        }
    }

    /** Stores the shown fix as the verified location and closes with RESULT_OK. */
    void confirmLocation() {
        // A fix may have arrived since the last reload, so one more read is tried before giving
        // up.
        if (currentLocation == null) {
            reloadMap();
        }
        if (currentLocation == null) {
            AppContext.instance.coreManager.showToast(getString(R.string.location_not_available), Toast.LENGTH_SHORT);
            return;
        }
        // The coordinates are stored as decimal text from the doubles. Settings are then reloaded
        // from the database before the result is set.
        new MessageSender(this).updateLocation(String.valueOf(currentLocation.latitude), String.valueOf(currentLocation.longitude));
        AppContext.instance.coreManager.loadSettingsFromDb();
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is attempted even when the receiver was never registered; any
        // IllegalArgumentException from that is ignored.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (IllegalArgumentException ignored) {
        }
    }
}
