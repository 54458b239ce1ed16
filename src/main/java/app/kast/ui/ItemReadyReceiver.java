/*
 * Marks the fragment's item as ready when a broadcast carries its id. It sets the shared download
 * state to 1 and passes it to the player view if one exists.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemReadyReceiver extends BroadcastReceiver {
    private final FormFragment owner;

    ItemReadyReceiver(FormFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        // A missing id reads as 0, which matches only an owner whose id is 0.
        long readyId = intent.getLongExtra("itemId", 0);
        if (readyId == owner.kastId) {
            owner.downloadState = 1;
            if (owner.thumbPlayer != null) owner.thumbPlayer.setMediaType(owner.downloadState);
        }
    }
}
