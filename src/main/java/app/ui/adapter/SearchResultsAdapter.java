/*
 * Shows search results, one Session per row, and asks for further 50-item pages as the user
 * reaches the end. getView recycles rows through a SearchViewHolder kept in the view tag, tints
 * every case-insensitive match of query in the name and handle, and chooses a detailed or compact
 * row from AppContext.instance.coreManager.galleryIsList. In highlight mode, binding the last row
 * calls loadMoreIfNeeded, which starts a ChannelSearchLoader; onChannelsLoaded appends the
 * returned block, clears the loading flag and refreshes. A block shorter than 50 marks its last
 * item enabled, which stops further requests.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listeners.ChannelListCallback;
import app.feed.Session;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.ChannelSearchLoader;

import java.util.ArrayList;

public class SearchResultsAdapter extends BaseAdapter implements ChannelListCallback {

    public Context context;
    /**
     * The constructor replaces this with the caller's list object, so appends in onChannelsLoaded
     * also land in that list.
     */
    public ArrayList<Session> items = new ArrayList<>();
    public Typeface iconTypeface;
    /**
     * Scratch span reused in getView; it is rebuilt for each row and each highlighted text view.
     */
    SpannableString highlightedText;
    public boolean highlightMatches = false;
    /**
     * Must be non-null before getView runs with highlightMatches true; it is also sent with every
     * next-page request.
     */
    public String query;
    /**
     * Passed unchanged to ChannelSearchLoader.start.
     */
    public int searchType;
    /**
     * Copied once when the adapter is created; getView compares this copy with 2 but reads
     * galleryIsList directly everywhere else.
     */
    public int listMode = AppContext.instance.coreManager.galleryIsList;
    /**
     * True while a page request is outstanding, so repeated binds of the last row start only one
     * request.
     */
    private boolean loadingMore = false;

    public SearchResultsAdapter(Context context, ArrayList items, boolean highlightFlag) {
        this.items = items;
        this.context = context;
        // Loaded from assets for each new adapter and applied to the icon views when rows are
        // inflated.
        this.iconTypeface = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        highlightMatches = highlightFlag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from createdAt, so two results with equal createdAt share an id.
        return items.get(i).createdAt;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        SearchViewHolder viewHolder;
        Session item = items.get(position);
        View rowView = itemView;
        // Only a new row is inflated and has its child views looked up and given the icon
        // typeface; a recycled row reuses the holder stored in its tag.
        if (itemView == null) {
            viewHolder = new SearchViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();
            rowView = inflater.inflate(R.layout.search_item, parent, false);
            viewHolder.channelName = (TextView) rowView.findViewById(R.id.si_channelName);
            viewHolder.channelDescription = (TextView) rowView.findViewById(R.id.si_channelDesc);
            viewHolder.channelHandle = (TextView) rowView.findViewById(R.id.si_channelHndle);
            viewHolder.subscriberCount = (TextView) rowView.findViewById(R.id.si_subscribercount);
            viewHolder.logo = (ImageView) rowView.findViewById(R.id.si_channelLogo);
            viewHolder.subscribedIcon = (IconTextView) rowView.findViewById(R.id.si_issubscribed);
            viewHolder.mvrIcon = (IconTextView) rowView.findViewById(R.id.si_mvricon);
            viewHolder.mvrIcon.setTypeface(iconTypeface);
            viewHolder.passwordIcon = (IconTextView) rowView.findViewById(R.id.si_pwdicon);
            viewHolder.passwordIcon.setTypeface(iconTypeface);
            viewHolder.appIcon = (IconTextView) rowView.findViewById(R.id.si_appricon);
            viewHolder.appIcon.setTypeface(iconTypeface);
            viewHolder.hiddenSubCount = (TextView) rowView.findViewById(R.id.si_hidensubcount);
            viewHolder.hiddenSubCount.setTypeface(iconTypeface);
            viewHolder.userIcon = (TextView) rowView.findViewById(R.id.si_usericon);
            viewHolder.userIcon.setTypeface(iconTypeface);
            viewHolder.category = (TextView) rowView.findViewById(R.id.si_channelcat);
            viewHolder.locationIcon = (IconTextView) rowView.findViewById(R.id.si_loc_icon);
            viewHolder.locationIcon.setTypeface(iconTypeface);
            viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.si_progressnext);
            viewHolder.channelType = (TextView) rowView.findViewById(R.id.si_channelType);
            viewHolder.listChannelType = (TextView) rowView.findViewById(R.id.si_li_channeltype);
            viewHolder.listCategory = (TextView) rowView.findViewById(R.id.si_li_channelcat);
            viewHolder.logoContainer = (RelativeLayout) rowView.findViewById(R.id.rl_channel_logo);
            viewHolder.row = (RelativeLayout) rowView.findViewById(R.id.si_row);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder) rowView.getTag();
        }

        // The name line is item.body with every match of query tinted rgb(50, 144, 200).
        highlightedText = new SpannableString(item.body);
        if (highlightMatches && !query.isEmpty()) {
            int indexFrom = -1;
            // Searching again from indexFrom + 1 also catches overlapping matches. For example,
            // "aa" in "aaa" tints at 0 and at 1. Characters are compared in place, so indices
            // always refer to the original string.
            while ((indexFrom = indexOfIgnoreCase(item.body, query, indexFrom + 1)) != -1) {
                highlightedText.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), indexFrom, indexFrom + query.length(), 0);
            }
        }
        viewHolder.channelName.setText(highlightedText);

        // order 1 shows the subscribed icon; any other value hides it.
        if (item.order == 1)
            viewHolder.subscribedIcon.setVisibility(View.VISIBLE);
        else
            viewHolder.subscribedIcon.setVisibility(View.GONE);
        String channelCategory;
        // Mode 0 gives the detailed row with handle, description, counts, flag icons and logo; any
        // other value gives the compact text-only row in the else branch.
        if (AppContext.instance.coreManager.galleryIsList == 0) {
            String subscriberHandle = "";
            String description = "";

            subscriberHandle = item.extra;
            highlightedText = new SpannableString(subscriberHandle);
            if (highlightMatches && !query.isEmpty()) {
                int indexFrom = -1;
                // The handle text from item.extra is highlighted the same way as the name.
                while ((indexFrom = indexOfIgnoreCase(item.extra, query, indexFrom + 1)) != -1) {
                    highlightedText.setSpan(new ForegroundColorSpan(Color.rgb(50, 144, 200)), indexFrom, indexFrom + query.length(), 0);
                }
            }
            viewHolder.channelHandle.setText(highlightedText);
            description = item.author;
            // The author field is parsed as HTML, so markup in it is rendered rather than shown as
            // text.
            viewHolder.channelDescription.setText(Html.fromHtml(description));

            channelCategory = item.url;
            viewHolder.category.setText(channelCategory);
            // listMode 2 hides the count and both icons. Otherwise end 0 shows the count from kind
            // with the user icon, and any other end shows the hidden-count icon instead; INVISIBLE
            // keeps their space in the layout.
            if (listMode != 2) {
                if (item.end == 0) {
                    viewHolder.subscriberCount.setText(Integer.toString(item.kind));
                    viewHolder.subscriberCount.setVisibility(View.VISIBLE);
                    viewHolder.hiddenSubCount.setVisibility(View.INVISIBLE);
                    viewHolder.userIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.subscriberCount.setVisibility(View.INVISIBLE);
                    viewHolder.hiddenSubCount.setVisibility(View.VISIBLE);
                    viewHolder.userIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                viewHolder.subscriberCount.setVisibility(View.INVISIBLE);
                viewHolder.hiddenSubCount.setVisibility(View.INVISIBLE);
                viewHolder.userIcon.setVisibility(View.INVISIBLE);
            }

            // rating, group, index and start each show one flag icon only when they equal 1.
            if (item.rating == 1)
                viewHolder.passwordIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.passwordIcon.setVisibility(View.GONE);
            if (item.group == 1)
                viewHolder.mvrIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.mvrIcon.setVisibility(View.GONE);
            if (item.index == 1)
                viewHolder.appIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.appIcon.setVisibility(View.GONE);
            if (item.start == 1)
                viewHolder.locationIcon.setVisibility(View.VISIBLE);
            else
                viewHolder.locationIcon.setVisibility(View.GONE);

            // A null or empty subject clears the logo; any other value is given to Glide as the
            // image source.
            if (item.subject == null) {
                viewHolder.logo.setImageBitmap(null);
            } else if (!item.subject.isEmpty()) {
                Glide.with(context).load(item.subject).into(viewHolder.logo);
            } else {
                viewHolder.logo.setImageBitmap(null);
            }
            // score picks the type label: 4 and 5 share the label for 5, while 3, 6 and 7 use
            // their own tab text. 8 and 9 use fixed strings, and anything else uses the label for
            // 1.
            if (item.score == 4 || item.score == 5) {
                viewHolder.channelType.setText(AppSettings.tabTextForChannel(5));
            } else if (item.score == 3) {
                viewHolder.channelType.setText(AppSettings.tabTextForChannel(3));
            } else if (item.score == 6) {
                viewHolder.channelType.setText(AppSettings.tabTextForChannel(6));
            } else if (item.score == 7) {
                viewHolder.channelType.setText(AppSettings.tabTextForChannel(7));
            } else if (item.score == 8) {
                viewHolder.channelType.setText(R.string.blog_title);
            } else if (item.score == 9) {
                viewHolder.channelType.setText(R.string.title_chattype_chatbot);
            } else
                viewHolder.channelType.setText(AppSettings.tabTextForChannel(1));
            // This is the only place in the class that calls loadMoreIfNeeded, so pages are only
            // fetched in highlight mode with a non-empty query.
            if (highlightMatches && !query.isEmpty()) {
                if ((items.size() - 1) == position) {
                    loadMoreIfNeeded(position, viewHolder.progressBar);
                }
            }
        } else {

            // In the compact row every detail view is hidden; only the name, the subscribed icon
            // and the two list labels can show.
            String listChannelType = AppSettings.tabTextForChannel(item.score);
            channelCategory = item.url;

            viewHolder.logo.setVisibility(View.GONE);
            viewHolder.channelHandle.setVisibility(View.GONE);
            viewHolder.channelDescription.setVisibility(View.GONE);
            viewHolder.subscriberCount.setVisibility(View.GONE);
            viewHolder.appIcon.setVisibility(View.GONE);
            viewHolder.mvrIcon.setVisibility(View.GONE);
            viewHolder.passwordIcon.setVisibility(View.GONE);
            viewHolder.hiddenSubCount.setVisibility(View.GONE);
            viewHolder.userIcon.setVisibility(View.GONE);
            viewHolder.category.setVisibility(View.GONE);
            viewHolder.locationIcon.setVisibility(View.GONE);
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.channelType.setVisibility(View.GONE);
            viewHolder.logoContainer.setVisibility(View.GONE);
            viewHolder.channelName.setTypeface(Typeface.DEFAULT);
            viewHolder.row.setGravity(Gravity.CENTER_VERTICAL);
            viewHolder.subscribedIcon.setTextColor(Color.BLACK);

            // Mode 5 swaps the two labels, putting the type in listCategory and the category in
            // listChannelType. Scores 4 and 5 map to tab 2, score 2 maps to tab 1, and others use
            // their own score.
            if (item.score == 4 || item.score == 5) {
                if (AppContext.instance.coreManager.galleryIsList == 5) {
                    viewHolder.listCategory.setText(AppSettings.tabTextForChannel(2));
                } else {
                    viewHolder.listChannelType.setText(AppSettings.tabTextForChannel(2));
                }

            } else if (item.score == 2) {
                if (AppContext.instance.coreManager.galleryIsList == 5) {
                    viewHolder.listCategory.setText(AppSettings.tabTextForChannel(1));
                } else {
                    viewHolder.listChannelType.setText(AppSettings.tabTextForChannel(1));
                }

            } else {
                if (AppContext.instance.coreManager.galleryIsList == 5) {
                    viewHolder.listCategory.setText(listChannelType);
                } else {
                    viewHolder.listChannelType.setText(listChannelType);
                }
            }

            // A non-empty category gets a separator: '| ' in front except in modes 3 and 5, and '
            // |' after it in mode 5. For example, 'Sports' becomes '| Sports' in mode 2, 'Sports'
            // in mode 3 and 'Sports |' in mode 5.
            if (!channelCategory.isEmpty()) {
                if (AppContext.instance.coreManager.galleryIsList != 3 &&
                        AppContext.instance.coreManager.galleryIsList != 5)
                    channelCategory = "| " + channelCategory;
                if (AppContext.instance.coreManager.galleryIsList == 5)
                    channelCategory = channelCategory + " |";
            }

            if (AppContext.instance.coreManager.galleryIsList == 5)
                viewHolder.listChannelType.setText(channelCategory);
            else
                viewHolder.listCategory.setText(channelCategory);

            // listChannelType shows in modes 2, 4 and 5 and listCategory in modes 3, 4 and 5, so
            // modes 4 and 5 show both labels.
            if (AppContext.instance.coreManager.galleryIsList == 2 ||
                    AppContext.instance.coreManager.galleryIsList == 4 ||
                    AppContext.instance.coreManager.galleryIsList == 5) {
                viewHolder.listChannelType.setVisibility(View.VISIBLE);
            }
            if (AppContext.instance.coreManager.galleryIsList == 3 ||
                    AppContext.instance.coreManager.galleryIsList == 4 ||
                    AppContext.instance.coreManager.galleryIsList == 5) {
                viewHolder.listCategory.setVisibility(View.VISIBLE);
            }
        }

        return rowView;
    }

    @Override
    public void onChannelsLoaded(ArrayList<Session> items) {
        loadingMore = false;
        // A null block only clears loadingMore and adds nothing.
        if (items != null) {
            // A block shorter than 50 is taken as the final page. Its last item gets enabled set
            // so loadMoreIfNeeded stops. For an empty block the current last item is marked.
            if (items.size() < 50) {
                // For example, 20 new items mark the 20th of them; 0 new items mark the list's
                // current last item.
                ArrayList<Session> target = items.isEmpty() ? this.items : items;
                if (!target.isEmpty())
                    target.get(target.size() - 1).enabled = true;
            }
            // The block is appended after marking, so a marked new item ends up last in the list.
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sends a request only when position is the last row, that row is not enabled, no request is
     * running, and the size is a positive multiple of 50. The page number is size / 50, so 100
     * items request page 2; any other size sends nothing.
     */
    public void loadMoreIfNeeded(int position, View holder) {
        if ((items.size() - 1) == position) {
            if (items.get(position).enabled || loadingMore)
                return;
            int currentPageNo = 0;
            // An empty list passes the modulo test, so the size >= 50 check is what returns early
            // for it.
            if ((items.size() % 50) == 0) {
                if (items.size() >= 50) {
                    currentPageNo = items.size() / 50;
                } else {
                    return;
                }
                // Set before start so a rebind during the request returns early; onChannelsLoaded
                // clears it when the block arrives.
                loadingMore = true;
                ChannelSearchLoader channelSearch = new ChannelSearchLoader();
                // this is passed as the ChannelListCallback that receives the next block.
                channelSearch.start(currentPageNo, holder, query, searchType, this, null);
            }
        }
    }

    /**
     * Returns the first index at or after from where pattern matches ignoring case, or -1. A
     * negative from counts as 0, and a pattern longer than text never matches; for example,
     * ("xAbyab", "ab", 2) returns 4.
     */
    private static int indexOfIgnoreCase(String text, String pattern, int from) {
        for (int i = Math.max(from, 0); i <= text.length() - pattern.length(); i++) {
            if (text.regionMatches(true, i, pattern, 0, pattern.length()))
                return i;
        }
        return -1;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    private static class SearchViewHolder {
        ImageView logo;
        TextView locationIcon;
        TextView channelType;
        TextView userIcon;
        TextView category;
        TextView channelName;
        TextView channelDescription;
        TextView listChannelType;
        TextView listCategory;
        TextView channelHandle;
        RelativeLayout row;
        RelativeLayout logoContainer;
        TextView subscriberCount;
        TextView mvrIcon;
        TextView passwordIcon;
        TextView appIcon;
        TextView hiddenSubCount;
        IconTextView subscribedIcon;
        ProgressBar progressBar;
    }
}
