/*
 * Keeps the clear button of a search box in step with its text, for one of two list fragments.
 * Each constructor fills exactly one of host and fragment and leaves the other null. Only
 * afterTextChanged acts: non-empty text shows the button, and emptying the box hides it and asks
 * the owning fragment to end a search in progress.
 */
package app.kast.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Shows the clear button of the channel search (ChannelListFragment) or of the chat thread search
 * (ChatThreadListFragment) while it holds text; emptying the text ends a search that was run.
 */
class SearchTextWatcher implements TextWatcher {
    final ChannelListFragment host;
    final ChatThreadListFragment fragment;

    SearchTextWatcher(ChannelListFragment host) {
        this.host = host;
        this.fragment = null;
    }

    SearchTextWatcher(ChatThreadListFragment fragment) {
        this.host = null;
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // host is tested first, so the rootView used always belongs to whichever constructor was
        // called.
        View rootView = host != null ? host.rootView : fragment.rootView;
        if (s.length() > 0) {
            rootView.findViewById(R.id.clearBtn).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.clearBtn).setVisibility(View.GONE);
            if (host != null) {
                host.clearSearchIfActive();
            } else {
                fragment.resetSearchIfActive();
            }
        }
    }
}
