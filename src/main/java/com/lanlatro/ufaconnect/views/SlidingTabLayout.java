/*
 * Horizontally scrolling row of tab views that follows a ViewPager. setViewPager builds one tab
 * per adapter page inside a TabStripIndicator and installs a listener, so paging moves the
 * indicator and scrolls the current tab into view, while tab clicks set the pager's page. Tab
 * layout ids, even distribution and content descriptions are read only while the tabs are built,
 * so they must be set before setViewPager. setViewPager replaces the pager's own listener, which
 * is why page events are passed on to the listener given to setOnPageChangeListener. The first tab
 * of a custom layout also supplies the count badge that setInvitedTabCount updates.
 */
package com.lanlatro.ufaconnect.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.InvitedPagerAdapter;
import com.lanlatro.ufaconnect.R;
import com.lanlatro.ufaconnect.core.basecore.AppContext;

public class SlidingTabLayout
    extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

    }

    /**
     * Zero means tabs are default TextViews from createDefaultTabView; non-zero is a layout
     * inflated per tab.
     */
    private int tabLayoutId;

    /**
     * Id of the title TextView inside the custom tab layout, looked up after inflation.
     */
    private int titleId;

    /**
     * Default of 13 sp, the same size the flavor check in createDefaultTabView sets.
     */
    private int tabTextSize = 13;

    /**
     * When true, each tab gets width 0 and weight 1, so all tabs share the strip's width equally.
     */
    private boolean distributeEvenly;

    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Assigned only by populateTabView for position 0. Until then it is null, and
     * setInvitedTabCount with a positive count has no guard against that.
     */
    public TextView countView;

    /**
     * Sole child of this scroll view. Its children are the tabs, and a child's index equals its
     * page position, which the click and scroll code rely on.
     */
    private final TabStripIndicator tabStrip;

    /**
     * Per-page content descriptions read in populateTabStrip; an index with no entry leaves that
     * tab without one.
     */
    private SparseArray<String> tabContentDescriptions = new SparseArray<String>();

    private ViewPager viewPager;

    /**
     * Pixels kept to the left of the current tab when scrolling, so the previous tab stays partly
     * visible.
     */
    private int tabScrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport width when the tabs together are narrower, which
        // even distribution needs.
        setFillViewport(true);
        // 24 dp converted to pixels, e.g. density 2.0 gives 48 px.
        tabScrollOffset = (int) (24 * getResources().getDisplayMetrics().density);

        tabStrip = new TabStripIndicator(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restores the scroll to the current page after re-attachment, since the scroll position
        // may not match it any more.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Set the custom {@link SlidingTabLayout.TabColorizer} to be used.
     */
    public void setCustomTabColorizer(SlidingTabLayout.TabColorizer tabColorizer) {
        tabStrip.setDelegate(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Positive counts show the badge with the number. Zero or negative hides it but keeps the
     * layout space, and that path swallows any exception, such as countView still being null.
     */
    public void setInvitedTabCount(int count){
        if(count>0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(Integer.toString(count));
        }else {
            try {
                countView.setVisibility(View.INVISIBLE);
                countView.setText(Integer.toString(count));
            }catch(Exception e){e.getMessage();}
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are always cleared; a null pager leaves an empty strip and no listener.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            // Overwrites any listener already set on the pager; outside code should register
            // through setOnPageChangeListener instead.
            viewPager.setOnPageChangeListener(new PageChangeListener());
            populateTabStrip();
        }
    }

    public void setTabViewIds(int tabLayoutId, int titleId) {
        this.tabLayoutId = tabLayoutId;
        this.titleId = titleId;


    }


    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        if(AppContext.instance.coreManager.appCode.equals("LIMEKAST")){
            tabTextSize = 13;
        }

        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,tabTextSize);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // LinearLayout params are required because populateTabStrip casts getLayoutParams to
        // LinearLayout.LayoutParams when distributing evenly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(params);

        // Use the theme's selectableItemBackground so the tab has a pressed state
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        // Only the LIMEKAST app code applies this padding, e.g. density 3 gives left 60, top and
        // bottom 24, right 15 px; other app codes keep TextView's own padding.
        int topPad =(int)( 8* getResources().getDisplayMetrics().density);
        int leftPad  =(int)( 20* getResources().getDisplayMetrics().density);
        int rightPad =(int)( 5* getResources().getDisplayMetrics().density);
        if(AppContext.instance.coreManager.appCode.equals("LIMEKAST")) {
            textView.setPadding(leftPad, topPad, rightPad, topPad);
        }

        return textView;
    }

    /**
     * Works on the fixed ids st_title and st_count, not titleId, so the custom layout must contain
     * both. Only position 0 sets countView, whatever the app code; its badge is shown only for
     * LIMEKAST with a positive invited count.
     */
    public void populateTabView(View tabView,int position){
        TextView textView = (TextView) tabView.findViewById(R.id.st_title);
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        float left = getResources().getDisplayMetrics().density;
        float top = getResources().getDisplayMetrics().density;
        float btm = getResources().getDisplayMetrics().density;
        if(position==0){
            TextView tabText  = (TextView)tabView.findViewById(R.id.st_count);
            if(AppContext.instance.coreManager.appCode.equals("LIMEKAST")) {
                if (InvitedPagerAdapter.invitedCount > 0) {
                    tabText.setVisibility(View.VISIBLE);
                    tabText.setText(Integer.toString(InvitedPagerAdapter.invitedCount));
                }
            }
            countView = (TextView)tabText;
        }


    }

    /**
     * Scroll target is the tab's left edge plus the drag offset, minus tabScrollOffset except for
     * the first tab at rest. For example, left 300, offset 0 and tabScrollOffset 48 give scrollX
     * 252, while tab 0 at rest gives 0.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        // Out-of-range or pre-build calls, for example from onAttachedToWindow before tabs exist,
        // do nothing.
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        final SlidingTabLayout.TabClickListener tabClickListener = new SlidingTabLayout.TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;

            if (tabLayoutId != 0) {
                // If there is a custom tab view layout id set, try and inflate it
                tabView = LayoutInflater.from(getContext()).inflate(tabLayoutId, tabStrip, false);
                populateTabView(tabView,i);
                tabTitleView = (TextView) tabView.findViewById(titleId);
            }

            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }

            // Falls back to the tab view itself when no title was found. A custom layout without
            // titleId that isn't a TextView leaves this null, and setText below throws.
            if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                tabTitleView = (TextView) tabView;
            }

            if (distributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;


            }

            tabTitleView.setText(adapter.getPageTitle(i));
            // Applied to every title, so it overrides the CENTER gravity set for default tabs.
            tabTitleView.setGravity(Gravity.RIGHT);

            tabView.setOnClickListener(tabClickListener);
            String desc = tabContentDescriptions.get(i, null);
            if (desc != null) {
                tabView.setContentDescription(desc);
            }

            tabStrip.addView(tabView);
            // Marks the pager's current page as selected when the tab is built; later changes come
            // from onPageSelected.
            if (i == viewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the clicked tab by identity among the strip's children; its index is the page
            // to show, and a view not in the strip changes nothing.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if ((tabStripChildCount == 0) || (position < 0) || (position >= tabStripChildCount)) {
                return;
            }

            tabStrip.setPosition(position, positionOffset);

            View selectedTitle = tabStrip.getChildAt(position);
            // The fraction of the drag times the tab width, so the scroll follows the finger, e.g.
            // offset 0.5 on a 200 px tab adds 100 px.
            int extraOffset = (selectedTitle != null)
                    ? (int) (positionOffset * selectedTitle.getWidth())
                    : 0;
            scrollToTab(position, extraOffset);

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While a drag or settle is under way onPageScrolled already moves the indicator and
            // scroll; only a selection that arrives with no scroll under way is snapped here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setPosition(position, 0f);
                scrollToTab(position,0);

            }

            // Updates every tab so exactly the selected position has the selected state.
            for (int i=0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Recorded so onPageSelected can tell whether a scroll is still running.
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

}
