/*
 * Shows a work's appreciation material as a scrollable row of tabs above content panes, merging
 * tabs the subclass builds locally with accessory tabs fetched from a cloud function. setData
 * either keeps the current strip for the same work, or rebuilds the local tabs, starts the cloud
 * fetch and refreshes once the hidden-book filter has loaded. The cloud reply is posted to the UI
 * thread, filtered, and merged through onAccessoriesLoaded. The tabs list is the model and the
 * TabLayout mirrors it by index, so each rebuild keeps the titles in sync, keeps the selected tab
 * by title where it can, and redraws content only when that tab's content changed. Listener
 * removal and re-adding surrounds programmatic strip edits so they do not fire content updates.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.books.HiddenBookFilter;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the layout, which must contain the ids looked up in initViews, plus the tab
 * listener, the local tabs, and whether cloud tabs keyed content are dropped.
 */
public abstract class PoetryContentTabBase extends LinearLayout {

    protected TabLayout tabLayout;
    private PoetryAppreciationView appreciationView;
    private PoetryAppConView appConView;
    private PoetryAppConView secondAppConView;
    private View contentDivider;
    private View aiDivider;
    protected Works works;
    /**
     * Model behind the strip: entry i is shown by TabLayout tab i, so any change to this list is
     * followed by resetTabs, syncTabTitles or updateTabSelection to keep the two aligned.
     */
    protected List<AppreciationTab> tabs = new ArrayList<>();

