/*
 * Shows a map with the user's saved location and lets the My Location button replace it with the
 * device's current fix. The map arrives asynchronously through onMapReady, so googleMap stays null
 * until then and showPoint only writes the coordinates text before that. When no fix is ready,
 * requestCurrentLocation registers locationReceiver for "LOCATION_UPDATE" broadcasts and starts
 * the notifier, and onDestroy unregisters it.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Sets the user's location from the device's current fix. Opened from the settings
 * ("activityFrom" = "Setting") it stays open; as setup step "E" ("Flash") it records the step and
 * moves on once a location is saved.
 */
public class SettingMapsActivity extends BaseActivity implements OnMapReadyCallback {

    public Activity activity = this;

    /**
     * Created on the first wait for a fix and reused after that.
     */
    ProgressDialog progressDialog;

    /**
     * Null until onMapReady runs.
     */
    GoogleMap googleMap;

    /**
     * Where the screen was opened from; only "Flash" changes behaviour, every other value acts
     * like the settings default.
     */
    String activityFrom = "Setting";

    BroadcastReceiver locationReceiver = new SettingMapsReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (getIntent().getStringExtra("activityFrom") != null) {
            activityFrom = getIntent().getStringExtra("activityFrom");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_map_toolbar);
        setSupportActionBar(toolbar);
        // As a setup step the toolbar gets no up arrow.
        if (!activityFrom.equals("Flash")) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.a_map_toolbar_title)).setText(getString(R.string.location));
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        // The close button from the shared map layout is not used on this screen.
        findViewById(R.id.a_map_close).setVisibility(View.GONE);
        findViewById(R.id.a_map_mylocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCurrentLocation();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.a_map_fragment);
        // onMapReady is called once the map is ready, after onCreate has returned.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Both saved strings must be non-empty before parsing; a value that is not a number makes
        // Double.parseDouble throw NumberFormatException here.
        googleMap = map;
        String lat = AppContext.instance.coreManager.locationLat;
        String lng = AppContext.instance.coreManager.locationLong;
        if (lat != null && !lat.isEmpty() && lng != null && !lng.isEmpty()) {
            showPoint(Double.parseDouble(lat), Double.parseDouble(lng));
        }
    }

    /**
     * Uses the tracker's last fix; without one the tracker is started and the location broadcast
     * finishes the work (SettingMapsReceiver).
     */
    void requestCurrentLocation() {
        // When requestLocationIfDisabled returns true, nothing more is done on this tap.
        if (AppContext.instance.coreManager.requestLocationIfDisabled()) {
            return;
        }
        if (AppContext.instance.notifier != null && AppContext.instance.notifier.getCurrentLatLng() != null) {
            showCurrentLocation();
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Getting location...");
        }
        // This method only shows the dialog; hiding it is left to the broadcast path.
        progressDialog.show();
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
        AppContext.instance.startNotifier();
    }

    /**
     * Saves the tracker's current fix as the user's location and drops the location-dependent
     * caches in the background.
     */
    void showCurrentLocation() {
        // A missing notifier, or a notifier without a fix, shows the GPS-off toast and saves
        // nothing.
        LatLng latLng = AppContext.instance.notifier != null ? AppContext.instance.notifier.getCurrentLatLng() : null;
        if (latLng == null) {
            AppContext.instance.coreManager.showToast(getString(R.string.toast_gpsnoton), Toast.LENGTH_LONG);
            return;
        }
        // The location is written before the session is reloaded from the database, then the cache
        // work starts on a separate thread so this UI call does not wait for it.
        new MessageSender(this).updateLocation(String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
        AppContext.instance.coreManager.loadSettingsFromDb();
        new Thread(new SettingMapsCacheRunnable(this)).start();
        showPoint(latLng.latitude, latLng.longitude);

        // In setup mode the step code "E" is stored, isAuditPending is called and the screen
        // closes; opened from settings it stays open showing the new marker.
        if (activityFrom.equals("Flash")) {
            new ContextHelper(this).storeScreenCode("E");
            AppContext.instance.coreManager.isAuditPending();
            finish();
        }
    }

    /**
     * Writes "lat, lng" to the info line even before the map is ready, so 12.5 and 77.25 show as
     * "12.5, 77.25"; once the map exists it clears old markers, adds one titled with the display
     * name and animates to zoom 15.
     */
    private void showPoint(double lat, double lng) {
        ((TextView) findViewById(R.id.a_map_info)).setText(lat + ", " + lng);
        if (googleMap == null) {
            return;
        }
        LatLng point = new LatLng(lat, lng);
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(point).title(AppContext.instance.coreManager.getDisplayName()));
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An IllegalArgumentException from unregistering is swallowed, so destroying the screen
        // does not fail on the receiver.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
