/*
 * Acts only if built with vibrate true. It then gives a 50 ms vibration, calls the owning swipe
 * listener's shareMessage, and clears the right hidden row's background.
 */
package app.ui.adapter;

import android.content.Context;
import android.os.Vibrator;

import com.lanlatro.ufaconnect.core.MessageSender;

  class VibrateRunnable implements Runnable
  {
    final ChatAdapter.SwipeTouchListener owner;
    final boolean vibrate;

    VibrateRunnable(ChatAdapter.SwipeTouchListener owner, boolean vibrate)
    {
      this.owner=owner;
      this.vibrate=vibrate;
    }

    @Override
    public void run()
    {
      if(vibrate){
        new MessageSender(owner.adapter.context);
        Vibrator v = (Vibrator)owner.adapter.context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate( 50 );
        owner.shareMessage();
        // Resource id 0 removes whatever background the row had.
        owner.holder.hiddenRowRight.setBackgroundResource(0);
      }
    }
  }
