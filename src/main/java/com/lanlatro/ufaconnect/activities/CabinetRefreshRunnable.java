/*
 * A Runnable that re-runs form validation on the owner's activity by calling
 * submitValidations(true, false) on its form view.
 */
package com.lanlatro.ufaconnect.activities;

class CabinetRefreshRunnable implements Runnable
{
    final ComposeMessageCallbacks owner;

    CabinetRefreshRunnable(ComposeMessageCallbacks currentClass)
    {
        this.owner = currentClass;
    }

    @Override
    public void run()
    {
        owner.activity.formView.submitValidations(true, false);
    }
}
