/*
 * Passes the clicked view's id to the chat fragment's onViewClicked, so one listener can serve
 * several views.
 */
package app.kast.ui;

import android.view.View;

class TabViewIdClickListener implements View.OnClickListener {
    final ChatFragment fragment;
    TabViewIdClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }
    public void onClick(View view) {
        fragment.onViewClicked(view.getId());
    }
}
