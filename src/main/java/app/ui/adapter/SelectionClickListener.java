/*
 * When the checkbox is clicked, copies its checked state onto the selected flag of the message at
 * the stored position in the unread-message adapter. The clicked view must be a CheckBox, or the
 * cast fails.
 */
package app.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

class SelectionClickListener implements View.OnClickListener {
    final UnreadMessageAdapter adapter;
    final int position;
    
    SelectionClickListener(UnreadMessageAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View qv) {
        CheckBox cb = (CheckBox) qv;

        adapter.messages.get(position).selected = cb.isChecked();
    }
}
