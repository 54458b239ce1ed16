/*
 * Runs a channel search off the UI thread and hands the results to a ChannelSearchCallback.
 * startSearch resets the result lists, cancels any running task and starts a ChannelSearchTask,
 * whose path depends on config.channelSearchMethod. Method 1 posts an HTTP form request, parses
 * the JSON reply into Session lists by searchtype and, back on the UI thread, passes them through
 * groupChannels as rows of three. Method 3 instead queues an XML message on DataStore and
 * registers a SpecialSearchManager with the callback and progress view. The task reads the outer
 * fields pageNumber, searchType and the lists, so startSearch sets them before starting it.
 */
package com.lanlatro.ufaconnect.utils;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

import app.listeners.ChannelSearchCallback;
import app.feed.Layout;
import app.feed.Session;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.receivers.SpecialSearchManager;

// background task to search channels based on search criteria
public class ChannelSearcher {

	public AsyncTask searchTask = null;	// stores the current task.
	/**
	 * Result buckets filled by fetchChannels from each Data entry's searchtype and read by
	 * onPostExecute; startSearch replaces them with new lists on every call, so results from one
	 * page or type never pile onto the next.
	 */
	public ArrayList<Session> channelsType3, channelsType4, secondaryChannels, channelsType6, tertiaryChannels;
	/**
	 * Read when the searcher is constructed, so AppContext.instance must already be set by then.
	 */
	public DataStore config = AppContext.instance.coreManager;
	public int pageNumber;
	public int searchType;
	public View progressView;
	public ChannelSearchCallback callback;
	
	public int mode = 0;
	
	// starts the search task with the parameters
	public void startSearch(int page,int mode, View progressView,ChannelSearchCallback listener, int mode2)
	{
		channelsType3 = new ArrayList<Session>();
		channelsType4 = new ArrayList<Session>();
		secondaryChannels = new ArrayList<Session>();
		channelsType6 = new ArrayList<Session>(); 
		tertiaryChannels = new ArrayList<Session>();
		
		this.mode = mode2;
		pageNumber = page;
		// The parameter named mode becomes searchType, which is sent as the type field or tag;
		// mode2 goes into the mode field.
		searchType = mode;
		this.progressView = progressView;
		callback = listener;
		
		// Cancelling with interruption makes the old task stop at its next isCancelled check, and
		// AsyncTask then calls its onCancelled instead of onPostExecute, so its results never
		// reach the callback.
		if(searchTask != null)
		{
			searchTask.cancel(true);
		}
		searchTask = null;
		// On newer releases execute() runs AsyncTasks one at a time on a shared serial executor;
		// executeOnExecutor, available from API 11, lets this search run in parallel instead of
		// waiting behind other tasks.
		if(android.os.Build.VERSION.SDK_INT >= 11)
			searchTask = new ChannelSearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			searchTask = new ChannelSearchTask().execute();
	}
	
	// cancel the current search and stop task
	public boolean cancelSearch()
	{
		// Returns true when there is nothing to cancel, either no task yet or one already
		// cancelled; otherwise returns AsyncTask.cancel's result, which is false if the task
		// already finished.
		if(searchTask != null && !searchTask.isCancelled())
			return searchTask.cancel(true);
		else
			return true;
	}
	
	/**
	 * doInBackground returns null for a cancelled search or a non-HTTP method, false on a network
	 * or JSON failure, and true on success; onPostExecute acts on that value.
	 */
	class ChannelSearchTask extends AsyncTask<Void, Void, Boolean>
	{
		
