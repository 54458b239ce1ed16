package app.dialogs;

import com.lanlatro.ufaconnect.core.DataManager;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class RefreshRunnable implements Runnable {
     final VerificationCallback owner;

     RefreshRunnable(VerificationCallback owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          DataManager db = new DataManager(AppContext.instance);
          db.sendPending();
     }
}
