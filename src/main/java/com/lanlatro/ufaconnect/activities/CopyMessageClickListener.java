/*
 * Copies the text of the first selected chat message to the clipboard and reports the outcome with
 * a toast. Below API 11 it uses the old text-only clipboard and from 11 up it uses ClipData.
 * Afterwards it refreshes the KastChatActivity toolbar and chat list whether or not anything was
 * copied.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

class CopyMessageClickListener implements View.OnClickListener {

    final KastChatActivity activity;

    CopyMessageClickListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no messages nothing is copied or toasted, but the toolbar and list refresh at the
        // end still run.
        if (activity.messages != null) {
            // Only media type 0 is copied as text; any other type gets a refusal toast.
            if (activity.messages[0].mediaType == 0) {
                // ClipData and android.content.ClipboardManager only exist from API 11, so older
                // devices fall back to android.text.ClipboardManager.setText.
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(activity.messages[0].text);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Copied msg" is the clip's label, not its content; the message text is the
                    // content.
                    ClipData clip = ClipData.newPlainText("Copied msg", activity.messages[0].text);
                    clipboard.setPrimaryClip(clip);
                }
                AppContext.instance.coreManager.showToast("Messge copied", Toast.LENGTH_SHORT);
            } else {
                AppContext.instance.coreManager.showToast("Messge cannot be copied", Toast.LENGTH_SHORT);
            }
        }
        // Runs on every click, including when messages is null or the copy was refused.
        activity.updateToolbar();
        if (activity.chatAdapter != null) activity.chatAdapter.notifyDataSetChanged();
    }
}
