/*
 * Handles the server's answer to a submitted verification code. On status_value 1 it saves the
 * profile fields held by the dialog, reloads settings, switches the dialog to its finish view and
 * schedules dismissal after one second. Any other status, or a transport error, marks the code
 * field with an error. Only onResponse and onError act, and the progress hooks are empty.
 */
package app.dialogs;

import android.os.Handler;
import android.view.View;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import app.kast.core.net.callback.ImageUploadCallback;

import org.json.JSONObject;

class VerificationCallback implements ImageUploadCallback {
     final MobileVerificationDialog owner;

     VerificationCallback(MobileVerificationDialog owner) {
          this.owner = owner;
     }

     @Override
     public void onStart() {
     }

     @Override
     public void onFinish() {
     }

     @Override
     public void onProgress(String contentId, long bytesTransferred, long totalBytes) {
     }

     @Override
     public void onResponse(String contentId, JSONObject jsonres, String fileName) {
          // A missing status_value counts as 0, so it is handled as a mismatch.
          int status = jsonres.optInt("status_value", 0);
          if (status == 1) {
               AppDatabase db = new MessageSender(AppContext.instance);
               db.saveUserProfile(this.owner.userId, this.owner.deviceId, this.owner.countryCode, this.owner.sessionToken, this.owner.mobileNumber);
               // Reloads settings after saving, so the core manager picks up the newly stored
               // profile.
               AppContext.instance.coreManager.loadSettingsFromDb();
               this.owner.progressView.setVisibility(View.GONE);
               this.owner.codeContainer.setVisibility(View.GONE);
               View finishView = this.owner.dialogView.findViewById(R.id.onfinish);
               finishView.setVisibility(View.VISIBLE);
               Handler h = new Handler();
               // The one-second delay keeps the finish view visible before the dialog closes.
               h.postDelayed(new DismissRunnable(this), 1000L);
               // Pending messages are sent on a new thread unless the app code resource equals a
               // fixed value.
               if (!this.owner.activity.getString(R.string.config_appcode).equals("LIMEKAST")) {
                    (new Thread(new RefreshRunnable(this))).start();
               }
          } else {
               MobileVerificationDialog.VerificationResultListener listener = this.owner.resultCallback;
               this.owner.codeInput.setError(this.owner.activity.getString(R.string.toast_vcodenotmatch));
          }

     }

     @Override
     public void onError(String contentId, int errorCode, String description, String fileName) {
          this.owner.codeInput.setError(this.owner.activity.getString(R.string.toast_noserver));
     }
}
