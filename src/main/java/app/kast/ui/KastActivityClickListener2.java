/*
 * View click handler that asks the hosting KastActivity to open its chat. When the chat fragment
 * sits in any other activity, or getActivity returns null, the instanceof test fails and the click
 * does nothing.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastActivityClickListener2 implements View.OnClickListener {
    final ChatFragment owner;
    KastActivityClickListener2(ChatFragment parent) {
        owner = parent;
    }
    @Override
    public void onClick(View target) {
        if (owner.getActivity() instanceof KastActivity) {
            ((KastActivity) owner.getActivity()).openChat();
        }
    }
}
