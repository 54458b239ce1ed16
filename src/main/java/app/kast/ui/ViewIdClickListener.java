/*
 * Passes the clicked view's id to the WsKast fragment's onFormClosed, so one listener can serve
 * several views.
 */
package app.kast.ui;

import android.view.View;

class ViewIdClickListener implements View.OnClickListener {
    final WsKastFragment fragment;
    ViewIdClickListener(WsKastFragment wsKastFragment) {
        this.fragment = wsKastFragment;
    }
    public void onClick(View view) {
        fragment.onFormClosed(view.getId());
    }
}
