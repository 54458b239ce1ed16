/*
 * Sends a decline carrying the reason typed in the dialog, picking the message with the same id
 * checks as ApproveClickListener. A blank or whitespace-only reason only shows a toast, and a
 * failed network check does nothing. Otherwise the raw reason is recorded through recordAction and
 * an escaped copy goes into a type 38, 11 or 16 XML message. loadApprovalState then refreshes the
 * footer.
 */
package com.lanlatro.ufaconnect.views;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

class DeclineReasonClickListener implements DialogInterface.OnClickListener {
    final DeclineClickListener owner;
    final EditText reasonInput;

    DeclineReasonClickListener(DeclineClickListener owner, EditText reasonInput) {
        this.owner = owner;
        this.reasonInput = reasonInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming applies only to this check: " ok " passes, and the untrimmed text is what gets
        // recorded and sent.
        if (reasonInput.getText().toString().trim().isEmpty()) {
            owner.owner.session.showToast(owner.owner.context.getString(R.string.toast_declreason), Toast.LENGTH_SHORT);
        }
        else {
            if (owner.owner.session.ensureNetwork()) {
                String reason = reasonInput.getText().toString();
                // recordAction gets the unescaped text, while each message below gets the escaped
                // copy.
                owner.owner.recordAction(3, reason);
                // the reason goes into an XML message, so escape markup characters
                String escapedReason = TextUtils.htmlEncode(reason);
                // As in ApproveClickListener, a nonzero device registration id takes priority over
                // the subscription id.
                if (owner.owner.deviceRegistrationReqId != 0) {
                    String activecontent = "<lkkast><mtype>38</mtype>";
                    activecontent += "<requestid>" + owner.owner.deviceRegistrationReqId + "</requestid>";
                    activecontent += "<status>3</status>";
                    activecontent += "<deviceid>" + owner.owner.session.deviceId + "</deviceid>";
                    // This sends status 3 where the approve path sends 2, and the key below
                    // matches the approve message's key for the same request id.
                    activecontent += "<reason>" + escapedReason + "</reason></lkkast>";

                    owner.owner.session.queueOutgoingMessage(activecontent,38,"DEVICE_APPROVED" + owner.owner.deviceRegistrationReqId, true,"");
                }
                else if (owner.owner.subscriptionReqServerId == 0) {
                    // With no subscription id, this branch sends a type 11 message keyed by kastId
                    // with status 0 and an empty schedule time; the approve path for this case
                    // opens a schedule dialog instead.
                    String activecontent = "<lkkast><mtype>11</mtype>";
                    activecontent += "<deviceid>" + owner.owner.session.deviceId + "</deviceid>";
                    activecontent += "<kastid>" + owner.owner.kastId + "</kastid>";
                    activecontent += "<status>0</status>";
                    activecontent += "<reason>" + escapedReason + "</reason>";
                    activecontent += "<scheduletime></scheduletime>";
                    activecontent += "<actionby>" + owner.owner.session.getDisplayName() + "(" + owner.owner.session.mobileNo + ")</actionby></lkkast>";
                    owner.owner.session.queueOutgoingMessage(activecontent,11,"KAST_APPROVED",true,"");
                }
                else {
                    String activecontent = "<lkkast><mtype>16</mtype>";
                    activecontent += "<requestid>" + owner.owner.subscriptionReqServerId + "</requestid>";
                    activecontent += "<status>3</status>";
                    activecontent += "<actionby>" + owner.owner.session.getDisplayName() + "(" + owner.owner.session.mobileNo + ")</actionby>";
                    activecontent += "<deviceid>" + owner.owner.session.deviceId + "</deviceid>";
                    activecontent += "<reason>" + escapedReason + "</reason></lkkast>";
                    owner.owner.session.queueOutgoingMessage(activecontent,16,"SUB_APPROVED",true,"");
                }
                // Runs after every branch above, but not when the reason was blank or the network
                // check failed.
                owner.owner.loadApprovalState();
            }
        }
    }
}
