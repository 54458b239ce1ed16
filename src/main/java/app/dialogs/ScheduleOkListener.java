/*
 * OK-button handler for the Kast schedule dialog. It releases the orientation lock, then either
 * reports "now" or checks the chosen date before reporting it. A date in the past, or more than 30
 * days ahead, only shows a toast and is not reported.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

class ScheduleOkListener implements DialogInterface.OnClickListener {
    final KastScheduleDialog kastDialog;

    ScheduleOkListener(KastScheduleDialog kastDialog) {
        this.kastDialog = kastDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        kastDialog.appCore.setOrientationLock(kastDialog.host, false);
        RadioGroup radioGroup = (RadioGroup) kastDialog.dialogView.findViewById(R.id.ksd_rgroup);
        int selected = radioGroup.getCheckedRadioButtonId();
        // "Now" is reported with a null date.
        if(selected == R.id.ksd_kastnow) {
            kastDialog.callback.onScheduleSelected(true, null);
        } else {
            // Compared with the moment of the click, so a time that has passed since it was picked
            // is rejected.
            if(kastDialog.scheduledDate.before(new Date())) {
                kastDialog.appCore.showToast(kastDialog.context.getString(R.string.toast_kasschdategrater), Toast.LENGTH_SHORT);
            } else {
                // The limit is computed from now, so for example a date 31 days ahead is refused
                // while one 29 days ahead is accepted.
                GregorianCalendar scheduleMaxCal = new GregorianCalendar();
                scheduleMaxCal.add(Calendar.DAY_OF_MONTH, 30);
                if(kastDialog.scheduledDate.after(scheduleMaxCal.getTime()))
                    kastDialog.appCore.showToast(kastDialog.context.getString(R.string.toast_kasschdateless) + " 30 " + kastDialog.context.getString(R.string.days), Toast.LENGTH_SHORT);
                else
                    kastDialog.callback.onScheduleSelected(false, kastDialog.scheduledDate);
            }
        }
    }

}
