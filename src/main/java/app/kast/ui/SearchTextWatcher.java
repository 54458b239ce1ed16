package app.kast.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.lanlatro.ufaconnect.R;

/**
 * Shows the clear button of the channel search while it holds text; emptying the text ends a
 * search that was run.
 */
class SearchTextWatcher implements TextWatcher {
    final ChannelListFragment host;

    SearchTextWatcher(ChannelListFragment host) {
        this.host = host;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            host.rootView.findViewById(R.id.clearBtn).setVisibility(View.VISIBLE);
        } else {
            host.rootView.findViewById(R.id.clearBtn).setVisibility(View.GONE);
            host.clearSearchIfActive();
        }
    }
}
