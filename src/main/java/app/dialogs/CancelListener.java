/*
 * Dismisses the intro form dialog on click, without notifying its callback.
 */
package app.dialogs;

import android.view.View;

class CancelListener implements View.OnClickListener {
    final IntroFormDialog dialog;
    CancelListener(IntroFormDialog d) { dialog = d; }
    @Override public void onClick(View v) { dialog.dismiss(); }
}
