package com.daltetec.com.xichuangzhu.playback;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import annotations.Nullable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.utils.RotationUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import java.util.List;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    private SpeechPlayer playbackController2;
    private SpeechContent currentItem;
    private boolean active;
    private boolean hasPurchase;

    private Works work;

    private int tabIndex;
    private int articleIndex;
    private String currentText = "";
    private String lastSubtitleKey;
    private String lastRelatedKey;
    private String bookIdentifier;

    List<AppreciationTab> tabs;
    private ActivityResultLauncher<Intent> intentLauncher;

    TextView activeLyricView;
    private View topPanel;
    private ChineseStageView stageView;
    private View bottomPanel;
    private TextView timeView;
    private TextView titleView;
    private TextView authorCaption;
    private TextView authorView;
    private TextView durationView;
    private TextView subtitleView;
    private TextView speakerView;
    private TextView styleLabel;
    private View dividerView;
    private ImageView playIcon;
    private TextView chapterView;
    private SeekBar progressBar;
    private ImageView modeIcon;
    private TextView pinyinView;
    private TextView authorView7;
    private LuxuryTurntableView turntableView;
    private CassetteTapeView cassetteView;
    private View coverPanel;
    private CircleImageView circleCover;
    private View lyricPanel;
    private View tabPanel;
    private View articlePanel;
    private ImageView coverBackground;
    private RetroRecordView retroRecordView;
    private UprightPlayerView uprightPlayerView;
    private View backgroundView;
    private final Runnable scrollRunnable;

    private void refreshTextSizes() {
        if (titleView != null) {
            titleView.setTextSize(getLineHeight());
        }
        if (authorCaption != null) {
            authorCaption.setTextSize(getTextSize());
        }
        if (authorView != null) {
            authorView.setTextSize(getTextSize());
        }
    }

    private void refreshContent(boolean force, boolean keepPosition) {
        String nextSig = buildSignature();
        // Take the short path only when not forced, tabs already exist and the signature matches
        // the one the tabs were built for; otherwise the tab list is rebuilt from scratch.
        if (!force && !tabs.isEmpty() && TextUtils.equals(nextSig, bookIdentifier)) {
            if (keepPosition) {
                int found = findTabIndex();
                if (found >= 0) {
                    selectTab(found, false);
                }
                return;
            }
            refreshListView();
            return;
        }
        collectTabs();
        // After collecting, the old tabIndex may be past the end of the new list; a found index of
        // -1 falls back to the first tab.
        if (keepPosition || tabIndex < 0 || tabIndex >= tabs.size()) {
            int found = findTabIndex();
            tabIndex = found < 0 ? 0 : found;
        }
        rebuildTabs();
        // Store the signature only after rebuilding, so the next call with the same signature
        // takes the short path instead of rebuilding again.
        bookIdentifier = nextSig;
        // Cleared so that the next accessory fetch for this work is not skipped as already done.
        lastSubtitleKey = "";
        refreshListView();
        selectTab2(tabIndex, false);
        checkBookAccess();
    }

    private void toggleAnimator(ObjectAnimator animator, boolean onOff) {
        if (animator == null) {
            return;
        }

        View view = (View) animator.getTarget();

        if (onOff) {
            if (view != null) {
                // The target is rendered on a hardware layer while it spins.
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            if (!animator.isStarted()) {
                animator.start();
            } else if (animator.isPaused()) {
                animator.resume();
            }
        } else {
            // Turning off only pauses, so a later resume continues from the same point instead of
            // restarting; the hardware layer is left in place.
            if (animator.isStarted()) {
                if (!animator.isPaused()) {
                    animator.pause();
                }
            }
        }
    }

    private void refreshPlayer() {
        SpeechContent target = SpeechPlayer.getInstance().getCurrent();
        // 如果当前播放项存在且有效，则更新 currentItem，否则沿用上一个 currentItem
        if (target != null && !target.isKeyOnly()) {
            currentItem = target;
        }

        // 如果 currentItem 为空（无播放内容），直接返回
        if (currentItem == null) {
            return;
        }

        reportReadingChange();

        // 从 currentItem 获取 work
        work = currentItem.getWorks();
        if (work != null || currentItem.hasProgress() || currentItem.isColumn() || currentItem.isPlaying()) {
            try {
                // A failure in loading playback data is logged and swallowed so the views below
                // are still refreshed.
                loadPlaybackData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only this branch refreshes tabs and playback content; both branches update the kind
            // views and header.
            updatePlayback(false);
            updateKindViews();
            refreshHeaderInfo();
        } else {
            try {
                loadPlaybackData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateKindViews();
            refreshHeaderInfo();
        }
    }

    private void purchaseCurrentEntry() {
        if (tabIndex < 0 || tabIndex >= tabs.size()) {
            resetPendingStart();
            return;
        }
        AppreciationTab currentTab = tabs.get(tabIndex);
        // The "shici" tab holds no purchasable entries, so it is treated like a missing tab.
        if (isShiciTab(currentTab) || currentTab == null) {
            resetPendingStart();
            return;
        }
        if (currentTab.entries != null && articleIndex >= 0 && articleIndex < currentTab.entries.size()) {
            Appreciation appreciation = currentTab.entries.get(articleIndex);
            if (appreciation != null) {
                // Marks the entry as bought locally and shows its short content at once, before
                // loadArticle runs.
                appreciation.bought = true;
                showArticle(currentTab, appreciation, articleIndex, appreciation.shortContent, false, false);
            }
        }
        loadArticle(currentTab, articleIndex, hasPurchase);
    }

    private void refreshWork() {
        if (currentItem != null) {
            work = currentItem.getWorks();
        }
        updateContentView();
    }

    private static boolean isEntryUnlocked(Appreciation item) {
        if (item == null) {
            return false;
        }
        // Entries without an articleId are free; others need bought to be set.
        return TextUtils.isEmpty(item.articleId) || item.bought;
    }

    private void bindWorkViews() {
        if (titleView == null || currentItem == null) {
            return;
        }

        refreshTextSizes();
        applyTextStyle();
        // 从 currentItem 中获取 displayLine 和作者信息
        String line = currentItem.getDisplayLine();
        String meta = currentItem.getDynasty();
        // Dynasty is preferred; the author is shown only when dynasty is empty.
        if (TextUtils.isEmpty(meta)) {
            meta = currentItem.getAuthor();
        }

        titleView.setText(line == null ? "" : line);

        if (authorCaption != null) {
            authorCaption.setVisibility(View.GONE);
            authorCaption.setText("");
        }

        if (authorView != null) {
            authorView.setGravity(Gravity.START);
            // Carriage returns are removed so "\r\n" line breaks do not leave stray characters in
            // the text.
            authorView.setText(meta == null ? "" : meta.replaceAll("\r", ""));
        }
        updateTextLayout();
        applyTypeface();
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorCaption);
        TextHighlighter.clearState(authorView);
        scheduleScrollUpdate();
    }

    private boolean isCassetteReady() {
        return currentItem != null && currentItem.hasProgress() && !active;
    }

    private void updatePlayback(boolean forceRefresh) {
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }

        refreshCoverState();

        if (currentItem != null && currentItem.hasProgress()) {
            boolean switched = hasTitleChanged();
            // Switching to another title while the related view is active drops back to the normal
            // view before choosing a branch.
            if (switched && active) {
                active = false;
                updateTabButtons();
            }
            if (active) {
                loadRelated(forceRefresh);
                return;
            }
            refreshContent(forceRefresh, switched);
            return;
        }

        if (currentItem != null && (currentItem.isColumn() || hasAppreciationContent())) {
            boolean switched = hasSubtitleChanged();
            if (switched && active) {
                active = false;
                updateTabButtons();
            }
            if (active) {
                loadRelated(forceRefresh);
                return;
            }
            loadTimeMode(forceRefresh, switched);
            return;
        }

        active = false;
        String signature = currentKey();
        // Counts as a change only when tabs were built for some other source before; the first
        // build keeps the current indices.
        boolean sourceChanged = !TextUtils.isEmpty(bookIdentifier)
                && !TextUtils.equals(signature, bookIdentifier);
        if (sourceChanged) {
            tabIndex = 0;
            articleIndex = 0;
        }
        if (!forceRefresh && !tabs.isEmpty() && TextUtils.equals(signature, bookIdentifier)) {
            refreshListView();
            return;
        }
        loadDefaultTabs();
        if (sourceChanged) {
            // findTabIndex may return -1, which is clamped to the first tab.
            tabIndex = Math.max(0, findTabIndex());
        }
        rebuildTabs();
        bookIdentifier = signature;
        selectTab2(tabIndex, false);
        // Accessories are fetched once per non-empty key unless forced, and lastSubtitleKey
        // records the key that was fetched.
        if (!TextUtils.isEmpty(signature) && (forceRefresh || !TextUtils.equals(signature, lastSubtitleKey))) {
            lastSubtitleKey = signature;
            fetchWorkAccessories(signature);
        }
    }

    private void applyNightTheme(boolean enabled) {
        if (enabled) {
            int style = PlayerStyleUtils.getPlayerStyle(this);
            boolean isDarkTheme = PlayerStyleUtils.isDarkStyle(style);
            int bgColor = isDarkTheme ? 0xFF2A2430 : 0xFF2C1010;
            
            ThemeColorDrawable.setViewBackground(backgroundView, bgColor);
            ThemeColorDrawable.setWindowStyle(getWindow(), bgColor);
            StatusBarDarkMode.clearDarkStatusBar(this);
            
            if (pinyinView != null) {
                pinyinView.setTextColor(isDarkTheme ? 0xFFF2F0EE : 0xFFF2E6D6);
            }
            if (authorView7 != null) {
                authorView7.setTextColor(isDarkTheme ? 0xB8C4B8B0 : 0xFFC9B49A);
            }
            if (progressBar != null) {
                int accent = isDarkTheme ? 0xFFE0D8D0 : 0xFFC4894A;
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(accent, PorterDuff.Mode.SRC_ATOP);
                }
            }
        } else if (progressBar != null
                && !PlayerStyleUtils.isRetroStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isTurntableStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isBlackGoldStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isStageStyle(PlayerStyleUtils.getPlayerStyle(this))
                && !PlayerStyleUtils.isCassetteStyle(PlayerStyleUtils.getPlayerStyle(this))) {
            if (progressBar.getProgressDrawable() != null) {
                progressBar.getProgressDrawable().clearColorFilter();
            }
            if (progressBar.getThumb() != null) {
                progressBar.getThumb().clearColorFilter();
            }
        }
    }

    private boolean isEntryMatch(ChapterPlayer.ChapterEntry row, int rowIndex, int sectionIndex, String sectionHint, String articleHint, List<ChapterPlayer.ChapterEntry> rows) {
        if (row == null) {
            return false;
        }
        String title = ParsedWorks.extractTitle(row.title);
        if (!TextUtils.isEmpty(sectionHint) && !TextUtils.isEmpty(title)
                && (title.startsWith(sectionHint) || title.contains(sectionHint))) {
            return true;
        }
        if (!TextUtils.isEmpty(articleHint) && articleHint.equals(row.objectId)) {
            return true;
        }
        // Without a title or id hit, the row can only match when it lies after the section row;
        // for example, sectionIndex 2 and rowIndex 5 need rows 3 to 5 to be non-null and not
        // author rows, rows 3 and 4 to classify as a section, and row 5 to classify as well. rows
        // must hold at least rowIndex + 1 items.
        if (sectionIndex < 0 || rowIndex <= sectionIndex) {
            return false;
        }
        for (int i = sectionIndex + 1; i <= rowIndex; i++) {
            ChapterPlayer.ChapterEntry item = rows.get(i);
            if (item == null || item.isAuthorEntry) {
                return false;
            }
            if (i < rowIndex && TextUtils.isEmpty(ParsedWorks.classifySection(item.title))) {
                return false;
            }
        }
        return !TextUtils.isEmpty(ParsedWorks.classifySection(row.title));
    }

    private void loadRelated(boolean forceRefresh) {
        String workKey = currentKey();
        // The "related#" prefix keeps this signature apart from "time#" and plain work keys, so a
        // change of mode always fails the match and rebuilds the tabs.
        String signature = "related#" + workKey;
        if (forceRefresh || tabs.isEmpty() || !TextUtils.equals(signature, bookIdentifier)) {
            refreshAppreciationTabs();
            rebuildTabs();
            bookIdentifier = signature;
            selectTab2(tabIndex, false);
            if (!TextUtils.isEmpty(workKey)) {
                // A new work key loads the whole work; a repeated key only refetches accessories
                // when forced or not yet fetched for it.
                if (!TextUtils.equals(workKey, lastRelatedKey)) {
                    lastRelatedKey = workKey;
                    loadWorkById(workKey);
                } else if (forceRefresh || !TextUtils.equals(workKey, lastSubtitleKey)) {
                    lastSubtitleKey = workKey;
                    fetchWorkAccessories(workKey);
                }
            }
        }
    }

    private void shareWork(String coverUrl, String remoteCover) {
        // An empty cover URL falls back to a fixed background image; musicId is null when no item
        // is set.
        String bgUrl = TextUtils.isEmpty(coverUrl) 
                ? "http://static.media.example/773173df-dcc9-4902-9d47-dc2a59c4bad5" 
                : coverUrl;
        String musicId = currentItem != null ? currentItem.getKey() : null;
        new VoiceColorUtils().applyVoiceBgWithFallback(this, bgUrl, remoteCover, musicId);
    }

    private boolean hasPlayableContent() {
        return currentItem != null && (currentItem.hasProgress() || isTimeMode());
    }

    private void applyThemeByType() {
        int style = PlayerStyleUtils.getPlayerStyle(this);

        // These four style ids each take a dedicated theme and skip the dim-text and text checks
        // below.
        if (style == 16) {
            applySepiaTheme();
            return;
        } else if (style == 15) {
            applyMistTheme();
            return;
        } else if (style == 14) {
            applyCoolTheme();
            return;
        } else if (style == 12) {
            applyWarmTheme();
            return;
        }

        if (PlayerStyleUtils.isDimTextStyle(style)) {
            applyDimTextColor(PlayerStyleUtils.getStyleIndex(style));
        } else if (PlayerStyleUtils.isTextStyle(style)) {
            applyTextColor(PlayerStyleUtils.getStyleIndex(style));
        }
    }

    private void bindWorkInfo2() {
        if (titleView == null) {
            return;
        }
        if (work == null) {
            bindWorkViews();
            return;
        }
        refreshTextSizes();
        applyTextStyle();

        String dynasty = work.getDynasty();
        String author = work.getAuthor();
        boolean hasCaption = !TextUtils.isEmpty(dynasty) || !TextUtils.isEmpty(author);

        String caption = "";
        // Caption forms: dynasty D and author A give "[D] A", dynasty alone gives "[D]", and
        // author alone gives A unchanged.
        if (hasCaption) {
            caption = author;
            if (!TextUtils.isEmpty(dynasty)) {
                caption = TextUtils.isEmpty(author) ? "[" + dynasty + "]" : "[" + dynasty + "] " + author;
            }
        }
        authorCaption.setVisibility(hasCaption ? View.VISIBLE : View.GONE);

        String layout = work.getLayout();
        boolean indented = "indent".equals(layout);
        String title = work.getTitle();
        String content = work.getContent() == null ? "" : work.getContent();

        ParsedWorks parsed = null;
        // Only items with reading progress parse the text; the parsed title fills in when the work
        // has none.
        if (currentItem != null && currentItem.hasProgress()) {
            parsed = ParsedWorks.parseText(work, content);
        }
        if (parsed != null && TextUtils.isEmpty(title)) {
            title = parsed.title;
        }

        if (WorkPinyinBinder.isPinyinEnabled(this)) {
            WorkPinyinBinder.setTitleText(titleView, title);
            if (hasCaption) {
                WorkPinyinBinder.setAuthorText(authorCaption, caption);
            }
            if (parsed != null) {
                authorView.setGravity(Gravity.START);
                WorkPinyinBinder.setContentText(authorView, parsed.content, 0xFFB0B0B0);
            } else {
                WorkPinyinBinder.setPinyinTextWithSize(authorView, content.replaceAll("\r", ""), indented, 0xFFB0B0B0);
            }
        } else {
            titleView.setText(title);
            WorkDisplaySettings.applyTitleStyle(titleView);
            authorCaption.setText(caption);
            WorkDisplaySettings.applyAuthorSpacing(authorCaption);
            if (parsed != null) {
                authorView.setGravity(Gravity.START);
                authorView.setText(parsed.content);
            } else if (indented && !TextUtils.isEmpty(content)) {
                android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder(content);
                // Indents the first line of every paragraph by 90 px and the other lines by 0;
                // inclusive flags keep the span over the whole text.
                builder.setSpan(new android.text.style.LeadingMarginSpan.Standard(90, 0), 0, builder.length(), android.text.Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                authorView.setText(builder);
            } else {
                authorView.setText(content);
            }
        }

        // Parsed content keeps START gravity; only raw content follows the work's layout, and
        // other layouts leave the current gravity.
        if (parsed == null) {
            if ("center".equals(layout)) {
                authorView.setGravity(Gravity.CENTER);
            } else if (indented) {
                authorView.setGravity(Gravity.LEFT);
            }
        }
        updateTextLayout();
        applyTypeface();
        TextHighlighter.clearState(titleView);
        TextHighlighter.clearState(authorCaption);
        TextHighlighter.clearState(authorView);
        scheduleScrollUpdate();

        // 延迟执行，确保自动滚动在布局完成后执行
        if (WorkPinyinBinder.isPinyinEnabled(this) && authorView != null) {
            // Pinyin text needs its layout first, so the scroll runs 400 ms later.
            authorView.postDelayed(scrollRunnable, 400);
        }
    }

    private boolean isTimeMode() {
        // Time mode means the item has no reading progress while the player still has an active
        // source.
        return currentItem != null && !currentItem.hasProgress() && SpeechPlayer.getInstance().hasActiveSource();
    }

    private void loadTimeMode(boolean forceRefresh, boolean switched) {
        String workKey = buildProgressKey();
        String signature = "time#" + workKey;
        // The short path needs an empty tab list and the same "time#" signature; even then a title
        // switch still resets state.
        if (!forceRefresh && tabs.isEmpty() && TextUtils.equals(signature, bookIdentifier)) {
            if (switched) {
                resetState();
            }
            return;
        }
        clearAppreciationState();
        tabIndex = 0;
        rebuildTabs();
        bookIdentifier = signature;
        // Cleared so a later fetch for the same key is not skipped.
        lastSubtitleKey = "";
        resetState();
    }

    private void setOritationConfig() {
        // Large screens follow the system auto-rotate setting; all others are fixed to portrait.
        if (ScreenUtils.isLargeScreen(this)) {
            if (RotationUtils.isAutoRotateOn(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private boolean isAppreciationMode() {
        return currentItem != null && (currentItem.isColumn() || hasAppreciationContent()) && !active;
    }

    private void fillAppreciationText(TextView target, String header, AppreciationTab bundle, int position) {
        // position is 0-based and must index into entries; anything out of range leaves the view
        // unchanged.
        if (target == null || bundle == null || bundle.entries == null || position < 0 || position >= bundle.entries.size()) {
            return;
        }
        Appreciation content = bundle.entries.get(position);
        android.text.SpannableStringBuilder builder = new android.text.SpannableStringBuilder();
        builder.append(styledLabel(header));
        builder.append(bundle.title == null ? "" : bundle.title);
        // The number shown is position + 1, so the first entry shows as 1.
        builder.append(toCircledNumber(position + 1));
        builder.append("\r\n");

        // Only the first author is shown, and only when it is non-null and non-empty.
        String author = content.authors != null && content.authors.size() > 0 && content.authors.get(0) != null
                ? content.authors.get(0)
                : "";
        if (!TextUtils.isEmpty(author)) {
            builder.append("作者：").append(author).append("\r\n");
        }
        if (!TextUtils.isEmpty(content.pressName)) {
            builder.append("出版社：").append(content.pressName).append("\r\n");
        }
        // Book link and purchase status appear only for entries that name a book.
        if (!TextUtils.isEmpty(content.bookTitle)) {
            appendClickableSpan(builder, "出自书籍：", content.bookId, false, false);
            appendClickableSpan(builder, styledLabel(content.bookTitle), content.bookId, true, false);
            builder.append("\r\n");
            appendPurchaseStatus(builder, content);
        }
        builder.append("\r\n");

        target.setText(builder);
        applyTextStyle();
    }

    private boolean isSpecialTab() {
        return currentItem != null && currentItem.isColumn()
                && currentItem.getMode() == 3 && currentItem.getWorks() == null;
    }

    private String currentKey() {
        // Lookup order: the shown work, then the item's work, then the work in its progress; ""
        // when none has a key, which callers treat as no work.
        String workKey = workKey(work);
        if (!TextUtils.isEmpty(workKey)) {
            return workKey;
        }
        if (currentItem != null) {
            String itemKey = workKey(currentItem.getWorks());
            if (!TextUtils.isEmpty(itemKey)) {
                return itemKey;
            }
            ReadProgress pg = currentItem.getProgress();
            if (pg != null) {
                String pgKey = workKey(pg.getWorks());
                if (!TextUtils.isEmpty(pgKey)) {
                    return pgKey;
                }
            }
        }
        return "";
    }

    private void loadCover2(String coverUrl, String name) {
        if (cassetteView == null) {
            return;
        }
        if (!TextUtils.isEmpty(coverUrl)) {
            // The request uses the application context, so it may finish after this screen is
            // gone; the callback checks the view before use.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(200, 200) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (cassetteView != null) {
                                cassetteView.setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            cassetteView.setCover(createCoverBitmap(name, 80));
        }
    }

    private boolean isShiciTab(AppreciationTab bundle) {
        return bundle != null && "shici".equals(bundle.localKey);
    }

    private SpeechContent pickPlayer() {
        if (currentItem != null && !currentItem.isKeyOnly()) {
            return currentItem;
        }
        // Falls back to the next item when the current one is missing or key-only; if neither
        // qualifies, the current item is returned as it is, possibly null.
        SpeechContent next = SpeechPlayer.getInstance().getNext();
        if (next != null && !next.isKeyOnly()) {
            return next;
        }
        return currentItem;
    }

    private void loadStageCover(String coverUrl, String name) {
        if (stageView == null) {
            return;
        }
        int style = PlayerStyleUtils.getPlayerStyle(this);
        // Text-only styles show no name or cover on the stage.
        if (PlayerStyleUtils.isTextStyle(style)) {
            stageView.setName("");
            stageView.setCover(null);
            return;
        }
        stageView.setName(name);
        if (!TextUtils.isEmpty(coverUrl)) {
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(coverUrl)
                    .into(new CustomTarget<Bitmap>(280, 280) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                            if (stageView != null) {
                                stageView.setCover(resource);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        } else {
            stageView.setCover(createCoverBitmap(name, 140));
        }
    }

    private void refreshTitleFocus() {
        // Skips all work once the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        String key = currentText;
        if (TextUtils.isEmpty(key) && playbackController2 != null
                && (playbackController2.isLoaded() || playbackController2.isPending())) {
            // With no current text, the key pending in the loaded or pending controller is used
            // for the cover.
            key = playbackController2.getPendingKey();
        }
        boolean hasFocus = TextHighlighter.hasHighlight(authorView)
                || TextHighlighter.hasHighlight(titleView)
                || TextHighlighter.hasHighlight(authorCaption)
                || TextHighlighter.hasHighlight(activeLyricView);
        loadCoverForKey(key, false);
        // The view is scrolled only when nothing is highlighted yet; the scroll is posted so it
        // runs after the text is laid out.
        if (!hasFocus && !TextUtils.isEmpty(currentText) && playbackController2 != null
                && (playbackController2.isLoaded() || playbackController2.isPending())) {
            ScrollView scrollView = findViewById(R.id.scrollView);
            TextView targetView = findVisibleTextView();
            if (targetView != null) {
                targetView.post(() -> showScrollText(scrollView, targetView));
            }
        }
    }

}
