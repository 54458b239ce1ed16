/*
 * Handles one row's chat button: at click time it fetches the adapter's item at the stored
 * position and passes it to openChat.
 */
package app.ui.adapter;

import android.view.View;

class ChatItemClickListener implements View.OnClickListener {
    final SubscriberListAdapter adapter;

    final int position;


    ChatItemClickListener(SubscriberListAdapter _adapter, final int _position) {
        adapter = _adapter;
        position = _position;
    }

    @Override
    public void onClick(View v) {
        adapter.openChat(adapter.items.get(position));
    }
}
