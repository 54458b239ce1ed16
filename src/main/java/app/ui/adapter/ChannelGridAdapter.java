/*
 * Binds rows of up to three channels (the top, middle and bottom Session of each Layout) into a
 * three-column row view, and pages more rows in as the user scrolls. The constructor computes
 * column sizes once from the screen width. getView fills each slot and, when the last row is
 * bound, asks a searcher or loader for the next page. Loaded pages come back through the two
 * onChannelsLoaded callbacks, which append to a static list shared per listType
 * (TabPagerAdapter.items or a ChannelListStore list) and point items at it. openChannel flattens
 * that same shared list into Sessions and hands them to SubscribeActivity through the navigator
 * fragment.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.feed.Layout;
import app.feed.Session;
import app.listener.ChannelListListener;
import app.listeners.ChannelSearchCallback;
import app.media.S3Transfer;
import app.kast.ui.SpecialChannelFragment;

import com.bumptech.glide.Glide;

import com.joanzapata.iconify.widget.IconTextView;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.activities.SubscribeActivity;
import com.lanlatro.ufaconnect.core.DataStore;
import com.lanlatro.ufaconnect.core.basecore.AppContext;
import com.lanlatro.ufaconnect.core.basecore.AppSettings;
import com.lanlatro.ufaconnect.utils.ChannelListLoader;
import com.lanlatro.ufaconnect.utils.ChannelSearcher;

import java.util.ArrayList;

/**
 * Adapter that shows channels three per row.
 *
 * @Separator
 *           New line character is appended to each channel name
 */

public class ChannelGridAdapter extends BaseAdapter implements ChannelSearchCallback, ChannelListListener {

    /**
     * Rows shown by the grid; each Layout is one row. After a page loads, this is replaced by the
     * shared static list for the current listType, so later changes to that list show up here.
     */
    public ArrayList<Layout> items = new ArrayList<Layout>();
    /**
     * Row most recently bound by getView. loadMoreIfLast and openChannel read it, so its value
     * depends on which row was bound last.
     */
    public Layout currentItem;
    public Context context;
    SpecialChannelFragment navigator;
    /**
     * Appended after each channel name in getView.
     */
    public String separator = "\n";
    /**
     * Selects which source feeds the grid: 1 popular, 2 nearby, 3 featured, 4 recent, 5 the tab
     * list loaded by ChannelListLoader, 6 invited. Any other value still shows rows but never
     * loads more.
     */
    public int listType = 0;
    /**
     * Passed unchanged to every searcher or loader request.
     */
    public int pageNumber = 0;
    /**
     * Shared core settings: getView reads appCode from it, and the five-list callback uses it to
     * lock and unlock orientation.
     */
    DataStore config = AppContext.instance.coreManager;
    /**
     * Width in pixels of one column, and below it the side of the square logo; both are set by
     * initColumnSizes.
     */
    int columnWidth;
    int imageSize;


    /**
     * context must be assigned before initColumnSizes runs, since that method reads resources
     * through it.
     */
    public ChannelGridAdapter(Context context, ArrayList<Layout> items, int listType, SpecialChannelFragment navigator, int pageNumber) {
        this.items = items;
        this.context = context;
        this.listType = listType;
        this.navigator = navigator;
        initColumnSizes();
        this.pageNumber = pageNumber;
    }

    /**
     * Splits the screen width, minus a 48dp margin, into three columns and leaves 10dp of padding
     * around each logo. For a 1080px wide screen at density 3: pxWidth is 144, columnWidth is
     * (1080 - 144) / 3 = 312, and imageSize is 312 - 30 = 282.
     */
    public void initColumnSizes() {

        Resources resources = this.context.getResources();
        float dpWidth = 48;
        float pxWidth = dpWidth * resources.getDisplayMetrics().density;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int screenWidth = metrics.widthPixels;

        // The cast truncates the margin to whole pixels, and the integer division drops any
        // remainder.
        this.columnWidth = (screenWidth - (int) pxWidth) / 3;
        this.imageSize = this.columnWidth - (int) (10 * resources.getDisplayMetrics().density);
    }

