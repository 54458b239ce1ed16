/*
 * Hides the inbox fragment's floating action menu first, then asks the fragment to open the
 * compose activity with argument 1.
 */
package app.kast.ui;

import android.view.View;

class ResetAndSelectTabOneClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;
    ResetAndSelectTabOneClickListener(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onClick(View view) {
        fragment.hideFabMenu();
        fragment.openComposeActivity(1);
    }
}
