/*
 * Runnable that calls the host KastActivity's requestPermissions with code 104 and, only when that
 * returns true, reports the grant to the handler's fragment.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

class DelayedRefreshTask implements Runnable{
    final KastActionHandler owner;
    DelayedRefreshTask(KastActionHandler owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        // The host activity must be a KastActivity, since it is cast without a check.
        if(((KastActivity)owner.owner.getActivity()).requestPermissions(104)){
            owner.owner.onPermissionGranted();
        }
    }
}
