/*
 * Runnable that sets the saveForm view in the callback's fragment: true hides it with GONE and
 * false makes it visible; because it changes a view, it must run on the UI thread.
 */
package app.kast.ui;

import android.view.View;

import com.lanlatro.ufaconnect.R;

class SaveFormVisibilityTask implements Runnable {
    final KastServerCallback owner;
    final Boolean visible;

    SaveFormVisibilityTask(KastServerCallback owner, Boolean visible) {
        this.owner = owner;
        this.visible = visible;
    }

    @Override
    public void run() {
        if (visible) {
            owner.fragment.rootView.findViewById(R.id.saveForm).setVisibility(View.GONE);
        } else {
            owner.fragment.rootView.findViewById(R.id.saveForm).setVisibility(View.VISIBLE);
        }
    }
}
