/*
 * Shows a horizontally scrolling strip of tabs, one per adapter page, kept in step with a bound
 * ViewPager. setViewPager builds the tabs through the ViewHolderCreator, so the creator has to be
 * set first. A pager change arrives in onPageSelected and goes to selectTab, which records
 * selectedIndex, notifies the forwarded listener and calls updateSelection to mark every holder
 * and post a scroll that centers the chosen tab. A tab click only moves the pager, so it comes
 * back through the same path. The pending scroll is kept in scrollRunnable so it can be cancelled
 * on detach and posted again on attach.
 */
package com.daltetec.com.xichuangzhu.pagerindicater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A tab strip to interact with a ViewPager.
 * 自定义tab indicator，动态添加子标签数量
 */
public class TabPageIndicator extends HorizontalScrollView implements Indicator {

    private static final String TAG = "cube-views-page-indicator";
    /**
     * Only child of this scroll view; child index equals page index, and each child's tag is its
     * TabHolder.
     */
    private final LinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewHolderCreator viewHolderCreator;
    /**
     * Pending centering scroll. It is cleared once it runs, so attaching again re-posts only a
     * scroll that has not yet run.
     */
    private Runnable scrollRunnable;
    /**
     * selectedIndex starts at -1, so no tab counts as selected before the first build.
     */
    private int selectedIndex = -1, tabWidth;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new LinearLayout(context);
        // Wrap-content width lets the container grow wider than this view, which is what makes it
        // scroll.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }


    /**
     * Re-posts a scroll that was removed on detach, so a selection made while detached is still
     * brought into view.
     */
    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }


    /**
     * Removes the pending scroll but keeps the reference, so onAttachedToWindow can post it again.
     */
    @Override public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        final boolean lockedExpanded = specMode == MeasureSpec.EXACTLY;
        // With an exact width, fillViewport stretches the container when the tabs together are
        // narrower than this view.
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // On a 1000px width, three or more tabs give tabWidth 400 and two tabs give 500; one tab
        // or an UNSPECIFIED width gives -1.
        if (childCount > 1 && (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST)) {
            if (childCount > 2) {
                tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }
        // Widths are read before and after super.onMeasure, so a change in measured size
        // re-centers the selected tab.
        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            updateSelection(selectedIndex);
        }
    }

    @Override public void onPageScrollStateChanged(int state) {
        // Scroll events are passed on unchanged to the external listener, if one is set.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Every pager selection not already made by selectTab, including swipes, goes through
     * selectTab, which keeps the strip and the forwarded listener in step.
     */
    @Override public void onPageSelected(int position) {
        // selectTab sets selectedIndex before it moves the pager, so the callback that move
        // triggers is skipped here and the listener is not notified twice.
        if (position != selectedIndex) {
            selectTab(position);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }


    private OnTabReselectedListener reselectedListener;

    /**
     * Sets the callback that will be invoked when the current tab is reselected.
     *
     * @param listener the callback to be invoked
     */
    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * Set tab item create
     *
     * @param viewHolderCreator {@link ViewHolderCreator}
     */
    public void setViewHolderCreator(final ViewHolderCreator viewHolderCreator) {
        this.viewHolderCreator = viewHolderCreator;
    }

    @Override public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so tabs are not rebuilt.
        if (this.viewPager == view) {
            return;
        }

        if (this.viewPager != null) {
            // Releases the previous pager so it stops driving this strip.
            this.viewPager.setOnPageChangeListener(null);
        }

        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        // This replaces any listener already set on the pager; other code should register through
        // setOnPageChangeListener on this indicator.
        view.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Removes any earlier pending scroll so only the latest selection scrolls. Posting delays the
     * work until layout has given the tab its position.
     */
    private void scrollToTab(int index) {
        final View tabView = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        post(scrollRunnable = new Runnable() {
            @Override public void run() {
                // Example: tab left 900, tab width 200, view width 1000 gives 900 - 800/2 = 500,
                // which centers the tab.
                int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        });
    }

    //添加小标签
    @Override public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, and each holder gets its page index so the click handler
        // can map a tab back to its page.
        tabContainer.removeAllViews();
        int count = viewPager.getAdapter().getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            TabHolder viewHolder = viewHolderCreator.createTabHolder();
            viewHolder.setPosition(i);
            View view = viewHolder.createView(inflater, i);
            view.setFocusable(true);
            view.setOnClickListener(tabClickListener);
            view.setTag(viewHolder);
            // Views without their own layout params get wrap-content width and full height.
            if (view.getLayoutParams() == null) {
                tabContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                tabContainer.addView(view);
            }
        }

        // Takes the pager's current item so the selection survives a rebuild. The forwarded
        // listener is not notified here.
        selectedIndex = viewPager.getCurrentItem();
        updateSelection(selectedIndex);
        requestLayout();
    }

    @Override public void setViewPager(ViewPager view, int initialPosition) {
        // If this pager is already bound, setViewPager returns early and only the selection
        // changes.
        setViewPager(view);
        selectTab(initialPosition);
    }

    /**
     * Notifies the forwarded listener even when index is already the pager's current item, because
     * onPageSelected does not repeat that call.
     */
    public void selectTab(int index) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }

        selectedIndex = index;
        viewPager.setCurrentItem(index);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(index);
        }

        updateSelection(index);
    }

    /**
     * Every holder is told its state. An index outside the tabs, such as -1, leaves all tabs
     * unselected and scrolls nowhere.
     */
    private void updateSelection(int index) {
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            TabHolder viewHolder = (TabHolder) tabContainer.getChildAt(i).getTag();
            final boolean isSelected = i == index;
            viewHolder.setSelected(i, isSelected);
            if (isSelected) {
                scrollToTab(index);
            }
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            //每一个小标签的状态
            TabHolder holder = (TabHolder) v.getTag();
            // The current item is read before setCurrentItem, so a tap on the tab already shown
            // counts as a reselect. A tap on another tab changes the page, which comes back
            // through onPageSelected.
            int currentItem = viewPager.getCurrentItem();
            int position = holder.getPosition();
            viewPager.setCurrentItem(position);
            if (currentItem == position && reselectedListener != null) {
                reselectedListener.onTabReselected(position);
            }
        }
    };

    public interface OnTabReselectedListener {
        /**
         * Callback when the current tab is reselected. This can be used to update content
         * if the user selects the current tab.
         *
         * @param position Position of the current center item.
         */
        void onTabReselected(int position);
    }

    /**
     * Creates a holder for each tab.
     */
    public abstract static class ViewHolderCreator {

        /**
         * Called once per page on every rebuild. Each call should return a new holder, because the
         * indicator keeps one per tab with its own position.
         */
        public abstract TabHolder createTabHolder();
    }

    /**
     * Holds the view of a single tab.
     */
    public abstract static class TabHolder {

        /**
         * Set by the indicator before createView and read by the click handler to choose the page.
         */
        private int position;

        private void setPosition(int position) {
            this.position = position;
        }

        private int getPosition() {
            return position;
        }

        /**
         * The indicator makes the returned view focusable, sets its click listener and replaces
         * its tag with this holder.
         */
        public abstract View createView(LayoutInflater inflater, int position);

        /**
         * Called for every tab on each selection update, with selected true for at most one of
         * them.
         */
        public abstract void setSelected(int position, boolean selected);
    }
}
