/*
 * Sends pending messages from the database, started on a background thread after verification
 * succeeds. It uses the application context rather than the dialog.
 */
package app.dialogs;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class RefreshRunnable implements Runnable {
     final VerificationCallback owner;

     RefreshRunnable(VerificationCallback owner) {
          this.owner = owner;
     }

     @Override
     public void run() {
          MessageSender db = new MessageSender(AppContext.instance);
          db.sendPending();
     }
}