    /**
     * Page callback that acts only for listType 5 with non-empty results; for other types or an
     * empty page the grid is not refreshed.
     */
    @Override
    public void onChannelsLoaded(ArrayList<Layout> newResults) {

        if (this.listType == 5 && newResults.size() != 0) {

            // A last row with no bottom slot is only partly filled, so no channels follow it and
            // paging stops there.
            if (newResults.get(newResults.size() - 1).bottom == null) {
                newResults.get(newResults.size() - 1).isFinal = true;
            }

            // Fewer than five rows, that is under fifteen channels, means a short page, so it is
            // also treated as the last one.
            if (newResults.size() < 5) {
                newResults.get(newResults.size() - 1).isFinal = true;
            }
            // Appends to the static list shared with TabPagerAdapter, then points this adapter at
            // that list so both see the same rows.
            TabPagerAdapter.items.addAll(newResults);
            this.items = TabPagerAdapter.items;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id is the createdAt of its top channel, so every row is expected to have a non-null
     * top.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).top.createdAt;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Kept in a field so loadMoreIfLast can check the bound row's isFinal flag and which of
        // its slots are filled.
        this.currentItem = items.get(position);
        ChannelViewHolder viewHolder;
        // Inflates and caches views only for a fresh row; a recycled view reuses the holder stored
        // in its tag.
        if (view == null) {

            viewHolder = new ChannelViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            parent.getId();
            // attachToRoot is false because the AdapterView adds the returned row itself.
            view = inflater.inflate(R.layout.search_itemthreecol, parent, false);

            viewHolder.name1 = (TextView) view.findViewById(R.id.sitc_channelName1);
            viewHolder.logo1 = (ImageView) view.findViewById(R.id.sitc_channelLogo1);
            viewHolder.category1 = (TextView) view.findViewById(R.id.sitc_channelcat1);
            viewHolder.subscribed1 = (IconTextView) view.findViewById(R.id.sitc_issubscribed1);
            viewHolder.handle1 = (TextView) view.findViewById(R.id.sitc_channelHndle1);
            viewHolder.type1 = (TextView) view.findViewById(R.id.sitc_channelType1);

            viewHolder.name2 = (TextView) view.findViewById(R.id.sitc_channelName2);
            viewHolder.logo2 = (ImageView) view.findViewById(R.id.sitc_channelLogo2);
            viewHolder.category2 = (TextView) view.findViewById(R.id.sitc_channelcat2);
            viewHolder.subscribed2 = (IconTextView) view.findViewById(R.id.sitc_issubscribed2);
            viewHolder.handle2 = (TextView) view.findViewById(R.id.sitc_channelHndle2);
            viewHolder.type2 = (TextView) view.findViewById(R.id.sitc_channelType2);

            viewHolder.name3 = (TextView) view.findViewById(R.id.sitc_channelName3);
            viewHolder.logo3 = (ImageView) view.findViewById(R.id.sitc_channelLogo3);
            viewHolder.category3 = (TextView) view.findViewById(R.id.sitc_channelcat3);
            viewHolder.subscribed3 = (IconTextView) view.findViewById(R.id.sitc_issubscribed3);
            viewHolder.handle3 = (TextView) view.findViewById(R.id.sitc_channelHndle3);
            viewHolder.type3 = (TextView) view.findViewById(R.id.sitc_channelType3);

            viewHolder.progress = (ProgressBar) view.findViewById(R.id.sitc_progressspecial);


            view.setTag(viewHolder);
        } else
            viewHolder = (ChannelViewHolder) view.getTag();

        // Handles are hidden for every app code except LIMEKAST; their text is still set below.
        if (!config.appCode.equals("LIMEKAST")) {
            viewHolder.handle1.setVisibility(View.INVISIBLE);
            viewHolder.handle2.setVisibility(View.INVISIBLE);
            viewHolder.handle3.setVisibility(View.INVISIBLE);
        }

        // The top slot is always filled here; middle and bottom are checked for null.
        viewHolder.name1.setText(currentItem.top.body + this.separator);
        // order 1 marks a subscribed channel and shows the icon; any other order removes the icon
        // from the layout.
        if (currentItem.top.order == 1) {
            viewHolder.subscribed1.setVisibility(View.VISIBLE);
        } else {
            viewHolder.subscribed1.setVisibility(View.GONE);
        }
        // extra must contain an @, or indexing [1] throws. The text after the first @, up to any
        // next @, is shown; for "x@chan" the handle becomes "@chan".
        String handle = currentItem.top.extra.split("@")[1];
        viewHolder.handle1.setText("@" + handle);
        viewHolder.category1.setText(currentItem.top.url);
        // score picks the type label: 4 or 5 use tab text 2; 3, 6 and 7 use their own tab text; 8
        // shows the blog title; 9 the chatbot title; anything else tab text 1. The same mapping is
        // repeated for the middle and bottom slots.
        if (currentItem.top.score == 4 || currentItem.top.score == 5) {
            viewHolder.type1.setText(AppSettings.tabTextForChannel(2));
        } else {
            if (currentItem.top.score == 3) {
                viewHolder.type1.setText(AppSettings.tabTextForChannel(3));
            } else if (currentItem.top.score == 6) {
                viewHolder.type1.setText(AppSettings.tabTextForChannel(6));
            } else if (currentItem.top.score == 7) {
                viewHolder.type1.setText(AppSettings.tabTextForChannel(7));
            } else if (currentItem.top.score == 8) {
                viewHolder.type1.setText(R.string.blog_title);
            } else if (currentItem.top.score == 9) {
                viewHolder.type1.setText(R.string.title_chattype_chatbot);
            } else {
                viewHolder.type1.setText(AppSettings.tabTextForChannel(1));
            }
        }
        // When middle is null, its old text from a recycled view stays, but its container is set
        // INVISIBLE further down so it is not seen.
        if (currentItem.middle != null) {
            viewHolder.name2.setText(currentItem.middle.body + this.separator);
            if (currentItem.middle.order == 1) {
                viewHolder.subscribed2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subscribed2.setVisibility(View.GONE);
            }
            String handle2 = currentItem.middle.extra.split("@")[1];
            viewHolder.handle2.setText("@" + handle2);
            viewHolder.category2.setText(currentItem.middle.url);
            if (currentItem.middle.score == 4 || currentItem.middle.score == 5) {
                viewHolder.type2.setText(AppSettings.tabTextForChannel(2));
            } else {
                if (currentItem.middle.score == 3) {
                    viewHolder.type2.setText(AppSettings.tabTextForChannel(3));
                } else if (currentItem.middle.score == 6) {
                    viewHolder.type2.setText(AppSettings.tabTextForChannel(6));
                } else if (currentItem.middle.score == 7) {
                    viewHolder.type2.setText(AppSettings.tabTextForChannel(7));
                } else if (currentItem.middle.score == 8) {
                    viewHolder.type2.setText(R.string.blog_title);
                } else if (currentItem.middle.score == 9) {
                    viewHolder.type2.setText(R.string.title_chattype_chatbot);
                } else {
                    viewHolder.type2.setText(AppSettings.tabTextForChannel(1));
                }
            }

        }
        if (currentItem.bottom != null) {
            viewHolder.name3.setText(currentItem.bottom.body + this.separator);
            if (currentItem.bottom.order == 1) {
                viewHolder.subscribed3.setVisibility(View.VISIBLE);
            } else {
                viewHolder.subscribed3.setVisibility(View.GONE);
            }
            String handle3 = currentItem.bottom.extra.split("@")[1];
            viewHolder.handle3.setText("@" + handle3);
            viewHolder.category3.setText(currentItem.bottom.url);
            if (currentItem.bottom.score == 4 || currentItem.bottom.score == 5) {
                viewHolder.type3.setText(AppSettings.tabTextForChannel(2));
            } else {
                if (currentItem.bottom.score == 3) {
                    viewHolder.type3.setText(AppSettings.tabTextForChannel(3));
                } else if (currentItem.bottom.score == 6) {
                    viewHolder.type3.setText(AppSettings.tabTextForChannel(6));
                } else if (currentItem.bottom.score == 7) {
                    viewHolder.type3.setText(AppSettings.tabTextForChannel(7));
                } else if (currentItem.bottom.score == 8) {
                    viewHolder.type3.setText(R.string.blog_title);
                } else if (currentItem.bottom.score == 9) {
                    viewHolder.type3.setText(R.string.title_chattype_chatbot);
                } else {
                    viewHolder.type3.setText(AppSettings.tabTextForChannel(1));
                }
            }

        }

        // A null or empty subject clears the logo so a recycled view does not keep another
        // channel's image.
        if (currentItem.top.subject == null)
            viewHolder.logo1.setImageBitmap(null);
        else if (!currentItem.top.subject.isEmpty()) {
            // With bucket type 1 the subject goes through S3Transfer.getPresignedUrl and the
            // returned URL is loaded. Otherwise the subject itself is loaded as the image address.
            if (AppContext.instance.coreManager.awsBucketType == 1) {
                S3Transfer transfer = new S3Transfer(context);
                String attachmentURL = transfer.getPresignedUrl(currentItem.top.subject);
                Glide.with(context)
                        .load(attachmentURL)
                        .into(viewHolder.logo1);
            } else {
                Glide.with(context)
                        .load(currentItem.top.subject)
                        .into(viewHolder.logo1);
            }
        } else {
            viewHolder.logo1.setImageBitmap(null);
        }
        // Each branch checks middle for null first; when middle is null none of them match and the
        // logo is left as is, hidden with its slot.
        if (currentItem.middle != null && currentItem.middle.subject == null) {
            viewHolder.logo2.setImageBitmap(null);
        } else if (currentItem.middle != null && !currentItem.middle.subject.isEmpty()) {
            if (AppContext.instance.coreManager.awsBucketType == 1) {
                S3Transfer transfer = new S3Transfer(context);
                String attachmentURL = transfer.getPresignedUrl(currentItem.middle.subject);
                Glide.with(context)
                        .load(attachmentURL)
                        .into(viewHolder.logo2);
            } else {
                Glide.with(context)
                        .load(currentItem.middle.subject)
                        .into(viewHolder.logo2);
            }
        } else if (currentItem.middle != null) {
            viewHolder.logo2.setImageBitmap(null);
        }
        if (currentItem.bottom != null && currentItem.bottom.subject == null) {
            viewHolder.logo3.setImageBitmap(null);
        } else if (currentItem.bottom != null && !currentItem.bottom.subject.isEmpty()) {
            if (AppContext.instance.coreManager.awsBucketType == 1) {
                S3Transfer transfer = new S3Transfer(context);
                String attachmentURL = transfer.getPresignedUrl(currentItem.bottom.subject);
                Glide.with(context)
                        .load(attachmentURL)
                        .into(viewHolder.logo3);
            } else {
                Glide.with(context)
                        .load(currentItem.bottom.subject)
                        .into(viewHolder.logo3);
            }
        } else if (currentItem.bottom != null) {
            viewHolder.logo3.setImageBitmap(null);
        }
        // Listeners are set on each bind so a recycled row acts on its new position, not the one
        // it was built for. Each listener gets this adapter and the row position.
        view.findViewById(R.id.sitc1).setOnClickListener(new FirstSlotClickListener(this, position));
        if (currentItem.middle != null) {
            View.OnClickListener listener2 = new SecondSlotClickListener(this, position);
            view.findViewById(R.id.sitc2).setOnClickListener(listener2);
            view.findViewById(R.id.sitc2).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the empty column's space, so a short last row stays
            // aligned with the full rows above.
            view.findViewById(R.id.sitc2).setVisibility(View.INVISIBLE);
        }
        if (currentItem.bottom != null) {
            View.OnClickListener listener3 = new ThirdSlotClickListener(this, position);
            view.findViewById(R.id.sitc3).setOnClickListener(listener3);
            view.findViewById(R.id.sitc3).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.sitc3).setVisibility(View.INVISIBLE);
        }

