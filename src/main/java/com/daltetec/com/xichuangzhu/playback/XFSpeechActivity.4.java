package com.daltetec.com.xichuangzhu.playback;

import app.reader.prefs.ReaderPrefs;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import androidx.core.widget.ImageViewCompat;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.gallelio.readium.ReadiumEpubActivity;
import com.gallelio.readium.b0_2;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.books.BookArticleActivity;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundLayerView;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.reader.ReadActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.VoiceColorUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.PlaylistSheetDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    private ActivityResultLauncher<Intent> addBookLauncher;

    private View backgroundView;
    private View listToggleView;
    private CircleImageView coverImage;
    private TextView dynastyView, titleView, authorView, authorView2, authorView1, authorCaption, bookIdView, countView, durationView3;
    private TextView contentView;

    private ImageView backIconView, moreIcon, likeIcon;
    private ImageView modeIcon;
    private SeekBar progressBar;
    private FrameLayout playerPanel;
    private ExcerptBackgroundLayerView backgroundLayer;
    private View footerView, cardView, bottomBar;
    private View overlayView;
    private View backgroundPanel;
    private Typeface calligraphyTypeface;
    private String bookId;
    private boolean bookDialogCancelled;
    private PlaylistSheetDialog playbackController;
    private SpeechPlayer speechPlayer;
    private SpeechContent currentItem;
    private Works work;
    private boolean isTextLayout;
    private UprightPlayerView uprightPlayerView;
    private LinearLayout contentLayout;
    private TabLayout tabLayout;
    private final Runnable pinyinLayoutRunnable;
    List<AppreciationTab> tabs;

/**
 * Returns the first tab whose local key, key or classified title equals sectionKey. Returns -1 for
 * an empty key or when nothing matches. Null tabs and shici tabs are never matched.
 */
