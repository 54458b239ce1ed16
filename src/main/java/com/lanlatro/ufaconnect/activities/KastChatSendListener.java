/*
 * Turns typed text into a chat message for the open thread. onClick reads and trims the message
 * box. On the first send (parentThreadId 0) it creates the local thread and records its ThreadID
 * on the screen. It then calls sendText, which stores the row and queues the server message built
 * by messageXml under one uid. Afterwards the box and any reply are cleared and the list is
 * scrolled to the end. sendText and messageXml are static, so other senders such as the one-to-one
 * runnable reuse them.
 */
package com.lanlatro.ufaconnect.activities;

import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends the typed text to the thread on screen, with the message being replied to if one is
 * chosen. The thread is created first when the chat has none yet.
 */
public class KastChatSendListener implements View.OnClickListener {

    final KastChatActivity activity;

    KastChatSendListener(KastChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText msgBox = (EditText) activity.findViewById(R.id.chat_msg);
        String text = msgBox.getText().toString().trim();
        // Blank input sends nothing.
        if (text.isEmpty()) {
            return;
        }
        // parentThreadId 0 means there is no local thread yet; once it is set, later sends skip
        // this block and reuse the same thread.
        if (activity.parentThreadId == 0) {
            activity.parentThreadId = new MessageSender(activity.self).insertChatThread(
                    activity.kastId, activity.channelId, activity.oneToOneDestId, activity.threadType);
            // The new thread's ThreadID is read back from its row. It becomes activity.threadId,
            // which the receivers compare with a broadcast's "ctid", and it is also set as the
            // global thread id.
            Cursor threadCursor = new MessageSender(activity.self).getChatThread(activity.parentThreadId);
            threadCursor.moveToFirst();
            activity.threadId = threadCursor.getString(threadCursor.getColumnIndex("ThreadID"));
            threadCursor.close();
            activity.setGlobalThreadId(activity.threadId);
        }
        String messageUid = sendText(activity, activity.parentThreadId, activity.threadId, activity.threadType,
                activity.oneToOneDestId, text, activity.messageReplyFrom, activity.messageReplyText,
                activity.messageReplyId, activity.messageReplyType);

        // Clearing comes only after sendText has taken the text and the reply fields, so the
        // message that was sent keeps them.
        msgBox.setText("");
        clearReply();
        // The new uid goes to onMessageStatusChanged with true, the same call the new-message
        // receiver makes for an incoming message.
        activity.onMessageStatusChanged(messageUid, true);
        activity.messageList.setSelection(activity.chatAdapter.getCount() - 1); // the row just added
        activity.hideMediaPopup();
    }

    /** Drops the chosen reply and hides its preview above the message box. */
    void clearReply() {
        activity.messageReplyFrom = "";
        activity.messageReplyText = "";
        activity.messageReplyId = "";
        activity.messageReplyType = 0;
        // Every view of the reply preview is hidden and its border is made transparent, so nothing
        // of the dropped reply stays on screen.
        activity.findViewById(R.id.msgfrm).setVisibility(View.GONE);
        activity.findViewById(R.id.msgtxt).setVisibility(View.GONE);
        activity.findViewById(R.id.cancelbtn).setVisibility(View.GONE);
        activity.findViewById(R.id.mediatxt).setVisibility(View.GONE);
        activity.findViewById(R.id.a_rplymedia).setVisibility(View.GONE);
        activity.findViewById(R.id.rpl_mediatypeicon).setVisibility(View.GONE);
        activity.findViewById(R.id.rp_border).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Stores a text message of this device in the thread and queues it for the server as a chat
     * message (type 26), addressed to the thread and, in a one-to-one thread, to the other
     * device. Returns the message uid, which ties the stored row to the delivery answers.
     */
    static String sendText(KastChatActivity activity, long parentThreadId, String threadId, int threadType,
                           String destinationDid, String text, String replyFrom, String replyText,
                           String replyId, int replyType) {
        String sentOn = AppContext.instance.coreManager.getCurrentUtcTime();
        // The uid joins the current milliseconds and this device's id; for example, 12345 and "d1"
        // give "12345_d1".
        String messageUid = System.currentTimeMillis() + "_" + AppContext.instance.coreManager.deviceId;

        // The local row is stored under that uid before queueing. The text is stored unencoded
        // here, while the server copy is URL-encoded in messageXml.
        new MessageSender(activity.self).insertChatMessage(parentThreadId, text, 0, 0, 0,
                messageUid, 0, "", "", replyFrom, replyText, replyId, replyType, "", "");

        String messageXml = messageXml(activity.serverKastId, activity.channelServerId, threadId, threadType,
                destinationDid, 0, text, replyFrom, replyText, replyId, replyType, "", messageUid, sentOn);
        AppContext.instance.coreManager.queueOutgoingMessage(messageXml, 26, messageUid, true, threadId);
        return messageUid;
    }

    /**
     * A chat message (type 26) for the server: the thread and, in a one-to-one thread, the other
     * device; its content type, text, the message replied to, any media fields (cmurl, cms, cmlat,
     * cmlog ... as the receiving side reads them) and the sender.
     */
    public static String messageXml(long serverKastId, long serverChannelId, String threadId, int threadType,
                                    String destinationDid, int contentType, String text, String replyFrom,
                                    String replyText, String replyId, int replyType, String mediaFields,
                                    String messageUid, String sentOn) {
        // Fields are joined as plain text. Text and reply fields are URL-encoded and the display
        // name is HTML-escaped; everything else, mediaFields included, goes in as given, so
        // mediaFields must already be complete tags. A null replyId becomes empty. Example: text
        // "a b&c" becomes <cmc>a+b%26c</cmc>.
        return "<lkkast><mtype>26</mtype>"
                + "<deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid>"
                + "<kastid>" + serverKastId + "</kastid>"
                + "<channelid>" + serverChannelId + "</channelid>"
                + "<ctid>" + threadId + "</ctid>"
                + "<ct>" + threadType + "</ct>"
                + "<cmct>" + contentType + "</cmct>"
                + "<cmc>" + encode(text) + "</cmc>"
                + "<cmrf>" + encode(replyFrom) + "</cmrf>"
                + "<cmrt>" + encode(replyText) + "</cmrt>"
                + "<cmrtt>" + replyType + "</cmrtt>"
                + "<cmrid>" + (replyId == null ? "" : replyId) + "</cmrid>"
                + mediaFields
                + "<cmfn>" + TextUtils.htmlEncode(AppContext.instance.coreManager.getDisplayName()) + "</cmfn>"
                + "<cmfp>+" + AppContext.instance.coreManager.mobileNo + "</cmfp>"
                + "<cmfu>" + AppContext.instance.coreManager.profilePhotoUrl + "</cmfu>"
                + "<cmdid>" + AppContext.instance.coreManager.deviceId + "</cmdid>"
                + "<cmtdid>" + destinationDid + "</cmtdid>"
                + "<cmdt>" + sentOn + "</cmdt>"
                + "<cmuid>" + messageUid + "</cmuid></lkkast>";
    }

    /**
     * Null becomes the empty string before encoding. Every Java platform must support UTF-8, so
     * the catch branch that returns "" is not reached in practice.
     */
    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
