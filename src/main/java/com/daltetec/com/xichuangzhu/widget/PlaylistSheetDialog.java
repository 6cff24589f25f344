/*
 * Builds a full-height bottom sheet with two tabs: the speech queue held by SpeechPlayer, and a
 * history panel of stored playback records plus saved albums. The constructor runs initViews once;
 * it finds the views, calls applyTheme so the colour fields exist before adapters and dividers are
 * built, wires the three lists and the buttons, then calls buildTabs last. Fields such as
 * playingIndex, locateMode and indicatorSuppressed are shared by the tab listener, the scroll
 * listener, the locate button and the queue rows. Each of them re-reads the player's current index
 * rather than trusting the cached value, and onStart forces the sheet to expand on show.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.AlbumAdapter2;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.dao.XfModelDao;
import com.daltetec.com.xichuangzhu.mlaya.xcz.XczTrackActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.MyAlbum;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.WorksCollectionActivity;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.daltetec.com.xichuangzhu.playback.HistoryItem;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.daltetec.com.xichuangzhu.playback.SpeechContent;
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer;
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import view.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements View.OnClickListener, but every button is given its own method reference in initViews
 * instead of this class's onClick.
 */
public class PlaylistSheetDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Holds the same list object that was passed to the constructor, and PoemQueueAdapter keeps
     * that same reference, so clearing or changing it is seen by both.
     */
    private List<SpeechContent> poems = new ArrayList<>();
    /**
     * Caches the player's current index so queue rows can pick the highlight colour; it is re-read
     * from SpeechPlayer whenever the tab, data or scroll target changes.
     */
    private int playingIndex;
    private PoemQueueAdapter poemAdapter;
    private RecyclerView poemRecycler;
    private RecyclerView historyRecycler;
    private RecyclerView albumRecycler;

    private TextView headerTitle;

    private LinearLayout currentPanel;
    private LinearLayout historyPanel;

    private LinearLayout playModeButton;
    private ImageView playModeIcon;
    private TextView playModeText;
    private ImageView clearPlaylistButton;

    private TextView locateButton;

    /**
     * Receives the position of a tapped queue row; it stays null until setListener is called, and
     * row taps are then only reflected in the highlight.
     */
    private OnIndexSelectedListener listener;
    private Context context;

    private List<HistoryItem> historyItems = new ArrayList<>();
    private TabLayout tabLayout;
    private HistoryAdapter historyAdapter;
    private ImageView clearHistoryButton;
    private TextView poemCountText;
    private int accentColor; // 主题主色
    private int mutedColor;  // 次要文字色
    private int iconColor;   // 图标色

    /**
     * Defaults to LOCATE_CURRENT, so the first tap on the locate button before any scroll check
     * jumps to the playing item.
     */
    private int locateMode = LOCATE_CURRENT;
    private int themeColor;
    private int highlightColor;

    /**
     * LOCATE_NONE means the locate button is hidden; the other three choose the button's label,
     * icon and the scroll target in scrollToLocateTarget.
     */
    private static final int LOCATE_NONE = 0;
    private static final int LOCATE_TOP = 1;
    private static final int LOCATE_CURRENT = 2;
    private static final int LOCATE_BOTTOM = 3;

    private List<String> tabTitles = new ArrayList<>();

    /**
     * The context must be able to start activities, because album taps call startActivity on it;
     * if it is an XFSpeechActivity it is also told about play mode changes and finished after the
     * queue is cleared.
     */
    public PlaylistSheetDialog(Context context, List<SpeechContent> poems) {
        super(context, R.style.BottomSheet);
        this.context = context;
        this.poems = poems;
        // The index is read before initViews so the first bind of the queue rows already
        // highlights the playing item.
        this.playingIndex = SpeechPlayer.getInstance().getCurrentIndex();
        initViews();
    }

    /**
     * Set after a locate-button jump so the scroll that jump causes does not immediately recompute
     * the button; a user drag (SCROLL_STATE_DRAGGING) or a row tap clears it again.
     */
    private boolean indicatorSuppressed;

    /**
     * Handed to AlbumAdapter2 by reference in initViews, so reloadData refills this same list in
     * place rather than replacing it.
     */
    List<MyAlbum> albums = new ArrayList<>();
    private AlbumAdapter2 albumAdapter;
    private List<AudioModel> audioList;
    /**
     * Refreshes the history tab: replaces historyItems with everything XfModelDao returns, and
     * replaces albums with every album from AlbumDao. A failed history query leaves the list
     * empty, and the count label keeps its previous text. A failure while reading albums is
     * logged, and the album row keeps whatever visibility it had.
     */
    public void reloadData() {
        // 加载历史播放记录
        historyItems.clear();
        // Stays null if the query throws, and the null check below then skips both the add and the
        // count text.
        List<HistoryItem> newHistoryItems = null;
        try {
            newHistoryItems = new XfModelDao(context).getAll();
        } catch (Exception e){
            e.printStackTrace();
        }
        if (null != newHistoryItems) {
            historyItems.addAll(newHistoryItems);
            // Shows the number of history records in the history panel header, e.g. 7 records give
            // "全部诗词7首".
            poemCountText.setText("全部诗词"+newHistoryItems.size()+"首");
        }
        // Runs even when the query failed, so the adapter shows the cleared, empty list instead of
        // stale rows.
        historyAdapter.notifyDataSetChanged();
        // 加载专辑列表
        try {
            // Cleared before the query so a failing query leaves no stale albums in the shared
            // list.
            albums.clear();
            List<MyAlbum> myAlbums = new AlbumDao(context).getAllAlbums();
            if (null != myAlbums) {
                albums.addAll(myAlbums);
            }
            albumAdapter.setTextColor(accentColor);
            albumAdapter.notifyDataSetChanged();
            // Hides the horizontal album strip when no albums are stored, so the history panel
            // shows no empty row.
            albumRecycler.setVisibility(albums.isEmpty()?View.GONE:View.VISIBLE);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Finds the small count label that createTabView adds only to the first tab; it returns null
     * for other tabs or a missing view.
     */
    private TextView findCountView(View tabView) {
        if (tabView == null) {
            return null;
        }
        View countView = tabView.findViewWithTag("tab_count");
        return countView instanceof TextView ? (TextView) countView : null;
    }

    /**
     * Accepts either a plain TextView tab or a container built by createTabView, where the title
     * is found by its "tab_title" tag.
     */
    private TextView findTitleView(View tabView) {
        if (tabView instanceof TextView) {
            return (TextView) tabView;
        }
        if (tabView instanceof ViewGroup) {
            View title = tabView.findViewWithTag("tab_title");
            if (title instanceof TextView) {
                return (TextView) title;
            }
        }
        return null;
    }

    /**
     * Switches panels by tab position: 0 is the queue and 1 is history. The listener is registered
     * only after the tabs exist, so the automatic selection of the first tab does not reach it.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            switch (tab.getPosition()) {
                case 0:
                    // Re-reads the index before rebinding so the highlight follows any track
                    // change made while the history tab was open.
                    playingIndex = SpeechPlayer.getInstance().getCurrentIndex();
                    poemAdapter.notifyDataSetChanged();
                    // Posted so the scroll runs after the rebind has been laid out; scrolling
                    // right away could use stale row positions.
                    poemRecycler.post(() -> scrollToPlayingPosition());
                    currentPanel.setVisibility(View.VISIBLE);
                    historyPanel.setVisibility(View.GONE);
                    break;
                case 1:
                    currentPanel.setVisibility(View.GONE);
                    historyPanel.setVisibility(View.VISIBLE);
                    // History is reloaded on every visit to this tab, so records and albums
                    // changed elsewhere show up without rebuilding the dialog.
                    reloadData();
                    break;
            }
            // Restyles the newly selected tab; the unselected one is reset in onTabUnselected.
            styleTabView(tab.getCustomView(), true);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            styleTabView(tab.getCustomView(), false);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * The active tab gets accentColor and a bold title drawn by the paint (setFakeBoldText), while
     * inactive tabs get mutedColor. The count label always stays muted.
     */
    private void styleTabView(View customView, boolean activeTab) {
        if (null != customView) {
            TextView titleView = findTitleView(customView);
            if (null != titleView) {
                titleView.setTextColor(activeTab ? accentColor : mutedColor);
                // Bolding through the paint does not trigger a redraw by itself, which is why
                // invalidate follows.
                titleView.getPaint().setFakeBoldText(activeTab);
                titleView.invalidate();
            }
            TextView countView = findCountView(customView);
            if (null != countView) {
                countView.setTextColor(mutedColor);
            }
        }
    }

    /**
     * Writes the queue size into the first tab's count label. It does nothing before buildTabs has
     * added any tabs, and it shows 0 when poems is null.
     */
    private void updateCountLabel() {
        if (null == tabLayout || tabLayout.getTabCount() == 0) {
            return;
        }
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        TextView countView = findCountView(firstTab.getCustomView());
        if (null != countView) {
            // The same list backs the queue adapter, so this count matches the rows shown.
            countView.setText(String.valueOf(null == poems ? 0 : poems.size()));
        }
    }

    /**
     * Compares only the night bits of the current configuration's uiMode, so "undefined" counts as
     * day.
     */
    private boolean isNightMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Picks the sheet's colours for night or day mode and stores them in accentColor, mutedColor,
     * iconColor, themeColor and highlightColor. It then paints the sheet, navigation bar, tab
     * indicator, buttons and action bars. initViews calls it before any adapter is created,
     * because rows, dividers and the play mode button all read these fields.
     */
    private void applyTheme() {
        boolean night = isNightMode();
        int bg;
        // In night mode the text and icon colours come from VoiceColorUtils helpers applied to the
        // fixed dark background, and muted text shares the icon colour. In day mode they come from
        // colour resources.
        if (night) {
            bg = 0xFF1B1B1B;
            accentColor = VoiceColorUtils.getMaskColor(bg);
            iconColor = VoiceColorUtils.getDividerColor(bg);
            mutedColor = iconColor;
        } else {
            bg = context.getResources().getColor(R.color.theme_bg_light);
            accentColor = context.getResources().getColor(R.color.theme_text_primary);
            mutedColor = context.getResources().getColor(R.color.theme_text_secondary);
            iconColor = mutedColor;
        }

        // themeColor is the background that badges, dividers, the play mode pill and the
        // navigation bar style are later derived from.
        themeColor = bg;
        highlightColor = context.getResources().getColor(R.color.app_red);

        View sheet = findViewById(R.id.interface_content);
        VoiceColorUtils.setTopRoundedBackground(sheet, bg);
        Window window = getWindow();
        if (null != window) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            // Dark navigation bar icons are requested only when the background's luminance is
            // above 0.5, i.e. on a light sheet.
            ThemeHelper.setLightNavigationBar(window, ColorUtils.calculateLuminance(bg) > 0.5);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (null != tabLayout) {
            tabLayout.setBackgroundColor(Color.TRANSPARENT);
            tabLayout.setSelectedTabIndicatorColor(accentColor);
            tabLayout.setElevation(0f);
        }

        View topActions = findViewById(R.id.top_actions);
        if (null != topActions) {
            topActions.setBackground(null);
            if (topActions instanceof ViewGroup) {
                ViewGroup cardContainer = (ViewGroup) topActions;
                // Only the first child gets a tint: translucent black on a light background and
                // translucent white on a dark one.
                if (cardContainer.getChildCount() > 0) {
                    View firstChild = cardContainer.getChildAt(0);
                    firstChild.setBackgroundTintList(ColorStateList.valueOf(
                            VoiceColorUtils.isLightColor(bg) ? 0x4D000000 : 0x66FFFFFF
                    ));
                }
            }
        }

        if (null != clearHistoryButton) {
            clearHistoryButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        if (null != clearPlaylistButton) {
            clearPlaylistButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        }
        // Re-applies the locate button's label and colours only while it is shown, so a hidden
        // button is not made visible by theming.
        if (null != locateButton && locateButton.getVisibility() == View.VISIBLE) {
            setLocateMode(locateMode == LOCATE_NONE ? LOCATE_CURRENT : locateMode);
        }
        updatePlayModeView();

        View actions1 = findViewById(R.id.actions1);
        if (null != actions1) {
            actions1.setBackgroundColor(VoiceColorUtils.getOverlayColor(bg));
        }
        if (null != headerTitle) {
            headerTitle.setTextColor(accentColor);
        }
        if (null != poemCountText) {
            poemCountText.setTextColor(accentColor);
        }

        View action2 = findViewById(R.id.actions2);
        if (null != action2) {
            action2.setBackgroundColor(VoiceColorUtils.getOverlayColor(bg));
        }

        View action3 = findViewById(R.id.actions3);
        if (null != action3) {
            action3.setBackgroundColor(VoiceColorUtils.getOverlayColor(bg));
        }
    }

    /**
     * Runs each time the dialog is shown. It clears the container background so the rounded top
     * drawn in applyTheme stays visible, and then fixes the sheet's height and state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Without a transparent container, the default sheet background would fill in behind the
        // rounded corners.
        BottomSheetUtils.setBackground(this, Color.TRANSPARENT);
        applySheetLayout();
        Window window = getWindow();
        if (null != window) {
            window.setNavigationBarColor(Color.TRANSPARENT);
            // Uses themeColor from applyTheme, so the navigation icon contrast matches the sheet
            // even when the dialog is shown again.
            ThemeHelper.setLightNavigationBar(window, ColorUtils.calculateLuminance(themeColor) > 0.5);
        }
    }

    /**
     * Makes the Material sheet container fill the screen and opens it fully expanded. It returns
     * early if the container id is absent.
     */
    private void applySheetLayout() {
        FrameLayout bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        if (null != params) {
            // MATCH_PARENT on the container lets the expanded state reach the offset set below,
            // instead of wrapping the content.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.setLayoutParams(params);
        }
        // The inflated content also gets MATCH_PARENT height, so the lists fill the enlarged
        // container.
        fixLayoutHeight(findViewById(R.id.interface_content));

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
        // With fitToContents off, expandedOffset decides how far the top of the sheet sits from
        // the top of the screen when expanded.
        behavior.setFitToContents(false);
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        // 40dp is converted to pixels with the display density, e.g. 120px at density 3.0.
        behavior.setExpandedOffset((int) (40 * context.getResources().getDisplayMetrics().density));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Forces a view's height to MATCH_PARENT. A view with no layout params yet gets new
     * MATCH_PARENT params in both directions.
     */
    private void fixLayoutHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(params);
    }

    /**
     * Stores the mode and always makes the button visible; any mode other than TOP or BOTTOM,
     * including LOCATE_NONE, shows the "去当前" label. Hiding the button is done only in
     * refreshLocateButton.
     */
    private void setLocateMode(int mode) {
        if (null == locateButton) {
            return;
        }
        locateMode = mode;
        locateButton.setVisibility(View.VISIBLE);
        if (mode == LOCATE_TOP) {
            locateButton.setText("去顶部");
            locateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_player_to_top, 0, 0, 0);
        } else if (mode == LOCATE_BOTTOM) {
            locateButton.setText("去底部");
            locateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_player_to_bottom, 0, 0, 0);
        } else {
            locateButton.setText("去当前");
            locateButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_player_to_current, 0, 0, 0);
        }
        // Tint and text colour are re-applied on each call, so a theme change reaches the button
        // through applyTheme.
        locateButton.setCompoundDrawableTintList(ColorStateList.valueOf(accentColor));
        locateButton.setTextColor(accentColor);
    }

    /**
     * Shows the player's current mode: 1 shows "随机播放", 2 shows "单曲循环", and any other value shows
     * "列表播放". Text and icon are drawn in accentColor.
     */
    private void updatePlayModeView() {
        if (null == playModeText || null == playModeIcon) {
            return;
        }
        int playMode = SpeechPlayer.getInstance().getPlayMode();
        // Values other than 1 and 2, including 3 that togglePlayMode also accepts, fall through to
        // the list-play label.
        if (playMode == 1) {
            playModeText.setText("随机播放");
            playModeIcon.setImageResource(R.drawable.ic_player_random);
        } else if (playMode == 2) {
            playModeText.setText("单曲循环");
            playModeIcon.setImageResource(R.drawable.ic_player_repeat_one);
        } else {
            playModeText.setText("列表播放");
            playModeIcon.setImageResource(R.drawable.ic_player_loop);
        }
        playModeText.setTextColor(accentColor);
        playModeIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        // The pill background is rebuilt on every call: a light or dark fill chosen from
        // themeColor, 15dp corners, and a stroke at least 1px wide so a 0.5dp line does not round
        // down to zero on low-density screens.
        if (null != playModeButton) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(VoiceColorUtils.isLightColor(themeColor) ? 0xFFF5F5F5 : 0xFF2A2A2A);
            background.setCornerRadius(15 * context.getResources().getDisplayMetrics().density);
            background.setStroke(Math.max(1, ScreenUtils.dpToPx(context, 0.5F)), VoiceColorUtils.getOverlayColor(themeColor));
            playModeButton.setBackground(background);
        }
    }

    /**
     * Asks for confirmation before clearing the queue; only the confirm button reaches
     * clearPlaylist, and cancel just closes the small dialog.
     */
    private void showClearConfirm() {
        ScreenRatioDialog dialog = new ScreenRatioDialog(context);
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_clear_history, null, false);
        TextView messageText = root.findViewById(R.id.tv_message);
        TextView cancelButton = root.findViewById(R.id.btn_cancel);
        TextView confirmButton = root.findViewById(R.id.btn_confirm);
        messageText.setText("确定要清空播放列表吗?");
        cancelButton.setText("取消");
        confirmButton.setText("清空");
        cancelButton.setOnClickListener(v -> dialog.dismiss());
        // The confirmation dialog is passed along so clearPlaylist can close it before tearing
        // down this sheet.
        confirmButton.setOnClickListener(v -> clearPlaylist(dialog, v));
        dialog.setContentView(root);
        dialog.show();
    }

    /**
     * Stops playback and empties the player's queue, then clears the local list and its adapter.
     * It refreshes the count, closes this sheet and finishes the host activity if it is an
     * XFSpeechActivity.
     */
    private void clearPlaylist(ScreenRatioDialog dialog, View v) {
        dialog.dismiss();
        // stop comes before clearQueue so nothing keeps playing from a queue that is being
        // emptied.
        SpeechPlayer.getInstance().stop();
        SpeechPlayer.getInstance().clearQueue();
        if (null != poems) {
            poems.clear();
        }
        if (null != poemAdapter) {
            poemAdapter.notifyDataSetChanged();
        }
        updateCountLabel();
        dismiss();
        // Finishing the speech screen keeps the user from returning to a player with an empty
        // queue.
        if (context instanceof XFSpeechActivity) {
            ((XFSpeechActivity) context).finish();
        }
    }

    /**
     * Registered as AlbumAdapter2's change listener, so the album strip hides when the adapter
     * reports its list has become empty.
     */
    private void updateAlbumVisibility() {

        albumRecycler.setVisibility(albums.isEmpty()?View.GONE:View.VISIBLE);

    }

    private void onPlayModeClick(View v) {
        togglePlayMode();
    }

    private void onClearClick(View v) {
        showClearConfirm();
    }

    private void onLocateClick(View v) {
        scrollToLocateTarget();
    }

    /**
     * Cycles the mode 0 or 3 → 1 → 2 → 0. It then refreshes this sheet's pill and, when hosted by
     * XFSpeechActivity, that screen's mode icon so both show the same mode.
     */
    private void togglePlayMode() {
        int playMode = SpeechPlayer.getInstance().getPlayMode();
        if (playMode == 0 || playMode == 3) {
            SpeechPlayer.getInstance().setPlayMode(1);
        } else if (playMode == 1) {
            SpeechPlayer.getInstance().setPlayMode(2);
        } else {
            SpeechPlayer.getInstance().setPlayMode(0);
        }
        updatePlayModeView();
        if (context instanceof XFSpeechActivity) {
            ((XFSpeechActivity) context).refreshModeIcon();
        }
    }

    /**
     * Gives the mode the button will offer after a jump: TOP → CURRENT → BOTTOM → TOP; LOCATE_NONE
     * also maps to TOP.
     */
    private static int nextLocateMode(int currentMode) {
        if (currentMode == LOCATE_TOP) {
            return LOCATE_CURRENT;
        }
        if (currentMode == LOCATE_CURRENT) {
            return LOCATE_BOTTOM;
        }
        return LOCATE_TOP;
    }

    /**
     * Performs the jump the button currently offers, then moves the button on to the next mode.
     * For example, in CURRENT mode it scrolls to the playing item and then shows "去底部".
     */
    private void scrollToLocateTarget() {
        if (null == poemRecycler) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = poemRecycler.getLayoutManager();
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        int itemCount = null == poemAdapter ? 0 : poemAdapter.getItemCount();
        // A hidden button's NONE mode is treated as CURRENT, so a jump always has a target.
        int mode = locateMode == LOCATE_NONE ? LOCATE_CURRENT : locateMode;
        if (mode == LOCATE_TOP) {
            linearLayoutManager.scrollToPositionWithOffset(0, 0);
        } else if (mode == LOCATE_BOTTOM && itemCount > 0) {
            linearLayoutManager.scrollToPositionWithOffset(itemCount - 1, 0);
        } else {
            scrollToPlayingPosition();
        }

        // The flag is raised before the label changes so the scroll caused by this jump does not
        // let refreshLocateButton replace the cycled mode.
        if (null != locateButton) {
            indicatorSuppressed = true;
            setLocateMode(nextLocateMode(mode));
        }
    }

    /**
     * Runs once from the constructor. It inflates the layout, finds every view, themes them, sets
     * up the queue, history and album lists with their listeners, and builds the tabs last. The
     * order matters because applyTheme must fill the colour fields before adapters and dividers
     * read them.
     */
    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_playlist, null);
        setContentView(view);
        fixLayoutHeight(view);

        poemCountText = findViewById(R.id.poem_count);
        clearHistoryButton = findViewById(R.id.clear_history);
        playModeButton = findViewById(R.id.play_mode_button);
        playModeIcon = findViewById(R.id.play_mode_icon);
        playModeText = findViewById(R.id.play_mode_text);
        clearPlaylistButton = findViewById(R.id.clear_playlist_button);
        locateButton = findViewById(R.id.locate_current_button);
        currentPanel = findViewById(R.id.current_panel);
        historyPanel = findViewById(R.id.history_panel);
        headerTitle = findViewById(R.id.header_title);
        tabLayout = findViewById(R.id.tab_layout);

        // refreshTitle also calls updateCountLabel, which does nothing yet because buildTabs has
        // not run; buildTabs fills the count itself.
        applyTheme();
        refreshTitle();

        poemRecycler = findViewById(R.id.poem_list);
        historyRecycler = findViewById(R.id.history);
        albumRecycler = findViewById(R.id.album);
        // The sheet opens on the queue panel; the history panel appears only when tab 1 is
        // selected.
        historyPanel.setVisibility(View.GONE);
        poemRecycler.setNestedScrollingEnabled(true);
        poemRecycler.setFocusable(false);
        poemRecycler.setFocusableInTouchMode(false);
        // The adapter receives the dialog's poems list itself, so changes made through the player
        // or clearPlaylist show up on the next notify.
        poemAdapter = new PoemQueueAdapter(poems);

        historyAdapter = new HistoryAdapter(historyItems);

        // Both vertical lists get 15dp-inset, 1px dividers coloured from themeColor, which
        // applyTheme has already set.
        poemRecycler.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(getContext(),15f), 1).setColor(VoiceColorUtils.getOverlayColor(themeColor)));
        poemRecycler.setLayoutManager(new LinearLayoutManager(context));
        poemRecycler.setAdapter(poemAdapter);
        historyRecycler.addItemDecoration(new DividerDecoration(context, ScreenUtils.dpToPx(getContext(),15f), 1).setColor(VoiceColorUtils.getOverlayColor(themeColor)));

        historyRecycler.setLayoutManager(new LinearLayoutManager(context));
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setNestedScrollingEnabled(true);
        historyRecycler.setFocusable(false);
        historyRecycler.setFocusableInTouchMode(false);

        // The album strip scrolls horizontally and does not take part in nested scrolling, so
        // swiping it does not drag the sheet.
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(context);
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(mLayoutManager2);
        albumAdapter = new AlbumAdapter2(context,albums);
        albumRecycler.setClipChildren(false);
        albumRecycler.setNestedScrollingEnabled(false);
        albumRecycler.setAdapter(albumAdapter);
        // Lets the album adapter hide the strip itself when its last album is removed.
        albumAdapter.setChangeListener(this::updateAlbumVisibility);
        //跳转
        albumAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object model, int position) {
                // Each tap resolves an intent from the album's kind; the sheet is dismissed only
                // when an intent was built and started.
                MyAlbum album = (MyAlbum) model;
                if (null != album) {
                    Intent intent = buildAlbumIntent(album);
                    if (intent != null) {
                        context.startActivity(intent);
                        PlaylistSheetDialog.this.dismiss();
                    }
                }
            }
        });
        // Scroll events recompute the locate button unless a button jump is still in progress; a
        // new drag re-enables the updates.
        poemRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Skipped while suppressed, so the mode chosen by scrollToLocateTarget survives
                // the scroll that jump causes.
                if (!indicatorSuppressed) {
                    refreshLocateButton();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a user drag clears the flag; programmatic scrolls never reach the DRAGGING
                // state.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    indicatorSuppressed = false;
                }
            }
        });

        // Posted so the first scroll to the playing item happens after the list has its size and
        // first layout.
        poemRecycler.post(() -> scrollToPlayingPosition());

        //清除历史进度
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action wipes every stored history record and every album of kinds
                // 100 to 105, then reloads the panel; cancel only closes the small dialog.
                ScreenRatioDialog dialog = new ScreenRatioDialog(context);
                View root = LayoutInflater.from(context).inflate(R.layout.dialog_clear_history, null, false);
                TextView messageText = root.findViewById(R.id.tv_message);
                TextView cancelButton = root.findViewById(R.id.btn_cancel);
                TextView confirmButton = root.findViewById(R.id.btn_confirm);
                messageText.setText("确定要清空历史记录吗?");
                cancelButton.setText("取消");
                confirmButton.setText("确认");
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        new XfModelDao(context).clearAll();
                        AlbumDao albumDao = new AlbumDao(context);
                        // These six kinds are the ones buildAlbumIntent sends to dedicated
                        // screens; albums of any other kind stay stored.
                        albumDao.deleteAlbumsByKind(100);
                        albumDao.deleteAlbumsByKind(101);
                        albumDao.deleteAlbumsByKind(102);
                        albumDao.deleteAlbumsByKind(103);
                        albumDao.deleteAlbumsByKind(104);
                        albumDao.deleteAlbumsByKind(105);
                        reloadData();
                    }
                });
                dialog.setContentView(root);
                dialog.show();
            }
        });

        if (null != playModeButton) {
            playModeButton.setOnClickListener(this::onPlayModeClick);
        }
        if (null != clearPlaylistButton) {
            clearPlaylistButton.setOnClickListener(this::onClearClick);
        }
        if (null != locateButton) {
            locateButton.setOnClickListener(this::onLocateClick);
        }
        // Draws the play mode pill once, now that its views and themeColor are available.
        updatePlayModeView();
        // Tabs are built last so the listener they register can rely on adapters and panels being
        // ready.
        buildTabs();
    }

    /**
     * Maps an album's kind to the screen that opens it, passing the album id under the extra key
     * that screen reads. Kinds 100 to 105 each have their own target; any other kind opens
     * XczTrackActivity. Only a null album returns null.
     */
    private Intent buildAlbumIntent(MyAlbum album) {
        if (null == album) {
            return null;
        }
        int kind = album.getKind();
        String albumId = album.getAlbum_id();
        // For example, kind 100 with id "42" opens BookIntroActivity with bookId "42".
        if (kind == 100) {
            Intent intent = new Intent(context, BookIntroActivity.class);
            intent.putExtra("bookId", albumId);
            return intent;
        }
        if (kind == 101) {
            Intent intent = new Intent(context, CatagoryListAct.class);
            // This screen takes a numeric id; a non-numeric or null id is sent as -1 instead of
            // throwing.
            try {
                intent.putExtra("collectionId", Integer.parseInt(albumId));
            } catch (Exception e) {
                intent.putExtra("collectionId", -1);
            }
            return intent;
        }
        if (kind == 102) {
            Intent intent = new Intent(context, PoetryAuthorAct.class);
            intent.putExtra("authorId", albumId);
            return intent;
        }
        if (kind == 103) {
            Intent intent = new Intent(context, PoetryListActivity.class);
            intent.putExtra("listId", albumId);
            return intent;
        }
        if (kind == 104) {
            Intent intent = new Intent(context, PlanDetailActivity.class);
            intent.putExtra("planId", albumId);
            return intent;
        }
        if (kind == 105) {
            return new Intent(context, WorksCollectionActivity.class);
        }
        // Fallback for every kind not listed above.
        Intent intent = new Intent(context, XczTrackActivity.class);
        intent.putExtra("xtAlbumId", albumId);
        return intent;
    }


    /**
     * Rebuilds the two tabs, "当前播放" and "历史播放", with custom views. It styles the first as active,
     * fills its count and attaches the selection listener. Because the listener is added after the
     * tabs, the first tab's automatic selection fires no callback, which is why styleTabView is
     * called by hand for it.
     */
    protected void buildTabs() {
        tabTitles.clear();
        tabTitles.add("当前播放");
        tabTitles.add("历史播放");
        // Clears tabs from a previous build so calling this again does not duplicate them.
        if (tabLayout.getChildCount() > 0) {
            tabLayout.removeAllTabs();
        }
        if (tabTitles.size() == 0) {
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        TabLayout.Tab tab = null;
        for (int i = 0; i < tabTitles.size(); i++) {
            tab = tabLayout.newTab();
            // Only the first tab gets the count label, so updateCountLabel always looks at tab 0.
            View customTab = createTabView(tabTitles.get(i), i == 0);
            tab.setCustomView(customTab);
            tabLayout.addTab(tab);
            if (i == 0) {
                styleTabView(customTab, true);
            }
        }
        // Tabs now exist, so the count that refreshTitle could not set during initViews is filled
        // here.
        updateCountLabel();
        tabLayout.setSelectedTabIndicatorColor(accentColor);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removing first keeps repeated builds from registering the same listener twice, which
        // would run each selection twice.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Builds a horizontal title, plus a small count label 4dp to its right when countTab is true.
     * The two views are tagged so findTitleView and findCountView can find them later.
     */
    private View createTabView(String title, boolean countTab) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER_VERTICAL);

        TextView titleView = new TextView(context);
        titleView.setTag("tab_title");
        titleView.setText(title);
        titleView.setTextSize(15f);
        titleView.setTextColor(mutedColor);
        container.addView(titleView);

        // The count label starts empty; updateCountLabel gives it text.
        if (countTab) {
            TextView countView = new TextView(context);
            countView.setTag("tab_count");
            countView.setTextSize(11f);
            countView.setTextColor(mutedColor);
            LinearLayout.LayoutParams countLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            countLp.leftMargin = ScreenUtils.dpToPx(context, 4f);
            container.addView(countView, countLp);
        }
        return container;
    }


    /**
     * Public hook for queue changes made outside this sheet. It re-reads the playing index,
     * rebinds every row, updates the tab count and scrolls to the playing item.
     */
    public void onDataChanged() {
        playingIndex = SpeechPlayer.getInstance().getCurrentIndex();
        poemAdapter.notifyDataSetChanged();
        updateCountLabel();
        scrollToPlayingPosition();
    }

    /**
     * Scrolls the queue so the playing row sits 80dp below the top of the list, then re-evaluates
     * the locate button once layout has settled.
     */
    private void scrollToPlayingPosition() {
        if (null == poemRecycler) {
            return;
        }
        playingIndex = SpeechPlayer.getInstance().getCurrentIndex();
        RecyclerView.LayoutManager layoutManager = poemRecycler.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager && null != poems && !poems.isEmpty()) {
            // Clamps the index into the list, e.g. -1 becomes 0 and 12 with 10 poems becomes 9, so
            // a stale or unset index still scrolls somewhere valid.
            int index = Math.max(0, Math.min(playingIndex, poems.size() - 1));
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(index, ScreenUtils.dpToPx(context, 80f));
            // Posted because visible positions and scroll limits are only correct after the scroll
            // has been laid out.
            poemRecycler.post(() -> refreshLocateButton());
        } else {
            // 如果没有布局管理器或列表为空，也要刷新按钮
            refreshLocateButton();
        }
    }

    /**
     * The header shows the queue size, e.g. "播放列表（5）" for five poems, and 0 when the list is null.
     */
    private void refreshTitle() {
        if (null != headerTitle) {
            headerTitle.setText("播放列表（" + (null == poems ? 0 : poems.size()) + "）");
        }
        updateCountLabel();
    }

    /**
     * Callback for a tapped queue row; the position passed is the row index the adapter bound.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses whether the locate button is shown and what it offers. It is hidden when the queue
     * panel is not shown, the list is empty or the whole list already fits. Otherwise it offers
     * "去当前" when the playing item is off screen, "去顶部" when the list can scroll up, and "去底部"
     * otherwise.
     */
    private void refreshLocateButton() {
        if (null == locateButton) {
            return;
        }
        // While a button jump is suppressing updates, the visible button keeps its cycled mode.
        if (indicatorSuppressed && locateButton.getVisibility() == View.VISIBLE) {
            return;
        }
        // The button belongs to the queue panel only, so on the history tab it is hidden and its
        // mode reset.
        if (null == currentPanel || currentPanel.getVisibility() != View.VISIBLE || null == poemRecycler) {
            locateMode = LOCATE_NONE;
            locateButton.setVisibility(View.GONE);
            return;
        }
        LinearLayoutManager linearLayoutManager = poemRecycler.getLayoutManager() instanceof LinearLayoutManager
                ? (LinearLayoutManager) poemRecycler.getLayoutManager()
                : null;
        int itemCount = null == poemAdapter ? 0 : poemAdapter.getItemCount();
        if (linearLayoutManager == null || itemCount <= 0) {
            locateMode = LOCATE_NONE;
            locateButton.setVisibility(View.GONE);
            return;
        }

        // canScrollVertically(-1) means content exists above the viewport and (1) means content
        // exists below it.
        boolean canScrollUp = poemRecycler.canScrollVertically(-1);
        boolean canScrollDown = poemRecycler.canScrollVertically(1);
        // If the list cannot scroll either way, all rows are visible and no jump would move
        // anything.
        if (!canScrollUp && !canScrollDown) {
            locateMode = LOCATE_NONE;
            locateButton.setVisibility(View.GONE);
            return;
        }

        // Reads the player directly rather than the cached playingIndex, so a track change the
        // sheet missed still counts.
        int currentIndex = SpeechPlayer.getInstance().getCurrentIndex();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        // A negative index means nothing is playing and never counts as visible. For example,
        // index 10 with rows 0–6 on screen is off screen, so "去当前" is offered.
        boolean currentVisible = currentIndex >= 0 && currentIndex >= firstVisible && currentIndex <= lastVisible;
        if (currentIndex >= 0 && !currentVisible) {
            setLocateMode(LOCATE_CURRENT);
        } else if (canScrollUp) {
            setLocateMode(LOCATE_TOP);
        } else {
            setLocateMode(LOCATE_BOTTOM);
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Shows the stored history records; it shares historyItems with the dialog, so reloadData
     * refills it and a notify redraws it.
     */
    public class HistoryAdapter extends RecyclerView.Adapter {

        List<HistoryItem> items;

        public HistoryAdapter(List<HistoryItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            HistoryViewHolder historyViewHolder = (HistoryViewHolder) viewHolder;
            historyViewHolder.bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist_item, viewGroup, false);
            return new HistoryViewHolder(itemView);
        }

        class HistoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView typeView;
            private View rootView;
            private ImageView removeButton;

            public HistoryViewHolder(@NonNull View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                subtitleView = view.findViewById(R.id.subtitle);
                typeView = view.findViewById(R.id.tv_type);
                removeButton = view.findViewById(R.id.clear_history);
                rootView = view;
            }

            /**
             * Fills a row from the history record. A "书籍" record with no subtitle gets one looked
             * up by its album id, and that subtitle is written back to the record and the database
             * so the lookup is not repeated. It also sets the type badge, colours, remove button
             * and row tap.
             */
            void bindData(final int position) {
                final HistoryItem item = items.get(position);
                titleView.setText(item.getTitle());

                String subtitle = item.getSubtitle();
                // The lookup runs only for book records that have an album id, so other records
                // with empty subtitles stay blank.
                if (TextUtils.isEmpty(subtitle) && "书籍".equals(item.getType())
                        && !TextUtils.isEmpty(item.getAlbumId())) {
                    subtitle = new AlbumDao(context)
                            .getTitleByAlbumId(item.getAlbumId());
                    if (!TextUtils.isEmpty(subtitle)) {
                        item.setSubtitle(subtitle);
                        new XfModelDao(context)
                                .updateEmptySubtitle(item.getTitle(), subtitle);
                    }
                }
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    // Display-only rename: "音频《…" becomes "专栏《…", and a subtitle that is exactly
                    // "音频" becomes "专栏"; other text is unchanged.
                    subtitleView.setText(subtitle.replace("音频《", "专栏《").replaceFirst("^音频$", "专栏"));
                }
                // The badge starts from the record's tag. Empty, "诗词" or "音频" tags are re-derived
                // from the subtitle instead.
                String type = item.getTag();
                if (TextUtils.isEmpty(type) || "诗词".equals(type) || "音频".equals(type)) {
                    // Classifies the stored subtitle, which the book lookup above may just have
                    // filled in. An empty result falls back to the tag itself, except that "音频" is
                    // shown as "专栏".
                    String classifiedType = PlaybackLauncher.classifyTitle(item.getSubtitle());
                    type = !TextUtils.isEmpty(classifiedType) ? classifiedType : ("音频".equals(type) ? "专栏" : type);
                }
                typeView.setText(type == null ? "" : type);
                VoiceColorUtils.setRoundedButtonStyle(typeView, themeColor);
                titleView.setTextColor(accentColor);
                subtitleView.setTextColor(mutedColor);
                removeButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the holder's current position instead of the bound one, because
                        // earlier removals shift rows without rebinding them; stale or
                        // out-of-range positions are ignored.
                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos < 0 || pos >= items.size()) {
                            return;
                        }
                        HistoryItem removed = items.get(pos);
                        items.remove(pos);
                        notifyItemRemoved(pos);
                        // Rebinds the rows that moved up so their stored state matches their new
                        // positions.
                        notifyItemRangeChanged(pos, items.size() - pos);
                        // The database delete happens after the row is gone from the list, using
                        // the removed record's id.
                        new XfModelDao(context).deleteById(removed.getId());
                        if (null != poemCountText) {
                            poemCountText.setText("全部诗词" + items.size() + "首");
                        }
                    }
                });

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Touches the record by id, then reloads the whole list so the new
                        // ordering from the database is shown. The tapped item is posted on the
                        // event bus, and the list scrolls to the top where the refreshed order
                        // begins.
                        new XfModelDao(context).touchById(item.getId());
                        historyItems.clear();
                        List<HistoryItem> newHistoryItems = null;
                        try {
                            newHistoryItems = new XfModelDao(context).getAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != newHistoryItems) {
                            historyItems.addAll(newHistoryItems);
                        }
                        historyAdapter.notifyDataSetChanged();
                        // Code 2001 with the tapped item goes to the app's event bus subscribers;
                        // this sheet stays open.
                        EventBus.getDefault().post(new EventModel(2001, item));
                        historyRecycler.scrollToPosition(0);
                    }
                });
            }
        }
    }


    /**
     * Shows the speech queue by reading the dialog's poems list, and highlights the row whose
     * position equals playingIndex in highlightColor.
     */
    public class PoemQueueAdapter extends RecyclerView.Adapter {

        List<SpeechContent> items;

        public PoemQueueAdapter(List<SpeechContent> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            PoemQueueViewHolder queueViewHolder = (PoemQueueViewHolder) viewHolder;
            queueViewHolder.bindData(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_playlist_item, viewGroup, false);
            return new PoemQueueViewHolder(itemView);
        }

        class PoemQueueViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;
            TextView typeView;
            private View rootView;
            private ImageView removeButton;

            public PoemQueueViewHolder(@NonNull View view) {
                super(view);
                titleView = view.findViewById(R.id.title);
                subtitleView = view.findViewById(R.id.subtitle);
                typeView = view.findViewById(R.id.tv_type);
                removeButton = view.findViewById(R.id.clear_history);
                rootView = view;
            }

            /**
             * Fills a queue row with the title and an optional subtitle (renamed like history
             * rows), a type badge, colours and two taps: remove, and select.
             */
            void bindData(final int position) {
                SpeechContent content = items.get(position);
                titleView.setText(content.getTitle());
                String subtitle = content.getSubtitle();
                if (TextUtils.isEmpty(subtitle)) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(subtitle.replace("音频《", "专栏《").replaceFirst("^音频$", "专栏"));
                }
                String type = content.getType();
                // Only the exact type "音频" is shown as "专栏"; other types are shown as they are,
                // and null shows empty text.
                typeView.setText("音频".equals(type) ? "专栏" : type);
                VoiceColorUtils.setRoundedButtonStyle(typeView, themeColor);
                // Highlight depends on playingIndex at bind time, so any change to it needs the
                // affected rows to be notified.
                titleView.setTextColor(playingIndex == position ? highlightColor : accentColor);
                subtitleView.setTextColor(mutedColor);
                removeButton.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);

                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The live adapter position is used so a removal after earlier removals
                        // hits the right item; stale positions are ignored.
                        int pos = getBindingAdapterPosition();
                        if (pos == RecyclerView.NO_POSITION || pos < 0 || pos >= items.size()) {
                            return;
                        }
                        // The queue entry is removed through the player by position; this code
                        // does not edit items itself before the notifications below.
                        SpeechPlayer.getInstance().removeAt(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, items.size() - pos);
                        // The player may move its current index after a removal, so the highlight
                        // index, counts, title and locate button are all refreshed.
                        playingIndex = SpeechPlayer.getInstance().getCurrentIndex();
                        updateCountLabel();
                        refreshTitle();
                        refreshLocateButton();
                    }
                });

                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is already highlighted does nothing.
                        if (playingIndex == position) {
                            return;
                        }

                        // Both the old and the new row are rebound so the highlight moves, e.g.
                        // from row 2 to row 5.
                        notifyItemChanged(playingIndex);
                        notifyItemChanged(position);
                        playingIndex = position;
                        // Selection is passed on by the position captured at bind time; without a
                        // listener the tap only moves the highlight.
                        if (null != listener) {
                            listener.onIndexSelected(position);
                        }
                        // A selection re-enables automatic locate updates, so the button reflects
                        // the new playing row right away.
                        indicatorSuppressed = false;
                        refreshLocateButton();
                    }
                });
            }
        }
    }
}
