/*
 * setListView caches the adapter's SectionIndexer and takes a snapshot of its sections. onDraw
 * splits the height evenly among the sections, and onTouchEvent maps a touch's y through the same
 * split to a section and asks the indexer for its list position. The snapshot is not refreshed on
 * its own.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The letter strip beside an indexed list: it draws the sections of the list's SectionIndexer
 * adapter one under the other, and a touch on a letter scrolls the list to that section. Bind it
 * again with setListView after the adapter or its data changes.
 */
public class SideSelector extends View {

    private ListView listView;
    private SectionIndexer indexer;
    /**
     * Never null, so the length checks in onDraw and onTouchEvent can run before any binding.
     */
    private Object[] sections = new Object[0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideSelector(Context context) {
        super(context);
        init();
    }

    public SideSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SideSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Takes the sections from the list's adapter; a list whose adapter has none shows no letters. */
    public void setListView(ListView listView) {
        this.listView = listView;
        // listView must not be null, since its adapter is read right away. An adapter that is not
        // a SectionIndexer clears indexer, which sends touches to default handling.
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            Object[] found = indexer.getSections();
            sections = found == null ? new Object[0] : found;
        } else {
            indexer = null;
            sections = new Object[0];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sections.length == 0) {
            return;
        }
        // For example, a height of 520 with 26 sections gives 20 px slots. The text size is the
        // smaller of 16 px and 80% of the width.
        float itemHeight = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < sections.length; i++) {
            // Each baseline sits 20% of a slot above the slot's bottom, so slot 0 draws at y 16.
            canvas.drawText(String.valueOf(sections[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an indexer, list or sections, the touch gets default handling and is not
        // consumed here.
        if (indexer == null || listView == null || sections.length == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, y 250 with height 520 and 26 sections gives 12.5, truncated to 12. The
            // clamp covers a finger dragged above or below the view.
            int section = (int) (event.getY() / getHeight() * sections.length);
            section = Math.max(0, Math.min(sections.length - 1, section));
            try {
                listView.setSelection(indexer.getPositionForSection(section));
            } catch (RuntimeException ex) {
                // An index built before the data changed can miss the section; the list stays put.
            }
            // Consuming down and move keeps moves arriving while the finger slides along the
            // strip.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
