/*
 * Opens a tapped row as a form: the adapter's item at that position is cast to FormAsset and
 * passed to FormListFragment.showForm.
 */
package app.kast.ui;

import android.view.View;
import android.widget.AdapterView;

import app.feed.FormAsset;

class FormAssetClickListener implements AdapterView.OnItemClickListener {
    final FormListFragment owner;

    FormAssetClickListener(FormListFragment owner) {
        this.owner = owner;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.owner.showForm((FormAsset) parent.getItemAtPosition(position));
    }
}
