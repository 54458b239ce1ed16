/*
 * Shows the user's profile and lets them change their photo, extra profile fields and a
 * server-defined profile form. onCreate reads the "FROM" extra into mode (Settings or Flash), then
 * updateProfileView picks a flipper page: mobile verification, e-mail verification, or the profile
 * page built by showProfile. showProfile fills the identity views from
 * AppContext.instance.coreManager and then shows either a table of extra fields or the HTML
 * profile form in a FormView. Camera, gallery, editor, crop and scanner results return through
 * onActivityResult, and permission answers through onRequestPermissionsResult, both keyed by
 * numeric request codes. The fields imageTapped, selectedOption and cameraPending record which
 * action to resume. Saving queues XML messages through coreManager and uploads a compressed copy
 * of the chosen photo.
 */
package com.lanlatro.ufaconnect.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import app.callback.FormCallback;
import app.feed.FormAsset;
import app.feed.ProfileExtraInfo;
import app.kast.core.net.request.ServerRequest;

import com.google.android.gms.maps.model.LatLng;
import com.soundcloud.android.crop.Crop;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.core.ContextHelper;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.firebasesignin.FirebaseMobileVerification;
import com.lanlatro.ufaconnect.utils.FormDownloader;
import com.lanlatro.ufaconnect.utils.ImageProcessor;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.utils.PermissionHelper;
import com.lanlatro.ufaconnect.videocompression.VideoPathResolver;
import com.lanlatro.ufaconnect.views.EmailVerificationView;
import com.lanlatro.ufaconnect.views.FormView;
import com.lanlatro.ufaconnect.views.MediaItemView;
import com.lanlatro.ufaconnect.views.ViewFlipperCustom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the e-mail verification callback (onVerificationResult), the image-container tap
 * (onClick) and permission answers (onRequestPermissionsResult); onResult and onVerificationResult
 * both re-run updateProfileView on success.
 */
