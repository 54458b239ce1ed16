/*
 * Handles the approve tap on the approval footer after a network check, choosing one of three
 * branches from the owner's ids. A nonzero device registration id queues a type 38 XML message. A
 * zero subscription id opens a schedule dialog seeded with the requested time. Otherwise a type 16
 * message is queued. Both message branches record the action and then call loadApprovalState so
 * the footer shows the new state.
 */
package com.lanlatro.ufaconnect.views;

import android.view.View;

import app.dialogs.KastScheduleDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class ApproveClickListener implements View.OnClickListener {
    final KastApprovalFooter owner;

    ApproveClickListener(KastApprovalFooter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // When ensureNetwork returns false nothing happens: no action is recorded, no message is
        // queued and no dialog opens.
        if (owner.session.ensureNetwork()) {
            // The device id is checked first, so it wins even when a subscription id is also set.
            if (owner.deviceRegistrationReqId != 0) {
                // this is new device registration request
                owner.recordAction(2, "");
                String activecontent = "<lkkast><mtype>38</mtype>";
                activecontent += "<requestid>" + owner.deviceRegistrationReqId + "</requestid>";
                activecontent += "<status>2</status>";
                activecontent += "<deviceid>" + owner.session.deviceId + "</deviceid>";
                activecontent += "<reason></reason></lkkast>";
                // The key includes the request id, so each device request gets its own key;
                // DeclineReasonClickListener builds the same key for the same request.
                owner.session.queueOutgoingMessage(activecontent,38,"DEVICE_APPROVED" + owner.deviceRegistrationReqId, true,"");

                // reload approval state again
                owner.loadApprovalState();
            }
            else if (owner.subscriptionReqServerId == 0) {
                // kast request: let the approver pick a schedule time
                Date dt = null;
                // The requested time is read as a UTC "yyyy-MM-dd HH:mm:ss" string; if it is null,
                // empty or fails to parse, dt stays null and the dialog opens with no preset time.
                if (owner.requestedScheduleTime != null && !owner.requestedScheduleTime.isEmpty()) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    try {
                        dt = dateFormat.parse(owner.requestedScheduleTime);
                    }
                    catch (Exception ex) { }
                }
                // Unlike the other two branches, this one queues nothing itself and does not
                // reload the approval state.
                new KastScheduleDialog(owner.context, false, owner.activity, 0, 0, owner.self, dt, 0).buildDialog();
            }
            else {
                // new subscription request
                owner.recordAction(2, "");
                String activecontent = "<lkkast><mtype>16</mtype>";
                activecontent += "<requestid>" + owner.subscriptionReqServerId + "</requestid>";
                activecontent += "<status>2</status>";
                activecontent += "<actionby>" + owner.session.getDisplayName() + "(" + owner.session.mobileNo + ")</actionby>";
                activecontent += "<deviceid>" + owner.session.deviceId + "</deviceid>";
                activecontent += "<reason></reason></lkkast>";
                owner.session.queueOutgoingMessage(activecontent,16,"SUB_APPROVED",true,"");

                // reload approval state again
                owner.loadApprovalState();
            }
        }
    }
}
