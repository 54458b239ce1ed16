/*
 * Handles a session picked in the plot-location spinner. It stores the session's id, sets
 * trackType to 3, cancels any pending timeoutTask and requests a track subscription. If the
 * selected date is today and the first real entry was picked, it schedules timeoutTask after
 * locUpdateFrequency seconds. Then it shows a fetching-location progress dialog.
 */
package com.lanlatro.ufaconnect.activities;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;

import java.util.Calendar;
import java.util.Date;

class PlotLocationItemSelectedListener implements AdapterView.OnItemSelectedListener {

    final PlotLocationActivity activity;

    PlotLocationItemSelectedListener(PlotLocationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 does nothing, so the first spinner entry never selects a session.
        if(position != 0){
            Calendar cal = Calendar.getInstance();
            Date currentDate = new Date(cal.getTimeInMillis());
            activity.sessionId = ((PlotLocationActivity.SessionInfo) parent.getItemAtPosition(position)).sessionId;
            activity.trackType = 3;
            if(activity.handler != null){
                // Removing first keeps fast re-selections from stacking several pending
                // timeoutTask posts from this listener.
                activity.handler.removeCallbacks(activity.timeoutTask);
            }
            activity.requestTrackSubscription();
            // Today's date is formatted with the same apiDateFormat as selectedDateText. For
            // example, if both strings match and position is 1, the timer is scheduled; if
            // position is 2, or the date is another day, no timer is set.
            if(activity.selectedDateText.equals(activity.apiDateFormat.format(currentDate)) && position == 1){
                if(activity.handler == null){
                    // The handler is created lazily on the main looper of
                    // PlotLocationActivity.instance and then reused on later selections.
                    activity.handler = new Handler(PlotLocationActivity.instance.getMainLooper());
                }
                // locUpdateFrequency is read in seconds. For example, a value of 30 gives a 30000
                // ms delay.
                activity.handler.postDelayed(activity.timeoutTask,AppSettings.locUpdateFrequency*1000);
            }
            activity.progressDialog.setMessage(activity.getString(R.string.fetch_location));
            if (activity.progressDialog != null && !activity.progressDialog.isShowing()) {
                activity.progressDialog.show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
