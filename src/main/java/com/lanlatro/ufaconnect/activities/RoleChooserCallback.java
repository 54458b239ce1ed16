/*
 * Upload callback for the role chooser that applies the server's reply to selecting role targetId.
 * On status_value 1 it stores the role and its formId, saves settings, records the selection,
 * launches "F", refreshes the core and finishes. Otherwise, or on an error, it restores the
 * chooser's views and shows a toast. The start, progress and finish hooks do nothing.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import app.feed.AppRole;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;

class RoleChooserCallback implements ImageUploadCallback
{
    final long targetId;
    final UserAppRoleChooserActivity activity;

    RoleChooserCallback(UserAppRoleChooserActivity activity, long targetId)
    {
        this.activity = activity;
        this.targetId = targetId;
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onResponse(String fileName, JSONObject response, String language)
    {
        // A missing status_value defaults to 0, which takes the failure branch.
        int status = response.optInt("status_value", 0);
        if (status == 1)
        {
            AppContext.instance.coreManager.settingsCache.roleId = targetId;
            // Only the first role whose id equals targetId is used; if none matches, formId keeps
            // its previous value and no result is set.
            for (AppRole role : activity.roles)
            {
                if (role.id == targetId)
                {
                    AppContext.instance.coreManager.settingsCache.formId = role.formId;
                    // A non-zero formId marks the form as required; a zero formId instead returns
                    // an OK result carrying formId 0 to the caller.
                    if (AppContext.instance.coreManager.settingsCache.formId != 0)
                    {
                        AppContext.instance.coreManager.settingsCache.formRequired = true;
                        break;
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.putExtra("formId", role.formId);
                        activity.setResult(Activity.RESULT_OK, intent);
                    }
                    break;
                }
            }
            // Saving happens after roleId and formId are updated so both are persisted together.
            AppContext.instance.coreManager.settingsCache.save();
            new MessageSender(AppContext.instance).saveRoleSelection(targetId);
            if (activity.getIntent().getBooleanExtra("FromPending", false))
            {
                AppContext.instance.coreManager.fromPending = true;
            }
            new ContextHelper(activity).launch("F");
            AppContext.instance.coreManager.refresh();
            activity.finish();
        }
        else
        {
            activity.scrollView.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.preparingView.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.GONE);
            // optString returns an empty string for a missing key, so both a missing and an empty
            // status_text fall back to the generic message.
            if (response.optString("status_text").isEmpty())
            {
                AppContext.instance.coreManager.showToast("Something went wrong", Toast.LENGTH_SHORT);
            }
            else
            {
                AppContext.instance.coreManager.showToast(response.optString("status_text"), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onError(String fileName, int status, String message, String language)
    {
        // With exactly one role the list is hidden and a network error is shown beside the next
        // button; with several roles, or a null list, the list is shown again for another attempt.
        if (activity.roles != null && activity.roles.size() == 1)
        {
            activity.scrollView.setVisibility(View.GONE);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.preparingView.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.VISIBLE);
            activity.errorText.setText(R.string.check_network);
        }
        else
        {
            activity.scrollView.setVisibility(View.VISIBLE);
            activity.nextButton.setVisibility(View.VISIBLE);
            activity.preparingView.setVisibility(View.GONE);
            activity.errorText.setVisibility(View.GONE);
        }
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
    }

    @Override
    public void onProgress(String fileName, long uploadedBytes, long totalBytes)
    {
    }

    @Override
    public void onFinish()
    {
    }
}
