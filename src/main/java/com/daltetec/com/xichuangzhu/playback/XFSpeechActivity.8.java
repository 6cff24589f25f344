package com.daltetec.com.xichuangzhu.playback;

import annotations.Nullable;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.sheet.SpeechSettingBottomSheet;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.valdafen.commonlib.api.CloudApi;
import locale.LocaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAB_KEY_CONTENT = "content";

    private LinearLayout cardLayout;
    private TabLayout tabLayout;
    private LinearLayout contentLayout;
    private ActivityResultLauncher<Intent> resultLauncher;
    private boolean active;
    TextView activeLyricView;
    private ChineseStageView stageView;
    private View footerView;
    private boolean pendingStop;
    private boolean hasPurchase;
    private String speechText;
    private View buttonView;
    private TextView titleView1;
    private XFReceiver receiver;
    private Typeface calligraphyTypeface;
    private CircleImageView coverImage;
    private TextView infoView;
    private TextView authorView1;
    private TextView statusView;
    private TextView titleView2;
    private TextView durationView2;
    private TextView authorView2;
    private TextView titleView3;
    private TextView authorView3;
    private TextView labelView;
    private TextView titleView4;
    private View backdropView;
    private TextView authorView4;
    private TextView titleView5;
    private TextView authorView5;
    private SeekBar seekBar;
    private TextView titleView6;
    private ImageView backIconView;
    private TextView authorView6;
    private ImageView modeIcon;
    private TextView titleView7;
    private TextView authorView7;
    private LuxuryTurntableView turntableView;
    private View bottomBarView;
    private CircleImageView avatarView2;
    private TextView titleView8;
    private ImageView coverImage2;
    private TextView authorView8;
    private boolean isTextLayout;
    private BookSpeechItem currentItem;
    private RetroRecordView recordView;
    private UprightPlayerView uprightPlayerView;
    private Works work;
    private BookSpeechController playbackController2;
    private String lastKey = "";
    private final Runnable scrollRunnable;
    private final Runnable refreshRunnable;
    List<AppreciationTab> tabs;
    private int tabIndex, articleIndex;

    static void setSpeechTextOf(XFSpeechActivity speechActivity, String value) {
        speechActivity.loadBook(value);
    }

    /**
     * Rebinds every player layout's title, subtitle and cover from work, falling back to
     * currentItem. Only the non-null views are touched, so the same call serves whichever player
     * layout is inflated.
     */
    private void refreshWorkInfo() {
        String title = work != null ? work.getTitle() : "";
        if (TextUtils.isEmpty(title) && currentItem != null) {
            title = currentItem.getDisplayLine();
        }
        if (title == null) {
            title = "";
        }
        String subtitle = "";
        if (work != null) {
            String period = work.getDynasty();
            String author = work.getAuthor();
            if (!TextUtils.isEmpty(period) && !TextUtils.isEmpty(author)) {
                // Example: period "P" and author "A" give "[P] A". With only one of them present,
                // the result is "A" or "[P]".
                subtitle = "[" + period + "] " + author;
            } else if (!TextUtils.isEmpty(author)) {
                subtitle = author;
            } else if (!TextUtils.isEmpty(period)) {
                subtitle = "[" + period + "]";
            }
        }
        if (TextUtils.isEmpty(subtitle) && currentItem != null) {
            subtitle = currentItem.getAuthor2();
        }
        if (subtitle == null) {
            subtitle = "";
        }
        String authorOnly = work != null ? work.getAuthor() : "";
        if (TextUtils.isEmpty(authorOnly) && currentItem != null) {
            authorOnly = currentItem.getAuthor2();
        }
        // If there is no plain author name, this falls back to the full subtitle, so the stage
        // name can carry the bracketed period.
        if (TextUtils.isEmpty(authorOnly)) {
            authorOnly = subtitle;
        }
        if (titleView1 != null) titleView1.setText(title);
        if (authorView1 != null) authorView1.setText(subtitle);
        if (titleView2 != null) titleView2.setText(title);
        if (authorView2 != null) authorView2.setText(subtitle);
        if (titleView3 != null) titleView3.setText(title);
        if (authorView3 != null) authorView3.setText(subtitle);
        if (turntableView != null) {
            turntableView.setTitle(title);
            turntableView.setSubtitle(subtitle);
            if (calligraphyTypeface != null) {
                turntableView.setCalligraphy(calligraphyTypeface);
            }
        }
        if (titleView4 != null) titleView4.setText(title);
        if (authorView4 != null) authorView4.setText(subtitle);
        if (titleView5 != null) titleView5.setText(title);
        if (authorView5 != null) authorView5.setText(subtitle);
        if (stageView != null) {
            stageView.setName(authorOnly);
            stageView.setTitle(title);
            if (PlayerStyleUtils.isKindValid(PlayerStyleUtils.getStyle(this))) {
                stageView.setKind(PlayerStyleUtils.getKind(PlayerStyleUtils.getStyle(this)));
            }
        }
        if (titleView6 != null) titleView6.setText(title);
        if (authorView6 != null) authorView6.setText(subtitle);
        if (titleView7 != null) titleView7.setText(title);
        if (authorView7 != null) authorView7.setText(subtitle);
        if (titleView8 != null) titleView8.setText(title);
        if (authorView8 != null) authorView8.setText(subtitle);
        if (coverImage2 != null) {
            // Only style 4 dims the cover, by the card opacity as a 0–255 alpha. For example, an
            // opacity of 0.6 gives 153. Every other style resets the alpha to 255.
            coverImage2.setImageAlpha(PlayerStyleUtils.getStyle(this) == 4 ? (int) (ExcerptBackgroundManager2.getCardOpacity() * 255f) : 255);
        }
        // A custom style-4 bitmap returns early, so the URL load and all four loadCover calls
        // below are skipped for that style.
        if (PlayerStyleUtils.getStyle(this) == 4) {
            Bitmap custom = loadCoverBitmap();
            if (custom != null && coverImage2 != null) {
                coverImage2.setImageBitmap(custom);
                return;
            }
        }
        // Style 3 reads once more after preloading. If the bitmap is still null, it falls through
        // to the URL or generated cover like the other styles.
        if (PlayerStyleUtils.getStyle(this) == 3) {
            Bitmap background = ExcerptBackgroundManager2.getRandomBitmap();
            if (background == null) {
                ExcerptBackgroundManager2.preloadRandomBackground();
                background = ExcerptBackgroundManager2.getRandomBitmap();
            }
            if (background != null && coverImage2 != null) {
                coverImage2.setImageBitmap(background);
                // This overrides the alpha set above with the photo opacity for the random
                // background.
                coverImage2.setImageAlpha((int) (ExcerptBackgroundManager2.getPhotoOpacity() * 255f));
                return;
            }
        }
        // Any missing link in the progress/works chain yields an empty URL, which takes the
        // generated-cover branch.
        String coverUrl = currentItem != null
                && currentItem.getProgress() != null
                && currentItem.getProgress().getWorks() != null
                ? currentItem.getProgress().getWorks().getCover()
                : "";
        boolean hasCover = !TextUtils.isEmpty(coverUrl);
        if (hasCover) {
            if (coverImage != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, coverImage);
            }
            if (avatarView2 != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, avatarView2);
            }
            if (coverImage2 != null) {
                ImageLoader2.loadUrlImage(this, coverUrl, coverImage2);
            }
        } else {
            if (coverImage != null) {
                coverImage.setImageBitmap(createCoverBitmap(authorOnly, 118));
            }
            if (avatarView2 != null) {
                avatarView2.setImageBitmap(createCoverBitmap(authorOnly, 126));
            }
            if (coverImage2 != null) {
                coverImage2.setImageBitmap(CoverBitmaps.createCover(
                        authorOnly,
                        ScreenUtils.dpToPx(this, 220.0F),
                        ScreenUtils.dpToPx(this, 300.0F),
                        getColorMode()));
            }
        }
        // These receive null rather than an empty string when there is no cover. Each one then
        // draws a cover from the author name.
        loadCover2(hasCover ? coverUrl : null, authorOnly);
        loadCover(hasCover ? coverUrl : null, authorOnly);
        loadRecordCover(hasCover ? coverUrl : null, authorOnly);
        loadStageCover(hasCover ? coverUrl : null, authorOnly);
    }

    /**
     * Playback is shown only for a plain item: no progress, not a column, no article, and either
     * works attached or already playing.
     */
    private boolean shouldShowPlayback() {
        BookSpeechItem item = currentItem;
        return item != null
                && !item.hasProgress()
                && !item.isColumn()
                && !item.hasArticle()
                && (item.hasWorks() || item.isPlaying());
    }

    /**
     * The flag is cleared in both paths. A stop requested while no controller exists is dropped,
     * not kept for later.
     */
    private void handlePendingStop() {
        if (pendingStop && playbackController2 != null) {
            pendingStop = false;
            playbackController2.stop();
            if (modeIcon != null) {
                setStatusIcon(R.drawable.orange_play);
            }
            return;
        }
        pendingStop = false;
    }

    static BookSpeechItem getSpeechController(XFSpeechActivity speechActivity) {
        return speechActivity.pickPlayer();
    }

    private void loadRecordCover(String coverUrl, String authorName) {
        if (recordView == null) {
            return;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            // The application context keeps the request from being tied to this activity's
            // lifecycle. The callback therefore re-reads recordView and null-checks it instead of
            // using the captured field.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(280, 280) {
                        // The request is sized to 280x280 px regardless of the view's size.
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (getRecordView(XFSpeechActivity.this) != null) {
                                getRecordView(XFSpeechActivity.this).setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                            // no-op
                        }
                    });
            return;
        }
        recordView.setCover(createCoverBitmap(authorName, 140));
    }

    private void onControlClicked(View view) {
        handleControlClick();
    }

    /**
     * hasPurchase is cleared only when a controller exists. It stops playback only if something is
     * actually playing.
     */
    private void resetPendingStart() {
        if (hasPurchase && playbackController2 != null) {
            hasPurchase = false;
            if (playbackController2.isPlaying()) {
                playbackController2.stop();
                if (modeIcon != null) {
                    setStatusIcon(R.drawable.orange_play);
                }
            }
        }
    }

    static void finishPendingStop(XFSpeechActivity speechActivity) {
        speechActivity.handlePendingStop();
    }

    /**
     * All views share one listener. Null entries are skipped, so callers can pass views that are
     * absent from the current layout.
     */
    private void bindClickListeners(View... views) {
        View.OnClickListener listener = v -> onControlClicked(v);
        for (View view : views) {
            if (view != null) {
                view.setClickable(true);
                view.setFocusable(true);
                view.setOnClickListener(listener);
            }
        }
    }

    private void reselectCurrentTab() {
        // Tabs are rebuilt before reading the selection, so the position refers to the new tab
        // set. -1 means nothing is selected.
        rebuildTabs();
        tabLayout.requestLayout();
        int position = tabLayout.getSelectedTabPosition();
        if (position >= 0) {
            tabLayout.setScrollPosition(position, 0f, true);
            TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab != null) {
                tabLayout.selectTab(tab, true);
            }
        }
    }

    /**
     * An entry counts as a duplicate only if an earlier entry has the same non-empty key and is
     * unlocked. Index 0 and out-of-range indexes are never duplicates.
     */
    private static boolean isDuplicateEntry(AppreciationTab tab, int index) {
        if (tab == null || tab.entries == null || index <= 0 || index >= tab.entries.size()) {
            return false;
        }
        String current = appreciationKey(tab.entries.get(index));
        if (TextUtils.isEmpty(current)) {
            return false;
        }
        for (int i = 0; i < index; i++) {
            Appreciation candidate = tab.entries.get(i);
            if (current.equals(appreciationKey(candidate)) && isEntryUnlocked(candidate)) {
                return true;
            }
        }
        return false;
    }

    static void applyIconResource(XFSpeechActivity speechActivity, int resId) {
        speechActivity.setStatusIcon(resId);
    }

    /**
     * Out-of-range indexes and a null currentItem are ignored without changing tabIndex. Switching
     * to a different tab resets the article position to the first entry.
     */
    private void selectTab2(int index, boolean clickStartPlate) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        if (currentItem == null) {
            return;
        }
        if (index != tabIndex) {
            articleIndex = 0;
        }
        tabIndex = index;
        final AppreciationTab tab = tabs.get(index);
        if (tab == null) {
            return;
        }
        // The shici tab shows the work card instead of the numbered entry buttons.
        if (isShiciTab(tab)) {
            articleIndex = 0;
            cardLayout.setVisibility(View.VISIBLE);
            activeLyricView.setVisibility(View.GONE);
            hideHintView();
            contentLayout.setVisibility(View.GONE);
            if (currentItem.hasProgress()) {
                if (active) {
                    bindWorkInfo2();
                } else {
                    bindWorkInfo();
                }
            } else if (currentItem.isColumn() || shouldShowPlayback()) {
                if (active) {
                    bindWorkInfo2();
                } else {
                    refreshWork();
                }
            }

            // Only a user tap restarts playback. For this tab, that means plain, non-repeating
            // reading of the work text.
            if(clickStartPlate){
                currentItem.setRepeat(false);
                currentItem.setCustomText("");
                applyPlayerState(false);
            }
            scheduleScrollUpdate();
            updateVisibility();
            return;
        }
        // Rows are removed before rebuilding, so repeated calls never stack buttons.
        cardLayout.setVisibility(View.GONE);
        contentLayout.removeAllViews();
        final List<Appreciation> entries = tab.entries;
        if (entries != null && entries.size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            applyTextStyle();
            activeLyricView.setText("");
            String title = work != null && work.getTitle() != null ? work.getTitle() : "";
            // This clamps a stale article position left from a tab with more entries.
            if (articleIndex < 0 || articleIndex >= tab.entries.size()) {
                articleIndex = 0;
            }
            final int selected = articleIndex;
            for (int i = 0; i < tab.entries.size(); i++) {
                View itemView = LayoutInflater.from(this)
                        .inflate(R.layout.item_appreciation_tab_button, null, false);
                TextView indexView = itemView.findViewById(R.id.indexLabel);
                indexView.setText("" + (i + 1));
                // The tag holds the row position and is read back in the click handler, because
                // the loop variable can't be captured.
                indexView.setTag(i);
                indexView.setSelected(i == selected);
                if (i == selected) {
                    fillAppreciationText(activeLyricView, title, tab, selected);
                    activeLyricView.setVisibility(View.VISIBLE);
                    loadArticle(tab, selected, clickStartPlate);
                }
                contentLayout.addView(itemView);
                // This copy exists because the anonymous listener needs a value it can capture.
                String titleText = title;
                indexView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap can arrive while the activity is closing, so it is ignored then.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        int current = (Integer) indexView.getTag();
                        if (tab.entries == null || current < 0 || current >= tab.entries.size()) {
                            return;
                        }
                        setSelectedTabIndex(XFSpeechActivity.this,current);
                        // This clears the selection on each row's first child. It relies on the
                        // index label being the first child of the inflated row layout.
                        for (int j = 0; j < getContentLayout(XFSpeechActivity.this).getChildCount(); j++) {
                            View child = getContentLayout(XFSpeechActivity.this).getChildAt(j);
                            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0) {
                                ((ViewGroup) child).getChildAt(0).setSelected(false);
                            }
                        }
                        indexView.setSelected(true);
                        showEntryText(XFSpeechActivity.this,activeLyricView, titleText, tab, current);
                        activeLyricView.setVisibility(View.VISIBLE);
                        // A tap always passes true, so choosing an entry starts playback of that
                        // entry.
                        loadArticleOf(XFSpeechActivity.this,tab, current, true);
                    }
                });
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            activeLyricView.setVisibility(View.VISIBLE);
            applyTextStyle();
            hideHintView();
            // Local text and AI text are joined with a blank line. Example: "A" and "B" give
            // "A\n\nB". Either one may be empty on its own.
            String text = tab.localContent != null ? tab.localContent : "";

            String aiText = WorkBodyAiClient.getAiContent(tab);
            if (!TextUtils.isEmpty(aiText)) {
                text = TextUtils.isEmpty(text) ? aiText : text + "\n\n" + aiText;
            }
            activeLyricView.setText(WorkBodyAiClient.highlightNoteSuffix(this, formatParagraphs(text)));
            if(clickStartPlate){
                // Non-entry tabs loop their text and speak this custom text instead of the work.
                currentItem.setRepeat(true);
                currentItem.setCustomText(buildShareText(tab, null, -1, text));
                applyPlayerState(false);
            }
            scheduleScrollUpdate();
        }

        updateVisibility();
    }


    private void loadBookFromTagHolder(View view) {
        loadBookFromTag();
    }

    private void scheduleScrollUpdate() {
        View target = getActiveLyricView();
        if (target == null) {
            return;
        }
        // Pending runs on both views are dropped before reposting, so rapid calls don't queue
        // extra scrolls.
        if (durationView2 != null) durationView2.removeCallbacks(scrollRunnable);
        if (activeLyricView != null) activeLyricView.removeCallbacks(scrollRunnable);
        // Run once right away and once more after the layout has settled.
        target.post(scrollRunnable);
        target.postDelayed(scrollRunnable, 220L);
    }

    /**
     * The catalog is not shown twice. A stale instance that is added but not showing is dismissed
     * before a new one is created.
     */
    public void showCatalogDialog() {
        if (isFinishing()) {
            return;
        }
        Fragment exist = getSupportFragmentManager().findFragmentByTag("bookSpeechCatalog");
        if (exist instanceof BookSpeechCatalogDialog) {
            BookSpeechCatalogDialog dialog = (BookSpeechCatalogDialog) exist;
            Dialog shown = dialog.getDialog();
            if (exist.isAdded() && shown != null && shown.isShowing()) {
                return;
            }
            dialog.dismissAllowingStateLoss();
        }
        new BookSpeechCatalogDialog().show(getSupportFragmentManager(), "bookSpeechCatalog");
    }

    /**
     * This lists only titled, non-shici tabs, in tab order. It returns an empty list before tabs
     * exist.
     */
    public List<String> getVisibleTabTitles() {
        ArrayList<String> titles = new ArrayList<>();
        if (tabs == null) {
            return titles;
        }
        for (AppreciationTab tab : tabs) {
            if (tab == null || isShiciTab(tab) || TextUtils.isEmpty(tab.title)) {
                continue;
            }
            titles.add(tab.title);
        }
        return titles;
    }

    public void showSettingsSheet() {
        new SpeechSettingBottomSheet().show(getSupportFragmentManager(), "speechSettingBottomSheet");
    }

    public void refreshIfReady() {
        if (isTextLayout) {
            refreshWorkInfo();
        }
    }


    protected void fetchWorkAccessories(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        // "tr" is true only when the text mode equals "2".
        params.put("tr", XichuangzhuApplication.getInstance().getTextMode().equals("2"));
        CloudApi.callFunction("getWorkAccessoriesFromBookArticle", params, new FunctionCallback() {
            @Override
            public void done(Object object, LCException e) {
                // The callback may arrive after the activity is closing, so the result is then
                // ignored.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (object == null) {
                    runOnUiThread(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            onTabsLoaded();
                        }
                    });
                    return;
                }
                // Parsing runs off the main thread. The result is handed back to the UI thread.
                new Thread(() -> parseAccessories(object), "xf-accessories").start();
            }
            private void parseAccessories(Object object) {
                List<AppreciationTab> remoteTabs = null;
                // A parse failure leaves remoteTabs null, which applyRemoteTabs treats like an
                // empty reply.
                try {
                    remoteTabs = AppreciationTab.fromRpc(object);
                } catch (Exception e) {

                }
                List<AppreciationTab> finalRemoteTabs = remoteTabs;
                runOnUiThread(() -> applyRemoteTabs(finalRemoteTabs));
            }

            private void applyRemoteTabs(List<AppreciationTab> remoteTabs) {
                // Activity state is checked again because it may have changed during parsing.
                // Remote tabs are also ignored in cassette or appreciation mode.
                if (isFinishing() || isDestroyed() || cassetteReadyOf(XFSpeechActivity.this) || appreciationModeOf(XFSpeechActivity.this)) {
                    return;
                }
                if (remoteTabs != null) {
                    mergeRemoteTabs(remoteTabs);
                } else {
                    onTabsLoaded();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // 应用语言设置
        Context context = LocaleHelper.wrapContext(newBase);
        super.attachBaseContext(context);
    }

    /**
     * Remote tabs matched to local ones are consumed, and the leftovers are appended. Example: 5
     * remote tabs with 2 matches append 3. This mutates the passed list.
     */
    protected void mergeRemoteTabs(List<AppreciationTab> remoteTabs) {
        if (remoteTabs == null || remoteTabs.size() == 0) {
            onTabsLoaded();
            return;
        }
        Iterator<AppreciationTab> iterator = remoteTabs.iterator();
        while (iterator.hasNext()) {
            AppreciationTab remote = iterator.next();
            // The content tab is merged by key, not matchesLocal. Its entries and key are replaced
            // only when the remote values are non-empty.
            if (TAB_KEY_CONTENT.equals(remote.key)) {
                AppreciationTab local = findTabByKey(TAB_KEY_CONTENT);
                if (local != null) {
                    if (remote.entries != null && !remote.entries.isEmpty()) {
                        local.entries = remote.entries;
                    }
                    if (!TextUtils.isEmpty(remote.localKey)) {
                        local.key = remote.localKey;
                    }
                    iterator.remove();
                }
                // With no local content tab, the remote one is kept and may be appended as a new
                // tab.
                continue;
            }

            for (AppreciationTab local : tabs) {
                if (remote.matchesLocal(local)) {
                    // Unlike the content tab, a match overwrites entries and key unconditionally,
                    // even with null or empty values.
                    local.entries = remote.entries;
                    local.key = remote.localKey;
                    iterator.remove();
                    break;
                }
            }
        }
        // The mode is rechecked here, so leftovers are not appended in cassette or appreciation
        // mode.
        if (remoteTabs.size() > 0 && !isCassetteReady() && !isAppreciationMode()) {
            tabs.addAll(remoteTabs);
        }
        onTabsLoaded();
        // This re-renders the current tab with the merged entries without starting playback.
        selectTab2(tabIndex, false);
    }

    @Override
    public Resources getResources() {
        // The locale is applied on every call, so resources fetched from any path follow the
        // chosen language.
        Resources resources = super.getResources();
        // 确保 Resources 也使用设置的语言
        LocaleHelper.applyLocale(resources);
        return resources;
    }

}
