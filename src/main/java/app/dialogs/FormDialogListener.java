/*
 * Receives JsBridge calls from a form page shown in IntroFormDialog and turns them into actions on
 * that dialog. Calls that carry request ids, key-value data or status are wrapped in runnables
 * posted to owner.mainThread, and nothing is posted when that handler is null. Navigation calls
 * for profile, scanner, forms, channels and kasts, and the media pickers, act at once on the
 * owner, often after lookups through freshly built MessageSender instances. Scan and media calls
 * first store their tag and type on the owner's pending fields, so the dialog holds shared state
 * between a request and whatever it launches.
 */
package app.dialogs;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import app.feed.FormAsset;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.ProfileActivity;
import com.lanlatro.ufaconnect.activities.ScannerActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.JsBridge;
import com.lanlatro.ufaconnect.utils.ProfileDataProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * owner supplies the handler, context and the pending scan and media fields that these callbacks
 * set.
 */
class FormDialogListener implements JsBridge.JsBridgeListener {
    final View view;
    final IntroFormDialog owner;

    FormDialogListener(IntroFormDialog introFormDialog, View view) {
        owner = introFormDialog;
        this.view = view;
    }

    @Override
    public void getLocalKeyValue(String reqId, String actionCode, String key, String defaultValue) {
        // Work is posted to the dialog's handler rather than run here; with no handler the request
        // is dropped and no runnable is created.
        if (owner.mainThread != null) {
            // Arguments are reordered here: the runnable receives (key, reqId, actionCode,
            // defaultValue), not the order this method was called with.
            owner.mainThread.post(new ForwardRunnable(this, key, reqId, actionCode, defaultValue));
        }
    }

    @Override
    public void submitFormData(String formData) {
        // The form data is forwarded only when a callback is set and a handler exists, but the
        // dialog is dismissed in both branches, right after posting and without waiting for
        // LoadItemRunnable to run.
        if (this.owner.callback != null) {
            if (this.owner.mainThread != null) {
                this.owner.mainThread.post(new LoadItemRunnable(this, formData));
            }
            this.owner.dismiss();
            return;
        }
        this.owner.dismiss();
    }

    @Override
    public void getS3PresignedUrl(String reqId, String fileName, String fileType, String actionCode) {
        // As with the other posted calls, a missing handler means no upload request is posted.
        if (this.owner.mainThread != null) {
            // Here the runnable takes (reqId, fileType, fileName, actionCode), so the second and
            // third arguments trade places.
            this.owner.mainThread.post(new UploadGeocodedRunnable(this, reqId, fileType, fileName, actionCode));
        }
    }

    @Override
    public void showToast2(String message) {
        AppContext.instance.coreManager.showToast(message, Toast.LENGTH_LONG);
    }

    @Override
    public void openProfile() {
        Intent intent = new Intent(this.owner.context, ProfileActivity.class);
        // The FROM extra carries the name of the Settings section constant as a string.
        intent.putExtra("FROM", ProfileActivity.ProfileSection.Settings.toString());
        this.owner.startActivity(intent);
    }

