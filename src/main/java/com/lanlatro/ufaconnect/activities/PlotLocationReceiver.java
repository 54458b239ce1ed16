/*
 * Receives broadcasts for the location-plotting screen and routes them by action.
 * "AVAILABLE_TRACKS" carries a JSON array of tracks for the session list, and "LOCATION_HISTORY"
 * carries a JSON array of points to draw. Both payloads are parsed with Gson's JsonParser and
 * passed to the activity's parseSessions or plotTrack. For history broadcasts, and for track
 * broadcasts with status 1, every outcome closes the activity's progress dialog if it is showing.
 * Other actions fall through the switch and are ignored.
 */
package com.lanlatro.ufaconnect.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

class PlotLocationReceiver extends BroadcastReceiver
{
    final PlotLocationActivity activity;

    PlotLocationReceiver(PlotLocationActivity plotLocationActivity)
    {
        this.activity = plotLocationActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        JsonArray arrayData = null;
        String action = intent.getAction();
        // The action must be non-null, because a switch on a null String throws
        // NullPointerException before any case is checked.
        switch (action)
        {
            case "AVAILABLE_TRACKS":
                // A missing status extra reads as 0 and is treated the same as a failed status.
                if (intent.getIntExtra("status", 0) == 1)
                {
                    try
                    {
                        String trackInfo = intent.getStringExtra("trackinfo");
                        JsonParser jsonParser = new JsonParser();
                        // A null payload, or one whose root is not a JSON array, throws here. The
                        // catch below then only closes the dialog.
                        arrayData = (JsonArray) jsonParser.parse(trackInfo);
                        activity.parseSessions(arrayData);
                        // The dialog is closed only after parseSessions returns, so it stays up
                        // while the list is being built.
                        if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        {
                            activity.progressDialog.dismiss();
                        }
                    } catch (Exception ex)
                    {
                        // A failed parse shows no message and does not update the session list.
                        if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        {
                            activity.progressDialog.dismiss();
                        }
                    }

                } else
                {
                    // A failed status passes null to showSessions and leaves the progress dialog
                    // as it is.
                    activity.showSessions(null);
                }
                break;
            // A null, empty or unparsable history payload, or a nonzero status, all give the same
            // no-history toast. The toast also shows when plotTrack returns false.
            case "LOCATION_HISTORY":
                // The status 1 check and the null and empty checks on "locationdata" must pass
                // before any parsing happens.
                if (intent.getIntExtra("status", 0) == 1)
                {
                    try
                    {
                        if (intent.getStringExtra("locationdata") != null)
                        {
                            if (!intent.getStringExtra("locationdata").isEmpty())
                            {
                                JsonParser jsonParser = new JsonParser();
                                arrayData = (JsonArray) jsonParser.parse(intent.getStringExtra("locationdata"));
                                // plotTrack returns a flag, and when it is false the user still
                                // gets the no-history toast after the track data has been parsed.
                                if (!activity.plotTrack(arrayData))
                                { // validate whether data is there
                                    AppContext.instance.coreManager.showToast(activity.getString(R.string.no_history), Toast.LENGTH_SHORT);
                                }
                                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                                {
                                    activity.progressDialog.dismiss();
                                }
                            } else
                            {
                                if (activity.progressDialog != null && activity.progressDialog.isShowing())
                                {
                                    activity.progressDialog.dismiss();
                                }
                                AppContext.instance.coreManager.showToast(activity.getString(R.string.no_history), Toast.LENGTH_SHORT);
                            }
                        } else
                        {
                            if (activity.progressDialog != null && activity.progressDialog.isShowing())
                            {
                                activity.progressDialog.dismiss();
                            }
                            AppContext.instance.coreManager.showToast(activity.getString(R.string.no_history), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex)
                    {
                        if (activity.progressDialog != null && activity.progressDialog.isShowing())
                        {
                            activity.progressDialog.dismiss();
                        }
                        AppContext.instance.coreManager.showToast(activity.getString(R.string.no_history), Toast.LENGTH_SHORT);
                    }

                } else
                {
                    if (activity.progressDialog != null && activity.progressDialog.isShowing())
                    {
                        activity.progressDialog.dismiss();
                    }
                    AppContext.instance.coreManager.showToast(activity.getString(R.string.no_history), Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
