/*
 * Makes section header rows span the full grid width. Positions the sectioned adapter reports as
 * headers get the layout manager's span count; every other position gets one span.
 */
package app.ui.adapter;

import android.support.v7.widget.GridLayoutManager;

class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    final SectionedAdapter adapter;
    final GridLayoutManager layoutManager;

    HeaderSpanSizeLookup(SectionedAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
    }
}
