/*
 * Gives every screen overloads of registerReceiver and unregisterReceiver that take an isLocal
 * flag and send the work to the app object, AppContext.instance, instead of the activity's own
 * context.
 */
package com.lanlatro.ufaconnect.activities.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.app.AppCompatActivity;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

/**
 * Base class of the app's screens. Receivers are registered through the app object, either for
 * the app's own (local) broadcasts or for system broadcasts.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The platform's two-argument registerReceiver is still inherited and does not pass through
     * here; only calls with the flag do.
     */
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean isLocal) {
        return AppContext.instance.registerReceiverLocal(receiver, filter, isLocal);
    }

    public void unregisterReceiver(BroadcastReceiver receiver, boolean isLocal) {
        AppContext.instance.unregisterReceiverLocal(receiver, isLocal);
    }
}
