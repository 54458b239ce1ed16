/*
 * Click handler for a row checkbox that copies the box's checked state into the selected flag of
 * the adapter item at the position fixed when the listener was created.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

class CheckListener implements View.OnClickListener {
    final int position;
    final MessageListAdapter adapter;

    CheckListener(MessageListAdapter thisAdapter, int newPosition) {
        this.adapter = thisAdapter;
        this.position = newPosition;
    }

    @Override
    public void onClick(View view) {
        this.adapter.items.get(this.position).selected = ((CheckBox) view).isChecked();
    }
}
