package app.kast.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Runs a search when the keyboard's search action is pressed.
 */
class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final ChatThreadListFragment fragment;
    SearchEditorActionListener2(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Returning true consumes the action, and any other action is left to the default handler.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.submitSearch(textView);
            return true;
        }
        return false;
    }
}
