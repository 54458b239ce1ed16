/*
 * Empties the home search box and only then asks the fragment to clear its search if one is
 * active.
 */
package app.kast.ui;

import android.view.View;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;

/** Clears the search text and resets. */
class SearchClearListener implements View.OnClickListener {
	final ChannelListFragment host;
    SearchClearListener(ChannelListFragment h) { this.host = h; }

    @Override public void onClick(View v) {
        		EditText inputSearch = (EditText) host.rootView.findViewById(R.id.home_search_txt);
            	inputSearch.setText("");
            	host.clearSearchIfActive();
            }
}