private int findTabIndex(String sectionKey) {
        if (TextUtils.isEmpty(sectionKey)) {
            return -1;
        }
        for (int i = 0; i < tabs.size(); i++) {
            AppreciationTab tab = tabs.get(i);
            if (tab == null || isShiciTab(tab)) {
                continue;
            }
            if (sectionKey.equals(tab.localKey)
                    || sectionKey.equals(tab.key)
                    || sectionKey.equals(ParsedWorks.classifySection(tab.title))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The text layout shows the player panel and hides the card and the tabs. Tabs also need at
     * least one entry, so tabs must be non-null whenever tabLayout exists.
     */
    private void updateVisibility() {
        if (cardView != null) cardView.setVisibility(isTextLayout ? View.GONE : View.VISIBLE);
        if (playerPanel != null) playerPanel.setVisibility(isTextLayout ? View.VISIBLE : View.GONE);
        if (tabLayout != null) tabLayout.setVisibility(!isTextLayout && !tabs.isEmpty() ? View.VISIBLE : View.GONE);
        if (listToggleView != null) {
            // The list toggle appears only when the content list is visible and holds children.
            boolean showToggle = !isTextLayout && contentLayout != null && contentLayout.getVisibility() == View.VISIBLE && contentLayout.getChildCount() > 0;
            listToggleView.setVisibility(showToggle ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null result is ignored along with its error. The work is stored and shown before it is
     * handed to SpeechPlayer as new content.
     */
    private void loadWork(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override public void done(Works works, LCException e) {
                if (works != null) {
                    XFSpeechActivity.this.work = works;
                    onWorkLoaded();
                    SpeechContent content = new SpeechContent();
                    content.setWorks(work);
                    SpeechPlayer.setContent(XFSpeechActivity.this, content);
                }
            }
        });
    }

    private void openBookIntro(String bookId) {
        if (TextUtils.isEmpty(bookId) || isFinishing() || isDestroyed()) return;
        startActivity(new Intent(this, BookIntroActivity.class).putExtra("bookId", bookId));
    }

    /**
     * Builds "subtitle#workId#displayLine", with a missing subtitle or work id left empty. For
     * example, subtitle "A", work "w1" and line L give "A#w1#L". Returns "" when there is no
     * current item.
     */
    private String buildProgressKey() {
        if (currentItem == null) return "";
        return (currentItem.getSubtitle() == null ? "" : currentItem.getSubtitle()) + "#"
                + (currentItem.getWorks() == null || currentItem.getWorks().getObjectId() == null ? "" : currentItem.getWorks().getObjectId()) + "#"
                + currentItem.getDisplayLine();
    }

    /**
     * When white is true, a fixed dark palette is applied to the window, the bars and the text.
     * Otherwise the cached background colour is restored only for styles outside the paper, green,
     * dark blue, black and cream group, which keep their own look.
     */
    private void applyTheme(boolean white) {
        if (white) {
            Drawable d = LuxuryTurntableView.createBackground(this);
            if (backgroundView != null) backgroundView.setBackground(d);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(d);
                getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
                // The luminance of 0xFF161310 is far below 0.5, so this always chooses light
                // status bar icons.
                theme.ThemeHelper.setStatusBarIconDark(getWindow(), androidx.core.graphics.ColorUtils.calculateLuminance(0xFF161310) > 0.5);
            }
            com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode.clearDarkStatusBar(this);
            int LIGHT_TEXT = 0xFFF0E6D2;
            int LIGHT_TEXT_SUB = 0xB3D4C48A;
            if (dynastyView != null) dynastyView.setTextColor(LIGHT_TEXT);
            if (authorView1 != null) authorView1.setTextColor(LIGHT_TEXT_SUB);
            if (progressBar != null) {
                if (progressBar.getProgressDrawable() != null) progressBar.getProgressDrawable().setColorFilter(0xFFC9A46A, android.graphics.PorterDuff.Mode.SRC_ATOP);
                if (progressBar.getThumb() != null) progressBar.getThumb().setColorFilter(0xFFC9A46A, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
            applyLightTheme();
        } else {
            int mode = PlayerStyleUtils.getStyle(this);
            boolean isSpecial = PlayerStyleUtils.isPaperStyle(mode) || PlayerStyleUtils.isGreenStyle(mode) || PlayerStyleUtils.isDarkBlueStyle(mode) || PlayerStyleUtils.isBlackStyle(mode) || PlayerStyleUtils.isCreamStyle(mode);
            if (!isSpecial) {
VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
                if (progressBar != null) {
                    if (progressBar.getProgressDrawable() != null) progressBar.getProgressDrawable().clearColorFilter();
                    if (progressBar.getThumb() != null) progressBar.getThumb().clearColorFilter();
                }
            }
        }
    }

    private void loadBookFromTag() {
        Object tag = bookIdView == null ? null : bookIdView.getTag();
        // A tag that is not a String becomes "", which loadBook ignores.
        loadBook(tag instanceof String ? (String) tag : "");
    }

    private void loadBook(String bookId) {
        // Nothing happens unless the user is logged in and the id is non-empty. Playback is paused
        // before the request is sent.
        if (!com.daltetec.com.xichuangzhu.utils.CommonUtils2.checkLoginOrRedirect(this) || isFinishing() || isDestroyed() || TextUtils.isEmpty(bookId)) return;
        this.bookId = bookId;
        pausePlayback();
        Map<String, Object> params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override public void done(Book book, LCException e) {
                // The reply can arrive after the screen has closed, in which case it is dropped.
                if (isFinishing() || isDestroyed()) return;
                if (book == null) {
                    // On failure the pending stop is finished. A generic message is shown when no
                    // exception came back.
                    finishPendingStop();
                    ToastUtils.showMessage(e == null ? getString(2131952076) : com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils.getErrorMessage(XFSpeechActivity.this, e, 2131952089));
                    return;
                }
                bindBook(book);
            }
        });
    }

    private void applyLightTheme() {
        int LIGHT_TEXT = 0xFFF0E6D2;
        int LIGHT_SUB = 0x99D4C48A;
        int LIGHT_CAPTION = 0x88D4C48A;
        int LIGHT_CURRENT = 0xFFC9A46A;
        if (backIconView != null) backIconView.setColorFilter(LIGHT_TEXT);
        tintIcon(LIGHT_TEXT);
        if (moreIcon != null) moreIcon.setColorFilter(LIGHT_TEXT);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(LIGHT_TEXT);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), LIGHT_TEXT, LIGHT_SUB);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), LIGHT_TEXT, LIGHT_SUB);
        if (modeIcon != null) modeIcon.setColorFilter(0xFFF6EEDC);
        if (countView != null) countView.setTextColor(LIGHT_CAPTION);
        TextView durationView = (TextView) findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(LIGHT_CAPTION);
        if (tabLayout != null) {
            tabLayout.setSelectedTabIndicatorColor(LIGHT_CURRENT);
            tabLayout.setTabTextColors(LIGHT_SUB, LIGHT_TEXT);
        }
    }

    /**
     * Branches are checked in order, so any matching style colour wins over the liked state. The
     * liked red appears only when no style branch applies, and white is the last resort.
     */
    private void tintLikeIcon() {
        if (likeIcon == null) return;
        int color;
        int mode = PlayerStyleUtils.getStyle(this);
        if (PlayerStyleUtils.isDarkStyle(mode)) {
            color = 0xFFC5A06B;
        } else if (mode == 16) {
            color = 0xFFE8C44A;
        } else if (mode == 15) {
            color = 0xFFE5B842;
        } else if (mode == 14) {
            color = 0xFFC9A46A;
        } else if (mode == 12) {
            color = 0xFFD4C8A8;
        } else if (PlayerStyleUtils.isPatternStyle(mode)) {
            color = getAltStyleRes(PlayerStyleUtils.getStyleIndex(mode));
        } else if (PlayerStyleUtils.isTextureStyle(mode)) {
            color = getStyleIconRes(PlayerStyleUtils.getStyleIndex(mode));
        } else if (mode == 6) {
            color = 0xFF333333;
        } else if (work != null && work.isLiked()) {
            color = 0xFF921C12;
        } else {
            color = 0xFFFFFFFF;
        }
        // The colour filter is cleared first so that a filter left by another tint pass does not
        // cover the tint list.
        likeIcon.clearColorFilter();
        ImageViewCompat.setImageTintList(likeIcon, ColorStateList.valueOf(color));
    }

    private void applyTabColors() {
        if (tabLayout == null) return;
        if (PlayerStyleUtils.isPatternStyle(PlayerStyleUtils.getStyle(this))) {
            int accent = getAltStyleRes(PlayerStyleUtils.getStyleIndex(PlayerStyleUtils.getStyle(this)));
            // Selected tabs use the accent and all others use 0xFF666666. The empty state set
            // matches everything, so it must stay after the selected state.
            int[] colors = new int[]{accent, 0xFF666666};
            int[][] states = new int[][]{{android.R.attr.state_selected}, {}};
            ColorStateList csl = new ColorStateList(states, colors);
            tabLayout.setSelectedTabIndicatorColor(accent);
            tabLayout.setTabTextColors(csl);
            tintTextViews(tabLayout, csl);
            updateTabButtons();
        }
    }

