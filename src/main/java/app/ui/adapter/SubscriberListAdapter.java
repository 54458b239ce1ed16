/*
 * Backs a list of subscribers. getView fills a recycled row from the item at each position: the
 * name highlighted for the search text, the avatar or initial, the admin icon, a member-since
 * line, the online state, and the chat and location buttons. buildSections groups items by the
 * upper-cased first letter of their name into a map of first positions and a sorted label array.
 * getPositionForSection and getSectionForPosition read these, so both must be rebuilt whenever
 * items changes, as the constructor and updateItems do. The row buttons call back into openChat
 * and openLocation, which start activities with intent extras.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;

import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconButton;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.KastChatActivity;
import com.lanlatro.ufaconnect.activities.PlotLocationActivity;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.ViewUtils;
import com.lanlatro.ufaconnect.utils.CircleTransform;

import app.feed.SubscriberItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriberListAdapter extends BaseAdapter implements SectionIndexer {
    public Context context;
    /**
     * This may be the caller's own list, and updateItems appends into it.
     */
    ArrayList<SubscriberItem> items;
    public Typeface iconTypeface;
    private String searchText;
    private boolean showLocationEnabled;
    private long channelServerId;

    /**
     * Sections are built only for a non-null list. Any exception from buildSections is swallowed.
     * An item with an empty name, for example, throws there and leaves sectionLabels null.
     */
    public SubscriberListAdapter(Context ctx, ArrayList<SubscriberItem> items, boolean showLocationEnabled, long channelServerId) {
        searchText = "";
        this.context = ctx;
        this.items = items;
        this.showLocationEnabled = showLocationEnabled;
        this.channelServerId = channelServerId;
        // The icon font is loaded from assets once per adapter and applied to each row's admin and
        // alert icons.
        iconTypeface = Typeface.createFromAsset(ctx.getAssets(), "fontawesome-webfont.ttf");
        if (items != null) {
            try {
                buildSections();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        else return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Maps each section label to the position of the first item in that section.
     */
    private HashMap<String, Integer> sectionIndexMap;

    /**
     * Holds the labels in sorted order; a section index is an index into this array.
     */
    private String[] sectionLabels;

    @Override
    public int getPositionForSection(int section) {
        // Finds the label for the section index, then that label's first position.
        return sectionIndexMap.get(sectionLabels[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Uses the same bucketing as buildSections, so a position maps back to an existing label:
        // "zoe" gives "Z" and "9lives" gives "#". If no label matches, section 0 is returned.
        String section = items.get(position).name.substring(0, 1).toUpperCase();
        if (alphabet.indexOf(section) == -1)
            section = "#";
        for (int i = 0; i < sectionLabels.length; i++) {
            if (sectionLabels[i].equals(section)) return i;
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated once and its views are cached in a ViewHolder tag; recycled rows
        // reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.form_cell_layout, parent, false);
            holder.headline = ((TextView) convertView.findViewById(R.id.HeadLine));
            holder.summary1 = ((TextView) convertView.findViewById(R.id.summaryTxt1));
            holder.summary2 = ((TextView) convertView.findViewById(R.id.summaryTxt2));
            holder.sortText = ((TextView) convertView.findViewById(R.id.sortTxt));
            holder.avatar = (ImageView) convertView.findViewById(R.id.img_icn);
            holder.iconAlert = ((IconTextView) convertView.findViewById(R.id.AL_ICN));
            holder.onlineStatus = convertView.findViewById(R.id.onlinestatus);
            holder.startChatButton = ((IconButton) convertView.findViewById(R.id.start_chat));
            holder.showLocationButton = ((IconButton) convertView.findViewById(R.id.show_location));
            holder.adminIcon = (IconTextView) convertView.findViewById(R.id.isAdmin);
            holder.adminIcon.setTypeface(iconTypeface);
            holder.iconAlert.setTypeface(iconTypeface);
            convertView.findViewById(R.id.onlineFrame).setVisibility(View.VISIBLE);
            final Drawable drawLight = (context.getResources().getDrawable(R.drawable.list_item_selector));
            convertView.setBackgroundDrawable(drawLight);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is reset first, because convertView may still show a previous item's text,
        // image and visibility.
        holder.headline.setText("");
        holder.summary1.setText("");
        holder.summary2.setText("");
        holder.sortText.setText("");
        holder.avatar.setImageBitmap(null);
        holder.iconAlert.setText("");
        holder.summary1.setVisibility(View.GONE);
        holder.summary2.setVisibility(View.GONE);
        holder.sortText.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.GONE);
        holder.iconAlert.setVisibility(View.VISIBLE);
        holder.onlineStatus.setVisibility(View.VISIBLE);
        //<editor-fold defaultstate="collapsed" desc="setHeading">
        holder.headline.setText(highlightMatch(items.get(position).name == null ? "" : items.get(position).name, searchText));
        if (showLocationEnabled) {
            holder.showLocationButton.setVisibility(View.VISIBLE);
        } else {
            holder.showLocationButton.setVisibility(View.GONE);
        }
        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="set icon name">
        final Drawable unwrappedDrawable = context.getResources().getDrawable(R.drawable.circle_background);

        // The circle behind the initial is tinted with the item's own color.
        unwrappedDrawable.setColorFilter(items.get(position).color, PorterDuff.Mode.SRC_ATOP);
        holder.iconAlert.setTextColor(Color.WHITE);
        holder.iconAlert.setBackgroundDrawable(unwrappedDrawable);
        if (items.get(position).name != null && !items.get(position).name.isEmpty())
            holder.iconAlert.setText(items.get(position).name.substring(0, 1).toUpperCase());
        // Without an avatar URL, the tinted initial stays. With one, the initial becomes INVISIBLE
        // so it still holds its space, and Glide loads the image with a user-icon placeholder and
        // a circle transform.
        if (items.get(position).avatarUrl == null || items.get(position).avatarUrl.isEmpty())
            ;
        else {
            holder.iconAlert.setVisibility(View.INVISIBLE);
            holder.avatar.setVisibility(View.VISIBLE);
            final DrawableRequestBuilder request = (Glide.with(context)).load(items.get(position).avatarUrl);
            request.placeholder(new IconDrawable(context, FontAwesomeIcons.fa_user).colorRes(R.color.gray).actionBarSize());
            request.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
            request.into(holder.avatar);
        }

        //</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="subtitle">
        try {
            // If summary() throws, summary1 keeps the empty text set during the reset.
            holder.summary1.setText(items.get(position).summary());
        } catch (Exception ex) {
        }
        // An isAdmin of 0 hides the admin icon; any other value shows it.
        if (items.get(position).isAdmin == 0) {
            holder.adminIcon.setVisibility(View.GONE);
        } else {
            holder.adminIcon.setVisibility(View.VISIBLE);
        }
        holder.summary1.setVisibility(View.VISIBLE);
        //</editor-fold>
        holder.summary2.setText("Member since " + items.get(position).memberSince);
        holder.summary2.setVisibility(View.VISIBLE);
        holder.summary2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        //<editor-fold defaultstate="collapsed" desc="online status">
        switch (items.get(position).onlineState) {
            // Only states 1, 0 and 3 set a background; any other value leaves whatever the
            // recycled view had.
            case 1:
                holder.onlineStatus.setBackgroundResource(R.drawable.dvice_online);
                break;
            case 0:
                holder.onlineStatus.setBackgroundResource(R.drawable.dvice_offline);
                break;
            case 3:
                holder.onlineStatus.setBackgroundResource(R.drawable.dvice_idl);
                break;

        }
        //</editor-fold>
        if (items.get(position).userId.equals(AppContext.instance.coreManager.deviceId)) {
            // The row for this device's own user gets a red name and no chat button, in line with
            // openChat doing nothing for that user.
            holder.headline.setTextColor(context.getResources().getColor(R.color.red));
            holder.startChatButton.setVisibility(View.GONE);
        } else {
            holder.headline.setTextColor(context.getResources().getColor(R.color.black));
            holder.startChatButton.setVisibility(View.VISIBLE);

        }
        // Fresh listeners are set on each bind so they carry the current position, not the one the
        // recycled view was first made for.
        holder.startChatButton.setOnClickListener(new ChatItemClickListener(this, position));
        holder.showLocationButton.setOnClickListener(new LocationClickListener(this, position));
        return convertView;
    }

    /**
     * indexOf is called with a one-character string, so only A to Z and "$" form their own
     * sections. Anything else, digits and accented letters included, falls to "#".
     */
    final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ$NON$";

    /**
     * Both fields are cleared first, so a null list or a throw mid-loop leaves no stale labels.
     * Only the first position per label is kept. Labels sort in String order, which puts "#" and
     * "$" before "A". Example: the names Amy, Ann, bob and 9lives give the map A→0, B→2, #→3 and
     * the labels [#, A, B].
     */
    void buildSections() {
        sectionIndexMap = null;
        sectionLabels = null;
        if (items == null) return;
        sectionIndexMap = new HashMap<String, Integer>();
        for (int i = 0, size = items.size(); i < size; i++) {
            String section = items.get(i).name.substring(0, 1).toUpperCase();
            if (alphabet.indexOf(section) == -1)
                section = "#";
            if (!sectionIndexMap.keySet().contains(section)) {
                sectionIndexMap.put(section, i);
            }
        }
        Set<String> setInt = sectionIndexMap.keySet();
        ArrayList<String> arrayListSection = new ArrayList<String>(setInt);
        Collections.sort(arrayListSection);
        sectionLabels = new String[arrayListSection.size()];
        arrayListSection.toArray(sectionLabels);
    }

    /**
     * Appends into the current list, which can be the caller's own list from the constructor. A
     * null argument clears the list, and an empty list is taken as is when none is set. Sections
     * are rebuilt and the view refreshed for non-empty input and when clearing with null; an
     * empty list does not notify.
     */
    public void updateItems(ArrayList<SubscriberItem> items, String searchText) {
        if (this.items == null)
            this.items = items;
        else if (items != null)
            this.items.addAll(items);
        else this.items = null;
        // searchText is stored even when no refresh follows, and it takes effect at the next
        // getView.
        this.searchText = searchText;
        if (items == null || !items.isEmpty())
            try {
                buildSections();
            } catch (Exception ex) {
            }
        if (items == null || !items.isEmpty())
            notifyDataSetChanged();
    }

    SpannableString highlightMatch(String s, String highlight) {
        SpannableString sSpan = new SpannableString(s);
        if (highlight != null && !highlight.isEmpty()) {
            // -1 + 1 = 0 starts at the beginning. Matching ignores case.
            Matcher matcher = Pattern.compile(Pattern.quote(highlight), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(s);
            // Pattern.quote makes the search text literal, so characters such as "." or "*" match
            // only themselves.
            int iNextClosePos = matcher.find(-1 + 1) ? matcher.start() : -1;
            while (iNextClosePos != -1) {

                // Each span runs highlight.length() characters from the start of the match.
                sSpan.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), iNextClosePos,
                        iNextClosePos + highlight.length(), 0);

                // The next search starts one past the previous match start, so overlapping matches
                // are found: "aa" in "aaa" is colored at 0 and at 1.
                iNextClosePos = matcher.find(iNextClosePos + 1) ? matcher.start() : -1;
            }
        }
        return sSpan;
    }

    private static class ViewHolder {
        TextView headline, summary1, summary2, sortText;
        ImageView avatar;
        IconTextView iconAlert, adminIcon;
        View onlineStatus;
        IconButton startChatButton, showLocationButton;

    }

    /**
     * Starts PlotLocationActivity with the channel id given to the constructor and the
     * subscriber's details as extras.
     */
    final void openLocation(final String subdeviceid, final String ccode, final String mobileno, final String subscribername) {
        final Intent intent = new Intent(context, PlotLocationActivity.class);
        intent.putExtra("channelserverid", channelServerId);
        intent.putExtra("subdeviceid", subdeviceid);
        intent.putExtra("ccode", ccode);
        intent.putExtra("mobno", mobileno);
        intent.putExtra("subscribername", subscribername);
        context.startActivity(intent);
    }

    /**
     * Does nothing for the device's own user, and shows a toast instead of opening a chat when
     * isMobileNoVerified is 0.
     */
    final void openChat(final SubscriberItem kastItem) {
        if (kastItem.userId.equals(AppContext.instance.coreManager.deviceId)) {
            return;
        }
        final ViewUtils vu = AppContext.instance.coreManager;
        if (vu.isMobileNoVerified == 0) {
            vu.showToast(context.getString(R.string.chatmobile), Toast.LENGTH_SHORT);
            return;
        }
        // Looks up an existing one-to-one thread. When one exists, status and _id come from its
        // first row; otherwise both stay 0.
        final Cursor cc = ((new MessageSender(context)).queryOneToOneThread(kastItem.userId));
        int status = 0;
        long pthreadId = 0;
        int kastId = 0;

        if (cc.getCount() != 0) {
            cc.moveToFirst();
            status = cc.getInt(cc.getColumnIndex("ChatThreadOneToOneStatus"));
            pthreadId = cc.getLong(cc.getColumnIndex("_id"));
        }
        // The cursor is closed before saveThread runs. saveThread gets the country code and mobile
        // number joined into one string, so "91" and "12345" give "9112345".
        cc.close();
        (new MessageSender(context)).saveThread(kastItem.userId, kastItem.name, kastItem.countryCode + kastItem.mobileNo, kastItem.avatarUrl);
        final Intent i = new Intent(context, KastChatActivity.class);
        // pthreadId was read before saveThread, so a user with no earlier thread opens with 0.
        // kastid and channelid are always 0, and threadtype is 5.
        i.putExtra("pthreadid", pthreadId);
        i.putExtra("kastid", kastId);
        i.putExtra("title", kastItem.name);
        i.putExtra("channelid", 0);
        i.putExtra("onetoonedestdid", kastItem.userId);
        // Status 2 shows the full phone number as the subtitle; any other status shows the
        // summary.
        if (status == 2) i.putExtra("titlesub", kastItem.countryCode + kastItem.mobileNo);
        else i.putExtra("titlesub", kastItem.summary());
        i.putExtra("threadtype", 5);
        context.startActivity(i);
    }
}
