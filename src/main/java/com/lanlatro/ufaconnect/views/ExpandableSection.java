/*
 * Builds a vertical section with two stacked children: a RelativeLayout header on top and a
 * vertical LinearLayout for items below, which starts GONE. Both are created once in the
 * constructor and kept in fields. Callers fill the header through addToHeader or getNodeContainer.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlatro.ufaconnect.R;

/**
 * Section made of a header area and an items container that starts hidden.
 */
public class ExpandableSection extends LinearLayout {

    /**
     * Style resource used as the theme of the items container's context and as the third argument
     * of its constructor; it must be set before buildLayout runs.
     */
    private final int styleRes;
    private ViewGroup headerContainer;
    private LinearLayout itemsContainer;

    public ExpandableSection(Context context, int styleRes) {
        super(context);
        this.styleRes = styleRes;
        // Runs after styleRes is assigned, because buildLayout reads it.
        buildLayout();
    }

    private void buildLayout() {
        setOrientation(VERTICAL);

        // Header container
        headerContainer = new RelativeLayout(getContext());
        headerContainer.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Fixed ids let other code find the header and items containers through findViewById on
        // this section.
        headerContainer.setId(R.id.node_header);
        addView(headerContainer);

        // Items container: hidden by default
        ContextThemeWrapper ctx = new ContextThemeWrapper(getContext(), styleRes);
        itemsContainer = new LinearLayout(ctx, null, styleRes);
        itemsContainer.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsContainer.setId(R.id.node_items);
        itemsContainer.setOrientation(VERTICAL);
        // The items container takes no space until code elsewhere makes it visible.
        itemsContainer.setVisibility(GONE);
        addView(itemsContainer);
    }

    /** Container for header content. */
    public ViewGroup getNodeContainer() {
        return headerContainer;
    }

    /** Add a header view. */
    public void addToHeader(View view) {
        // Unless the view's layout params carry rules, RelativeLayout places each added view at
        // the top-left, so several header views overlap.
        headerContainer.addView(view);
    }

}
