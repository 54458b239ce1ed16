/*
 * On a long press of the kast title, makes the title text selectable only when the fragment's
 * isShareable is 1, and otherwise shows the no-share toast.
 */
package app.kast.ui;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class KastTitleLongClickListener implements View.OnLongClickListener {
    final WsKastFragment fragment;
    KastTitleLongClickListener(WsKastFragment wsKastFragment) {
        this.fragment = wsKastFragment;
    }
    public boolean onLongClick(View view) {
        if (this.fragment.isShareable != 1) {
            this.fragment.device.showToast(fragment.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
            return false;
        }
        // setTextIsSelectable exists only from API level 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            ((TextView) view.findViewById(R.id.f_mk_MsgTitle)).setTextIsSelectable(true);
        }
        // Returning false in both paths leaves the long click unconsumed, so other handlers still
        // run.
        return false;
    }
}
