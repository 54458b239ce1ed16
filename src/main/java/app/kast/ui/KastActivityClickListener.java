/*
 * Click handler that toggles the share menu of the chat fragment's host activity; it does nothing
 * when the host is null or not a KastActivity.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastActivityClickListener implements View.OnClickListener{
    final ChatFragment owner;
    KastActivityClickListener(ChatFragment owner){
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        if(owner.getActivity() instanceof KastActivity)
            ((KastActivity) owner.getActivity()).toggleShareMenu();
    }
}
