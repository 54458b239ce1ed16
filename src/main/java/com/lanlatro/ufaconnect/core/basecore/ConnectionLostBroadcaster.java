/*
 * Logs a verbose line and sends onXmppConnectionLost tagged From=ErrorOnConnection as a
 * system-wide broadcast (isLocal false).
 */
package com.lanlatro.ufaconnect.core.basecore;

import android.content.Intent;
import android.util.Log;

class ConnectionLostBroadcaster implements Runnable {
    final ViewUtils owner;

    ConnectionLostBroadcaster(ViewUtils owner) {
        this.owner = owner;
    }

    @Override


    public void run() {
        Intent i = new Intent();
        i.setAction("onXmppConnectionLost");
        i.putExtra("From", "ErrorOnConnection");
        Log.v("CONFIG", "BroadKast Send");
        AppContext.instance.broadcast(i,false);
    }
}
