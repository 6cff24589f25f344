/*
 * Turns the tab view into a bottom sheet inside a CoordinatorLayout whose height is set by hand.
 * The BottomSheetBehavior is kept non-draggable and in collapsed state, and setSheetHeight sets
 * its peek height together with the view's layout height. Dragging the handle resizes the sheet
 * between the collapsed height (handle plus header) and the parent's height; expand() drops it to
 * that minimum and collapse() raises it halfway. Local tabs come from the work's foreword, intro,
 * AI-generated tabs and master comment, and cloud tabs keyed content are always dropped.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

public class PoetryContentTabBotView extends PoetryContentTabBase {

    private View dragHandle;
    private View headerView;
    private View appendixView;
    private ImageView expandButton;
    private View collapsedView;
    private View toggleView;
    /**
     * Found from the CoordinatorLayout params when needed; it stays null outside a coordinator
     * with a BottomSheetBehavior, and every sizing method then returns early.
     */
    private BottomSheetBehavior<PoetryContentTabBotView> sheetBehavior;

    /** Fraction of the space above the collapsed height used by collapse(). */
    private static final float PEEK_RATIO = 0.5f;

    public PoetryContentTabBotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Before layout, the collapsed height would come from unmeasured views, so this reposts itself
     * until the view is laid out, as long as it is visible and attached. A hidden or detached view
     * is left alone until attachBehavior runs again.
     */
    private void resetSheet() {
        if (sheetBehavior == null) return;
        if (isLaidOut()) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            setSheetHeight(getCollapsedHeight(), false);
        } else if (getVisibility() == VISIBLE && getWindowToken() != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    resetSheet();
                }
            });
        }
    }

    /**
     * Makes the tab strip end at the given view, clearing earlier start and left rules so only one
     * anchor applies; the cast requires a RelativeLayout parent.
     */
    private void anchorTabLayout(int anchorId) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        lp.removeRule(RelativeLayout.START_OF);
        lp.removeRule(RelativeLayout.LEFT_OF);
        lp.addRule(RelativeLayout.START_OF, anchorId);
        lp.rightMargin = 0;
        tabLayout.setLayoutParams(lp);
    }

    /**
     * A newly found behavior is configured once, with dragging off because handleDragTouch resizes
     * the sheet itself. The reset is posted on every call, so each call returns the sheet to its
     * minimum height.
     */
    private void attachBehavior() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (!(layoutParams instanceof CoordinatorLayout.LayoutParams)) return;
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) layoutParams).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) return;
        if (sheetBehavior != behavior) {
            sheetBehavior = (BottomSheetBehavior<PoetryContentTabBotView>) behavior;
            sheetBehavior.setFitToContents(true);
            sheetBehavior.setHideable(false);
            sheetBehavior.setDraggable(false);
            sheetBehavior.setSkipCollapsed(false);
            sheetBehavior.setPeekHeight(getCollapsedHeight());
        }
        post(new Runnable() {
            @Override
            public void run() {
                resetSheet();
            }
        });
    }

    private void bindClickProxy(View source, View target) {
        // Does nothing when either view is missing, e.g. a companion without the toggle child.
        if (source == null || target == null) return;
        source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.performClick();
            }
        });
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int getCurrentPeekHeight() {
        // A peek height of 0 or less is treated as unset and replaced by the collapsed height.
        if (sheetBehavior != null && sheetBehavior.getPeekHeight() > 0) {
            return sheetBehavior.getPeekHeight();
        }
        return getCollapsedHeight();
    }

    private int getParentHeight() {
        View parent = (View) getParent();
        // Before the parent is measured this returns the collapsed height, so clamps to the
        // collapsed-to-parent range pin the sheet at its minimum.
        return parent != null && parent.getHeight() > 0 ? parent.getHeight() : getCollapsedHeight();
    }

    private int getCollapsedHeight() {
        return computeCollapsedHeight();
    }

    private boolean handleDragTouch(MotionEvent event) {
        if (sheetBehavior == null) {
            attachBehavior();
        }
        if (sheetBehavior == null) return false;

        // DOWN is consumed so the rest of the gesture reaches this handler, and the parent is told
        // not to intercept it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                sheetStartHeight = getCurrentPeekHeight();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Upward motion grows the sheet: starting at height 300 with the finger at raw Y
                // 1000, moving to 900 gives 400, which is then clamped.
                int nextHeight = (int) (sheetStartHeight + (touchStartY - event.getRawY()));
                setSheetHeight(clamp(nextHeight, getCollapsedHeight(), getParentHeight()), false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                updateHeaderVisibility(isExpanded());
                return true;
            default:
                return false;
        }
    }

    private int getPeekHeightForRatio(float ratio) {
        int collapsedHeight = getCollapsedHeight();
        int parentHeight = getParentHeight();
        // With a collapsed height of 120 px, a parent of 1000 px and ratio 0.5, this gives 120 +
        // round(880 × 0.5) = 560.
        if (parentHeight <= collapsedHeight) return collapsedHeight;
        float ratioClamped = Math.max(0f, Math.min(1f, ratio));
        return collapsedHeight + Math.round((parentHeight - collapsedHeight) * ratioClamped);
    }

    private void setSheetHeight(int height, boolean animate) {
        if (sheetBehavior == null) {
            attachBehavior();
        }
        if (sheetBehavior == null) return;
        // Both the layout height and the peek height take the clamped value. The state is forced
        // to collapsed because in that state the peek height decides how much of the sheet shows.
        // Layout params are reassigned only when they change, to avoid a needless layout request.
        int resolvedHeight = clamp(height, getCollapsedHeight(), getParentHeight());
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && layoutParams.height != resolvedHeight) {
            layoutParams.height = resolvedHeight;
            setLayoutParams(layoutParams);
        }
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        sheetBehavior.setPeekHeight(resolvedHeight, animate);
        updateHeaderVisibility(resolvedHeight > getCollapsedHeight() + getSnapThreshold());
    }

    private int getSnapThreshold() {
        // 4 dp in pixels, truncated, e.g. 10 px at density 2.625; heights within this margin above
        // the minimum do not count as expanded.
        return (int) (getResources().getDisplayMetrics().density * 4.0F);
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_poetry_container_bot_view;
    }

    /**
     * Called from the base constructor before this class's field initializers run, so the view
     * fields assigned here must stay declared without initializers or they would be reset
     * afterwards.
     */
    @Override
    public void initViews() {
        setOrientation(VERTICAL);
        setClipToOutline(true);

        super.initViews();

        dragHandle = findViewById(R.id.drag_handle);
        headerView = findViewById(R.id.poetry_container_header);
        expandButton = findViewById(R.id.iv_expand);
        collapsedView = findViewById(R.id.poetry_collapsed_container);
        toggleView = findViewById(R.id.poetry_toggle_container);

        tabLayout.setTabRippleColorResource(android.R.color.transparent);

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });

        dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleDragTouch(event);
            }
        });
    }

    private float touchStartY;
    private int sheetStartHeight;

    /**
     * The same header arrangement applies at every height: the appendix and expand button stay
     * hidden, the collapsed container stays shown, and the tabs end at it.
     */
    private void updateHeaderVisibility(boolean expanded) {
        // Keep the standalone appendix view hidden; its action is proxied through toggleView.
        if (appendixView != null) {
            appendixView.setVisibility(View.GONE);
        }
        if (collapsedView != null) {
            collapsedView.setVisibility(VISIBLE);
        }
        if (expandButton != null) {
            expandButton.setVisibility(GONE);
        }

        anchorTabLayout(R.id.poetry_collapsed_container);
    }

    /**
     * Returns the sheet to its minimum, collapsed height, animated.
     */
    public void expand() {
        setSheetHeight(getCollapsedHeight(), true);
    }

    public void onExpandClick(View view) {
        expand();
    }

    /**
     * With a 120 px minimum and a 10 px threshold, 131 px counts as expanded and 130 px does not.
     */
    public boolean isExpanded() {
        return getCurrentPeekHeight() > getCollapsedHeight() + getSnapThreshold();
    }

    public int computeCollapsedHeight() {
        // Handle and header heights are 0 before layout, and the menu item height resource stands
        // in until they are measured.
        int height = 0;
        if (dragHandle != null) {
            height += dragHandle.getHeight();
        }
        if (headerView != null) {
            height += headerView.getHeight();
        }
        if (height <= 0 && getResources() != null) {
            return getResources().getDimensionPixelSize(R.dimen.height_menu_list_item);
        }
        return height;
    }

    /**
     * Raises the sheet PEEK_RATIO of the way from its minimum to the parent height, animated.
     */
    public void collapse() {
        setSheetHeight(getPeekHeightForRatio(PEEK_RATIO), true);
    }

    public void onCollapseClick(View view) {
        collapse();
    }

    @Override
    public TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return tabSelectedListener;
    }

    @Override
    public void buildTabs() {
        tabs.clear();
        if (!TextUtils.isEmpty(works.getForeword())) {
            AppreciationTab t = new AppreciationTab();
            t.title = getContext().getString(R.string.foreword);
            t.localContent = works.getForeword();
            t.localKey = "foreword";
            tabs.add(t);
        }
        if (!TextUtils.isEmpty(works.getIntro())) {
            AppreciationTab t = new AppreciationTab();
            t.title = getContext().getString(R.string.add_intro);
            t.localContent = works.getIntro();
            t.localKey = "intro";
            tabs.add(t);
        }
        WorkBodyAiClient.addAppreciationTabs(getContext(), tabs, works);
        AppreciationTab ai = WorkBodyAiClient.buildAnnotationTab(getContext(), works);
        if (ai != null) tabs.add(ai);
        AppreciationTab tr = WorkBodyAiClient.buildTranslationTab(getContext(), works);
        if (tr != null) tabs.add(tr);
        if (!TextUtils.isEmpty(works.getMasterComment())) {
            AppreciationTab t = new AppreciationTab();
            t.title = getContext().getString(R.string.master_comment_title);
            t.localContent = works.getMasterComment();
            t.localKey = "masterComment";
            tabs.add(t);
        }
    }

    @Override
    boolean shouldHideContentTab() {
        return true;
    }

    /**
     * Assigned after the base constructor returns; the base class removes and re-adds this same
     * instance around strip edits, so the field must keep referring to one object.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tabView = (TextView) tab.getCustomView();
            if (tabView != null) {
                tabView.setTextColor(getResources().getColor(R.color.colorAccentLight));
            }
            int position = tab.getPosition();
            if (position >= 0 && position < tabs.size()) {
                showTabContent(position);
                // Picking a tab while the sheet sits at its minimum raises it halfway so the
                // content becomes visible.
                if (!isExpanded()) {
                    collapse();
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tabView = (TextView) tab.getCustomView();
            // Cast without a null check; each tab the base class builds has a TextView custom
            // view.
            tabView.setTextColor(getResources().getColor(R.color.blackTextColor));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (!isExpanded()) {
                collapse();
            }
        }
    };

    // ==================== Lifecycle ====================

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The behavior is read from the layout params this view has once attached to its parent.
        attachBehavior();
    }

    /**
     * Hides the given companion view and forwards clicks on the toggle view
     * to the companion's toggle.
     */
    public void setData(Works works, View companionAi) {
        // The companion stays hidden, and clicks on toggleView are forwarded to its
        // companion_ai_toggle child instead.
        appendixView = companionAi;
        if (companionAi != null) {
            companionAi.setVisibility(View.GONE);
            View source = companionAi.findViewById(R.id.companion_ai_toggle);
            bindClickProxy(toggleView, source);
        }
        super.setData(works);
        // Runs after the base setData, so each new work also posts a reset of the sheet to its
        // minimum height.
        attachBehavior();
    }

}
