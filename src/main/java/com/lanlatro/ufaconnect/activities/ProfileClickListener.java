/*
 * Puts the profile screen into edit mode when clicked, and does nothing while profileForm is null.
 * It hides the edit button, clears submitted and sets editable. Without a form id, it reveals the
 * extra profile fields and the photo button. With a form id, outside Flash mode, it reloads the
 * form HTML and queues cached form data to be injected. Either way, the image container becomes
 * clickable and the camera indicator is shown.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class ProfileClickListener implements View.OnClickListener {
    final ProfileActivity owner;

    ProfileClickListener(ProfileActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        if (owner.profileForm != null) {
            owner.editButton.setVisibility(View.GONE);
            owner.submitted = false;
            owner.editable = true;
            if (AppContext.instance.coreManager.settingsCache.formId == 0) {
                owner.showExtraProfileInfo(true);
                owner.photoButton.setVisibility(View.VISIBLE);
            } else if (owner.mode != ProfileActivity.ProfileSection.Flash) {
                // formReady is cleared before the reload, so the form is marked not ready until
                // loadHtml's page is ready again.
                owner.profileForm.formReady = false;
                owner.profileForm.loadHtml(owner.formHtml, false);
                if(owner.handler != null && !(AppContext.instance.coreManager.settingsCache.formData.isEmpty())) {
                    // Injection is queued on the handler rather than run inline, and only when
                    // cached form data exists.
                    owner.handler.post(new ProfileSaveTask(this));
                }
            }
            RelativeLayout v1 = owner.findViewById(R.id.imgContainer);
            v1.setOnClickListener(owner);
            owner.findViewById(R.id.camIndication).setVisibility(View.VISIBLE);
        }
    }
}
