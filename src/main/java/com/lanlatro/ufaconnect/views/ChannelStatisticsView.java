/*
 * Drives a slide-in statistics panel for one channel. show() marks the panel visible, queues a
 * statistics request to the server for serverChannelId, and at once fills the panel from the local
 * statistics cursor for channelId. refreshStats then re-reads every 5 seconds through
 * StatisticsRefreshTask until a positive subscriber count is stored or ten retries pass. hide()
 * plays the down animation, clears it later, and resets the visible flag, which stops pending
 * refreshes. Delivered and read counts are drawn as percentage bars of the sent count, animated on
 * the first read by ProgressCountdownTimer2.
 */
package com.lanlatro.ufaconnect.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class ChannelStatisticsView {
    public Typeface typeface;
    /**
     * Taken from the application-wide AppContext when the view is built, so AppContext.instance
     * must already be set up.
     */
    public DataStore connection =  AppContext.instance.coreManager;
    public View rootView;
    public Context context;
    public long channelId;
    public long serverChannelId;
    public Activity activity;
    /**
     * Counts the delayed refreshes made while waiting for a subscriber count.
     * StatisticsRefreshTask raises it, and refreshStats stops retrying once it reaches 10.
     */
    public int retryCount = 0;
    /**
     * Set by show and cleared by hide. StatisticsRefreshTask checks it, so a refresh that fires
     * after the panel is hidden does nothing.
     */
    public boolean visible = false;

    public ChannelStatisticsView(Activity activity, View rootView, long channelID, long serverChannelID) {
        this.context = activity;
        this.activity = activity;
        this.rootView = rootView;
        this.channelId = channelID;
        this.serverChannelId = serverChannelID;
        this.typeface =  Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        bindClickListener();
    }

    public void scheduleHide() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the UI thread, where the task then runs.
        Handler handler = new Handler();
        handler.postDelayed(new ClearStatisticsAnimationTask(this), 400);
    }
    public void hide() {
        // The animation is attached before the panel turns INVISIBLE and is cleared 400 ms later
        // by scheduleHide.
        AnimationSet menuUp = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsdown);
        rootView.findViewById(R.id.channelstatistics).setAnimation(menuUp);
        rootView.findViewById(R.id.channelstatistics).setVisibility(View.INVISIBLE);
        visible = false;
        scheduleHide();
    }

    public void show() {
        // visible is set first so the refreshes scheduled by refreshStats below are allowed to
        // run.
        visible = true;
        // The server request goes out before the local read. refreshStats shows whatever is stored
        // now and polls the local store again if no subscriber count is there yet.
        sendStatRequest();
        refreshStats(true);
        rootView.findViewById(R.id.channelstatistics).setVisibility(View.VISIBLE);
        AnimationSet menuDown = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.statisticsup);
        rootView.findViewById(R.id.channelstatistics).setAnimation(menuDown);
    }

    public void sendStatRequest() {
        // Builds the request as tagged text: message type 23, this device's id, and the
        // server-side channel id rather than the local channelId.
        String msg = "<lkkast><mtype>" + Integer.toString(23) + "</mtype>";
        msg = msg + "<deviceid>" + connection.deviceId + "</deviceid>";
        msg = msg + "<channelid>" + this.serverChannelId + "</channelid>";
        msg = msg + "</lkkast>";
        connection.queueOutgoingMessage(msg, 23, "CHANNEL_STAT", true, "");

    }

    public void bindClickListener() {
        this.rootView.findViewById(R.id.channelstatistics).setOnClickListener(new ChannelStatisticsCloseListener(this));
    }

    public void scheduleRefresh() {
        Handler handler = new Handler();
        // Same Looper rule as scheduleHide. After 5000 ms StatisticsRefreshTask counts the retry
        // and calls refreshStats(false), so retries update the bars without animation.
        handler.postDelayed(new StatisticsRefreshTask(this), 5000);
    }

    public void refreshStats(boolean animate) {
        // Reads one row of counters for the local channelId. The cursor is closed at the end of
        // the method on every branch.
        Cursor result = new MessageSender(context).getChannelStatistics(channelId);
        int subscriberCount = 0;
        int sentCount = 0;
        int deliveredCount = 0;
        int viewedCount = 0;
        int callBackCount = 0;
        int locationsViewed = 0;
        int urlsViewed = 0;
        int mediaPlayedCount = 0;

        // An empty cursor leaves the panel untouched and schedules no retry.
        if (result.getCount() > 0) {
            result.moveToFirst();

            sentCount = result.getInt(result.getColumnIndexOrThrow("SentCount"));
            deliveredCount = result.getInt(result.getColumnIndexOrThrow("DeliveredCount"));
            viewedCount = result.getInt(result.getColumnIndexOrThrow("ReadCount"));
            callBackCount = result.getInt(result.getColumnIndexOrThrow("CallBackCount"));
            locationsViewed = result.getInt(result.getColumnIndexOrThrow("LocationViewCount"));
            urlsViewed = result.getInt(result.getColumnIndexOrThrow("URLViewCount"));
            mediaPlayedCount = result.getInt(result.getColumnIndexOrThrow("MediaPlayedCount"));
            subscriberCount = result.getInt(result.getColumnIndexOrThrow("SubscriberCount"));

            // A subscriber count above zero is taken as the sign that statistics are available, so
            // the spinner is hidden and the counts are shown.
            if (subscriberCount > 0) {
                ((TextView) rootView.findViewById(R.id.ks_subcount)).setText(context.getResources().getString(R.string.subcount) + " : " + subscriberCount);
                rootView.findViewById(R.id.ks_progress).setVisibility(View.GONE);

                ((TextView) rootView.findViewById(R.id.ks_sentcount)).setText(context.getResources().getString(R.string.sent) + " : " + sentCount);
                rootView.findViewById(R.id.line0).setVisibility(View.VISIBLE);
                // Bars are drawn only when something was sent, which keeps updateBar's division by
                // total away from zero. Bar 1 shows delivered and bar 2 viewed messages as shares
                // of the sent count.
                if (sentCount > 0) {
                    updateBar(1, sentCount, deliveredCount, context.getResources().getString(R.string.read) + " : " + deliveredCount, animate);
                    updateBar(2, sentCount, viewedCount, context.getResources().getString(R.string.ack) + " : " + viewedCount, animate);
                }
            } else {
                // Worked count: show calls this with retryCount 0 and schedules a refresh. Each
                // StatisticsRefreshTask run raises the count by one, so after ten refreshes, about
                // 50 seconds, the call finds 10 and shows the toast instead of rescheduling.
                if (this.retryCount < 10) {
                    // No subscriber count has been provided yet, so wait
                    // for a while and try again
                    rootView.findViewById(R.id.ks_progress).setVisibility(View.VISIBLE);
                    scheduleRefresh();
                } else {
                    rootView.findViewById(R.id.ks_progress).setVisibility(View.GONE);
                    connection.showToast(context.getString(R.string.toast_statunable), Toast.LENGTH_SHORT);
                }
            }
        }
        result.close();
    }

    public void animateProgress(LKTextProgressBar pBar, int progress) {
        // Runs a countdown of progress × 50 ms with a 1 ms interval, and each tick raises the bar
        // by 2 up to progress. For 40% the timer lasts 2000 ms.
        ProgressCountdownTimer2 timer = new ProgressCountdownTimer2(this, (progress * 50), 1, progress, pBar);
        timer.start();
    }

    /**
     * pbar picks one of six bar, label and divider sets, ks_pb1 to ks_pb6. Any other value does
     * nothing. total must be non-zero.
     */
    public void updateBar(int pbar, int total, int current, String message, boolean animate) {
        int percent;
        switch (pbar)
        {
            case 1:
                // Integer percentage, truncated: 3 of 8 gives 300 / 8 = 37, shown as "37%". The
                // text label is set at once even when the bar itself animates.
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb1)).setProgress(percent);
                ((TextView) rootView.findViewById(R.id.ks_pb1text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb1).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb1text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line1).setVisibility(View.VISIBLE);
                break;
            case 2:
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb2)).setProgress(percent);
                ((TextView) rootView.findViewById(R.id.ks_pb2text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb2).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb2text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line2).setVisibility(View.VISIBLE);
                break;
            case 3:
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb3)).setProgress(percent);
                ((TextView) rootView.findViewById(R.id.ks_pb3text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb3).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb3text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line3).setVisibility(View.VISIBLE);

                // Cases 3 to 6 repeat the same steps with their own view ids.
                break; case 4:
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb4)).setProgress(percent);                ((TextView) rootView.findViewById(R.id.ks_pb4text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb4).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb4text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line4).setVisibility(View.VISIBLE);
                break;
            case 5:
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb5)).setProgress(percent);                ((TextView) rootView.findViewById(R.id.ks_pb5text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb5).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb5text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line5).setVisibility(View.VISIBLE);
                break;
            case 6:
                percent = (current * 100) / total;
                ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6)).setText(message);
                if (animate) animateProgress((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6), percent);
                else ((LKTextProgressBar) rootView.findViewById(R.id.ks_pb6)).setProgress(percent);                ((TextView) rootView.findViewById(R.id.ks_pb6text)).setText(percent + "%");
                rootView.findViewById(R.id.ks_pb6).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ks_pb6text).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line6).setVisibility(View.VISIBLE);
                break;
        }
    }
}
