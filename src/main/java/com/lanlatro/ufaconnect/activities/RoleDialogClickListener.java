/*
 * Dialog button listener that, for any button, builds a VerificationDialogHelper from the role
 * chooser's mobile and email verification flags, with the third argument fixed to false and the
 * activity passed again last, and shows it.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.DialogInterface;

import com.lanlatro.ufaconnect.utils.VerificationDialogHelper;

class RoleDialogClickListener implements DialogInterface.OnClickListener
{
    final UserAppRoleChooserActivity roleActivity;

    RoleDialogClickListener(UserAppRoleChooserActivity roleActivity)
    {
        this.roleActivity = roleActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        new VerificationDialogHelper(roleActivity,
                roleActivity.mobileVerificationRequired,
                false,
                roleActivity.emailVerificationRequired,
                roleActivity).showVerification();
    }
}
