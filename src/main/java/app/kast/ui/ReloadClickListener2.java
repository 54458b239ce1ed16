/*
 * Closes the inbox fragment's floating action menu, then calls openComposeActivity with argument
 * 2.
 */
package app.kast.ui;

import android.view.View;

class ReloadClickListener2  implements View.OnClickListener {
    final KastInboxFragment owner;

    ReloadClickListener2(KastInboxFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideFabMenu();
        owner.openComposeActivity(2);
    }
}
