/*
 * Keeps a SectionedAdapter in step with the inner adapter it wraps by writing its enabled field
 * and refreshing it on every change the inner adapter reports.
 */
package app.ui.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Passes every change of the inner channel adapter on to the sectioned wrapper as a full refresh,
 * since section headers shift the positions. The wrapper stays enabled while the inner adapter has
 * items.
 */
class ListDataObserver extends RecyclerView.AdapterDataObserver {
    final SectionedAdapter adapter;

    ListDataObserver(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onChanged() {
        // enabled is recomputed before the refresh, so the wrapper rebinds with the current state;
        // an empty inner adapter turns it off.
        adapter.enabled = adapter.innerAdapter.getItemCount() > 0;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        // The range arguments are ignored; every kind of change becomes the same full refresh.
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
