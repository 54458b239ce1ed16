/*
 * Runnable that toggles the saveForm view in the WebBridge owner's root view, hiding it with GONE
 * for true and showing it for false; it must run on the UI thread.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class WebBridgeSaveFormTask implements Runnable {
    final WebBridge owner;
    final Boolean visible;

    WebBridgeSaveFormTask(WebBridge owner, Boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            owner.owner.rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
        } else {
            owner.owner.rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        }
    }
}
