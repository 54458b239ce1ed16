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
            if(owner.owner.urlContent instanceof KastActivity)
                ((KastActivity)owner.owner.urlContent).updateShoppingBag();
        }catch(Exception e){}
    }
}
