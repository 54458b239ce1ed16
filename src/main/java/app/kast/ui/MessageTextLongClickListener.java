/*
 * Long-press handler on a chat message: when the chat fragment's mediaMode is 1 it makes the
 * message text view selectable, otherwise it shows the toast_kastnoshare toast.
 */
package app.kast.ui;

import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class MessageTextLongClickListener implements View.OnLongClickListener {
    final ChatFragment owner;
    MessageTextLongClickListener(ChatFragment owner){
        this.owner = owner;
    }
    @Override
    public boolean onLongClick(View v) {
        if(owner.mediaMode==1){
            // setTextIsSelectable exists only from API level 11.
            if (Build.VERSION.SDK_INT >= 11) {
                final TextView textView =((TextView)v.findViewById(R.id.f_mk_Msgtext));
                textView.setTextIsSelectable(true);
            }
        }
        else{
            owner.viewUtils.showToast(owner.getString(R.string.toast_kastnoshare), Toast.LENGTH_SHORT);
        }
        // Returning false leaves the long click unconsumed, so the view's own long-press handling
        // still runs.
        return false;
    }
}
