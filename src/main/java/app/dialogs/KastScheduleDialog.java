/*
 * Dialog for choosing whether a Kast runs now or at a scheduled date and time. The constructor
 * stores itself in the static instance. The date and time picker fragments read and update
 * scheduledDate through that instance and refresh the dialog's two buttons. buildDialog() inflates
 * the layout, locks the host orientation and attaches the radio, picker, OK, cancel and
 * cancel-by-back listeners. The date and time buttons are enabled only while "later" is chosen.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import app.kast.shared.callbacks.KastScheduleCallback;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KastScheduleDialog {
    Context context;
    DataStore appCore;
    boolean fromSettings;
    AppCompatActivity host;
    int type, subType;
    KastScheduleCallback callback;
    public View dialogView;
    /**
     * Latest allowed schedule, in days from now, used as the date picker's upper bound.
     */
    final int maxDays = 30;
    /**
     * Last constructed dialog; the picker fragments have no other reference, so a new dialog
     * replaces the state they edit.
     */
    public static KastScheduleDialog instance;
    /**
     * True when a date was passed in, which preselects "later" and enables the date and time
     * buttons.
     */
    public boolean hasCustomDate = false;
    public int mode;
    public Date scheduledDate;

    /**
     * A null customDate starts the schedule at the current moment.
     */
    public KastScheduleDialog(Context context, boolean fromSettings, AppCompatActivity host, int type, int subType, KastScheduleCallback callback, Date customDate, int mode) {
        appCore = AppContext.instance.coreManager;
        this.context = context;
        this.fromSettings = fromSettings;
        this.host = host;
        this.type = type;
        this.subType = subType;
        this.callback = callback;
        this.mode = mode;
        instance = this;
        Calendar todayDate = Calendar.getInstance();
        SimpleDateFormat schMinuteFormat = new SimpleDateFormat("mm");
        if(customDate != null) {
            scheduledDate = customDate;
            hasCustomDate = true;
        } else
            scheduledDate = new Date(todayDate.getTimeInMillis());
        int minute = Integer.parseInt(schMinuteFormat.format(scheduledDate));
    }

    /**
     * Button labels show scheduledDate as "MMM-dd-yyyy" and "hh:mm a". The pickers rewrite both
     * labels in the same formats.
     */
    public void buildDialog() {
        dialogView = host.getLayoutInflater().inflate(R.layout.kast_sch_dlg, null);
        SimpleDateFormat dateformat = new SimpleDateFormat("MMM-dd-yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        Button dateSchOnButton = (Button)dialogView.findViewById(R.id.ksd_dateschon);
        Button timeSchOnButton = (Button) dialogView.findViewById(R.id.ksd_timeschon);
        dateSchOnButton.setText(dateformat.format(scheduledDate));
        timeSchOnButton.setText(timeFormat.format(scheduledDate));

        if(hasCustomDate) {
            dialogView.findViewById(R.id.ksd_dateschon).setEnabled(true);
            dialogView.findViewById(R.id.ksd_timeschon).setEnabled(true);
            RadioButton kastLater = (RadioButton) dialogView.findViewById(R.id.ksd_kastlater);
            kastLater.setChecked(true);
        } else {
            dialogView.findViewById(R.id.ksd_dateschon).setEnabled(false);
            dialogView.findViewById(R.id.ksd_timeschon).setEnabled(false);
        }
        // Orientation stays locked while the dialog is open; the OK and cancel button listeners
        // release it.
        appCore.setOrientationLock(this.host, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(host, R.style.MyAlertDialogStyle);
        dialogView.findViewById(R.id.ksd_info).setVisibility(View.GONE);
        // The info view is shown only from settings, and only for type 3 or for type 0 with
        // subType 2.
        if (this.fromSettings) {
            if (type == 3)
                dialogView.findViewById(R.id.ksd_info).setVisibility(View.VISIBLE);
            else if (type == 0 && subType == 2)
                dialogView.findViewById(R.id.ksd_info).setVisibility(View.VISIBLE);

        }


        RadioGroup radioGroup = (RadioGroup) dialogView.findViewById(R.id.ksd_rgroup);
        radioGroup.setOnCheckedChangeListener(new ScheduleRadioListener(this));
        // In mode 3 the "later" option cannot be picked.
        if(mode == 3)
            dialogView.findViewById(R.id.ksd_kastlater).setEnabled(false);
        dialogView.findViewById(R.id.ksd_dateschon).setOnClickListener(new ScheduleDateClickListener(this));
        dialogView.findViewById(R.id.ksd_timeschon).setOnClickListener(new ScheduleTimeClickListener(this));
        builder.setView(dialogView);
        builder.setTitle("Kast schedule");
        builder.setPositiveButton(R.string.pwd_ok, new ScheduleOkListener(this));
        builder.setNegativeButton(R.string.pwd_cancel, new ScheduleCancelListener(this));
        builder.setCancelable(true);
        // Runs when the dialog is cancelled, for example by back, rather than by a button.
        builder.setOnCancelListener(new ScheduleDismissListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Date picker that starts on scheduledDate. It is bounded from now to maxDays ahead on API
     * level 11 and above.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Year, month and day are read by formatting the stored Date.
            int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(instance.scheduledDate));
            // DatePickerDialog months are zero-based
            int month = Integer.parseInt(new SimpleDateFormat("MM").format(instance.scheduledDate)) - 1;
            int day = Integer.parseInt(new SimpleDateFormat("dd").format(instance.scheduledDate));
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                GregorianCalendar maxDateCal = new GregorianCalendar();
                maxDateCal.add(Calendar.DAY_OF_MONTH, instance.maxDays);
                datePickerDialog.getDatePicker().setMaxDate(maxDateCal.getTimeInMillis());
            }
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            GregorianCalendar calendar = new GregorianCalendar();
            // The calendar starts at the current time, so seconds are left from now. Only the hour
            // and minute are then copied from the old schedule.
            calendar.set(year, month, day);
            int hour = Integer.parseInt(new SimpleDateFormat("HH").format(instance.scheduledDate));
            int minute = Integer.parseInt(new SimpleDateFormat("mm").format(instance.scheduledDate));
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM-dd-yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            instance.scheduledDate = new Date(calendar.getTimeInMillis());
            ((Button)instance.dialogView.findViewById(R.id.ksd_dateschon)).setText(dateformat.format(instance.scheduledDate));
            ((Button) instance.dialogView.findViewById(R.id.ksd_timeschon)).setText(timeFormat.format(instance.scheduledDate));
        }
    }
    /**
     * Time picker that starts on the scheduled hour and minute, in 12- or 24-hour style to match
     * the device setting.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = Integer.parseInt(new SimpleDateFormat("HH").format(instance.scheduledDate));
            int minute = Integer.parseInt(new SimpleDateFormat("mm").format(instance.scheduledDate));
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            GregorianCalendar calendar = new GregorianCalendar();
            // Keeps the scheduled date and changes only the hour and minute.
            calendar.setTime(instance.scheduledDate);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            // Round the minutes down to a quarter hour
            if (minute >= 45)
                minute = 45;
            else if (minute >= 30)
                minute = 30;
            else if (minute >= 15)
                minute = 15;
            else
                minute = 0;

            // After rounding, for example 10:37 becomes 10:30 and 10:14 becomes 10:00.
            calendar.set(Calendar.MINUTE, minute);
            SimpleDateFormat dateformat = new SimpleDateFormat("MMM-dd-yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            instance.scheduledDate = new Date(calendar.getTimeInMillis());
            ((Button)instance.dialogView.findViewById(R.id.ksd_dateschon)).setText(dateformat.format(instance.scheduledDate));
            ((Button)instance.dialogView.findViewById(R.id.ksd_timeschon)).setText(timeFormat.format(instance.scheduledDate));
        }
    }


}