        // Column and logo sizes are applied on every bind, recycled or not, using the values
        // computed once in initColumnSizes.
        view.findViewById(R.id.sitc1).getLayoutParams().width = this.columnWidth;
        view.findViewById(R.id.sitc_channelLogo1).getLayoutParams().width = this.imageSize;
        view.findViewById(R.id.sitc_channelLogo1).getLayoutParams().height = this.imageSize;

        view.findViewById(R.id.sitc2).getLayoutParams().width = this.columnWidth;
        view.findViewById(R.id.sitc_channelLogo2).getLayoutParams().width = this.imageSize;
        view.findViewById(R.id.sitc_channelLogo2).getLayoutParams().height = this.imageSize;

        view.findViewById(R.id.sitc3).getLayoutParams().width = this.columnWidth;
        view.findViewById(R.id.sitc_channelLogo3).getLayoutParams().width = this.imageSize;
        view.findViewById(R.id.sitc_channelLogo3).getLayoutParams().height = this.imageSize;

        // Only binding the final row can trigger a page request.
        if (items.size() - 1 == position)
            loadMoreIfLast(position, viewHolder.progress);


        return view;
    }

    /**
     * Counts the channels shown so far and, when they fill a whole number of fifteen-channel
     * pages, asks for the next page, numbered from that count. Nothing is requested once the last
     * row is marked final.
     */
    public void loadMoreIfLast(int position, View progress) {

        if (items.size() - 1 == position) {
            if (currentItem.isFinal) return;

            // Each row holds three channels; the last row subtracts its empty slots. Five full
            // rows give 15 channels and page 1, and ten full rows give 30 and page 2. Five rows
            // whose last row has only a top give 13, so nothing is requested.
            int subjects = items.size();
            int num = subjects * 3;

            if (currentItem.bottom == null) {
                num = num - 1;
                if (currentItem.middle == null) num = num - 1;
            }

            // A new page is requested only after every full page of 15 channels
            if (num % 15 == 0 && num >= 15) {

                // num now holds the page number to pass on; the row's progress view goes with the
                // request.
                num = num / 15;

                // Maps listType to the searcher's type code: 1 to 4, 2 to 5, 3 to 3, 4 to 7 and 6
                // to 6. Type 5 uses ChannelListLoader, which also receives the context.
                switch (listType) {
                    case 1:
                        new ChannelSearcher().startSearch(num, 4, progress, this, this.pageNumber);
                        break;
                    case 2:
                        new ChannelSearcher().startSearch(num, 5, progress, this, this.pageNumber);
                        break;
                    case 3:
                        new ChannelSearcher().startSearch(num, 3, progress, this, this.pageNumber);
                        break;
                    case 4:
                        new ChannelSearcher().startSearch(num, 7, progress, this, this.pageNumber);
                        break;
                    case 5:
                        new ChannelListLoader().startLoading(num, progress, context, this, this.pageNumber);
                        break;
                    case 6:
                        new ChannelSearcher().startSearch(num, 6, progress, this, this.pageNumber);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Caches the child views of one row so getView avoids repeated lookups. The suffixes 1, 2 and
     * 3 match the top, middle and bottom slots.
     */
    private static class ChannelViewHolder {


        TextView
                name1,
                name2,
                name3,
                category1,
                category2,
                category3,
                handle1,
                handle2,
                handle3,
                type1,
                type2,
                type3;

        ImageView

                logo1,
                logo2,
                logo3;

        IconTextView

                subscribed1,
                subscribed2,
                subscribed3;
        /**
         * Progress indicator handed to the page request made for this row.
         */
        ProgressBar progress;
    }

    /**
     * Results for every list arrive together, but only the one matching listType is appended. The
     * rules for marking a row final are the same as in onChannelsLoaded(ArrayList). Type 5 is ignored here.
     */
    @Override
    public void onChannelsLoaded(ArrayList<Layout> popular, ArrayList<Layout> nearby, ArrayList<Layout> invited, ArrayList<Layout> recent, ArrayList<Layout> featured) {

        // Orientation is locked while the shared list and items change, and unlocked afterwards.
        // context must be an Activity, or these casts throw; this first one runs outside the try.
        config.setOrientationLock((Activity) this.context, true);
        // Any exception during the update is swallowed, so the unlock below still runs.
        try {
            switch (this.listType) {
                case 1:

                    // Uses the same finality rules as the type 5 callback: a last row missing its
                    // bottom, or fewer than five rows, ends paging. Each case appends to its
                    // ChannelListStore list and points items at it.
                    if (popular.size() != 0) {

                        if (popular.get(popular.size() - 1).bottom == null) {
                            popular.get(popular.size() - 1).isFinal = true;
                        }

                        if (popular.size() < 5) {
                            popular.get(popular.size() - 1).isFinal = true;
                        }
                        ChannelListStore.popularChannels.addAll(popular);
                        this.items = ChannelListStore.popularChannels;
                    }
                    break;
                case 2:

                    if (nearby.size() != 0) {

                        if (nearby.get(nearby.size() - 1).bottom == null) {
                            nearby.get(nearby.size() - 1).isFinal = true;
                        }

                        if (nearby.size() < 5) {
                            nearby.get(nearby.size() - 1).isFinal = true;
                        }
                        ChannelListStore.nearbyChannels.addAll(nearby);
                        this.items = ChannelListStore.nearbyChannels;
                    }
                    break;
                case 3:

                    if (featured.size() != 0) {

                        if (featured.get(featured.size() - 1).bottom == null) {
                            featured.get(featured.size() - 1).isFinal = true;
                        }

                        if (featured.size() < 5) {
                            featured.get(featured.size() - 1).isFinal = true;
                        }
                        ChannelListStore.featuredChannels.addAll(featured);
                        this.items = ChannelListStore.featuredChannels;
                    }
                    break;
                case 4:

                    if (recent.size() != 0) {

                        if (recent.get(recent.size() - 1).bottom == null) {
                            recent.get(recent.size() - 1).isFinal = true;
                        }

                        if (recent.size() < 5) {
                            recent.get(recent.size() - 1).isFinal = true;
                        }
                        ChannelListStore.recentChannels.addAll(recent);
                        this.items = ChannelListStore.recentChannels;
                    }
                    break;
                case 6:


                    if (invited.size() != 0) {

                        if (invited.get(invited.size() - 1).bottom == null) {
                            invited.get(invited.size() - 1).isFinal = true;
                        }

                        if (invited.size() < 5) {
                            invited.get(invited.size() - 1).isFinal = true;
                        }
                        ChannelListStore.invitedChannels.addAll(invited);
                        this.items = ChannelListStore.invitedChannels;
                    }
                    break;
                default:
                    break;
            }

            // Refreshes the grid even when the matching list was empty or listType had no case.
            this.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
        config.setOrientationLock((Activity) this.context, false);
    }

    /**
     * Opens SubscribeActivity with a requestFrom label and all channels of the shared list for
     * listType, flattened in display order. For a listType outside 1 to 6, the label and list
     * extras are left out.
     */
    public void openChannel(int position) {

        Intent i = new Intent(context, SubscribeActivity.class);
        // The channel id comes from currentItem, the row last bound by getView. position is passed
        // separately as its own extra.
        i.putExtra("serverChannelID", currentItem.top.createdAt);
        i.putExtra("position", position);
        if (listType == 1) {
            i.putExtra("requestFrom", "Popular Channel");
            ArrayList<Session> sessions = this.flattenChannels(ChannelListStore.popularChannels);
            i.putExtra("SearchArrayList", sessions);
        } else if (listType == 2) {
            i.putExtra("requestFrom", "Nearby Channel");
            ArrayList<Session> sessions = this.flattenChannels(ChannelListStore.nearbyChannels);
            i.putExtra("SearchArrayList", sessions);
        } else if (listType == 3) {
            i.putExtra("requestFrom", "Featured Channel");
            ArrayList<Session> sessions = this.flattenChannels(ChannelListStore.featuredChannels);
            i.putExtra("SearchArrayList", sessions);
        } else if (listType == 4) {
            i.putExtra("requestFrom", "Recent Channel");
            ArrayList<Session> sessions = this.flattenChannels(ChannelListStore.recentChannels);
            i.putExtra("SearchArrayList", sessions);
        } else if (listType == 5) {
            i.putExtra("requestFrom", "Channels");
            ArrayList<Session> sessions = this.flattenChannels(TabPagerAdapter.items);
            i.putExtra("SearchArrayList", sessions);
        } else if (listType == 6) {
            i.putExtra("requestFrom", "Invited Channel");
            ArrayList<Session> sessions = this.flattenChannels(ChannelListStore.invitedChannels);
            i.putExtra("SearchArrayList", sessions);
        }
        // The navigator fragment starts the activity.
        navigator.launchIntent(i);
    }

    /**
     * Lists the channels of each row in top, middle, bottom order and skips empty slots, so the
     * result follows the grid's reading order. For example, rows [A, B, C] and [D, empty, empty]
     * give [A, B, C, D].
     */
    public ArrayList<Session> flattenChannels(ArrayList<Layout> layouts) {

        ArrayList<Session> sessions = new ArrayList<Session>();
        for (int l = 0; l < layouts.size(); l++) {
            if (layouts.get(l).top != null)
                sessions.add(layouts.get(l).top);

            if (layouts.get(l).middle != null)
                sessions.add(layouts.get(l).middle);

            if (layouts.get(l).bottom != null)
                sessions.add(layouts.get(l).bottom);

        }
        return sessions;
    }
}
