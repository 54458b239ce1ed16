/*
 * Click handler for the third slot of a grid row: it opens item row index times 3 plus 2, so row 2
 * opens item 8.
 */
package app.ui.adapter;

import android.view.View;

class ThirdSlotClickListener implements View.OnClickListener {
    final ChannelGridAdapter owner;
    final int index;

    ThirdSlotClickListener(ChannelGridAdapter owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        owner.openChannel(index * 3 + 2);
    }
}
