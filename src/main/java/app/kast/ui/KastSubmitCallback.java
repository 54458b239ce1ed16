/*
 * Follows a form upload for FormListFragment. It locks orientation at the start, records the
 * progress percent, and on response or error unlocks orientation and reports through the
 * DataStore's toasts. A successful response marks the placeholder submission with status 4, clears
 * AppContext.pendingKastId and kastInProgress, and resets the active upload. The error path
 * depends on the last uploadPercent: a finished upload returns to Home, and an unfinished one only
 * hides the upload view.
 */
package app.kast.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.kast.core.net.callback.ImageUploadCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.HomeActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import org.json.JSONObject;

/** Reacts to upload progress and completion. */
class KastSubmitCallback implements ImageUploadCallback {
	final FormListFragment owner;
    final DataStore dialog;
    KastSubmitCallback(FormListFragment o, DataStore d) { this.owner = o; this.dialog = d; }

    @Override public void onCancel() {
		                   dialog.showToast(owner.getString(R.string.toast_kastcancelled), Toast.LENGTH_LONG);
		               }

    @Override public void onStart() {
		                   dialog.setOrientationLock(owner.getActivity(), true);
		               }

    @Override public void onResponse(String command, JSONObject body, String arg) {
   		String msg = owner.context.getResources().getString(R.string.kast_submit_dialog_msg);
   		try {
   			// On success, status_text replaces the default message if it is present.
   			if(body.getBoolean("success")) {
   					new MessageSender(AppContext.instance).updateSubmitStatus(owner.placeholder, 4); //Submitted
   					msg = body.optString("status_text", msg);
				} else {
					// A status_value of -1 shows the server's own text, and any other value shows
					// the generic error. The return skips the state reset below, so pendingKastId
					// and kastInProgress keep their values.
					int statusCode = body.getInt("status_value");
					if(statusCode == -1) {
						String statusTxt = body.getString("status_text");
						dialog.showToast(statusTxt, Toast.LENGTH_LONG);
					} else {
						//Generic error
						dialog.showToast(owner.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
					}
					//Dismiss dialog
					dialog.setOrientationLock(owner.getActivity(), false);
					return;
				}
			} catch(Exception ex){
				//Failure
				dialog.setOrientationLock(owner.getActivity(), false);
				
			}
			// This point is reached after success and also after a JSON exception, for example a
			// body with no "success" key. In both cases the state is reset and the default message
			// is shown.
			dialog.setOrientationLock(owner.getActivity(), false);
			AppContext.pendingKastId = 0L;
			AppContext.kastInProgress = false;
			//Tell the user and reset the active upload
			dialog.showToast(msg, Toast.LENGTH_LONG);
			new MessageSender(owner.context).setActiveUpload(0L);
		}

    @Override public void onError(String command, int statusCode, String message, String arg) {
		   			// uploadPercent holds the last progress percent. At 100 or more the upload is
		   			// treated as complete, so the state resets and Home opens.
		   			if(owner.uploadPercent >= 100) { 
		   				dialog.setOrientationLock(owner.getActivity(), false);
						AppContext.pendingKastId = 0L;
		   				AppContext.kastInProgress = false;
		   				owner.getActivity().finish();
						Intent i2 = new Intent(owner.getActivity(), HomeActivity.class);
		                i2.putExtra("FragmentToPlace", "SubscribedChannel");
		                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                owner.startActivity(i2);
		               } else {
		            	   dialog.showToast(owner.getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
		            	   dialog.setOrientationLock(owner.getActivity(), false);
		            	   // rootView must still exist, because the upload view is looked up on
		            	   // it.
		            	   owner.rootView.findViewById(R.id.newk_upload).setVisibility(View.GONE);
		               }
		   		}

    @Override public void onProgress(String command, long progress, long max) {
		   			//Update by percent
		   			owner.uploadPercent = (int) (progress*100/max);	
		   		}
}
