/*
 * On tap, resolves the current index of the message with the stored key, finds its row view in the
 * activity's message list and highlights it. Using the key means the position is resolved at click
 * time, not when the listener was made.
 */
package app.ui.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ChatAdapter adapter;
    final String key;
    
    ItemClickListener(ChatAdapter adapter, String key) {
        this.adapter = adapter;
        this.key = key;
    }

    @Override
    public void onClick(View v) {
        int updatePosition = adapter.indexOfMessage(key);

        View view = adapter.getViewAtPosition(adapter.indexOfMessage(key), adapter.activity.messageList);

        adapter.highlightMessage(updatePosition, view);
    }
}
