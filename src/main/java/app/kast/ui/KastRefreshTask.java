/*
 * Runnable that refreshes the shopping bag when the fragment's activity is a KastActivity; for any
 * other activity it does nothing.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastRefreshTask implements Runnable {
    final KastServerCallback host;

    KastRefreshTask(KastServerCallback host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Any exception thrown during the refresh is caught and discarded.
        try {
            if (this.host.fragment.activity instanceof KastActivity) {
                ((KastActivity) this.host.fragment.activity).updateShoppingBag();
            }
        } catch (Exception e) {
        }
    }
}
