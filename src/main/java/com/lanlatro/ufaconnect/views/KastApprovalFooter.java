/*
 * Shows and drives the approval footer for one stored kast approval row. The constructor reads the
 * row through MessageSender in loadApprovalState. That method fills the fields and sets the
 * footer's visibility, the buttons' visibility and the text from ApprovalStatus, IsApprovalReceipt
 * and whether the row is a subscription request. The decline and approve buttons get listeners
 * that hold this object. As a schedule callback, it records status 2 in the row, queues an
 * approval message and reloads the footer. The context must be an AppCompatActivity that also
 * implements ActionCallback, since the constructor casts it to both.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.shared.callbacks.ActionCallback;
import app.kast.shared.callbacks.KastScheduleCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class KastApprovalFooter implements KastScheduleCallback {

    public Context context;
    public View rootView;
    public long rowId;
    public Cursor cursor;
    ActionCallback callbackHandler;
    android.support.v7.app.AppCompatActivity activity;
    int approvalStatus;
    long channelServerId;
    String channelHandle;
    String channelName;
    String approvedBy;
    String requestedBy;
    String rejectReason;
    public long kastId;
    long subscriptionReqServerId;
    long deviceRegistrationReqId;
    String requestedScheduleTime;

    /**
     * Read from AppContext when the field is initialized, before the constructor body runs, so
     * AppContext.instance must already exist.
     */
    public DataStore session = AppContext.instance.coreManager;

    public  KastApprovalFooter self  = this;
    public Typeface iconTypeface;
    int isApprovalReceipt = 0;


    public KastApprovalFooter(Context context, View rootView, long rowId) {
        this.context = context;
        // Either cast throws ClassCastException if the context lacks that type.
        callbackHandler = (ActionCallback) context;
        activity = (android.support.v7.app.AppCompatActivity) context;
        this.rootView = rootView;
        this.rowId=rowId;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        // Runs before the buttons are wired, so kastId and the other row fields are set by the
        // time a click or schedule callback can arrive.
        loadApprovalState();
        setupButtons();
    }

    /**
     * Reads the row for rowId and updates the footer. With no row the whole footer is hidden; with
     * a row whose ApprovalStatus is 0 or below, no view is changed. The cursor is closed at the
     * end, so the field's cursor is unusable afterwards.
     */
    public void loadApprovalState() {
        String footerText="";
        MessageSender db = new MessageSender(context);


        cursor=  db.getKastApproval(rowId);
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            approvalStatus=cursor.getInt(cursor.getColumnIndexOrThrow("ApprovalStatus"));
            channelServerId= cursor.getLong(cursor.getColumnIndexOrThrow("ChannelServerID"));
            approvedBy= cursor.getString(cursor.getColumnIndexOrThrow("ApprovalActedBy"));
            requestedBy= cursor.getString(cursor.getColumnIndexOrThrow("KastedBy"));
            rejectReason= cursor.getString(cursor.getColumnIndexOrThrow("RejectReason"));
            channelHandle= cursor.getString(cursor.getColumnIndexOrThrow("ChannelHandle"));
            channelName= cursor.getString(cursor.getColumnIndexOrThrow("ChannelName"));
            kastId= cursor.getLong(cursor.getColumnIndexOrThrow("KastServerID"));
            subscriptionReqServerId= cursor.getLong(cursor.getColumnIndexOrThrow("SubscriptionReqServerID"));
            // Unlike the columns around it, this one is read with getColumnIndex, which returns -1
            // instead of throwing when the column is absent.
            deviceRegistrationReqId= cursor.getLong(cursor.getColumnIndex("DeviceRegistrationReqId"));
            isApprovalReceipt=cursor.getInt(cursor.getColumnIndexOrThrow("IsApprovalReceipt"));
            requestedScheduleTime=cursor.getString(cursor.getColumnIndexOrThrow("RequestedScheduleTime"));
            String scheduleText="";
            // A SubscriptionReqServerID of 0 marks a kast approval; any other value takes the
            // subscription branch below.
            if (subscriptionReqServerId==0) {
                // Only kast approvals show a requested schedule; a stored time is formatted by
                // session.formatLocalTime and appended to the requester text as ", <schedule
                // label> :-<local time>".
                if (requestedScheduleTime!=null && !requestedScheduleTime.isEmpty()) {
                    scheduleText = session.formatLocalTime(requestedScheduleTime);
                    scheduleText =", " + context.getResources().getString(R.string.kast_app_footer_req_schedule) + " :-" + scheduleText;
                }
                if (approvalStatus>0) {
                rootView.findViewById(R.id.kastapprovalfooter).setVisibility(View.VISIBLE);
                // Buttons are hidden first and shown again only for status 1 with
                // IsApprovalReceipt 0.
                rootView.findViewById(R.id.newkapp_buttons).setVisibility(View.GONE);
                // Status 1 with receipt flag 0 shows the requester and the buttons; status 1 with
                // receipt flag 1 shows only the waiting message; 2 shows who accepted; 3 shows who
                // declined and the reason. Any status above 3 leaves the text empty.
                if (approvalStatus==1 && isApprovalReceipt==0) {
                    rootView.findViewById(R.id.newkapp_buttons).setVisibility(View.VISIBLE);
                    footerText=context.getResources().getString(R.string.kast_app_footer_req_by) + ":-" + requestedBy + scheduleText;

                } else {
                    if (approvalStatus == 1 && isApprovalReceipt == 1) {
                        footerText = context.getResources().getString(R.string.kast_app_footer_w_msg);

                    } else if (approvalStatus == 2)
                        footerText = context.getResources().getString(R.string.kast_app_footer_req_by) + ":-" + requestedBy + ", " + context.getResources().getString(R.string.kast_app_footer_accepted) + ":- " + approvedBy;
                    else if (approvalStatus == 3)
                        footerText = context.getResources().getString(R.string.kast_app_footer_req_by) + ":-" + requestedBy + ", " + context.getResources().getString(R.string.kast_app_footer_declined) + ":- " + approvedBy + "\n" + context.getResources().getString(R.string.kast_app_footer_reason) + ":-" + rejectReason;
                }
                TextView footerinfo = (TextView) rootView.findViewById(R.id.otherinfo);
                footerinfo.setText(footerText);
                TextView channelinfo = (TextView) rootView.findViewById(R.id.newkapp_channelinfo);
                // The handle must contain '@', since the second piece of splitting on '@' is read;
                // for example name Sales and handle ch@host give "<channel label>:- Sales@host".
                channelinfo.setText(context.getResources().getString(R.string.channel) + ":- " + channelName + "@" + channelHandle.split("@")[1]);
            }
            } else {
                // Subscription request
                if (approvalStatus>0) {
                    rootView.findViewById(R.id.kastapprovalfooter).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.newkapp_buttons).setVisibility(View.GONE);
                    // A pending subscription request shows the buttons with empty footer text.
                    if (approvalStatus == 1)
                        rootView.findViewById(R.id.newkapp_buttons).setVisibility(View.VISIBLE);
                    else if (approvalStatus == 2)
                        footerText = context.getResources().getString(R.string.kast_app_footer_accepted) + ":- " + approvedBy;
                    else if (approvalStatus == 3)
                        footerText =  context.getResources().getString(R.string.kast_app_footer_declined) + ":- " + approvedBy + "\n" + context.getResources().getString(R.string.kast_app_footer_reason) + ":-" + rejectReason;
                    TextView footerinfo = (TextView) rootView.findViewById(R.id.otherinfo);
                    footerinfo.setText(footerText);
                    TextView channelinfo = (TextView) rootView.findViewById(R.id.newkapp_channelinfo);
                    channelinfo.setText(context.getResources().getString(R.string.channel) + ":- " + channelName + "@" + channelHandle.split("@")[1]);
                }
            }

        } else
            rootView.findViewById(R.id.kastapprovalfooter).setVisibility(View.GONE);
        cursor.close();
    }

    /**
     * A chosen schedule goes straight to submitScheduledApproval.
     */
    @Override
    public void onScheduleSelected(boolean isNow, Date scheduledTime) {
        submitScheduledApproval(isNow, scheduledTime);
    }

    /**
     * Cancelling leaves the stored row and the footer unchanged.
     */
    @Override
    public void onScheduleCancelled() {

    }

    /**
     * Approves the kast either now or for a set time. "Now" sends status 1 with an empty
     * scheduletime; a scheduled approval sends status 2 with the time formatted as yyyy-MM-dd
     * HH:mm:ss in UTC. In both cases the row is first marked status 2 through recordAction. The
     * XML is then queued as message type 11 under KAST_APPROVED, and loadApprovalState reloads the
     * footer from the updated row.
     */
    public void submitScheduledApproval(boolean isNow, Date scheduledTime) {
        String mtyp="";
        String payload="";
        String scheduleTime;
        if (isNow)  scheduleTime="";
        else {
            SimpleDateFormat dbDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The UTC zone keeps the formatted text independent of the device's time zone.
            dbDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            scheduleTime = dbDateFormat.format(scheduledTime);
        }

        // The local status change and the activity callback happen before the message is queued.
        recordAction(2,"");
        if (scheduleTime.isEmpty()) {
            mtyp= "11";
            payload = "<lkkast>";
            payload += "<mtype>" + mtyp + "</mtype>";
            payload += "<deviceid>" + session.deviceId + "</deviceid>";
            payload += "<kastid>" + kastId + "</kastid>";
            payload += "<status>" + 1 + "</status>";
            payload += "<reason/>";
            payload += "<scheduletime>" + scheduleTime + "</scheduletime>";
            payload += "<actionby>" + session.getDisplayName() + "(" + session.mobileNo + ")</actionby>";
            payload += "</lkkast>";
        } else {
            mtyp = "11";
            payload = "<lkkast>";
            payload += "<mtype>" + mtyp + "</mtype>";
            payload += "<deviceid>" + session.deviceId + "</deviceid>";
            payload += "<kastid>" + kastId + "</kastid>";
            payload += "<status>" + 2 + "</status>";
            payload += "<reason/>";
            payload += "<scheduletime>" + scheduleTime + "</scheduletime>"; //Schedule time in UTC
            payload += "<actionby>" + session.getDisplayName() + "(" + session.mobileNo + ")</actionby>";
            payload += "</lkkast>";
        }
        session.queueOutgoingMessage(payload, 11, "KAST_APPROVED", true, "");
        // Reloading after recordAction shows the accepted text, since the row now holds status 2.
        loadApprovalState();
    }

    public void setupButtons() {
        rootView.findViewById(R.id.newkapp_reject).setOnClickListener(new DeclineClickListener(this));
        rootView.findViewById(R.id.newkapp_approve).setOnClickListener(new ApproveClickListener(this));

    }

    /**
     * Writes the status, the reason and the actor text "Name(mobile)" into the row, then notifies
     * the activity through onResult("ANY.ISACTED", null); it does not refresh the footer itself.
     */
    public void recordAction(int status, String reason) {
        String actionByName;
        actionByName = session.getDisplayName()+ "("+ session.mobileNo +")";
        MessageSender db = new MessageSender(context);
        db.updateApprovalStatus(rowId,status,reason,actionByName);
        callbackHandler.onResult("ANY.ISACTED", null);
    }


}
