/*
 * Backs a ListView of Message2 rows. Each row view is inflated once, cached in a ViewHolder, and
 * then refreshed by bindRow from the item's fields. Horizontal swipes on a row go through a
 * SwipeTouchListener kept per inflated view. It slides the visible layer, arms the bookmark or
 * delete pane, and past a longer drag posts a ChannelActionTask. In selection mode, checkbox
 * changes record message ids in checkedStates, which deleteSelectedKasts reads on a background
 * task before reloading the list. setListView must be called before any swipe, because touch
 * handling calls into listView.
 */
package app.ui.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MediaHelper;
import com.lanlatro.ufaconnect.utils.MessageLoader;
import app.feed.KastActionStatus;
import app.feed.Message2;
import app.kast.ui.KastInboxFragment;
import app.kast.ui.KastInboxFragment2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is its own Comparator, so the constructor and setItems can pass this to
 * Collections.sort, but only when AppSettings.appTheme is 0.
 */
public class KastListAdapter extends BaseAdapter implements Comparator<Message2> {
	
	/**
	 * Backing list, replaced wholesale by setItems, by resetSwipe after an opened swipe, and by
	 * the delete task; getCount, getItemId and isEmpty need it non-null.
	 */
	private ArrayList<Message2> items;
 	/**
 	 * The constructor overwrites this initial value with the coreManager of the LKApp application
 	 * context.
 	 */
 	public DataStore appState = AppContext.instance.coreManager;
 	
 	public Context context;
 	
 	/**
 	 * Search term. Null or empty turns off title highlighting, and the value is also passed to
 	 * loadMessages on every reload.
 	 */
 	public String highlightText;
 	
 	public Typeface iconTypeface;
 	
 	/**
 	 * When true, bindRow shows a selection checkbox on rows whose rowCount is 1.
 	 */
 	public boolean selectionMode = false;
 		 	
 	/**
 	 * Receives openKast for a tap when isChatMode is false, so it must be set before rows can be
 	 * tapped.
 	 */
 	public KastInboxFragment kastActions = null;

    private KastInboxFragment2 chatActions = null;

 	/**
 	 * Alias of this, which the delete task uses to replace items and notify.
 	 */
 	private KastListAdapter self = this;
 	
 	/**
 	 * Selection state keyed by message id narrowed to int, holding 1 for checked and 0 for
 	 * unchecked; ids never touched are absent.
 	 */
 	private SparseArray<Integer> checkedStates = new SparseArray<Integer>();
 	
 	/**
 	 * Read once in the constructor for channelId and passed to getActionStatus when binding survey
 	 * rows.
 	 */
 	private long timeThreshold = 0;
 	
 	/**
 	 * Counts inflated row views. Each new view gets the next number as its rowPosition text, so
 	 * swipe listeners are tied to a physical view rather than to a list position.
 	 */
 	private int rowCounter = 0; 
 	
 	/**
 	 * Swipe listeners keyed by a view's rowPosition text. An existing entry is rebound to the new
 	 * item instead of being replaced.
 	 */
 	private Map<String, SwipeTouchListener> touchListeners = new HashMap<>();
 	
 	/**
 	 * Picks chatActions over kastActions on tap, and group id 0 over the listener's groupId when
 	 * reloading after an opened swipe.
 	 */
 	private boolean isChatMode;
 	
    /**
     * The order matters: database must exist before getTimeThreshold, and the sort needs only
     * items, so it can run before context is stored.
     */
    public KastListAdapter(Context context, ArrayList<Message2> items,
                           long channelId, String searchString, boolean isChatMode) {
        this.highlightText = searchString;
        this.items = items;
  
        if (AppSettings.appTheme == 0)
        	if (this.items != null)
            	Collections.sort(this.items, this);
        	
        this.context = context;        
        
        // The icon font is loaded once per adapter and shared by every row's icon views.
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(),
				"fontawesome-webfont.ttf");
        
        helper = new MediaHelper(context);
        
        database = new MessageSender(context);
        
        // Root of the per-channel image folders that the delete task removes files from.
        filesDir = context.getFilesDir().toString();
        
        appState = ((LKApp)context.getApplicationContext()).coreManager;
        
        this.channelId = channelId;	        
        
        this.isChatMode = isChatMode; 
        
