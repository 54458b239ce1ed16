/*
 * Builds Flashscreen with Robolectric and checks two startup paths: a subscribe link opened with
 * no network, and the upgrade prompt driven by the session's expiry date. Each test sets its own
 * state on AppContext.instance and reads the result from views and dialogs.
 */
package com.lanlatro.ufaconnect.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.FreshStart;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The launcher's startup, with the manifest's application (LKApp) around it. */
@RunWith(FreshStart.class)
public class FlashscreenTest {

    @Test
    public void subscribeLinkIsKeptAndOfflineStartShowsTheRetryBar() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LKApp);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8765/subscribe/townhall"));

        Flashscreen screen = Robolectric.buildActivity(Flashscreen.class, link).setup().get();
        // Answers the permission request with empty results, which lets startup go on.
        screen.onRequestPermissionsResult(101, new String[0], new int[0]);
        // Advances the main looper by 1.5 seconds so that delayed startup steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // The channel handle, the link's last path segment, is kept on AppContext.
        assertEquals("townhall", AppContext.instance.subscribeTarget);
        // The retry bar is a Snackbar, whose text view id comes from the design library.
        TextView bar = screen.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(screen.getString(R.string.toast_nonw_fl), bar.getText().toString());
    }

    @Test
    public void upgradePromptOffersSkipOnlyUntilTheExpiryDate() {
        Flashscreen screen = Robolectric.buildActivity(Flashscreen.class).setup().get();
        ViewUtils session = AppContext.instance.coreManager;
        // The prompt reads these session fields each time it is shown.
        session.appUpdateType = 1;
        session.appUpdateInfo = "";

        // With an expiry in the past, the negative button is hidden and only Upgrade remains.
        session.minAppVersionExpiryDate = "2000-01-01 00:00:00";
        screen.showUpgradeDialog();
        AlertDialog expired = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, expired.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals("Upgrade", expired.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // A far-future expiry brings back the SKIP button; the same screen shows a second dialog,
        // which is read as the latest.
        session.minAppVersionExpiryDate = "2999-01-01 00:00:00";
        screen.showUpgradeDialog();
        AlertDialog open = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("SKIP", open.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
