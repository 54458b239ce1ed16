/*
 * Read-only map of a reception range. onCreate takes "currentRange" (default 1), hides both
 * buttons and writes the range into the info line at once. onMapReady later puts a marker titled
 * with the range on the saved location and sets the zoom from the range. Without a saved location
 * the map gets no marker.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Shows a channel's reception range ("currentRange", in km) around the user's saved location;
 * opened from the subscription screen with "requestFrom" = "ReceptRange".
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    GoogleMap googleMap;
    /**
     * The range in kilometres; 1 is both the field default and the default for the extra.
     */
    int currentRange = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);

        // The extra is read as an int, so a range sent as another type falls back to 1.
        currentRange = getIntent().getIntExtra("currentRange", 1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_map_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        ((TextView) findViewById(R.id.a_map_toolbar_title)).setText(getString(R.string.location));
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        findViewById(R.id.a_map_mylocation).setVisibility(View.GONE);
        findViewById(R.id.a_map_close).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.a_map_info)).setText("Reception range: " + currentRange + " km");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.a_map_fragment);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        String lat = AppContext.instance.coreManager.locationLat;
        String lng = AppContext.instance.coreManager.locationLong;
        // If a coordinate is missing, this returns early and leaves the map at its default camera
        // with no marker.
        if (lat == null || lat.isEmpty() || lng == null || lng.isEmpty()) {
            return;
        }
        LatLng point = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
        googleMap.addMarker(new MarkerOptions().position(point).title(currentRange + " km"));
        // Roughly fits the range on screen: one zoom step less for each doubling of the range.
        float zoom = (float) (14 - Math.log(currentRange) / Math.log(2));
        // Example: range 1 gives zoom 14, 8 gives 14 - 3 = 11, and 10 gives about 10.68, since the
        // float keeps the fraction.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, zoom));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar behaves like back; any other item goes to the base class.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
