package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the device's current location for sharing in a chat. When no fix is known yet, location
 * tracking is started and the screen waits for the first "LOCATION_UPDATE". Send returns
 * RESULT_OK with "latitude", "longitude" and "filePath", a picture of the location panel.
 */
public class ShareLocation extends BaseActivity implements View.OnClickListener {

    public ProgressDialog progressDialog;
    public Activity activity = this;
    public BroadcastReceiver locationReceiver = new ShareLocationReceiver(this);

    String latitude = "";
    String longitude = "";
    boolean receiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_sl_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        findViewById(R.id.a_sl_send).setOnClickListener(this);
        findViewById(R.id.a_sl_send).setEnabled(false);

        if (AppContext.instance.notifier != null && AppContext.instance.notifier.getCurrentLocation() != null) {
            showCurrentLocation();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.loading_text));
            progressDialog.setCancelable(true);
            progressDialog.show();
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));
            receiverRegistered = true;
            AppContext.instance.startNotifier();
        }
    }

    public void showCurrentLocation() {
        receiverRegistered = false;
        if (AppContext.instance.notifier == null || AppContext.instance.notifier.getCurrentLocation() == null) {
            return;
        }
        Location location = AppContext.instance.notifier.getCurrentLocation();
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        ((TextView) findViewById(R.id.a_sl_coords)).setText(latitude + ", " + longitude);
        findViewById(R.id.a_sl_send).setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (latitude.isEmpty()) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("latitude", latitude);
        result.putExtra("longitude", longitude);
        result.putExtra("filePath", savePanelImage());
        setResult(RESULT_OK, result);
        finish();
    }

    /** Draws the location panel into a PNG in the cache folder; "" when it cannot be written. */
    String savePanelImage() {
        View panel = findViewById(R.id.a_sl_panel);
        int width = Math.max(panel.getWidth(), 1);
        int height = Math.max(panel.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        File file = new File(getCacheDir(), "location_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException ex) {
            return "";
        }
        return file.getAbsolutePath();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
