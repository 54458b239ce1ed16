/*
 * Runs one paged channel search off the UI thread and hands the result to a ChannelListCallback.
 * start copies its arguments into the outer fields, cancels any earlier task and launches a
 * ChannelSearchTask, which reads those fields when it runs. The task branches three times on
 * session.channelSearchMethod. It either sends an HTTP form POST and parses the JSON reply into
 * Session objects, or queries the local database, or queues an outgoing XML message whose reply
 * goes to a TextSearchManager registered beforehand. For the first two, the list reaches the
 * callback in onPostExecute, where the progress view and dialog are also hidden.
 */
package com.lanlatro.ufaconnect.utils;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppDatabase;
import com.lanlatro.ufaconnect.receivers.TextSearchManager;

import app.listeners.ChannelListCallback;
import app.feed.Session;

public class ChannelSearchLoader {

    public ChannelSearchLoader(){

    }

    public int page;
    public View progressView;
    /**
     * May be null; the message path then writes the literal text null in its place.
     */
    public String searchText;
    public int category;
    /**
     * Read once, from AppContext.instance.coreManager, when the loader is constructed. It supplies
     * the search method, device identity, server URL, credentials and location used by every pass.
     */
    public DataStore session = AppContext.instance.coreManager;
    public ChannelListCallback callback;
    /**
     * The most recently started task, kept so the next start can cancel it.
     */
    public AsyncTask task = null;
    public ProgressDialog progressDialog;

    /**
     * Fields are written before the old task is cancelled and the new one launched. Everything the
     * task reads later therefore refers to the newest call, including the progress UI that
     * onCancelled hides.
     */
    public void start(int seriesPage, View progress, String text, int category, ChannelListCallback callback, ProgressDialog dialog){
        this.page = seriesPage;
        this.progressView = progress;
        this.searchText = text;
        this.category = category;
        this.callback = callback;
        this.progressDialog = dialog;

        // cancel(true) interrupts the running pass, and its isCancelled checks make it return
        // early. AsyncTask then calls onCancelled instead of onPostExecute, so a superseded pass
        // never calls the callback from onPostExecute.
        if(task!=null)
            task.cancel(true);
        task = null;
        // From Honeycomb on, plain execute runs all AsyncTasks one at a time on a single thread.
        // The thread pool lets this search run beside other tasks instead of waiting behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task = new ChannelSearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task = new ChannelSearchTask().execute();
    }

    /**
     * A single search pass. Methods 1 and 2 return a list through onPostExecute; method 3 only
     * queues a message and leaves the reply, and hiding the progress UI, to TextSearchManager.
     */
    class ChannelSearchTask extends AsyncTask<Void, Void, ArrayList<Session>> {

        /**
         * Filled by fetchFromServer or loadFromDatabase and returned as is. Each task instance has
         * its own list, so entries from earlier searches never mix into a new one.
         */
        public ArrayList<Session> results = new ArrayList<>();

        public ChannelSearchTask(){}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressView!=null)
                progressView.setVisibility(View.VISIBLE);
            if(progressDialog!=null)
                progressDialog.show();

