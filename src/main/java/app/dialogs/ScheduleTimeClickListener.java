/*
 * Click listener on the schedule time button. It opens the time picker fragment through the host's
 * support fragment manager under the tag "timePicker".
 */
package app.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;

class ScheduleTimeClickListener implements View.OnClickListener {
    final KastScheduleDialog kastDialog;

    ScheduleTimeClickListener(KastScheduleDialog kastDialog) {
        this.kastDialog = kastDialog;
    }

    @Override
    public void onClick(View view) {
        DialogFragment newFragment = new KastScheduleDialog.TimePickerFragment();
        newFragment.show(kastDialog.host.getSupportFragmentManager(), "timePicker");
    }
}
