/*
 * Runs the fragment's search only for the keyboard's search action and returns true to consume it.
 * Any other action returns false, so the editor handles it as usual.
 */
package app.kast.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Runs the search from an editor action. */
class SearchEditorActionListener implements TextView.OnEditorActionListener {
	final ChannelListFragment host;
    SearchEditorActionListener(ChannelListFragment h) { this.host = h; }

    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
        	      if (actionId==EditorInfo.IME_ACTION_SEARCH) {
        	    	  host.runSearch(v);
        		      return true;
        		  }
        	      return false;
        	  }
}
