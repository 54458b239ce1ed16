/*
 * On a long press of a message's text, makes it selectable when selectionMode is 1 and otherwise
 * shows the no-share toast; both paths return false, so the long click stays unconsumed.
 */
package app.kast.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class MessageTextLongClickListener2 implements View.OnLongClickListener {
    final ChatNotifier fragment;
    MessageTextLongClickListener2(ChatNotifier chatNotifier) {
        this.fragment = chatNotifier;
    }
    public boolean onLongClick(View view) {
        if (fragment.selectionMode == 1) {
            ((TextView) view.findViewById(R.id.f_mk_Msgtext)).setTextIsSelectable(true);
            return false;
        }
        fragment.viewUtils.showToast(fragment.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
        return false;
    }
}
