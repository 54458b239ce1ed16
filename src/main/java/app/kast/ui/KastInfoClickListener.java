/*
 * On click, opens the chat through the notifier's activity, but only when that activity is a
 * KastActivity; under any other activity the click does nothing.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastInfoClickListener implements View.OnClickListener {

    final ChatNotifier owner;

    KastInfoClickListener(ChatNotifier owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.activity instanceof KastActivity) {
            ((KastActivity) owner.activity).openChat();
        }
    }
}