public class ProfileActivity extends BaseActivity implements FormCallback, EmailVerificationView.Callback, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the audio picker; onActivityResult sends it, with 1017, 1018, 1019, 1021
     * and 1022, to handleMediaResult.
     */
    final static int REQ_CODE_PICK_SOUNDFILE = 1020;

    /**
     * Local path of a photo chosen but not yet uploaded; saveProfile uploads only when it is
     * non-null and non-empty, and copyProfilePhoto reads it as the compression source.
     */
    public String imagePath;
    public int retryCount = 0;
    /**
     * Settings is the default; Flash hides up navigation, the profile card and both toolbar
     * buttons, makes the form always editable, and makes submitProfileForm finish the activity.
     */
    public enum ProfileSection
    {
        Settings,
        Flash
    }
    /**
     * Loaded from assets in onCreate and applied to both action buttons in setupActionButtons, so
     * it must be set before the options menu is created.
     */
    public Typeface IconFont;

    /**
     * Child 0 is shown for mobile verification, 2 for e-mail verification and 1 for the profile
     * itself, as chosen in updateProfileView.
     */
    ViewFlipperCustom flipper;

    /**
     * Shows the profile photo; several result handlers create it lazily when null and otherwise
     * reuse it with a new path.
     */
    MediaItemView imagePlayer;

    /**
     * Created only in uploadProfilePhoto; requestCurrentLocation shows it only if it already
     * exists, and setLocationValue dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Both buttons are bound in onCreateOptionsMenu, so they stay null until the menu is created;
     * saveProfile and setupActionButtons depend on that having happened.
     */
    Button photoButton;
    Button editButton;

    /**
     * Copied from settingsCache.formId in loadProfileForm and passed to every media editor as
     * "formId".
     */
    long formId;

    /**
     * Decides in loadProfileForm whether the input HTML (true) or the read-only view HTML (false)
     * is loaded; saveProfile resets it to false.
     */
    boolean editable = false;
    /**
     * When true in Settings mode, loadProfileForm loads the read-only view HTML.
     */
    boolean submitted = false;

    /**
     * Created lazily on the main looper in loadProfileForm.
     */
    Handler handler = null;

    ProfileSection mode = ProfileSection.Settings;

    FormView profileForm=null;

    /**
     * Filled from the local form row in loadProfileForm. If no row exists they keep their earlier
     * values, which start as empty strings.
     */
    String formName = "", thumbnailUrl = "", formHtml = "", viewHtml = "", fieldsXml = "";
    int formVersion = 0;

    /**
     * extraFields and editFields run in parallel: showExtraProfileInfo adds one EditText per extra
     * field in the same order, and submitExtraFields writes back by index.
     */
    ArrayList<ProfileExtraInfo> extraFields;
    ArrayList<EditText> editFields;

    /**
     * Passed as the third argument of setMediaFromGallery2 when an editor returns with request
     * 1022.
     */
    String extraValue = "";

    SharedPreferences prefs;
    /**
     * Shared by two flows: in the profile-photo dialog it is 0 for camera and 1 for gallery; for
     * form media it is the handleMediaOption option (1 photo to 4 document). It is also forwarded
     * to the form on editor results.
     */
    int selectedOption = 0;
    /**
     * Sub-choice for handleMediaOption; for option 1, index 0 opens the add-photo dialog and any
     * other value goes straight to the camera.
     */
    int selectedIndex = 0;

    /**
     * Sent back to the form's JavaScript together with the scanner's format and raw value when
     * request 401 succeeds.
     */
    String scanTag = "",scanSource = "";

    /**
     * Set when requestCurrentLocation had no fix and started the notifier, so a value is still
     * owed to the form.
     */
    boolean locationRequested = false;
    /**
     * Passed around the location JSON to callJsWith2Args in setLocationValue.
     */
    String locationPrefix = "", locationSuffix = "";
    /**
     * When true, a camera-permission grant (code 105) opens the scanner instead of a photo
     * capture; handleMediaOption clears it before capturing.
     */
    boolean cameraPending = false;

    /**
     * Only applySavedValue sends values into this form.
     */
    FormView settingsForm;

    /**
     * Set by a tap on the image container or a choice in the profile-photo dialog, so permission
     * answers start the profile-photo actions rather than form media actions.
     */
    boolean imageTapped = false;


    /**
     * Set by createImageFile and read back when request 1015 returns.
     */
    String photoPath;

    public android.support.v7.app.AppCompatActivity appCompatContext = this;

    /**
     * Attached to the image container in setupProfileImage once a profile photo exists.
     */
    View.OnClickListener imageClickListener = new ProfileImageClickListener(this);

    /**
     * Shows the add-photo dialog for form media. Each choice needs its permission first; when
     * checkPermission returns false, the action resumes in onRequestPermissionsResult under the
     * same code.
     */
    private void showAddPhotoDialog() {
        final CharSequence[] options =
                {"Take Photo", "Choose from Library",
                        "Cancel"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);

        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                // Choices are matched by their label text, so changing a label in options means
                // changing these comparisons too.
                if (options[item].equals("Take Photo")) {
                    if (checkPermission(105)) {
                        captureImage();
                    }

                } else if (options[item].equals("Choose from Library")) {

                    if (checkPermission(103)) {
                        pickImage();
                    }

                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Flash mode hides home and up navigation and uses the submit title; Settings shows them with
     * the settings title. The button and title styling runs only when an action bar was installed.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            if(mode==ProfileSection.Flash){
                getSupportActionBar().setDisplayShowHomeEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                ((TextView) findViewById(R.id.title)).setText(getString(R.string.submit_profile));
            }else {
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((TextView) findViewById(R.id.title)).setText(getString(R.string.setting_profile_label));
            }
            // A resource id of 0 restores the theme's default up indicator.
            getSupportActionBar().setHomeAsUpIndicator(0);

            getSupportActionBar().setTitle("");

            ViewUtils.applyToolbarBackground(toolbar);

            ViewUtils.applyViewStyle(findViewById(R.id.a_setting_profile_setphoto), 1);

            ViewUtils.applyViewStyle(findViewById(R.id.edit_btn), 1);

            ViewUtils.styleTextAsHeading(findViewById(R.id.title));

            ViewUtils.applyToolbarNavigationTint(toolbar);

            ViewUtils.applyViewStyle(findViewById(R.id.form_submit), 3);
        }

        // For two specific config_appcode values the toolbar gets a fixed drawable background, set
        // after the styling above so it wins.
        if (getString(R.string.config_appcode).equals("USTR") || getString(R.string.config_appcode).equals("USTE")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.uster));
        }
    }



    /**
     * Setting canskip to false keeps the user on this page until onVerificationResult reports
     * success and updateProfileView moves on.
     */
    final void setupEmailVerification() {

        EmailVerificationView emailVerificationView = findViewById(R.id.emailVerification);

        emailVerificationView.setCanskip(false);

        emailVerificationView.setCallBack(this);

    }

    /**
     * If a fix is already available it goes straight to the form; otherwise locationRequested is
     * set and the notifier is started so a fix can arrive later.
     */
    final void requestCurrentLocation() {

        LatLng currentLocation  = getCurrentLocation();

        if(progressDialog!=null) {

            if (!progressDialog.isShowing()) {

                // Any exception from showing the dialog is ignored, so a location request is never
                // stopped by the dialog.
                try {
                    progressDialog.show();
                }catch (Exception e){}
            }
        }

        if (currentLocation != null) {

            // Latitude and longitude go in as the third and fourth arguments, which
            // setLocationValue names tag and value and writes as "lat" and "long".
            setLocationValue(locationPrefix, locationSuffix, String.valueOf(currentLocation.latitude), String.valueOf(currentLocation.longitude));
        }
        else {

            locationRequested = true;
            AppContext.instance.startNotifier();
        }

    }

    /**
     * An smsMethod of 1 opens MobileVerification and any other value opens
     * FirebaseMobileVerification; both get hideSkip=1.
     */
    final void openMobileVerification() {

        if(AppContext.instance.coreManager.smsMethod == 1) {
            Intent intent = new Intent(this, MobileVerification.class);
            intent.putExtra("hideSkip", 1);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FirebaseMobileVerification.class);
            intent.putExtra("hideSkip", 1);
            startActivity(intent);
        }
    }

    /**
     * Loads the settings cache when it is absent, because roleId, formId and formData are read
     * from it below and in loadProfileForm.
     */
    final void showProfile() {

        if (AppContext.instance.coreManager.settingsCache == null) {

            AppContext.instance.coreManager.loadSettingsFromDb();

        }

        RelativeLayout profileContainer = findViewById(R.id.imgContainer);

        TextView usernameTV = findViewById(R.id.username);
        TextView usernumberTV = findViewById(R.id.usernumber);
        TextView useremailTV = (TextView) findViewById(R.id.useremail);
        Button getEmailBtn = (Button) findViewById(R.id.getEmailBtn);
        TextView userroleTV = (TextView) findViewById(R.id.userrole);
        Button getVerifyNumberBtn = (Button) findViewById(R.id.getVerifyNumberBtn);

        profileForm = (FormView) findViewById(R.id.profile_form);

        profileForm.setVisibility(View.GONE);

        profileForm.showHeader = false;
        profileForm.profileMode = true;

        findViewById(R.id.camIndication).setVisibility(View.GONE);

        profileContainer.setClickable(false);

        usernameTV.setText(AppContext.instance.coreManager.getDisplayName());

        // Chooses the header by what identifies the user: a mobile number first, then an e-mail,
        // and otherwise only a verify button that forwards to the edit button.
        if (AppContext.instance.coreManager.mobileNo != null && !AppContext.instance.coreManager.mobileNo.isEmpty()) {

            if(mode==ProfileSection.Flash){
                findViewById(R.id.edit_btn).setVisibility(View.GONE);
            }else{
                findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
            }


            usernameTV.setVisibility(View.VISIBLE);
            usernumberTV.setVisibility(View.VISIBLE);

            usernumberTV.setText("+" + AppContext.instance.coreManager.mobileNo);

            getVerifyNumberBtn.setVisibility(View.GONE);

        } else if (AppContext.instance.coreManager.userEmail != null && !AppContext.instance.coreManager.userEmail.isEmpty()) {

            if(mode==ProfileSection.Flash){
                findViewById(R.id.edit_btn).setVisibility(View.GONE);
            }else{
                findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
            }

            usernameTV.setVisibility(View.VISIBLE);
            usernumberTV.setVisibility(View.GONE);
            useremailTV.setVisibility(View.VISIBLE);

            getVerifyNumberBtn.setVisibility(View.GONE);

        } else {

            usernameTV.setVisibility(View.GONE);
            usernumberTV.setVisibility(View.GONE);

            getVerifyNumberBtn.setVisibility(View.VISIBLE);

            getVerifyNumberBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Forwards to edit_btn, whose listener setupActionButtons chose: with no
                    // number and no verified e-mail, that listener is ProfileEditClickListener.
                    findViewById(R.id.edit_btn).performClick();
                }
            });
        }

        // A verified e-mail is shown even when a mobile number exists, and it also makes the edit
        // button visible in Settings mode.
        if (AppContext.instance.coreManager.isEmailVerified) {

            if(mode==ProfileSection.Flash){
                findViewById(R.id.edit_btn).setVisibility(View.GONE);
            }else{
                findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
            }

            useremailTV.setVisibility(View.VISIBLE);

            useremailTV.setText(AppContext.instance.coreManager.userEmail);


            getEmailBtn.setVisibility(View.GONE);

        } else {

            // The add-e-mail button appears when config_show_email_reg is "1" or e-mail
            // verification is mandatory.
            if (getString(R.string.config_show_email_reg).equals("1") || AppContext.instance.coreManager.isEmailVerificationMandatory) {
                getEmailBtn.setVisibility(View.VISIBLE);
            } else {
                getEmailBtn.setVisibility(View.GONE);
            }

            getEmailBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    findViewById(R.id.edit_btn).performClick();
                }
            });

            useremailTV.setVisibility(View.GONE);
        }

        // The role label appears only when a role name exists and more than one role is stored.
        // For example, with one role it stays hidden even if named.
        AppDatabase appDatabase = new MessageSender(this);
        String userRole = appDatabase.getRoleName(AppContext.instance.coreManager.settingsCache.roleId);
        int numberOfRoles = new MessageSender(this).getRoles().size();

        if (!userRole.isEmpty() && numberOfRoles>1) {
            userroleTV.setVisibility(View.VISIBLE);
            userroleTV.setText(userRole);
        } else {
            userroleTV.setVisibility(View.GONE);
        }

        // hide_profile_pic "1" removes the whole photo area; otherwise an empty profilePhotoUrl
        // hides only the player.
        if(getResources().getString(R.string.hide_profile_pic).equals("1")){
            findViewById(R.id.imgContainer).setVisibility(View.GONE);
        } else {

            if (AppContext.instance.coreManager.profilePhotoUrl.isEmpty()) {

                findViewById(R.id.image_player).setVisibility(View.GONE);

            } else {

                findViewById(R.id.image_player).setVisibility(View.VISIBLE);

                // Loads the locally stored copy written by copyProfilePhoto, not the URL itself.
                setupProfileImage(profileContainer);
            }
        }

        //Hide Profile Card
        if(mode==ProfileSection.Flash){
            findViewById(R.id.profileCard).setVisibility(View.GONE);
        }

        // A formId of 0 means there is no server form, so the read-only extra-field table is shown
        // instead.
        if (AppContext.instance.coreManager.settingsCache.formId == 0) {

            showExtraProfileInfo(false);

        } else {


            loadProfileForm();

        }
    }

    /**
     * Checks run in order: mandatory unverified mobile, then mandatory unverified e-mail, and only
     * then the profile page. Verification callbacks call this again to move forward.
     */
    final void updateProfileView() {

        if (AppContext.instance.coreManager.isMobileVerificationMandatory && AppContext.instance.coreManager.isMobileNoVerified == 0) {

            flipper.setDisplayedChild(0);

            openMobileVerification();
        } else if (AppContext.instance.coreManager.isEmailVerificationMandatory && !AppContext.instance.coreManager.isEmailVerified){

            flipper.setDisplayedChild(2);

            setupEmailVerification();
        } else {

            flipper.setDisplayedChild(1);

            showProfile();
        }
    }


    /**
     * createTempFile adds a random part, giving names like JPEG_<millis>_<random>.jpeg in the
     * app's external pictures folder; the path is kept for request 1015.
     */
    final File createImageFile() throws IOException {

        String timeStamp = String.valueOf(System.currentTimeMillis());

        String imageFileName = "JPEG_" + timeStamp + "_";

        File photoFile = File.createTempFile(imageFileName, ".jpeg",getExternalFilesDir(Environment.DIRECTORY_PICTURES));

        photoPath = photoFile.getAbsolutePath();

        return photoFile;
    }


    /**
     * Returns null unless Play Services is available, location is not disabled in local settings
     * and the notifier exists. Callers treat null as "wait for an update".
     */
    private LatLng getCurrentLocation() {

        LatLng latLng = null;

        if (AppContext.instance.isPlayServicesAvailable(this) && !new MessageSender(this).isLocationDisabled()) {
            if (AppContext.instance.notifier != null) {

                latLng = AppContext.instance.notifier.getCurrentLatLng();
            }
        }

        return latLng;
    }


    private void pickAudio() {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, REQ_CODE_PICK_SOUNDFILE);
    }


    /**
     * No output URI is given, so the camera returns only a thumbnail bitmap in the "data" extra,
     * which handleMediaResult reads for 1017.
     */
    final void captureImage() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(cameraIntent, 1017);
    }


    /**
     * The result comes back with request 1019 and is routed to handleMediaResult.
     */
    private void browseDocument() {

        Intent intent = new Intent(this, DocBrowserActivity.class);
        startActivityForResult(intent, 1019);
    }


    /**
     * The chosen image goes to ImageEditorActivity via handleMediaResult (1018), not straight into
     * the profile photo.
     */
    final void pickImage() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(photoPickerIntent, 1018);
    }


    /**
     * Result 401 carries "rawvalue" and "valueformat", which are sent to the form with scanTag and
     * scanSource.
     */
    final void openScanner() {

        Intent scannerIntent = new Intent(this, ScannerActivity.class);
        startActivityForResult(scannerIntent, 401);
    }


    /**
     * The result (1021) goes through getVideoPath to VideoEditorActivity.
     */
    private void pickVideo() {

        Intent intent = new Intent();

        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 1021);
    }


    /**
     * Needs photoButton, editButton and IconFont set, so it runs from onCreateOptionsMenu. A
     * second setOnClickListener replaces the first, so the later listener wins.
     */
    public void setupActionButtons(){


        photoButton.setTypeface(IconFont);
        editButton.setTypeface(IconFont);

        photoButton.setOnClickListener(new ProfileSaveClickListener(this));
        editButton.setOnClickListener(new ProfileEditClickListener(this));
        // With a number or a verified e-mail the button edits the profile (extra fields, photo, form);
        // without, it starts the verification that the verify and e-mail buttons forward to it.
        if ((AppContext.instance.coreManager.mobileNo != null && !AppContext.instance.coreManager.mobileNo.isEmpty()) || AppContext.instance.coreManager.isEmailVerified) {
            editButton.setOnClickListener(new ProfileClickListener(this));
        }
    }

    /**
     * Hides the submit and photo buttons and queues the form before the photo. When a photo is
     * pending the profile is not redrawn here; otherwise showProfile redraws it right away.
     */
    void saveProfile() throws UnsupportedEncodingException {

        findViewById(R.id.form_submit).setVisibility(View.GONE);
        photoButton.setVisibility(View.GONE);
        editable = false;
        submitProfileForm();

        if(imagePath!=null && !imagePath.isEmpty()) {

            uploadProfilePhoto();

        } else {

            showProfile();
        }
    }

    /**
     * Creates LK and then LK/profile one level at a time (mkdir does not create parents) and
     * replaces pphoto.jpeg with a compressed copy of imagePath. The source is deleted only if it
     * lies under the app's files directory, such as a crop output; gallery files stay. Any
     * exception returns false.
     */
    public boolean copyProfilePhoto() {

        try {

            File yourAppDir = new File(getFilesDir() + "/LK");
            if (!yourAppDir.exists()) {
                yourAppDir.mkdir();
            }

            File imageFolder = new File(getFilesDir() + "/LK/profile");
            if (!imageFolder.exists()) {
                imageFolder.mkdir();
            }

            String oldImgPath = getFilesDir() + "/LK/profile/pphoto.jpeg";

            File file = new File(oldImgPath);
            if(file.exists()){
                file.delete();
            }

            File imgFile = new File(imagePath);

            File f = new File(imageFolder, "pphoto.jpeg");

            ImageProcessor imageResizer = new ImageProcessor(this);

            imageResizer.compressImage(imgFile.getAbsolutePath(), f.getAbsolutePath());

            if(imgFile.getAbsolutePath().contains(getFilesDir().getAbsolutePath())){
                if(imgFile.exists()) {
                    imgFile.delete();
                }
            }

            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Request 404 comes back to setImageFromIntent and then refreshes the thumbnail.
     */
    public void pickProfileImage() {

        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(photoPickerIntent, 404);
    }

    /**
     * Builds [{"field_id":id,"field_value":text}, …] and sends it through sendExtraFields. Any
     * empty field sets an error on that input and returns false with nothing sent. Values of
     * fields before it have already been copied into extraFields. A null editFields sends nothing
     * and returns true.
     */
    boolean submitExtraFields() {

        try {

            if (editFields != null) {

                JSONArray fieldArray = new JSONArray();

                JSONObject fieldObject;

                int index = 0;

                for (EditText editText : editFields) {

                    fieldObject = new JSONObject();

                    // The tag must be the Long set from prop.fieldId in showExtraProfileInfo;
                    // another tag type makes the cast throw, and the catch returns false.
                    fieldObject.put("field_id", (long)editText.getTag());

                    if (editText.getText().toString().isEmpty()) {

                        editText.setError("Invalid");

                        return false;

                    } else {

                        extraFields.get(index).value = editText.getText().toString();

                        fieldObject.put("field_value", editText.getText().toString());

                        fieldArray.put(fieldObject);

                        index++;
                    }
                }

                sendExtraFields(fieldArray.toString());
            }

        } catch (Exception ex){

            return  false;
        }

        return true;
    }


    /**
     * Reads the stored form by settingsCache.formId and, when online, passes any parts still
     * marked 0 to FormDownloader. It then loads the input or view HTML depending on editable.
     * Without a profileForm nothing happens.
     */
    void loadProfileForm() {

        long f = AppContext.instance.coreManager.settingsCache.formId;

        formId = f;

        if(profileForm!=null) {

            profileForm.setVisibility(View.VISIBLE);

            AppDatabase appDatabase = new MessageSender(AppContext.instance);

            Cursor formDetail = appDatabase.getFormCursor(f);

            boolean found = false;
            int fieldDownloadStatus = 0;
            int bodyDownloadStatus = 0;
            int viewBodyDownloadStatus = 0;

            if (formDetail.moveToFirst()) {
                formHtml = formDetail.getString(formDetail.getColumnIndex("HtmlDataBody"));
                viewHtml = formDetail.getString(formDetail.getColumnIndex("ViewHtmlDataBody"));
                fieldsXml = formDetail.getString(formDetail.getColumnIndex("XmlDataField"));
                formName = formDetail.getString(formDetail.getColumnIndex("FormName"));
                thumbnailUrl = formDetail.getString(formDetail.getColumnIndex("FormThumbnail"));
                formVersion = formDetail.getInt(formDetail.getColumnIndex("Version"));
                fieldDownloadStatus = formDetail.getInt(formDetail.getColumnIndex("FieldDownloadStatus"));
                bodyDownloadStatus = formDetail.getInt(formDetail.getColumnIndex("BodyDownloadStatus"));
                viewBodyDownloadStatus = formDetail.getInt(formDetail.getColumnIndex("ViewBodyDownloadStatus"));

                found = true;
            }

            formDetail.close();


            if (AppContext.instance.coreManager.isNetworkConnected()) {
                if (found) {
                    // Download whatever parts of the form are still missing
                    if (fieldDownloadStatus == 0 || bodyDownloadStatus == 0 || viewBodyDownloadStatus == 0) {
                        Bundle b = new Bundle();
                        b.putLong("formid", formId);
                        b.putString("formhtml", formHtml);
                        b.putString("viewhtml", viewHtml);
                        b.putString("formfieldsxml", fieldsXml);
                        b.putString("formname", formName);
                        b.putString("formthumbnail", thumbnailUrl);

                        b.putInt("fxdstatus", fieldDownloadStatus);
                        b.putInt("bhdstatus", bodyDownloadStatus);
                        b.putInt("vhdstatus", viewBodyDownloadStatus);

                        new FormDownloader(b, new ProfileLocationListener(this), this);
                    }
                }
            }

            profileForm.setCallBack(new ProfileCallback(this));

            if(mode==ProfileSection.Flash){
                editable = true;
            }else {
                // need_profile_editable "0" makes Settings read-only; any other value allows
                // editing until submitted is set.
                editable = !getString(R.string.need_profile_editable).equals("0") && !submitted;
            }

            if (editable) {

                profileForm.loadHtml(formHtml, false);

            } else {

                profileForm.loadHtml(viewHtml, true);
            }

            switch (mode) {


                case Flash:

                    // Only Flash mode wires the submit button here.
                    findViewById(R.id.form_submit).setOnClickListener(new ProfileSubmitClickListener2(this));
                    break;
            }

            if (handler == null) {
                handler = new Handler(getMainLooper());
            }


            // With no saved form data and the profile picture hidden, the edit button has nothing
            // to offer, so it is hidden.
            if (AppContext.instance.coreManager.settingsCache.formData.equals("") && getResources().getString(R.string.hide_profile_pic).equals("1")) {

                findViewById(R.id.edit_btn).setVisibility(View.GONE);

            }
        }

    }

    /**
     * Dispatches by request code: 401 scanner, the media codes to handleMediaResult, crop pick and
     * crop output, 404 gallery photo, 1015 file-based capture and 4 camera photo. Any exception
     * shows one generic toast.
     */
    @Override
    protected void onActivityResult(int reqstCode, int resultCode, Intent intent) {

        super.onActivityResult(reqstCode, resultCode, intent);

        try {

            if (reqstCode == 401) {

                if (resultCode == Activity.RESULT_OK) {

                    String rawValue = intent.getStringExtra("rawvalue");
                    int valueFormat = intent.getIntExtra("valueformat",0);

                    profileForm.callJsWith3Args(scanTag, scanSource, String.valueOf(valueFormat), rawValue);

                } else {

                    AppContext.instance.coreManager.showToast("Unable to scan",Toast.LENGTH_SHORT);
                }
            }

            if (reqstCode == 1017 || reqstCode == 1018 || reqstCode == 1021 || reqstCode == REQ_CODE_PICK_SOUNDFILE || reqstCode == 1019 || reqstCode == 1022) {

                handleMediaResult(reqstCode, resultCode, intent);

                // The return keeps media results from reaching the photo checks below.
                return;
            }

            // A successful pick with code 9162 is cropped to a square by startCrop; code 6709
            // carries the crop output to handleCropResult.
            if(reqstCode == 9162 && resultCode == Activity.RESULT_OK) {

                Uri resultUri = intent.getData();

                startCrop(resultUri);
            }

            else if(reqstCode == 6709){
                handleCropResult(resultCode, intent);
            }

            if (reqstCode == 404) {

                if (resultCode == Activity.RESULT_OK && intent != null) {

                    setImageFromIntent(intent);

                }

                if (imagePlayer!=null){

                    // The thumbnail is reloaded even when the pick was cancelled, so an existing
                    // photo stays shown.
                    imagePlayer.loadThumbnail();
                }

            }else if (reqstCode == 1015) {

                setImagePath(photoPath);

            } else if (reqstCode == 4 && resultCode == Activity.RESULT_OK && intent != null) {

                Uri contentURI = intent.getData();
                if(contentURI!=null){
                    // With a content URI the file path is looked up; without one, the camera's
                    // thumbnail bitmap in "data" is saved instead.
                    imagePath = getPathFromUri(contentURI);
                    imagePlayer=new MediaItemView(ProfileActivity.this,findViewById(R.id.image_player),imagePath);
                    imagePlayer.setMediaPathAndLoad(imagePath,false,"",true);
                }else {
                    Bundle extras = intent.getExtras();
                    Bitmap imageBitmap = (Bitmap) extras.getParcelable("data");

                    FileOutputStream out = null;

                    File profileImageFolder = new File(this.getApplicationContext().getFilesDir() + "/LK/imageprocesser");
                    if (!profileImageFolder.exists()) {
                        profileImageFolder.mkdir();
                    }

                    String imgName = System.currentTimeMillis() + ".jpeg";
                    String imgPath = this.getApplicationContext().getFilesDir() + "/LK/imageprocesser/" + imgName;

                    try {
                        out = new FileOutputStream(imgPath);
                        // Written at JPEG quality 100 under LK/imageprocesser; the loop below
                        // deletes every other file there so only the newest capture remains.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        imagePath = imgPath;

                        imagePlayer=new MediaItemView(ProfileActivity.this,findViewById(R.id.image_player),imagePath);

                        imagePlayer.setMediaPathAndLoad(imgPath, true, imgName, true);

                        for (File file : profileImageFolder.listFiles()) {

                            if (!file.getName().equals(imgName)) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                                imageBitmap.recycle();
                            }
                        } catch (IOException e) {
                        }
                    }
                }

                // Runs after either branch. A null imagePath throws here and ends in the generic
                // toast.
                if (!(imagePath.isEmpty())) {

                    imagePlayer=new MediaItemView(this,findViewById(R.id.image_player),imagePath);
                    imagePlayer.loadThumbnailWithFlag(true);
                    imagePlayer.cropSquare = true;
                    findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_player).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Marking imageTapped first makes permission answers start the profile-photo actions rather
     * than form media.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.imgContainer) {
            imageTapped = true;

            showProfilePhotoOptions();
        }
    }

    /**
     * The launching intent must carry extras, and "FROM" must exactly match a ProfileSection name
     * or valueOf throws. The toolbar is set up after mode is known because it depends on mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        // FLAG_SECURE blocks screenshots and screen recording while the setting is 1.
        if (AppSettings.screenshotDisabled == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        Bundle bundle = getIntent().getExtras();

        if(bundle.containsKey("FROM")){

            mode = ProfileSection.valueOf(bundle.getString("FROM"));

        }

        setupToolbar();

        IconFont = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        flipper = (ViewFlipperCustom) findViewById(R.id.profile_flipper);

        updateProfileView();

        // One receiver is registered for both form-change actions; onDestroy's single unregister
        // removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(formChangeReceiver, new IntentFilter("LKAPP.PROFILE.FORM.CHANGE"));

        LocalBroadcastManager.getInstance(this).registerReceiver(formChangeReceiver, new IntentFilter("LKAPP.FORM.CHANGE"));

        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_UPDATE"));

        // Posted one second later on a Handler bound to this thread.
        new Handler().postDelayed(new ProfileProgressRunnable(this),1000);

        if (mode == ProfileSection.Settings){

            Bundle actionBundle = new Bundle();

            // Only Settings mode logs action "003" on open.
            actionBundle.putString("actioncode", "003");
            actionBundle.putLong("actiontid",0);
            actionBundle.putInt("actionttype",0);

            new MessageSender(this).logAction(actionBundle);

        }
    }

    /**
     * Binds the action buttons here, so anything that touches them must run after the menu is
     * created. Settings shows the edit button only when there is no server form.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        photoButton = findViewById(R.id.a_setting_profile_setphoto);
        editButton = (Button) findViewById(R.id.edit_btn);
        setupActionButtons();
        switch (mode){

            case Flash:
                photoButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                break;
            case Settings:
                photoButton.setVisibility(View.GONE);

                if(AppContext.instance.coreManager.settingsCache.formId == 0){
                    editButton.setVisibility(View.VISIBLE);
                }else {

                    editButton.setVisibility(View.GONE);

                }
                break;

        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            if (formChangeReceiver != null) {

                // LocalBroadcastManager removes every filter this receiver was registered with,
                // including both form-change actions.
                LocalBroadcastManager.getInstance(this).unregisterReceiver(formChangeReceiver);
            }

            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);

        } catch (IllegalArgumentException ex) {

            ex.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // There is no break, so the item also reaches super after onBackPressed.
            case android.R.id.home:

                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions,int[] grantResults) {

        super.onRequestPermissionsResult(reqCode, permissions, grantResults);

        // Counts as granted only when exactly one permission was answered and it was granted.
        boolean granted = (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        switch (reqCode) {

            case 105:

                if(!granted) {

                    AppContext.instance.coreManager.showToast("Camera access permission denied.", Toast.LENGTH_SHORT);

                } else {

                    // Camera grant order: a pending scan first, then the profile-photo camera
                    // (request 4) if that dialog chose option 0, and otherwise the form camera
                    // (1017).
                    if (cameraPending) {

                        openScanner();

                    } else if (imageTapped && selectedOption == 0) {

                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4);

                    } else {

                        captureImage();
                    }
                }

                break;

            case 104:

                if(!granted){

                    AppContext.instance.coreManager.showToast("Location access permission denied.", Toast.LENGTH_SHORT);

                } else {

                    requestCurrentLocation();
                }

                break;

            case 103:

                if(!granted) {

                    AppContext.instance.coreManager.showToast("Media access permission denied.", Toast.LENGTH_SHORT);

                } else {

                    // Storage grant: form media resumes with the stored option and index, or the
                    // profile gallery opens after an image-container tap.
                    if (!imageTapped) {

                        handleMediaOption(selectedOption, selectedIndex);

                    } else {

                        pickProfileImage();
                    }
                }

                break;
        }
    }

    /**
     * Both storage (103) and camera (105) must be granted before anything starts. If either
     * request is still pending, the action resumes from onRequestPermissionsResult.
     */
    public void showProfilePhotoOptions() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this,R.style.MyAlertDialogStyle);

        builder.setItems(new String[]{"Take photo", "Choose from gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                if(checkPermission(103)) {
                    imageTapped = true;
                    selectedOption = which;

                    // granted already, no permission answer comes to go on from: go on here
                    if (checkPermission(105)) {
                        if (which == 0) {
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 4);
                        } else {
                            pickProfileImage();
                        }
                    }

                }
            }
        });

        builder.create().show();
    }

    /**
     * Clears formRequired, stores formVersion and saves the cache, then queues message type 62
     * with the URL-encoded formData. The message id joins "ProfileUpdate" and formId, for example
     * 12 gives "ProfileUpdate12".
     */
    void submitProfileForm() throws UnsupportedEncodingException {

        AppContext.instance.coreManager.settingsCache.formRequired = false;

        AppContext.instance.coreManager.settingsCache.formVersion = formVersion;

        AppContext.instance.coreManager.settingsCache.dirty = true;

        AppContext.instance.coreManager.settingsCache.save();

        String xmlData = "<lkkast><mtype>62</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><formid>" + AppContext.instance.coreManager.settingsCache.formId + "</formid><submittedvalue>" + URLEncoder.encode(AppContext.instance.coreManager.settingsCache.formData, "UTF-8") + "</submittedvalue><formversion>" + AppContext.instance.coreManager.settingsCache.formVersion + "</formversion></lkkast>";

        String mfId = "ProfileUpdate" + AppContext.instance.coreManager.settingsCache.formId;

        AppContext.instance.coreManager.queueOutgoingMessage(xmlData, 62, mfId, true, "");

        Bundle b = new Bundle();

        b.putString("actioncode", "011");
        b.putLong("actiontid",0);
        b.putInt("actionttype",0);

        new MessageSender(this).logAction(b);

        switch (mode) {

            case Flash:

                AppContext.instance.coreManager.formUpdated = true;

                Intent intent = getIntent();

                // A missing "needFormUpdate" extra counts as true; only an explicit false stores
                // screen code "G".
                boolean flashUpdated = intent.getBooleanExtra("needFormUpdate",true);

                if (!flashUpdated) {

                    new ContextHelper(this).storeScreenCode("G");
                }

                AppContext.instance.coreManager.isAuditPending();

                // Flash mode closes the activity once the form is queued.
                finish();
                break;
        }
    }

    /**
     * Returns early, without uploading, for an empty path (with a toast), no network (silently) or
     * accessWebservices 0 (toast of deviceBlockInfo). Otherwise it sends an AppMediaUpload command
     * with the copied pphoto.jpeg, and ProfilePhotoUploadCallback receives the result.
     */
    public void uploadProfilePhoto() {

        if (imagePath.isEmpty()) {

            AppContext.instance.coreManager.showToast(getString(R.string.profileimageselect), Toast.LENGTH_SHORT);

            return;
        }

        if (!AppContext.instance.coreManager.isNetworkConnected()) {

            return;
        }
        if (AppContext.instance.coreManager.accessWebservices == 0) {

            if (AppContext.instance.coreManager.deviceBlockInfo != null && !AppContext.instance.coreManager.deviceBlockInfo.isEmpty()) {

                AppContext.instance.coreManager.showToast(AppContext.instance.coreManager.deviceBlockInfo, Toast.LENGTH_SHORT);

            } else {

                AppContext.instance.coreManager.showToast(AppContext.instance.coreManager.deviceBlockInfo, Toast.LENGTH_SHORT);
            }

            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage("Saving...");
        progressDialog.show();

        String deviceId = AppContext.instance.coreManager.deviceId;
        JSONObject mobCommandJson = new JSONObject();
        JSONObject mobParam = new JSONObject();

        try {
            // Create Mob Param Object
            mobParam.put("deviceid", deviceId);
            mobParam.put("uploadtype", 1);
            mobParam.put("filetype", 1);

            // Create Mob Command Object

            mobCommandJson.put("_mob_command", "AppMediaUpload");

            mobCommandJson.put("MobParam", mobParam);

            // The orientation is locked for the upload; this method unlocks it only when the copy
            // fails.
            AppContext.instance.coreManager.setOrientationLock(ProfileActivity.this, true);

            // The upload-in-progress flag is set before the copy; if copyProfilePhoto returns
            // false, no request is sent and the flag and dialog are cleared here.
            if (copyProfilePhoto()) {

                String oldImgPath = getFilesDir() + "/LK/profile/pphoto.jpeg";

                File file = new File(oldImgPath);

                ServerRequest serverRequest = new ServerRequest(ProfileActivity.this, false, mobCommandJson.toString(), file, new ProfilePhotoUploadCallback(this));
                serverRequest.execute();
            } else {

                progressDialog.dismiss();

                AppContext.instance.coreManager.setOrientationLock(ProfileActivity.this, false);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the MediaStore DATA column for the URI and always closes the cursor. A missing column
     * throws, and the result may be null.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String imagePath = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagePath;
    }


    /**
     * Rebuilds the extra-field table from the local store: a label row, then a value row with a
     * bottom margin, for each field. editFields is filled only when enableEdit is true. With no
     * stored fields the table is left untouched and editFields stays null.
     */
    void showExtraProfileInfo(boolean enableEdit) {

        editFields = null;

        extraFields = new MessageSender(AppContext.instance).getProfileExtraInfo();

        if (extraFields == null || extraFields.size() <= 0) {

            return;
        }

        TableLayout extraProfileInfoTbl = (TableLayout) findViewById(R.id.extraProfileInfo);
        extraProfileInfoTbl.removeAllViews();
        extraProfileInfoTbl.setVisibility(View.VISIBLE);

        TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(

                TableLayout.LayoutParams.MATCH_PARENT,

                TableLayout.LayoutParams.WRAP_CONTENT);

        if (this.extraFields != null) {

            for (ProfileExtraInfo prop : this.extraFields) {

                TableRow tblRow = new TableRow(this);

                tblRow.setGravity(Gravity.CENTER);

                TableRow.LayoutParams tableRowParams =

                        new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                if (enableEdit) {

                    if (editFields == null) {

                        editFields = new ArrayList<>();
                    }

                    EditText propEditText = new EditText(this);

                    propEditText.setText(prop.value);
                    propEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    // The field id on the tag is how submitExtraFields pairs each input with its
                    // server field.
                    propEditText.setTag(prop.fieldId);

                    tableRowParams.column = 0;
                    tableRowParams.weight = 1.0f;


                    tblRow.addView(propEditText, tableRowParams);

                    editFields.add(propEditText);

                } else {

                    TextView propValueTextView = new TextView(this);

                    propValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    propValueTextView.setText(prop.value);

                    propValueTextView.setTextColor(getResources().getColor(R.color.black));

                    propValueTextView.setPadding(5, 0, 5, 0);

                    tableRowParams.column = 0;

                    tableRowParams.weight = 1.0f;

                    tblRow.addView(propValueTextView, tableRowParams);
                }

                TextView propLabelTextView = new TextView(this);
                propLabelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                propLabelTextView.setText(prop.label);

                tableRowParams.column = 0;
                tableRowParams.weight = 1.0f;

                TableRow headerRow = new TableRow(this);

                headerRow.setGravity(Gravity.CENTER);

                headerRow.addView(propLabelTextView, tableRowParams);

                extraProfileInfoTbl.addView(headerRow, tableLayoutParams);

                TableLayout.LayoutParams param = new TableLayout.LayoutParams(

                        TableLayout.LayoutParams.MATCH_PARENT,

                        TableLayout.LayoutParams.WRAP_CONTENT);

                param.bottomMargin = getResources().getDimensionPixelSize(R.dimen.custom_field_row_marging);

                extraProfileInfoTbl.addView(tblRow, param);
            }
        }
    }

    /**
     * Deletes every file in LK/imageprocesser; listFiles can return null, which is guarded.
     */
    public void clearProcessedImages(){

        File profileImageFolder = new File(this.getApplicationContext().getFilesDir() + "/LK/imageprocesser");

        if (profileImageFolder.exists()) {

            File[] files = profileImageFolder.listFiles();

            if (files != null) {
                for (File file:files) {

                    file.delete();
                }
            }
        }
    }

    @Override
    public void onResult(boolean isAllowed) {

        if (isAllowed) {

            updateProfileView();
        }
    }

    /**
     * The crop output is named by the current millis, with no extension, under LK/imageprocesser,
     * which handleCropResult relies on. The source is first passed through
     * MediaHelper.processImageForUpload.
     */
    private void startCrop(Uri uri) {

        File yourAppDir = new File(getFilesDir() + "/LK");

        if (!yourAppDir.exists()) {
            yourAppDir.mkdir();
        }

        File imageFolder = new File(getFilesDir() + "/LK/imageprocesser");

        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }

        MediaHelper mediaHelper = new MediaHelper(this);

        Uri imgPath = Uri.fromFile(new File(getFilesDir() + "/LK/imageprocesser", Long.toString(System.currentTimeMillis())));

        Uri sourceUri = mediaHelper.processImageForUpload(uri, false);

        Crop cropper = Crop.of(sourceUri, imgPath);

        cropper.asSquare();

        cropper.start(this);
    }

    /**
     * Always loads the local pphoto.jpeg written by copyProfilePhoto, and makes the container
     * tappable through imageClickListener.
     */
    private void setupProfileImage(View imgView) {

            String imgPath = getFilesDir().toString() + "/LK/profile/pphoto.jpeg";

            imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), imgPath);

            imagePlayer.loadThumbnailWithFlag(true);
            imagePlayer.cropSquare = true;

            imgView.setOnClickListener(imageClickListener);

    }

    /**
     * Uses the MediaStore DATA column when it exists and otherwise the URI's own path. A null
     * cursor throws, which ends in onActivityResult's generic toast.
     */
    public void setImageFromIntent(Intent intent){
        Uri contentURI = intent.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentURI, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        if (cursor.moveToFirst() && columnIndex >= 0)
            imagePath = cursor.getString(columnIndex);
        else
            imagePath = contentURI.getPath();

        if (imagePlayer == null){

            imagePlayer=new MediaItemView(this,findViewById(R.id.image_player),imagePath);
        }

        findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
        findViewById(R.id.image_player).setVisibility(View.VISIBLE);

        imagePlayer.setMediaPathAndLoad(imagePath,false,"",true);
        cursor.close();
    }

    @Override
    public void onVerificationResult(boolean success) {

        if (success){

            updateProfileView();
        }
    }


    /**
     * Used for request 1015 with the path from createImageFile; it shows the set-photo button so
     * the new photo can be saved.
     */
    public void setImagePath(String photoPath){

        imagePath=photoPath;

        if (imagePlayer==null) {
            imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), imagePath);
        }
        findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
        findViewById(R.id.image_player).setVisibility(View.VISIBLE);
        imagePlayer.setMediaPathAndLoad(imagePath,false,"",true);
    }

    /**
     * Does nothing on cancel or a null intent. Each picker hands the file to an editor with
     * channel 0 and uploadtype 4. Every editor returns as 1022, whose "url" extra goes to the form
     * with selectedOption and extraValue. Exceptions in each case are ignored.
     */
    private void handleMediaResult(int reqstCode, int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK && intent != null) {

            switch (reqstCode) {

                case 1017:

                    try {
                        Bundle extras = intent.getExtras();

                        // Without an output URI the camera returns only this small bitmap; it is
                        // saved to cache and the saved path is edited.
                        Bitmap photo = (Bitmap) extras.get("data");

                        ImageProcessor imageProcessor = new ImageProcessor(ProfileActivity.this);

                        String out = imageProcessor.saveBitmapToCache(photo);

                        Intent imgEditorIntent = new Intent(ProfileActivity.this, ImageEditorActivity.class);

                        imgEditorIntent.putExtra("selectedmedia", out);
                        imgEditorIntent.putExtra("formId", formId);
                        imgEditorIntent.putExtra("channelId", 0L);
                        imgEditorIntent.putExtra("uploadtype", 4);
                        imgEditorIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);

                        startActivityForResult(imgEditorIntent, 1022);

                    } catch (Exception ex) {
                    }

                    break;

                case 1018:

                    try {

                        Uri imgUri = intent.getData();
                        String selectedImagePath;

                        // MEDIA GALLERY
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(imgUri, filePathColumn, null, null, null);

                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            if (cursor.moveToFirst() && columnIndex >= 0)
                                selectedImagePath = cursor.getString(columnIndex);
                            else
                                selectedImagePath = imgUri.getPath();

                            cursor.close();

                        } else {

                            selectedImagePath = imgUri.getPath();
                        }

                        Intent imgEditorIntent = new Intent(ProfileActivity.this, ImageEditorActivity.class);

                        imgEditorIntent.putExtra("selectedmedia", selectedImagePath);
                        imgEditorIntent.putExtra("formId", formId);
                        imgEditorIntent.putExtra("channelId", 0L);
                        imgEditorIntent.putExtra("uploadtype", 4);
                        imgEditorIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);

                        startActivityForResult(imgEditorIntent, 1022);

                    } catch (Exception ex) {
                    }

                    break;

                case 1021:

                    try {

                        String videoPath = getVideoPath(intent.getData());

                        Intent videoEditorIntent = new Intent(ProfileActivity.this, VideoEditorActivity.class);

                        videoEditorIntent.putExtra("selectedmedia", videoPath);
                        videoEditorIntent.putExtra("formId", formId);
                        videoEditorIntent.putExtra("channelId", 0L);
                        videoEditorIntent.putExtra("uploadtype", 4);
                        videoEditorIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);

                        startActivityForResult(videoEditorIntent, 1022);

                    } catch (Exception ex) {
                    }

                    break;

                case REQ_CODE_PICK_SOUNDFILE:

                    try {

                        Uri audioUri = intent.getData();
                        String selectedAudioPath;

                        // MEDIA GALLERY
                        String[] filePathColumn = {MediaStore.Audio.Media.DATA};

                        Cursor cursor = getContentResolver().query(audioUri, filePathColumn, null, null, null);

                        if (cursor != null) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

                            if (cursor.moveToFirst() && columnIndex >= 0)
                                selectedAudioPath = cursor.getString(columnIndex);
                            else
                                selectedAudioPath = audioUri.getPath();

                            cursor.close();

                        } else {

                            selectedAudioPath = audioUri.getPath();
                        }

                        Intent imgEditorIntent = new Intent(ProfileActivity.this, AudioEditorActivity.class);

                        imgEditorIntent.putExtra("selectedmedia", selectedAudioPath);
                        imgEditorIntent.putExtra("formId", formId);
                        imgEditorIntent.putExtra("channelId", 0L);
                        imgEditorIntent.putExtra("uploadtype", 4);
                        imgEditorIntent.putExtra("deviceId", AppContext.instance.coreManager.deviceId);

                        startActivityForResult(imgEditorIntent, 1022);

                    } catch (Exception ex) {
                    }

                    break;

                case 1022:

                    try {

                        // A missing "url" extra throws here and is ignored by the catch.
                        String kastXml = intent.getStringExtra("url");

                        if(!kastXml.isEmpty()){

                            profileForm.setMediaFromGallery2(kastXml,selectedOption,extraValue);
                        }

                    } catch (Exception ex) {
                    }

                    break;
            }
        }
    }

    /**
     * reqstCode holds the result code passed from onActivityResult. On success the file name after
     * "/LK/imageprocesser/" is rejoined to getFilesDir. For example, an output ending in
     * /LK/imageprocesser/12345 gives imagePath <filesDir>/LK/imageprocesser/12345.
     */
    private void handleCropResult(int reqstCode, Intent intent) {

        if (reqstCode == Activity.RESULT_OK) {

            final Uri resultUri = Crop.getOutput(intent);

            String[] nameSplit = resultUri.toString().split("/LK/imageprocesser/");

            String imgFileName = nameSplit[nameSplit.length - 1];

            imagePath = getFilesDir() + "/LK/imageprocesser/" + imgFileName;

            if (imagePlayer==null) {
                imagePlayer = new MediaItemView(this, findViewById(R.id.image_player), imagePath);
            }

            imagePlayer.setMediaPathAndLoad(imagePath, false, "",true);

            findViewById(R.id.a_setting_profile_setphoto).setVisibility(View.VISIBLE);
            findViewById(R.id.image_player).setVisibility(View.VISIBLE);


        } else if (reqstCode == 404) {

            Toast.makeText(this, Crop.getError(intent).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds {"lat":tag,"long":value} as strings, so 12.5 and 77.1 give
     * {"lat":"12.5","long":"77.1"}. It sends that between prefix and suffix to the form's
     * JavaScript and then closes the progress dialog.
     */
    final void setLocationValue(String prefix, String suffix, String tag, String value) {

        String formScript = "";

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("lat", tag);
            jsonObject.put("long", value);

            formScript = String.valueOf(jsonObject);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        profileForm.callJsWith2Args(prefix, formScript, suffix);

        if(progressDialog!=null) {

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    BroadcastReceiver locationReceiver = new ProfileLocationReceiver(this);

    public String getVideoPath(Uri selectedVideoURI){

        return VideoPathResolver.resolvePath(ProfileActivity.this, selectedVideoURI);
    }

    /**
     * Maps each code to one permission: 104 fine location, 103 external-storage read (checked only
     * from API 16, true before that), 105 camera. Unknown codes return true. On false, callers
     * resume from onRequestPermissionsResult with the same code.
     */
    public boolean checkPermission(int permissionCode) {

        boolean basicAccess = true;

        switch (permissionCode) {

            case 104:

                basicAccess = new PermissionHelper(ProfileActivity.this, Manifest.permission.ACCESS_FINE_LOCATION, 104).ensurePermission();

                break;

            case 103:

                basicAccess = true;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    basicAccess = new PermissionHelper(ProfileActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE,103).ensurePermission();
                }

                break;

            case 105:

                basicAccess = new PermissionHelper(ProfileActivity.this, Manifest.permission.CAMERA, 105).ensurePermission();

                break;
        }

        return basicAccess;
    }

    // Option 1: photo, 2: video, 3: audio, 4: document
    void handleMediaOption(int option, int index) {

        // The direct camera path clears cameraPending so a later camera grant captures a photo
        // instead of opening the scanner.
        if (option == 1) {

            if (index == 0) {

                showAddPhotoDialog();

            } else {

                cameraPending = false;

                if (checkPermission(105)) {
                    captureImage();
                }
            }

        } else if (option == 2) {

            pickVideo();

        } else if (option == 3) {

            pickAudio();

        } else if (option == 4) {

            browseDocument();
        }
    }

    BroadcastReceiver formChangeReceiver = new ProfileFormReceiver(this);


    /**
     * Opens the screen for the channel's type: 1–2 inbox, 3 form gallery, 4–5 chat, 6 cabinet, 7
     * directory. Unknown types and missing channels only close the cursor.
     */
    public void openChannel(final long channelId, final long serverChannelId,final String repliedTo){

        Cursor channelCursor = new MessageSender(AppContext.instance).getChannel(channelId);
        if (channelCursor.moveToFirst()) {

            int channelType = channelCursor.getInt(channelCursor.getColumnIndex("ChannelType"));
            String userHandle = channelCursor.getString(channelCursor.getColumnIndex("AccountHandle"));
            String channelHandle = channelCursor.getString(channelCursor.getColumnIndex("ChannelHandle"));
            String channelCategory = channelCursor.getString(channelCursor.getColumnIndex("ChannelCategory"));
            String channelIconURL = channelCursor.getString(channelCursor.getColumnIndex("ChannelLogo"));
            String channelDesc = channelCursor.getString(channelCursor.getColumnIndex("ChannelDesc"));
            int subscriberAuthType = channelCursor.getInt(channelCursor.getColumnIndex("SubscriberAuthorType"));
            int authorType = channelCursor.getInt(channelCursor.getColumnIndex("AuthorType"));


            switch (channelType) {

                case 1:
                case 2:

                    Intent notificationIntent = new Intent(ProfileActivity.this, HomeActivity.class);
                    notificationIntent.putExtra("FragmentToPlace", "KastInbox");
                    notificationIntent.putExtra("channelServerID", serverChannelId);
                    notificationIntent.putExtra("channelID", channelId);
                    notificationIntent.putExtra("channelName", repliedTo);
                    notificationIntent.putExtra("channelDesc", channelDesc);
                    notificationIntent.putExtra("openInbox", true);

                    startActivity(notificationIntent);

                    break;

                case 3:

                    Intent formListIntent = new Intent(ProfileActivity.this, HomeActivity.class);
                    formListIntent.putExtra("FragmentToPlace", "FormGalleryFrag");
                    formListIntent.putExtra("channelServerID", serverChannelId);
                    formListIntent.putExtra("channelID", channelId);
                    formListIntent.putExtra("channelName", repliedTo);
                    formListIntent.putExtra("channelDesc", channelDesc);
                    formListIntent.putExtra("openInbox", true);

                    startActivity(formListIntent);

                    break;

                case 4:
                case 5:

                    Cursor chatThreadCursor = new MessageSender(ProfileActivity.this).getChatThreads(channelId);

                    // No thread starts a new chat (ids 0), exactly one opens that thread, and more
                    // than one opens the thread list. Channel type 4 gives thread type 4 and type
                    // 5 gives 3.
                    if (chatThreadCursor.getCount() == 0) {

                        Intent newChatThreadIntent = new Intent(ProfileActivity.this, KastChatActivity.class);

                        newChatThreadIntent.putExtra("pthreadid", 0); // Parent thread id is 0
                        newChatThreadIntent.putExtra("kastid", 0);    // KastId is also 0 for a new kast
                        newChatThreadIntent.putExtra("title", repliedTo);
                        newChatThreadIntent.putExtra("channelid", channelId);
                        newChatThreadIntent.putExtra("titlesub", userHandle);

                        if (channelType == 4) {
                            newChatThreadIntent.putExtra("threadtype", 4);
                        } else {
                            newChatThreadIntent.putExtra("threadtype", 3);
                        }

                        startActivityForResult(newChatThreadIntent, 26);

                    } else if (chatThreadCursor.getCount() == 1) {

                        chatThreadCursor.moveToFirst();

                        long pThreadId = chatThreadCursor.getLong(chatThreadCursor.getColumnIndex("_id"));

                        Intent newChatThreadIntent = new Intent(ProfileActivity.this, KastChatActivity.class);

                        newChatThreadIntent.putExtra("pthreadid", pThreadId);
                        newChatThreadIntent.putExtra("kastid", 0);
                        newChatThreadIntent.putExtra("title", repliedTo);
                        newChatThreadIntent.putExtra("channelid", channelId);
                        newChatThreadIntent.putExtra("titlesub", userHandle);

                        if (channelType == 4) {
                            newChatThreadIntent.putExtra("threadtype", 4);
                        } else {
                            newChatThreadIntent.putExtra("threadtype", 3);
                        }

                        startActivityForResult(newChatThreadIntent, 26);

                    } else {

                        Intent chatThreadListIntent = new Intent(ProfileActivity.this, ChatThreadList.class);

                        chatThreadListIntent.putExtra("kastid", 0);
                        chatThreadListIntent.putExtra("title", repliedTo);
                        chatThreadListIntent.putExtra("channelid", channelId);

                        startActivityForResult(chatThreadListIntent, 26);
                    }

                    chatThreadCursor.close();

                    break;

                case 6:

                    Intent cabinetIntent = null;

                    // show_old_cabinet_UI "0" picks the expandable list; any other value picks the
                    // list activity.
                    if (getResources().getString(R.string.show_old_cabinet_UI).equals("0")) {
                        cabinetIntent = new Intent(ProfileActivity.this, CabinetExpandableListView.class);
                    } else {
                        cabinetIntent = new Intent(ProfileActivity.this, CabinetListActivity.class);
                    }

                    cabinetIntent.putExtra("title", repliedTo);
                    cabinetIntent.putExtra("channelid", channelId);

                    cabinetIntent.putExtra("channelHandle", channelHandle);

                    startActivityForResult(cabinetIntent, 26);

                    break;

                case 7:

                    // enable_new_dir "0" keeps DirectoryActivity; any other value opens
                    // DirectoryNewActivity with the same extras.
                    if (getApplicationContext().getResources().getString(R.string.enable_new_dir).equals("0")) {
                        Intent directoryIntent = new Intent(ProfileActivity.this, DirectoryActivity.class);
                        directoryIntent.putExtra("title", repliedTo);
                        directoryIntent.putExtra("channelid", channelId);
                        directoryIntent.putExtra("channelHandle", channelHandle);
                        directoryIntent.putExtra("channelcategory", channelCategory);
                        directoryIntent.putExtra("channelIconURL", channelIconURL);
                        directoryIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        directoryIntent.putExtra("authorType", authorType);
                        directoryIntent.putExtra("channelType", channelType);

                        startActivityForResult(directoryIntent, 26);
                    } else {
                        Intent directoryIntent = new Intent(ProfileActivity.this, DirectoryNewActivity.class);
                        directoryIntent.putExtra("title", repliedTo);
                        directoryIntent.putExtra("channelid", channelId);
                        directoryIntent.putExtra("channelHandle", channelHandle);
                        directoryIntent.putExtra("channelcategory", channelCategory);
                        directoryIntent.putExtra("channelIconURL", channelIconURL);
                        directoryIntent.putExtra("subscriberAuthType", subscriberAuthType);
                        directoryIntent.putExtra("authorType", authorType);
                        directoryIntent.putExtra("channelType", channelType);

                        startActivityForResult(directoryIntent, 26);
                    }

                    break;

            }

        }

        channelCursor.close();

    }

    /**
     * formItem.createdAt is used both to look up the local channel id and as the serverChannelID
     * extra. The first row is read without checking moveToFirst, so a missing channel throws on
     * the first getString.
     */
    void openComposeMessage(FormAsset formItem, long channelId) {

        long localChannelId = new MessageSender(AppContext.instance).getLocalChannelId(formItem.createdAt);

        String channelName = new MessageSender(AppContext.instance).getChannelName(channelId);

        Cursor channelCursor = new MessageSender(AppContext.instance).getChannel(localChannelId);

        channelCursor.moveToFirst();

        Intent composeIntent = new Intent(this, ComposeMessageActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("channelName", channelName);
        bundle.putLong("serverChannelID", formItem.createdAt);
        bundle.putLong("channelID", localChannelId);
        bundle.putString("channelHandle", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelHandle")));
        bundle.putString("channelcategory", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelCategory")));
        bundle.putString("channelIconURL", channelCursor.getString(channelCursor.getColumnIndexOrThrow("ChannelLogo")));
        bundle.putInt("subscriberAuthType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("SubscriberAuthorType")));
        bundle.putInt("authorType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("AuthorType")));
        bundle.putInt("channelType", channelCursor.getInt(channelCursor.getColumnIndexOrThrow("ChannelType")));
        bundle.putInt("kastType", 1);

        channelCursor.close();

        composeIntent.putExtra("intentparam", bundle);
        composeIntent.putExtra("isFormTab", true);
        composeIntent.putExtra("formItem", formItem);

        startActivity(composeIntent);
    }

    /**
     * Opens the item with channel 0 and requestFrom "Chat", using request code 24.
     */
    public void openKast(long appId) {

        Intent mediaIntent = new Intent(ProfileActivity.this, KastActivity.class);

        mediaIntent.putExtra("kastID", appId);
        mediaIntent.putExtra("channelID", 0L);
        mediaIntent.putExtra("requestFrom", "Chat");

        startActivityForResult(mediaIntent, 24);
    }

    /**
     * Saves extraFields locally before queueing, and HTML-escapes the JSON so it can sit inside
     * the XML of message type 64 with the id "Profile_ExtraInfo".
     */
    void sendExtraFields(String fields) {

        String xmlData = "<lkkast><mtype>64</mtype><deviceid>" + AppContext.instance.coreManager.deviceId + "</deviceid><fields>" + TextUtils.htmlEncode(fields) + "</fields></lkkast>";

        new MessageSender(AppContext.instance).saveProfileExtraInfo(extraFields);

        AppContext.instance.coreManager.queueOutgoingMessage(xmlData, 64, "Profile_ExtraInfo", false, "");
    }

    /**
     * All three preference helpers use the private "ProfileActivity" file; commit writes
     * synchronously before returning.
     */
    public void removePreference(String key) {

        prefs = getSharedPreferences("ProfileActivity", 0);

        prefs.edit().remove(key).commit();
    }

    public void savePreference(String key, String value) {

        prefs = getSharedPreferences("ProfileActivity", 0);

        SharedPreferences.Editor editor = prefs.edit();

        editor.putString(key, value);

        editor.commit();
    }

    /**
     * A missing key sends an empty string. Arguments reach the form's JavaScript in the order
     * first, second, key, saved value, third.
     */
    public void applySavedValue(String key, String first, String second, String third) {

        prefs = getSharedPreferences("ProfileActivity", 0);

        String savedValue = prefs.getString(key, "");

        settingsForm.callJsWith4Args(first, second, key, savedValue, third);
    }

}
