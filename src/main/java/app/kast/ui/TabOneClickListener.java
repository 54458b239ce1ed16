/*
 * Asks the inbox fragment to open the compose activity with argument 1, leaving the floating
 * action menu as it is.
 */
package app.kast.ui;

import android.view.View;

class TabOneClickListener implements View.OnClickListener {
    final KastInboxFragment fragment;
    TabOneClickListener(KastInboxFragment kastInboxFragment) {
        this.fragment = kastInboxFragment;
    }
    public void onClick(View view) {
        this.fragment.openComposeActivity(1);
    }
}
