/*
 * Handles the server reply to a form submission made from the chat screen. Both the success and
 * the error path first dismiss the shared loading dialog. On a status value of 1 it saves the form
 * data, sets the form status to 1 with the transaction and gateway ids, records an audit entry,
 * logs the optional message, shows the server's text and rebinds the form. Any other status only
 * shows the text.
 */
package app.kast.ui;

import android.os.Bundle;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

class FormSubmitCallback2 implements ImageUploadCallback {
    final ChatNotifier owner;
    final String message;

    FormSubmitCallback2(ChatNotifier owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String file, long progress, long total) {
    }

    @Override
    public void onResponse(String postId, JSONObject result, String payload) {
        // Any exception, such as a missing status key or a null message, ends the handler silently
        // and skips every step after it.
        try {
            ChatNotifier.loadingDialog.dismiss();
            if (result.getInt("status_value") == 1) {
                owner.database.saveFormData(owner.formServerId, owner.formXmlData, false);
                owner.database.updateFormStatus(owner.kastId, 1,
                        owner.transactionId, owner.gatewayId);
                Bundle auditData = new Bundle();
                auditData.putString("actioncode", "016");
                auditData.putLong("actiontid", owner.kastServerId);
                auditData.putInt("actionttype", 2);
                new MessageSender(AppContext.instance).insertAuditTrail(auditData);
                // Only a non-empty message is logged, at level 4.
                if (!message.isEmpty())
                    new MessageSender(AppContext.instance).logMessage(message, 4);
                owner.viewUtils.showToast(result.getString("status_text"), Toast.LENGTH_LONG);
                owner.bindForm(true);
                ChatNotifier.reloadState();
            } else {
                owner.viewUtils.showToast(result.getString("status_text"), Toast.LENGTH_LONG);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onError(String postId, int statusCode, String error, String payload) {
        ChatNotifier.loadingDialog.dismiss();
        // A failed upload shows a generic error string instead of any server text.
        owner.viewUtils.showToast(owner.context.getString(R.string.error_went_wrong), Toast.LENGTH_LONG);
    }

    @Override
    public void onFinish() {
    }
}
