package app.kast.ui;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Runs a search when the keyboard's search action is pressed.
 */
class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final ChatThreadListFragment fragment;
    SearchEditorActionListener2(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // 3 is EditorInfo.IME_ACTION_SEARCH; returning true consumes the action, and any other
        // action is left to the default handler.
        if (i == 3) {
            fragment.submitSearch(textView);
            return true;
        }
        return false;
    }
}
