/*
 * Click listener that asks its MobileVerificationDialog to submit the code, on every click.
 */
package app.dialogs;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final MobileVerificationDialog owner;

    ReloadClickListener(MobileVerificationDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.submitCode();
    }
}
