/*
 * Runs the dialog's completion callback, when showForm supplied one, and then dismisses the dialog
 * in either case.
 */
package app.dialogs;

import android.view.View;

class ExpandListener implements View.OnClickListener {
    final IntroFormDialog dialog;
    ExpandListener(IntroFormDialog d) { dialog = d; }
    @Override public void onClick(View v) {
        IntroFormDialog.Callback cb = dialog.callback;
        if (cb != null) {
            cb.onComplete();
        }
        dialog.dismiss();
    }
}
