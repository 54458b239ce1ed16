/*
 * Runnable that asks the fragment's activity, if it is a KastActivity, to update its shopping bag;
 * any exception from that call is caught and ignored, so it does not escape run.
 */
package app.kast.ui;

import com.lanlatro.ufaconnect.activities.KastActivity;

class KastActivityRefreshTask implements Runnable{
    final KastActionHandler owner;
    KastActivityRefreshTask(KastActionHandler owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        try{
            if(owner.owner.activity instanceof KastActivity)
                ((KastActivity)owner.owner.activity).updateShoppingBag();
        }catch(Exception e){}
    }
}