    @Override
    public void checkConnectivity(String message) {
        // The message is shown only when offline; when connected the call has no effect.
        if (!AppContext.instance.coreManager.isNetworkConnected()) {
            AppContext.instance.coreManager.showToast(message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void getUserProfile(String reqId, String actionCode) {
        // Stays empty if encoding throws, so the runnable is still posted with an empty value.
        String profileFieldValue = "";
        try {
            // The profile XML is URL-encoded as UTF-8 and each + is replaced by %20, so spaces end
            // up as %20; for example "a b" becomes "a+b" and then "a%20b".
            profileFieldValue = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).buildProfileXml(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        if (this.owner.mainThread != null) {
            this.owner.mainThread.post(new ReportEventRunnable(this, profileFieldValue, reqId, actionCode));
        }
    }

    @Override
    public void scanCode(String source, String target) {
        // Stores source and target in the dialog's kastScanTag and kastScanCallback fields, then
        // starts the scanner activity for a result with request code 401.
        this.owner.kastScanTag = source;
        this.owner.kastScanCallback = target;
        Intent intent = new Intent(this.owner.context, ScannerActivity.class);
        this.owner.startActivityForResult(intent, 401);
    }

    @Override
    public void setLocalKeyValue(String key, String value) {
        if (this.owner.mainThread != null) {
            // The key and value are handed to ForwardTwoArgRunnable on the handler; the write is
            // skipped entirely when no handler exists.
            this.owner.mainThread.post(new ForwardTwoArgRunnable(this, key, value));
        }
    }

    @Override
    public void getSubmissionStatus(String reqId, String status) {

        if (this.owner.mainThread != null) {
            this.owner.mainThread.post(new SetStatusRunnable(this, reqId, status));
        }
    }

    @Override
    public void openForm(String channel, String formName) {
        // Each lookup builds a new MessageSender; the handle resolves to a local channel id, that
        // to a server id, and the form is found by name.
        long channId = new MessageSender(AppContext.instance).getChannelIdByHandle(channel);
        long channelServerId = new MessageSender(AppContext.instance).getChannelServerId(channId);
        long formId = new MessageSender(AppContext.instance).getFormIdByName(formName);
        // Three outcomes: an unapproved channel shows the not-subscribed toast, approved but
        // isChannelMissing false shows the cannot-submit toast, and only when both checks pass is
        // the form fetched, with a null form giving the form-not-found toast.
        if (new MessageSender(AppContext.instance).isChannelApproved(channelServerId)) {
            if (new MessageSender(AppContext.instance).isChannelMissing(channelServerId)) {
                FormAsset form = new MessageSender(AppContext.instance).getForm(formId, channelServerId);
                if (form != null) {
                    this.owner.openCompose(form, channelServerId);
                } else {
                    AppContext.instance.coreManager.showToast(owner.getString(R.string.form_not_found), Toast.LENGTH_SHORT);
                }
            } else {
                AppContext.instance.coreManager.showToast(owner.getString(R.string.form_cannot_submit), Toast.LENGTH_SHORT);
            }
        } else {
            AppContext.instance.coreManager.showToast(owner.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
        return;
    }

    @Override
    public void openChannel(String handle) {
        // The name is looked up before the id is checked, so the lookups run even for an unknown
        // handle; a local id of 0 shows the not-subscribed toast instead of opening.
        long channId = new MessageSender(AppContext.instance).getChannelIdByHandle(handle);
        long channServerId = new MessageSender(AppContext.instance).getChannelServerId(channId);
        String name = new MessageSender(AppContext.instance).getChannelName(channServerId);
        if (channId != 0) {
            this.owner.openChannel(channId, channServerId, name);
        } else {
            AppContext.instance.coreManager.showToast(owner.context.getString(R.string.channel_not_subscribed), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void deleteLocalKeyValue(String key) {
        if (this.owner.mainThread != null) {
            // Deletion is posted like the other key-value calls and skipped without a handler.
            this.owner.mainThread.post(new ForwardOneArgRunnable(this, key));
        }
    }

    @Override
    public void closeForm() {
        // Finishes the whole host activity, not just this dialog.
        this.owner.getActivity().finish();
    }

    @Override
    public void getLatLongJson(String noLoc, String gps) {
        // noLoc goes into formText and gps into formTitle on the dialog before
        // ShowLocationRunnable, which receives only this listener, is posted.
        this.owner.formText = noLoc;
        this.owner.formTitle = gps;
        if (this.owner.mainThread != null) {
            this.owner.mainThread.post(new ShowLocationRunnable(this));
        }
    }

    @Override
    public void hideSubmitButton(Boolean hide) {
        if (this.owner.mainThread != null) {
            // The Boolean is passed through as is to ToggleSubmitRunnable on the handler.
            this.owner.mainThread.post(new ToggleSubmitRunnable(this, hide));
        }
    }

    @Override
    public void submitForm() {
        if (this.owner.mainThread != null) {
            // Submission goes through ShowDialogRunnable on the handler rather than submitting
            // directly.
            this.owner.mainThread.post(new ShowDialogRunnable(this));
        }
    }

    @Override
    public void updateSubmitStatus(String status, int gatewayCode) {
    }

    @Override
    public void openGateway2(String gateway, String amount, String currency, String reference) {
    }

    @Override
    public void submitFormWithKey(String name, String value) {
    }

    @Override
    public void addToBag(String name, String id, String price, String qty, String scale) {
    }

    @Override
    public void pickMedia(int pickerCode, String tag) {
        // The tag and picker code are recorded before the switch, even for codes outside 1 to 4,
        // which then do nothing else; 1 shows photo options, 2 picks video, 3 picks audio and 4
        // browses documents.
        this.owner.penddingTag = tag;
        this.owner.pendingType = pickerCode;
        switch (pickerCode) {
            case 1:
                this.owner.showPhotoOptions();
                return;
            case 2:
                this.owner.pickVideo();
                return;
            case 3:
                this.owner.pickAudio();
                return;
            case 4:
                this.owner.browseDocuments();
                return;
            default:
                return;
        }
    }

    @Override
    public void getUserProfileData(String reqId, String actionCode, int fieldIndex) {
        String profileFieldValue = "";
        try {
            // Fetches a single profile field by index and encodes it the same way as
            // getUserProfile; an encoding failure leaves the value empty.
            profileFieldValue = URLEncoder.encode(new ProfileDataProvider(AppContext.instance).getProfileField(fieldIndex), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
        }
        if (this.owner.mainThread != null) {
            this.owner.mainThread.post(new ReportErrorRunnable(this, profileFieldValue, reqId, actionCode));
        }
    }

    @Override
    public void saveDraft(String draft) {
    }

    @Override
    public void openKast(long id) {
        // The server id is mapped to a local kast id; 0 shows the no-kast toast, any other id
        // opens the kast with 0 as the second argument.
        long long_Id = new MessageSender(AppContext.instance).getKastIdByServerId(id);
        if(long_Id!=0) {
            this.owner.openKast(long_Id,0);
        } else {
            AppContext.instance.coreManager.showToast(owner.context.getString(R.string.no_kast_found), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void requireLocation() {
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onMediaClick(int mediaType, String mediaUrl) {
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void onPageLoaded() {
    }

    @Override
    public void pickMediaWithLimit(int pickerCode, String tag, int maxCount) {
        // Same as pickMedia except for code 1: maxCount 0 shows the photo options, while any other
        // count, even a negative one, goes straight to capturePhoto.
        this.owner.penddingTag = tag;
        this.owner.pendingType = pickerCode;
        switch (pickerCode) {
            case 1:
                if (maxCount == 0) {
                    this.owner.showPhotoOptions();
                    return;
                } else {
                    this.owner.capturePhoto();
                    return;
                }
            case 2:
                this.owner.pickVideo();
                return;
            case 3:
                this.owner.pickAudio();
                return;
            case 4:
                this.owner.browseDocuments();
                return;
            default:
                return;
        }
    }
}
