/*
 * Feeds a ListView with Message2 rows. It turns each message's numeric fields into labels, icons,
 * thumbnails and chat previews, and lets the user swipe a row sideways, open it with a tap, or
 * select rows for a background batch delete. The list arrives through the constructor, setItems or
 * appendItems; the constructor and setItems sort it newest first with the adapter's own compare
 * when AppSettings.appTheme is 0. getView inflates or recycles a row, caches its child views in a
 * ViewHolder tag and calls bindRow, which fills every view and attaches the row's
 * SwipeTouchListener from touchListeners. checkedStates is shared by the selection checkboxes,
 * setAllChecked and DeleteKastsTask, and setListView plus the opener matching isWebStore and
 * isStoreView must be set before the first swipe or tap.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.feed.KastActionStatus;
import app.feed.Message2;
import app.kast.ui.KastInboxFragment;
import app.kast.ui.KastInboxFragment2;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.WebStoreActivity;
import com.lanlatro.ufaconnect.core.LKApp;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.MessageLoader;
import com.lanlatro.ufaconnect.views.CustomImageView;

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
import com.lanlatro.ufaconnect.core.DataStore;

/**
 * The adapter passes itself to Collections.sort as the Comparator, so compare below decides list
 * order.
 */
public class InboxAdapter extends BaseAdapter implements Comparator<Message2> {
    /**
     * Assigned twice in the constructor, and the value from the application object replaces the
     * AppContext one. bindRow uses it for the time text and for the network check before remote
     * thumbnail loads.
     */
    public DataStore appConfig;
    public Context context;
    /**
     * Holds the list given to the constructor and is never reassigned, so after setItems or a
     * reload it still points at that first list. appendItems grows it only while items is the same
     * object. buildSections reads this list.
     */
    private ArrayList<Message2> allItems;
    private ArrayList<Message2> items;
    /**
     * Maps a section key (an upper-cased first character of url, or "#") to the index of the first
     * item in allItems with that key; null until buildSections runs.
     */
    private HashMap<String, Integer> sectionIndexes;
    /**
     * The keys of sectionIndexes in natural String order, so "#" and "$" sort before the letters.
     */
    private String[] sectionLetters;
    /**
     * A one-character key keeps its own section when indexOf finds it anywhere in this string, so
     * besides A to Z a leading "$" also keeps its own key instead of becoming "#".
     */
    final String sectionChars;
    public Typeface iconTypeface;
    com.lanlatro.ufaconnect.core.MessageSender kastSender;
    com.lanlatro.ufaconnect.utils.MediaHelper mediaHelper;
    public String searchText;
    public String filesDir;
    private  boolean isWebStore;
    private  boolean isStoreView;
    /**
     * Same object as this; inner classes use it to replace items and notify after a reload.
     */
    private  InboxAdapter self;
    /**
     * Message id narrowed to int, mapped to 1 for checked and 0 for unchecked; absent ids read as
     * unchecked through the default used in bindRow.
     */
    private SparseArray<Integer> checkedStates;
    private ListView listView;
    /**
     * Fetched from kastSender for kastId in the constructor and passed to getActionStatus for
     * survey labels.
     */
    private long userId;
    /**
     * Identifies the list being shown: DeleteKastsTask deletes under it, names the cache folder
     * with it and reloads by it.
     */
    long kastId ;
    /**
     * Counts inflated rows only, never recycled ones, so each inflated row gets a unique label
     * "1", "2" and so on, which keys its swipe listener.
     */
    private int rowCounter;
    /**
     * Read in bindRow, so a change shows only after the rows are rebound, for example through
     * notifyDataSetChanged.
     */
    public boolean selectionMode;
    /**
     * Each opener is null after construction; onTap calls one of them, chosen by isWebStore and
     * isStoreView, without a null check.
     */
    public KastInboxFragment chatOpener;
    public WebStoreActivity webStoreActivity;
    public KastInboxFragment2 kastOpener;


    /**
     * Caches the child views of one inflated row so rebinds skip findViewById; getView stores it
     * as the row's tag and reads it back from recycled rows.
     */
    public static class ViewHolder {
        View itemView;
        View rowVisible;
        View rowHiddenRight;
        View rowHiddenLeft;
        TextView channelRedStatus;
        CustomImageView logoImage;
        View videoBackground;
        IconTextView bookmarkIcon;
        TextView bookmarkTitle;
        IconTextView deleteIcon;
        TextView deleteTitle;
        View videoContainer;
        IconTextView videoIcon;
        IconTextView logoIcon;
        TextView hoursAgo;
        IconTextView bookmarkIndicator;
        TextView messageType;
        TextView messageTitle;
        TextView messageSummary;
        TextView chatMessage;
        TextView draftLabel;
        TextView chatUnreadCount;
        IconTextView chatStatusIcon;
        IconTextView chatIcon;
        IconTextView chatDeliveryStatus;
        CheckBox markedCheck;
        /**
         * Holds the row's creation number as text; bindRow and updateSwipe read it as the
         * touchListeners key, so a recycled row keeps the same listener across messages.
         */
        TextView rowPosition;

        ViewHolder(View view) {
            itemView = view;
        }
    }

    /**
     * Keeps the caller's list by reference as both items and allItems. When AppSettings.appTheme
     * is 0 it sorts that list in place, so the caller sees the new order. force becomes the
     * initial search text for highlighting and reloads.
     */
    public InboxAdapter(Context c, ArrayList<Message2> items, long kastId, String force, boolean isWebStore, boolean isStoreView) {

        appConfig = com.lanlatro.ufaconnect.core.basecore.AppContext.instance.coreManager;
        this.selectionMode=false;
        chatOpener=null;
        kastOpener=null;
        webStoreActivity=null;
        self=this;
        checkedStates = new SparseArray<Integer>();
        userId = 0;
        rowCounter =0;
        sectionChars="ABCDEFGHIJKLMNOPQRSTUVWXYZ$NON$";
        // Must exist before the first getView, since bindRow reads and fills it.
        touchListeners = new HashMap<String, SwipeTouchListener>();

        this.searchText = force;
        this.items = items;
        allItems = items;
        if (com.lanlatro.ufaconnect.core.basecore.AppSettings.appTheme == 0 && this.items != null) {
            Collections.sort(this.items, this);
        }


        this.context = c;
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        mediaHelper = new com.lanlatro.ufaconnect.utils.MediaHelper(context);
        kastSender = new com.lanlatro.ufaconnect.core.MessageSender(context);
        filesDir = context.getFilesDir().toString();
        // Overwrites the value set from AppContext at the top of the constructor.
        appConfig = ((LKApp) context.getApplicationContext()).coreManager;
        this.kastId = kastId;
        this.isWebStore = isWebStore;
        // Runs after kastId is assigned because the lookup is keyed by it.
        userId = kastSender.getUserId(this.kastId);
        this.isStoreView = isStoreView;
    }

