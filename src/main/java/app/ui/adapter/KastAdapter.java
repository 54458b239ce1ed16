/*
 * Shows a list of Message2 rows, each with a media icon, status badges, a chat preview and
 * swipe-revealed bookmark and delete panels. getView inflates a row or reuses one, caches its
 * subviews in a KastViewHolder, and hands it to bindRow, which sets every widget from the
 * message's numeric fields. Each inflated row gets one SwipeTouchListener, keyed by the row's
 * creation number held in a hidden TextView. The listener slides the visible layer to reveal the
 * hidden panels, and opens the message on a tap through whichever navigator field is set.
 * Selections live in checkedStates, keyed by message id. deleteSelected removes the checked
 * messages on a background AsyncTask and then reloads the list. setListView and the navigator
 * fields start unset, and the touch code calls them, so callers must assign them before rows are
 * touched.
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
import android.support.v4.content.res.ResourcesCompat;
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

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.WebStoreActivity;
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
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter is its own Comparator, so it can pass itself to Collections.sort when it orders the
 * list newest first.
 */
public class KastAdapter extends BaseAdapter implements Comparator<Message2>{
	
	/**
	 * buildSectionIndex uses this as its set of known first characters. Any uppercase character
	 * found here keeps its own section, and any other character falls into "#".
	 */
	final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ$NON$";
	/**
	 * Maps a section character to the index of the first item whose url starts with it.
	 * sectionTitles holds the same keys in sorted order. buildSectionIndex rebuilds both together.
	 */
	private HashMap<String, Integer> sectionIndex;
    private String[] sectionTitles;
    /**
     * Holds the caller's list by reference, so sorting and appending change that list in place.
     * Null is allowed, and getCount and isEmpty treat it as empty.
     */
    private ArrayList<Message2> items;
    /**
     * Text colored by highlightMatches. Both reload paths also pass it to MessageLoader.
     */
    public String highlightText;

    public Context context; 
    MessageSender database;
    
    /**
     * This value comes from the field initializer and is replaced in the constructor by the
     * application's coreManager.
     */
    public DataStore settings = AppContext.instance.coreManager;
   
    public String filesDir;
    public Typeface iconTypeface;
    /**
     * When true, bindRow shows a selection checkbox on each row.
     */
    public boolean selectMode = false;
    MediaHelper imageCache;
    
    public KastInboxFragment kastNavigator = null;
    public KastInboxFragment2 groupNavigator = null;
    public WebStoreActivity webStore = null;
    /**
     * Alias for the adapter, used by the inner classes to call notifyDataSetChanged and to replace
     * items.
     */
    KastAdapter self = this;
    /**
     * Message id, narrowed to int, mapped to 1 for checked or 0 for unchecked. The key is the
     * message and not the view, so the choice survives row recycling.
     */
    SparseArray<Integer>  checkedStates = new SparseArray<Integer>();
    
    /**
     * Used for deletes, for cached file paths and for the reload after a delete. The constructor
     * also uses it to look up userId.
     */
    long channelId;
    long userId = 0;
    
    /**
     * Counts inflated rows. Each new row stores the next value in its rowPosition text, and that
     * text keys swipeListeners. Reused rows keep their value, so there is one listener for each
     * inflated view.
     */
    int rowCounter = 0;
    /**
     * getView records the position here before it calls bindRow, and bindRow reads the extra flags
     * through items.get(currentPosition). So bindRow expects getView to have set it first.
     */
    int currentPosition = 0;

    /**
     * showAll picks which navigator a tap uses, and whether a full-swipe reload loads group 0 or
     * the row's group. privileged disables row sliding, shows time, title and badges whatever the
     * extra flags say, and sends taps to webStore.
     */
    private boolean showAll;
    private boolean privileged;
    
    /**
     * Keyed by a row's creation number as a string. Each entry is rebound to whichever message the
     * row shows now.
     */
    Map<String, SwipeTouchListener> swipeListeners = new HashMap<String, SwipeTouchListener>();
    
    private ListView listView;
    
    /**
     * Sorts the list only when AppSettings.appTheme is 0. It then loads the icon font from assets,
     * creates the helpers, and looks up userId for the channel.
     */
    public KastAdapter(Context c, ArrayList<Message2> items, long channelId, String highlightText, boolean showAll, boolean privileged){
    	
    	this.highlightText = highlightText;
    	this.items = items;
    	
    	if(AppSettings.appTheme == 0){
    		if(this.items!=null)
    		{
    			// Sorts the caller's list in place with compare, so later dates come first.
    			Collections.sort(this.items,this);
    		}
    	}
    	
    	context = c;
    	// The icon font is set on channelStatus, logoIcon and chatStatusIcon so their text draws
    	// as glyphs.
    	iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
    	imageCache = new MediaHelper(c);
    	database = new MessageSender(context);
    	filesDir = context.getFilesDir().toString();
    	settings = ((LKApp)context.getApplicationContext()).coreManager;
    	this.channelId = channelId;
    	this.showAll = showAll;
    	this.userId = database.getUserId(channelId);
    	this.privileged = privileged;
    }
	
	@Override
	public int getCount() {
		if (this.items == null)
			return 0;

		return this.items.size();
	}

