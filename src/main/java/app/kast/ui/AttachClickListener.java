/*
 * On click, it first stops every descendant of the chat root's parent view from taking focus, so
 * no child grabs focus, and then opens or closes the fragment's attach panel.
 */
package app.kast.ui;

import android.view.View;
import android.view.ViewGroup;

import com.lanlatro.ufaconnect.R;

class AttachClickListener implements View.OnClickListener {
    final ChatFragment owner;

    AttachClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ViewGroup viewGroup = (ViewGroup) owner.rootView.findViewById(R.id.parent);
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        owner.toggleAttachPanel();
    }
}
