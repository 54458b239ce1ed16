/*
 * Loads one page of locally stored channels on a background AsyncTask and hands them to a
 * listener, grouped three to a row. startLoading stores the filter, page size, progress view and
 * listener in fields, cancels any running task and starts a new LoadChannelsTask, which reads
 * those fields while it runs. The task shows the progress view, builds one Session per cursor row
 * off the UI thread, then hides the view and passes groupIntoRows of its list to the listener. A
 * cancelled task only hides the progress view.
 */
package com.lanlatro.ufaconnect.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import app.feed.Layout;
import app.feed.Session;
import app.listener.ChannelListListener;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;

import java.util.ArrayList;

public class ChannelListLoader
{
    public ArrayList<Session> channels;

    public DataStore manager;

    /**
     * Holds the most recently started task so the next startLoading call can cancel it; null
     * before the first call.
     */
    public AsyncTask loadTask = null;
    public Context context;

    public int channelFilter;
    public View progressView;
    public ChannelListListener listener;
    /**
     * Page size passed with channelFilter to getLocalChannelsPage; the background task reads both
     * fields, so they are set before it starts.
     */
    public int pageLimit = 0;

    public ChannelListLoader()
    {
        // AppContext.instance must already be set when a loader is constructed, or this
        // dereference fails.
        manager = AppContext.instance.coreManager;
    }

    public void startLoading(int filter, View progBar, Context context,ChannelListListener mListener, int limitPerPage)
    {
        // A fresh list on each call, so a cancelled task's leftovers do not mix in. Each task keeps
        // the list that was current when it was created.
        channels = new ArrayList<Session>();

        this.context = context;
        channelFilter = filter;
        progressView = progBar;
        listener = mListener;
        pageLimit = limitPerPage;

        // Once cancelled, the old task gets onCancelled instead of onPostExecute, so its partial
        // list never reaches the listener.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = null;

        // From Honeycomb on, plain execute runs tasks one at a time on a single background thread,
        // so the thread pool executor is requested explicitly; older versions fall back to
        // execute.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask = new LoadChannelsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
            loadTask = new LoadChannelsTask().execute(new Void[0]);

    }

    /**
     * A three-step counter puts each session, in order, into the top, middle or bottom of the
     * current row, and every first step opens a new row. For example, 7 sessions give 3 rows, the
     * last with only top assigned; 0 sessions give an empty list.
     */
    public ArrayList<Layout> groupIntoRows(ArrayList<Session> channels)
    {

        ArrayList<Layout> rowsList = new ArrayList<Layout>();

        int state = 1;
        // Replaced by the first session's row before any field is set, and never added to the list
        // on its own.
        Layout tmpRow = new Layout(null, null, null);

        for (int i = 0; i < channels.size(); i++) {
            switch (state) {
                case 1:
                    tmpRow = new Layout(null, null, null);
                    rowsList.add(tmpRow);
                    tmpRow.top = channels.get(i);
                    state++;
                    break;
                case 2:
                    tmpRow.middle = channels.get(i);
                    state++;
                    break;
                case 3:
                    tmpRow.bottom = channels.get(i);
                    state = 1;
                    break;
            }
        }

        return rowsList;
    }


