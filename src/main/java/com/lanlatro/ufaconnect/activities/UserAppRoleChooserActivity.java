/*
 * Builds a radio list of the app roles stored on the device and sends the picked role to the
 * server once any confirmation and verification are done. onCreate reads the role on record into
 * currentRoleId before populateRoleList, which uses it to check the matching button. onNextClicked
 * stores the pick in selectedRoleId, which submitRole reads later. A pick that differs from a
 * non-zero role on record goes through showInvitationDialog first. verifyBeforeRoleSwitch then
 * either submits at once or opens a dialog whose OK button RoleDialogClickListener handles. A
 * finished mobile verification (onResult) or e-mail verification (onActivityResult) reloads the
 * settings and submits.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.callback.FormCallback;
import app.feed.AppRole;
import app.kast.core.net.request.ServerRequest;

/**
 * Lets the user pick an app role (setup step "F", "requestFrom" = "Registration"). The choice is
 * sent with "AppRoleUpdateUserSelectedRole"; RoleChooserCallback stores it and moves on. Mobile or
 * e-mail verification the app requires is asked for first. A role the server invited the user to
 * (INVITED_APP_ROLE) is preselected, and picking another one asks for confirmation.
 */
public class UserAppRoleChooserActivity extends BaseActivity implements FormCallback {

    /**
     * Request code of the e-mail verification result. Only a result under this code with RESULT_OK
     * reloads the settings and submits the role.
     */
    static final int REQ_EMAIL = 12;

    /**
     * Rebuilt by each populateRoleList call. Null or empty switches the screen to the network
     * error text instead of the list.
     */
    ArrayList<AppRole> roles;

    long requestId = 0;
    /**
     * Role id from the settings cache. 0 means the user has none, and then any pick skips the
     * confirmation dialog.
     */
    long currentRoleId = 0;
    /**
     * Set only in onNextClicked, from the checked button's tag. submitRole and RoleChooserCallback
     * use the value it had when the request went out.
     */
    long selectedRoleId = 0;

    /**
     * Both flags are recomputed by every verifyBeforeRoleSwitch call and are kept on the activity
     * rather than in locals.
     */
    boolean mobileVerificationRequired = false;
    boolean emailVerificationRequired = false;

    ScrollView scrollView;
    RadioGroup roleGroup;
    Button nextButton;
    View preparingView;
    TextView errorText;