/**
 * Order matters here. A "work" source type always opens the book detail, even when the item
 * carries progress. Progress or a "book" source comes next, then works, then a single article.
 */
private void resumeRoute() {
    if (currentItem == null) return;
    String type = SpeechPlayer.getInstance().getSourceType();
            if ("work".equals(type)) {
                openBookDetail();
            } else if (currentItem.hasProgress() || "book".equals(type)) {
                ReadProgress progress = currentItem.getProgress();
                // The reader suited to the progress is tried first, then the plain reader. If
                // neither can open, this screen closes.
                if (!(hasReadableBook(progress) ? openReadActivity(progress) : openReaderForItem(progress))) {
                    if (!openReadActivity(progress)) finish();
                }
            } else if (currentItem.hasWorks()) {
                openBookDetail();
            } else if (currentItem.hasArticle()) {
                BookArticle article = currentItem.getArticle();
                java.util.ArrayList<String> articleIds = new java.util.ArrayList<>();
                articleIds.add(article.getObjectId());
                // The article list holds only the current article, so the article screen opens at
                // position 0.
                startActivity(new Intent(this, BookArticleActivity.class).putStringArrayListExtra("articleIds", articleIds).putExtra("key", article.getKey()).putExtra("title", article.getKeyTitle()).putExtra("position", 0).putExtra("workId", currentItem.getWorks().getObjectId()));
            }
        }

    private void renderWorkText(ReadProgress progress) {
        int contentSize = getContentTextSize();
        // Text sizes are in sp, and scaledDensity turns them into pixels. With size 18 and
        // scaledDensity 3, the indent is 18 × 2 × 3 = 108 px.
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        // Two-character first-line indent when enabled
        int indent = ReaderPrefs.isIndentEnabled(this) ? Math.round(contentSize * 2.0F * scaledDensity) : 0;
        resetTextViews();
        applyTextSizes();
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The top padding is 1.5 title sizes, for example 24 × 1.5 × 3 = 108 px at scaledDensity
        // 3.
        titleView.setPadding(titleView.getPaddingLeft(), Math.round(getTitleTextSize() * 1.5F * scaledDensity),
                titleView.getPaddingRight(), titleView.getPaddingBottom());
        contentView.setGravity(Gravity.START);
        ParsedWorks parsed = ParsedWorks.build(work, progress, true, indent, ReaderPrefs.getDisplayMode(this));
        CharSequence title = ParsedWorks.styleTitle(parsed.titleText);
        if (WorkPinyinBinder.isEnabled(this)) {
            WorkPinyinBinder.setPinyinText(titleView, title, 0xFFB0B0B0);
            WorkPinyinBinder.setPinyinPlainText(contentView, parsed.bodyText, 0xFFB0B0B0);
        } else {
            titleView.setText(title);
            contentView.setText(parsed.bodyText);
        }
        authorView.setVisibility(View.GONE);
        bindAuthorInfo();
        bindTabs();
        TextStyleHelper.apply(titleView);
        TextStyleHelper.apply(authorView);
        TextStyleHelper.apply(contentView);
        // This is set after TextStyleHelper, so the bold calligraphy face is what the title ends
        // with, or the default face when none is loaded.
        titleView.setTypeface(calligraphyTypeface == null ? Typeface.DEFAULT : calligraphyTypeface, Typeface.BOLD);
        updateTextLayout();
        if (WorkPinyinBinder.isEnabled(this)) {
            if (contentView != null) {
                // The pinyin layout pass runs 400 ms after the text and layout updates above.
                contentView.postDelayed(pinyinLayoutRunnable, 400L);
            }
        }
    }

    private boolean handleSpanTouch(TextView view, MotionEvent event) {
        if (view != null && event != null) {
            CharSequence text = view.getText();
            if (!(text instanceof Spanned)) {
                return false;
            }
            int action = event.getAction();
            // Only down and up are handled. Other actions return false so that moves and cancels
            // reach the default handling.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Touch coordinates are moved into layout space by removing padding and adding scroll,
            // so a tap on a scrolled view still hits the character under the finger.
            int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
            int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
            Layout layout = view.getLayout();
            if (layout == null) {
                return false;
            }
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
            if (spans != null && spans.length != 0) {
                // A down on a span is consumed so that the matching up comes back here. The click
                // fires only on up, and only the first span at the offset is clicked.
                if (action == MotionEvent.ACTION_UP) {
                    spans[0].onClick(view);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * With progress or an open book, the route can always resume. Otherwise the item must be
     * available, and an item of kind 3 also needs its works.
     */
    private boolean canResumeRoute() {
        if (currentItem == null) {
            return false;
        }
        if (!currentItem.hasProgress() && !isReadingBook()) {
            if (currentItem.isAvailable()) {
                return currentItem.getKind() != 3 || currentItem.getWorks() != null;
            }
            return false;
        }
        return true;
    }

        /**
         * Returns true only when a reader was started, and in that case this activity is finished.
         */
        private boolean openReadActivity(ReadProgress progress) {
            if (progress == null) return false;
            // A negative chapter is clamped to 0.
            int chapter = Math.max(0, progress.chapter);
            String title = progress.getWorks() == null ? "" : ParsedWorks.extractTitle(progress.getWorks().getTitle());
            if (TextUtils.isEmpty(title) && work != null) {
                title = ParsedWorks.extractTitle(work.getTitle());
            }
            Book book = progress.getBook();
            // An active reader is brought to the front and reused with SINGLE_TOP and CLEAR_TOP,
            // but only for progress that is not playable.
            if (ReadActivity.isActive() && !progress.isPlayable()) {
                Intent intent = new Intent(this, ReadActivity.class);
                intent.putExtra("extra_target_chapter", chapter);
                intent.putExtra("extra_target_title", title);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
            // Otherwise a book URL is required. Without one, false lets the caller fall back.
            if (book != null && !TextUtils.isEmpty(book.getBookUrl())) {
                com.daltetec.com.xichuangzhu.reader.ReaderUtils.getInstance().openBookAt(this, book, progress.isOffline(), chapter, title);
                finish();
                return true;
            }
            return false;
        }

        /**
         * Handles only playable progress, and returns true when it took over navigation.
         */
        private boolean openReaderForItem(ReadProgress item) {
            if (item == null || !item.isPlayable()) return false;

            // 1. Reuse active session
            b0_2 session = b0_2.a;
            // A running session is reused only when it holds the same book id. The target href
            // goes both to the session and to the intent.
            if (session.f() != null && !TextUtils.isEmpty(item.bookId) && item.bookId.equals(session.b())) {
                String targetHref = getLinkTitle(item);
                if (!TextUtils.isEmpty(targetHref)) {
                    session.k(targetHref);
                }
                String path = session.c();
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = ReadiumEpubActivity.O1(
                            this, path, item.bookId, item.isOffline());
                    if (!TextUtils.isEmpty(targetHref)) {
                        intent.putExtra("readium_href", targetHref);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // This finishes and reports success even when the session has no path and no
                // activity was started.
                finish();
                return true;
            }

            // 2. Open Readium EPUB directly if available
            Book book = item.getBook();
            // The EPUB route is taken only when the book has an EPUB URL and no book URL. This
            // activity stays open on this path.
            if (book != null && !TextUtils.isEmpty(book.getEpubUrl()) && TextUtils.isEmpty(book.getBookUrl())) {
                String targetHref = getLinkTitle(item);
                if (!TextUtils.isEmpty(targetHref)) {
                    session.k(targetHref);
                }
                com.daltetec.com.xichuangzhu.reader.ReaderUtils.getInstance()
                        .openEpubOrDownload(this, book, item.isOffline());
                return true;
            }
            return false;
        }

    private void applyTextColor(int style) {
        int bottomColor = getStyleIconRes(style);
        // Keeps the RGB of the icon colour and replaces its alpha. For example, 0xFF336699 becomes
        // 0xCC336699 for the current line and 0x99336699 for captions.
        int currentColor = (bottomColor & 0xFFFFFF) | 0xCC000000;
        int captionColor = (bottomColor & 0xFFFFFF) | 0x99000000;
        if (backIconView != null) backIconView.setColorFilter(bottomColor);
        tintIcon(bottomColor);
        if (moreIcon != null) moreIcon.setColorFilter(bottomColor);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(bottomColor);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), bottomColor, currentColor);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), bottomColor, currentColor);
        if (modeIcon != null) modeIcon.setColorFilter(bottomColor);
        if (countView != null) countView.setTextColor(captionColor);
        TextView durationView = (TextView) findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(captionColor);
    }

    private void applyDimTextColor(int style) {
        int dimBase = getAltStyleRes(style);
        // The same alpha swap at higher opacity: 0xE0 for titles and 0xB3 for secondary text.
        int dimTitle = (dimBase & 0xFFFFFF) | 0xE0000000;
        int dimSub = (dimBase & 0xFFFFFF) | 0xB3000000;
        if (backIconView != null) backIconView.setColorFilter(dimBase);
        tintIcon(dimBase);
        if (moreIcon != null) moreIcon.setColorFilter(dimBase);
        tintLikeIcon();
        if (durationView3 != null) durationView3.setTextColor(dimBase);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.prevLayout), dimBase, dimTitle);
        tintViewTree(findViewById(com.daltetec.com.xichuangzhu.R.id.nextLayout), dimBase, dimTitle);
        if (modeIcon != null) modeIcon.setColorFilter(dimBase);
        if (countView != null) countView.setTextColor(dimSub);
        TextView durationView = (TextView) findViewById(com.daltetec.com.xichuangzhu.R.id.durationView);
        if (durationView != null) durationView.setTextColor(dimSub);
        // Tab colours are refreshed last. applyTabColors changes nothing unless the style is a
        // pattern style.
        applyTabColors();
    }

    private void applyStatusBar(boolean paperStyle) {
        // For the paper style the bars turn transparent over the background. Icons go dark when
        // the cached background luminance is above 0.5, that is, on a light background.
        if (paperStyle) {
            if (backgroundView != null) backgroundView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
            if (getWindow() != null) {
                getWindow().setNavigationBarColor(android.graphics.Color.TRANSPARENT);
                getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
                theme.ThemeHelper.setStatusBarIconDark(getWindow(), androidx.core.graphics.ColorUtils.calculateLuminance(com.daltetec.com.xichuangzhu.utils.VoiceColorUtils.getCachedBgColor(this)) > 0.5);
            }
        } else {
            VoiceColorUtils.applyBgColor(this, VoiceColorUtils.getCachedBgColor(this));
            if (overlayView != null) overlayView.setVisibility(View.GONE);
        }
    }

    private void updateBackground() {
        int style = PlayerStyleUtils.getStyle(this);
        boolean paperStyle = style == 4;
        applyStatusBar(paperStyle);
        // Every other style resets the layer, and the card style is used only when the style is 2.
        if (!paperStyle) {
            if (backgroundLayer != null) backgroundLayer.reset();
            applyCardStyle(PlayerStyleUtils.getStyle(this) == 2);
            return;
        }
        applyCardStyle(false);
        boolean hasPaper = ExcerptBackgroundManager2.hasAvailableBackground() || ExcerptBackgroundManager2.hasCardBackground();
        if (backgroundLayer != null) {
            if (hasPaper) {
                Bitmap bitmap = loadCoverBitmap();
                // Without a cached bitmap, the layer is shown empty and the background is
                // preloaded. No bitmap is set on this pass.
                if (bitmap != null) {
                    backgroundLayer.setBackgroundBitmap(bitmap, ExcerptBackgroundManager2.getPhotoOpacity(), false);
                } else {
                    backgroundLayer.setVisibility(View.VISIBLE);
                    ExcerptBackgroundManager2.preloadBackground();
                }
            } else {
                backgroundLayer.reset();
            }
        }
        if (overlayView != null) {
            overlayView.setVisibility(hasPaper ? View.VISIBLE : View.GONE);
        }
    }

/**
 * Unlike findTabIndex, this checks only the two keys and does not skip shici tabs.
 */
private boolean hasTabKey(String key) {
        if (TextUtils.isEmpty(key)) return false;
        for (AppreciationTab tab : tabs) {
            if (tab != null && (key.equals(tab.localKey) || key.equals(tab.key))) return true;
        }
        return false;
    }

}
