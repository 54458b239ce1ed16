/*
 * Click handler for the first slot of a grid row: it opens item row index times 3, so row 2 opens
 * item 6.
 */
package app.ui.adapter;

import android.view.View;

class FirstSlotClickListener implements View.OnClickListener {
    final ChannelGridAdapter owner;
    final int index;

    FirstSlotClickListener(ChannelGridAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.openChannel(index * 3);
    }
}