		@Override
		protected void onPostExecute(Boolean success)
		{
			super.onPostExecute(success);
			if(isCancelled() == false)
			{
				// Null means cancelled or a non-HTTP method, so nothing is reported; false still
				// reaches the callback with whatever the lists hold at that point.
				if(success != null)
				{
					// For method 3 the progress view was handed to SpecialSearchManager in
					// onPreExecute instead of being hidden here.
					if(config.channelSearchMethod == 1)
					{
						// Argument order is type 4, secondary, type 6, tertiary, then type 3, each
						// turned into rows of three by groupChannels.
						callback.onChannelsLoaded(groupChannels(channelsType4),
								groupChannels(secondaryChannels),
								groupChannels(channelsType6),
								groupChannels(tertiaryChannels),
								groupChannels(channelsType3));
						progressView.setVisibility(View.GONE);
					}
				}
			}
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			// Hides the progress view shown in onPreExecute, since onPostExecute does not run for
			// a cancelled task.
			progressView.setVisibility(View.GONE);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Runs on the UI thread before doInBackground starts, so the progress view is visible
			// for the whole request.
			progressView.setVisibility(View.VISIBLE);
			
			switch(config.channelSearchMethod)
			{
				case 1:
					break;
				case 2:
					break;
				case 3:
				{
					// register a special search manager
					SpecialSearchManager specialSearchListener = new SpecialSearchManager();
					// onPreExecute finishes before doInBackground starts, so this registration
					// happens before requestChannelSearch queues the request.
					specialSearchListener.register(callback,progressView);
					break;
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			switch(config.channelSearchMethod)
			{
				case 1:
					// http based search method
					return fetchChannels(unused);
				case 2:
					break;
				case 3:
					// socket based search request
					requestChannelSearch();
					break;
			}
			// Methods 2 and 3 end here with null, so onPostExecute passes nothing to the callback.
			return null;
		}
		
		protected Boolean fetchChannels(Void... unused) {
				ArrayList<Session> configs = new ArrayList<Session>();
				
				String deviceId = config.deviceId;
				String deviceKey = config.deviceKey;
				
				StringBuilder sb = null;
				String json = null;
				JSONObject jObj = null;
				
				// Each isCancelled check returns null so a cancelled search exits at the next step
				// without reporting; cancel(true) also interrupts the thread, which can cut a
				// blocking read short.
				if(isCancelled())
				{
					return null;
				}
				// the http client to fetch the channels with the parameters
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(config.urlSpecialChannel);
	            httpPost.addHeader("Content-type", "application/x-www-form-urlencoded");
	            
	            if(isCancelled())
				{
					return null;
				}
	            
	            // Basic authentication: webUserId and webPwd joined by a colon and Base64-encoded;
	            // NO_WRAP keeps line breaks out of the header value.
	            String authVal = config.webUserId + ":" + config.webPwd;
	            String authHeader = "Basic "+Base64.encodeToString(authVal.getBytes(), Base64.NO_WRAP);
	            httpPost.addHeader("Authorization", authHeader);
	            
	            if(isCancelled())
				{
					return null;
				}
	            
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				InputStream inputStream = null;
				nameValuePairs.add(new BasicNameValuePair("deviceid",deviceId));
				nameValuePairs.add(new BasicNameValuePair("key",deviceKey));
				nameValuePairs.add(new BasicNameValuePair("type",Integer.toString(searchType)));
				nameValuePairs.add(new BasicNameValuePair("pageno",Integer.toString(pageNumber)));
				
				// send location details if verified else send blank
				if(config.isLocationVerified == 1)
				{
					nameValuePairs.add(new BasicNameValuePair("lat",config.locationLat));
					nameValuePairs.add(new BasicNameValuePair("lon",config.locationLong));
				}
				else
				{
					// Blank lat and lon keep both fields present in every request even when the
					// location is not verified.
					nameValuePairs.add(new BasicNameValuePair("lat",""));
					nameValuePairs.add(new BasicNameValuePair("lon",""));
				}
				
				if(isCancelled())
				{
					return null;
				}
				
				HttpResponse httpResponse = null;
				try {
		            // UrlEncodedFormEntity encodes the pairs in the form format named by the
		            // Content-type header set above.
		            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		            if(isCancelled())
					{
						return null;
					}
					httpResponse = httpClient.execute(httpPost);
					if(isCancelled())
					{
						return null;
					}
					HttpEntity httpEntity = httpResponse.getEntity();
					if(isCancelled())
					{
						return null;
					}
					inputStream = httpEntity.getContent();
					if(isCancelled())
					{
						return null;
					}
				} catch (ClientProtocolException e) {
					// A protocol or I/O failure returns false before any parsing, so the callback
					// fires with empty lists.
					return false;
				} catch (IOException e) {
					return false;
				}
			  
				if(isCancelled())
				{
					return null;
				}
				
				BufferedReader reader = null;
				try{
					// InputStreamReader without a charset argument decodes with the platform
					// default charset.
					reader = new BufferedReader(new InputStreamReader(inputStream));
					sb = new StringBuilder();
					String line = null;
					if(isCancelled())
					{
						return null;
					}
					while((line = reader.readLine()) != null){
						// readLine strips line breaks, which the JSON parse does not need because
						// they only separate tokens.
						sb.append(line);
						if(isCancelled())
						{
							return null;
						}
					}
					json = sb.toString();
					if(isCancelled())
					{
						return null;
					}
				}
				catch(IOException e)
				{
					return false;
				}
				
				if(isCancelled())
				{
					return null;
				}
				
				// try parsing the returned data as json
				try{
					jObj = new JSONObject(json);
					if(isCancelled())
					{
						return null;
					}
					// StatusValue 1 or 2 both count as success; any other value skips the Data
					// array and still returns true, so the callback gets empty lists, while a
					// missing StatusValue throws JSONException and returns false.
					if(jObj.getInt("StatusValue") == 1 || jObj.getInt("StatusValue") == 2) // search successful
					{
						// get the channels list
						if(isCancelled())
						{
							return null;
						}
						// A TotalRecords of 0 means the Data array is never read.
						if(jObj.getInt("TotalRecords") > 0)
						{
							if(isCancelled())
							{
								return null;
							}
				        	JSONArray jArray = jObj.getJSONArray("Data");
				        	if(isCancelled())
							{
								return null;
							}
				        	for(int i=0;i<jArray.length();i++)
				        	{
				        		if(isCancelled())
								{
				        			// task was cancelled
									return null;
								}
				        		// get each channel
				        		int channelType = jArray.getJSONObject(i).getInt("searchtype");
				        		// Example: Data entries with searchtype 4, 3, 5, 4 and 7 leave
				        		// channelsType4 with two sessions and channelsType3 with one; 5 is
				        		// skipped by its case and 7 by matching no case.
				        		switch(channelType)
				        		{				        			
				        			case 3:
				        			{
				        				channelsType3.add(parseChannel(jArray.getJSONObject(i)));
				        				break;
				        			}
				        			
				        			case 4:
				        			{
				        				channelsType4.add(parseChannel(jArray.getJSONObject(i)));
				        				break;
				        			}
				        			
				        			case 5:
				        			{
				        				// searchtype 5 is not collected
				        				break;
				        			}
				        			
				        			case 6:
				        			{
				        				channelsType6.add(parseChannel(jArray.getJSONObject(i)));
				        				break;
				        			}
				        		}
				        		if(isCancelled())
								{
									return null;
								}
				        	}
				        }
				    }
				}
				catch(JSONException e)
				{
					// A JSONException, including one from parseChannel for a missing required key,
					// returns false after earlier entries were already added, so the callback can
					// receive partial lists.
					return false;
				}
			  if(isCancelled())
			  {
				  return null;
			  }
			  return true;
			}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}
		
		// parse channel from json object
		private Session parseChannel(JSONObject jobj) throws JSONException
		{
			// Each get call throws JSONException when its key is absent, so these fields are
			// required; the opt calls below fall back to 0 or an empty string.
			long channelId = jobj.getLong("cid");
			String channelCode = jobj.getString("ch");
			String channelName = jobj.getString("cnm");
			String channelDescription = jobj.getString("cd");
		  	int channelScore = jobj.getInt("sc");
		  	String photoUrl = jobj.getString("logo");
		  	int mobileVerification = jobj.getInt("mvr");
		  	int passRequired = jobj.getInt("sar");
		  	String passKey = jobj.getString("pwd");
		  	int isSubscribed = jobj.getInt("issub");
		  	int authType = jobj.getInt("authtyp");
		  	int totalRecords = jobj.getInt("total_records");
		  	int channelPasscode = jobj.getInt("ipass");
		  	String category = jobj.getString("cat");
		  	String categoryLogo = jobj.getString("caticon");
		  	int channelLocationRequired = jobj.getInt("islocr");
		  	int highScoreChannel = jobj.getInt("hsc");
		  	String banner = jobj.getString("chbanner");
		  	int intro = jobj.getInt("intro");
		  	String introValue = jobj.getString("intro_details");
		  	int sbkStatus = jobj.getInt("subkasttype");
		  	int channelShareable = jobj.getInt("isshareable");
		  	int channelType = jobj.getInt("channeltype");
		  	int mandType = jobj.getInt("mandtype");
		  	int hasGroups = jobj.optInt("hasgroups",0);
		  	String groupAlias = jobj.optString("groupalias","");
		  	boolean isEmailRequired = jobj.optInt("isEmailReq",0) == 1;
		  	long introFormId = jobj.optLong("introformid",0);
		  	int requireRegIntloc = jobj.optInt("reqregintloc",0);
		  	int showLocation = jobj.optInt("showlocation",0);
		  	
		  	// The last five constructor arguments are the fixed values 0, "", 0, 0, 0 for every
		  	// channel built here.
		  	Session channel = new Session(channelName,
					channelDescription,isSubscribed,photoUrl,channelCode, channelScore, channelId,
					mobileVerification,passRequired,passKey,authType,totalRecords,
					category,channelPasscode,categoryLogo,channelLocationRequired,highScoreChannel,
					banner,intro,introValue,sbkStatus,channelShareable,channelType,mandType,
					hasGroups, groupAlias,isEmailRequired,introFormId,requireRegIntloc,showLocation,0,"",0,0,0);

		  	return channel;
		}
		
		// sends the channel search request over the socket connection
		protected void requestChannelSearch()
		{
			// fetch params
			String deviceId = config.deviceId;
			String deviceKey = config.deviceKey;
			String pageNo = Integer.toString(pageNumber);
			String type = Integer.toString(searchType);
			
			// send the request
			String commandToSend = null;
			
			if(isCancelled())
			{
				return;
			}
			
			// A non-zero searchType sends one mtype 18 message with that type; with 0 the type tag
			// is filled from the loop counter instead.
			if(searchType != 0)
			{
				commandToSend = "<lkkast><mtype>18</mtype>"
			        + "<deviceid>"+deviceId+"</deviceid>"
			        + "<key></key>"
			        + "<pageno>"+pageNo+"</pageno>"
			        + "<searchtxt></searchtxt>"
			        + "<category>0</category>"
			        + "<type>"+type+"</type></lkkast>";
				// The request is queued on DataStore under mtype 18 and the CHANNEL_SEARCH label
				// rather than written directly; no reply handling happens in this class.
				config.queueOutgoingMessage(commandToSend, 18,"CHANNEL_SEARCH",true,"");
			}
			else
			{
				for(int x=3; x <= 3;x++)
				{
					if(x == 5)
						continue;
					commandToSend = "<lkkast><mtype>18</mtype>"
				        + "<deviceid>"+deviceId+"</deviceid>"
				        + "<key></key>"
				        + "<pageno>"+pageNo+"</pageno>"
				        + "<searchtxt></searchtxt>"
				        + "<category>0</category>"
				        + "<type>"+x+"</type></lkkast>";
					config.queueOutgoingMessage(commandToSend, 18,"CHANNEL_SEARCH",true,"");
				}
			}
		}
	}
	
	// group the channels
	public ArrayList<Layout> groupChannels(ArrayList<Session> all)
	{
		// Groups consecutive sessions into Layouts of top, middle and bottom: state cycles 1, 2,
		// 3, back to 1, and state 1 starts a new Layout. Example: 5 sessions give two Layouts, the
		// second with top and middle set and bottom null; empty input gives an empty list.
		ArrayList<Layout> groupedChannels = new ArrayList<Layout>();
		Layout layout = new Layout(null, null, null);
		
		// group channels in a set of 3
		int state = 1;
		for(int a=0;a<all.size();a++)
		{
			switch(state)
			{
				case 1:
					// The Layout is added before its slots are filled, so a partly filled last row
					// is still returned.
					layout = new Layout(null, null, null);
					groupedChannels.add(layout);
					layout.top = all.get(a);
					state++;
					break;
				case 2:
					layout.middle = all.get(a);
					state++;
					break;
				case 3:
					layout.bottom = all.get(a);
					state = 1;
					break;
			}
		}
		
		return groupedChannels;
	}
}
