package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The location check screen with the maps stand-in; the fix comes as the fused provider hands it over. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
    private ApiServer api;

    @Before
    public void startServer() throws Exception {
        api = new ApiServer(5222);
        api.start(0);
    }

    @After
    public void stopServer() {
        api.stop();
    }

    @Test
    public void theShownFixIsStoredAsTheVerifiedLocationAndTheScreenAnswersOk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Registration.register(app, api);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        MapDialogActivity screen = Robolectric.buildActivity(MapDialogActivity.class).setup().get();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        fix.setTime(System.currentTimeMillis());
        AppContext.instance.notifier.onLocationChanged(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("12.5, 77.25", ((TextView) screen.findViewById(R.id.a_map_info)).getText().toString());
        assertEquals(1, screen.googleMap.markers.size());
        screen.findViewById(R.id.a_map_mylocation).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("12.5", AppContext.instance.coreManager.locationLat);
        assertEquals("77.25", AppContext.instance.coreManager.locationLong);
        assertEquals(1, AppContext.instance.coreManager.isLocationVerified);
    }
}
