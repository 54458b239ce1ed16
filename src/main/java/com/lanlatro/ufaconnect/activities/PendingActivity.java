/*
 * Shows a non-cancelable dialog while the device waits for approval. A block warning appears when
 * the intent extra isMultipleDeviceBlock is set; otherwise a status dialog is chosen by
 * coreManager.deviceRegistrationStatus. The receiver for "LK.DEVICE.APPROVAL.UPDATE" is registered
 * in onCreate before either dialog is shown and unregistered in onDestroy. The status dialog is
 * kept in dialog, and its button gets PendingRestartListener for status 7 and PendingCloseListener
 * for any other status.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

public class PendingActivity extends BaseActivity
{
    /**
     * Created in the constructor, so it already exists when onCreate registers it.
     */
    BroadcastReceiver approvalReceiver;

    boolean multipleDeviceBlock;

    /**
     * Only showApprovalDialog stores its dialog here; the block warning dialog is not kept.
     */
    AlertDialog dialog;

    public PendingActivity()
    {
        this.approvalReceiver=new PendingRegistrationReceiver(this);
    }

    private void showBlockWarning()
    {
        // A missing or empty block_info preference falls back to the block_info string resource.
        String info=AppContext.prefs.getString("block_info", "");
        if(info.isEmpty())
            info=getString(R.string.block_info);

        AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle("WARNING !");
        builder.setMessage(info);

        // Below API 11 the stock alert icon is mutated and its RGB channels are inverted, so each
        // becomes 255 minus itself and alpha is kept; mutate keeps the change from affecting other
        // users of that drawable.
        if(Build.VERSION.SDK_INT<11)
        {
            Drawable warning = ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert).mutate();
            warning.setColorFilter(new ColorMatrixColorFilter(new float[] {
                    -1,0,0,0,255,
                    0,-1,0,0,255,
                    0,0,-1,0,255,
                    0,0,0,1,0 }));
            builder.setIcon(warning);
        }
        else
            builder.setIconAttribute(android.R.attr.alertDialogIcon);

        builder.setPositiveButton("OK", new UnblockDeviceListener(this));

        builder.create().show();
    }

    final void showApprovalDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setCancelable(false);

        // Status 4 shows the rejected texts, 7 shows coreManager's deviceRegStatusMsg, and 6 or
        // any other value first reloads settings from the database and starts the service, then
        // shows the pending texts.
        ViewUtils session=AppContext.instance.coreManager;
        if(session.deviceRegistrationStatus==4)
        {
            builder.setTitle(R.string.pending_device_approval_rejected_txt_Title);
            builder.setMessage(R.string.pending_device_approval_rejected_txt);
        }
        else if(session.deviceRegistrationStatus==6)
        {
            AppContext.instance.coreManager.loadSettingsFromDb();
            AppContext.instance.coreManager.startLimeKastService();

            builder.setTitle(R.string.device_usage_restricted_txt_Title);
            builder.setMessage(R.string.pending_device_approval_txt);
        }
        else if(session.deviceRegistrationStatus==7)
        {
            builder.setTitle("Alert!!");
            builder.setMessage(AppContext.instance.coreManager.deviceRegStatusMsg);
        }
        else
        {
            AppContext.instance.coreManager.loadSettingsFromDb();
            AppContext.instance.coreManager.startLimeKastService();

            builder.setTitle(R.string.pending_device_approval_txt_Title);
            builder.setMessage(R.string.pending_device_approval_txt);
        }
        // The status is read again here, so only status 7 gets a Restart button and every other
        // value gets Close.
        if(AppContext.instance.coreManager.deviceRegistrationStatus==7)
            builder.setPositiveButton("Restart", new PendingRestartListener(this));
        else
            builder.setPositiveButton("Close", new PendingCloseListener(this));

        if(Build.VERSION.SDK_INT<11)
        {
            Drawable warning=ContextCompat.getDrawable(this, android.R.drawable.ic_dialog_alert).mutate();
            warning.setColorFilter(new ColorMatrixColorFilter(new float[] {
                    -1,0,0,0,255,
                    0,-1,0,0,255,
                    0,0,-1,0,255,
                    0,0,0,1,0 }));
            builder.setIcon(warning);
        }
        else
            builder.setIconAttribute(android.R.attr.alertDialogIcon);

        dialog=builder.create();
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);

        // Registered before any dialog is shown, with the same true flag that onDestroy passes
        // when unregistering it.
        AppContext.instance.registerReceiverLocal(approvalReceiver, new IntentFilter("LK.DEVICE.APPROVAL.UPDATE"), true);

        // Defaults to false, so an intent without this extra shows the approval dialog.
        multipleDeviceBlock=getIntent().getBooleanExtra("isMultipleDeviceBlock", false);
        if(multipleDeviceBlock)
            showBlockWarning();
        else
            showApprovalDialog();

        // FLAG_SECURE blocks screenshots when the setting is 1, and it is only applied on API 11
        // and above.
        if(AppSettings.screenshotDisabled==1)
        {
            if(Build.VERSION.SDK_INT>=11)
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppContext.instance.unregisterReceiverLocal(approvalReceiver, true);
    }
}