    class LoadChannelsTask extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Filled by doInBackground on the worker thread and read by onPostExecute on the UI thread
         * after that finishes.
         */
        private final ArrayList<Session> taskChannels = channels;

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);

            // Runs whether or not rows were found, so an empty result still reaches the listener
            // as an empty row list. progressView and listener are read from the outer fields at
            // this point.
            progressView.setVisibility(View.GONE);
            listener.onChannelsLoaded(groupIntoRows(taskChannels));
        }

        @Override
        protected void onProgressUpdate(Void... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            progressView.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return loadChannelsFromCursor();
        }

        /**
         * Returns true only when the cursor held at least one row.
         */
        public boolean loadChannelsFromCursor()
        {
            // A new MessageSender, used through its AppDatabase type and built from the context
            // given to the latest startLoading call.
            AppDatabase db = new MessageSender(context);
            Cursor channelCursor = db.getLocalChannelsPage(channelFilter, pageLimit);

            // A null or empty cursor skips the loop, which would otherwise read a row that does
            // not exist, and the method returns false.
            if(channelCursor != null && channelCursor.getCount() > 0)
            {
                channelCursor.moveToFirst();

                do {
                    // Each value is read by column name from the current row. The cursor's total
                    // row count is passed for every Session, so all sessions of one page carry the
                    // same count, and isEmailReq becomes true only when the column equals 1.
                    taskChannels.add(new Session(channelCursor.getString(channelCursor.getColumnIndex("ChannelName")),
                            channelCursor.getString(channelCursor.getColumnIndex("ChannelDesc")),
                            channelCursor.getInt(channelCursor.getColumnIndex("IsSubscribed")),
                            channelCursor.getString(channelCursor.getColumnIndex("ChannelLogo")),
                            channelCursor.getString(channelCursor.getColumnIndex("ChannelHandle")),
                            channelCursor.getInt(channelCursor.getColumnIndex("TotalSubscriberCount")),
                            channelCursor.getLong(channelCursor.getColumnIndex("ChannelServerID")),
                            channelCursor.getInt(channelCursor.getColumnIndex("IsMVR")),
                            channelCursor.getInt(channelCursor.getColumnIndex("SubscApprovalType")),
                            channelCursor.getString(channelCursor.getColumnIndex("PWD")),
                            channelCursor.getInt(channelCursor.getColumnIndex("AuthorType")),
                            channelCursor.getCount(),
                            channelCursor.getString(channelCursor.getColumnIndex("ChannelCategory")),
                            channelCursor.getInt(channelCursor.getColumnIndex("HasPWD")),
                            channelCursor.getString(channelCursor.getColumnIndex("ChannelCategoryIcon")),
                            channelCursor.getInt(channelCursor.getColumnIndex("isLocationReq")),
                            channelCursor.getInt(channelCursor.getColumnIndex("ShowSubCount")),
                            "",
                            channelCursor.getInt(channelCursor.getColumnIndex("HasIntro")),
                            channelCursor.getString(channelCursor.getColumnIndex("IntroText")),
                            channelCursor.getInt(channelCursor.getColumnIndex("SubscriberAuthorType")),
                            channelCursor.getInt(channelCursor.getColumnIndex("IsKastShareable")),
                            channelCursor.getInt(channelCursor.getColumnIndex("ChannelType")),
                            channelCursor.getInt(channelCursor.getColumnIndex("MandatorySubType")),
                            channelCursor.getInt(channelCursor.getColumnIndex("HasSubscriptionFilter")),
                            channelCursor.getString(channelCursor.getColumnIndex("SubscriptionFilterName")),
                            channelCursor.getInt(channelCursor.getColumnIndex("isEmailReq")) == 1,
                            channelCursor.getLong(channelCursor.getColumnIndex("ChannelIntroFromId")),
                            channelCursor.getInt(channelCursor.getColumnIndex("ReqRegularIntervalLoc")),
                            channelCursor.getInt(channelCursor.getColumnIndex("ShowLocation")),
                            channelCursor.getInt(channelCursor.getColumnIndex("PreviewContent")),
                            channelCursor.getString(channelCursor.getColumnIndex("PreviewUrl")),
                            channelCursor.getInt(channelCursor.getColumnIndex("DisableWelcomeMsg")),
                            channelCursor.getInt(channelCursor.getColumnIndex("ShareChatContent")),
                            channelCursor.getInt(channelCursor.getColumnIndex("AdminCanOnlyChat"))));


                } while (channelCursor.moveToNext() && !channelCursor.isAfterLast());

                // Closed on both the found and not-found paths before the task ends.
                channelCursor.close();
                return true;
            }

            if (channelCursor != null)
                channelCursor.close();
            return false;
        }
    }
}
