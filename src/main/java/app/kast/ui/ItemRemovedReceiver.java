/*
 * Broadcast receiver that, when the chat screen's own kast item is removed, sets its download
 * state to 3 and passes that state to the thumbnail player's setMediaType.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ItemRemovedReceiver extends BroadcastReceiver {
    final ChatFragment screen;

    ItemRemovedReceiver(ChatFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("itemId", 0) == this.screen.kastId) {
            this.screen.downloadState = 3;
            this.screen.thumbPlayer.setMediaType(this.screen.downloadState);
        }
    }
}
