/*
 * Hides the inbox fragment's floating action menu and then asks it to open the compose activity
 * with argument 1.
 */
package app.kast.ui;

import android.view.View;

class ClearAndSelectTabOneClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;
    ClearAndSelectTabOneClickListener(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onClick(View view) {
        fragment.hideFabMenu();
        fragment.openComposeActivity(1);
    }
}