    public PoetryContentTabBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // initViews runs inside this constructor, so an override executes before the subclass's
        // own field initializers have run.
        initViews();
    }

    // ==================== Lifecycle ====================

    /** Same work = same object id (or local id) while tabs are already shown. */
    private boolean isSameWork(Works newWorks) {
        // An empty strip counts as a different work, so a first call, or one after a load that
        // built nothing, always takes the full rebuild and cloud fetch path.
        return newWorks != null
                && works != null
                && tabLayout != null
                && tabLayout.getTabCount() > 0
                && TextUtils.equals(getWorkKey(works), getWorkKey(newWorks));
    }

    private static String getWorkKey(Works w) {
        if (w == null) return "";
        String objectId = w.getObjectId();
        // A work without an object id is keyed by its local id, e.g. local id 42 gives "42", so
        // such works compare by that number.
        return TextUtils.isEmpty(objectId) ? String.valueOf(w.getLocalWorkId()) : objectId;
    }

    /** Fetch the work's accessories from book articles and merge them into tabs. */
    protected void loadAppreciations(String workId) {
        PurchasedBooksManager.getInstance().requestBookIds(bookIds -> { });
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction("getWorkAccessoriesFromBookArticle", params, new FunctionCallback() {
            @Override
            public void done(Object object, LCException e) {
                // handleResponse is posted to this view's message queue so all tab and view
                // changes happen on the UI thread; the error argument is not inspected, and only a
                // null result selects the fallback.
                post(() -> handleResponse(object));
            }

            private void handleResponse(Object object) {
                if (object != null) {
                    try {
                        List<AppreciationTab> serverTabs = AppreciationTab.fromRpc(object);
                        PurchasedBooksManager.getInstance().markBoughtInTabs(serverTabs);
                        // The merge waits for the hidden-book filter to finish loading, and it
                        // runs from inside that callback.
                        HiddenBookFilter.loadAndFilterTabs(serverTabs, () -> notifyAccessoriesLoaded(serverTabs));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure leaves an already shown strip untouched; only when
                        // nothing is shown does it fall back to the local tabs.
                        if (tabLayout == null || tabLayout.getTabCount() == 0) {
                            resetTabs();
                        }
                        return;
                    }
                }
                if (tabLayout == null || tabLayout.getTabCount() == 0) {
                    resetTabs();
                }
            }

            private void notifyAccessoriesLoaded(List<AppreciationTab> serverTabs) {
                // The user may have switched works while the call was in flight; a reply whose
                // workId no longer matches the current work's object id is dropped.
                if (works == null || !TextUtils.equals(workId, works.getObjectId())) {
                    return;
                }
                onAccessoriesLoaded(serverTabs);
            }
        });
    }

    protected void initViews() {
        View.inflate(getContext(), getLayoutId(), this);
        tabLayout = findViewById(R.id.poetry_tab_layout);
        appreciationView = findViewById(R.id.poetry_appreciation_view);
        appConView = findViewById(R.id.poetry_app_con_view);
        secondAppConView = findViewById(R.id.poetry_app_con_view_2);
        contentDivider = findViewById(R.id.divider_2);
        aiDivider = findViewById(R.id.divider_ai);

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorAccentLight));
        // Height 0 hides the indicator; the selected tab is marked by its text color instead, set
        // on the custom views here and in the subclass listener.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.textColorContent),
                getResources().getColor(R.color.colorAccentLight));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabGravity(TabLayout.GRAVITY_START);
    }

    abstract int getLayoutId();

    // ==================== Tab click (subclass provides listener with its own UI) ====================

    abstract TabLayout.OnTabSelectedListener getTabSelectedListener();

    /**
     * Four cases, depending on whether the reply had tabs and whether the strip was already built.
     * A reply with a strip refreshes in place and keeps the selection. A reply without a strip
     * merges and builds the strip. No reply with a strip only re-shows the selected content.
     * Neither leaves resetTabs to build from the local tabs, if any.
     */
    protected void onAccessoriesLoaded(List<AppreciationTab> serverTabs) {
        // Drop entries hidden by the book filter before and after merging.
        HiddenBookFilter.removeHiddenEntries(tabs);

        // Captured before merging because mergeTabs changes only the list, not the strip.
        boolean hasTabs = tabLayout != null && tabLayout.getTabCount() > 0;
        if (serverTabs != null && !serverTabs.isEmpty()) {
            if (hasTabs) {
                refreshWithTabs(serverTabs);
                HiddenBookFilter.removeHiddenEntries(tabs);
                updateTabSelection();
                return;
            }
            mergeTabs(serverTabs);
        }

        HiddenBookFilter.removeHiddenEntries(tabs);
        if (!hasTabs) {
            resetTabs();
        } else {
            updateTabSelection();
        }
    }

    protected void resetTabs() {
        // The strip is rebuilt with the listener detached, so removing and adding tabs fires no
        // selection callbacks.
        TabLayout.OnTabSelectedListener listener = getTabSelectedListener();
        tabLayout.removeOnTabSelectedListener(listener);

        if (tabLayout.getTabCount() > 0) {
            tabLayout.removeAllTabs();
        }
        // With no tabs the strip stays empty and its visibility is left as it was.
        if (tabs.size() == 0) {
            tabLayout.addOnTabSelectedListener(listener);
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tabView = createTabTextView(tabs.get(i).title);
            // The first tab is colored ahead of time because it is the one selected below.
            if (i == 0) tabView.setTextColor(getResources().getColor(R.color.colorAccentLight));
            tab.setCustomView(tabView);
            // Added unselected, so the single select() below, made after the listener is attached
            // again, is the only selection event.
            tabLayout.addTab(tab, false);
        }
        tabLayout.addOnTabSelectedListener(listener);

        // Select the first tab
        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        if (firstTab != null) {
            firstTab.select();
        }
        // Always show first tab's content explicitly
        showTabContent(0);
    }

    public void updateWorks(Works newWorks) {
        // A null argument keeps the current work and only re-merges its tabs.
        if (newWorks != null) {
            this.works = newWorks;
        }
        reloadTabs();
    }

    /**
     * Called when work data arrives (local or cloud) or user switches work.
     * Same work: do not clear UI; content is the same.
     * Different work: rebuild tabs and load accessories.
     */
    public void setData(Works newWorks) {
        // Checked before works is replaced, since isSameWork compares against the old work.
        boolean sameWork = isSameWork(newWorks);
        this.works = newWorks;

        if (sameWork) {
            reloadTabs();
            return;
        }

        buildTabs();
        if (newWorks != null) {
            loadAppreciations(newWorks.getObjectId());
        }
        // updateTabs runs once the hidden-book filter is ready; the cloud reply, which may arrive
        // before or after, merges separately through onAccessoriesLoaded.
        HiddenBookFilter.loadAndFilterTabs(tabs, () -> updateTabs());
    }

    private void updateTabs() {
        // Builds the strip on first use, otherwise syncs titles and content; with neither tabs nor
        // strip nothing happens.
        if (tabLayout.getTabCount() == 0) {
            if (!tabs.isEmpty()) {
                resetTabs();
            }
        } else {
            updateTabSelection();
        }
    }

    public void setTextSize(int textSize) {
        appreciationView.setTextSize(textSize);
        appConView.setTextSize(textSize);
        if (secondAppConView != null) {
            secondAppConView.setTextSize(textSize);
        }
    }

    // ==================== Tab helpers ====================

    private TextView createTabTextView(String title) {
        // Every tab uses a TextView custom view; getTabTitle and the subclass listener read it
        // back and cast it.
        TextView tabView = new TextView(getContext());
        tabView.setText(title);
        tabView.setTextSize(15);
        tabView.setTextColor(getResources().getColor(R.color.blackTextColor));
        tabView.setBackground(null);
        return tabView;
    }

    /**
     * Rebuilds the local tabs for the current work without losing cloud data or the user's place.
     * It snapshots the selected tab's title and a content fingerprint (local text, AI text, entry
     * count), rebuilds, merges the saved cloud tabs back, and redraws only if the tab it lands on
     * differs from that fingerprint.
     */
    private void reloadTabs() {
        if (works == null || tabLayout == null) {
            return;
        }

        int selectedPosition = tabLayout.getSelectedTabPosition();
        String selectedTitle = getTabTitle(selectedPosition);
        AppreciationTab selectedTab = selectedPosition >= 0 && selectedPosition < tabs.size()
                ? tabs.get(selectedPosition) : null;
        String selectedLocalContent = selectedTab == null ? null : selectedTab.localContent;
        String selectedAiContent = selectedTab == null ? null : selectedTab.aiContent;
        int selectedEntryCount = selectedTab == null || selectedTab.entries == null ? 0 : selectedTab.entries.size();

        // Must run before buildTabs, which replaces the list; tabs with entries are the ones
        // carrying cloud data.
        List<AppreciationTab> cloudTabs = copyNonEmptyTabs();
        buildTabs();
        mergeTabs(cloudTabs);
        if (tabs.isEmpty()) {
            return;
        }

        if (tabLayout.getTabCount() == 0) {
            resetTabs();
            return;
        }

        syncTabTitles();

        // Selection follows the title first, so if a new tab is inserted before it, e.g. the old
        // third tab becomes the fourth, the same tab stays selected; otherwise the old position is
        // clamped.
        int targetIndex = findTabIndexByTitle(selectedTitle);
        if (targetIndex < 0) {
            targetIndex = clampTabPosition(selectedPosition);
        } else {
            targetIndex = clampTabPosition(targetIndex);
        }
        if (targetIndex < 0) {
            return;
        }

        AppreciationTab targetTab = tabs.get(targetIndex);
        boolean contentChanged = targetTab == null
                || !TextUtils.equals(selectedLocalContent, targetTab.localContent)
                || !TextUtils.equals(selectedAiContent, targetTab.aiContent)
                || selectedEntryCount != (targetTab.entries == null ? 0 : targetTab.entries.size());

        // Skipping an unchanged tab avoids clearing and refilling the content views on every
        // reload.
        if (contentChanged) {
            showTabContent(targetIndex);
        }
    }

    private void updateTabSelection() {
        if (tabLayout == null) {
            return;
        }

        if (tabs.isEmpty()) {
            // The listener is detached so removing the selected tab fires no callbacks; every pane
            // and divider is then hidden because nothing is left to show.
            TabLayout.OnTabSelectedListener listener = getTabSelectedListener();
            tabLayout.removeOnTabSelectedListener(listener);
            tabLayout.removeAllTabs();
            tabLayout.addOnTabSelectedListener(listener);
            if (appreciationView != null) appreciationView.setVisibility(GONE);
            if (appConView != null) appConView.setVisibility(GONE);
            if (secondAppConView != null) secondAppConView.setVisibility(GONE);
            if (contentDivider != null) contentDivider.setVisibility(GONE);
            if (aiDivider != null) aiDivider.setVisibility(GONE);
            return;
        }

        syncTabTitles();
        int selectedPosition = tabLayout.getSelectedTabPosition();
        // No selection (-1) or a position past the list falls back to the first tab.
        if (selectedPosition < 0 || selectedPosition >= tabs.size()) {
            selectedPosition = 0;
        }

        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedPosition);
        // select() on the tab that is already selected would only raise a reselect callback, so
        // content is shown directly here; otherwise select() lets the listener show it.
        if (selectedTab == null || selectedTab.isSelected()) {
            showTabContent(selectedPosition);
        } else {
            selectedTab.select();
        }
    }

    private List<AppreciationTab> copyNonEmptyTabs() {
        // Shallow copies: each copy shares its entries list with the original tab. Because these
        // are copies, mergeTabs can remove from them and buildTabs can replace the list without
        // affecting each other.
        List<AppreciationTab> copiedTabs = new ArrayList<>();
        for (AppreciationTab tab : tabs) {
            if (tab.entries == null || tab.entries.isEmpty()) {
                continue;
            }
            AppreciationTab copiedTab = new AppreciationTab();
            copiedTab.title = tab.title;
            copiedTab.key = tab.key;
            copiedTab.localKey = tab.localKey;
            copiedTab.entries = tab.entries;
            copiedTab.localContent = tab.localContent;
            copiedTab.aiContent = tab.aiContent;
            copiedTabs.add(copiedTab);
        }
        return copiedTabs;
    }

    private void refreshWithTabs(List<AppreciationTab> cloudTabs) {
        // Same snapshot-and-compare as reloadTabs, but merges into the existing local tabs instead
        // of rebuilding them; a title match is already in range, so only the position fallback is
        // clamped.
        int selectedPosition = tabLayout.getSelectedTabPosition();
        String selectedTitle = getTabTitle(selectedPosition);
        AppreciationTab selectedTab = selectedPosition >= 0 && selectedPosition < tabs.size()
                ? tabs.get(selectedPosition) : null;
        String selectedLocalContent = selectedTab == null ? null : selectedTab.localContent;
        String selectedAiContent = selectedTab == null ? null : selectedTab.aiContent;
        int selectedEntryCount = selectedTab == null || selectedTab.entries == null
                ? 0 : selectedTab.entries.size();

        mergeTabs(cloudTabs);
        if (tabs.isEmpty()) {
            return;
        }

        syncTabTitles();

        int targetIndex = findTabIndexByTitle(selectedTitle);
        if (targetIndex < 0) {
            targetIndex = clampTabPosition(selectedPosition);
        }
        if (targetIndex < 0) {
            return;
        }

        AppreciationTab targetTab = tabs.get(targetIndex);
        boolean contentChanged = targetTab == null
                || !TextUtils.equals(selectedLocalContent, targetTab.localContent)
                || !TextUtils.equals(selectedAiContent, targetTab.aiContent)
                || selectedEntryCount != (targetTab.entries == null ? 0 : targetTab.entries.size());

        if (contentChanged) {
            showTabContent(targetIndex);
        }
    }

    private void mergeTabs(List<AppreciationTab> cloudTabs) {
        // Consumes the given list: hidden and matched cloud tabs are removed from it, and whatever
        // remains is appended after the local tabs. For example, local [foreword, intro] and cloud
        // [intro match, X] give [foreword, intro with cloud entries, X].
        if (cloudTabs == null || cloudTabs.isEmpty()) {
            return;
        }
        Iterator<AppreciationTab> iterator = cloudTabs.iterator();
        while (iterator.hasNext()) {
            AppreciationTab cloudTab = iterator.next();
            if (shouldHideContentTab() && "content".equals(cloudTab.key)) {
                iterator.remove();
                continue;
            }
            boolean replacedLocal = false;
            for (AppreciationTab localTab : tabs) {
                // Only the first matching local tab receives the cloud entries, and the matched
                // cloud tab is then not added as a tab of its own.
                if (cloudTab.matchesLocal(localTab)) {
                    localTab.entries = cloudTab.entries;
                    localTab.key = cloudTab.localKey;
                    replacedLocal = true;
                    break;
                }
            }
            if (replacedLocal) {
                iterator.remove();
            }
        }
        if (!cloudTabs.isEmpty()) {
            tabs.addAll(cloudTabs);
        }
    }

    private int clampTabPosition(int selectedPosition) {
        // With three tabs, -1 becomes 0 and 5 becomes 2; an empty list gives -1, which callers
        // treat as nothing to show.
        if (tabs.isEmpty()) {
            return -1;
        }
        return Math.min(Math.max(selectedPosition, 0), tabs.size() - 1);
    }

    private String getTabTitle(int position) {
        if (tabLayout == null || position < 0 || position >= tabLayout.getTabCount()) {
            return null;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
            return null;
        }
        // Tabs built here carry their title in a TextView custom view, so that text is read first.
        if (tab.getCustomView() instanceof TextView) {
            return ((TextView) tab.getCustomView()).getText().toString();
        }
        return tab.getText() == null ? null : tab.getText().toString();
    }

    protected void syncTabTitles() {
        // Makes the strip match tabs by index without rebuilding it, so the current selection
        // survives. Extra tabs are removed from the end, changed titles get a fresh view, and
        // missing tabs are appended unselected. The finally block restores the listener even if a
        // step throws.
        TabLayout.OnTabSelectedListener listener = getTabSelectedListener();
        tabLayout.removeOnTabSelectedListener(listener);
        try {
            while (tabLayout.getTabCount() > tabs.size()) {
                tabLayout.removeTabAt(tabLayout.getTabCount() - 1);
            }
            for (int i = 0; i < tabs.size(); i++) {
                // A null title is shown as empty text, so the equals check below never sees null.
                String title = tabs.get(i).title == null ? "" : tabs.get(i).title;
                if (i < tabLayout.getTabCount()) {
                    if (title.equals(getTabTitle(i))) {
                        continue;
                    }
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab == null) {
                        continue;
                    }
                    TextView tabView = createTabTextView(title);
                    // A replacement view on the selected tab keeps the accent color the listener
                    // gave it.
                    if (i == tabLayout.getSelectedTabPosition()) {
                        tabView.setTextColor(getResources().getColor(R.color.colorAccentLight));
                    }
                    tab.setCustomView(tabView);
                } else {
                    TabLayout.Tab tab = tabLayout.newTab();
                    tab.setCustomView(createTabTextView(title));
                    tabLayout.addTab(tab, false);
                }
            }
        } finally {
            tabLayout.addOnTabSelectedListener(listener);
        }
    }

    private int findTabIndexByTitle(String title) {
        // The first tab with that title wins, so duplicates resolve to the earlier one; a null or
        // empty title never matches.
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (title.equals(tabs.get(i).title)) {
                return i;
            }
        }
        return -1;
    }

    protected void showTabContent(int index) {
        // An out-of-range index does nothing. The appreciation view shows only when at least one
        // entry is marked shown, and it is emptied before refilling; its divider appears only when
        // local text follows it.
        if (index >= 0 && index < tabs.size()) {
            AppreciationTab selected = tabs.get(index);
            if (Appreciation.anyShown(selected.entries)) {
                appreciationView.setVisibility(VISIBLE);
                appreciationView.removeAllViews();
                appreciationView.setData(works, selected);
                if (!TextUtils.isEmpty(selected.localContent)) {
                    contentDivider.setVisibility(VISIBLE);
                } else {
                    contentDivider.setVisibility(GONE);
                }
            } else {
                appreciationView.setVisibility(GONE);
                contentDivider.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(selected.localContent)) {
                appConView.setVisibility(VISIBLE);
                appConView.setData(works, selected);
            } else {
                appConView.setVisibility(GONE);
            }
            // The AI pane and its divider are bound for every shown tab; whether they appear is
            // decided inside WorkBodyAiClient.
            WorkBodyAiClient.bindAppreciationView(secondAppConView, aiDivider, works, selected);
        }
    }

    // ==================== Tab lifecycle (subclass: what tabs to create) ====================

    abstract void buildTabs();

    /**
     * When true, mergeTabs drops each cloud tab keyed content before matching it against local
     * tabs.
     */
    abstract boolean shouldHideContentTab();
}
