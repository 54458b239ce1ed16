/*
 * Item click listener that takes the tapped row from the adapter as a Message2 and hands it to
 * SubmittedFormsFragment.openForm; the adapter must hold Message2 items.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AdapterView;

import app.feed.Message2;

class NestedItemClickListener implements AdapterView.OnItemClickListener {
    final SubmittedFormsFragment owner;

    NestedItemClickListener(SubmittedFormsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Message2 message2 = (Message2) adapterView
                .getItemAtPosition(position);
        owner.openForm(message2);
    }
}
