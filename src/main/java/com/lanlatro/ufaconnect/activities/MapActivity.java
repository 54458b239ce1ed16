/*
 * Map screen in two modes, chosen by the "activityFrom" extra. onCreate reads the extras, sets up
 * the toolbar and the my-location button (hidden in message mode), and asks for the map.
 * MapReadyCallback gets this activity, and setupMap then draws either the shared point or the
 * saved location through showPoint. Both draw nothing while googleMap is null. saveLocation stands
 * apart: it only builds and queues a location message and does not touch the map.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Shows a point on the map. Opened from a message ("activityFrom" = "Message") it shows the shared
 * "locationLat"/"locationLong"; otherwise it shows the user's own saved location and lets the user
 * replace it with the current one.
 */
public class MapActivity extends BaseActivity {

    /**
     * Never assigned in this class; while it is null, setupMap and showPoint return without
     * drawing.
     */
    public GoogleMap googleMap;

    /**
     * These default to empty strings, so a missing "activityFrom" selects the saved-location mode
     * and equals() never sees null.
     */
    String activityFrom = "";
    String locationLat = "";
    String locationLong = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        if (getIntent().getStringExtra("activityFrom") != null) {
            activityFrom = getIntent().getStringExtra("activityFrom");
        }
        if (getIntent().getStringExtra("locationLat") != null) {
            locationLat = getIntent().getStringExtra("locationLat");
            locationLong = getIntent().getStringExtra("locationLong");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.a_map_toolbar_title)).setText(getString(R.string.location));
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        // The layout is shared with MapDialogActivity and MapsActivity; only MapDialogActivity
        // uses the close button.
        findViewById(R.id.a_map_close).setVisibility(View.GONE);
        if (activityFrom.equals("Message")) {
            findViewById(R.id.a_map_mylocation).setVisibility(View.GONE);
        } else {
            findViewById(R.id.a_map_mylocation).setOnClickListener(new MapLocationClickListener(this));
        }

        FragmentManager fm = getSupportFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.a_map_fragment);
        // Drawing waits for the map: the callback object gets this activity, and nothing is shown
        // on the map before it runs.
        mapFragment.getMapAsync(new MapReadyCallback(this));
    }

    /** Called once the map is ready. */
    void setupMap() {
        if (googleMap == null) {
            return;
        }
        if (activityFrom.equals("Message")) {
            showPoint(locationLat, locationLong, getString(R.string.location));
        } else {
            showLocation();
        }
    }

    /** Shows the user's saved location, or a notice when none is saved. */
    void showLocation() {
        String lat = AppContext.instance.coreManager.locationLat;
        String lng = AppContext.instance.coreManager.locationLong;
        // Both coordinates must be non-null and non-empty; if either is missing, the not-available
        // notice is shown and nothing is drawn.
        if (lat == null || lat.isEmpty() || lng == null || lng.isEmpty()) {
            ((TextView) findViewById(R.id.a_map_info)).setText(getString(R.string.location_not_available));
            return;
        }
        ((TextView) findViewById(R.id.a_map_info)).setText(lat + ", " + lng);
        showPoint(lat, lng, AppContext.instance.coreManager.getDisplayName());
    }

    private void showPoint(String lat, String lng, String title) {
        if (googleMap == null) {
            return;
        }
        try {
            // Both strings are parsed before the map is cleared, so bad text leaves the previous
            // marker in place and only changes the info text.
            LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            googleMap.clear();
            googleMap.addMarker(new MarkerOptions().position(point).title(title));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
        } catch (NumberFormatException e) {
            ((TextView) findViewById(R.id.a_map_info)).setText(getString(R.string.location_not_available));
        }
    }

    /**
     * Sends the new location to the server as a location message (type 70, as the location tracker
     * sends). Returns false, sending nothing, when offline or when the values are not numbers.
     */
    boolean saveLocation(String lat, String lng) {
        // Offline is checked before the numbers, and nothing is queued unless both checks pass.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            return false;
        }
        try {
            Double.parseDouble(lat);
            Double.parseDouble(lng);
        } catch (NumberFormatException e) {
            return false;
        }
        // The coordinates go in as the caller's strings, not the parsed doubles, so "12.50" is
        // sent as "12.50". The session id serves as track_id and the current UTC time as loc_time.
        String msg = "<lkkast><mtype>70</mtype>" +
                "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" +
                "<lat>" + lat + "</lat><lon>" + lng + "</lon>" +
                "<track_id>" + AppContext.instance.sessionId + "</track_id>" +
                "<loc_time>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</loc_time></lkkast>";
        // This is queued under the fixed id "LOC_UPDATE" instead of a per-message uid, with an
        // empty thread id.
        AppContext.instance.coreManager.queueOutgoingMessage(msg, 70, "LOC_UPDATE", true, "");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back; other items go to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
