/*
 * Asks the user for one runtime permission, held together with its activity and request code, and
 * explains the permission when needed. Below Android 6.0, ensurePermission does nothing and
 * returns true. On newer versions a denied permission returns false and either opens
 * showRationaleDialog or calls requestPermissions directly; the answer arrives in the activity's
 * onRequestPermissionsResult under requestCode. The dialog's Cancel button uses a
 * PermissionRetryListener, which sends that request again. requestAllPermissions asks for a fixed
 * set of nine permissions at once, and openAppSettings opens this app's system details screen.
 */
package com.lanlatro.ufaconnect.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lanlatro.ufaconnect.R;

public class PermissionHelper {

    /**
     * These fields are package-private so PermissionRetryListener can repeat the same request with
     * the same code.
     */
    String permission;
    int requestCode;
    Activity activity;

    public PermissionHelper(Activity activity,String permission,int requestCode)
    {
        this.activity=activity;
        this.permission=permission;
        this.requestCode=requestCode;
    }

    //openAppSettings
    final void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The result reaches the activity's onActivityResult with request code 10101, whatever
        // requestCode holds.
        activity.startActivityForResult(intent, 10101);

    }

    //rationale dialogue
    private void showRationaleDialog() {  //creating an object of alert dialogue builder
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        String message;
        // Fine and coarse location share one text, and so do read and write storage; any other
        // permission gets the generic text. CAMERA, for example, yields "Enable permission to take
        // pictures(Camera).\n(Under Permissions)".
        switch (permission)
        {
            case Manifest.permission.CAMERA:
                message ="Enable permission to take pictures(Camera).";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                message ="Enable permission for access this device location.";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                message ="Enable permission for accessing photos,media and files on your device(Storage).";
                break;
            default:
                message ="Permission Required";
                break;

        }
        message+="\n(Under Permissions)";
        dialog.setTitle("Permission Required");   //update dialogue definition

        dialog.setMessage( message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setPositiveButton("Ok", new DialogCancelListener(this));
        // Cancel re-requests the permission through PermissionRetryListener.
        dialog.setNegativeButton("Cancel", new PermissionRetryListener(this, dialog));
        dialog.create().show();
    }

    //check permissions
    public  boolean ensurePermission() {
        boolean permissionFound=true;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Only PERMISSION_DENIED is handled, so a granted result leaves permissionFound true.
            switch (ContextCompat.checkSelfPermission(activity, permission)) {
                case PackageManager.PERMISSION_DENIED: {
                    permissionFound=false;
                    // The dialog is shown when the system reports that no rationale is needed, as
                    // before the first request or after a permanent denial; otherwise the system
                    // request goes out directly.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationaleDialog();
                    }else{
                        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
                    }
                    break;
                }
            }
        }
        return  permissionFound;
    }

    //Request all permissions
    public boolean requestAllPermissions() {
        boolean permissionFound = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is asynchronous, so on Android 6.0 and above the method always returns
            // false; below that it returns true without asking.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAPTURE_AUDIO_OUTPUT, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE}, requestCode);
            permissionFound = false;
        }
        return permissionFound;
    }
}
