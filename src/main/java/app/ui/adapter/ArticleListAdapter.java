/*
 * Backs a list view of posts with alphabetical fast-scroll sections, search highlighting, sorting
 * and filtering. The adapter keeps the full source list in items, but it renders the shared static
 * ArticleStore.items. The filtering methods, the Filter subclass, setSortField and updateItems
 * rebuild or reorder that store from items and then call notifyDataSetChanged. After the store is
 * reordered, buildSectionIndex recomputes the first row of each letter so the SectionIndexer
 * methods match the rows shown. The adapter is also the store's Comparator and ranks posts by the
 * current sortField.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.feed.DirectoryFilter;
import app.feed.Post;
import app.client.main.store.ArticleStore;

import com.google.android.gms.maps.model.LatLng;
import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.MessageSender;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.utils.CircleTransform;
import com.lanlatro.ufaconnect.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleListAdapter extends BaseAdapter implements SectionIndexer, Comparator<Post>,
        Filterable{
    public Context context;
    public boolean showNotes=false;
    /**
     * Unfiltered source list. Every filter and the null-sort reset rebuild the store from it,
     * while row rendering reads only the store.
     */
    public ArrayList<Post> items;

    private int layoutType=0;
    public String[] searchKeys, displayKeys;
    /**
     * Section aliases in sorted order, rebuilt together with sectionIndexMap by buildSectionIndex;
     * null until a build succeeds.
     */
    private String sections[];

    /**
     * Row aliases are checked with contains against this string, so the single letters A to Z, a
     * lone $ and the whole $NON$ marker stay as sections, and any other alias becomes #.
     */
    final String sectionChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ$NON$";
    /**
     * Last search text; highlight colors its matches in each row, and the Filter subclass never
     * changes it.
     */
    private String query="";
    ArticleFilter filter;

    /**
     * Maps each section alias to the store index of its first row.
     */
    private HashMap<String, Integer> sectionIndexMap;
    /**
     * Null means unsorted. EntryTitle, LastUpdated and GetNearby are handled specially, and any
     * other value is looked up in each post's sortValues.
     */
    private String sortField=null;

    public Typeface iconTypeface;

    boolean dirty=false;

    /**
     * Runs filterByQuery with the empty initial query, which copies a non-empty items list into
     * the store; a null or empty list leaves the store as it was. The section index is then built
     * from the store, and any exception thrown there is discarded.
     */
    public ArticleListAdapter(Context context, ArrayList<Post> items, int layout_type) {
        this.context=context;
        this.items=items;

        filterByQuery(query);
        layoutType=layout_type;

        // Loaded once per adapter and applied to the icon view of each newly inflated row.
        iconTypeface=Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");

        if (items!=null) {
            try {
                buildSectionIndex();
            } catch (Exception e) { }
        }
    }

    /**
     * filterByQuery reads displayKeys once a non-empty query misses a summary, and ArticleFilter
     * reads searchKeys for any non-empty constraint, so both should be set before searching.
     */
    public void setSearchKeys(String keys[]) {
        searchKeys=keys;
    }

    public void setDisplayKeys(String keys[]) {
        displayKeys=keys;
    }

    /**
     * Counts the filtered store, not items, so the row count follows the last filter or sort; a
     * null store gives an empty list.
     */
    public int getCount() {
        if (ArticleStore.items==null) return 0;

        return ArticleStore.items.size();
    }

    public Filter getFilter() {
        if (filter==null) filter=new ArticleFilter();

        return filter;
    }

    public Object getItem(int i) {
        return ArticleStore.items.get(i);
    }

    public long getItemId(int i) {
        return ArticleStore.items.get(i).updatedAt;
    }

    /**
     * Returns the first row index recorded for the section's alias; sections and sectionIndexMap
     * must come from the same buildSectionIndex run.
     */
    public int getPositionForSection(int section) {
        return sectionIndexMap.get(sections[section]);
    }

    public int getSectionForPosition(int position) {
        // Example: sections #, A, B starting at rows 0, 5 and 2. Position 6 gives A (start 5), and
        // position 3 gives B (start 2).
        int section = 0, best = -1;
        for (int i = 0; i < sections.length; i++) {
            // Picks the section with the latest start position that is not after the given
            // position, since section starts are not in alphabetical row order.
            int start = sectionIndexMap.get(sections[i]);
            if (start <= position && start > best) {
                section = i;
                best = start;
            }
        }
        return section;
    }

    public Object[] getSections() {
        return sections;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView==null) {
            holder=new ViewHolder();

            LayoutInflater inflater=LayoutInflater.from(context);
            view=inflater.inflate(R.layout.form_cell_layout, parent,false);

            holder.headline=(TextView)view.findViewById(R.id.HeadLine);
            holder.summary1=(TextView)view.findViewById(R.id.summaryTxt1);
            holder.summary2=(TextView)view.findViewById(R.id.summaryTxt2);
            holder.sortText=(TextView)view.findViewById(R.id.sortTxt);
            holder.image=(ImageView)view.findViewById(R.id.img_icn);
            holder.statusIcon=(IconTextView)view.findViewById(R.id.read_status);
            holder.icon=(IconTextView)view.findViewById(R.id.AL_ICN);
            holder.icon.setTypeface(iconTypeface);

            view.setTag(holder);
        }
        else {
            view=convertView;
            holder=(ViewHolder)convertView.getTag();
        }

        // Recycled rows still carry the previous post's text, image and visibility, so each is
        // cleared before this post is bound.
        holder.headline.setText("");
        holder.summary1.setText("");
        holder.summary2.setText("");
        holder.sortText.setText("");
        holder.image.setImageBitmap(null);
        holder.icon.setText("");

        holder.summary1.setVisibility(View.GONE);
        holder.summary2.setVisibility(View.GONE);
        holder.sortText.setVisibility(View.GONE);
        holder.image.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);

        holder.headline.setText(highlight(ArticleStore.items.get(position).summary, query));

        // The read-status icon shows only for posts whose type is 0.
        if (ArticleStore.items.get(position).type==0) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        }
        else {
            holder.statusIcon.setVisibility(View.GONE);
        }

        Drawable circle;

        // Layout type 1 draws a round tile and any other value a square one. SRC_ATOP tints the
        // tile with the post's accent color while keeping its shape.
        if (layoutType==1) {
            circle=context.getResources().getDrawable(R.drawable.circle_background);
        }
        else {
            circle=context.getResources().getDrawable(R.drawable.square_background);
        }

        circle.setColorFilter(ArticleStore.items.get(position).accentColor,
                PorterDuff.Mode.SRC_ATOP);

        holder.icon.setTextColor(0xFFFFFFFF);
        holder.icon.setBackgroundDrawable(circle);

        // By default the tile shows the first character of the summary in upper case; the kind
        // switch may hide it or replace the glyph.
        holder.icon.setText(ArticleStore.items.get(position).summary.substring(0, 1).toUpperCase());

        MediaHelper mh=new MediaHelper(context);

        // kind picks the media glyph or thumbnail; kinds with no case keep the letter tile.
        switch (ArticleStore.items.get(position).kind) {
            case 1:
                if (!ArticleStore.items.get(position).sender.isEmpty()) {
                    // For position 2, MediaHelper loads the image named by recipient under the
                    // createdAt key. When recipient is empty, Glide downloads from the sender
                    // address with pv appended, but only while the network is connected.
                    if (ArticleStore.items.get(position).position==2) {
                        holder.icon.setVisibility(View.INVISIBLE);
                        holder.image.setVisibility(View.VISIBLE);

                        if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                            mh.loadLocalImage(holder.image,
                                    Long.toString(ArticleStore.items.get(position).createdAt),
                                    ArticleStore.items.get(position).recipient, layoutType==1);
                        }
                        else {
                            if (!ArticleStore.items.get(position).sender.isEmpty()) {
                                if (AppContext.instance.coreManager.isNetworkConnected()) {
                                    // Layout type 1 adds a CircleTransform so the downloaded
                                    // picture matches the round tile.
                                    if (layoutType == 1) {
                                        com.bumptech.glide.DrawableRequestBuilder ir=Glide
                                                .with(context)
                                                .load(ArticleStore.items.get(position).sender+"pv");
                                        ir.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(context)});
                                        ir.into(holder.image);
                                    } else {
                                        Glide
                                                .with(context)
                                                .load(ArticleStore.items.get(position).sender+"pv")
                                                .into(holder.image);
                                    }
                                }
                            }
                        }
                    }
                    else {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.INVISIBLE);

                        // Other positions load an image named from createdAt, for example
                        // icon42.png for createdAt 42, and lighten it with light gray.
                        mh.loadLocalImage(holder.image,
                                Long.toString(ArticleStore.items.get(position).createdAt),
                                "icon"+Long.toString(ArticleStore.items.get(position).createdAt)+".png",
                                layoutType==1);

                        holder.image.setColorFilter(Color.LTGRAY, PorterDuff.Mode.LIGHTEN);
                    }
                }
                break;
            case 2:
                if (!ArticleStore.items.get(position).sender.isEmpty()) {
                    if (ArticleStore.items.get(position).position==2) {
                        holder.image.setVisibility(View.VISIBLE);
                        holder.icon.setVisibility(View.INVISIBLE);

                        if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                            holder.icon.setTextColor(Color.parseColor("#FF99CC00"));
                        }
                        else {
                            holder.icon.setTextColor(0xFFFFFFFF);
                        }

                        // The cached postId-based pv.png file is tried first. Glide downloads only
                        // when the cache missed and the network is connected, so offline rows
                        // without a cache stay blank.
                        boolean cacheLoaded=mh.loadCachedImage(holder.image,
                                Long.toString(ArticleStore.items.get(position).createdAt),
                                Long.toString(ArticleStore.items.get(position).postId)+"pv.png");

                        if (!ArticleStore.items.get(position).sender.isEmpty() && !cacheLoaded) {
                            if (AppContext.instance.coreManager.isNetworkConnected()) {
                                Glide
                                        .with(context)
                                        .load(ArticleStore.items.get(position).sender+"pv")
                                        .into(holder.image);
                            }
                        }
                    }
                }
                break;
            case 3:
                // Kinds 3, 4, 7, 8 and 9 show a glyph over an emptied image. The glyph takes the
                // type's accent color when recipient is non-empty and a neutral color otherwise.
                holder.image.setImageBitmap(null);

                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                holder.icon.setText("{fa-headphones}");

                if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                    holder.icon.setTextColor(Color.parseColor("#FF99CC00"));
                }
                else {
                    holder.icon.setTextColor(0xFFFFFFFF);
                }
                break;
            case 4:
                holder.image.setImageBitmap(null);

                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                holder.icon.setText(R.string.media_type_pdf_icn);

                if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                    holder.icon.setTextColor(Color.parseColor("#FFCC5E56"));
                }
                else {
                    holder.icon.setTextColor(Color.GRAY);
                }

                // The PDF glyph also gets a plain white background, replacing the tinted tile set
                // above.
                holder.icon.setBackgroundColor(0xFFFFFFFF);
                break;
            case 5:
                // Kind 5 shows the YouTube glyph on white only for position 1; other positions
                // keep the letter tile.
                if (ArticleStore.items.get(position).position==1) {
                    holder.image.setImageBitmap(null);

                    holder.icon.setVisibility(View.VISIBLE);
                    holder.image.setVisibility(View.VISIBLE);

                    holder.icon.setText(R.string.youtube_icon);

                    holder.icon.setBackgroundColor(0xFFFFFFFF);
                }
                break;
            case 7:
                holder.image.setImageBitmap(null);

                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                holder.icon.setText(R.string.media_type_doc_icn);

                if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                    holder.icon.setTextColor(context.getResources().getColor(R.color.word_file_type));
                }
                else {
                    holder.icon.setTextColor(Color.GRAY);
                }
                break;
            case 8:
                holder.image.setImageBitmap(null);

                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                holder.icon.setText(R.string.media_type_excel_icn);

                if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                    holder.icon.setTextColor(context.getResources().getColor(R.color.excel_file_type));
                }
                else {
                    holder.icon.setTextColor(Color.GRAY);
                }
                break;
            case 9:
                holder.image.setImageBitmap(null);

                holder.icon.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);

                holder.icon.setText(R.string.media_type_powerpoint_icn);

                if (!ArticleStore.items.get(position).recipient.isEmpty()) {
                    holder.icon.setTextColor(context.getResources().getColor(R.color.powerpoint_file_type));
                } else {
                    holder.icon.setTextColor(Color.GRAY);
                }
                break;
            default:

        }

        if (displayKeys!=null && displayKeys.length>0) {
            int i;
            // Example: displayKeys A, B, C, with A missing on the post. This loop matches B at
            // i=1, the increment makes i=2, and the next loop shows C in summary2. With no match,
            // i ends at the array length and summary2 stays hidden.
            for (i=0; i<displayKeys.length; i++) {
                if (ArticleStore.items.get(position).displayValues.containsKey(displayKeys[i])) {
                    holder.summary1.setVisibility(View.VISIBLE);
                    holder.summary1.setText(highlight(ArticleStore.items.get(position).displayValues.get(displayKeys[i]), query));
                    holder.summary1.setTypeface(null, Typeface.NORMAL);

                    // This increment plus the break leaves i one past the match, where the second
                    // loop starts.
                    i++;
                    break;
                }
            }

            // summary2 takes the next display key after summary1's that the post has a value for.
            for (; i<displayKeys.length; i++) {
                if (displayKeys.length>=2 &&
                        ArticleStore.items.get(position).displayValues.containsKey(displayKeys[i])) {
                    holder.summary2.setVisibility(View.VISIBLE);
                    holder.summary2.setText(highlight(ArticleStore.items.get(position).displayValues.get(displayKeys[i]), query));
                    holder.summary2.setTypeface(null, Typeface.NORMAL);

                    break;
                }
            }
        }

        // When sortField is the first display key, summary1 is bolded; when it is the second,
        // summary2 is. Otherwise the sort value goes into sortText.
        if (sortField != null && !sortField.isEmpty()) {
            if (displayKeys!=null && displayKeys.length>0 &&
                sortField.equals(displayKeys[0])) {
                holder.summary1.setTypeface(null, Typeface.BOLD);
            }
            else if (displayKeys!=null && displayKeys.length>=2 &&
                    sortField.equals(displayKeys[1])) {
                holder.summary2.setTypeface(null, Typeface.BOLD);
            }
            else {
                // A post's own sortValues entry wins; only posts without one fall back to the
                // computed LastUpdated and GetNearby texts.
                if (ArticleStore.items.get(position).sortValues.containsKey(sortField)) {
                    holder.sortText.setVisibility(View.VISIBLE);
                    holder.sortText.setText(highlight(ArticleStore.items.get(position).sortValues.get(sortField), query));
                } else {
                    if (sortField.equals("LastUpdated")) {
                        holder.sortText.setVisibility(View.VISIBLE);
                        holder.sortText.setText(AppContext.instance.coreManager.formatLocalTime(ArticleStore.items.get(position).tagline));
                    } else {
                        // GetNearby reads footnote as latitude and caption as longitude. Missing
                        // coordinates or no current location show a fixed not-available message
                        // instead of a distance.
                        if (sortField.equals("GetNearby")) {
                            String lat=ArticleStore.items.get(position).footnote;
                            String lng=ArticleStore.items.get(position).caption;

                            if (lat==null || lng==null || lat.isEmpty() || lng.isEmpty() ||
                                AppContext.instance.notifier==null ||
                                        AppContext.instance.notifier.getCurrentLocation()==null) {
                                holder.sortText.setVisibility(View.VISIBLE);
                                holder.sortText.setText(R.string.location_not_available);
                            }
                            else {
                                holder.sortText.setVisibility(View.VISIBLE);

                                LatLng loc = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
                                LatLng myLoc=AppContext.instance.notifier.getCurrentLatLng();

                                // Example: a distance of 2500 m is shown as 2.50 KM AWAY.
                                String dist=distanceKm(myLoc, loc);
                                holder.sortText.setText(dist + " KM AWAY");
                            }
                        }
                    }
                }
            }
        }

        // This runs last, so the italic author text replaces any sort text set above.
        if (showNotes) {
            holder.sortText.setVisibility(View.VISIBLE);
            holder.sortText.setTypeface(null, Typeface.ITALIC);
            holder.sortText.setText(ArticleStore.items.get(position).author);
        }

        return view;
    }

    /**
     * Replaces the source list, refilters it with the new query, then optionally sorts the store
     * and rebuilds the section index.
     */
    public void updateItems(ArrayList<Post> data, String query, boolean sort) {
        items=data;

        filterByQuery(query);
        this.query=query;

        // With null or empty data, the store is emptied.
        if (data==null || data.isEmpty()) {
            ArticleStore.items=new ArrayList<Post>();
        } else if (sort) {
            // Sorts the shared store before the section index is built, so the index positions
            // refer to the sorted order.
            Collections.sort(ArticleStore.items, this);
        }

        if (data!=null && !data.isEmpty()) {
            try {
                buildSectionIndex();
            } catch (Exception e) {
            }
        }

        notifyDataSetChanged();
    }

    /**
     * A null field restores the store to an unfiltered copy of items, which drops any active
     * filter; a non-null field sorts the current store in place with compare. In both cases the
     * section index is rebuilt so the fast-scroll letters follow the new order. With null items
     * only the field is stored.
     */
    public void setSortField(String field) {
        this.sortField=field;
        if (items==null) return;

        if (field == null) {
            ArticleStore.items = null;
            ArticleStore.items = new ArrayList<>();
            ArticleStore.items.addAll(items);
        } else {
            if (ArticleStore.items != null && !ArticleStore.items.isEmpty()) {
                try {
                    Collections.sort(ArticleStore.items, this);
                } catch (Exception e) {
                }
            }
        }

        try {
            buildSectionIndex();
        } catch (Exception e) {
        }

        notifyDataSetChanged();
    }

    /**
     * Location.distanceBetween writes the distance in meters into results[0]. Dividing by 1000 and
     * formatting with two decimals gives kilometres as text in the default locale's number format;
     * 1500 m gives 1.50.
     */
    private String distanceKm(LatLng location1, LatLng location2) {
        float[] results=new float[3];

        double lat1=location1.latitude;
        double lng1=location1.longitude;

        double lat2=location2.latitude;
        double lng2=location2.longitude;

        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return String.format("%.2f", results[0]/1000);
    }

    /**
     * Walks the store in display order and records, for each alias, the index of the first row
     * that has it.
     */
    private void buildSectionIndex() {
        String alias = "";

        // Cleared first, so a build that fails part way leaves sections null rather than built
        // from an earlier order.
        sectionIndexMap=null;
        sections=null;

        if (ArticleStore.items==null) return;

        sectionIndexMap= new HashMap<String, Integer>();
        int count=ArticleStore.items.size();

        for (int i=0; i<count; i++) {
            Post item= ArticleStore.items.get(i);

            alias=item.summary.substring(0, 1);

            // For any sortField other than EntryTitle, the alias is the first character of the
            // post's sort value. A missing key gives $NON$, and an empty value keeps the summary's
            // first letter.
            if (sortField!=null && !sortField.equals("EntryTitle")) {
                if (item.sortValues.containsKey(sortField)) {
                    if (!item.sortValues.get(sortField).isEmpty()) {
                        alias = item.sortValues.get(sortField).substring(0, 1);
                    }
                } else {
                    alias = "$NON$";
                }
            }

            alias = (alias).toUpperCase();

            // Example: an alias of 7 or É is not found in sectionChars and becomes #.
            if (!sectionChars.contains(alias)) {
                alias = "#";
            }

            if (!sectionIndexMap.keySet().contains(alias)) {
                sectionIndexMap.put(alias, i);
            }
        }

        Set<String> sectionLetters = sectionIndexMap.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(
                sectionLetters);
        // Natural String order puts # and $NON$ before the letters, since both start with
        // characters below A.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * Orders posts by sortField. A null field makes every pair equal, so the stable
     * Collections.sort leaves the order unchanged.
     */
    @Override
    public int compare(Post entry1, Post entry2) {
        if (sortField==null) return 0;

        // These defaults push entries with a missing or empty sort value toward the end. They are
        // the same, so two such entries compare equal.
        String string1="zzzzzzz";
        String string2="zzzzzzz";

        if (sortField.equals("LastUpdated")) {
            // Reversed so that the most recently updated entries come first
            string1=entry2.tagline;
            string2=entry1.tagline;
        }
        else {
            // Ranks by distance in meters from the current location, nearest first. A post with no
            // coordinates is given 9999999 m so it sorts after posts that have coordinates.
            if (sortField.equals("GetNearby")) {
                LatLng myLoc = AppContext.instance.notifier.getCurrentLatLng();

                float[] results1 = new float[3];
                float[] results2 = new float[3];

                String lat1 = entry1.footnote;
                String log1 = entry1.caption;

                if (lat1 == null || log1 == null || lat1.isEmpty() || log1.isEmpty()) {
                    results1[0] = 9999999;
                } else {
                    Location.distanceBetween(myLoc.latitude, myLoc.longitude,
                            Double.parseDouble(entry1.footnote), Double.parseDouble(entry1.caption),
                            results1);
                }

                String lat2 = entry2.footnote;
                String log2 = entry2.caption;

                if (lat2 == null || log2 == null || lat2.isEmpty() || log2.isEmpty()) {
                    results2[0] = 9999999;
                } else {
                    Location.distanceBetween(myLoc.latitude, myLoc.longitude,
                            Double.parseDouble(entry2.footnote), Double.parseDouble(entry2.caption),
                            results2);
                }

                if (results1[0] > results2[0]) {
                    return 1;
                } else
                if (results1[0] < results2[0]) {
                    return -1;
                } else return 0;
            } else {
                // EntryTitle compares summaries. Any other field compares sortValues entries and
                // keeps the default string for a missing or empty value.
                if (sortField.equals("EntryTitle")) {
                    string2 = entry2.summary;
                    string1 = entry1.summary;
                } else {
                    if (entry1.sortValues.containsKey(sortField) && !entry1.sortValues.get(sortField).isEmpty()) {
                        string1 = entry1.sortValues.get(sortField);
                    }

                    if (entry2.sortValues.containsKey(sortField) && !entry2.sortValues.get(sortField).isEmpty()) {
                        string2 = entry2.sortValues.get(sortField);
                    }
                }
            }
        }

        // Compares ignoring case and reduces the result to its sign.
        int res = string1.compareToIgnoreCase(string2);

        if (res > 0) {
            return 1;
        }

        if (res < 0) {
            return -1;
        }

        return 0;
    }

    /**
     * Counts distinct filter keys with a linear list lookup; for example, filters color=red,
     * color=blue and size=L give 2.
     */
    public int countDistinctKeys(ArrayList<DirectoryFilter> data) {
        ArrayList<String> keys=new ArrayList<String>();

        for (DirectoryFilter df:data) {
            if (!keys.contains(df.key)) {
                keys.add(df.key);
            }
        }

        return keys.size();
    }

    /**
     * Keeps posts where, for any of the searchKeys, the raw constraint appears as a case-sensitive
     * substring of the post's filterValues entry.
     */
    class ArticleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            if (constraint != null && constraint.length() > 0) {
                String query=constraint.toString();

                // Builds a separate list on the filter's worker thread; the shared store is only
                // replaced in publishResults.
                ArrayList<Post> filtered = new ArrayList<Post>();

                for (Post post:items) {
                    boolean found=false;

                    for (String key : searchKeys) {
                        if (post.filterValues.containsKey(key) &&
                                post.filterValues.get(key).contains(query)) {
                            found=true;
                            break;
                        }
                    }

                    if (found) {
                        filtered.add(post);
                    }
                }

                filterResults.count = filtered.size();
                filterResults.values = filtered;
            } else {
                filterResults.count = items.size();
                // An empty constraint publishes a copy of the source list, so the store and items
                // stay separate lists.
                filterResults.values = new ArrayList<Post>(items);
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {
            // Android runs publishResults on the UI thread. This swaps the new list in as the
            // store by reference.
            ArticleStore.items = (ArrayList<Post>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views and is stored in the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        TextView headline;
        TextView summary1;
        TextView summary2;
        TextView sortText;
        ImageView image;
        IconTextView statusIcon;
        IconTextView icon;
    }

    /**
     * Colors every case-insensitive occurrence of the literal highlight text. Pattern.quote stops
     * characters such as . or * from acting as regex syntax.
     */
    private SpannableString highlight(String text, String highlight) {
        SpannableString fmtString=new SpannableString(text);

        if (highlight==null ||highlight.isEmpty()) return fmtString;

        int start=-1;
        Matcher matcher=Pattern.compile(Pattern.quote(highlight), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        for (;;) {
            // Each search restarts one character after the previous match start, so overlapping
            // matches count: in aaa with aa, matches at 0 and 1 both get a span.
            start=matcher.find(start+1) ? matcher.start() : -1;

            if (start==-1) {
                break;
            }

            fmtString.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)),
                    start, start+highlight.length(),
                    0);
        }

        return fmtString;
    }

    /**
     * Rebuilds the store as a new list of the posts from items whose summary or any display value
     * contains the query, ignoring case; a null or empty query copies all of items. With a null or
     * empty items list, only the query is stored and the store is left as it was.
     */
    public void filterByQuery(String query) {
        this.query=query;
        boolean found=false;

        if (items==null || items.isEmpty()) return;

        if (query==null || query.isEmpty()) {
            ArticleStore.items=null;
            ArticleStore.items = new ArrayList<Post>();

            ArticleStore.items.addAll(items);
            notifyDataSetChanged();
            return;
        }

        ArticleStore.items=null;
        ArticleStore.items = new ArrayList<Post>();

        for (Post post:items) {
            found=false;

            if (post.summary.toLowerCase().contains(query.toLowerCase())) {
                found = true;
            } else {
                // Reached only when the summary did not match.
                for (String key : displayKeys) {
                    if (post.displayValues.containsKey(key) &&
                            post.displayValues.get(key).toLowerCase().contains(query.toLowerCase())) {
                        found = true;
                        break;
                    }
                }
            }

            // Raw tags are searched only when full-text search is enabled for the post's score. A
            // MessageSender is created for each non-matching post.
            if (!found && new MessageSender(context).isFullTextSearchEnabled(post.score)) {
                if (post.rawTags.toLowerCase().contains(query.toLowerCase())) {
                    found=true;
                }
            }

            if (found) {
                ArticleStore.items.add(post);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Joins the store's post ids in display order with commas: ids 4 and 9 build ,4,9, and
     * replaceFirst drops the leading comma to give 4,9.
     */
    public String joinTitles() {
        String list="";

        if (ArticleStore.items==null || ArticleStore.items.isEmpty()) return list;

        for (Post post:ArticleStore.items) {
            list+=","+post.postId;
        }

        list=list.replaceFirst(",", "");

        return list;
    }

    /**
     * Keeps a post when the number of its filterValues entries that match a filter's key and value
     * equals the number of distinct filter keys. Example: with color=red, color=blue and size=L, a
     * post with color=red and size=L counts 2 and is kept, while one with only color=red counts 1
     * and is dropped.
     */
    public void filterByOptions(ArrayList<DirectoryFilter> filters) {
        int count=0;

        // A null list copies all of items. An empty list also keeps every post, since both counts
        // are 0.
        if (filters==null) {
            ArticleStore.items = null;
            ArticleStore.items = new ArrayList<Post>();

            ArticleStore.items.addAll(items);
            notifyDataSetChanged();

            return;
        }

        ArticleStore.items=null;
        ArticleStore.items = new ArrayList<Post>();

        for (Post post:items) {
            count=0;

            for (Map.Entry<String, String> entry:post.filterValues.entrySet()) {
                for (DirectoryFilter df : filters) {
                    String key = df.key;
                    String value = df.value;

                    if (entry.getKey().equals(key) && entry.getValue().equals(value)) {
                        count++;
                    }
                }
            }

            if (count==countDistinctKeys(filters)) {
                ArticleStore.items.add(post);
            }
        }

        notifyDataSetChanged();
    }
}
