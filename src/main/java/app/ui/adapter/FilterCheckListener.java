/*
 * Keeps a FilterAdapter row's check state in two places whenever its checkbox changes: the
 * adapter's checked array at the bound position and that filter's selected flag. FilterAdapter
 * creates one per bind, so the position is fixed for the listener's life.
 */
package app.ui.adapter;

import android.widget.CompoundButton;

class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    final FilterAdapter adapter;
    final int           position;

    FilterCheckListener(FilterAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            adapter.checked[position] = true;
            adapter.items.get(position).selected = true;
        } else {
            adapter.checked[position] = false;
            adapter.items.get(position).selected = false;
        }
    }
}
