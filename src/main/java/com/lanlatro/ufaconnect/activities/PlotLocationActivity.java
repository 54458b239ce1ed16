/*
 * Shows a map of one subscriber's location track for a chosen day, along with a spinner of that
 * day's sessions. onCreate reads the subscriber details from the intent, registers
 * locationReceiver, shows a progress dialog, sets the date to today and requests the map
 * asynchronously. Once onMapReady runs, it queues a track subscription (type 71) and an
 * available-tracks request (type 72), then schedules timeoutTask. plotTrack and parseSessions turn
 * JSON arrays into a polyline with start and end markers and into spinner rows. The static
 * instance lets DatePickerFragment read and update the date state and request tracks again.
 */
package com.lanlatro.ufaconnect.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.base.BaseActivity;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PlotLocationActivity extends BaseActivity implements OnMapReadyCallback
{
    /**
     * Set in onCreate. DatePickerFragment holds no reference of its own and works only through
     * this field, so it always acts on the most recently created activity.
     */
    public static PlotLocationActivity instance;

    private GoogleMap map;

    /**
     * Holds the last marker added by buildPolyline; the next build removes it first.
     */
    private Marker marker;

    /**
     * Created only in onMapReady on the main looper, so it stays null if the map never becomes
     * ready; onDestroy checks for that.
     */
    Handler handler;
    ProgressDialog progressDialog;

    /**
     * Subscriber identity, read from the intent in onCreate and copied into both outgoing XML
     * requests.
     */
    private long channelServerId=0;
    private String ccode="";
    private String mobileNumber="";
    private String subDeviceId="";
    private String subscriberName="";
    /**
     * trackType and sessionId keep these defaults in this code and are sent unchanged in the
     * subscription request.
     */
    int trackType=1;
    String sessionId="";

    /**
     * Created once in onCreate and never reset, so every call to buildPolyline keeps adding points
     * to the same builder.
     */
    private LatLngBounds.Builder boundsBuilder;

    /**
     * Each holds the current time in milliseconds at the moment its request is built, and is sent
     * as that request's requestid.
     */
    private long requestTime=0, sessionRequestTime=0;

    private TextView dateView;
    private Date selectedDate;
    /**
     * displayDateFormat fills the date label and apiDateFormat fills the selecteddate element of
     * the tracks request; both are set in initDateViews.
     */
    private SimpleDateFormat displayDateFormat;
    String selectedDateText="";
    SimpleDateFormat apiDateFormat;

    /**
     * Date dialog that opens at the activity's selected date and blocks future days where the
     * platform supports it. On confirmation it writes the new date back to the activity and
     * reloads its sessions.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            // Use the selected date as the default date in the picker
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy");
            // Year, month and day are recovered by formatting the Date with single-field patterns
            // and parsing the resulting digits.
            int year=Integer.parseInt(dateFormat.format(instance.selectedDate));
            dateFormat=new SimpleDateFormat("MM");
            // DatePickerDialog expects a zero-based month
            int month=Integer.parseInt(dateFormat.format(instance.selectedDate))-1;
            dateFormat=new SimpleDateFormat("dd");
            int day=Integer.parseInt(dateFormat.format(instance.selectedDate));

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog=new DatePickerDialog(getActivity(), this, year, month, day);
            // setMaxDate needs API 11, so on older versions future days can still be chosen.
            if(Build.VERSION.SDK_INT>=11)
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dialog;
        }

        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            // Store the chosen date and reload the tracks for it
            GregorianCalendar cal=new GregorianCalendar();
            // The calendar starts at the current moment, so only year, month and day change and
            // the time of day stays the current one.
            cal.set(year, month, day);
            instance.selectedDate=new Date(cal.getTimeInMillis());
            instance.dateView.setText(instance.displayDateFormat.format(instance.selectedDate));
            instance.selectedDateText=instance.apiDateFormat.format(instance.selectedDate);
            // requestAvailableTracks reads selectedDateText, so it must run after the assignment
            // above.
            instance.requestAvailableTracks();
        }
    }

    /**
     * Builds the type 71 request by concatenating each field into an lkkast XML string and hands
     * it to coreManager's outgoing queue with the tag REQ_TRACK_SUBS. requestTime is refreshed
     * first so the requestid matches this call.
     */
    final void requestTrackSubscription()
    {
        requestTime=System.currentTimeMillis();

        String xml="<lkkast>"+
                   "<mtype>"+
                   "71"+
                   "</mtype>"+
                   "<deviceid>"+
                   AppContext.instance.coreManager.deviceId+
                   "</deviceid>"+
                   "<requestid>"+
                   String.valueOf(requestTime)+
                   "</requestid>"+
                   "<channelid>"+
                   channelServerId+
                   "</channelid>"+
                   "<ccode>"+
                   ccode+
                   "</ccode>"+
                   "<mobilenum>"+
                   mobileNumber+
                   "</mobilenum>"+
                   "<subdeviceid>"+
                   subDeviceId+
                   "</subdeviceid>"+
                   "<tracktype>"+
                   String.valueOf(trackType)+
                   "</tracktype> <sessionid>"+
                   sessionId+
                   "</sessionid> </lkkast>";

        AppContext.instance.coreManager.queueOutgoingMessage(xml, 71, "REQ_TRACK_SUBS", true, "");
    }

    /**
     * Posted once from onMapReady after the configured delay; onDestroy removes it if it is still
     * pending.
     */
    Runnable timeoutTask=new PlotLocationRefreshRunnable(this);

    /**
     * Starts the filter at the current day. It must run before any tracks request, because
     * requestAvailableTracks reads selectedDateText.
     */
    private void initDateViews()
    {
        Calendar c=Calendar.getInstance();
        dateView=(TextView)findViewById(R.id.filter_date);

        selectedDate=new Date(c.getTimeInMillis());
        displayDateFormat=new SimpleDateFormat("dd MMM yyyy");
        apiDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        dateView.setText(displayDateFormat.format(selectedDate));
        selectedDateText=apiDateFormat.format(selectedDate);
        dateView.setOnClickListener(new DateClickListener(this));
    }

    private void loadMap()
    {
        // Requests the map only once; getMapAsync later calls onMapReady on this activity.
        if(map==null)
        {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.plot_map);
            mapFragment.getMapAsync(this);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plot_location);

        Toolbar toolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setHomeAsUpIndicator(0);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");
        }
        ViewUtils.applyToolbarBackground(toolbar);
        ViewUtils.applyToolbarNavigationTint(toolbar);

        // Assigned before any click can open DatePickerFragment, which reads this field.
        instance=this;

        channelServerId=getIntent().getLongExtra("channelserverid", 0);
        subDeviceId=getIntent().getStringExtra("subdeviceid");
        subscriberName=getIntent().getStringExtra("subscribername");
        // Any '+' in the country code is removed before the code goes into requests.
        ccode=getIntent().getStringExtra("ccode").replace("+", "");
        mobileNumber=getIntent().getStringExtra("mobno");

        TextView title=(TextView)findViewById(R.id.a_h_toolbar_title);
        title.setText("Location of "+subscriberName);

        // One receiver is registered for two actions, and the single unregisterReceiver call in
        // onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LOCATION_HISTORY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("AVAILABLE_TRACKS"));

        // The dialog is not cancelable, and back-key handling is left to PlotLocationKeyListener.
        if(progressDialog==null)
            progressDialog=new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new PlotLocationKeyListener(this));
        progressDialog.setMessage(getString(R.string.fetch_location));
        if(progressDialog!=null&&!progressDialog.isShowing())
            progressDialog.show();

        // Created before the map is ready, because buildPolyline adds every plotted point to it.
        boundsBuilder=new LatLngBounds.Builder();

        initDateViews();
        loadMap();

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
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        // handler is null when onMapReady never ran, so in that case there is nothing to cancel.
        if(handler!=null)
            handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map=googleMap;
        // Requests go out only after the map exists, so plotted tracks have a map to draw on.
        if(map!=null)
        {
            handler=new Handler(getMainLooper());

            requestTrackSubscription();
            requestAvailableTracks();
            // locUpdateFrequency is multiplied into milliseconds; for example, a value of 30 gives
            // a 30000 ms delay.
            handler.postDelayed(timeoutTask, AppSettings.locUpdateFrequency*1000);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id=item.getItemId();

        // The home (up) button behaves like back, and the superclass call still runs afterwards.
        if(id==android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * One parsed point: latitude and longitude keep the raw strings, while position holds the
     * parsed LatLng.
     */
    private class TrackPoint
    {
        public LatLng position;
        public int id=0;
        public String latitude="";
        public String longitude="";
        public String time="";
    }

    /**
     * Clears the map and the previous marker, then walks the points in order. The first point gets
     * a green marker and the last a red one, each titled with its local time, and every point is
     * added to the polyline and to boundsBuilder. With a single point, index 0 is also the last
     * index, but only the green marker is added.
     */
    private PolylineOptions buildPolyline(ArrayList<TrackPoint> gpsCoordinates)
    {
        PolylineOptions polylineOptions=new PolylineOptions();

        int position=0;
        if(marker!=null)
            marker.remove();
        if(map!=null)
            map.clear();

        for(TrackPoint coordinate: gpsCoordinates)
        {
            // formatLocalTime runs for every point, but its result is used only in the two marker
            // titles.
            String timestamp=AppContext.instance.coreManager.formatLocalTime(coordinate.time);
            if(position==0||position==gpsCoordinates.size()-1) //First and last points
            {
                BitmapDescriptor color;
                if(position==0)
                    color=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN);
                else
                    color=BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
                marker=map.addMarker(new MarkerOptions().position(coordinate.position)
                                                        .title("Time : "+timestamp)
                                                        .icon(color));
            }

            boundsBuilder.include(coordinate.position);
            polylineOptions.add(coordinate.position);

            position++;
        }

        // The line is styled 10 pixels wide and blue, with geodesic segments.
        polylineOptions.width(10).color(Color.BLUE).geodesic(true);

        return polylineOptions;
    }

    /**
     * Installs a new adapter on each call, hides the loading bar, and shows either the spinner or
     * the no-session text. The selection listener is attached even when the list is empty.
     */
    final void showSessions(ArrayList<SessionInfo> sessions)
    {
        Spinner sess=(Spinner)findViewById(R.id.filter_session);
        TextView none=(TextView)findViewById(R.id.no_session);
        ProgressBar progress=(ProgressBar)findViewById(R.id.session_load);

        sess.setAdapter(new SessionAdapter(instance, sessions));
        progress.setVisibility(View.GONE);
        // A null or empty list shows the no-session text instead of the spinner.
        if(sessions==null||sessions.isEmpty())
        {
            sess.setVisibility(View.GONE);
            none.setVisibility(View.VISIBLE);
        }
        else
        {
            sess.setVisibility(View.VISIBLE);
            none.setVisibility(View.GONE);
        }

        sess.setOnItemSelectedListener(new PlotLocationItemSelectedListener(this));
    }

    /**
     * One session row. index is 1-based, so it equals the row's spinner position once the
     * placeholder row is counted.
     */
    class SessionInfo
    {
        public long index=0;
        public String sessionId="";
        public String startTime="", endTime="";
        public String label="";

        private SessionInfo()
        {}
    }

    /**
     * Sends the type 72 request for selectedDateText with a fresh sessionRequestTime as its
     * requestid. It then shows the loading bar and hides both the spinner and the no-session text
     * until showSessions replaces them.
     */
    private void requestAvailableTracks()
    {
        sessionRequestTime=System.currentTimeMillis();

        String xml="<lkkast>"+
                   "<mtype>"+
                   "72"+
                   "</mtype>"+
                   "<deviceid>"+
                   AppContext.instance.coreManager.deviceId+
                   "</deviceid>"+
                   "<selecteddate>"+
                   selectedDateText+
                   "</selecteddate>"+
                   "<mobilenum>"+
                   mobileNumber+
                   "</mobilenum>"+
                   "<ccode>"+
                   ccode+
                   "</ccode>"+
                   "<subdeviceid>"+
                   subDeviceId+
                   "</subdeviceid>"+
                   "<channelid>"+
                   channelServerId+
                   "</channelid>"+
                   "<requestid>"+
                   String.valueOf(sessionRequestTime)+
                   "</requestid>"+
                   "</lkkast>";

        AppContext.instance.coreManager.queueOutgoingMessage(xml, 72, "REQ_AVAIL_TRACKS", true, "");

        findViewById(R.id.session_load).setVisibility(View.VISIBLE);
        findViewById(R.id.filter_session).setVisibility(View.GONE);
        findViewById(R.id.no_session).setVisibility(View.GONE);
    }

    /**
     * Returns false only for a null array; an empty array returns true and leaves the map
     * untouched. Each element must be an object with id, lat, lon and time, where lat and lon are
     * decimal strings parsed with Double.parseDouble.
     */
    boolean plotTrack(JsonArray trackData)
    {
        if(trackData==null)
            return false;

        ArrayList<TrackPoint> points=new ArrayList<TrackPoint>();
        LatLng lastPoint=null;
        for(int i=0;i<trackData.size();i++)
        {
            JsonObject point=(JsonObject)trackData.get(i);

            TrackPoint trackPoint=new TrackPoint();
            trackPoint.id=point.get("id").getAsInt();
            trackPoint.latitude=point.get("lat").getAsString();
            trackPoint.longitude=point.get("lon").getAsString();
            trackPoint.time=point.get("time").getAsString();
            trackPoint.position=new LatLng(Double.parseDouble(trackPoint.latitude), Double.parseDouble(trackPoint.longitude));

            points.add(trackPoint);

            // lastPoint comes from the final element, and the camera centers on it.
            if(i==trackData.size()-1)
                lastPoint=trackPoint.position;
        }

        // Both checks fail together for an empty array, since any non-empty array sets lastPoint.
        if(!points.isEmpty()&&lastPoint!=null)
        {
            PolylineOptions options=buildPolyline(points);
            drawPolyline(options, lastPoint);
        }

        return true;
    }

    private void drawPolyline(PolylineOptions options, LatLng lastPoint)
    {
        map.addPolyline(options);
        // Zoom level 20 gives a very close view centered on the last point.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, 20));
    }

    /**
     * Reads a UTC "yyyy-MM-dd HH:mm:ss" string and returns only hours and minutes in the device
     * time zone; for example, a time part of 14:05:00 becomes 16:05 on a device at UTC+2. Input
     * that fails to parse is returned unchanged.
     */
    public String formatTime(String time)
    {
        SimpleDateFormat serverFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat displayFormat=new SimpleDateFormat("HH:mm");
        Date timeInLocal=new Date();

        try
        {
            serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date timeInServer=serverFormat.parse(time);
            displayFormat.setTimeZone(TimeZone.getDefault());
            timeInLocal=timeInServer;
            time=displayFormat.format(timeInLocal);
        }
        catch(ParseException e)
        {}

        return time;
    }

    /**
     * Converts each session object into a SessionInfo whose label joins the formatted start and
     * end times with " - ", such as "09:00 - 09:45", then shows the list. Returns false only for a
     * null array.
     */
    boolean parseSessions(JsonArray sessions)
    {
        if(sessions==null)
            return false;

        ArrayList<SessionInfo> sessionInfo=new ArrayList<SessionInfo>();
        for(int i=0;i<sessions.size();i++)
        {
            JsonObject session=(JsonObject)sessions.get(i);

            SessionInfo info=new SessionInfo();
            info.index=i+1;
            info.sessionId=session.get("sessionid").getAsString();
            info.startTime=formatTime(session.get("starttime").getAsString());
            info.endTime=formatTime(session.get("endtime").getAsString());
            info.label=info.startTime+" - "+info.endTime;

            sessionInfo.add(info);
        }
        showSessions(sessionInfo);

        return true;
    }

    /**
     * Puts a placeholder "select" row at position 0 ahead of the sessions, so every other position
     * maps to sessions.get(position-1).
     */
    public class SessionAdapter extends BaseAdapter
    {
        private Context context;
        private ArrayList<SessionInfo> sessions;

        public SessionAdapter(Context context, ArrayList<SessionInfo> sessions)
        {
            this.context=context;
            this.sessions=sessions;
        }

        @Override
        public int getCount()
        {
            // A null or empty list gives zero rows, placeholder included; otherwise the count is
            // one more than the number of sessions.
            if(sessions==null||sessions.isEmpty())
                return 0;
            return sessions.size()+1;
        }

        @Override
        public Object getItem(int position)
        {
            // The placeholder row has no item, and getItemId gives it id 0.
            if(position==0)
                return null;
            else
                return sessions.get(position-1);
        }

        @Override
        public long getItemId(int position)
        {
            // For a session row this returns the 1-based index, which equals the position.
            if(position==0)
                return 0;
            else
                return sessions.get(position-1).index;
        }

        @Override
        public TextView getView(int position, View convertView, ViewGroup parent)
        {
            // Inflates a fresh view on every call instead of reusing convertView.
            TextView textView=(TextView)View.inflate(context, android.R.layout.simple_spinner_item, null);
            if(position==0)
                textView.setText(R.string.session_select);
            else
                textView.setText(sessions.get(position-1).label);
            return textView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            // Drop-down rows reuse convertView when one is passed in.
            if(convertView==null)
            {
                LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            if(position==0)
                ((TextView)convertView).setText(R.string.session_select);
            else
                ((TextView)convertView).setText(sessions.get(position-1).label);
            return convertView;
        }
    }

    /**
     * Registered for both broadcast actions in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver locationReceiver=new PlotLocationReceiver(this);
}
