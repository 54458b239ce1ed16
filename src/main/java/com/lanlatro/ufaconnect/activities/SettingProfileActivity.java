/*
 * Shows the stored profile photo and the extra profile fields, and lets the user pick, preview and
 * upload a new photo or edit and save the fields. A gallery pick lands in onActivityResult, which
 * keeps the file path in imagePath and reveals the set-photo button; uploadProfilePhoto compresses
 * that file and posts it with ProfilePhotoUploadHandler reporting progress. populateExtraFields
 * rebuilds the field table in view or edit mode, and saveExtraFields reads the text boxes it
 * created back by index. The email button follows isEmailVerified and is refreshed when the email
 * screen returns.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.views.LKDonutProgress;
import com.lanlatro.ufaconnect.views.MediaItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

import app.feed.ProfileExtraInfo;
import app.kast.core.net.request.ServerRequest;

/**
 * Settings screen for the profile photo and the extra profile fields. A picked photo is uploaded
 * with the "AppMediaUpload" command; the extra fields are saved locally and sent as message 64.
 */
public class SettingProfileActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult; 246 is handled whatever result code comes back
     * with it.
     */
    static final int REQ_PICK_PHOTO = 404;
    static final int REQ_EMAIL_VERIFY = 246;

    public Activity activity = this;

    public DataStore profile = AppContext.instance.coreManager;

    /** Upload progress in percent, set by the upload handler. */
    public int state = 0;

    /**
     * Path of the picked photo; empty means nothing is picked, and it is emptied again once an
     * upload is posted.
     */
    String imagePath = "";

    MediaItemView imagePlayer;

    /**
     * extraFields and editFields line up by index because both are filled in the same loop in
     * populateExtraFields.
     */
    ArrayList<ProfileExtraInfo> extraFields;
    ArrayList<EditText> editFields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);

        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        findViewById(R.id.a_setting_profile_setphoto).setOnClickListener(new SettingProfileClickListener(this));
        findViewById(R.id.a_setting_profile_photo_fa).setOnClickListener(new SettingProfileClickListener2(this));
        findViewById(R.id.image_player).setOnClickListener(new SettingProfileSaveListener2(this));
        findViewById(R.id.a_setting_profile_extra).setOnClickListener(new SettingProfileSaveListener(this));
        findViewById(R.id.a_setting_profile_extra_save).setOnClickListener(new SettingProfileEditListener(this));
        findViewById(R.id.getEmailBtn).setOnClickListener(new SettingProfileEmailClickListener(this));

        // The set-photo button, the save button and the upload progress start hidden; a usable
        // picked photo reveals the set-photo button.
        findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
        findViewById(R.id.a_setting_profile_extra_save).setVisibility(View.GONE);
        findViewById(R.id.profile_upload).setVisibility(View.GONE);

        updateEmailButton();
        showProfilePhoto();
        populateExtraFields(false);
    }

    /** The email button is offered only while the address is not verified. */
    void updateEmailButton() {
        findViewById(R.id.getEmailBtn).setVisibility(profile.isEmailVerified ? View.GONE : View.VISIBLE);
    }

    void showProfilePhoto() {
        // The saved photo lives at a fixed path under the app's files directory; when it is
        // missing the image view is left untouched.
        String path = getFilesDir() + "/LK/profile/pphoto.jpeg";
        if (!new File(path).exists()) {
            return;
        }
        imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), path);
        imagePlayer.cropSquare = true;
        imagePlayer.loadThumbnailWithFlag(true);
    }

    public void pickImageFromGallery() {
        // 103 is the permission request code handled in onRequestPermissionsResult; when the
        // permission is not yet granted, the picker opens from there once the user allows it.
        if (new PermissionHelper(this, Manifest.permission.READ_EXTERNAL_STORAGE, 103).ensurePermission()) {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(photoPickerIntent, REQ_PICK_PHOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        if (reqCode == 103) {
            // Exactly one permission is asked for, so a single granted result is required;
            // anything else, including an empty result from a cancelled request, shows the denial
            // toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            } else {
                profile.showToast("Media access permission denied.", Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The picked content URI is resolved to a file path through the media DATA column; if
            // the query returns no cursor, the URI's own path is used instead.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null) {
                // When the cursor is empty or has no DATA column, imagePath keeps its earlier
                // value, which is empty unless an earlier pick was never uploaded.
                if (cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) >= 0) {
                    imagePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                }
                cursor.close();
            } else {
                imagePath = data.getData().getPath();
            }
            if (imagePath != null && !imagePath.isEmpty()) {
                imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), imagePath);
                imagePlayer.setMediaPathAndLoad(imagePath, false, "", true);
                findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
            }
        } else if (requestCode == REQ_EMAIL_VERIFY) {
            // The email screen stores the verified address itself; the session is read again.
            profile.loadSettingsFromDb();
            updateEmailButton();
        }
    }

    /**
     * The picked photo is resized to the fixed profile path before it is sent. Nothing is sent
     * when offline or when the web services are blocked for this device.
     */
    public void uploadProfilePhoto() {
        // Checks run in this order: a picked photo, a network connection, then web service access;
        // only the first and last show a toast here.
        if (imagePath == null || imagePath.isEmpty()) {
            profile.showToast(getString(R.string.profileimageselect), Toast.LENGTH_SHORT);
            return;
        }
        if (!profile.isNetworkConnected()) {
            return;
        }
        if (profile.accessWebservices == 0) {
            profile.showToast(profile.deviceBlockInfo, Toast.LENGTH_SHORT);
            return;
        }

        File folder = new File(getFilesDir() + "/LK/profile");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The compressed copy is written to pphoto_upload.jpeg, not to the pphoto.jpeg that
        // showProfilePhoto reads.
        File file = new File(folder, "pphoto_upload.jpeg");
        try {
            new ImageProcessor(this).compressImage(imagePath, file.getAbsolutePath());

            // The multipart field "data" carries
            // {"_mob_command":"AppMediaUpload","MobParam":{"deviceid":...,"uploadtype":1,"filetype":1}}
            // as a string, next to the compressed file under "file".
            JSONObject mobParam = new JSONObject();
            mobParam.put("deviceid", profile.deviceId);
            mobParam.put("uploadtype", 1);
            mobParam.put("filetype", 1);
            JSONObject mobCommand = new JSONObject();
            mobCommand.put("_mob_command", "AppMediaUpload");
            mobCommand.put("MobParam", mobParam);

            RequestParams params = new RequestParams();
            params.put("data", mobCommand.toString());
            params.put("file", file);

            AsyncHttpClient client = new AsyncHttpClient();
            // Basic authentication: user id and password joined by a colon and Base64-encoded with
            // NO_WRAP, so no line break ends up inside the header value.
            String auth = profile.webUserId + ":" + profile.webPwd;
            client.addHeader("Authorization", "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP));

            // The progress views appear and state restarts at 0 before the request is posted, so
            // the handler counts up from zero.
            findViewById(R.id.profile_upload).setVisibility(View.VISIBLE);
            findViewById(R.id.profile_cancelupload).setVisibility(View.VISIBLE);
            state = 0;
            client.post(this, ServerRequest.serverUrl(this), params,
                    new ProfilePhotoUploadHandler(this, (LKDonutProgress) findViewById(R.id.profile_donut_progress)));
            // Cleared as soon as the request is posted, before its result is known, so another
            // upload needs a new pick; when an exception is thrown above, the path is kept for a
            // retry.
            imagePath = "";
        } catch (Exception e) {
            profile.showToast(getString(R.string.toast_errorsubmit), Toast.LENGTH_LONG);
        }
    }

    /** Shows the newly saved photo instead of a cached copy of the old one. */
    public void clearImageCache() {
        Glide.get(this).clearMemory();
        showProfilePhoto();
    }

    /**
     * Rebuilds the extra-field table: editable text boxes in edit mode, plain labels otherwise.
     * editFields stays null outside edit mode.
     */
    public void populateExtraFields(boolean enableEdit) {
        editFields = null;
        // Fields are reloaded from storage on every call, so switching modes drops any unsaved
        // text.
        extraFields = new MessageSender(AppContext.instance).getProfileExtraInfo();

        TableLayout table = (TableLayout) findViewById(R.id.extraProfileInfo);
        table.removeAllViews();

        // With no fields, the table and the extra-fields button are both hidden and editFields
        // stays null.
        if (extraFields == null || extraFields.size() <= 0) {
            table.setVisibility(View.GONE);
            findViewById(R.id.a_setting_profile_extra).setVisibility(View.GONE);
            return;
        }
        table.setVisibility(View.VISIBLE);

        for (ProfileExtraInfo prop : extraFields) {
            // Each field adds two rows, its label row and then its value row, both using one new
            // set of layout params that fills the row width.
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            rowParams.column = 0;
            rowParams.weight = 1.0f;

            TextView label = new TextView(this);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            label.setText(prop.label);
            TableRow headerRow = new TableRow(this);
            headerRow.setGravity(Gravity.CENTER);
            headerRow.addView(label, rowParams);
            table.addView(headerRow);

            TableRow valueRow = new TableRow(this);
            valueRow.setGravity(Gravity.CENTER);
            if (enableEdit) {
                if (editFields == null) {
                    editFields = new ArrayList<>();
                }
                EditText edit = new EditText(this);
                edit.setText(prop.value);
                edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                // saveExtraFields reads this tag back with a cast to long, which works only when
                // the boxed id is a Long.
                edit.setTag(prop.fieldId);
                valueRow.addView(edit, rowParams);
                editFields.add(edit);
            } else {
                TextView value = new TextView(this);
                value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                value.setText(prop.value);
                valueRow.addView(value, rowParams);
            }
            table.addView(valueRow);
        }
    }

    /**
     * Returns false on the first empty field, marking it, and sends nothing then. The values are
     * stored locally and queued to the server as one message.
     */
    public boolean saveExtraFields() {
        // Outside edit mode there is nothing to save, and the call counts as a success.
        if (editFields == null) {
            return true;
        }
        try {
            JSONArray fieldArray = new JSONArray();
            // Fields before an empty one already have their new value written into extraFields
            // when false is returned, but none of them is saved or sent.
            for (int index = 0; index < editFields.size(); index++) {
                EditText editText = editFields.get(index);
                String text = editText.getText().toString();
                if (text.isEmpty()) {
                    editText.setError("Invalid");
                    return false;
                }
                extraFields.get(index).value = text;
                JSONObject field = new JSONObject();
                field.put("field_id", (long) editText.getTag());
                field.put("field_value", text);
                fieldArray.put(field);
            }

            new MessageSender(AppContext.instance).saveProfileExtraInfo(extraFields);

            // The field array is embedded as JSON text inside the XML, escaped for &, < and >; a
            // value "A&B" reaches the message as A&amp;B.
            String xmlData = "<lkkast><mtype>64</mtype><deviceid>" + profile.deviceId + "</deviceid><fields>" + escapeXml(fieldArray.toString()) + "</fields></lkkast>";
            // Queued as message type 64 under the label "Profile_ExtraInfo", after the local save
            // has run.
            profile.queueOutgoingMessage(xmlData, 64, "Profile_ExtraInfo", false, "");
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * & is replaced first so the ampersands of the new entities are not escaped again; "a<b"
     * becomes "a&lt;b", and quotes stay as they are.
     */
    private static String escapeXml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
