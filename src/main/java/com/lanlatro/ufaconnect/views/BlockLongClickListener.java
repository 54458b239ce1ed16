/*
 * Long-click handler that always reports the press as handled, so no default long-press behaviour
 * runs on the view it is set on.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.view.View;

/**
 * Long-press handler of a form whose content may not be shared: it consumes the press, so the web
 * view starts no text selection or copy.
 */
class BlockLongClickListener implements View.OnLongClickListener {
    final FormView formView;
    final Context context;

    BlockLongClickListener(FormView formView, Context context) {
        this.formView = formView;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the event as consumed.
        return true;
    }
}
