/*
 * On a tap, stops the media players of the enclosing KastActivity and then opens the link with id,
 * idText parsed as a long, and the timestamp.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

/** Opens the tapped Kast message. */
class KastClickListener implements View.OnClickListener {
	final ChatFragment host;
    final int id;   final String idText;   final long timestamp;
    KastClickListener(ChatFragment h, int i, String t, long ts) { this.host = h; this.id = i; this.idText = t; this.timestamp = ts; }

    @Override public void onClick(View v) {
            ((KastActivity) host.getActivity()).stopMediaPlayers();
            // idText must be a number, otherwise Long.parseLong throws NumberFormatException.
            host.openLink(id, Long.parseLong(idText), timestamp);
        }
}
