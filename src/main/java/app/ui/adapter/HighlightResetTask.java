/*
 * Ends a chat message highlight by making the row view transparent and clearing the highlighted
 * flag of the message at the stored position. It then clears the adapter's selection.
 */
package app.ui.adapter;

import android.graphics.Color;
import android.view.View;

class HighlightResetTask implements Runnable {
    final ChatAdapter adapter;
    final View view;
    final int position;
    
    HighlightResetTask(ChatAdapter adapter, View view, int position) {
        this.adapter = adapter;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        view.setBackgroundColor(Color.TRANSPARENT);
        adapter.messages.get(position).highlighted = false;
        adapter.clearSelection();
    }
}
