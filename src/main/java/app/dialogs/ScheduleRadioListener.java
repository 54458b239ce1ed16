/*
 * Enables the date and time buttons of the Kast schedule dialog whenever any option other than
 * "now" is checked. Choosing "now" disables both, matching the state buildDialog() sets when no
 * custom date was given.
 */
package app.dialogs;

import android.widget.RadioGroup;

import com.lanlatro.ufaconnect.R;

class ScheduleRadioListener implements RadioGroup.OnCheckedChangeListener {
    final KastScheduleDialog kastDialog;

    ScheduleRadioListener(KastScheduleDialog kastDialog) {
        this.kastDialog = kastDialog;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(checkedId == R.id.ksd_kastnow) {
            kastDialog.dialogView.findViewById(R.id.ksd_dateschon).setEnabled(false);
            kastDialog.dialogView.findViewById(R.id.ksd_timeschon).setEnabled(false);
        } else {
            kastDialog.dialogView.findViewById(R.id.ksd_dateschon).setEnabled(true);
            kastDialog.dialogView.findViewById(R.id.ksd_timeschon).setEnabled(true);
        }
    }

}
