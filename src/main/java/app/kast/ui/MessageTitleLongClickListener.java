/*
 * On a long press of a message's title, makes it selectable when selectionMode is 1 and otherwise
 * shows the no-share toast, returning false either way so other long-click handling still runs.
 */
package app.kast.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class MessageTitleLongClickListener implements View.OnLongClickListener {
    final ChatNotifier fragment;
    MessageTitleLongClickListener(ChatNotifier chatNotifier) {
        this.fragment = chatNotifier;
    }
    public boolean onLongClick(View view) {
        if (fragment.selectionMode == 1) {
            ((TextView) view.findViewById(R.id.f_mk_MsgTitle)).setTextIsSelectable(true);
        } else {
            fragment.viewUtils.showToast(fragment.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
        }
        return false;
    }
}
