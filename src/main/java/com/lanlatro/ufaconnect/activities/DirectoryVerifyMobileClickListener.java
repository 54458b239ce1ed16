package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

/**
 * Synthesized listener for mobile verification.
 */
class DirectoryVerifyMobileClickListener implements View.OnClickListener {
    /**
     * Source activity.
     */
    private final DirectoryNewActivity activity;

    /**
     * Creates a listener tied to the provided source activity.
     *
     * @param source source activity
     */
    DirectoryVerifyMobileClickListener(final DirectoryNewActivity source) {
        activity = source;
    }

    /**
     * Only a value of exactly 1 counts as verified. Any other value shows a toast and blocks
     * opening a new entry.
     */
    @Override
    public void onClick(final View v) {
        // check user verification status
        final ViewUtils session = AppContext.instance.coreManager;
        if (session.isMobileNoVerified == 1) {
            activity.openNewEntry();
        } else {
            session.showToast(activity.getString(R.string.toast_verfiymobile), Toast.LENGTH_LONG);
        }
    }
}
