package com.daltetec.com.xichuangzhu.playback;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookPriceDialog;
import com.daltetec.com.xichuangzhu.books.PurchasedBooksManager;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.utils.PermissionHelper;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.valdafen.commonlib.api.CloudApi;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import systembar.ThemeHelper;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String EXTRA_OPEN_PLAYLIST = "xcz_open_playlist";

    private ImageView backIconView;
    private View discView;
    private View lyricsCard;
    private View autoPageContainer;
    private View backgroundView;
    private View secondaryDiscView;
    private ImageView moreIcon;
    private View loadingView;
    private ImageView favoriteIcon;

    private SeekBar progressBar;
    private TextView currentTimeView;
    private View buttonView;

    private TextView authorView6;
    private TextView titleView;
    private TextView authorCaption;
    private TextView authorView;
    private TextView leftLabelView;
    private TextView authorView5;
    private TabLayout tabLayout;
    private ObjectAnimator coverAnimator;
    private ObjectAnimator platterAnimator;
    private ObjectAnimator primaryDiscAnimator;
    private ObjectAnimator secondaryDiscAnimator;
    private LinearLayout contentLayout;
    private ChineseStageView stageView;
    private CassetteTapeView cassetteView;
    private UprightPlayerView uprightPlayerView;
    private RetroRecordView recordView;
    private LuxuryTurntableView turntableView;
    TextView activeLyricView;
    private boolean textUpdatePending;
    private boolean animateText;
    private TextView countView;
    private TextView subtitleView;
    private TtsManager playbackController2;
    private TextView labelView;
    private TextView captionView;
    private TextView noteView;
    private TextView tipView;
    private TextView statusTextView;
    private TextView durationView3;
    private final Runnable scrollRunnable;
    private boolean active;
    private boolean programmaticTabSelect;
    private String bookId;
    private String nextText;
    private boolean hasPurchase;
    private BookPriceDialog bookDialog;
    private boolean bookDialogCancelled;
    private boolean playing;
    private boolean pendingStop;
    List<AppreciationTab> tabs;
    private String currentText = "";
    private Works work;
    private View footerView;

    private SpeechItem currentItem;

    private String lastTitle2;
    private String lastSubtitle;


    private void applyPlayerState(boolean playerType) {
        // Without a controller, neither the item nor the permission request is applied.
        if (playbackController2 == null) {
            return;
        }
        playbackController2.applyItem(currentItem, playerType);
        requestPlaybackPermission();
    }


    private static void applyAppreciation(Appreciation appreciation, Object object) {
        if (appreciation == null) {
            return;
        }
        Boolean purchaseStatus = asBoolean(object);
        if (purchaseStatus != null) {
            // Purchase state only moves from false to true; a later false value never revokes an
            // earlier purchase.
            appreciation.bought = appreciation.bought || purchaseStatus;
        }
        // The same object is offered as both a flag and a book id; the id is only overwritten with
        // a non-empty value.
        String bookId = asTrimmedString(object);
        if (!TextUtils.isEmpty(bookId)) {
            appreciation.bookId = bookId;
        }
    }

    private void handlePlaylistIntent(Intent intent) {
        if (intent == null || !intent.getBooleanExtra(EXTRA_OPEN_PLAYLIST, false)) {
            return;
        }
        // Clearing the extra on the same Intent object means a later pass with this intent returns
        // early, so the dialog opens once per request.
        intent.putExtra(EXTRA_OPEN_PLAYLIST, false);
        View anchor = favoriteIcon != null ? favoriteIcon : findViewById(R.id.favorite_icon);
        if (anchor == null) {
            showSpeedDialog();
        } else {
            // Posting to the anchor defers the dialog until the view's queued work has run; with
            // no anchor it is shown at once.
            anchor.post(this::showSpeedDialog);
        }
    }


    private void loadWorkById(String str) {
        Map map = new HashMap();
        map.put("workId", str);
        CloudApi.callFunction("getWorkById", map, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, LCException e) {
                // The cloud reply can arrive after the screen has closed or gone inactive;
                // touching views then is skipped.
                if (isFinishing() || isDestroyed() || !active) {
                    return;
                }

                // A null result still runs the steps below, so tabs are rebuilt and the selection
                // is restored from whatever work is already set.
                if (works != null) {
                    setWorks(XFSpeechActivity.this, works);
                }
                onWorkLoaded(XFSpeechActivity.this);
                rebuildTabs();
                selectEntryFor(XFSpeechActivity.this, getTabIndex(XFSpeechActivity.this), false);
                setPendingSourceKey(XFSpeechActivity.this, str);
                fetchWorkAccessories(str);
            }
        });
    }

    /**
     * Returns the first non-duplicate entry after index, or -1 for a null tab or entries or when
     * none remain; index -1 scans from the start. For example, with 5 entries, index 1 and entry 2
     * a duplicate, the result is 3.
     */
    private int findNextEntryIndex(AppreciationTab appreciationTab, int index) {
        if (appreciationTab == null || appreciationTab.entries == null) {
            return -1;
        }
        int entrySize = appreciationTab.entries.size();
        for (int i = index + 1; i < entrySize; i++) {
            if (!isDuplicateEntry(appreciationTab, i)) {
                return i;
            }
        }
        return -1;
    }

    private void updateDiscAnimator() {
        if (discView == null) {
            return;
        }
        // The animator is created once and reused; one full turn takes 16 seconds and repeats
        // until paused.
        if (coverAnimator == null) {
            coverAnimator = ObjectAnimator.ofFloat(discView, View.ROTATION, 0f, 360f);
            coverAnimator.setDuration(16000L);
            coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
            coverAnimator.setInterpolator(new LinearInterpolator());
        }
        boolean isPlaying = playbackController2 != null && playbackController2.isPlaying();
        // The disc spins only while this screen's playing flag and the controller both report
        // playback.
        toggleAnimator(coverAnimator, playing && isPlaying);
    }

    private void bindWorkInfo() {
        SpeechSegment progress = currentItem == null ? null : currentItem.getProgress();
        // With no segment or a segment that can't be played, the work text is shown; otherwise the
        // chapter view is used.
        if (progress == null || !progress.isPlayable()) {
            titleView.setPadding(
                    titleView.getPaddingLeft(),
                    0,
                    titleView.getPaddingRight(),
                    titleView.getPaddingBottom());
            refreshTextSizes();
            applyTextStyle();
            WorkTextModel textModel = WorkTextModel.build(work, progress);
            if (WorkPinyinBinder.isPinyinEnabled(this)) {
                WorkPinyinBinder.setTitleText(titleView, textModel.title);
                if (!TextUtils.isEmpty(textModel.dynasty)) {
                    WorkPinyinBinder.setAuthorText(authorCaption, textModel.dynasty);
                }
                WorkPinyinBinder.setContentText(authorView, textModel.content, 0xffb0b0b0);
            } else {
                titleView.setText(textModel.title);
                WorkDisplaySettings.applyTitleStyle(titleView);
                authorCaption.setText(textModel.dynasty);
                WorkDisplaySettings.applyAuthorSpacing(authorCaption);
                authorView.setText(textModel.content);
            }
            // Visibility follows the dynasty text in both modes, covering the pinyin branch that
            // skips setting an empty dynasty.
            authorCaption.setVisibility(
                    TextUtils.isEmpty(textModel.dynasty) ? View.GONE : View.VISIBLE);
            authorView.setGravity(Gravity.START);
            // Earlier highlight state is cleared so a stale highlight is not carried into the new
            // text.
            ScrollTextHelper.clearState(titleView);
            ScrollTextHelper.clearState(authorCaption);
            ScrollTextHelper.clearState(authorView);
            ScrollTextHelper.clearState(activeLyricView);
            updateButtons();
            applyTypeface();
            scheduleScrollUpdate();
            if (WorkPinyinBinder.isPinyinEnabled(this) && authorView != null) {
                // In pinyin mode the scroll update is repeated after 400 ms, once the pinyin
                // layout has settled.
                authorView.postDelayed(scrollRunnable, 400L);
            }
        } else {
            bindChapterInfo(progress);
        }
    }


    static TextView getSubtitleView(XFSpeechActivity activity) {
        return activity.subtitleView;
    }

    static RetroRecordView getRetroRecordView(XFSpeechActivity activity) {
        return activity.recordView;
    }

    static boolean isActive(XFSpeechActivity activity) {
        return activity.active;
    }

    static LinearLayout getContentLayout(XFSpeechActivity activity) {
        return activity.contentLayout;
    }

    static boolean isSwitchingTheme(XFSpeechActivity activity) {
        return activity.programmaticTabSelect;
    }

    private int findTabIndex() {
        // Returns the first matching tab's position, or -1 when none match.
        for (int i = 0; i < tabs.size(); i++) {
            if (isShiciTab(tabs.get(i))) {
                return i;
            }
        }
        return -1;
    }

    private void cleanUpState() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        PurchasedBooksManager.getInstance().clear();
        // pendingStop must be read before it is reset on the next line; swapping the two would
        // always lose the pending purchase.
        if (pendingStop) {
            hasPurchase = true;
        }
        pendingStop = false;
        bookDialogCancelled = false;
        if (bookDialog != null && bookDialog.isShowing()) {
            bookDialog.dismiss();
        }
        markBought(bookId);
        hideHintView();
        purchaseCurrentEntry();
    }

    private boolean hasTitleChanged() {
        String buildCacheKey = buildCacheKey();
        // The cached key is updated on every call, so a second call with no change in between
        // returns false; call it once per check.
        boolean changed = !TextUtils.equals(buildCacheKey, lastTitle2);
        lastTitle2 = buildCacheKey;
        return changed;
    }

    private void applyCardStyle(boolean cardStyle) {
        int margin = cardStyle ? ScreenUtils.dpToPx(this, 12.0F) : 0;
        if (lyricsCard != null) {
            lyricsCard.setBackgroundResource(cardStyle ? 2131231013 : 0);
            lyricsCard.setClipToOutline(cardStyle);
            // In card style the outline follows the background so clipping matches its shape;
            // otherwise plain bounds are used.
            lyricsCard.setOutlineProvider(
                    cardStyle ? ViewOutlineProvider.BACKGROUND : ViewOutlineProvider.BOUNDS);
            ViewGroup.LayoutParams layoutParams = lyricsCard.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(margin, margin, margin, margin);
                // Layout params are set again so the margin change is applied to the layout.
                lyricsCard.setLayoutParams(layoutParams);
            }
        }
        if (autoPageContainer != null) {
            autoPageContainer.setBackground(null);
            autoPageContainer.setPadding(
                    ScreenUtils.dpToPx(this, 20.0F),
                    cardStyle ? ScreenUtils.dpToPx(this, 16.0F) : 0,
                    ScreenUtils.dpToPx(this, 20.0F),
                    ScreenUtils.dpToPx(this, cardStyle ? 20.0F : 36.0F));
            ViewGroup.LayoutParams lp3 = autoPageContainer.getLayoutParams();
            if (lp3 instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp3).setMargins(0, 0, 0, 0);
                autoPageContainer.setLayoutParams(lp3);
            }
        }
    }

    // Applies the pending highlight text to the work's text views and scrolls to it when asked.
    private void refreshHighlight() {
        // The pending flag is cleared first, even on the early return, so a request made after
        // this point can schedule a new pass.
        textUpdatePending = false;
        if (isFinishing() || isDestroyed() || authorView == null || titleView == null) {
            return;
        }
        String text = nextText;
        if (text == null) {
            text = "";
        }
        boolean scroll = animateText;
        // The scroll request is consumed once; a later refresh with no new request will not scroll
        // again.
        animateText = false;
        boolean unchanged = TextUtils.equals(text, currentText);
        boolean highlighted = ScrollTextHelper.isHighlighted(getActiveLyricView());
        // Highlighting is reapplied when the text changed or when the active lyric view lost its
        // highlight, for example after a rebind that cleared its state.
        if (!unchanged || !highlighted) {
            currentText = text;
            ScrollTextHelper.highlight(titleView, text);
            ScrollTextHelper.highlight(authorCaption, text);
            ScrollTextHelper.highlight(authorView, text);
            if (activeLyricView != null && activeLyricView.getVisibility() == View.VISIBLE) {
                ScrollTextHelper.highlight(activeLyricView, text);
            }
            if (scroll && !unchanged && !TextUtils.isEmpty(text)) {
                ScrollView scrollView = (ScrollView) findViewById(2131362040);
                TextView target = findVisibleTextView();
                if (target != null) {
                    // A copy is needed because the lambda requires an effectively final value and
                    // text is reassigned above.
                    String keyword = text;
                    // Posting scrolls after the highlight pass has been laid out, so the target
                    // offsets are current.
                    target.post(() -> ScrollTextHelper.scrollTo(scrollView, target, keyword));
                }
            }
        }
    }

    private boolean hasSubtitleChanged() {
        String buildProgressKey = buildProgressKey();
        // Same one-shot rule as the title check: the stored key is replaced whether or not it
        // changed.
        boolean changed = !TextUtils.equals(buildProgressKey, lastSubtitle);
        lastSubtitle = buildProgressKey;
        return changed;
    }

    private void updateSpinAnimations() {
        // Local copies shadow the fields so every view below sees one consistent playing state.
        TtsManager playbackController2 = this.playbackController2;
        boolean playing = playbackController2 != null && playbackController2.isPlaying();
        int styleId = PlayerStyleUtils.getStyle(this);
        if (loadingView != null) {
            if (primaryDiscAnimator == null) {
                primaryDiscAnimator = ObjectAnimator.ofFloat(loadingView, View.ROTATION, 0f, 360f);
                primaryDiscAnimator.setDuration(16000L);
                primaryDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);
                primaryDiscAnimator.setInterpolator(new LinearInterpolator());
            }
            toggleAnimator(primaryDiscAnimator,
                    PlayerStyleUtils.hasPrimaryDisc(styleId) && playing);
        }
        if (secondaryDiscView != null) {
            if (secondaryDiscAnimator == null) {
                secondaryDiscAnimator = ObjectAnimator.ofFloat(secondaryDiscView, View.ROTATION, 0f, 360f);
                secondaryDiscAnimator.setDuration(20000L);
                secondaryDiscAnimator.setRepeatCount(ValueAnimator.INFINITE);
                secondaryDiscAnimator.setInterpolator(new LinearInterpolator());
            }
            toggleAnimator(secondaryDiscAnimator,
                    PlayerStyleUtils.hasSecondaryDisc(styleId) && playing);
        }
        animateNeedle((PlayerStyleUtils.hasSecondaryDisc(styleId) || PlayerStyleUtils.hasPrimaryDisc(styleId))
                && playing);
        if (cassetteView != null) {
            cassetteView.setSpinning(
                    PlayerStyleUtils.isCassette(styleId) && playing);
        }
        if (uprightPlayerView != null) {
            uprightPlayerView.setSpinning(
                    PlayerStyleUtils.isUpright(styleId) && playing);
        }
        if (recordView != null) {
            recordView.setSpinning(
                    PlayerStyleUtils.isRetroRecord(styleId) && playing);
        }
        if (turntableView != null) {
            // The turntable kind is only changed while a turntable style is active, so other
            // styles keep its last kind.
            if (PlayerStyleUtils.isTurntable(styleId)) {
                turntableView.setKind(PlayerStyleUtils.turntableKind(styleId));
            }
            turntableView.setSpinning(
                    PlayerStyleUtils.isTurntable(styleId) && playing);
        }
        if (stageView != null) {
            stageView.setSpinning(
                    PlayerStyleUtils.isStage(styleId) && playing);
        }
        updateDiscAnimator();
    }

    private void applyThemeColors(boolean fifthTheme) {
        // The dark variant only applies when fifthTheme is also on.
        boolean fourthTheme = fifthTheme && PlayerStyleUtils.isDark(PlayerStyleUtils.getStyle(this));
        int bgColor = fourthTheme ? 0xFF1A1A1A : 0xFFF3F3F3;
        if (fifthTheme) {
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(bgColor);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                // The flag passed is true only when the background luminance is above 0.5.
                ThemeHelper.setLightIcons(getWindow(), ColorUtils.calculateLuminance(bgColor) > 0.5);
            }
            if (fourthTheme) {
                StatusBarDarkMode.clearDarkStatusBar(this);
            } else {
                StatusBarDarkMode.setDarkStatusBar(this);
            }
        } else {
            StatusBarDarkMode.clearDarkStatusBar(this);
        }
        int primaryColor = fourthTheme ? -3825557 : fifthTheme ? -13421773 : -1;
        int secondaryColor = fourthTheme ? -3825557 : fifthTheme ? -10066330 : -855638017;
        if (backIconView != null) {
            backIconView.setColorFilter(primaryColor);
        }
        tintIcon(primaryColor);
        if (moreIcon != null) {
            moreIcon.setColorFilter(primaryColor);
        }
        tintLikeIcon();
        if (durationView3 != null) {
            durationView3.setTextColor(fourthTheme ? -3825557 : fifthTheme ? -14540254 : -1);
        }
        if (leftLabelView != null) {
            leftLabelView.setTextColor(fourthTheme ? -3825557 : -14540254);
        }
        if (authorView6 != null) {
            authorView6.setTextColor(fourthTheme ? -1715101589 : -7829368);
        }
        tintViewTree(findViewById(R.id.controlArea), primaryColor, secondaryColor);
        tintViewTree(findViewById(R.id.sub_area), primaryColor, secondaryColor);
        if (countView != null) {
            countView.setTextColor(fourthTheme ? -1715101589 : fifthTheme ? -6710887 : -5723992);
        }
        TextView stateLabel = findViewById(R.id.stateLabelView);
        if (stateLabel != null) {
            stateLabel.setTextColor(fourthTheme ? -1715101589 : fifthTheme ? -6710887 : -5723992);
        }
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(fourthTheme ? -3825557 : (fifthTheme ? -13421773 : -1));
            int normalTextColor = fourthTheme ? 1724227691 : (fifthTheme ? -1724697805 : -1711276033);
            int selectedTextColor = fourthTheme ? -3825557 : (fifthTheme ? -14540254 : -1);
            tabLayout.setTabTextColors(normalTextColor, selectedTextColor);
        }
        if (progressBar != null) {
            if (fifthTheme) {
                int tintColor = fourthTheme ? -3825557 : -12303292;
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().clearColorFilter();
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().clearColorFilter();
                }
            }
        }
    }

    /**
     * Empty or null input gives "", and input of whitespace only gives an empty builder.
     */
    private CharSequence formatParagraphs(String line) {
        if (TextUtils.isEmpty(line)) {
            return "";
        }
        String normalized = line.replace("\r\n", "\n").replace('\r', '\n');
        // CRLF and lone CR are folded to LF first so "\n+" splits once per run of line breaks;
        // blank lines between paragraphs collapse, and a leading break yields an empty first
        // element that the isEmpty check below drops.
        String[] paragraphs = normalized.split("\n+");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        float scale = getResources().getDisplayMetrics().scaledDensity;
        // The first-line indent is two text sizes wide; for example, a text size of 16 and
        // scaledDensity 3 give round(16 * 3 * 2) = 96 px.
        int indent = Math.round(getTextSize() * scale * 2.0f);
        for (String paragraph : paragraphs) {
            // Java's \s does not match the ideographic space U+3000, so it is listed separately;
            // otherwise full-width indents from the source text would stay and stack on top of the
            // span's indent.
            String trimmed = paragraph.replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
            if (!trimmed.isEmpty()) {
                if (builder.length() > 0) {
                    builder.append("\n\n");
                }
                int start = builder.length();
                builder.append(trimmed);
                LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(indent, 0);
                // EXCLUSIVE_EXCLUSIVE keeps the span to this paragraph, so the "\n\n" appended
                // before the next paragraph does not pick up its indent.
                builder.setSpan(span, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    private void requestPlaybackPermission() {
        PermissionHelper.requestNotificationPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                PlaybackNotifier.getInstance().showNotification();
            }

            @Override
            public void onRefused(String reason) {

            }
        });
    }

    private void animateNeedle(boolean playing) {
        int id = PlayerStyleUtils.getStyle(this);
        View target = null;

        // A primary disc takes precedence; the footer needle is used only for secondary-disc
        // styles.
        if (PlayerStyleUtils.hasPrimaryDisc(id)) {
            target = buttonView;
        } else if (PlayerStyleUtils.hasSecondaryDisc(id)) {
            target = footerView;
        }

        if (target == null) {
            return;
        }

        // The needle rests at -26 degrees and swings to 10 degrees while playing.
        float targetAngle = playing ? 10f : -26f;
        // Within 0.4 degrees of the target nothing is started, so repeated calls with the same
        // state don't restart the swing.
        if (Math.abs(target.getRotation() - targetAngle) < 0.4f) {
            return;
        }

        // The old animator is cancelled so two animations never drive the same rotation at once.
        if (platterAnimator != null) {
            platterAnimator.cancel();
        }

        // Starting from the current rotation lets a swing reverse mid-way without jumping.
        platterAnimator = ObjectAnimator.ofFloat(target, View.ROTATION, target.getRotation(), targetAngle);
        platterAnimator.setDuration(420);
        platterAnimator.start();
    }


    private void applyStageTheme(boolean fIfTheme) {
        // Nothing changes when the flag is false.
        if (fIfTheme) {
            int stageKind = PlayerStyleUtils.stageKind(PlayerStyleUtils.getStyle(this));
            int bgColor = ChineseStageView.colorForKind(stageKind);
            int textColor;
            int subColor;
            int trackColor;
            if (backgroundView != null) {
                backgroundView.setBackgroundColor(bgColor);
            }
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                ThemeHelper.setLightIcons(getWindow(), ColorUtils.calculateLuminance(bgColor) > 0.5);
            }
            StatusBarDarkMode.clearDarkStatusBar(this);
            switch (stageKind) {
                case 5:
                    textColor = -863094;
                    subColor = -3563440;
                    trackColor = -3659742;
                    break;
                case 4:
                    textColor = -994144;
                    subColor = -2838678;
                    trackColor = -1722302;
                    break;
                case 3:
                    textColor = -1515312;
                    subColor = -4675448;
                    trackColor = -3562390;
                    break;
                case 1:
                    textColor = -1778488;
                    subColor = -5721932;
                    trackColor = -3885942;
                    break;
                case 2:
                    textColor = -1516344;
                    subColor = -5728136;
                    trackColor = -7644612;
                    break;
                default:
                    textColor = -858410;
                    subColor = -3558246;
                    trackColor = -7596008;
                    break;
            }
            boolean boldTheme = ChineseStageView.isBoldKind(stageKind);
            // Bold kinds override the per-kind text and secondary colors chosen above.
            if (boldTheme) {
                textColor = -14540254;
                subColor = Color.GRAY;
            }
            int playerStyleId = PlayerStyleUtils.getStyle(this);
            // A style accent color, when present, replaces the per-kind track color.
            if (PlayerStyleUtils.hasAccentColor(playerStyleId)) {
                trackColor = PlayerStyleUtils.accentColor(playerStyleId);
            }
            if (currentTimeView != null) {
                currentTimeView.setTextColor(textColor);
            }
            if (authorView5 != null) {
                authorView5.setTextColor(subColor);
            }
            if (progressBar != null) {
                if (progressBar.getProgressDrawable() != null) {
                    progressBar.getProgressDrawable().setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                }
                if (progressBar.getThumb() != null) {
                    progressBar.getThumb().setColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Kinds 5, 4, 3 and 1 take their own theme before the bold and compact checks are
            // reached.
            if (stageKind == 5) {
                applySepiaTheme();
            } else if (stageKind == 4) {
                applyMistTheme();
            } else if (stageKind == 3) {
                applyCoolTheme();
            } else if (stageKind == 1) {
                applyWarmTheme();
            } else if (boldTheme) {
                StatusBarDarkMode.setDarkStatusBar(this);
                applyDimTextColor(stageKind);
            } else if (ChineseStageView.isCompactKind(stageKind)) {
                applyTextColor(stageKind);
            }
        }
    }


    /**
     * The first tab whose localKey or key matches wins; null entries are skipped and a null or
     * empty id returns null.
     */
    private AppreciationTab findTabByKey(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (AppreciationTab t : tabs) {
            if (t != null && (id.equals(t.localKey) || id.equals(t.key))) {
                return t;
            }
        }
        return null;
    }

}
