/*
 * Two map screens are tested. The first subscribes to a channel that requires a location and hands
 * a location to the app's notifier on the check screen. It then confirms that location, which
 * stores it as the verified one and subscribes. The second builds the track screen directly for a
 * device whose two points sit on the router for today, then waits for the map to draw the track
 * and list its session.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lanlatro.ufaconnect.AppOnServers;
import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.UserPath;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The location check screen with the maps stand-in; the fix comes as the fused provider hands it over. */
@RunWith(FreshStart.class)
public class MapsTest {
    /** A channel that asks for its subscribers' location: the subscribe page's confirm opens the location check, whose fix is kept and subscribes. */
    @Test
    public void theShownFixIsStoredAsTheVerifiedLocationAndTheSubscriptionGoesOn() throws Exception {
        // Made inside the test rather than as a rule, so the finally block is what stops it.
        UserPath user = new UserPath();
        try {
            long hall = user.api.addChannel("UFAC", "townhall", "Town Hall", "Meetings");
            user.api.setChannelRequirements(hall, 0, 0, 1);
            // GPS is marked enabled on the app's location manager before launch, so the app finds
            // it on when it checks.
            shadowOf(user.app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            user.launch();
            user.next(FirstScreenIntroHelp.class);
            user.tap("Done");
            user.next(SearchActivity.class);
            user.waitFor("the channel", () -> user.text().contains("Town Hall"));
            user.tap("Town Hall");
            user.next(SubscribeActivity.class);
            user.tap("Subscribe");
            user.tap("OK");   // the channel asks for the location: continue

            MapDialogActivity screen = user.next(MapDialogActivity.class);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(12.5);
            fix.setLongitude(77.25);
            fix.setTime(System.currentTimeMillis());
            // The location goes in through the app's notifier, the same LocationListener callback
            // that a provider calls.
            AppContext.instance.notifier.onLocationChanged(fix);
            user.settle(100);
            // The screen shows latitude then longitude, joined by a comma and a space, with the
            // doubles as Java prints them (12.5, not 12.50000).
            assertEquals("12.5, 77.25", ((TextView) screen.findViewById(R.id.a_map_info)).getText().toString());
            // One marker for the shown position.
            assertEquals(1, screen.googleMap.markers.size());
            // The my-location control keeps the shown position and goes on with the subscription.
            user.tap(R.id.a_map_mylocation);
            user.next(HomeActivity.class);
            user.waitFor("the subscription at the server", () -> user.api.subscriberCount(hall) == 1);
            assertEquals("12.5", AppContext.instance.coreManager.locationLat);
            assertEquals("77.25", AppContext.instance.coreManager.locationLong);
            // Latitude and longitude are kept as strings, and isLocationVerified as the int 1.
            assertEquals(1, AppContext.instance.coreManager.isLocationVerified);
        } finally {
            user.stop();
        }
    }

    /** A member's track, as the subscriber list opens it: the sessions of the day and the latest track come from the locations the server holds. */
    @Test
    public void aMembersTrackIsPlottedFromTheLocationsTheServerHolds() throws Exception {
        AppOnServers servers = new AppOnServers();
        try {
            // Today's date, so both points fall into today's sessions.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            // Two points of track t1 for device-b, five minutes apart.
            servers.xmpp.router().addLocation("device-b", "t1", "12.5", "77.25", today + " 08:00:00");
            servers.xmpp.router().addLocation("device-b", "t1", "12.6", "77.3", today + " 08:05:00");
            // The extras are a channel id, the member's device id, country code, number and name;
            // the device id matches the router's points.
            PlotLocationActivity screen = Robolectric.buildActivity(PlotLocationActivity.class, new Intent(servers.app, PlotLocationActivity.class)
                    .putExtra("channelserverid", 501L).putExtra("subdeviceid", "device-b").putExtra("ccode", "+91")
                    .putExtra("mobno", "9000000001").putExtra("subscribername", "Asha")).setup().get();
            // getMapAsync answers through a callback, so the map is caught in a one-slot array
            // that the lambda can write to.
            GoogleMap[] map = new GoogleMap[1];
            ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.plot_map)).getMapAsync(m -> map[0] = m);
            Spinner sessions = screen.findViewById(R.id.filter_session);
            // Waits for the map, at least one drawn line and both entries of the session spinner.
            AppOnServers.runUntil(() -> map[0] != null && !map[0].polylines.isEmpty() && sessions.getCount() == 2);
            assertEquals(2, map[0].markers.size()); // its first and last points
            assertEquals(2, sessions.getCount()); // the prompt and the day's one track
        } finally {
            servers.stop();
        }
    }
}
