/*
 * On long press, makes a kast's message text selectable when the owner marks it shareable, and
 * otherwise shows a not-shareable toast.
 */
package app.kast.ui;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class TextSelectLongClickListener implements View.OnLongClickListener {

    final WsKastFragment owner;

    TextSelectLongClickListener(WsKastFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        if (owner.isShareable == 1) {

            // setTextIsSelectable exists only from API 11, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                TextView tv = (TextView) v.findViewById(R.id.f_mk_Msgtext);
                tv.setTextIsSelectable(true);
            }
        } else {
            owner.device.showToast(owner.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
        }
        // Returning false leaves the long click unconsumed, so the view's own long-press handling
        // still runs.
        return false;
    }
}
