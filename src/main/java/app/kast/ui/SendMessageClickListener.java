/*
 * Handles the intro text typed into the field. Non-blank text is URL-encoded into the fragment's
 * introData and starts the subscription. Blank text shows a toast and passes false to
 * setOrientationLock.
 */
package app.kast.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

import java.net.URLEncoder;

class SendMessageClickListener implements DialogInterface.OnClickListener {
    final SubscribeFragment.SubscribeAction fragmentHolder;
    final EditText input;

    SendMessageClickListener(SubscribeFragment.SubscribeAction fragmentHolder, EditText input) {
        this.fragmentHolder = fragmentHolder;
        this.input = input;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (!this.input.getText().toString().trim().isEmpty()) {
            // The untrimmed text is stored, so surrounding spaces are encoded too; trim only
            // decides whether the text counts as empty.
            this.fragmentHolder.fragment.introData = this.input.getText().toString();
            try {
                // If encoding throws, introData keeps the raw text and the subscription still
                // starts.
                this.fragmentHolder.fragment.introData = URLEncoder.encode(this.fragmentHolder.fragment.introData, "UTF-8");
            } catch (Exception ignored) {
            }

            this.fragmentHolder.tryStartSubscription(true);
        } else {
            this.fragmentHolder.fragment.prefs.showToast(this.fragmentHolder.fragment.getString(R.string.toast_msgsend), Toast.LENGTH_LONG);
            this.fragmentHolder.fragment.prefs.setOrientationLock(this.fragmentHolder.fragment.getActivity(), false);
        }

    }
}