    // One swipe listener per row, keyed by the row's position label.
    private Map<String, SwipeTouchListener> touchListeners;

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return items == null ? 0 : items.size();
    }

    /**
     * Rebuilds the section index from allItems. For urls "banana", "apple" and "9x" in that order
     * it records B at 0, A at 1 and # at 2, then sorts the keys to "#", "A", "B". A null or empty
     * url throws out of the loop, leaving sectionIndexes partly filled and sectionLetters null;
     * appendItems swallows that exception.
     */
    private void buildSections() {
        sectionIndexes = null;
        sectionLetters = null;

        if (allItems == null) {
            return;
        }

        sectionIndexes = new HashMap<String, Integer>();
        int size = allItems.size();

        for (int x = 0; x < size; x++) {
            // Only the first character decides the section; toUpperCase makes "apple" and "Apple"
            // share key "A".
            String s = allItems.get(x).url.substring(0, 1).toUpperCase();
            if (sectionChars.indexOf(s) == -1) {
                s = "#";
            }

            // Keeping the first index seen means each key points at the earliest matching row in
            // allItems order.
            if (!sectionIndexes.keySet().contains(s)) {
                sectionIndexes.put(s, x);
            }
        }

        Set<String> sectionLetterSet = sectionIndexes.keySet();
        ArrayList<String> sectionList =
                new ArrayList<String>(sectionLetterSet);
        Collections.sort(sectionList);
        sectionLetters = new String[sectionList.size()];
        sectionList.toArray(sectionLetters);
    }

    @Override
    public Object getItem(int index) {
        // An index past the end gives null rather than an exception; a negative index still throws
        // from ArrayList.get.
        if (index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    @Override
    public long getItemId(int arg) {
        // Uses the message id as the row id.
        return items.get(arg).messageId;
    }

    /**
     * Orders newest first, using subject as the timestamp when it is present and createdOn
     * otherwise. Both are parsed as "yyyy-MM-dd HH:mm:ss" in UTC. Messages whose date fails to
     * parse sort after all dated ones and count as equal to each other. Two identical dates
     * return 0.
     */
    public int compare(Message2 message1, Message2 message2) {
        Date messageDate1,messageDate2;
        // A non-null subject wins even if it is not a date: it then parses to null and the message
        // sorts last, whatever createdOn holds.
        if (message1.subject != null) {
            messageDate1 = parseDate(message1.subject);
        }
        else {
            messageDate1 = parseDate(message1.createdOn);
        }

        if (message2.subject != null){
            messageDate2 = parseDate(message2.subject);
        }
        else {
            messageDate2 = parseDate(message2.createdOn);
        }
        if (messageDate1 == null) return messageDate2 == null ? 0 : 1;
        if (messageDate2 == null) return -1;
        // Comparing the second date to the first reverses natural order, so the later date comes
        // first; a message from a later day passed as message1 gets a negative result.
        return messageDate2.compareTo(messageDate1);
    }

    /**
     * Replaces items without touching allItems or the sections and without calling
     * notifyDataSetChanged, so the visible list changes only when the caller notifies.
     */
    public void setItems(ArrayList<Message2> items) {
        this.items = items;
        if (com.lanlatro.ufaconnect.core.basecore.AppSettings.appTheme == 0 && this.items != null) {
            Collections.sort(this.items, this);
        }
    }

    /**
     * Adds newItems to the end without re-sorting. With no current list, newItems becomes the
     * list, null included. With a current list, a null newItems sets items to null, which getCount
     * and isEmpty treat as empty. searchText is replaced in every case.
     */
    public void appendItems(ArrayList<Message2> newItems, String force) {
        if (this.items == null) {
            this.items = newItems;
        }
        else {
            if (newItems != null) {
                // While items is still the constructor's list this also grows allItems, so
                // buildSections sees the new rows.
                this.items.addAll(newItems);
            }
            else{
                this.items = null;
            }
        }
        this.searchText = force;

        // Sections are rebuilt and the view notified only for a non-empty batch, so passing null
        // or an empty list clears or keeps the data without refreshing the ListView.
        if (newItems != null && !newItems.isEmpty()) {
            try {
                buildSections();
            } catch (Exception e) {
            }
        }

        if (newItems != null && !newItems.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean isEmpty() {
        if (this.items == null) return true;
        return this.items.isEmpty();
    }

    /**
     * Returns null for null or malformed input rather than throwing; compare sorts those last.
     */
    private Date parseDate(String streamDate) {
        Date createdDate = null;
        // A new formatter per call keeps formatter state from being shared between calls.
        SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Fixed to UTC so the parsed instant does not depend on the device time zone.
            form.setTimeZone(TimeZone.getTimeZone("UTC"));
            // A null or non-matching string throws inside the try and leaves createdDate null.
            createdDate = form.parse(streamDate);
        } catch (Exception e) {
        }
        return createdDate;
    }

    /**
     * Turns the HTML text into trimmed plain text and colors every case-insensitive occurrence of
     * searchText in it. Matching runs on the plain text, so markup in allText never matches and
     * the span offsets fit the string that is shown.
     */
    private SpannableString highlightSearch(String allText) {

        String html;

        // The one-argument Html.fromHtml is the only form before API 24; from API 24 the form with
        // a mode flag is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            html = Html.fromHtml(allText).toString().trim();
        } else {
            html = Html.fromHtml(allText, Html.FROM_HTML_MODE_COMPACT).toString().trim();
        }

        SpannableString output = new SpannableString(html);

        if (searchText == null || searchText.isEmpty()) {
            return output;
        }

        int i = -1;
        // Pattern.quote makes characters such as "." or "(" in the search text match literally.
        Matcher matcher = Pattern.compile(Pattern.quote(searchText), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(html);
        while (true) {
            // Searching again from one past the previous start finds overlapping hits: "aa" in
            // "aaa" matches at 0 and at 1, and both get colored.
            i = matcher.find(i + 1) ? matcher.start() : -1;

            if (i == -1) return output;
            ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(50, 0x90, 0xc8));
            // The span length comes from searchText, not from the matched region.
            output.setSpan(fcs, i, i + searchText.length(), 0);

        }
    }

    /**
     * Keeps one listener per row label: the first bind creates it, and later binds of the recycled
     * row point it at the new message. threadId is passed as the owner, category as the open flag
     * and rowCount as the swipe mode. bind leaves the listener's gesture state as it was.
     */
    private void updateSwipe(String title, Message2 kast, ViewHolder holder) {
        SwipeTouchListener listener = touchListeners.get(title);
        if (listener == null) {
            listener = new SwipeTouchListener(holder, kast.messageId, kast.threadId, kast.category, kast.rowCount);
            touchListeners.put(title, listener);
         }
        else{
            listener.bind(holder,kast.messageId, kast.threadId, kast.category, kast.rowCount );
        }
    }


    /**
     * Recycles convertView when given; otherwise inflates with attachToRoot false, since the
     * ListView attaches the row itself, and looks up each child view once.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        ViewHolder holder;
        final Message2 result = items.get(position);

        if(convertView ==null)
        {
            row = LayoutInflater.from(context).inflate(R.layout.social_inbox_view, parent, false);
            holder = new ViewHolder(row);

            holder.rowVisible = row.findViewById(R.id.ki_visiblerow);
            holder.rowHiddenRight = row.findViewById(R.id.ki_hiddenrow_right);
            holder.bookmarkIcon =  (IconTextView) row.findViewById(R.id.ki_dobookmark);
            holder.bookmarkTitle = (TextView) row.findViewById(R.id.ki_bmtitle);
            holder.rowHiddenLeft = row.findViewById(R.id.ki_hiddenrow_left);
            holder.deleteIcon = (IconTextView) row.findViewById(R.id.ki_dodelete);
            holder.deleteTitle = (TextView) row.findViewById(R.id.ki_deletetitle);
            holder.markedCheck = (CheckBox) row.findViewById(R.id.ki_is_marked_del);
            holder.logoImage = (CustomImageView) row.findViewById(R.id.ki_msgTypeLogo);
            holder.videoContainer = (View) row.findViewById(R.id.video_image_container);
            holder.videoBackground = row.findViewById(R.id.ki_videobg);
            holder.videoIcon = (IconTextView) row.findViewById(R.id.ki_videobg_icon);
            holder.logoIcon = (IconTextView) row.findViewById(R.id.ki_msgTypeLogo_fa);
            holder.messageTitle =  (TextView) row.findViewById(R.id.ki_msgtitle);
            holder.bookmarkIndicator = (IconTextView) row.findViewById(R.id.ki_bm);
            holder.channelRedStatus = (TextView) row.findViewById(R.id.ki_channelMsgRedStatus);
            holder.messageType =  (TextView) row.findViewById(R.id.ki_msgtype);
            holder.messageSummary =  (TextView) row.findViewById(R.id.ki_msgSummary);
            holder.chatIcon =  (IconTextView) row.findViewById(R.id.ki_chat);
            holder.chatUnreadCount =  (TextView) row.findViewById(R.id.ki_chatunreadcount);
            holder.hoursAgo =  (TextView) row.findViewById(R.id.ki_hrsago);
            holder.chatStatusIcon =  (IconTextView) row.findViewById(R.id.chat_sg_status_icn);
            holder.chatMessage =  (TextView) row.findViewById(R.id.chat_txt_msg);
            holder.chatDeliveryStatus =  (IconTextView) row.findViewById(R.id.chat_txt_msg_delvstatus);
            holder.draftLabel =  (TextView) row.findViewById(R.id.ki_saved_as_draft);

            // Incremented before the label is written, so the first inflated row is "1".
            rowCounter++;
            holder.rowPosition = (TextView) row.findViewById(R.id.rowpos);
            holder.rowPosition.setText(Integer.toString(rowCounter));
            // Set once per inflated row; bindRow does not set it again.
            holder.channelRedStatus.setTypeface(this.iconTypeface);
            row.setTag(holder);
        }
        else
        {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        bindRow(holder, result);
        return row;
    }

    private void bindRow(final ViewHolder holder, final Message2 kast) {
        // Binds the row's listener to this message first, so the listener attached near the end of
        // bindRow acts on the current message.
        updateSwipe(holder.rowPosition.getText().toString(), kast, holder);
        // Clears any filter left on the image from the row's earlier use.
        holder.logoImage.clearColorFilter();
        holder.logoIcon.setTypeface(this.iconTypeface);

        if (this.selectionMode) {
            holder.markedCheck.setButtonDrawable(R.drawable.radiobutton_s);
            holder.markedCheck.setVisibility(View.VISIBLE);
            // Removing the listener before setChecked keeps the recycled checkbox from writing the
            // new state under the previous message's id.
            holder.markedCheck.setOnCheckedChangeListener(null);

            // Unknown ids default to 0, so a row never toggled shows unchecked.
            holder.markedCheck.setChecked(this.checkedStates.get((int) kast.messageId, 0) == 1 ? true : false);
            holder.markedCheck.setOnCheckedChangeListener(new CheckChangeListener(kast.messageId));
            holder.markedCheck.setEnabled(true);

            // Rows with rowCount 0 are forced unchecked, disabled, left without a listener and
            // hidden while keeping their space. setAllChecked selects only rowCount 1, so rows
            // with higher counts can be ticked by hand but not by select-all.
            if (kast.rowCount == 0) {
                holder.markedCheck.setOnCheckedChangeListener(null);
                holder.markedCheck.setChecked(false);
                holder.markedCheck.setEnabled(false);
                holder.markedCheck.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.markedCheck.setVisibility(View.GONE);
        }

        holder.hoursAgo.setText(appConfig.formatMessageTime(kast.createdOn));


        // version 1 shows the draft label; the same field also picks the delivery icon in the chat
        // preview further down.
        if (kast.version == 1)
            holder.draftLabel.setVisibility(View.VISIBLE);
        else holder.draftLabel.setVisibility(View.GONE);


        // Sets a first value for the summary; the sumFlag, formId and kcCount checks near the end
        // of bindRow may replace it.
        if (isWebStore) {
            holder.messageSummary.setText(highlightSearch(kast.url));
        } else {
            holder.messageSummary.setText(highlightSearch(kast.description));
        }

        // Two app codes use a bold font resource for the title; all others take the bold style of
        // the default typeface.
        if (context.getString(R.string.config_appcode).equals("USTR") || context.getString(R.string.config_appcode).equals("USTE")) {
            Typeface typeFace = ResourcesCompat.getFont(context, R.font.segoeuibold);
            holder.messageTitle.setTypeface(typeFace);
        } else {
            holder.messageTitle.setTypeface(null, Typeface.BOLD);
        }

        // Unread coloring applies only outside the store view; store rows always show gray.
        if (kast.priority == 0 && !this.isStoreView) {
            holder.channelRedStatus.setTextColor(context.getResources().getColor(R.color.adapter_kast_unread));
        } else {
            holder.channelRedStatus.setTextColor(Color.GRAY);
        }

        // In the web store the title comes from kastSender by message and thread id, without
        // highlighting; otherwise url is shown with search highlighting.
        if (isWebStore) {
            String title = kastSender.getKastTitle(kast.messageId, kast.threadId);
            holder.messageTitle.setText(title);
        } else {
            holder.messageTitle.setText(highlightSearch(kast.url));
        }

        // -1 as an ARGB int is opaque white; resetting it here undoes the green or red text a
        // previous bind may have set through readCount.
        holder.messageType.setTextColor(-1);
        // Later checks can override what this switch sets: a non-zero extraA switches the label to
        // PAY, and readCount 1 to 3 replaces it again. For messageType 2 with extraA 5 and
        // readCount 0 the row shows PAY; with readCount 1 it shows the act or INFO text on green.
        // Other messageType values leave the label as the recycled row had it unless those checks
        // apply.
        switch (kast.messageType) {
            case 1: {
                holder.messageType.setVisibility(View.GONE);
                break;
            }
            case 3: {
                // The survey label appears only when the show_kast_type resource is "1".
                if (context.getResources().getString(R.string.show_kast_type).equals("1")) {
                    holder.messageType.setVisibility(View.VISIBLE);
                    holder.messageType.setText(R.string.survey);

                    KastActionStatus ksl = kastSender.getActionStatus(kast.authorId, userId);
                    // Green marks a survey whose status exists, is open, is active and is not yet
                    // answered; every other case, a missing status included, is black.
                    if (ksl != null && !ksl.closed && ksl.active) {
                        if (!ksl.answered) {
                            holder.messageType.setBackgroundResource(R.drawable.rounded_cornorgreen);
                        } else
                            holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                    } else
                        holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                    // Padding values are in pixels.
                    holder.messageType.setPadding(10, 2, 10, 2);
                } else
                    holder.messageType.setVisibility(View.GONE);
                break;
            }
            case 2: {
                holder.messageType.setVisibility(View.VISIBLE);
                holder.messageType.setText(R.string.POLL);
                // With pageIndex 0 the background depends only on pageSize, where 0 gives green;
                // otherwise sortOrder 1 gives a flashing blue label and any other value black.
                if (kast.pageIndex == 0) {
                    if (kast.pageSize == 0) {
                        holder.messageType.setBackgroundResource(R.drawable.rounded_cornorgreen);
                    } else {
                        holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                    }
                } else {

                    if (kast.sortOrder == 1) {
                        AnimationSet animation = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.flash);
                        holder.messageType.setAnimation(animation);
                        holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblue);
                    } else {
                        holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                    }
                }
                break;
            }

        }
        if (kast.extraA != 0) {
            holder.messageType.setVisibility(View.VISIBLE);
            holder.messageType.setText(R.string.PAY);
            holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
        }

        // In all three cases likeCount 0 picks the act text and any other value INFO. Only the
        // colors differ: 1 gives a green background, 2 green text on black, 3 red text on black.
        switch (kast.readCount) {
            case 1: {
                holder.messageType.setVisibility(View.VISIBLE);
                if (kast.likeCount == 0) {
                    holder.messageType.setText(R.string.act);
                } else
                    holder.messageType.setText(R.string.INFO);
                holder.messageType.setBackgroundResource(R.drawable.rounded_cornorgreen);
                break;
            }
            case 2: {
                holder.messageType.setVisibility(View.VISIBLE);
                if (kast.likeCount == 0) {
                    holder.messageType.setText(R.string.act);
                } else
                    holder.messageType.setText(R.string.INFO);

                holder.messageType.setTextColor(Color.GREEN);
                holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;
            }
            case 3: {
                holder.messageType.setVisibility(View.VISIBLE);
                if (kast.likeCount == 0) {
                    holder.messageType.setText(R.string.act);
                } else
                    holder.messageType.setText(R.string.INFO);
                holder.messageType.setTextColor(Color.RED);
                holder.messageType.setBackgroundResource(R.drawable.rounded_cornorblack);
                break;

            }
        }

        // Both video views start hidden on every bind, so a recycled row shows them only when the
        // state case below turns them on.
        holder.videoBackground.setVisibility(View.GONE);
        holder.videoContainer.setVisibility(View.GONE);
        // state 1 and 2 load a thumbnail into logoImage; 3, 4, 5, 7, 8 and 9 show an icon glyph in
        // logoIcon; any other value, 6 included, hides both.
        switch (kast.state) {
            case 1: {
                holder.videoContainer.setVisibility(View.VISIBLE);

                // The local cache is tried first, by threadId folder and the summary name. When
                // that misses, Glide loads title plus "pv", but only if the network is up. With
                // AWS configured the title must also contain the bucket name, or the invalid-image
                // icon is shown instead. A cache hit skips both remote branches.
                if (kast.visibility == 2) {
                    holder.logoIcon.setVisibility(View.INVISIBLE);
                    holder.logoImage.setVisibility(View.VISIBLE);
                    boolean found = false;
                    if (!kast.summary.isEmpty() )
                    {
                        found = mediaHelper.loadCachedImage(holder.logoImage, Long.toString(kast.threadId), kast.summary);
                    }
                    if (AppSettings.awsConfigured  && !found) {
                        if (!kast.title.isEmpty() && kast.title.contains(AppSettings.awsBucketName)) {
                            if (appConfig.isNetworkConnected()) {
                                Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                            }
                        }
                        else {
                            holder.logoImage.setVisibility(View.INVISIBLE);
                            holder.logoIcon.setVisibility(View.VISIBLE);
                            holder.logoIcon.setText(R.string.invalid_image_icon);
                        }
                    }
                    else {
                        if (!kast.title.isEmpty() && !found) {
                            if (appConfig.isNetworkConnected()) {
                                Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                            }
                        }
                    }

                } else {
                    if (this.isStoreView) {
                        holder.logoIcon.setVisibility(View.INVISIBLE);
                        holder.logoImage.setVisibility(View.VISIBLE);
                        boolean found = false;
                        if (!kast.summary.isEmpty() ) {
                            found = mediaHelper.loadCachedImage(holder.logoImage, Long.toString(kast.threadId), kast.summary);
                        }
                        if (AppSettings.awsConfigured && !found) {
                            // The store view checks the title with AppSettings.isAwsUrl rather
                            // than with a bucket-name substring.
                            if (!kast.title.isEmpty()  && AppSettings.isAwsUrl(kast.title)) {
                                if (appConfig.isNetworkConnected()) {
                                    Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                                }
                            }
                            else {
                                holder.logoImage.setVisibility(View.INVISIBLE);
                                holder.logoIcon.setVisibility(View.VISIBLE);
                                holder.logoIcon.setText(R.string.invalid_image_icon);
                            }
                        }
                        else {
                            if (!kast.title.isEmpty() && !found) {
                                if (appConfig.isNetworkConnected()) {
                                    Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                                }
                            }
                        }
                    } else {
                        // Outside the store view, state 1 rows with any visibility other than 2
                        // show no media at all.
                        holder.logoImage.setVisibility(View.GONE);
                        holder.logoIcon.setVisibility(View.GONE);
                        holder.videoBackground.setVisibility(View.GONE);
                        holder.videoContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 2: {
                holder.videoContainer.setVisibility(View.VISIBLE);

                if (kast.visibility == 2) {
                    holder.logoIcon.setVisibility(View.GONE);
                    holder.logoImage.setVisibility(View.VISIBLE);
                    holder.videoBackground.setVisibility(View.VISIBLE);

                    // The play icon is always shown; a non-empty summary only switches it from
                    // gray to the video icon color.
                    if (!kast.summary.isEmpty()) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.videoIcon.setTextColor(context.getResources().getColor(R.color.video_icon_color));
                    } else {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                        holder.videoIcon.setTextColor(Color.GRAY);
                    }
                    // Video previews are looked up by "<messageId>pv.png", the same file name
                    // DeleteKastsTask removes for deleted messages, and summary plays no part in
                    // the lookup here.
                    boolean found = mediaHelper.loadCachedImage(holder.logoImage, Long.toString(kast.threadId), Long.toString(kast.messageId) + "pv.png");
                    if (!kast.title.isEmpty() && !found) {
                    if (appConfig.isNetworkConnected()){
                        Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                    }
                    }
                } else {
                    if (this.isStoreView) {
                        holder.logoIcon.setVisibility(View.INVISIBLE);
                        holder.logoImage.setVisibility(View.VISIBLE);
                        holder.videoBackground.setVisibility(View.VISIBLE);

                        if (!kast.summary.isEmpty()) {

                            holder.videoIcon.setTextColor(Color.parseColor("#FF99CC00"));
                        } else {
                            holder.videoIcon.setTextColor(Color.GRAY);
                        }
                        boolean found = mediaHelper.loadCachedImage(holder.logoImage, Long.toString(kast.threadId), Long.toString(kast.messageId) + "pv.png");
                        if (!kast.title.isEmpty() && !found) {
                            if (appConfig.isNetworkConnected()) {
                                Glide.with(context).load(kast.title + "pv").into(holder.logoImage);
                            }
                        }
                    } else {
                        holder.logoImage.setVisibility(View.GONE);
                        holder.logoIcon.setVisibility(View.GONE);
                        holder.videoContainer.setVisibility(View.GONE);
                    }
                }
                break;
            }
            // Audio, PDF and the office states share one pattern: clear the bitmap, show the
            // glyph, and color it only when summary is non-empty, gray otherwise. Audio hides
            // logoImage with GONE; the others use INVISIBLE, so it keeps its space.
            case 3: {
                holder.logoImage.setImageBitmap(null);
                holder.logoIcon.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.GONE);
                holder.logoIcon.setText(R.string.media_type_audio_icn);
                if (!kast.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(Color.parseColor("#FF99CC00"));
                } else
                    holder.logoIcon.setTextColor(Color.GRAY);

                break;
            }
            case 5: {
                // Outside the store view only visibility 1 gets the YouTube glyph; other values
                // leave the logo views as the previous bind left them.
                if (kast.visibility == 1) {

                    holder.logoImage.setImageBitmap(null);
                    holder.logoIcon.setVisibility(View.VISIBLE);
                    holder.logoImage.setVisibility(View.INVISIBLE);
                    holder.logoIcon.setText(R.string.youtube_icon);
                }
                if (this.isStoreView) {
                    holder.logoImage.setImageBitmap(null);
                    holder.logoIcon.setVisibility(View.VISIBLE);
                    holder.logoImage.setVisibility(View.INVISIBLE);
                    holder.logoIcon.setText(R.string.youtube_icon);
                }

                break;
            }
            case 4: {
                holder.logoImage.setImageBitmap(null);
                holder.logoIcon.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.INVISIBLE);
                holder.logoIcon.setText(R.string.media_type_pdf_icn);
                if (!kast.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(Color.parseColor("#FFCC5E56"));
                } else
                    holder.logoIcon.setTextColor(Color.GRAY);

                break;
            }
            case 7: {
                holder.logoImage.setImageBitmap(null);
                holder.logoIcon.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.INVISIBLE);
                holder.logoIcon.setText(R.string.media_type_doc_icn);
                if (!kast.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(context.getResources().getColor(R.color.word_file_type));
                } else
                    holder.logoIcon.setTextColor(Color.GRAY);

                break;
            }
            case 8: {
                holder.logoImage.setImageBitmap(null);
                holder.logoIcon.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.INVISIBLE);
                holder.logoIcon.setText(R.string.media_type_excel_icn);
                if (!kast.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
                } else
                    holder.logoIcon.setTextColor(Color.GRAY);

                break;
            }
            case 9: {
                holder.logoImage.setImageBitmap(null);
                holder.logoIcon.setVisibility(View.VISIBLE);
                holder.logoImage.setVisibility(View.INVISIBLE);
                holder.logoIcon.setText(R.string.media_type_powerpoint_icn);
                if (!kast.summary.isEmpty()) {
                    holder.logoIcon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
                } else
                    holder.logoIcon.setTextColor(Color.GRAY);

                break;
            }
            // The hidden image still receives the nomedia drawable, which replaces any bitmap a
            // recycled row carried.
            default: {

                holder.logoImage.setVisibility(View.GONE);
                holder.logoIcon.setVisibility(View.GONE);

                holder.logoImage.setImageResource(R.drawable.nomedia);
                break;
            }
        }


        // Zero margins undo any slide left on a recycled row before it shows a new message.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.rowVisible.getLayoutParams();
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        holder.rowVisible.setLayoutParams(lp);
        // Attaches the listener bound above by updateSwipe, found again under the same row label.
        holder.itemView.setOnTouchListener(null);
        holder.itemView.setOnTouchListener(touchListeners.get(holder.rowPosition.getText().toString()));

        // category 1 gets the filled icon, the unbookmark title and a visible indicator; the same
        // value sets the listener's isOpen flag. Braced names are icon markup that IconTextView
        // renders.
        if (kast.category == 1) {

            holder.bookmarkIcon.setText("{fa-bookmark}");
            holder.bookmarkTitle.setText(context.getResources().getString(R.string.unbookmark));
            holder.bookmarkIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.bookmarkIcon.setText("{fa-bookmark-o}");
            holder.bookmarkIndicator.setVisibility(View.INVISIBLE);
            holder.bookmarkTitle.setText(context.getResources().getString(R.string.bookmark));
        }

        holder.deleteTitle.setTextColor(-12303292);
        // This title is overwritten by the rowCount check at the end of bindRow.
        holder.deleteTitle.setText(context.getResources().getString(R.string.delete));
        // replyCount 0 and 4 hide the chat preview. 1 and 2 show an empty preview with the no_chat
        // placeholder, a shareCount badge when it is above 0, and an icon picked by viewCount. Any
        // other value leaves the chat views as the recycled row had them, unless the contentType
        // check below shows them.
        switch (kast.replyCount) {



            case 0:
            case 4: {
                holder.chatIcon.setVisibility(View.GONE);
                holder.chatMessage.setVisibility(View.GONE);
                holder.chatDeliveryStatus.setVisibility(View.GONE);
                holder.chatStatusIcon.setVisibility(View.GONE);
                holder.chatUnreadCount.setVisibility(View.INVISIBLE);
                break;
            }
            case 1:
            case 2: {
                holder.chatIcon.setVisibility(View.GONE);
                holder.chatStatusIcon.setVisibility(View.VISIBLE);

                if (kast.shareCount > 0) {
                    holder.chatUnreadCount.setVisibility(View.VISIBLE);
                    holder.chatUnreadCount.setText(Integer.toString(kast.shareCount));
                } else {
                    holder.chatStatusIcon.setTextColor(Color.GRAY);
                    holder.chatUnreadCount.setVisibility(View.INVISIBLE);
                }

                holder.chatMessage.setVisibility(View.VISIBLE);
                holder.chatMessage.setText("");
                holder.chatDeliveryStatus.setVisibility(View.VISIBLE);
                holder.chatDeliveryStatus.setText(context.getString(R.string.no_chat));
                if (kast.viewCount != 0) {
                    holder.chatStatusIcon.setText("{fa-commenting-o}");
                } else {
                    holder.chatStatusIcon.setText("{fa-comment-o}");
                }

                if (kast.flagCount == 1) {
                    holder.chatIcon.setTextColor(Color.parseColor("#66000000"));
                } else {

                    holder.chatIcon.setTextColor(Color.parseColor("#FFCC0000"));
                }
                break;
            }


        }
        // Shows a last-message preview when there is a text or a media flag; it runs after the
        // replyCount switch, so it wins over the placeholder. For weight 1, version 2 and
        // flagCount 1 the status line becomes "me: {mdi-check #00EE00 20dp} {fa-camera} Image".
        if (kast.contentType != null || kast.flagCount != 0) {
            holder.chatStatusIcon.setVisibility(View.VISIBLE);
            holder.chatMessage.setVisibility(View.VISIBLE);
            holder.chatDeliveryStatus.setVisibility(View.VISIBLE);
            holder.chatIcon.setVisibility(View.GONE);

            holder.chatMessage.setText("");
            String strContent = "";
            // flagCount 0 puts the text in chatMessage and leaves the status line with only the
            // prefix; 1 to 4 put a media label on the status line.
            switch (kast.flagCount) {
                case 0:
                    if (kast.contentType != null)
                        holder.chatMessage.setText(kast.contentType);
                    break;
                case 1:
                    strContent = "{fa-camera} Image";
                    break;
                case 2:
                    strContent = "{fa-video-camera} Video";
                    break;
                case 3:
                    strContent = "{fa-headphones} Audio";
                    break;
                case 4:
                    strContent = "{fa-file-pdf-o} Pdf";
                    break;
            }
            // weight 1 marks the user's own message, whose delivery icon is chosen by version 0 to
            // 4; other versions add no icon.
            if (kast.weight == 1) {

                switch (kast.version) {

                    case 0:
                        strContent = "{fa-hourglass-half #66000000 12dp}  " + strContent;
                        break;
                    case 1:
                        strContent = "{mdi-check #66000000 20dp} " + strContent;
                        break;
                    case 2:
                        strContent = "{mdi-check #00EE00 20dp} " + strContent;
                        break;
                    case 3:
                        strContent = "{mdi-check @color/red 20dp} " + strContent;
                        break;
                    case 4:
                        strContent = "{mdi-check-all #00EE00 20dp} " + strContent;
                        break;
                }

            }
            // Runs after the icon is added, so the prefix comes first. Other senders show only the
            // first space-separated word of sender, so "First Last" gives "First: ".
            if (kast.weight == 1) {
                strContent = "me: " + strContent;
            } else {
                if (kast.sender != null)
                    strContent = kast.sender.split(" ")[0] + ": " + strContent;
            }
            try {
                holder.chatDeliveryStatus.setText(strContent);
            } catch (Exception e) {
            }
            // shareCount 0 grays the icon; any other value uses the unread chat color.
            if (kast.shareCount == 0) {

                holder.chatStatusIcon.setTypeface(this.iconTypeface);
                holder.chatStatusIcon.setTextColor(Color.GRAY);
                holder.chatMessage.setTypeface(null, Typeface.NORMAL);
            } else {
                holder.chatMessage.setTypeface(null, Typeface.NORMAL);
                holder.chatStatusIcon.setTypeface(this.iconTypeface);
                holder.chatStatusIcon.setTextColor(context.getResources().getColor(R.color.adapter_chat_unread));
            }
        }

        // Outside the web store and with sumFlag 0, a non-zero formId or kcCount makes the summary
        // bold and replaces its text. formId shows "By " plus senderRole, or nothing when
        // senderName is empty, and kcCount shows nothing; otherwise the highlighted summary stays
        // in normal weight. In the web store, or with any other sumFlag, only kcCount can blank
        // it.
        if (kast.sumFlag == 0 && !isWebStore) {
            if (kast.formId != 0)
                holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
            else if (kast.kcCount != 0) {
                holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
            } else
                holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.NORMAL);
            if (kast.formId != 0) {
                if (kast.senderName.isEmpty()) {
                    holder.messageSummary.setText("");
                } else {
                    holder.messageSummary.setText("By " + kast.senderRole);
                }

            }

            else if (kast.kcCount != 0) {
                holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
                holder.messageSummary.setText("");
            }
        }
        else {
            if (kast.kcCount != 0) {
                holder.messageSummary.setTypeface(holder.messageSummary.getTypeface(), Typeface.BOLD);
                holder.messageSummary.setText("");
            }
        }

        // The summary is shown or hidden app-wide by the show_kast_summary resource, whatever text
        // it got above.
        if (context.getResources().getString(R.string.show_kast_summary).equals("1")) {
            holder.messageSummary.setVisibility(View.VISIBLE);

        } else {
            holder.messageSummary.setVisibility(View.GONE);
        }

        // Only rowCount 1 enables the delete action, matching setAllChecked, which selects only
        // those rows.
        if (kast.rowCount == 1) {
            holder.deleteIcon.setEnabled(true);
            holder.deleteIcon.setText(R.string.delete_icn);
            holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.menublue));

            holder.deleteTitle.setText(R.string.delete);
        } else {
            holder.deleteIcon.setEnabled(false);
            holder.deleteIcon.setText(R.string.cant_delete_icn);

            holder.deleteTitle.setText(R.string.cant_deleted);
            holder.deleteIcon.setTextColor(context.getResources().getColor(R.color.gray));
        }
    }

    /**
     * Must be called before rows are swiped, since SwipeTouchListener calls listView directly
     * while sliding and on release.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Resets every selection, then marks only rows with rowCount 1; passing false stores them as
     * 0. It does not notify, so checkboxes change on the next bind, and a null items list throws
     * here.
     */
    public void setAllChecked(boolean checked) {
        checkedStates.clear();
        for (Message2 kast : items) {
            if (kast.rowCount==1) {
                checkedStates.put((int) kast.messageId, checked ? 1 : 0);
            }
        }
    }

    /**
     * On API 11 and later the thread-pool executor lets the task run alongside other AsyncTasks
     * instead of queuing behind them on the default serial executor.
     */
    public void deleteSelected() {
        DeleteKastsTask task = new DeleteKastsTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Deletes every id marked 1 in checkedStates off the main thread while a non-cancelable dialog
     * shows progress, then reloads the list on the main thread. checkedStates is not cleared
     * afterwards, so deleted ids stay in it.
     */
    private class DeleteKastsTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Created when the task object is built, which deleteSelected does on the calling thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected Void doInBackground(Void... params) {
            // Works on a copy, so checkbox changes made during deletion do not alter the loop.
            SparseArray<Integer> keys = checkedStates.clone();
            for (int key = 0; key < keys.size(); ++key) {
                int keyValue = keys.keyAt(key);
                // Unchecked entries with value 0 are skipped but still count in the progress
                // total.
                if (keys.get(keyValue) == 1) {
                    // Cached files are removed only after deleteKast reports success; a failed
                    // delete leaves them. publishProgress sends the loop index, so with three
                    // entries and those at positions 0 and 2 checked, the dialog shows "0 of 3"
                    // and then "2 of 3".
                    if ( kastSender.deleteKast(keyValue, kastId, true) ) {
                        publishProgress(key);
                        String kastDir = Long.toString(kastId);
                        String messageName = Integer.toString(keyValue);
                        try {
                            // Both cached images live under filesDir/LK/<kastId>, named by message
                            // id with and without the "pv" suffix.
                            File file = new File(filesDir + "/LK/" + kastDir + "/" + messageName + ".png");
                            if (file.exists()) {
                                file.delete();
                            }
                            file = new File(filesDir + "/LK/" + kastDir + "/" + messageName + "pv.png");
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        catch (Exception examException)
                        {
                            // A failure while removing files is swallowed; the message stays
                            // deleted and the loop goes on.
                            examException.getMessage();
                        }
                       }
                 }
            }
            return null;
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
            // The total is the size of the live checkedStates, unchecked entries included.
            String progress = values[0] + " of " + checkedStates.size();
            progressDialog.setMessage("Deleting Kasts..." + progress);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The list is reloaded through MessageLoader for the same kastId and searchText and
            // replaces items directly, so it is not re-sorted by compare.
            MessageLoader mLoader = new MessageLoader(context);
            ArrayList<Message2> messages = mLoader.loadMessages(kastId, searchText);

            self.items = messages;
            self.notifyDataSetChanged();

            // Called after the list refresh and before the dialog closes.
            kastSender.onKastsDeleted(kastId);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }



    /**
     * Writes the checkbox state of one message into checkedStates.
     */
    public class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Holds the message id the checkbox was bound with.
         */
        long kastId;

        CheckChangeListener(long kast) {
            this.kastId = kast;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
            checkedStates.put((int) kastId, checked ? 1 : 0);
        }
    }

    /**
     * Turns horizontal drags on one row into a slide of its visible layer over two hidden action
     * layers. dX is downX minus the current x, so a positive value means the finger moved left.
     * The first move picks a direction in swipeState, and moving more than 25 pixels the other way
     * resets the row. A release with under 25 pixels of travel, before any slide reached 200,
     * counts as a tap.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        final InboxAdapter inboxAdapter = InboxAdapter.this;
        ViewHolder holder;
        private float downX;
        private float lastX;
        public long kastId;
        /**
         * True when the bound message has category 1.
         */
        public boolean isOpen = false;
        /**
         * Set from the message's rowCount; only 1 arms the left hidden layer in slideRow.
         */
        public int swipeMode = 1;
        /**
         * Set from the message's threadId; passed to the opener on tap and used to reload after a
         * revealed swipe.
         */
        public long ownerId=0;



        /**
         * Set once a slide passes 370 pixels and the item action has been posted; the next
         * resetRow reloads the list and clears it.
         */
        boolean revealed=false;
        /**
         * 0 before a direction is chosen, 1 for a leftward drag (dX above 0), 2 for a rightward
         * one.
         */
        int swipeState=0;
        /**
         * Set once a slide reaches 200 pixels, so a later release near the start point is not
         * taken as a tap.
         */
        private boolean passedThreshold = false;
        /**
         * Tracks whether the ListView has been told not to intercept, so the request is made once
         * per drag.
         */
        private boolean parentDisallowed = false;

        /**
         * open is the message category and swipeMode its rowCount, as passed by updateSwipe.
         */
        SwipeTouchListener(ViewHolder holder,long kastId, long ownerId, int open, int swipeMode) {
            this.holder = holder;
            this.kastId = kastId;
            this.ownerId = ownerId;
            isOpen = open == 1;
            this.swipeMode = swipeMode;
        }
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // getAction is not masked, so a second finger's pointer events carry index bits, match
            // no case and return true.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    // Returning true claims the gesture, so MOVE and UP events reach this
                    // listener.
                    return true;

                case MotionEvent.ACTION_CANCEL: {

                    // Returns false without resetting, so the row and swipeState stay as the last
                    // move left them.
                    return false;
                }
                case MotionEvent.ACTION_UP: {
                    lastX  = event.getX();
                    float dX = downX -lastX;

                    // Down at x 300 and up at x 290 gives dX 10, which opens the message. A drag
                    // that first went 200 pixels out and then returned near the start does not
                    // open it.
                    if(Math.abs(dX)<25 &&  !this.passedThreshold)
                    {
                        this.onTap();
                        return false;
                    }
                    // On a leftward release, a drag of at least 200 either resets, which reloads
                    // the list when the action was already revealed, or snaps the row to 200
                    // outside the store view. A shorter drag or another direction state resets. A
                    // release at dX 300 without a reveal snaps to 200, and the right layer's click
                    // listener set while passing 241 to 369 stays in place, because slideRow(200)
                    // neither sets nor clears it.
                    if (dX > 0) {


                        if (swipeState == 1) {
                            if (dX >= 200) {
                                if (revealed) {

                                    resetRow();
                                } else {
                                    if (!isStoreView) {
                                        slideRow(200, true);
                                    }
                                }
                            } else {
                                resetRow();
                            }
                        } else resetRow();

                    }
                    else{

                        // A rightward release mirrors this: at least 200 either resets after a
                        // reveal or keeps the row shifted right by 200 through slideRow(-200,
                        // true), whose negative value arms nothing.
                        if (swipeState == 1) {
                            resetRow();
                        } else

                        if (Math.abs(dX) >= 200) {

                            if (revealed) {
                                resetRow();
                            } else {

                                if (!isStoreView) {

                                    slideRow(-200, true);
                                }
                            }
                        } else resetRow();

                    }

                    // Hands touch interception back to the ListView after every release that is
                    // not a tap.
                    listView.requestDisallowInterceptTouchEvent(false);
                    parentDisallowed = false;

                    break;
                }
                // Moves between 25 and 400 pixels slide the row outside the store view; past 400
                // the row stays where it was. A leftward drag to 300 moves the row 300 left and
                // arms the right layer, and reaching 380 also posts the item action once.
                case MotionEvent.ACTION_MOVE:{
                    lastX  = event.getX();
                    float dX = downX -lastX;

                    if(dX>0)
                    {
                        if(swipeState==0) {
                            swipeState=1;
                        }
                        if(swipeState==1 )
                        {
                            if(dX>=25 && dX<=400) {

                                if(!parentDisallowed) {
                                    // Stops the ListView from taking the gesture as a vertical
                                    // scroll while the row slides.
                                    listView.requestDisallowInterceptTouchEvent(true);
                                    parentDisallowed=true;
                                }
                                if (!isStoreView) {
                                    slideRow((int) dX,true );
                                }


                            }
                            return true;
                        }
                        else{

                            // Reached when dX turns positive while swipeState is 2: more than 25
                            // pixels reverses the drag and resets the row.
                            if (Math.abs(dX) > 25) {
                                resetRow();
                                return true;
                            }
                        }
                    }
                    else{
                        if(dX<0)
                        {
                            if(swipeState==0)
                                swipeState=2;

                            if(swipeState==1)
                            {
                                // A leftward drag whose finger ends more than 25 pixels right of
                                // the start resets instead of sliding the other way.
                                if (Math.abs(dX) > 25) {
                                    resetRow();
                                    return true;
                                }
                            }
                            else

                                if(Math.abs(dX)>=25 && Math.abs(dX)<=400 )
                                {
                                    if(!parentDisallowed) {
                                        listView.requestDisallowInterceptTouchEvent(true);
                                        parentDisallowed=true;
                                    }
                                    if (!isStoreView) {

                                        slideRow((int) Math.abs(dX), false);
                                    }
                                }

                        }
                    }

                    return true;
                }
                default:{


                    break;
                }
            }

            return true;
        }

        /**
         * Puts the row back at zero offset, disarms both hidden layers and clears swipeState and
         * passedThreshold. When the item action was revealed, it reloads the list through
         * MessageLoader (owner 0 in the web store) and notifies; the reload replaces items without
         * sorting.
         */
        final void resetRow()
        {
            swipeState=0;
            View row = holder.rowVisible;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.getLayoutParams();
            lp.rightMargin = 0;
            lp.leftMargin = 0;
            row.setLayoutParams(lp);
            passedThreshold = false;
            View rowHiddenRight = holder.rowHiddenRight;
            rowHiddenRight.setBackgroundResource(0);
            rowHiddenRight.setOnClickListener(null);
            rowHiddenRight.setClickable(false);
            View rowHiddenLeft = holder.rowHiddenLeft;
            rowHiddenLeft.setBackgroundResource(0);
            rowHiddenLeft.setOnClickListener(null);
            rowHiddenLeft.setClickable(false);

            if(revealed)
            {

                MessageLoader mLoader = new MessageLoader(context);
                ArrayList<Message2> messages;
                if (isWebStore == false)
                {
                    messages = mLoader.loadMessages(ownerId, searchText);
                }
                else
                {
                    messages = mLoader.loadMessages(0, searchText);
                }

                self.items = messages;

                self.notifyDataSetChanged();

            }
            revealed=false;
        }

        /**
         * Rebinds a recycled row's listener to another message while leaving the drag fields
         * untouched.
         */
        void bind(ViewHolder holder,long kastId, long ownerId, int open, int swipeMode)
        {
            this.holder = holder;
            this.kastId = kastId;
            this.ownerId = ownerId;
            isOpen = open == 1;
            this.swipeMode = swipeMode;
        }

        /**
         * Shifts the visible layer by dX pixels, left when leftAction is true, using equal and
         * opposite margins. Between 241 and 369 it arms a hidden layer: the right one always, the
         * left one only for swipeMode 1, with a 2 millisecond vibration on each move in that
         * range. Past 370 it posts the item action once, and 200 or more marks the threshold. dX
         * 300 with leftAction true sets the right margin to 300 and the left to -300 and arms the
         * right layer.
         */
        private void slideRow(int dX, boolean leftAction) {
            View row = holder.rowVisible;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) row.getLayoutParams();

            if (leftAction) {
                lp.rightMargin = dX;
                lp.leftMargin = -dX;
            } else {
                lp.rightMargin = -dX;
                lp.leftMargin = dX;
            }

            row.setLayoutParams(lp);

            if (dX > 240 && dX < 370) {

                if (leftAction) {

                    View rowHiddenRight = holder.rowHiddenRight;
                    rowHiddenRight.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue);
                    rowHiddenRight.setClickable(true);
                    // A fresh ToggleClickListener is attached on every move inside the range.
                    rowHiddenRight.setOnClickListener(new ToggleClickListener(this));

                } else {
                    if(swipeMode==1) {

                        View rowHiddenLeft =  holder.rowHiddenLeft;
                        rowHiddenLeft.setBackgroundResource(R.drawable.imgrounded_cornor_borderblue);
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(2);
                        rowHiddenLeft.setClickable(true);
                        rowHiddenLeft.setOnClickListener(new CancelClickListener(this));
                    }
                    else{
                        // Other swipe modes leave the left layer without a click handler.
                        View rowHiddenLeft =  holder.rowHiddenLeft;
                        rowHiddenLeft.setClickable(false);
                        rowHiddenLeft.setOnClickListener(null);
                    }
                }


            }

            if (dX > 370 && !revealed) {
                revealed = true;

                // The Handler is tied to the calling thread's looper, so the action runs after the
                // current touch event has been handled.
                android.os.Handler handler = new Handler();
                handler.post(new ItemActionRunnable(this, leftAction));
            }

            if (dX >= 200) {
                passedThreshold = true;
            }
        }

        /**
         * Picks the opener by isWebStore and isStoreView: the store view always uses
         * webStoreActivity, the web store list uses kastOpener and the plain inbox uses
         * chatOpener. Each gets the message id and threadId, and a null opener throws here.
         */
        private void onTap() {
            if (isWebStore) {
                if (isStoreView) {
                    webStoreActivity.openKast(kastId, ownerId);
                } else {
                    kastOpener.openKast(kastId, ownerId);
                }
            } else {
                if (isStoreView) {
                    webStoreActivity.openKast(kastId, ownerId);
                } else {
                    chatOpener.openKast(kastId, ownerId);
                }
            }
        }
    }
}
