package com.daltetec.com.xichuangzhu.playback;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import cn.leancloud.LCObject;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;
import com.daltetec.com.xichuangzhu.playback.DimensionUtil;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import java.util.List;
import java.util.Map;
import statusbar.ThemeHelper;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String ACTION_OPEN_PLAYLIST = "xcz_open_playlist";

    private View stagePanel;
    private TextView prevButton;
    private TextView nextButton;
    private boolean active;
    TextView activeLyricView;
    private View errorView;
    private ChineseStageView stageView;
    private TextView hintView;
    private boolean pendingStop;
    private View bottomBar2;
    private String lastSubtitleKey;
    private Typeface calligraphyTypeface;
    private CircleImageView coverImage;
    private TextView titleView;
    private TextView captionView;
    private TextView authorCaption;
    private TextView subCaptionView;
    private TextView authorView;
    private TextView footnoteView;
    private TextView headerTitleView;
    private TextView elapsedTimeView;
    private TextView headerSubtitleView;
    private TextView totalTimeView;
    private TextView statusTextView;
    private TextView styleTitleView;
    private ImageView tintedIconView;
    private View controlsPanel;
    private View turntablePanel;
    private TextView styleSubtitleView;
    private SeekBar progressBar;
    private ImageView backIconView;
    private ImageView modeIcon;
    private LuxuryTurntableView turntableView;
    private CassetteTapeView cassetteView;
    private View backgroundPanel;
    private View cassettePanel;
    private View emptyStylePanel;
    private TextView topTitleView;
    private ImageView moreIcon;
    private boolean styledLayout;
    private SpeechItem currentItem;
    private RetroRecordView recordView;
    private UprightPlayerView uprightPlayerView;
    private Works work;
    private TtsManager playbackController2;
    private View backgroundView;
    private int lastKind;
    List<AppreciationTab> tabs;
    private int articleIndex;
    private boolean autoPlayPending;

    /**
     * Finishes when the manager asks for it on back and shouldOpenWorks() is false. Otherwise it
     * looks up the works in this order: work, then currentItem's works. A null target or an empty
     * object id also finishes, so openWorks() never gets an empty id.
     */
    private void openWorksOrFinish() {
        if (!shouldOpenWorks() && TtsManager.getInstance().shouldFinishOnBack()) {
            finish();
            return;
        }
        LCObject target = work;
        if (target == null) {
            SpeechItem item = currentItem;
            if (item == null) {
                target = null;
            } else {
                target = item.getWorks();
            }
        }
        String objectId;
        if (target != null) {
            objectId = target.getObjectId();
        } else {
            objectId = "";
        }
        if (TextUtils.isEmpty(objectId)) {
            finish();
            return;
        }
        IntentRouter.openWorks(this, objectId);
    }

    /**
     * Same steps as the other accent methods; only the colors differ. Icons in the two view trees
     * take the accent and their text takes the second color, while the mode icon, elapsed time and
     * label each get their own color.
     */
    private void applyBeigeAccent() {
        int accent = -2832216;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1999320920);
        tintViewTree(findViewById(2131361985), accent, -1999320920);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-1517392);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(2027210920);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(2027210920);
        }
    }

    /**
     * Static setters like this one let other classes in the package write this activity's private
     * fields.
     */
    static void setSelectedTabIndex(XFSpeechActivity activity, int index) {
        activity.articleIndex = index;
    }

    /**
     * When enabled, the background comes from the turntable kind. It is set on both backgroundView
     * and the window so the transparent system bars show the same drawable.
     */
    private void applyThemeMode(boolean enabled) {
        if (enabled) {
            int kind = PlayerStyleUtils.getTurntableKind(PlayerStyleUtils.getStyleId(this));
            int topColor = kind == 1 ? -15593458 : -15461872;
            Drawable background = LuxuryTurntableView.createBackgroundDrawable(this, kind);
            if (backgroundView != null) {
                backgroundView.setBackground(background);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(background);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                // Status bar icon style follows the brightness of the turntable background
                ThemeHelper.setLightStatusIcons(getWindow(), ColorUtils.calculateLuminance(topColor) > 0.5);
            }
            StatusBarDarkMode.clearDarkStatusBar(this);
            if (headerTitleView != null) {
                headerTitleView.setTextColor(-989486);
            }
            if (headerSubtitleView != null) {
                headerSubtitleView.setTextColor(-1277901686);
            }
            if (progressBar != null) {
                // SRC_ATOP tints only the drawable's opaque pixels, so the track and thumb keep
                // their shapes.
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(-3562969, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(-3562969, PorterDuff.Mode.SRC_ATOP);
                }
            }
            applyLightGoldAccent();
            return;
        }
        // These styles apply their own colors in the other apply* methods. Returning here keeps
        // the cached background color and the seek bar reset from overwriting them.
        int styleId = PlayerStyleUtils.getStyleId(this);
        if (PlayerStyleUtils.isBottomStyle(styleId)
                || PlayerStyleUtils.isCassetteStyle(styleId)
                || PlayerStyleUtils.isBackgroundStyle(styleId)
                || PlayerStyleUtils.isNoteStyle(styleId)
                || PlayerStyleUtils.isPanelStyle(styleId)
                || PlayerStyleUtils.isStageStyle(styleId)) {
            return;
        }
        VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
        if (progressBar != null) {
            if (progressBar.getProgressDrawable() != null) {
                progressBar.getProgressDrawable().clearColorFilter();
            }
            if (progressBar.getThumb() != null) {
                progressBar.getThumb().clearColorFilter();
            }
        }
    }

    private void hideHintView() {
        View view = hintView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * TextViews are recolored but not searched further; only non-TextView groups are searched.
     */
    private void applyTextColorRecursively(ViewGroup group, ColorStateList colors) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(colors);
            } else if (child instanceof ViewGroup) {
                applyTextColorRecursively((ViewGroup) child, colors);
            }
        }
    }

    private void applyTanAccent() {
        int accent = -3562390;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1714838422);
        tintViewTree(findViewById(2131361985), accent, -1714838422);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-2047888);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-2000051094);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-2000051094);
        }
    }

    static void setPendingSourceKey(XFSpeechActivity activity, String key) {
        activity.lastSubtitleKey = key;
    }

    /**
     * When active is true, nextButton is the selected one: it gets the background resource and the
     * selected text color, and prevButton gets the reverse.
     */
    private void updateTabButtons() {
        if (prevButton == null || nextButton == null) {
            return;
        }
        prevButton.setBackgroundResource(active ? android.R.color.transparent : 2131232902);
        nextButton.setBackgroundResource(active ? 2131232902 : android.R.color.transparent);
        int selectedColor = -14540254;
        int normalColor;
        if (PlayerStyleUtils.isHighlightStyle(PlayerStyleUtils.getStyleId(this))) {
            normalColor = -10066330;
        } else {
            normalColor = Color.parseColor("#CCFFFFFF");
        }
        prevButton.setTextColor(active ? normalColor : selectedColor);
        nextButton.setTextColor(active ? selectedColor : normalColor);
    }

    /**
     * Falls back to authorView when the lyric view is null or not VISIBLE. INVISIBLE counts as
     * hidden.
     */
    private TextView getActiveLyricView() {
        if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE) {
            return activeLyricView;
        }
        return authorView;
    }

    /**
     * Pauses only while speech is running and not already paused, so pendingStop is set only by a
     * pause made here.
     */
    private void pausePlayback() {
        if (playbackController2 == null) {
            return;
        }
        if (playbackController2.isSpeaking() && !playbackController2.isPaused()) {
            playbackController2.pause();
            pendingStop = true;
            if (modeIcon != null) {
                setStatusIcon(2131231522);
            }
        }
    }

    private void applyLightGoldAccent() {
        int accent = -1521544;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712797576);
        tintViewTree(findViewById(2131361985), accent, -1712797576);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-993136);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998010248);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998010248);
        }
    }

    static void setAutoPlayPending(XFSpeechActivity activity, boolean autoPlay) {
        activity.autoPlayPending = autoPlay;
    }

    /**
     * Rebuilds every style-dependent view from the stored style id. Each panel is visible only for
     * the style its predicate matches.
     */
    private void updateKindViews() {
        int styleId = PlayerStyleUtils.getStyleId(this);
        PlayerStyleUtils.applyStyleTheme(this, styleId);
        // Style 4 with the custom flag set uses its own background instead of a styled layout
        boolean customBackground = styleId == 4 && PlayerStyleUtils.hasCustomFlag(this);
        styledLayout = (PlayerStyleUtils.isPanelStyle(styleId)
                || PlayerStyleUtils.isErrorStyle(styleId)
                || PlayerStyleUtils.isNoteStyle(styleId)
                || PlayerStyleUtils.isBackgroundStyle(styleId)
                || PlayerStyleUtils.isStageStyle(styleId)
                || PlayerStyleUtils.isBottomStyle(styleId)
                || PlayerStyleUtils.isCassetteStyle(styleId)
                || PlayerStyleUtils.isEmptyStyle(styleId))
                && !customBackground;
        if (controlsPanel != null) {
            controlsPanel.setVisibility(PlayerStyleUtils.isPanelStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(PlayerStyleUtils.isErrorStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (turntablePanel != null) {
            turntablePanel.setVisibility(PlayerStyleUtils.isNoteStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (turntableView != null && PlayerStyleUtils.isNoteStyle(styleId)) {
            turntableView.setKind(PlayerStyleUtils.getTurntableKind(styleId));
            if (calligraphyTypeface != null) {
                turntableView.setCalligraphy(calligraphyTypeface);
            }
        }
        if (backgroundPanel != null) {
            backgroundPanel.setVisibility(PlayerStyleUtils.isBackgroundStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (stagePanel != null) {
            stagePanel.setVisibility(PlayerStyleUtils.isStageStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (stageView != null && PlayerStyleUtils.isStageStyle(styleId)) {
            stageView.setKind(PlayerStyleUtils.getStageKind(styleId));
            if (calligraphyTypeface != null) {
                stageView.setCalligraphy(calligraphyTypeface);
            }
        }
        // Bold styles always use the default faces. Other styles use the calligraphy face and fall
        // back to the defaults when it is null.
        if (styleTitleView != null) {
            Typeface titleTypeface;
            if (PlayerStyleUtils.isBoldStyle(styleId)) {
                titleTypeface = Typeface.DEFAULT_BOLD;
            } else {
                titleTypeface = calligraphyTypeface != null ? calligraphyTypeface : Typeface.DEFAULT_BOLD;
            }
            styleTitleView.setTypeface(titleTypeface);
        }
        if (styleSubtitleView != null) {
            Typeface captionTypeface;
            if (PlayerStyleUtils.isBoldStyle(styleId)) {
                captionTypeface = Typeface.DEFAULT;
            } else {
                captionTypeface = calligraphyTypeface != null ? calligraphyTypeface : Typeface.DEFAULT;
            }
            styleSubtitleView.setTypeface(captionTypeface);
        }
        if (bottomBar2 != null) {
            bottomBar2.setVisibility(PlayerStyleUtils.isBottomStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (cassetteView != null) {
            cassetteView.setBlackGold(PlayerStyleUtils.isBlackGold(styleId));
        }
        if (cassettePanel != null) {
            cassettePanel.setVisibility(PlayerStyleUtils.isCassetteStyle(styleId) ? View.VISIBLE : View.GONE);
        }
        if (uprightPlayerView != null) {
            uprightPlayerView.setRetro(PlayerStyleUtils.isRetro(styleId));
        }
        if (emptyStylePanel != null) {
            emptyStylePanel.setVisibility(PlayerStyleUtils.isEmptyStyle(styleId) && !customBackground ? View.VISIBLE : View.GONE);
        }
        // The apply* calls run only when the style id differs from lastKind. lastKind starts at 0,
        // so style 0 counts as already applied on the first pass. Each call gets false for styles
        // that are not its own, which resets what it set before.
        updateBackground();
        if (lastKind != styleId) {
            applyTitleMode(PlayerStyleUtils.isBottomStyle(styleId));
            applyCassetteMode(PlayerStyleUtils.isCassetteStyle(styleId));
            applyBackgroundPanel(PlayerStyleUtils.isBackgroundStyle(styleId));
            applyThemeMode(PlayerStyleUtils.isNoteStyle(styleId));
            applyTheme(PlayerStyleUtils.isPanelStyle(styleId));
            applyStageTheme(PlayerStyleUtils.isStageStyle(styleId));
            lastKind = styleId;
        }
        updateVisibility();
        updatePlayControls();
        if (styledLayout) {
            bindWorkInfo2();
        }
        updateSpinAnimations();
    }

    /**
     * Priority: a visible highlighted lyric view, then title, author caption and author view if
     * highlighted, else the getActiveLyricView() fallback.
     */
    private TextView findVisibleTextView() {
        if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE
                && ScrollTextHelper.hasHighlight(activeLyricView)) {
            return activeLyricView;
        }
        if (ScrollTextHelper.hasHighlight(titleView)) {
            return titleView;
        }
        if (ScrollTextHelper.hasHighlight(authorCaption)) {
            return authorCaption;
        }
        if (ScrollTextHelper.hasHighlight(authorView)) {
            return authorView;
        }
        return getActiveLyricView();
    }

    /**
     * Only style 4 has a cover bitmap. If neither background source is available, null is returned
     * without preloading.
     */
    private Bitmap loadCoverBitmap() {
        if (PlayerStyleUtils.getStyleId(this) != 4) {
            return null;
        }
        if (!ExcerptBackgroundManager2.hasAvailableBackground() && !ExcerptBackgroundManager2.hasCardBackground()) {
            return null;
        }
        Bitmap bitmap = ExcerptBackgroundManager2.getCurrentBitmap();
        // One synchronous preload attempt; the result can still be null.
        if (bitmap == null) {
            ExcerptBackgroundManager2.preloadBackground();
            bitmap = ExcerptBackgroundManager2.getCurrentBitmap();
        }
        return bitmap;
    }

    private void tintViewTree(View view, int iconColor, int textColor) {
        if (view == null) {
            return;
        }
        // Checked before the ImageView branch so a CircleImageView is always left untinted.
        if (view instanceof CircleImageView) {
            return;
        }
        if (view instanceof ImageView) {
            ((ImageView) view).setColorFilter(iconColor);
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tintViewTree(group.getChildAt(i), iconColor, textColor);
            }
        }
    }

    static void setWorks(XFSpeechActivity activity, Works works) {
        activity.work = works;
    }

    /**
     * titleView is null until the views are bound, and nothing is refreshed before that. An item
     * with progress while not active shows playback instead of the works info.
     */
    private void updateContentView() {
        if (titleView == null) {
            return;
        }
        if (currentItem != null && currentItem.hasProgress() && !active) {
            refreshPlayback();
            return;
        }
        refreshWorkInfo();
    }

    /**
     * Rebuilds the tab list from scratch. A contentOnly text puts the shici tab first.
     */
    private void buildAppreciationTabs() {
        tabs.clear();
        if (work == null && currentItem != null) {
            work = currentItem.getWorks();
        }
        String source = resolveBookText();
        String title = getTitleOrDefault();
        boolean contentOnly = TextUtil.isContentOnly(title, source);
        Map<String, String> sections = TextUtil.splitSections(source);
        if (contentOnly) {
            AppreciationTab full = new AppreciationTab();
            full.title = "\u5168\u6587";
            full.localKey = "shici";
            tabs.add(full);
        }
        if (sections != null) {
            for (Map.Entry<String, String> entry : sections.entrySet()) {
                // Sections with empty text or a key already present are skipped, so keys stay
                // unique.
                if (TextUtils.isEmpty(entry.getValue()) || hasTabKey(entry.getKey())) {
                    continue;
                }
                AppreciationTab tab = new AppreciationTab();
                tab.localKey = entry.getKey();
                tab.key = entry.getKey();
                tab.title = getSectionTitle(entry.getKey());
                tab.localContent = entry.getValue();
                tabs.add(tab);
            }
        }
        // Stops here once there are tabs and either the text is contentOnly or the inferred
        // category already has a tab.
        if (!tabs.isEmpty() && (contentOnly || hasTabKey(TextUtil.inferCategory(title, source)))) {
            return;
        }
        String category = TextUtil.inferCategory(title, source);
        if (!TextUtils.isEmpty(category) && !hasTabKey(category)) {
            AppreciationTab tab = new AppreciationTab();
            tab.localKey = category;
            tab.key = category;
            tab.title = getSectionTitle(category);
            // The category tab carries the whole source text, or "" when the source is empty.
            tab.localContent = TextUtils.isEmpty(source) ? "" : source;
            tabs.add(tab);
        }
        // Guarantees at least one tab. For example, with no sections, not contentOnly and an empty
        // category, the list ends as a single shici tab.
        if (tabs.isEmpty()) {
            AppreciationTab tab = new AppreciationTab();
            tab.title = "\u5168\u6587";
            tab.localKey = "shici";
            tabs.add(tab);
        }
    }

    /**
     * Builds a square cover. For example, 48 dp at density 2.0 gives a 96x96 px bitmap.
     */
    private Bitmap createCoverBitmap(String author, int sizeDp) {
        int sizePx = ScreenUtils.dpToPx(this, sizeDp);
        return CoverBitmaps.createCover(author, sizePx, sizePx, getColorMode());
    }

    /**
     * The color filter is cleared first so an earlier setColorFilter on this view does not combine
     * with the tint list.
     */
    private void tintIcon(int color) {
        if (tintedIconView == null) {
            return;
        }
        tintedIconView.clearColorFilter();
        ImageViewCompat.setImageTintList(tintedIconView, ColorStateList.valueOf(color));
    }

    static void setCurrentItem(XFSpeechActivity activity, SpeechItem item) {
        activity.currentItem = item;
    }

    /**
     * titleView, authorCaption and authorView are used without null checks, so call this only
     * after the views are bound.
     */
    private void applyTypeface() {
        if (calligraphyTypeface == null) {
            return;
        }
        titleView.setTypeface(calligraphyTypeface);
        authorCaption.setTypeface(calligraphyTypeface);
        authorView.setTypeface(calligraphyTypeface);
        if (activeLyricView != null) {
            activeLyricView.setTypeface(calligraphyTypeface);
        }
    }

    private int getColorMode() {
        return VoiceColorUtils.getVoiceBgColor(this);
    }

    private void applyGoldAccent() {
        int accent = -1522614;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712798646);
        tintViewTree(findViewById(2131361985), accent, -1712798646);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-995216);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998011318);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998011318);
        }
    }

    static void invokePlayNextUnlocked(XFSpeechActivity activity) {
        activity.playNextUnlocked();
    }

    /**
     * In time mode, position and duration are in milliseconds. They stay 0 when there is no
     * controller. Otherwise the bar works as a 0-100 percentage.
     */
    private void updateProgress(int progress) {
        boolean timeMode = isTimeMode();
        int max = 100;
        if (timeMode) {
            int position = playbackController2 == null ? 0 : playbackController2.getCurrentPosition();
            int duration = playbackController2 == null ? 0 : playbackController2.getDuration();
            // For example, an item duration of 95 s becomes 95000 ms. A zero or missing item
            // duration leaves duration at 0.
            if (duration <= 0) {
                // Fall back to the item's duration in seconds
                SpeechItem item = TtsManager.getInstance().getCurrentItem();
                int seconds = item == null ? 0 : item.getDuration();
                duration = seconds > 0 ? seconds * 1000 : 0;
            }
            // At 100 percent the elapsed time snaps to the full duration, so the end shows e.g.
            // 01:35 / 01:35 rather than a short position.
            if (progress >= 100 && duration > 0) {
                position = duration;
            }
            if (elapsedTimeView != null) {
                elapsedTimeView.setText(DimensionUtil.formatDuration(position));
            }
            if (totalTimeView != null) {
                totalTimeView.setText(duration > 0 ? DimensionUtil.formatDuration(duration) : "00:00");
            }
            ProgressBar bar = progressBar;
            if (bar != null) {
                // With a known duration the bar's max is the duration in ms and the progress is
                // clamped to it. Without one, the bar keeps max 100 and shows the raw percentage.
                if (duration > 0) {
                    max = duration;
                }
                if (bar.getMax() != max) {
                    progressBar.setMax(max);
                }
                progressBar.setProgress(duration > 0 ? Math.min(position, duration) : progress);
            }
            if (cassetteView != null) {
                // Tape progress is a 0..1 fraction. For example, 30000 of 95000 ms gives about
                // 0.316, and 40 percent gives 0.4.
                cassetteView.setTapeProgress(duration > 0 ? position * 1.0F / duration : progress / 100.0F);
            }
        } else {
            if (progressBar != null && progressBar.getMax() != 100) {
                progressBar.setMax(100);
            }
            if (elapsedTimeView != null) {
                elapsedTimeView.setText(String.valueOf(progress));
            }
            if (totalTimeView != null) {
                totalTimeView.setText("100");
            }
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
            if (cassetteView != null) {
                cassetteView.setTapeProgress(progress / 100.0F);
            }
        }
    }

    /**
     * Only the first tab is renamed, and only when isShiciTab() holds for it.
     */
    private void refreshAppreciationTabs() {
        collectTabs();
        if (!tabs.isEmpty() && isShiciTab(tabs.get(0))) {
            tabs.get(0).title = "\u5168\u6587";
        }
    }

    /**
     * A local-only segment is never readable, even while ReadActivity is active. An active
     * ReadActivity makes any other segment readable, including null. Otherwise a book URL is
     * required.
     */
    private boolean hasReadableBook(SpeechSegment segment) {
        if (segment != null && segment.isLocalOnly()) {
            return false;
        }
        if (ReadActivity.isActive()) {
            return true;
        }
        Book book = segment == null ? null : segment.getBook();
        return book != null && !TextUtils.isEmpty(book.getBookUrl());
    }

    private void applyHoneyAccent() {
        int accent = -1722302;
        if (backIconView != null) {
            backIconView.setColorFilter(accent);
        }
        tintIcon(accent);
        if (moreIcon != null) {
            moreIcon.setColorFilter(accent);
        }
        tintLikeIcon();
        if (topTitleView != null) {
            topTitleView.setTextColor(accent);
        }
        tintViewTree(findViewById(2131362002), accent, -1712998334);
        tintViewTree(findViewById(2131361985), accent, -1712998334);
        if (modeIcon != null) {
            modeIcon.setColorFilter(-994144);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setTextColor(-1998211006);
        }
        TextView label = findViewById(2131361984);
        if (label != null) {
            label.setTextColor(-1998211006);
        }
    }
}