	/**
	 * Returns null only for an index at or past the end. Every other index goes straight to the
	 * list.
	 */
	@Override
	public Object getItem(int index) {
		if (index >= this.items.size())
			return null;

		return this.items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The message id serves as the row id.
		return this.items.get(index).messageId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentPosition = position;
		Message2 msg = this.items.get(position);
		KastViewHolder holder;
		
		// A new row is inflated without being attached (attachToRoot false), because the ListView
		// attaches it itself.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.new_kast_item, parent, false);
			holder = new KastViewHolder(convertView);
			
			holder.visibleRow = convertView.findViewById(R.id.ki_visiblerow);
			holder.hiddenRowRight = convertView.findViewById(R.id.ki_hiddenrow_right);
			holder.bookmarkIcon = (IconTextView) convertView.findViewById(R.id.ki_dobookmark);
			holder.bookmarkTitle = (TextView) convertView.findViewById(R.id.ki_bmtitle);
			holder.hiddenRowLeft = convertView.findViewById(R.id.ki_hiddenrow_left);
			holder.deleteIcon = (IconTextView) convertView.findViewById(R.id.ki_dodelete);
			holder.deleteTitle = (TextView) convertView.findViewById(R.id.ki_deletetitle);
			holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.ki_is_marked_del);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.ki_msgTypeLogo);
			holder.videoBackground = convertView.findViewById(R.id.ki_videobg);
			holder.videoIcon = (IconTextView) convertView.findViewById(R.id.ki_videobg_icon);
		    holder.logoIcon = (IconTextView)convertView.findViewById(R.id.ki_msgTypeLogo_fa);
		    holder.messageTitle =(TextView)convertView.findViewById(R.id.ki_msgtitle);
		    holder.bookmarkBadge =(IconTextView)convertView.findViewById(R.id.ki_bm);
		    holder.channelStatus = (TextView)convertView.findViewById(R.id.ki_channelMsgRedStatus);
		    holder.messageType =(TextView)convertView.findViewById(R.id.ki_msgtype);
		    holder.messageSummary =(TextView)convertView.findViewById(R.id.ki_msgSummary);
		    holder.chatIcon =(IconTextView)convertView.findViewById(R.id.ki_chat);
		    holder.chatUnreadCount = (TextView)convertView.findViewById(R.id.ki_chatunreadcount);
		    holder.hoursAgo =(TextView)convertView.findViewById(R.id.ki_hrsago);
		    holder.chatStatusIcon = (IconTextView)convertView.findViewById(R.id.chat_sg_status_icn);
		    holder.chatMessage = (TextView)convertView.findViewById(R.id.chat_txt_msg);
		    holder.chatDeliveryStatus = (IconTextView) convertView.findViewById(R.id.chat_txt_msg_delvstatus);
		    holder.draftLabel = (TextView) convertView.findViewById(R.id.ki_saved_as_draft);
		    
		    // Only new views take a number, so it stays fixed for the life of the view and keeps
		    // the row tied to the same swipe listener.
		    rowCounter++;
		    holder.rowPosition = (TextView) convertView.findViewById(R.id.rowpos);
		    holder.rowPosition.setText(Integer.toString(rowCounter));
		    
		    // Set once per inflated view, because the typeface stays on the view across rebinds.
		    holder.channelStatus.setTypeface(iconTypeface);
		    
			convertView.setTag(holder);
		} else {
			holder = (KastViewHolder) convertView.getTag();
		}

		// Runs on every call, so a reused row is fully rebound to the message at this position.
		bindRow(holder, msg);
		return convertView;
	}

	@Override
	public boolean isEmpty() {
		if (this.items == null)
			return true;

		return this.items.isEmpty();
	}

	/**
	 * Walks items in order and takes the uppercased first character of each url, using "#" for
	 * characters not in alphabet. It keeps the first index seen for each character. Example: urls
	 * "apple", "Bob", "avocado", "9x" give A:0, B:1, #:3, and sorted titles ["#","A","B"], since
	 * '#' sorts before letters. An empty url makes substring throw, which leaves the map partly
	 * built and sectionTitles null.
	 */
	private void buildSectionIndex() {
		sectionIndex = null;
		sectionTitles = null;
		
		if (this.items == null)
			return;
		
		sectionIndex = new HashMap<String, Integer>();
		
		String letter;
		int sz = this.items.size();
		for (int idx = 0; idx < sz; idx++) {
			letter = this.items.get(idx).url.substring(0, 1).toUpperCase();
			
			if (alphabet.indexOf(letter) == -1)
				letter = "#";

			// Only the first item for a character is recorded, so each section points at its first
			// row in the current order.
			if (!sectionIndex.keySet().contains(letter)) {
				sectionIndex.put(letter, idx);
			}
		}
		
		Set<String> keySet = sectionIndex.keySet();
		ArrayList<String> keyList = new ArrayList<String>(keySet);
		Collections.sort(keyList);
		
		sectionTitles = new String[keyList.size()];
		keyList.toArray(sectionTitles);
	}

	/**
	 * Orders messages by sentAt, newest first, and falls back to parsing createdOn. A message with
	 * no date sorts after every dated one, and equal dates compare as equal.
	 */
	@Override
	public int compare(Message2 msgA, Message2 msgB) {
		// When sentAt is missing, createdOn is parsed as UTC. A null or unparseable createdOn
		// gives null, which compare then puts last.
		Date sentA = (msgA.sentAt == null) ? parseDate(msgA.createdOn) : msgA.sentAt;
		Date sentB = (msgB.sentAt == null) ? parseDate(msgB.createdOn) : msgB.sentAt;
		
		if (sentA == null)
			return (sentB == null) ? 0 : 1;
		
		if (sentB == null)
			return -1;
		
		// The arguments are reversed so later dates come first. For A at 10:00 and B at 09:00,
		// B.compareTo(A) is negative, so A sorts first.
		return sentB.compareTo(sentA);
	}
	
	/**
	 * Replaces the list and sorts it under theme 0, but does not call notifyDataSetChanged, so the
	 * caller must refresh the view.
	 */
	public void setItems(ArrayList<Message2> msgs){
		this.items = msgs;
		if(AppSettings.appTheme == 0){
			if(this.items!=null)
			{
				Collections.sort(this.items,this);
			}
		}
	}
	
	/**
	 * A null current list adopts msgs unsorted. Otherwise msgs are appended to the end without
	 * re-sorting, and a null msgs sets the list to null. The section index is rebuilt, and the
	 * view notified, only when msgs is non-empty.
	 */
	public void addItems(final ArrayList<Message2> msgs, String highlightText){
		
		if(this.items == null){
			this.items = msgs;
		}
		else
		{
			if(msgs!=null) this.items.addAll(msgs);
			else this.items = null;
		}
		
		this.highlightText = highlightText;
		
		if (msgs != null && !msgs.isEmpty()) {
			// Any failure while building the section index, such as an empty url, is ignored so
			// the new items are still shown.
			try {
				buildSectionIndex();
			} 
			catch (Exception ex) {
			}
		}
		
		if (msgs != null && !msgs.isEmpty())
			this.notifyDataSetChanged();
	}
	
	/**
	 * Uses a new formatter on each call and reads "yyyy-MM-dd HH:mm:ss" strings as UTC. A null
	 * input or a parse failure is caught and returns null.
	 */
	Date parseDate(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = null;
		
		try {
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			dt = formatter.parse(date);
			
			return dt;
		} catch (Exception e) {
			
		}
		
		return dt;
	}
	
	/**
	 * Strips HTML from the message, then colors every case-insensitive match of highlightText.
	 * Matches are searched in the same trimmed text that carries the spans.
	 */
	SpannableString highlightMatches(String msg) {
		SpannableString buffer;
		String html;
		
		// Html.fromHtml(String) is deprecated from API 24, so newer devices use the flag-taking
		// overload in compact mode.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
		    html = Html.fromHtml(msg).toString();
		} else {
			html = Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT).toString();
		}
		
		// Trimming happens before the spannable is built and before searching, so match offsets
		// index the same text the spans are set on.
		html = html.trim();
		buffer = new SpannableString(html);
		
		if (highlightText == null || highlightText.isEmpty())
			return buffer;
		
		int position = -1;
		// Pattern.quote makes the highlight text match literally, so "." or "(" match only
		// themselves. The flags ignore case, including non-ASCII case.
		Matcher matcher = Pattern.compile(Pattern.quote(highlightText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(html);

		do {
			// find(int) resets the matcher and searches from position + 1, so overlapping matches
			// are colored too. For "aa" in "aaa", spans start at 0 and 1.
			position = matcher.find(position + 1) ? matcher.start() : -1;

			if (position == -1)
				break;
			
			buffer.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), position, position + highlightText.length(), 0);
		} while (true);

		return buffer;
	}
	
	/**
	 * Keeps one listener per row key. A reused row's listener is rebound to the new message:
	 * threadId becomes groupId, category 1 marks it selectable, and rowCount becomes
	 * leftActionEnabled.
	 */
	public void updateSwipe(String key, Message2 msg, KastViewHolder holder){
		SwipeTouchListener swipeListener = swipeListeners.get(key);
		if(swipeListener == null){
			swipeListener = new SwipeTouchListener(holder, msg.messageId, msg.threadId, msg.category,msg.rowCount);
			swipeListeners.put(key, swipeListener);
		}
		else
		{
			swipeListener.bind(holder, msg.messageId, msg.threadId, msg.category,msg.rowCount);
		}
		
	}
	
	/**
	 * Later sections overwrite earlier ones on the same widgets. The messageType badge is set by
	 * the type switch, then replaced by the pay check, then by the readCount switch. Most branches
	 * set both visibility and content, so values from the row's previous message are replaced.
	 */
	@SuppressWarnings("deprecation")
	public void bindRow(KastViewHolder holder, Message2 msg) {
		// The key is the row's creation number, so this updates the listener that belongs to this
		// view.
		updateSwipe(holder.rowPosition.getText().toString(), msg, holder);
		holder.logoImage.clearColorFilter();
	    holder.logoIcon.setTypeface(iconTypeface);
	    
		if (selectMode) {
			
			holder.selectCheckBox.setButtonDrawable(R.drawable.radiobutton_s);
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			// The listener is detached before setChecked. Otherwise restoring the saved state
			// would fire CheckedChangeListener and write back into checkedStates.
			holder.selectCheckBox.setOnCheckedChangeListener(null);
			// Ids never touched default to 0, which means unchecked.
			holder.selectCheckBox.setChecked(checkedStates.get((int)msg.messageId, 0) == 1);
			holder.selectCheckBox.setOnCheckedChangeListener(new CheckedChangeListener(msg.messageId));
			holder.selectCheckBox.setEnabled(true);
			
			// A message with rowCount 0 cannot be selected. Its checkbox is cleared, disabled and
			// made invisible, but still takes up space.
			if (msg.rowCount == 0) {
			    holder.selectCheckBox.setOnCheckedChangeListener(null);
			    holder.selectCheckBox.setChecked(false);
			    holder.selectCheckBox.setEnabled(false);
			    holder.selectCheckBox.setVisibility(View.INVISIBLE);
			}
			
		} else {
			holder.selectCheckBox.setVisibility(View.GONE);
		}
		
		if(this.items.get(currentPosition).extraC == 1){
			holder.hoursAgo.setText(settings.formatMessageTime(msg.createdOn));
		}
		else{
			holder.hoursAgo.setText("");
		}
		
		holder.messageSummary.setText(highlightMatches(msg.description));

		// For two app codes the title uses a bundled bold font resource. Any other code gets the
		// default typeface in bold style.
		if(context.getString(R.string.config_appcode).equals("USTR") || context.getString(R.string.config_appcode).equals("USTE") )
		{	
			Typeface myfont_title =  ResourcesCompat.getFont(context,R.font.segoeuibold);
			holder.messageTitle.setTypeface(myfont_title);
		}
		else
		{
			holder.messageTitle.setTypeface(null,Typeface.BOLD);
		}
				
		// Priority 0 takes the unread color, but only for non-privileged views.
		if(msg.priority == 0 && privileged==false)
		{
			holder.channelStatus.setTextColor(context.getResources().getColor(R.color.adapter_kast_unread));
		}
		else
		{
			holder.channelStatus.setTextColor(Color.GRAY);
		}
		
    	if(this.items.get(currentPosition).extraG == 1){
			holder.channelStatus.setVisibility(View.VISIBLE);
		}
		else{
			holder.channelStatus.setVisibility(View.GONE);
		}
		
        if(msg.extraB == 1)
        {
        	holder.draftLabel.setVisibility(View.VISIBLE);
        }
        else
        {
        	holder.draftLabel.setVisibility(View.GONE);
        }
		
		if(this.items.get(currentPosition).extraD == 1){
			holder.messageTitle.setText(highlightMatches(msg.url));
		}
		else{
			holder.messageTitle.setText("");
		}
		
   		// Reset to white on every bind, because readCount 2 and 3 below recolor the text and rows
   		// are reused.
   		holder.messageType.setTextColor(Color.WHITE);
   		
   		// Privileged views show time, status and title whatever extraC, extraG and extraD say.
   		if(privileged==true)
   		{
   			holder.hoursAgo.setText(settings.formatMessageTime(msg.createdOn));
   			holder.channelStatus.setVisibility(View.VISIBLE);
   			holder.messageTitle.setText(highlightMatches(msg.url));
   		}
        
   		// Type 1 hides the badge. Type 2 shows a poll badge when extraF is 1 or the view is
   		// privileged. Type 3 shows a form status badge under the same condition.
   		switch(msg.messageType)
   		{
   		  
   		  case 1: // no icon.
   			  holder.messageType.setVisibility(View.GONE);
   			  break;
   		  
   		  case 2: // poll
   			holder.messageType.setVisibility(View.GONE);
   			if(this.items.get(currentPosition).extraF == 1)
   			{
   				holder.messageType.setVisibility(View.VISIBLE);
					     
   				holder.messageType.setText(R.string.POLL);
   				// With pageSize 0 the poll badge is green for pageIndex 0 and black otherwise.
   				// With any other pageSize it flashes blue when likeCount is 1, and is black
   				// otherwise.
   				if(msg.pageSize == 0)
   				{
   					if(msg.pageIndex == 0)
   					    holder.messageType.setBackgroundResource( R.drawable.rounded_cornorgreen);
   					else
   						holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
   				}
   				else
   				{
   					if(msg.likeCount == 1)
   					{
   						
	   					   AnimationSet animation = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.flash);
	   					   holder.messageType.setAnimation(animation);
   						
   						holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblue);
   					}
   	   				else
   	   					holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
   				}
   			}
   			else
   				if(privileged==true)
   				{
   					 holder.messageType.setVisibility(View.VISIBLE);
   				     
   					 holder.messageType.setText(R.string.POLL);
   					 if(msg.pageSize == 0)
   					 {
   						if(msg.pageIndex == 0)
   					       holder.messageType.setBackgroundResource( R.drawable.rounded_cornorgreen);
   						else
   					       holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
   					 }
   					 else
   					 {
   						 if(msg.likeCount == 1)
   						 {
   							 AnimationSet animation = (AnimationSet)AnimationUtils.loadAnimation(context, R.anim.flash);
   							 holder.messageType.setAnimation(animation);
   							 
   	   					     holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblue);
   						 }
   	   				     else
   	   				     holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
   					 }
   				}
   				
   			  break;
   		  
   		  case 3: // Form
  			  
  			    if(this.items.get(currentPosition).extraF == 1 || privileged==true)
  			    {
  			    	// The badge text comes from the form status label. Its color comes from the
  			    	// action status found for authorId and this channel's userId.
  			    	MessageSender lc = new MessageSender(context); 
  			    	String colorDescr = lc.getFormStatusLabel(msg.messageId);
  				   
  			    	holder.messageType.setVisibility(View.VISIBLE);
 				   
				   holder.messageType.setText(colorDescr);
				   
				   KastActionStatus actionStatus = database.getActionStatus(msg.authorId, userId);
				   // An active, unanswered status is green while open and black once closed. Any
				   // other status is black. In both cases an empty label hides the badge.
				   if (actionStatus != null && !actionStatus.answered && actionStatus.active) {
					  if(!actionStatus.closed)
					    holder.messageType.setBackgroundResource( R.drawable.rounded_cornorgreen);
					  else
						 holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
				    
					  if(colorDescr.equals(""))
						  holder.messageType.setVisibility(View.GONE);
			       } else {
			    	
					 if(!colorDescr.equals(""))
				   	     holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
					 else
				         holder.messageType.setVisibility(View.GONE);
			       }
				   
				   // For one app code, an existing action status replaces the label with an
				   // action-taken or action-pending badge.
				   if(context.getString(R.string.config_appcode).equals("ADME"))
				   {
					  if (actionStatus != null && actionStatus.answered) {
						    holder.messageType.setText(R.string.action_taken); 
						    holder.messageType.setBackgroundResource( R.drawable.rounded_cornerdarkblack);
					   } else if (actionStatus != null && !actionStatus.answered) {
						   holder.messageType.setText(R.string.action_pending);
						    holder.messageType.setBackgroundResource( R.drawable.rounded_cornerorange);
					   }
				   }
				   
				  // setPadding takes pixels, so these values are not scaled for screen density.
				  holder.messageType.setPadding(10, 2, 10, 2);
			   }
  			    else
  			    {
  			    	holder.messageType.setVisibility(View.GONE);
  			    }
  			  
  			    break;
  		  
  		}
        
  		
        // A nonzero extraA overrides the type badge with a PAY badge.
        if(msg.extraA != 0) 
   	    {
   	     	holder.messageType.setVisibility(View.VISIBLE);//pay
   	    	holder.messageType.setText(R.string.PAY);
   	    	holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
   	    }
   		
   		// readCount 1 to 3 overrides the badge again. The text is "act" when likeCount is 0 and
   		// INFO otherwise. The colors are a green background for 1, green text on black for 2, and
   		// red text on black for 3.
   		switch (msg.readCount)
		{
		case 1://green
			holder.messageType.setVisibility(View.VISIBLE);
		    if (msg.likeCount == 0)
		    {
		    	holder.messageType.setText(R.string.act);
		    }
		   	else
		   	{
		   		holder.messageType.setText(R.string.INFO);
			}
			
			holder.messageType.setBackgroundResource( R.drawable.rounded_cornorgreen);

			break;
			
		case 2:
			holder.messageType.setVisibility(View.VISIBLE);
		    if (msg.likeCount == 0)
		    {
		    	holder.messageType.setText(R.string.act);
		    }
		   	else
		   	{
		   		holder.messageType.setText(R.string.INFO);
			}
			
			holder.messageType.setTextColor(Color.GREEN);
			holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);

			break;
		    
		case 3:
			holder.messageType.setVisibility(View.VISIBLE);
			if (msg.likeCount == 0)
		    {
		    	holder.messageType.setText(R.string.act);
		    }
		   	else
		   	{
		   		holder.messageType.setText(R.string.INFO);
			}
		    

			holder.messageType.setTextColor(Color.RED);
			holder.messageType.setBackgroundResource( R.drawable.rounded_cornorblack);
			break;
		}
   		
	    // Hidden by default. Only the video branch shows it again.
	    holder.videoBackground.setVisibility(View.GONE);
	    
	    
	    // Images and videos show a preview only when visibility is 2 or the view is privileged.
	    // Otherwise they show the nomedia placeholder.
	    if (msg.state == 1) { // image
		    if(msg.visibility == 2)
		    {
			    holder.logoIcon.setVisibility(View.INVISIBLE);
				holder.logoImage.setVisibility(View.VISIBLE);
	
				boolean isShown = false;
				if (msg.summary.isEmpty() == false) {
					// Tries the local cache first, using the threadId folder and the summary as
					// the file name. It returns whether an image was shown.
					isShown = imageCache.loadCachedImage(holder.logoImage, Long.toString(msg.threadId), msg.summary);
				}
	
				// When the bucket setting is configured and the image is not cached, a title that
				// is empty or lacks the bucket name shows the invalid-image icon. Otherwise Glide
				// loads the title with "pv" appended, but only while online.
				if (AppSettings.awsConfigured && isShown == false) {
					if (msg.title.isEmpty() || !msg.title.contains(AppSettings.awsBucketName)) {
						holder.logoImage.setVisibility(View.INVISIBLE);						
						holder.logoIcon.setVisibility(View.VISIBLE);
						holder.logoIcon.setText(R.string.invalid_image_icon);
					} else if (settings.isNetworkConnected() == true) {
						Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
					}
				} else if ((msg.title.isEmpty() == false) && isShown == false && settings.isNetworkConnected() == true) {
					Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
				}
			}
		    else
		    	if(privileged==true)
		     	{
					    holder.logoIcon.setVisibility(View.INVISIBLE);
						holder.logoImage.setVisibility(View.VISIBLE);
			
						boolean isShown = false;
						if (msg.summary.isEmpty() == false) {
							isShown = imageCache.loadCachedImage(holder.logoImage, Long.toString(msg.threadId), msg.summary);
						}
			
						if (AppSettings.awsConfigured && isShown == false) {
							// The privileged path checks the title with AppSettings.isAwsUrl
							// instead of the bucket-name substring test.
							if (msg.title.isEmpty() || !AppSettings.isAwsUrl(msg.title)) {
								holder.logoImage.setVisibility(View.INVISIBLE);
								
								holder.logoIcon.setVisibility(View.VISIBLE);
								
								holder.logoIcon.setText(R.string.invalid_image_icon);
								
							} else if (settings.isNetworkConnected() == true) {
								Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
							}
						} else if ((msg.title.isEmpty() == false) && isShown == false && settings.isNetworkConnected() == true) {
							Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
						}
		    	}
		    	else
		    	{
		    		holder.logoImage.setVisibility(View.VISIBLE);
					holder.logoIcon.setVisibility(View.INVISIBLE);
					holder.logoImage.setImageResource(R.drawable.nomedia);
		    		 
		    	}
		    
		  }
		 else if ((msg.state == 3)) { // audio
	
			holder.logoImage.setImageBitmap(null);
	
			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.INVISIBLE);
	
			holder.logoIcon.setText(R.string.media_type_audio_icn);
	
			if (msg.summary.isEmpty() == false) {
				holder.logoIcon.setTextColor(Color.parseColor("#FF99CC00"));
			} else {
				holder.logoIcon.setTextColor(Color.GRAY);
			}
		} 
		else if ((msg.state == 2)) { // video

			if(msg.visibility == 2)
		    {
			    // load image
				holder.logoIcon.setVisibility(View.INVISIBLE);
				holder.logoImage.setVisibility(View.VISIBLE);
	
				holder.videoBackground.setVisibility(View.VISIBLE);
	
				if (msg.summary.isEmpty() == false) {
					holder.videoIcon.setTextColor(Color.parseColor("#FF99CC00"));
				} else {
					holder.videoIcon.setTextColor(Color.GRAY);
				}
	
				// The video preview is cached as messageId + "pv.png" in the threadId folder.
				// DeleteKastsTask removes a file of the same name.
				boolean isShown = imageCache.loadCachedImage(holder.logoImage, Long.toString(msg.threadId), Long.toString(msg.messageId)+"pv.png");
	
				if (msg.title.isEmpty() == false && isShown == false && settings.isNetworkConnected() == true) {
					Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
				}
		    }
			else 
				if(privileged==true)
		        {
				    // load image
					holder.logoIcon.setVisibility(View.INVISIBLE);
					holder.logoImage.setVisibility(View.VISIBLE);
		
					holder.videoBackground.setVisibility(View.VISIBLE);
		
					if (msg.summary.isEmpty() == false) {
						holder.videoIcon.setTextColor(Color.parseColor("#FF99CC00"));
					} else {
						holder.videoIcon.setTextColor(Color.GRAY);
					}
		
					boolean isShown = imageCache.loadCachedImage(holder.logoImage, Long.toString(msg.threadId), Long.toString(msg.messageId)+"pv.png");
		
					if (msg.title.isEmpty() == false && isShown == false && settings.isNetworkConnected() == true) {
						Glide.with(context).load((msg.title + "pv")).into(holder.logoImage);
					}
		        }
			
			else
			{
				holder.logoImage.setVisibility(View.VISIBLE);
				holder.logoIcon.setVisibility(View.INVISIBLE);
				holder.logoImage.setImageResource(R.drawable.nomedia);
			}
		 } else if ((msg.state == 5)) { // youtube
					    
			 	// The icon appears only for visibility 1 or privileged views. Otherwise the logo
			 	// views keep their previous state.
			 	if(msg.visibility == 1)
				{
			        holder.logoImage.setImageBitmap(null);
	
					holder.logoIcon.setVisibility(View.VISIBLE);
					holder.logoImage.setVisibility(View.INVISIBLE);
	
					holder.logoIcon.setText(R.string.youtube_icon);
				}
			    else
			    	
			    	if(privileged==true)
				    {
				    	holder.logoImage.setImageBitmap(null);
						
						holder.logoIcon.setVisibility(View.VISIBLE);
						holder.logoImage.setVisibility(View.INVISIBLE);
		
						holder.logoIcon.setText(R.string.youtube_icon);
				    	
				    }
			    		
			
	    } 
		else if ((msg.state == 4)) { // pdf
					    
	        holder.logoImage.setImageBitmap(null);

			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.INVISIBLE);

			holder.logoIcon.setText(R.string.media_type_pdf_icn);

			// A non-empty summary gives the type's color. An empty one gives gray, as in the
			// audio, doc, excel and powerpoint branches.
			if (msg.summary.isEmpty() == false) {
				holder.logoIcon.setTextColor(Color.parseColor("#FFCC5E56"));
			} else {
				holder.logoIcon.setTextColor(Color.GRAY);
			}
		} 
		else if ((msg.state == 7)) { // doc
					    
	        holder.logoImage.setImageBitmap(null);

	        holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.INVISIBLE);

			holder.logoIcon.setText(R.string.media_type_doc_icn);

			if (msg.summary.isEmpty() == false) {
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
			} else {
				holder.logoIcon.setTextColor(Color.GRAY);
			}
		} 
		else if ((msg.state == 8)) { // excel
					    				    
			holder.logoImage.setImageBitmap(null);

			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.INVISIBLE);

			holder.logoIcon.setText(R.string.media_type_excel_icn);

			if (msg.summary.isEmpty() == false) {
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
			} else {
				holder.logoIcon.setTextColor(Color.GRAY);
			}
		} 
		else if ((msg.state == 9)) { // powerpoint
					    
			holder.logoImage.setImageBitmap(null);

			holder.logoIcon.setVisibility(View.VISIBLE);
			holder.logoImage.setVisibility(View.INVISIBLE);

			holder.logoIcon.setText(R.string.media_type_powerpoint_icn);

			if (msg.summary.isEmpty() == false) {
				holder.logoIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
			} else {
				holder.logoIcon.setTextColor(Color.GRAY);
			}
		} 
		else { // text
			// Every other state, including text messages, shows the nomedia placeholder image.
			holder.logoImage.setVisibility(View.VISIBLE);
			holder.logoIcon.setVisibility(View.INVISIBLE);
			holder.logoImage.setImageResource(R.drawable.nomedia);
		}

		// Clears the margins so a reused row that was slid open is drawn closed.
		RelativeLayout.LayoutParams rowLP = (RelativeLayout.LayoutParams) holder.visibleRow.getLayoutParams();
		
		rowLP.rightMargin = 0;
		rowLP.leftMargin = 0;

		holder.visibleRow.setLayoutParams(rowLP);

        // TouchListener holds for swiping events
		
		holder.rootView.setOnTouchListener(null); // since we re-using rows in the list
		// Attaches the listener that updateSwipe just bound for this row's key.
		holder.rootView.setOnTouchListener(swipeListeners.get(holder.rowPosition.getText().toString()));

		// Category 1 means bookmarked: the filled icon, the unbookmark label and a visible badge.
		// Otherwise the outline icon and the bookmark label show, and the badge is hidden. Braced
		// text is icon markup read by IconTextView.
		if (msg.category == 1) {
			holder.bookmarkIcon.setText("{fa-bookmark}");
			holder.bookmarkTitle.setText(context.getResources().getString(R.string.unbookmark));
			
			holder.bookmarkBadge.setVisibility(View.VISIBLE);
			
		} else {
			holder.bookmarkIcon.setText("{fa-bookmark-o}");
			
			holder.bookmarkBadge.setVisibility(View.INVISIBLE);
			
			holder.bookmarkTitle.setText(context.getResources().getString(R.string.bookmark));
		}

		holder.deleteTitle.setTextColor(Color.DKGRAY);
		holder.deleteTitle.setText(context.getResources().getString(R.string.delete));

		// replyCount 0 and 4 hide the whole chat preview. Values 1 and 2 show it, with the status
		// icon, unread count and delivery text shown only when extraE is 1 or the view is
		// privileged.
		switch (msg.replyCount) {
		case 0:
		case 4:
			holder.chatIcon.setVisibility(View.GONE); 
			holder.chatMessage.setVisibility(View.GONE);
			holder.chatDeliveryStatus.setVisibility(View.GONE);

			holder.chatStatusIcon.setVisibility(View.GONE);

			holder.chatUnreadCount.setVisibility(View.INVISIBLE);
			break;
		case 2:
		case 1:
			holder.chatIcon.setVisibility(View.GONE); 
			
            if(this.items.get(currentPosition).extraE == 1 || privileged==true)
			{	
			holder.chatStatusIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.chatStatusIcon.setVisibility(View.GONE);
				
			}
		
			// A positive shareCount is shown as the unread count.
			if (msg.shareCount > 0) {
				if(this.items.get(currentPosition).extraE == 1 || privileged==true)
				{	
				holder.chatUnreadCount.setVisibility(View.VISIBLE);
				holder.chatUnreadCount.setText(Integer.toString(msg.shareCount));
				}
				else
				{
				   holder.chatUnreadCount.setVisibility(View.INVISIBLE);
					
				}
			} 
			else {
				holder.chatStatusIcon.setTextColor(Color.GRAY);
				holder.chatUnreadCount.setVisibility(View.INVISIBLE);
			}

			holder.chatMessage.setVisibility(View.VISIBLE);
			holder.chatMessage.setText("");
			
			if(this.items.get(currentPosition).extraE == 1 || privileged==true)
			{	
                holder.chatDeliveryStatus.setVisibility(View.VISIBLE);
                String strStatus = context.getString(R.string.no_chat);
                holder.chatDeliveryStatus.setText(strStatus);
            }
			else
			{
				holder.chatDeliveryStatus.setVisibility(View.GONE);
			}
			
			// A nonzero lastActivity picks the commenting icon, and zero picks the plain comment
			// icon.
			if(msg.lastActivity!=0)
			{
				holder.chatStatusIcon.setText("{fa-commenting-o}");
			}
			else
			{
				holder.chatStatusIcon.setText("{fa-comment-o}");
			}

			if (msg.viewCount == 1) {
				holder.chatIcon.setTextColor(Color.parseColor("#66000000"));
			}
			else
			{
				holder.chatIcon.setTextColor(Color.parseColor("#FFCC0000"));
			}
			
		break;
        }
        
        
		// Builds the last-message preview. flagCount 0 shows contentType as text, and 1 to 4 give
		// a media label. Example: weight 0, sender "X Y", flagCount 1 gives "X: {fa-camera}
		// Image".
		if(msg.contentType != null || msg.flagCount != 0){
			if(this.items.get(currentPosition).extraE == 1 || privileged==true)
			{	
			    holder.chatStatusIcon.setVisibility(View.VISIBLE);
			}
			else
			{
			    holder.chatStatusIcon.setVisibility(View.GONE);				
			}
			
			holder.chatMessage.setVisibility(View.VISIBLE);
			
			if(this.items.get(currentPosition).extraE == 1 || privileged==true)
			{	
			    holder.chatDeliveryStatus.setVisibility(View.VISIBLE);
			}

			holder.chatIcon.setVisibility(View.GONE);

			holder.chatMessage.setText("");
			String strStatus = "";
			switch(msg.flagCount){
				case 0:
					if(msg.contentType != null){
						holder.chatMessage.setText(msg.contentType);
					}
					break;
					
				case 1:
					strStatus = "{fa-camera} Image";
					break;
				case 2:
					strStatus = "{fa-video-camera} Video";
					break;
				case 3:
					strStatus = "{fa-headphones} Audio";
					break;
				case 4:
					strStatus = "{fa-file-pdf-o} Pdf";
					break;
			}
			
			// weight 1 marks the current user's own message. Its version picks a tick: 0
			// hourglass, 1 gray check, 2 green check, 3 red check, 4 green double check.
			if(msg.weight == 1){
				switch(msg.version){
				 	case 1:
				 		strStatus = "{mdi-check #66000000 20dp} " + strStatus;
				 		break;
				 	case 2:
				 		strStatus = "{mdi-check #00EE00 20dp} " + strStatus;
				 		break;
				 	case 3:
				 		strStatus = "{mdi-check @color/red 20dp} " + strStatus;
				 		break;
				 	case 4:
				 		strStatus = "{mdi-check-all #00EE00 20dp} " + strStatus;
				 		break;
				 	case 0:
				 		strStatus = "{fa-hourglass-half #66000000 12dp}  " + strStatus;
				 		break;
				}
			}
			
			if(msg.weight == 1){
				strStatus = "me: " + strStatus;
			}else{
				if(msg.sender != null){
					// Only the first space-separated word of the sender is shown.
					String[] name = msg.sender.split(" ");
					strStatus = name[0] + ": " + strStatus;		
				}
			}
			
			// Any exception from setting the icon markup is ignored, so binding continues.
			try{
				holder.chatDeliveryStatus.setText(strStatus);
			}catch(Exception ex){
			}

			
			// With no unread shares the status icon is gray. Otherwise it uses the unread chat
			// color.
			if (msg.shareCount == 0) {
				holder.chatStatusIcon.setTypeface(iconTypeface);
			
				holder.chatStatusIcon.setTextColor(Color.GRAY);
				
				 holder.chatMessage.setTypeface(null, Typeface.NORMAL);
			} 
			else {
				holder.chatMessage.setTypeface(null, Typeface.NORMAL);
				holder.chatStatusIcon.setTypeface(iconTypeface);
				holder.chatStatusIcon.setTextColor(context.getResources().getColor(R.color.adapter_chat_unread));
				}
		}
		
		// With sumFlag 0, a message with a form shows "By " plus senderRole in bold, or empty text
		// when senderName is empty. With no form, kcCount 0 keeps the text normal and any other
		// kcCount blanks it in bold. With any other sumFlag, a nonzero kcCount shows the
		// highlighted description in bold.
		if(msg.sumFlag == 0){
			
		    if(msg.formId !=0)
		    {
			   holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
		       if(msg.senderName.isEmpty())
		       {
		    	   holder.messageSummary.setText(""); 
		       }
		       else
		       {
		    	   holder.messageSummary.setText("By "+msg.senderRole);
		       }
		    }
		    else
		      if(msg.kcCount==0){
			    holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.NORMAL);
		      }
			  else
			  {
				  holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
				  holder.messageSummary.setText(""); 
			  }
		}
		else
		{
			if(msg.kcCount!=0){
				holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
				holder.messageSummary.setText(highlightMatches(msg.description));
			}
		}
		
		// A string resource switches the summary line for the whole app, and only the value "1"
		// shows it.
		if(context.getResources().getString(R.string.show_kast_summary).equals("1"))
			 holder.messageSummary.setVisibility(View.VISIBLE);
		else
			 holder.messageSummary.setVisibility(View.GONE);

		// Only rowCount 1 is deletable. Any other value disables the delete icon and shows the
		// can't-delete label.
		if (msg.rowCount != 1) {
			holder.deleteIcon.setEnabled(false);
			holder.deleteIcon.setText(R.string.cant_delete_icn);
			holder.deleteTitle.setText(R.string.cant_deleted);
			holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			holder.deleteIcon.setEnabled(true);
			holder.deleteIcon.setText(R.string.delete_icn);
			holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.menublue));
			holder.deleteTitle.setText(R.string.delete);
		}
	}

	/**
	 * Records a checkbox change under the message id narrowed to int, the same key bindRow and
	 * selectAll use.
	 */
	public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		public long kastId;

		public CheckedChangeListener(long kastId) {
			this.kastId = kastId;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			checkedStates.put((int)this.kastId, (!isChecked) ? 0 : 1);
		}
	}
	
	/**
	 * Tracks one horizontal drag on a row, in pixels. distance is downX minus the current x, so it
	 * is positive when the finger moves toward smaller x (swipeState 1) and negative the other way
	 * (swipeState 2). Rows follow the finger from 25 to 400 px. Past 200 the gesture stops
	 * counting as a tap. Between 240 and 370 the hidden panel is armed, and past 370 the action
	 * fires.
	 */
	public class SwipeTouchListener implements View.OnTouchListener {
		final KastAdapter kastAdapter = KastAdapter.this;
		
		public long kastId;
		public long groupId;
		public boolean selectable = false;
		public int leftActionEnabled = 1; 

		/**
		 * selectable is true only when category is 1. leftActionEnabled comes from rowCount and
		 * gates the left panel.
		 */
		public SwipeTouchListener(KastViewHolder holder, long kastId, long groupId, int selectable, int leftActionEnabled) {
			this.holder = holder;
			this.kastId = kastId;
			this.groupId = groupId;
			this.selectable = (selectable == 1);
			this.leftActionEnabled = leftActionEnabled;
		}

		private float downX;
		private float lastX;
		
		/**
		 * Set when a drag passes 370 px. The next closeRow then reloads the list.
		 */
		boolean fullyOpened = false;
		
		int swipeState = 0; // 0 - none
		                      // 1 - Right
		                      // 2 - Left
		KastViewHolder holder;
		
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			
			// Only down, move and up are handled. Any other action returns true except cancel.
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = motionEvent.getX();
					// Returning true on down is what makes the view receive the following move and
					// up events.
					return true;
				}
		
				case MotionEvent.ACTION_MOVE: {
					lastX = motionEvent.getX();
					// Example: down at x 300, now at 100, gives distance 200. That sets swipeState
					// 1 and shifts the row by 200 px.
					float distance = downX - lastX;
					
					if (distance > 0) { // right
						if (swipeState == 0) // none
							swipeState = 1;
						
						// The first direction locks swipeState. Moving more than 25 px the
						// opposite way calls closeRow, which resets the state so the next move can
						// choose again.
						if (swipeState == 1) {
							
							if (distance >= 25 && distance <= 400)
							{
							
									 if (!this.intercepting) 
									 {
										// we want requestDisallowInterceptTouchEvent not to be called again!
									    listView.requestDisallowInterceptTouchEvent(true);
									    
									    this.intercepting = true;
									 }
									 // Privileged rows never slide, though the ListView is still
									 // told not to intercept.
									 if(privileged==false)
										moveRow((int) distance, true);
							}
						} else {
							if (Math.abs(distance) > 25) {
								closeRow();
							}
						}
						
					} else if(distance < 0) { // left
						if (swipeState == 0) // none
							swipeState = 2;
						
						if (swipeState == 1) {
							if (Math.abs(distance) > 25) {
								closeRow();
							}
						} else {
							if (Math.abs(distance) >= 25 && Math.abs(distance) <= 400)
							{
								if (!this.intercepting) 
								{
									// we want requestDisallowInterceptTouchEvent not to be called again!
								    listView.requestDisallowInterceptTouchEvent(true);
								    this.intercepting = true;
								}
								if(privileged==false)
								moveRow((int) Math.abs(distance), false);
							}
						}
					}
					
					return true;
				}
		
				case MotionEvent.ACTION_UP: {
					lastX = motionEvent.getX();
					float distance = downX - lastX;

					// A release near the start point counts as a tap only if the drag never
					// reached 200 px.
					if (Math.abs(distance) < 25 && !thresholdReached) {
						// treat as a click when the finger barely moved and no swipe threshold was reached
						performAction();
						return false;
					}

					// A release more than 200 px in the locked direction snaps the row to a
					// 200-pixel offset on that side. If the row was already fully opened, it
					// closes instead. Shorter releases, or releases in the other direction, close
					// the row.
					if (distance > 0) { // right
						if (swipeState == 1) {
							if (distance >= 200) {
								if(fullyOpened)
					        		closeRow();
								else
									if(privileged==false)
							        moveRow(200, true);
							} else {
								closeRow();
							}
						} else {
							closeRow();
						}
					} else { // left
						if (swipeState == 1) {
							closeRow();
						} else {
							if (Math.abs(distance) >= 200) {
								if(fullyOpened)
					        		closeRow();
								else
									if(privileged==false)
							        moveRow(-200, true);
							} else {
								closeRow();
							}
						}
					}


                    // Gives touch handling back to the ListView after every release that is not a
                    // tap.
                    listView.requestDisallowInterceptTouchEvent(false);
                    this.intercepting = false;
                    
					return true;
				}
			}
			
			return motionEvent.getAction() != MotionEvent.ACTION_CANCEL;
		}

		/**
		 * Clears the margins, the threshold and both hidden panels' clicks and backgrounds. If the
		 * row had been fully opened, it also reloads messages for this row's group, or for 0 when
		 * showAll is set.
		 */
		final void closeRow() {
			
			swipeState = 0;
			
			View visibleRowView = holder.visibleRow;

			RelativeLayout.LayoutParams rowLP = (RelativeLayout.LayoutParams) visibleRowView.getLayoutParams();
			rowLP.rightMargin = 0;
			rowLP.leftMargin = 0;

			visibleRowView.setLayoutParams(rowLP);

			thresholdReached = false;
			
			View hiddenRowRight = holder.hiddenRowRight;
			
			hiddenRowRight.setBackgroundResource(0);
			hiddenRowRight.setOnClickListener(null);
			hiddenRowRight.setClickable(false);
			
			View hiddenRowLeft = holder.hiddenRowLeft;
			
			hiddenRowLeft.setBackgroundResource(0);
			hiddenRowLeft.setOnClickListener(null);
			hiddenRowLeft.setClickable(false);

			if(fullyOpened){
				// refresh list
				ArrayList<Message2> msgs;
				MessageLoader loader = new MessageLoader(context);
				if(!showAll) {
					msgs = loader.loadMessages(groupId, highlightText);
				}
				else
				{
					msgs = loader.loadMessages(0, highlightText);
				}

				// The reloaded list replaces items as loaded, without going through compare.
				items = msgs;
			
				self.notifyDataSetChanged();
			}
			
			fullyOpened = false;
		}
		
		/**
		 * Called when a reused row shows another message, so the later touch actions use the new
		 * ids.
		 */
		public void bind(KastViewHolder holder, long kastId, long groupId, int selectable, int leftActionEnabled) {
			this.holder = holder;
			this.kastId = kastId;
			this.groupId = groupId;
			this.selectable = (selectable == 1);
			this.leftActionEnabled = leftActionEnabled;
		}
		
		/**
		 * Setting mirrored margins shifts the visible layer sideways. Example: distance 300 to the
		 * right gives rightMargin 300 and leftMargin -300. Since 300 lies between 240 and 370,
		 * this arms the right panel.
		 */
		private void moveRow(int distance, boolean isRight) {
			
			View visibleRowView = holder.visibleRow;

			RelativeLayout.LayoutParams rowLP = (RelativeLayout.LayoutParams) visibleRowView.getLayoutParams();
			
			if (isRight) {
			     rowLP.rightMargin = distance;
				 rowLP.leftMargin = -distance;
			} 
			else {
				rowLP.rightMargin = -distance;
				rowLP.leftMargin = distance;
			}
			
			visibleRowView.setLayoutParams(rowLP);

			// enable the hidden row actions while the distance is between 240 and 370
			if (distance > 240 && distance < 370) {
				// The right panel is always armed. The left panel is armed only when
				// leftActionEnabled is 1, and then each move in range also vibrates for 2 ms.
				if (isRight) {
					View hiddenRowRight = holder.hiddenRowRight;
					hiddenRowRight.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue);
					hiddenRowRight.setClickable(true);
					
					hiddenRowRight.setOnClickListener(new RightActionListener(this));
				} else if(leftActionEnabled == 1) {
					
					View hiddenRowLeft = holder.hiddenRowLeft;
					hiddenRowLeft.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue);
					
					Vibrator vibrate = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
					vibrate.vibrate(2); 
					
					hiddenRowLeft.setClickable(true);
					hiddenRowLeft.setOnClickListener(new LeftActionListener(this));
				}
				else
				{
					View hiddenRowLeft = holder.hiddenRowLeft;
					hiddenRowLeft.setClickable(false);
					hiddenRowLeft.setOnClickListener(null);
				}
			}
			
			// The fullyOpened guard fires the action once per opening. Posting through a Handler
			// on the touch thread's Looper runs it after the current touch event.
			if (distance > 370 && fullyOpened == false) {
		        fullyOpened = true;
				
				Handler handler = new Handler();
				handler.post(new MessageActionTask(this, isRight));
			}

			// This flag stops the release from counting as a tap, even if the finger comes back
			// near where it started.
			if (distance >= 200) {
				thresholdReached = true;
			}
		}

		private boolean thresholdReached = false;
		private boolean intercepting=false;
		
		/**
		 * Privileged views open through webStore. Otherwise showAll uses groupNavigator and any
		 * other case uses kastNavigator, so the matching field must be set.
		 */
		private void performAction(){

			if(showAll){
				if(privileged==true)
				{
					webStore.openKast(this.kastId,this.groupId);
				}
				else
				
				    groupNavigator.openKast(this.kastId,this.groupId);
			}
			else
			{
				
				if(privileged==true)
					webStore.openKast(this.kastId,this.groupId);
				else
					kastNavigator.openKast(this.kastId,this.groupId);
			
			}
		}
	}

	/**
	 * Must be set before any swipe reaches the move step, because the listener calls it to stop
	 * the list intercepting touches.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * Clears every choice, then marks only messages with rowCount 1. It does not notify, so
	 * visible checkboxes update on the next bind.
	 */
	public void selectAll(boolean selected){
		checkedStates.clear();
		for(Message2 msg : items){
			// Only consider items which user can select
			if(msg.rowCount == 1){
				checkedStates.put((int)msg.messageId, (!selected) ? 0 : 1);
			}
		}
	}
	
	/**
	 * From Honeycomb on, the task runs on the thread pool instead of the serial default executor.
	 */
	public void deleteSelected(){
		DeleteKastsTask deleteKasts = new DeleteKastsTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			deleteKasts.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			deleteKasts.execute();
		}
	}
	
	private class DeleteKastsTask extends AsyncTask<Void, Integer, Void> {
		/**
		 * Created when the task is constructed, on the thread that calls deleteSelected.
		 */
		ProgressDialog progressDialog = new ProgressDialog(context);
		@Override
		protected Void doInBackground(Void... params) {
			
			// Iterates a clone so checkbox changes on the UI thread during the loop do not alter
			// the entries being walked.
			SparseArray<Integer> checkedStatesClone = checkedStates.clone();
			for ( int i = 0; i < checkedStatesClone.size(); i++) {
				int kastId = checkedStatesClone.keyAt(i);
				Integer intval = (Integer) checkedStatesClone.get(kastId);
				// Only entries marked 1 are deleted. A successful delete also removes the
				// message's cached .png and pv.png files under filesDir/LK/channelId.
				if(intval==1)
				{
					boolean myvar = database.deleteMessage(kastId, channelId, true);
					
					if(myvar)
					{
						// Publishes the loop index over all entries, checked or not. Example:
						// entries {5:0, 9:1} publish 1 when 9 is deleted, which shows "1 of 2".
						publishProgress(i);
										
						String thrdId = Long.toString(channelId);
						   
						String msgId = Integer.toString(kastId);
						   
						try
						{
							   File filenoext = new File(filesDir + "/LK/" + thrdId + "/" + msgId + ".png");
						       if (filenoext.exists() == true) {
						    	   filenoext.delete();
						       }
						       
						       filenoext = new File(filesDir + "/LK/" + thrdId + "/" + msgId + "pv.png");
						       if (filenoext.exists() == true) {
						    	   filenoext.delete();
						       }
						 }
						 catch(Exception ex)
						 {
							 // A failure while removing a file is ignored, so the remaining
							 // messages are still deleted.
							 ex.getMessage();
						 }
					}
			   } 
			} 
			
			return null;
		}
		
		/**
		 * Runs on the UI thread before the background work. The dialog cannot be dismissed by the
		 * user while messages are deleted.
		 */
		protected void onPreExecute() {
			progressDialog.setMessage("Deleting Kasts...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			
			super.onPreExecute();
		}
		
		protected void onProgressUpdate(Integer... intArray) {
	     	super.onProgressUpdate(intArray);
				
		    // update UI components
		    String x = intArray[0] +" of "+checkedStates.size();
		    progressDialog.setMessage("Deleting Kasts..." + x);
		}
		
		/**
		 * Runs on the UI thread. It reloads this channel's messages into the adapter, updates the
		 * channel and closes the dialog.
		 */
		protected void onPostExecute(Void v) {
			MessageLoader loader = new MessageLoader(context);
			ArrayList<Message2> msgs = loader.loadMessages(channelId, highlightText);
			self.items = msgs;
			self.notifyDataSetChanged();
			database.updateChannel(channelId);
			 
			if (progressDialog!=null && progressDialog.isShowing()) {           
				progressDialog.dismiss();
		    }
		}
	 }
	
	/**
	 * Holds the views looked up once per inflated row. rootView is the inflated row that receives
	 * the swipe listener.
	 */
	public static class KastViewHolder {
		View rootView;
		View visibleRow;
		View hiddenRowRight;
		IconTextView bookmarkIcon;
		TextView bookmarkTitle;
		
		View hiddenRowLeft;
		IconTextView deleteIcon;
		TextView deleteTitle;
		CheckBox selectCheckBox;
		ImageView logoImage;
		
		View videoBackground;
		IconTextView videoIcon;
		
		IconTextView logoIcon;
		TextView messageTitle;
		IconTextView bookmarkBadge;
		TextView channelStatus;
		TextView messageType;
		TextView messageSummary;
		IconTextView chatIcon;
		TextView chatUnreadCount;
		TextView hoursAgo;
		/**
		 * Its text is the row's creation number, which is the key into swipeListeners.
		 */
		TextView rowPosition;//tag
		TextView draftLabel;
		IconTextView chatStatusIcon;
		TextView chatMessage;
		IconTextView chatDeliveryStatus;
		
		KastViewHolder(View view) {
			rootView = view;
		}
	}
}
