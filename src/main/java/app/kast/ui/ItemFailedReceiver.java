/*
 * Marks the fragment's item as failed when a broadcast carries its id. It sets the download state
 * to 3 and passes that state to the player view if one exists; the ready and share receivers write
 * the same field.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemFailedReceiver extends BroadcastReceiver {
    private final FormFragment owner;

    ItemFailedReceiver(FormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        long failedId = intent.getLongExtra("itemId", 0);
        if (failedId == owner.kastId) {
            owner.downloadState = 3;
            if (owner.thumbPlayer != null) owner.thumbPlayer.setMediaType(owner.downloadState);
        }
    }
}
