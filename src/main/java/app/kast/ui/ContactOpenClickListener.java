/*
 * Starts ContactActivity from the chat thread list fragment when the bound view is clicked; plain
 * startActivity is used, so no result comes back to the fragment.
 */
package app.kast.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanlatro.ufaconnect.activities.ContactActivity;

class ContactOpenClickListener implements View.OnClickListener {
    final ChatThreadListFragment fragment;
    ContactOpenClickListener(ChatThreadListFragment chatThreadListFragment) {
        this.fragment = chatThreadListFragment;
    }
    public void onClick(View view) {

        // The fragment's own context is the launch context; getContext returns null once the
        // fragment is detached from its activity.
        Context context = fragment.getContext();
        Intent intent = new Intent(context, ContactActivity.class);
        fragment.startActivity(intent);
    }
}
