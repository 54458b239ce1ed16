/*
 * Hides the inbox fragment's floating action menu first, then asks the fragment to open the
 * compose activity with argument 2.
 */
package app.kast.ui;

import android.view.View;

class ResetAndSelectTabTwoClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;
    ResetAndSelectTabTwoClickListener(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onClick(View view) {
        fragment.hideFabMenu();
        fragment.openComposeActivity(2);
    }
}
