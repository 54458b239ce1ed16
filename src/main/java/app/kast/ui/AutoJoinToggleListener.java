/*
 * Handles the auto-join toggle. It saves the flag locally, then builds a type-24 XML message with
 * the device id, channel id and 0 or 1 status, and queues it for sending.
 */
package app.kast.ui;

import android.widget.CompoundButton;

class AutoJoinToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SubscribeFragment owner;

    AutoJoinToggleListener(SubscribeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

        owner.db.setAutoJoinOnGroupDissolve(owner.subscriptionId, checked ? 1 : 0);
        // The type 24 appears both in the mtype tag and as the queue argument below, so the two
        // must change together.
        String ajgd = "<lkkast>" + "<mtype>" + 24 + "</mtype>" + "<deviceid>" +
                owner.prefs.deviceId + "</deviceid>" + "<channelid>" + owner.channelId +
                "</channelid>" + "<status>" + (checked ? 1 : 0) + "</status>" + "</lkkast>";
        owner.prefs.queueOutgoingMessage(ajgd, 24, "AUTOJOIN_GD", true, "");
    }
}
