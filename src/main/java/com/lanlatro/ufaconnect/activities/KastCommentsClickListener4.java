/*
 * Click handler for the comment send button: it trims the typed comment, shows the progress
 * dialog, wraps the comment in a CommentsInsertKastComments command and sends it as a
 * ServerRequest whose reply goes to KastCommentPostListener.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.kast.core.net.request.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

class KastCommentsClickListener4 implements View.OnClickListener {
    final KastCommentsActivity activity;

    KastCommentsClickListener4(KastCommentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        final String comment = activity.commentText.getText().toString().trim();

        // Blank or whitespace-only input sends nothing and shows no dialog.
        if (!comment.isEmpty()) {
            try {

                if (activity.progressDialog != null && !activity.progressDialog.isShowing())
                    activity.progressDialog.show();

                // Fixed values: comment type 0, commented-by type 1 alongside the current user id,
                // and parent id 0.
                JSONObject jsonMobParam = new JSONObject();
                jsonMobParam.put("commenttype", 0);
                jsonMobParam.put("kastid", activity.kastId);
                jsonMobParam.put("commentedbytype", 1);
                jsonMobParam.put("commentedby", AppContext.instance.coreManager.userId);
                jsonMobParam.put("parentid", 0);
                jsonMobParam.put("commentcontent", comment);

                // The command name goes in _mob_command and the parameters are nested under
                // MobParam.
                JSONObject parentObject = new JSONObject();
                parentObject.put("_mob_command", "CommentsInsertKastComments");
                parentObject.put("MobParam", jsonMobParam);

                final ServerRequest request = new ServerRequest(activity.getApplicationContext(), false, parentObject.toString(), null, new KastCommentPostListener(KastCommentsClickListener4.this));

                request.execute();

            } catch (JSONException e) {
            }

        }

    }
}
