/*
 * Shows a channel's subscriptions as a checklist and saves each change as it is made. The
 * constructor loads the list and falls back to a default title when none is given. Each toggle
 * passes through SubscriptionChoiceListener to saveSubscription(), which stores the filter and
 * queues a type-37 status message.
 */
package app.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import app.feed.Subscription;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.util.ArrayList;

public class SubscriptionDialog {
    long channelId = 0;
    ArrayList<Subscription> subscriptions;
    Context context;
    String title;

    public SubscriptionDialog(Context context, long channelId, String title) {
        this.context = context;
        this.channelId = channelId;
        this.title = title;
        // A null or empty title is replaced with the default subscription title.
        if(title == null || title.isEmpty())
            this.title = context.getString(R.string.subscription_title);
        MessageSender dbOps = new MessageSender(context);
        subscriptions = dbOps.getSubscriptions(channelId);
    }
    /**
     * Does nothing when there are no subscriptions. The OK button uses the caller's listener, and
     * the dialog cannot be cancelled by back.
     */
    public void show2(DialogInterface.OnClickListener mListener ) {
        if(subscriptions == null || subscriptions.isEmpty())
            return;
        String[] categories = new String[subscriptions.size()];
        boolean[] categoryChecked = new boolean[subscriptions.size()];
        int index = 0;
        for(Subscription sub : subscriptions) {
            categoryChecked[index] = sub.enabled;
            categories[index] = sub.name;
            index++;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.AlertDialogLight);
        alert.setTitle(title);
        alert.setMultiChoiceItems(categories, categoryChecked, new SubscriptionChoiceListener(this));
        alert.setPositiveButton(R.string.nw_ok, mListener);
        alert.setCancelable(false);
        alert.create().show();
    }
    /**
     * Stores the filter locally first, then queues the server update under a key built from
     * "SUBSCRIPTION_FILTER" and the channel id.
     */
    void saveSubscription(int index) {
        MessageSender dbOps = new MessageSender(context);
        dbOps.saveSubscriptionFilter(subscriptions.get(index));
        String hash = "SUBSCRIPTION_FILTER" + channelId;
        AppContext.instance.coreManager.queueOutgoingMessage(buildStatusXml(index), 37, hash, true, "");
    }
    /**
     * Status is 1 for enabled and 0 for disabled; for example, disabling group 5 sends groupid 5
     * with status 0.
     */
    String buildStatusXml(int index) {
        return "<lkkast><mtype>37</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><channelid>" + channelId
                + "</channelid><groupid>" + subscriptions.get(index).groupId + "</groupid><status>" + (subscriptions.get(index).enabled ? 1 : 0) + "</status></lkkast>";
    }
}