        // Needs database, so it has to stay after the MessageSender is created.
        timeThreshold = database.getTimeThreshold(channelId);
    }
 	
  	private ListView listView;
  	
	MediaHelper helper; 
	
	MessageSender database;
	
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
    	// An index past the end returns null instead of throwing; a negative index still throws.
    	if (i >= items.size())
    		return null;
    	
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The message id serves as the row id.
        return items.get(i).messageId;
    }
    
    /**
     * Handles one gesture per row. DOWN stores downX, and deltaX is downX minus the current x, so
     * a positive value means the finger moved left. The first nonzero MOVE latches swipeDirection:
     * 1 for left, 2 for right, 0 for none. UP then snaps the row or resets it.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        final KastListAdapter kastListAdapter = KastListAdapter.this;
    	
    	public long kastId;
	    
	    public long groupId;
	    
	    /**
	     * True when the item's category is 1.
	     */
	    public boolean bookmarked = false;
	    
	    /**
	     * The item's rowCount; only 1 lets a rightward swipe arm the delete pane.
	     */
	    public int deletable = 1;
	    
	    ViewHolder holder;
	    
	    /**
	     * Set when a drag passes 370 px and the action task is posted. resetSwipe then reloads the
	     * list and clears the flag.
	     */
	    boolean isOpen = false;
	    
	    int swipeDirection = 0;
	    
	    private float downX;
	    
	    private float lastX;
	    
	    /**
	     * Set once the offset reaches 200 px, so a later UP with little movement is not taken as a
	     * tap.
	     */
	    private boolean swiped = false;
	    
	    SwipeTouchListener(ViewHolder holder,long kastId, long groupId, int bookmarked, int deletable)
	    {
	    	this.holder = holder;
	    	this.kastId = kastId;
	    	this.groupId = groupId;
	    	this.bookmarked = bookmarked == 1;
	    	this.deletable = deletable;	
	    }
	    
		@SuppressWarnings("deprecation")
		@Override
	    public boolean onTouch(View v, MotionEvent ev) 
	    {
	    	switch (ev.getAction()) {
	        // Returning true keeps MOVE and UP events coming to this listener.
	        case MotionEvent.ACTION_DOWN: {
	            downX = ev.getX();
	            return true;
	        }
	        case MotionEvent.ACTION_CANCEL:
	            return false;
	        case MotionEvent.ACTION_UP: {
	        	
	            lastX = ev.getX();
	            float deltaX = downX - lastX;
	            // Under 25 px of travel with no earlier swipe counts as a tap. For example, down
	            // at 300 and up at 290 gives deltaX 10, which opens the kast.
	            if (Math.abs(deltaX) < 25 && !swiped)
	            {
	            	openKast();
	            	return false;
	            }
	            
	            // For a left swipe latched as direction 1, travel of at least 200 px snaps to a
	            // 200 px offset, or resets if the row was already open. Shorter travel always
	            // resets. For example, down at 500 and up at 250 gives 250, which snaps to 200.
	            if (deltaX > 0)
	            {
	            	if (swipeDirection == 1)
	            	{
	            		int treshold = 200;

	            		// swipeBy(200) leaves any pane armed during MOVE in place, because 200
	            		// lies outside the 240–370 arming range.
	            		if (deltaX >= treshold)
	            		{
	            			if (isOpen)	            				
	            				resetSwipe();
	            			else
	            				swipeBy(200, true);	            			
	            		}
	            		else
	            		{
	            			resetSwipe();
	            		}
	            	}
	            	else
	            	{
	            		resetSwipe();
	            	}	
	            }
	            else
	            {
	            	// Mirror of the left case. A rightward UP after a leftward latch resets, and
	            	// one of 200 px or more snaps the left pane to 200 px.
	            	if (swipeDirection == 1)
	            	{
	            		resetSwipe();
	            	}
	            	else
	            	{
	            		int treshold = 200;

		            	if (Math.abs(deltaX) >= treshold)
		            	{
		            		if (isOpen)	            				
			            		resetSwipe();
			            	else
			            		swipeBy(-200, true);	            			
		            	}
		            	else
		            	{
		            		resetSwipe();
		            	}
	            	}
	            }
	            
	           // Hands scroll interception back to the list, so vertical scrolling works after the
	           // gesture.
	           listView.requestDisallowInterceptTouchEvent(false);
	           disallowIntercept = false;
	            return true;
	            
	        }
	        // While dragging, the offset follows the finger only between 25 and 400 px. Moving
	        // more than 25 px against the latched direction resets the row, which also unlatches
	        // the direction. A deltaX of 0 does nothing.
	        case MotionEvent.ACTION_MOVE: {           
	            lastX = ev.getX();
	            float deltaX = downX - lastX;
		            if (deltaX > 0)
		            {	      		            			           	
						if (swipeDirection == 0)
			            	swipeDirection = 1;
			            
			            if (swipeDirection == 1)
			            {
			            	int treshold = 25;
			            	if (deltaX >= treshold && deltaX <= 400)
			            	{
			            		// Interception is disallowed once per gesture, so the list does
			            		// not turn the horizontal drag into a scroll; the flag avoids
			            		// repeated calls.
			            		if (!disallowIntercept)
				           	 	{
						           	 	listView.requestDisallowInterceptTouchEvent(true);
				            			disallowIntercept = true;
				            			
				           	 	}	
			            		
			            		swipeBy((int)deltaX, true);	            		
			            	}			            			           
			            }
			            else
			            	if (Math.abs(deltaX) > 25)
			            		resetSwipe();
		            }
		            else
		            	if (deltaX < 0)
		            	{
		            		if (swipeDirection == 0)
				            	swipeDirection = 2;
				            
				            if (swipeDirection == 1)
				            {
				            	if (Math.abs(deltaX) > 25)				            		
				            		resetSwipe();
				            }
							else
							{
								int treshold = 25;
				            	
					            	if (Math.abs(deltaX) >= treshold && Math.abs(deltaX) <= 400)
					            	{
					            		if (!disallowIntercept)
						           	 	{
								           	 	listView.requestDisallowInterceptTouchEvent(true);
						            			disallowIntercept = true;
						            			
						           	 	}
								            			            		
					            		// Passes the magnitude with right false, so swipeBy
					            		// mirrors the margins.
					            		swipeBy((int)Math.abs(deltaX), false);	            		
					            	}			            			           
				            }
		            	}
		            		            
	            		           
	        }
	        return true;
	        
	    }

	    return true;
	    
		}
	    
	    /**
	     * Undoes every visual effect of a swipe: margins, pane backgrounds and pane click
	     * listeners. If the row had opened, it also reloads items and rebinds the list.
	     */
	    final void resetSwipe()
	    {
	    	swipeDirection = 0;    	
	    	View visibleRow = holder.visibleRow;						
	    	
	    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)visibleRow.getLayoutParams();	    			
	    	params.rightMargin =0;		
	    	params.leftMargin = 0;		
	    	visibleRow.setLayoutParams(params);
	    	
	    	swiped = false;
	    	
	    	
	    	View hiddenRow = holder.hiddenRightRow;		    				    	
	    	hiddenRow.setBackgroundResource(0); 
	    	hiddenRow.setOnClickListener(null);	
	    	hiddenRow.setClickable(false);
	    	
	    	hiddenRow = holder.hiddenLeftRow;		    				    	
	    	hiddenRow.setBackgroundResource(0); 
	    	hiddenRow.setOnClickListener(null);	
	    	hiddenRow.setClickable(false);	    	
	    	    	
	    	if (isOpen)
	    	{
			    MessageLoader loader = new MessageLoader(context);
			    
			    ArrayList<Message2> items;
			    
			    // Kast mode reloads by this row's groupId, while chat mode passes 0.
			    if (!isChatMode)
		        	items = loader.loadMessages(this.groupId, KastListAdapter.this.highlightText);
		        else
		        	items = loader.loadMessages(0, KastListAdapter.this.highlightText);
			    
			    // The list is assigned directly rather than through setItems, so the theme-based
			    // sort is not applied to the reloaded list.
			    KastListAdapter.this.items = items;
            
	            KastListAdapter.this.notifyDataSetChanged();
	    	}
	    	
	    	isOpen = false;
	    }

  	    private boolean disallowIntercept = false;
	    
	    /**
	     * A positive pixel count with right true gives rightMargin = pixels and leftMargin =
	     * -pixels, shifting the visible row left; with right false the signs swap.
	     */
	    private void swipeBy(int pixels, boolean right)
	    {
	    	View visibleRow = holder.visibleRow;
	    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)visibleRow.getLayoutParams();
	    	if (right)
	    	{
	    		params.rightMargin = pixels;
	    		params.leftMargin = -pixels;
	    	}
	    	else
	    	{
	    		params.rightMargin = -pixels;
	    		params.leftMargin = pixels;
	    	}
	    	
	    	visibleRow.setLayoutParams(params);
	    	
	    	// Between 241 and 369 px the pane being uncovered is armed. Right arms bookmarking.
	    	// Left arms deleting with a 2 ms vibration, but only when deletable is 1; otherwise
	    	// the pane is made unclickable. Each MOVE in this range repeats the step.
	    	if (pixels > 240 && pixels < 370)
	    	{
	    		if (right)
	    		{		    					    	
			    	View hiddenRow = holder.hiddenRightRow;		    				    	
			    	hiddenRow.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue); 
			    	hiddenRow.setClickable(true);
			    	hiddenRow.setOnClickListener(new BookmarkClickListener(this));	    	
	    		}
	    		else
	    		{
	    			if (deletable == 1)
	    			{
	    		    	View hiddenRow = holder.hiddenLeftRow;		    				    	
	    		    	hiddenRow.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue); 
	    			    Vibrator v = (Vibrator) KastListAdapter.this.context.getSystemService(Context.VIBRATOR_SERVICE);
	    			    v.vibrate(2);
	    		    	hiddenRow.setClickable(true);
	    		    	hiddenRow.setOnClickListener(new DeleteClickListener(this));
	    			}
	    			else
	    			{
	    		    	View hiddenRow = holder.hiddenLeftRow;		    				    	
	    		    	hiddenRow.setClickable(false);
	    		    	hiddenRow.setOnClickListener(null);
	    			}
    			    			
	    		}
	    	}
	    	
	    	// The isOpen guard posts the task once per opening, even though MOVE keeps calling
	    	// this up to 400 px. For example, a drag to 380 posts it, and the following UP with
	    	// travel of 200 or more calls resetSwipe, which reloads.
	    	if (pixels > 370 && !isOpen)
	    	{
	    		isOpen = true;
	    		Handler handler = new Handler();
	        	handler.post(new ChannelActionTask(this, right));
	    	}
	    	
	    	if (pixels >= 200)
	    		swiped = true;
    	}
	    	    
	    /**
	     * Sends a tap to the chat or kast handler with this row's ids.
	     */
	    private void openKast()
	    {
	    	if (isChatMode)
	    		chatActions.openKast(kastId,groupId);
	    	else
	    		kastActions.openKast(kastId, groupId);		    	
	    }

		/**
		 * Called when a recycled view shows another item. Gesture fields such as isOpen, swiped
		 * and swipeDirection are not touched here; bindRow resets the margins.
		 */
		public void bind(ViewHolder viewHolder,long kastId, long groupId, int bookmarked, int deletable) {
			this.holder = viewHolder;
	    	this.kastId = kastId;
	    	this.groupId = groupId;
	    	this.bookmarked = bookmarked == 1;
	    	this.deletable = deletable;	
			
		}	    				 	
	}
    
  	/**
  	 * Writes 1 or 0 into checkedStates under the row's message id.
  	 */
  	public class SelectionListener implements CompoundButton.OnCheckedChangeListener {
		
  		long kastId;
  		
  		SelectionListener(long kastId)
  		{
  			this.kastId = kastId;  			
  		}
		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean checked) {
							
  			checkedStates.put((int)kastId, checked ? 1 : 0);    			
		}		
		
	}
  	
    /**
     * Must be set before any swipe, since both UP and MOVE call into listView.
     */
    public void setListView(ListView listView)
    {
    	this.listView = listView;
    }
    
    /**
     * Marks only rows with rowCount 1, so rows that cannot be deleted never enter checkedStates.
     * Calling it with false stores 0 for every eligible row.
     */
    public void setAllChecked(boolean checked)
    {
    	checkedStates.clear();
    	
    	for(Message2 item : items)
    	{
    		
    		if (item.rowCount == 1)
    			checkedStates.put((int)item.messageId, checked ? 1 : 0);
    	}
    	
    }
    
    /**
     * From Honeycomb on, THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead
     * of queuing behind them on the serial executor used by execute().
     */
    public void deleteSelectedKasts()
    {
  	  DeleteKastsTask newsClearer = new DeleteKastsTask();
  	  
  	  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
  		  newsClearer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  	  else
  		  newsClearer.execute();
    }

    /**
     * onPreExecute shows a modal dialog, doInBackground deletes each checked id for channelId, and
     * onPostExecute reloads the list on the UI thread.
     */
    private class DeleteKastsTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected Void doInBackground(Void... params) {
			
			// A snapshot, so checkbox changes on the UI thread during deletion do not alter the
			// loop.
			SparseArray<Integer> checkedStates = KastListAdapter.this.checkedStates.clone();
			
			for(int i = 0; i < checkedStates.size(); i++)
			{
				int key = checkedStates.keyAt(i);
				
				// Entries holding 0, left by unchecking, are skipped.
				if (checkedStates.get(key) == 1)
				{
				   boolean success = database.deleteKast(key,channelId,true);
				   if (success)
				   {					   						   
					   // Publishes the loop index over all entries, not a count of deletions. With
					   // entries {5:0, 9:1}, deleting 9 publishes 1 and shows "1 of 2".
					   publishProgress(i);
					   String groupId = Long.toString(channelId);
					   String kastId = Integer.toString(key);
					   //delete image
				
					   try
					   {
						   // The images are removed only after the database delete succeeds:
						   // <id>.png and <id>pv.png under filesDir/LK/<channelId>.
						   File kastImage = new File(filesDir +"/LK/"+groupId +"/"+kastId+".png");
						   
						   if (kastImage.exists())					   
							   kastImage.delete();		
						   
						   kastImage = new File(filesDir +"/LK/"+groupId +"/"+kastId+"pv.png");
						   
						   if (kastImage.exists())					   
							   kastImage.delete();		
					   }
					   catch (Exception ex)
					   {
						   String message = ex.getMessage();						   
					   }						   
				   }
				}
				
				
			}
			
			return null;
		}
		
		ProgressDialog progressDialog;
		
		public DeleteKastsTask()
		{
			// The dialog is built with the adapter's context when the task is created, and shown
			// later in onPreExecute on the UI thread.
			progressDialog = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog.setMessage("Deleting Kasts...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The total is the live size of checkedStates, including unchecked entries.
			String progress = values[0] + " of " + KastListAdapter.this.checkedStates.size();
		  progressDialog.setMessage("Deleting Kasts..." + progress);
		
		}
		
		@Override
		 protected void onPostExecute(Void result) {
			MessageLoader loader = new MessageLoader(context);
		    
		    // The reload uses channelId and replaces items without the theme sort; updateChannel
		    // runs afterwards.
		    ArrayList<Message2> items = loader.loadMessages(KastListAdapter.this.channelId, KastListAdapter.this.highlightText);
			
			KastListAdapter.this.self.items = items;
			
			KastListAdapter.this.self.notifyDataSetChanged();
			
			database.updateChannel(channelId);
			
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
    
    /**
     * Parses "yyyy-MM-dd HH:mm:ss" as UTC. Any failure, including null input or a different
     * layout, yields null, and compare sorts null after real dates.
     */
    private Date parseDate(String ds)     
    {
       SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
       
  	   Date d = null;
       
        try 
        {    	
        	df.setTimeZone(TimeZone.getTimeZone("UTC"));
            d = (Date)df.parse(ds);                               
        } catch (Exception ex) {
            
        }

       return d;
    }
    
	/**
	 * Newest first: returns -1 when kast1 is later than kast2. A date that fails to parse sorts
	 * after parsed dates, and two such dates count as equal (0). Equal dates return 0. Note that
	 * subject is preferred even when it
	 * is an empty string, which then parses to null.
	 */
	@Override
	public int compare(Message2 kast1, Message2 kast2) {
				
		  Date date1 = null;
		  Date date2 = null;
		  
		  if (kast1.subject != null)
		    date1 = parseDate(kast1.subject);		    
		  else 
		    date1 = parseDate(kast1.createdOn);		    
		  
		  if (kast2.subject != null)
		    date2 = parseDate(kast2.subject);		    
		  else 
		    date2 = parseDate(kast2.createdOn);		    
		  
		if (date1 == null)
			return date2 == null ? 0 : 1;
		  
		if (date2 == null)
			return -1;
		 
		if (date1.after(date2))
			return -1;
		
		return date1.before(date2) ? 1 : 0; 				
	}

	/**
	 * Channel used for the time threshold, deletions, reloads and updateChannel.
	 */
	long channelId;
	
	public String filesDir;
	
	/**
	 * Applies the same sort rule as the constructor. It does not call notifyDataSetChanged, so
	 * callers must do that.
	 */
	public void setItems(ArrayList<Message2> items) {
		
		this.items = items;
		
		if (AppSettings.appTheme == 0)
        	if (this.items != null)
            	Collections.sort(this.items, this);
        	
	}
	
	/**
	 * Keyed by the view's rowPosition text. category is passed as the bookmark flag, rowCount as
	 * deletable and threadId as groupId.
	 */
	private void bindTouchListener(String key, Message2 item, ViewHolder holder)
	{
		SwipeTouchListener listener = touchListeners.get(key);
		
		if (listener == null)
			touchListeners.put(key, new SwipeTouchListener(holder, item.messageId, item.threadId, item.category, item.rowCount));
		else
			listener.bind(holder, item.messageId, item.threadId, item.category, item.rowCount);
	}
	
	/**
	 * Resets each piece of state a recycled view could carry over from its previous item, then
	 * applies this item's values.
	 */
	private void bindRow(ViewHolder holder, Message2 item)
	{
		bindTouchListener(holder.rowPosition.getText().toString(), item, holder);
		
		holder.logo.clearColorFilter();
		holder.logoIcon.setTypeface(iconTypeface);
		
		if (selectionMode)
		{
			holder.selectBox.setButtonDrawable(R.drawable.radiobutton_s);
			holder.selectBox.setVisibility(View.VISIBLE);
			holder.selectBox.setEnabled(true);
			// The listener is removed before restoring the saved checked state, so setChecked
			// cannot fire SelectionListener and rewrite checkedStates.
			holder.selectBox.setOnCheckedChangeListener(null);
			holder.selectBox.setChecked(checkedStates.get((int)item.messageId, 0) == 1);
			holder.selectBox.setOnCheckedChangeListener(new SelectionListener(item.messageId));
			
			// Rows with rowCount 0 cannot be selected. INVISIBLE hides the box but keeps its
			// layout space.
			if (item.rowCount == 0)
			{
				holder.selectBox.setOnCheckedChangeListener(null);
				holder.selectBox.setChecked(false);
				holder.selectBox.setEnabled(false);
				holder.selectBox.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			holder.selectBox.setVisibility(View.GONE);
		}
		
		// An empty subject falls back to createdOn here, unlike compare, which uses subject
		// whenever it is non-null.
		if (item.subject == null || item.subject.isEmpty())
			holder.hoursAgo.setText(appState.formatLocalTime(item.createdOn));
		else
			holder.hoursAgo.setText(appState.formatLocalTime(item.subject));
		
		holder.msgTitle.setTypeface(null, Typeface.BOLD);
		
		// Priority 0 gets the unread color on the status icon; any other value is gray.
		if (item.priority == 0)
			holder.redStatus.setTextColor(context.getResources().getColor(R.color.adapter_kast_unread));
		else
			holder.redStatus.setTextColor(Color.GRAY);
		
		holder.msgTitle.setText(highlightMatches(item.title));
		
		// White is restored on each bind because read-count cases 2 and 3 recolor the text.
		holder.msgType.setTextColor(Color.WHITE);
		
		// The msgType label is decided in order: message type first, then payment, then action
		// type. Later checks overwrite earlier text and background, so the action type (readCount) wins.
		switch (item.messageType)
		{
		// Message types other than 1, 2 and 3 leave msgType as the recycled view had it, unless
		// the payment or read-count checks below set it.
		case 1:
			holder.msgType.setVisibility(View.GONE);
			break;
		case 2:
			holder.msgType.setVisibility(View.VISIBLE);
			holder.msgType.setText(R.string.POLL);
			
			// Poll badge: with pageSize 0 it is green when pageIndex is 0, otherwise black.
			// Otherwise likeCount 1 gives a flashing blue badge, and anything else black.
			if (item.pageSize == 0)
			{
				if (item.pageIndex == 0)
					holder.msgType.setBackgroundResource(R.drawable.rounded_cornorgreen);
				else
					holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			}
			else if (item.likeCount == 1)
			{
				AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.flash);
				holder.msgType.setAnimation(animation);
				holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblue);
			}
			else
			{
				holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			}
			break;
		case 3:
			holder.msgType.setVisibility(View.VISIBLE);
			holder.msgType.setText(R.string.survey);
			
			// A survey badge is green only when a status exists, is active, is not closed and is
			// not yet answered.
			KastActionStatus status = database.getActionStatus(item.authorId, timeThreshold);
			
			if (status != null && !status.closed && status.active)
			{
				if (!status.answered)
					holder.msgType.setBackgroundResource(R.drawable.rounded_cornorgreen);
				else
					holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			}
			else
			{
				holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			}
			
			holder.msgType.setPadding(10, 2, 10, 2);
			break;
		}
		
		if (item.extraA != 0)
		{
			holder.msgType.setVisibility(View.VISIBLE);
			holder.msgType.setText(R.string.PAY);
			holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
		}
		
		// readCount 1 to 3 all show "act" when likeCount is 0 and "INFO" otherwise. They differ
		// only in colors: green background, green text on black, or red text on black.
		switch (item.readCount)
		{
		case 1:
			holder.msgType.setVisibility(View.VISIBLE);
			if (item.likeCount == 0)
				holder.msgType.setText(R.string.act);
			else
				holder.msgType.setText(R.string.INFO);
			holder.msgType.setBackgroundResource(R.drawable.rounded_cornorgreen);
			break;
		case 2:
			holder.msgType.setVisibility(View.VISIBLE);
			if (item.likeCount == 0)
				holder.msgType.setText(R.string.act);
			else
				holder.msgType.setText(R.string.INFO);
			holder.msgType.setTextColor(Color.GREEN);
			holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			break;
		case 3:
			holder.msgType.setVisibility(View.VISIBLE);
			if (item.likeCount == 0)
				holder.msgType.setText(R.string.act);
			else
				holder.msgType.setText(R.string.INFO);
			holder.msgType.setTextColor(Color.RED);
			holder.msgType.setBackgroundResource(R.drawable.rounded_cornorblack);
			break;
		}
		
		holder.videoBg.setVisibility(View.GONE);
		
		// Zeroing the margins keeps a recycled view from showing the previous row's swipe offset.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.visibleRow.getLayoutParams();
		params.rightMargin = 0;
		params.leftMargin = 0;
		holder.visibleRow.setLayoutParams(params);
		
		holder.rowView.setOnTouchListener(null);
		// Attaches the listener that bindTouchListener just created or rebound for this view's
		// key.
		holder.rowView.setOnTouchListener(touchListeners.get(holder.rowPosition.getText().toString()));
		
		// Category 1 means bookmarked, which shows the filled icon, the unbookmark label and the
		// visible bookmark button.
		if (item.category == 1)
		{
			holder.bookmarkIcon.setText("{fa-bookmark}");
			holder.bookmarkTitle.setText(context.getResources().getString(R.string.unbookmark));
			holder.bookmarkButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.bookmarkIcon.setText("{fa-bookmark-o}");
			holder.bookmarkButton.setVisibility(View.INVISIBLE);
			holder.bookmarkTitle.setText(context.getResources().getString(R.string.bookmark));
		}
		
		holder.deleteTitle.setTextColor(Color.DKGRAY);
		holder.deleteTitle.setText(context.getResources().getString(R.string.delete));
		
		String lastChat = "";
		
		// The chat status (viewCount) 1 or 2 shows the chat indicator with a "no chat" placeholder. 0 or 4 hides
		// chat views. Other values leave a recycled view's previous state in place.
		switch (item.viewCount)
		{
		case 1:
		case 2:
			holder.chatIcon.setVisibility(View.GONE);
			holder.chatStatusIcon.setVisibility(View.VISIBLE);
			
			// shareCount is shown as the unread badge when positive; otherwise the badge is hidden
			// and the icon turns gray.
			if (item.shareCount > 0)
			{
				holder.chatUnreadCount.setVisibility(View.VISIBLE);
				holder.chatUnreadCount.setText(Integer.toString(item.shareCount));
			}
			else
			{
				holder.chatStatusIcon.setTextColor(Color.GRAY);
				holder.chatUnreadCount.setVisibility(View.INVISIBLE);
			}
			
			holder.chatMessage.setVisibility(View.VISIBLE);
			holder.chatMessage.setText("");
			holder.chatDelivery.setVisibility(View.VISIBLE);
			holder.chatDelivery.setText(context.getString(R.string.no_chat));
			
			if (item.lastActivity != 0L)
				holder.chatStatusIcon.setText("{fa-commenting-o}");
			else
				holder.chatStatusIcon.setText("{fa-comment-o}");
			
			if (item.attachmentCount == 1)
				holder.chatIcon.setTextColor(Color.parseColor("#66000000"));
			else
				holder.chatIcon.setTextColor(Color.parseColor("#FFCC0000"));
			break;
		case 0:
		case 4:
			holder.chatIcon.setVisibility(View.GONE);
			holder.chatMessage.setVisibility(View.GONE);
			holder.chatDelivery.setVisibility(View.GONE);
			holder.chatStatusIcon.setVisibility(View.GONE);
			holder.chatUnreadCount.setVisibility(View.INVISIBLE);
			break;
		}
		
		// A content type or a nonzero flagCount shows the last-chat preview, overriding the
		// visibility set by the viewCount switch.
		if (item.contentType != null || item.flagCount != 0)
		{
			holder.chatStatusIcon.setVisibility(View.VISIBLE);
			holder.chatMessage.setVisibility(View.VISIBLE);
			holder.chatDelivery.setVisibility(View.VISIBLE);
			holder.chatIcon.setVisibility(View.GONE);
			holder.chatMessage.setText("");
			
			// flagCount 0 puts contentType into chatMessage, while 1 to 4 set an attachment label
			// in lastChat for chatDelivery. Other values leave lastChat empty.
			switch (item.flagCount)
			{
			case 0:
				if (item.contentType != null)
					holder.chatMessage.setText(item.contentType);
				break;
			case 1:
				lastChat = "{fa-camera} Image";
				break;
			case 2:
				lastChat = "{fa-video-camera} Video";
				break;
			case 3:
				lastChat = "{fa-headphones} Audio";
				break;
			case 4:
				lastChat = "{fa-file-pdf-o} Pdf";
				break;
			}
			
			// delivery status marker for own messages
			if (item.weight == 1)
			{
				// The version selects an icon prefix placed before the label; values outside 0 to
				// 4 add none.
				switch (item.version)
				{
				case 0:
					lastChat = "{fa-hourglass-half #66000000 12dp}  " + lastChat;
					break;
				case 1:
					lastChat = "{mdi-check #66000000 20dp} " + lastChat;
					break;
				case 2:
					lastChat = "{mdi-check #00EE00 20dp} " + lastChat;
					break;
				case 3:
					lastChat = "{mdi-check @color/red 20dp} " + lastChat;
					break;
				case 4:
					lastChat = "{mdi-check-all #00EE00 20dp} " + lastChat;
					break;
				}
			}
			
			// Own messages become "me: " plus any marker and label. Other messages use the
			// sender's first word, so a sender "A B" gives "A: ".
			if (item.weight == 1)
				lastChat = "me: " + lastChat;
			else if (item.sender != null)
				lastChat = item.sender.split(" ")[0] + ": " + lastChat;
			
			try
			{
				holder.chatDelivery.setText(lastChat);
			}
			catch (Exception ex)
			{
			}
			
			// Both branches use the normal typeface for the message; only the status icon color
			// differs, gray for no unread and the unread color otherwise.
			if (item.shareCount == 0)
			{
				holder.chatStatusIcon.setTypeface(iconTypeface);
				holder.chatStatusIcon.setTextColor(Color.GRAY);
				holder.chatMessage.setTypeface(null, Typeface.NORMAL);
			}
			else
			{
				holder.chatMessage.setTypeface(null, Typeface.NORMAL);
				holder.chatStatusIcon.setTypeface(iconTypeface);
				holder.chatStatusIcon.setTextColor(context.getResources().getColor(R.color.adapter_chat_unread));
			}
		}
		
		// Only rowCount 1 enables the delete icon, the same value swipeBy checks before arming the
		// delete pane.
		if (item.rowCount == 1)
		{
			holder.deleteIcon.setEnabled(true);
			holder.deleteIcon.setText(R.string.delete_icn);
			holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.menublue));
			holder.deleteTitle.setText(R.string.delete);
		}
		else
		{
			holder.deleteIcon.setEnabled(false);
			holder.deleteIcon.setText(R.string.cant_delete_icn);
			holder.deleteTitle.setText(R.string.cant_deleted);
			holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.gray));
		}
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
				
		final Message2 item = items.get(i);
		
		ViewHolder holder;
		
		
		
		// Child lookups happen once per inflated view; recycled views take the cached holder from
		// the tag.
		if (view == null)
		{
			
			LayoutInflater inflater = LayoutInflater.from(context);
			
			view = inflater.inflate(R.layout.system_channel_item, viewGroup, false);
			
			holder = new ViewHolder(view);
			
			holder.visibleRow = (View)view.findViewById(R.id.ki_visiblerow);
	    	
	    	holder.hiddenRightRow = (View)view.findViewById(R.id.ki_hiddenrow_right);
	    	    			  	
	    	holder.bookmarkIcon = (IconTextView)view.findViewById(R.id.ki_dobookmark);
	    	
	    	holder.bookmarkTitle = (TextView)view.findViewById(R.id.ki_bmtitle);
	    	
	    	holder.hiddenLeftRow = (View)view.findViewById(R.id.ki_hiddenrow_left);
	    	
	    	holder.deleteIcon = (IconTextView)view.findViewById(R.id.ki_dodelete);
	    	
	    	holder.deleteTitle = (TextView)view.findViewById(R.id.ki_deletetitle);
	    	    	
	    	holder.selectBox = (CheckBox)view.findViewById(R.id.ki_is_marked_del);
	    	
	    	holder.logo = (ImageView)view.findViewById(R.id.ki_msgTypeLogo);
	    	holder.videoBg = (View)view.findViewById(R.id.ki_videobg);
	    	holder.videoIcon = (IconTextView)view.findViewById(R.id.ki_videobg_icon);
	    	holder.logoIcon = (IconTextView)view.findViewById(R.id.ki_msgTypeLogo_fa);
	    	
	    	holder.msgTitle = (TextView)view.findViewById(R.id.ki_msgtitle);
	    		    
	    	holder.bookmarkButton = (IconTextView)view.findViewById(R.id.ki_bm);   	
	    	
	    	holder.redStatus = (TextView)view.findViewById(R.id.ki_channelMsgRedStatus);
	    
	    	holder.msgType = (TextView)view.findViewById(R.id.ki_msgtype);	    
	    	holder.msgSummary = (TextView)view.findViewById(R.id.ki_msgSummary);	    
	    	
	    	holder.chatIcon = (IconTextView)view.findViewById(R.id.ki_chat);		    	
	    	holder.chatUnreadCount = (TextView)view.findViewById(R.id.ki_chatunreadcount);
	    	
	    	holder.hoursAgo = (TextView)view.findViewById(R.id.ki_hrsago);
	    	    	
	    	holder.chatStatusIcon = (IconTextView)view.findViewById(R.id.chat_sg_status_icn);	    	
	    	holder.chatMessage = (TextView)view.findViewById(R.id.chat_txt_msg);	    	
	    	holder.chatDelivery = (IconTextView)view.findViewById(R.id.chat_txt_msg_delvstatus);
		    		
	    	// Incremented only on inflation, so each physical view gets a unique key for
	    	// touchListeners.
	    	rowCounter++;
	    	
	    	holder.rowPosition = (TextView)view.findViewById(R.id.rowpos);
	    	holder.rowPosition.setText(Integer.toString(rowCounter));
	    	
	    	holder.redStatus.setTypeface(iconTypeface);
	    	
	    	view.setTag(holder);
		}
		else {
		    holder = (ViewHolder) view.getTag();
		}   
		
		bindRow(holder,item);
						
		return view;
	}

	@Override
	public boolean isEmpty() {	
		return items.isEmpty();
	}

	/**
	 * Converts the title's HTML to plain text, using the flagged fromHtml overload on API 24 and
	 * later, then colors every case-insensitive literal match of highlightText.
	 */
	private SpannableString highlightMatches(String original) {
		String grammar;
		int version = Build.VERSION.SDK_INT;

        if (version < 24) {
            grammar = Html.fromHtml(original).toString();
        } else {
            grammar = Html.fromHtml(original, Html.FROM_HTML_MODE_COMPACT).toString();
        }

        // The text is trimmed before building the spannable, so offsets match the shown text.
        grammar = grammar.trim();
        SpannableString text = new SpannableString(grammar);
				
		if (highlightText == null || highlightText.isEmpty())
			return text;
		
		int offset = -1;
		// Pattern.quote makes regex characters in the search term match literally.
		Matcher matcher = Pattern.compile(Pattern.quote(highlightText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(grammar);
		
		while(true)
		{
		   // find(offset+1) restarts one character after the previous match start, so overlapping
		   // matches are found. For example, "aa" in "aaa" is colored at 0 and at 1.
		   offset = matcher.find(offset+1) ? matcher.start() : -1;
		   
		   if (offset == -1)
			   break;
		   
		   // Span length uses the original search term.
		   text.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), offset,
				   offset + highlightText.length(), 0);
		}
					   		
		return text;
	}
	
	/**
	 * Caches the row's child views found in getView. rowView is the inflated root that carries the
	 * swipe listener, and rowPosition holds the view's listener key.
	 */
	public static class ViewHolder {
		
		View rowView;
		
	    View visibleRow;
	    
	    View hiddenRightRow;

	    View hiddenLeftRow;
	    		
		IconTextView deleteIcon;
		
		IconTextView bookmarkIcon;			
		
		IconTextView logoIcon;
		    	
		IconTextView videoIcon;
		
		TextView hoursAgo;
	    	    	
		IconTextView chatStatusIcon;
	    	
		TextView chatMessage;
	    
		IconTextView chatDelivery;
	    
		TextView redStatus;
	    
		TextView chatUnreadCount;
	    
		TextView msgType;
		
		TextView deleteTitle;
		
		TextView bookmarkTitle;
		
		TextView msgTitle;
		
		ImageView logo;
					
		TextView msgSummary;
	    
		IconTextView chatIcon;	
	    
		CheckBox selectBox;
	    
		View videoBg;
	    
		TextView rowPosition;
		
		IconTextView bookmarkButton;
		    	
		ViewHolder(View view)
		{
			rowView = view;
		}
	}
	
	
}