    /**
     * One instance for the activity's whole life: registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver roleReceiver = new RoleReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_app_role);

        Toolbar toolbar = (Toolbar) findViewById(R.id.a_role_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        TextView title = (TextView) findViewById(R.id.a_role_toolbar_title);
        title.setText("Choose your role");
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.styleTextAsHeading(title);

        scrollView = (ScrollView) findViewById(R.id.a_role_scroll);
        roleGroup = (RadioGroup) findViewById(R.id.a_role_list);
        nextButton = (Button) findViewById(R.id.a_role_next);
        preparingView = findViewById(R.id.a_role_preparing);
        errorText = (TextView) findViewById(R.id.a_role_error);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        // This two-argument call is the platform's own registerReceiver, not BaseActivity's
        // three-argument overload, so it listens for a system broadcast named INVITED_APP_ROLE.
        registerReceiver(roleReceiver, new IntentFilter("INVITED_APP_ROLE"));

        // Read before populateRoleList, because the list uses it to decide which button starts
        // checked.
        currentRoleId = AppContext.instance.coreManager.settingsCache.roleId;
        populateRoleList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The platform throws IllegalArgumentException for a receiver that is not registered.
            // It is swallowed so that this case cannot crash the screen while it closes.
            unregisterReceiver(roleReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /** One radio button per role, with the invited (or current) role checked. */
    void populateRoleList() {
        // Read from the local database on every call. removeAllViews below lets the method run
        // again without adding duplicate buttons.
        roles = new MessageSender(AppContext.instance).getRoles();
        roleGroup.removeAllViews();
        if (roles == null || roles.isEmpty()) {
            scrollView.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.check_network);
            return;
        }
        errorText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        for (AppRole role : roles) {
            RadioButton button = new RadioButton(this);
            button.setText(role.name);
            // A unique id per button is what getCheckedRadioButtonId reports, and findViewById
            // resolves it back to the button in onNextClicked.
            button.setId(View.generateViewId());
            // The role id rides on the tag and is unboxed to long in onNextClicked.
            button.setTag(role.id);
            roleGroup.addView(button);
            // A lone role is always preselected. If several rows matched, the last check call
            // would win, because the group keeps a single checked button.
            if (role.id == currentRoleId || roles.size() == 1) {
                roleGroup.check(button.getId());
            }
        }
    }

    void onNextClicked() {
        int checked = roleGroup.getCheckedRadioButtonId();
        // RadioGroup returns -1 when nothing is checked.
        if (checked == -1) {
            AppContext.instance.coreManager.showToast("Select a role", Toast.LENGTH_SHORT);
            return;
        }
        selectedRoleId = (long) findViewById(checked).getTag();
        // Same decision as RoleReceiver makes on a reply from the server.
        if (currentRoleId == 0 || selectedRoleId == currentRoleId) {
            // Example: with 5 on record, picking 5 comes here directly and picking 7 opens the
            // dialog. With no role on record (0), every pick comes here.
            verifyBeforeRoleSwitch();
        } else {
            showInvitationDialog();
        }
    }

    /** The user was invited to another role than the one picked: ask before switching. */
    void showInvitationDialog() {
        // The name shown is that of the role on record, not the one picked. An id not stored in
        // LK_AppRole gives an empty name.
        String invitedName = new MessageSender(AppContext.instance).getRoleName(currentRoleId);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Role");
        builder.setMessage("You were invited as " + invitedName + ". Do you want to continue with the role you picked?");
        builder.setPositiveButton(getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                verifyBeforeRoleSwitch();
            }
        });
        // No closes the dialog and leaves the selection and the screen as they were.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.create().show();
    }

    /**
     * Asks for the verifications the app makes mandatory and that are still missing; without any,
     * the role is sent at once.
     */
    void verifyBeforeRoleSwitch() {
        // The mobile flag is stored as a number (0 means unverified) while the e-mail flag is a
        // boolean. A check is needed only when the app makes it mandatory and it is not done yet.
        mobileVerificationRequired = AppContext.instance.coreManager.isMobileVerificationMandatory && AppContext.instance.coreManager.isMobileNoVerified == 0;
        emailVerificationRequired = AppContext.instance.coreManager.isEmailVerificationMandatory && !AppContext.instance.coreManager.isEmailVerified;
        if (!mobileVerificationRequired && !emailVerificationRequired) {
            // Returning here keeps the verification dialog from opening when nothing is missing.
            submitRole();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle("Verification");
        builder.setMessage("Verify your details to continue with this role.");
        // The OK handler receives this activity and works out from it which verification to start.
        builder.setPositiveButton(getString(R.string.pwd_ok), new RoleDialogClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    void submitRole() {
        // The list and the Next button are hidden before the request, so the role cannot be sent
        // twice while it is in flight.
        scrollView.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        preparingView.setVisibility(View.VISIBLE);
        try {
            // Request body: {"_mob_command": "AppRoleUpdateUserSelectedRole", "MobParam":
            // {"deviceid": ..., "roleid": ...}}.
            JSONObject mobParam = new JSONObject();
            mobParam.put("deviceid", AppContext.instance.coreManager.deviceId);
            mobParam.put("roleid", selectedRoleId);
            JSONObject command = new JSONObject();
            command.put("_mob_command", "AppRoleUpdateUserSelectedRole");
            command.put("MobParam", mobParam);
            // No file is attached (null). The callback gets the role id passed to it, so it stores
            // the value that was actually sent.
            new ServerRequest(this, false, command.toString(), null, new RoleChooserCallback(this, selectedRoleId)).execute();
        } catch (JSONException ignored) {
        }
    }

    /** Mobile verification (from VerificationDialogHelper) succeeded. */
    @Override
    public void onResult(boolean status) {
        // A failed verification leaves the screen waiting, and the user can press Next again.
        if (status) {
            // Settings are reloaded first so that the session sees the newly verified flags when
            // the role is sent.
            AppContext.instance.coreManager.loadSettingsFromDb();
            submitRole();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EMAIL && resultCode == Activity.RESULT_OK) {
            AppContext.instance.coreManager.loadSettingsFromDb();
            submitRole();
        }
    }
}
