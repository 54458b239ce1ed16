/*
 * Empties the chat thread list's search box, then calls resetSearchIfActive, which uses the
 * fragment's own state to decide whether a search has to be undone.
 */
package app.kast.ui;

import android.view.View;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

class SearchClearClickListener implements View.OnClickListener {
    final ChatThreadListFragment fragment;
    SearchClearClickListener(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public void onClick(View view) {
        ((EditText) fragment.rootView.findViewById(R.id.home_search_txt)).setText("");
        this.fragment.resetSearchIfActive();
    }
}
