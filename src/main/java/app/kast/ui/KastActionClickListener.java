/*
 * Opens the chat from a form screen; when the host activity is not a KastActivity, including when
 * the fragment is detached, the click does nothing.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastActionClickListener implements View.OnClickListener
{
    final ChatFragment owner;

    KastActionClickListener(ChatFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        if(owner.getActivity() instanceof KastActivity) ((KastActivity)owner.getActivity()).openChat();
    }
}