            // search method: 1 = server request, 2 = local database, 3 = outgoing message with a receiver for the reply
            switch (session.channelSearchMethod) {
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    // Registered here, on the UI thread and before doInBackground queues the
                    // message, so the receiver exists when the reply comes. It is given the
                    // callback and the progress UI because onPostExecute does nothing for this
                    // method.
                    TextSearchManager receiver = new TextSearchManager();
                    receiver.register(callback, progressView, progressDialog);
                    break;
            }
        }

        @Override
        protected ArrayList<Session> doInBackground(Void ... voids) {
            // Stays null for method 3 and for any method value other than 1 or 2.
            ArrayList<Session> list = null;

            switch (session.channelSearchMethod){
                case 1:
                    list = fetchFromServer(voids);
                    break;
                case 2:
                    list = loadFromDatabase();
                    break;
                case 3:
                    sendSearchMessage(voids);
                    break;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Session> list) {
            super.onPostExecute(list);

            switch (session.channelSearchMethod){
                case 1:
                    // list is null after a network, protocol or JSON failure, and on the database
                    // path when no row matches. The server path returns an empty list for zero
                    // records or for a StatusValue other than 1 or 2, so the callback must handle
                    // both null and empty.
                    callback.onChannelsLoaded(list);
                    if(progressView!=null)
                        progressView.setVisibility(View.GONE);
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    break;
                case 2:
                    callback.onChannelsLoaded(list);
                    if(progressView!=null)
                        progressView.setVisibility(View.GONE);
                    if(progressDialog!=null)
                        progressDialog.dismiss();
                    break;
                case 3:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(progressView!=null)
                progressView.setVisibility(View.GONE);
            if(progressDialog!=null)
                progressDialog.dismiss();
        }

        /**
         * Builds the search request as an XML string and queues it through the session. The result
         * list stays empty, and the reply is handled outside this task.
         */
        protected void sendSearchMessage(Void... voids){

            String deviceId = session.deviceId;
            String deviceKey = session.deviceKey;
            String search = searchText;
            String pageNo = Integer.toString(page);
            String cat = Integer.toString(category);

            if (isCancelled()) {
                return;
            }

            // htmlEncode escapes markup characters in the search text so it cannot break the
            // surrounding XML; for example, a&b becomes a&amp;b. The number 18 appears both as the
            // mtype element and as the queue argument.
            String msg="<lkkast><mtype>18</mtype><deviceid>"+deviceId+"</deviceid>"+"<key>" +
                    ""+"</key><pageno>"+pageNo+"</pageno><searchtxt>"+(search == null ? "null" : TextUtils.htmlEncode(search))+"</searchtxt><category>"+cat+"</category>"+"<type>8</type></lkkast>";
            session.queueOutgoingMessage(msg, 18, "CHANNEL_SEARCH", true, "");
        }

        /**
         * Posts the search as a URL-encoded form to session.urlSearch with HTTP Basic credentials,
         * reads the whole reply as text, parses it as JSON and converts each Data entry with
         * parseChannel. Returns null when cancelled at any checkpoint or on any protocol, I/O or
         * JSON error.
         */
        protected ArrayList<Session> fetchFromServer(Void... params){

            String deviceId = session.deviceId;
            String deviceKey = session.deviceKey;
            String search = searchText;
            String pageNo = Integer.toString(page);
            String cat = Integer.toString(category);

            if (isCancelled()) {
                return null;
            }

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(session.urlSearch);
            httppost.addHeader("Content-type", "application/x-www-form-urlencoded");
            // NO_WRAP keeps the Base64 credentials on one line, since a line break inside a header
            // value would split the header.
            httppost.addHeader("Authorization", "Basic " + Base64.encodeToString((session.webUserId+":"+session.webPwd).getBytes(), Base64.NO_WRAP));
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("deviceid", deviceId));
            nameValuePairs.add(new BasicNameValuePair("key", deviceKey));
            nameValuePairs.add(new BasicNameValuePair("pageno", pageNo));
            nameValuePairs.add(new BasicNameValuePair("searchtxt", search));
            nameValuePairs.add(new BasicNameValuePair("category", cat));
            // The lat and lon fields are always sent. They carry the stored coordinates only when
            // isLocationVerified is exactly 1, and are empty otherwise.
            if(session.isLocationVerified == 1) {
                nameValuePairs.add(new BasicNameValuePair("lat", session.locationLat));
                nameValuePairs.add(new BasicNameValuePair("lon", session.locationLong));
            }
            else{
                nameValuePairs.add(new BasicNameValuePair("lat", ""));
                nameValuePairs.add(new BasicNameValuePair("lon", ""));
            }

            if (isCancelled()) {
                return null;
            }

            try {
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                if (isCancelled()) {
                    return null;
                }
                HttpResponse response = httpclient.execute(httppost);

                if (isCancelled())
                    return null;
                InputStream is = response.getEntity().getContent();

                if (isCancelled()) {
                    return null;
                }
                String jsonStr = "";
                InputStreamReader inSR = new InputStreamReader(is);
                BufferedReader bufferReader = new BufferedReader(inSR);
                StringBuilder jsonStrBuilder = new StringBuilder();
                String line;

                // readLine drops the line breaks, which is harmless for JSON because they can only
                // appear as whitespace between tokens. Cancellation is also checked after every
                // line.
                while ((line = bufferReader.readLine()) != null) {
                    jsonStrBuilder.append(line);

                    if (isCancelled()) {
                        return null;
                    }
                }
                jsonStr = jsonStrBuilder.toString();

                if (isCancelled()) {
                    return null;
                }

                JSONObject jsonObj = new JSONObject(jsonStr);

                if (isCancelled()) {
                    return null;
                }

                // Entries are read only when StatusValue is 1 or 2. Any other value falls through
                // and returns the empty results list, while a missing StatusValue throws
                // JSONException and yields null.
                if (jsonObj.getInt("StatusValue") == 1 || jsonObj.getInt("StatusValue") == 2) {

                    if (isCancelled()) {
                        return null;
                    }

                    // A TotalRecords of zero or less also returns the empty list. When it is
                    // positive, the length of the Data array, not TotalRecords, decides how many
                    // entries are parsed.
                    if (jsonObj.getInt("TotalRecords") > 0) {

                        if (isCancelled()) {
                            return null;
                        }
                        JSONArray jounral = jsonObj.getJSONArray("Data");

                        if (isCancelled()) {
                            return null;
                        }

                        for (int i = 0; i < jounral.length(); i++) {

                            // One entry missing a required key throws JSONException, and the catch
                            // below then discards the whole page rather than returning the entries
                            // parsed so far.
                            results.add(parseChannel(jounral.getJSONObject(i)));

                            if (isCancelled())
                                return null;
                        }
                    }
                }

                if (isCancelled()) {
                    return null;
                }

                return results;
            }
            catch (ClientProtocolException e) {
                return null;
            } catch (IOException e) {
                return null;
            } catch (JSONException e) {
                return null;
            }
        }

        /**
         * Maps one server entry to a Session. Keys read with get* are required and throw
         * JSONException when absent; keys read with opt* default to 0 or an empty string. The
         * argument after showSubscriberCount and the last five are fixed here, whereas
         * loadFromDatabase fills those last five from columns.
         */
        private Session parseChannel(JSONObject jsonObject) throws JSONException {
            long id = jsonObject.getLong("cid");
            String slug = jsonObject.getString("ch");
            String title = jsonObject.getString("cnm");
            String description = jsonObject.getString("cd");
            int count = jsonObject.getInt("sc");
            String logo = jsonObject.getString("logo");
            int type = jsonObject.getInt("mvr");
            int approval = jsonObject.getInt("sar");
            String pass = jsonObject.getString("pwd");
            int subscribed = jsonObject.getInt("issub");
            int authorType = jsonObject.getInt("authtyp");
            // Taken from each entry's total_records, unlike the database path, which uses the
            // cursor's row count.
            int totalRecords = jsonObject.getInt("total_records");
            int ispwd= jsonObject.getInt("ipass");
            String category = jsonObject.getString("cat");
            String categoryIcon = jsonObject.getString("caticon");
            int isLocationReq = jsonObject.getInt("islocr");
            int showSubscriberCount = jsonObject.getInt("hsc");
            int hasIntro = jsonObject.getInt("intro");
            String introMsg = jsonObject.getString("intro_details");
            int subKastType = jsonObject.getInt("subkasttype");
            int isKastShareable = jsonObject.getInt("isshareable");
            int channelType = jsonObject.getInt("channeltype");
            int mandtype = jsonObject.getInt("mandtype");
            int HasSubscriptionFilter = jsonObject.optInt("hasgroups", 0);
            String SubscriptionFilterName = jsonObject.optString("groupalias", "");
            // True only when isEmailReq is exactly 1; an absent key or any other value gives
            // false.
            boolean isEmailReq = jsonObject.optInt("isEmailReq", 0) == 1 ? true : false;
            long ChannelIntroFromId = jsonObject.optLong("introformid", 0);
            int ReqRegularIntervalLoc = jsonObject.optInt("reqregintloc", 0);
            int ShowLocation = jsonObject.optInt("showlocation", 0);

            return new Session(title, description, subscribed, logo, slug, count, id, type,
                    approval, pass,authorType, totalRecords, category, ispwd,categoryIcon, isLocationReq,
                    showSubscriberCount,"", hasIntro, introMsg, subKastType, isKastShareable, channelType,
                    mandtype, HasSubscriptionFilter, SubscriptionFilterName, isEmailReq, ChannelIntroFromId,
                    ReqRegularIntervalLoc,ShowLocation,0,"",0,0,0);
        }

        /**
         * Queries the local database through a MessageSender, used here as an AppDatabase, for the
         * same page, text and category, and turns each row into a Session.
         */
        public ArrayList<Session> loadFromDatabase(){

            AppDatabase db = new MessageSender(AppContext.instance.getApplicationContext());
            Cursor cursor = db.searchChannels(page, searchText, category);

            // A null cursor, or one with no rows, leads to a null result rather than an empty
            // list.
            if(cursor!=null && cursor.getCount()>0) {

                // moveToFirst before a do-while is safe here because the count check above
                // guarantees at least one row. The loop ends once moveToNext passes the last row.
                cursor.moveToFirst();

                do{
                    // The total-records argument is cursor.getCount(), the number of rows
                    // returned, so with 7 matching rows every Session gets 7.
                    Session session = new Session(cursor.getString(cursor.getColumnIndex("ChannelName")),
                            cursor.getString(cursor.getColumnIndex("ChannelDesc")),
                            cursor.getInt(cursor.getColumnIndex("IsSubscribed")),
                            cursor.getString(cursor.getColumnIndex("ChannelLogo")),
                            cursor.getString(cursor.getColumnIndex("ChannelHandle")),
                            cursor.getInt(cursor.getColumnIndex("TotalSubscriberCount")),
                            cursor.getLong(cursor.getColumnIndex("ChannelServerID")),
                            cursor.getInt(cursor.getColumnIndex("IsMVR")),
                            cursor.getInt(cursor.getColumnIndex("SubscApprovalType")),
                            cursor.getString(cursor.getColumnIndex("PWD")), cursor.getInt(cursor.getColumnIndex("AuthorType")),
                            cursor.getCount(), cursor.getString(cursor.getColumnIndex("ChannelCategory")),
                            cursor.getInt(cursor.getColumnIndex("HasPWD")),cursor.getString(cursor.getColumnIndex("ChannelCategoryIcon")),
                            cursor.getInt(cursor.getColumnIndex("isLocationReq")),
                            cursor.getInt(cursor.getColumnIndex("ShowSubCount")), "",
                            cursor.getInt(cursor.getColumnIndex("HasIntro")),
                            cursor.getString(cursor.getColumnIndex("IntroText")), cursor.getInt(cursor.getColumnIndex("SubscriberAuthorType")),
                            cursor.getInt(cursor.getColumnIndex("IsKastShareable")),
                            cursor.getInt(cursor.getColumnIndex("ChannelType")),
                            cursor.getInt(cursor.getColumnIndex("MandatorySubType")),
                            cursor.getInt(cursor.getColumnIndex("HasSubscriptionFilter")),
                            cursor.getString(cursor.getColumnIndex("SubscriptionFilterName")),
                            cursor.getInt(cursor.getColumnIndex("isEmailReq")) ==1 ? true:false,
                            cursor.getLong(cursor.getColumnIndex("ChannelIntroFromId")),
                            cursor.getInt(cursor.getColumnIndex("ReqRegularIntervalLoc")),
                            cursor.getInt(cursor.getColumnIndex("ShowLocation")),
                            cursor.getInt(cursor.getColumnIndex("PreviewContent")),
                            cursor.getString(cursor.getColumnIndex("PreviewUrl")),
                            cursor.getInt(cursor.getColumnIndex("DisableWelcomeMsg")),
                            cursor.getInt(cursor.getColumnIndex("ShareChatContent")),
                            cursor.getInt(cursor.getColumnIndex("AdminCanOnlyChat")));

                    results.add(session);

                    cursor.moveToNext();
                }while(cursor.isAfterLast()==false);

                // Closed only after every row has been read into results.
                cursor.close();

                return results;
            }
            cursor.close();
            return null;
        }
    }

}
