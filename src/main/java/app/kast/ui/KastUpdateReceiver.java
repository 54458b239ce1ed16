/*
 * Broadcast receiver that, when the server kast ID matches the chat screen's, reloads the kast and
 * its poll from the database, rebinds the view and hides the popup message.
 */
package app.kast.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;

class KastUpdateReceiver extends BroadcastReceiver {

    final ChatFragment screen;

    KastUpdateReceiver(ChatFragment screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getLongExtra("serverKastID", 0) == this.screen.kastServerId) {
            // Loops until ChatFragment.loading is false, so the database read below starts only
            // after that flag is cleared.
            while (ChatFragment.loading) {
            }

            this.screen.kast = this.screen.database.getKastDetailsWithPoll(this.screen.kastId);
            this.screen.bindKast(this.screen.kast, this.screen.rootView, true, false);
            ((TextView) this.screen.rootView.findViewById(R.id.f_poll_popupmsg)).setVisibility(View.GONE);
        }
    }
}
