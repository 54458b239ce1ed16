/*
 * Saves the reception radius when the user lets go of the seek bar. It updates the label, stores
 * the radius locally and queues a type-21 range message with the channel's server id. Changes
 * during dragging are ignored.
 */
package app.kast.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {

    final SubscribeFragment owner;
    final TextView label;

    RangeSeekListener(SubscribeFragment owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // The server id comes from the subscription cursor's current row, so the cursor must still
        // be open and positioned when the touch ends.
        Long channelServerId = owner.subscriptionCursor.getLong(owner.subscriptionCursor.getColumnIndexOrThrow("ChannelServerID"));
        // A progress of 0 becomes 1, so the label, store and message all see at least 1; for
        // example 0 shows "1 KM".
        int progress = seekBar.getProgress() == 0 ? 1 : seekBar.getProgress();
        label.setText(progress + " KM");
        owner.db.setKastReceivingRadius(owner.subscriptionId, progress);
        String range_Status = "<lkkast>" + "<mtype>" + 21 + "</mtype>" + "<deviceid>" + owner.prefs.deviceId + "</deviceid>" + "<channelid>" + channelServerId + "</channelid>" + "<range>" + progress + "</range>" + "</lkkast>";
        String argument = "MILE_RANGE";
        owner.prefs.queueOutgoingMessage(range_Status, 21, argument, false, "");
    }
}
