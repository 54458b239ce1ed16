/*
 * Opens a new PlotLocationActivity.DatePickerFragment through the activity's support fragment
 * manager, tagged "datePicker", whenever the bound view is clicked.
 */
package com.lanlatro.ufaconnect.activities;

import android.view.View;

class DateClickListener implements View.OnClickListener
{
    final PlotLocationActivity activity;

    DateClickListener(PlotLocationActivity activity)
    {this.activity=activity;}

    @Override
    public void onClick(View v)
    {
        new PlotLocationActivity.DatePickerFragment().show(activity.getSupportFragmentManager(), "datePicker");
    }
}
