/*
 * Requests periodic fixes from the fused location provider through a GoogleApiClient and passes
 * each one on inside the app. configure must run before connect, because it builds the
 * LocationRequest and the client that connect uses. Once connected, updates are requested if
 * either location permission is granted. Each fix is stored as the current location and sent as a
 * local LOCATION_UPDATE broadcast; when a provider is enabled, it may also start a new tracking
 * session and be saved and queued as an XML message. disconnect stops the updates and closes the
 * client.
 */
package com.lanlatro.ufaconnect.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationTracker implements com.google.android.gms.location.LocationListener,
                                        GoogleApiClient.ConnectionCallbacks,
                                        GoogleApiClient.OnConnectionFailedListener
{

    public LocationTracker(Context context){
       this.context = context;
    }

    private Context context;
    private GoogleApiClient googleClient;
    private LocationRequest locationRequest;
    /**
     * Two minutes, 120000 ms; kept when configure is given an interval of 0.
     */
    private long intervalMillis = 2*60*1000;
    private long fastestIntervalMillis = 2*60*1000;
    Location lastLocation;
    private int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
    private Location currentLocation = null;

    private void buildClient(){
        googleClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    private void createLocationRequest(){
        locationRequest = new LocationRequest();
        locationRequest.setInterval(intervalMillis);
        locationRequest.setFastestInterval(fastestIntervalMillis);
        locationRequest.setPriority(priority);
        buildClient();
    }

    /**
     * Sets the update interval and priority, then builds a new request and client. An interval of
     * 0 keeps the previous value, and the fastest interval is always set equal to it, so 30 gives
     * 30000 ms for both.
     */
    public void configure(int priority, int intervalInSeconds){

        if(intervalInSeconds!=0) {
            intervalMillis = intervalInSeconds * 1000;
        }
        fastestIntervalMillis = intervalMillis;

        this.priority = priority;

        createLocationRequest();
    }

    public void disconnect(){

        // Only a connected client is touched. Updates are removed first because
        // removeLocationUpdates needs the client still connected.
        if(googleClient!=null && googleClient.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(googleClient, this);
            googleClient.disconnect();
        }
    }

    public Location getCurrentLocation(){
        return  currentLocation;
    }

    /**
     * Null until the first fix arrives.
     */
    public LatLng getCurrentLatLng(){


        LatLng latLng = null;
        if(currentLocation!=null)
            latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

        return latLng;
    }
    public boolean isLocationEnabled() {

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Without fine or coarse location permission nothing is requested, so no fix arrives from
        // this connection.
        if(android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        LocationServices.FusedLocationApi.requestLocationUpdates(googleClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // lastLocation and currentLocation end up holding the same fix.
        lastLocation = location;
        handleLocation(location);
    }

    public void connect(){
        googleClient.connect();
    }

    private void handleLocation(Location location) {

        currentLocation = location;

        // Coordinates are sent as strings, and LocalBroadcastManager keeps the broadcast inside
        // this app's process.
        Intent intent = new Intent();
        intent.setAction("LOCATION_UPDATE");
        intent.putExtra("latitude", String.valueOf(location.getLatitude()));
        intent.putExtra("longitude", String.valueOf(location.getLongitude()));
        LocalBroadcastManager.getInstance(AppContext.instance).sendBroadcast(intent);

        if(isLocationEnabled()){
            // Both timestamps are formatted as calendar dates in the default time zone. A fix at
            // 00:05 after a session started at 23:50 the previous evening therefore counts as a
            // new day, even though only 15 minutes passed.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // a fix from another day than the last tracked one starts a new tracking day
            if(!simpleDateFormat.format(new Date(location.getTime())).equals(simpleDateFormat.format(new Date(AppContext.instance.sessionStartTime)))){
                AppContext.instance.newSession();
            }

            // Saving and sending happen only when the database says regular location is required;
            // the broadcast above goes out regardless.
            if(new MessageSender(context).isRegularLocationRequired()) {

                new MessageSender(context).saveLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                // track_id is read after any newSession call above. loc_time is the current UTC
                // time from coreManager, not the time the fix was taken.
                String msg = "<lkkast><mtype>70</mtype>" +
                        "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>" +
                        "<lat>" + String.valueOf(location.getLatitude()) +
                        "</lat><lon>" + String.valueOf(location.getLongitude()) + "</lon>" +
                        "<track_id>" + AppContext.instance.sessionId + "</track_id>" +
                        "<loc_time>" + AppContext.instance.coreManager.getCurrentUtcTime() + "</loc_time></lkkast>";
                AppContext.instance.coreManager.queueOutgoingMessage(msg, 70, "LOC_REG_INTERVAL", true, "");
            }
        }
    }
}
