package app.dialogs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class LocationReceiver extends BroadcastReceiver {
     final IntroFormDialog owner;

     LocationReceiver(IntroFormDialog owner) {
          super();
          this.owner = owner;
     }

     @Override
     public void onReceive(Context context, Intent intent) {
          // Only handle the location that was requested for a pending submission
          if (this.owner.ready) {
               String lat = intent.getStringExtra("latitude");
               String lng = intent.getStringExtra("longitude");
               this.owner.submitLocation(this.owner.formText, this.owner.formTitle, lat, lng);
               MessageSender db = new MessageSender(context);
               if (!db.isLocationTrackingEnabled()) {
                    AppContext.instance.stopNotifier();
               }

               this.owner.ready = false;
          }

     }
}
