/*
 * Turns the reply to a poll vote into stored results for the ChatFragment that sent the vote. A
 * reply succeeds only with status_value 1 and a data object. On success the option figures are
 * copied into a Bundle keyed for MessageSender.savePollResult, and the kast is reloaded once they
 * are saved. A transport error, or any other reply, only shows a toast.
 */
package app.kast.ui;

import android.os.Bundle;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;

import org.json.JSONObject;

/**
 * The server's answer to a vote: on success its counts of the options (optionidN, optioncountN) and
 * isparticipated are stored and the poll page shows the results; otherwise its text is shown.
 */
class PollVoteCallback implements ImageUploadCallback {
    final ChatFragment page;

    PollVoteCallback(ChatFragment page) {
        this.page = page;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String command, long bytesWritten, long totalSize) {
    }

    @Override
    public void onResponse(String command, JSONObject response, String arg) {
        JSONObject data = response.optJSONObject("data");
        if (response.optInt("status_value") != 1 || data == null) {
            page.viewUtils.showToast(response.optString("status_text", page.getString(R.string.error_went_wrong)), Toast.LENGTH_SHORT);
            return;
        }
        Bundle result = new Bundle();
        // The kast id comes from the page's own kastServerId, not from the reply.
        result.putLong("serverkastid", page.kastServerId);
        result.putInt("isparticipated", data.optInt("isparticipated"));
        // Options 1 to 5 are checked one at a time and absent ones are skipped. For example, a
        // reply with only optionid1 and optionid3 stores just optionserverid1/optioncount1 and
        // optionserverid3/optioncount3.
        for (int i = 1; i <= 5; i++) {
            if (data.has("optionid" + i)) {
                result.putLong("optionserverid" + i, data.optLong("optionid" + i));
                result.putLong("optioncount" + i, data.optLong("optioncount" + i));
            }
        }
        new MessageSender(page.getContext()).savePollResult(result);
        page.reloadKast();
    }

    @Override
    public void onError(String command, int statusCode, String message, String arg) {
        page.viewUtils.showToast(page.getString(R.string.error_went_wrong), Toast.LENGTH_SHORT);
    }
}
