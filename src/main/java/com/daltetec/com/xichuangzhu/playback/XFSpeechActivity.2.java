package com.daltetec.com.xichuangzhu.playback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import com.gallelio.readium.b0_2;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.books.BookPriceDialog;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.books.BookSelectListener;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundManager2;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PlaylistSheetDialog;
import com.valdafen.commonlib.api.CloudApi;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.readium.r2.shared.publication.Link;

public class XFSpeechActivity extends AppCompatActivity implements View.OnClickListener {
    private String lastTrackId;
    private PlaylistSheetDialog playlistSheetDialog;
    private LinearLayout loadingLayout;
    private View coverView;
    private TabLayout tabLayout;
    private LinearLayout articleLayout;
    private boolean tabLocked;
    TextView articleTextView;
    private View topBar;
    private ChineseStageView stageView;
    private View bottomPanel;
    private View controlPanel;
    private BookPriceDialog bookDialog;
    private BookPurchaseManager bookManager;
    private boolean playPending;
    private boolean bookChosen;
    private View footerView;
    private String bookIdentifier;
    private XFReceiver receiver;
    private Typeface typeface;
    private int articleRequestSeq;
    private TextView titleView;
    private boolean autoPlayNext;
    private boolean programmaticTabSelect;
    private TextView authorView;
    private TextView timeView;
    private TextView durationView;
    private ImageView likeIcon;
    private TextView subtitleView;
    private ImageView playIcon;
    private CassetteTapeView cassetteView;
    private View placeholderView;
    private ImageView modeIcon;
    private ImageView prevIcon;
    private ImageView nextIcon;
    private SpeechContent session;
    private RetroRecordView recordView;
    private Works work;
    private TtsManager ttsManager;
    List<AppreciationTab> tabs;
    private int tabIndex;
    private int articleIndex;
    private boolean liked;

    private void unlikeWork() {
        if (work == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("workId", work.getObjectId());
        CloudApi.callFunction("unlikeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException exception) {
                // Local state changes only when the call succeeds with a result; a failed call
                // leaves the icon as it was.
                if (exception == null && result != null) {
                    Boolean succeeded = (Boolean) ((Map) result).get("succeeded");
                    ToastUtils.show("\u53d6\u6d88\u6210\u529f");
                    XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, false);
                    XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).setLiked(false);
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this)
                            .setImageDrawable(XFSpeechActivity.this.getResources().getDrawable(2131231113));
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            }
        });
    }

    private void onReadingModeOff(View view) {
        setReadingMode(false);
    }

    private void showBookDialog(Book book) {
        if (book != null && !isFinishing() && !isDestroyed()) {
            Dialog dialog = bookDialog;
            // Only one price dialog is kept; a dialog already showing is closed before it is
            // replaced.
            if (dialog != null && dialog.isShowing()) {
                bookDialog.dismiss();
            }
            bookChosen = false;
            (bookDialog = new BookPriceDialog(this, book)).setSelectListener(new BookSelectListener() {
                @Override
                public void onCollectionSelected(BookCollection collection) {
                    // The flag is set before dismiss() because dismissing fires
                    // onBookDialogDismissed.
                    XFSpeechActivity.setPendingFlag(XFSpeechActivity.this, true);
                    if (XFSpeechActivity.getBookManager(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookManager(XFSpeechActivity.this).addCollection(collection);
                    }
                    if (XFSpeechActivity.getBookDialog(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookDialog(XFSpeechActivity.this).dismiss();
                    }
                }

                @Override
                public void onBookSelected(Book book) {
                    XFSpeechActivity.setPendingFlag(XFSpeechActivity.this, true);
                    if (XFSpeechActivity.getBookManager(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookManager(XFSpeechActivity.this).addBook(book);
                    }
                    if (XFSpeechActivity.getBookDialog(XFSpeechActivity.this) != null) {
                        XFSpeechActivity.getBookDialog(XFSpeechActivity.this).dismiss();
                    }
                }
            });
            XFSpeechActivity activity = this;
            bookDialog.setOnDismissListener(di -> activity.onBookDialogDismissed(di));
            bookDialog.show();
        }
    }

    static BookPriceDialog getBookDialog(XFSpeechActivity activity) {
        return activity.bookDialog;
    }

    /**
     * Unknown keys come back unchanged as their own title.
     */
    private String getSectionTitle(String key) {
        if ("content".equals(key)) {
            return getString(2131952854);
        }
        if ("translation".equals(key)) {
            return getString(2131952857);
        }
        if ("annotation".equals(key)) {
            return getString(2131952859);
        }
        if ("intro".equals(key)) {
            return getString(2131952853);
        }
        if ("masterComment".equals(key)) {
            return getString(2131952852);
        }
        if ("foreword".equals(key)) {
            return getString(2131952856);
        }
        return "shortComment".equals(key) ? getString(2131953438) : key;
    }

    /**
     * Returns the first visible segment whose key equals the given key and whose source has no
     * suffix. Without that, the last visible segment matching the normalized text or the chapter
     * wins, because later matches overwrite earlier ones. Returns -1 when nothing matches; null
     * and hidden segments are skipped.
     */
    private int findSegmentIndex(List<BookSegments.Segment> list, SpeechItem item, String normalizedText, String key) {
        int found = -1;
        int chapter;
        if (item == null) {
            chapter = -1;
        } else {
            chapter = item.chapterIndex;
        }
        for (int i = 0; i < list.size(); i++) {
            BookSegments.Segment segment = list.get(i);
            if (segment != null && !segment.hidden) {
                if (!TextUtils.isEmpty(key) && key.equals(segment.key)
                        && TextUtils.isEmpty(TextKeys.extractSuffix(segment.source))) {
                    return i;
                }
                if (!TextUtils.isEmpty(normalizedText) && normalizedText.equals(TextKeys.normalize(segment.source))) {
                    found = i;
                }
                // A chapter of -1 (null item) never matches. Otherwise either the segment's
                // chapterIndex or its startIndex may equal it.
                if (chapter >= 0 && (segment.chapterIndex == chapter || segment.startIndex == chapter)) {
                    found = i;
                }
            }
        }
        return found;
    }

    private void onReadingModeOn(View view) {
        setReadingMode(true);
    }

    private void showPlaylistSheet() {
        if (!isFinishing() && !isDestroyed()) {
            (playlistSheetDialog = new PlaylistSheetDialog(this, TtsManager.getInstance().getSelectedIndex()))
                    .setOnSelectListener(new PlaylistSheetDialog.OnSelectListener() {
                        @Override
                        public void onSelected(int index) {
                            TtsManager.getInstance().setSelectedIndex(index);
                        }
                    });
            playlistSheetDialog.show();
        }
    }

    static BookPurchaseManager getBookManager(XFSpeechActivity activity) {
        return activity.bookManager;
    }

    // 1..20 map to the circled digits starting at U+2460
    private static String toCircledNumber(int number) {
        if (number >= 1 && number <= 20) {
            // The upper end maps as 20 + 9311 = 9331 (U+2473). Values outside 1..20 fall back to
            // plain decimal digits.
            return String.valueOf((char) (number + 9311));
        }
        return String.valueOf(number);
    }

    /**
     * Closing the price dialog without a choice ends the pending playback through
     * handlePendingStop.
     */
    private void onBookDialogDismissed(DialogInterface di) {
        if (!bookChosen) {
            handlePendingStop();
        }
    }

    static CassetteTapeView getCassetteView(XFSpeechActivity activity) {
        return activity.cassetteView;
    }

    /**
     * Runs only while a session is active and tabs are not locked. If the current tab is a shici
     * tab, it jumps to the first later tab that is non-null and not shici. When none follows, the
     * selection stays where it is.
     */
    private void skipShiciTabs() {
        if (tabLayout != null) {
            SpeechContent content = session;
            if (content != null && content.isActive() && !tabLocked && !tabs.isEmpty()) {
                int current = tabIndex;
                if (current >= 0 && current < tabs.size() && isShiciTab(tabs.get(tabIndex))) {
                    int next = tabIndex;
                    do {
                        next++;
                        if (next >= tabs.size()) {
                            return;
                        }
                    } while (tabs.get(next) == null || isShiciTab(tabs.get(next)));
                    selectTab(next, false);
                }
            }
        }
    }

    private void likeWork() {
        if (work == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("workId", work.getObjectId());
        CloudApi.callFunction("likeWork", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException exception) {
                // The local liked state and icon update after any successful reply, whether the
                // work had already been collected or was newly added.
                if (exception == null && result != null) {
                    Map map = (Map) result;
                    Boolean succeeded = (Boolean) map.get("succeeded");
                    if ((Boolean) map.get("existed")) {
                        ToastUtils.show("\u5df2\u6536\u85cf");
                    } else if (succeeded) {
                        ToastUtils.show("\u6536\u85cf\u6210\u529f");
                    }
                    XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, true);
                    XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).setLiked(true);
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this)
                            .setImageDrawable(XFSpeechActivity.this.getResources().getDrawable(2131231116));
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            }
        });
    }

    /**
     * Trims first, then keeps at most 6 UTF-16 chars: "  abcdefgh " gives "abcdef". Null or empty
     * gives "".
     */
    private static String truncateToSix(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String trimmed = text.trim();
        if (trimmed.length() <= 6) {
            return trimmed;
        }
        return trimmed.substring(0, 6);
    }

    /**
     * Out-of-range indexes are ignored. programmaticTabSelect is true only during tabAt.select(),
     * so anything that call triggers synchronously can tell the change came from here. selectTab2
     * runs even when the index is unchanged.
     */
    private void selectTab(int index, boolean notify) {
        if (tabLayout != null && index >= 0 && index < tabs.size()) {
            if (index != tabIndex) {
                programmaticTabSelect = true;
                TabLayout.Tab tabAt = tabLayout.getTabAt(index);
                if (tabAt != null) {
                    tabAt.select();
                }
                programmaticTabSelect = false;
            }
            selectTab2(index, notify);
        }
    }

    static ChineseStageView getStageView(XFSpeechActivity activity) {
        return activity.stageView;
    }

    private void appendLink(SpannableStringBuilder builder, String text, String target) {
        appendClickableText(builder, text, target, false, true);
    }

    private String getChapterLink(SpeechItem item) {
        if (item != null) {
            b0_2 reader = b0_2.a;
            if (reader.f() != null) {
                try {
                    // A negative chapterIndex is clamped to 0. Any exception while reading the
                    // reader's links yields "".
                    int max = Math.max(0, item.chapterIndex);
                    List<Link> list = reader.f().t0();
                    if (max < list.size()) {
                        return String.valueOf(list.get(max).w());
                    }
                } catch (Exception e) {}
            }
        }
        return "";
    }

    private void loadArticle(AppreciationTab tab, int index, boolean speak) {
        if (tab != null) {
            List<Appreciation> entries = tab.entries;
            if (entries != null && index >= 0 && index < entries.size() && session != null) {
                Appreciation entry = tab.entries.get(index);
                String shortContent = entry.shortContent;
                // Each load takes a new sequence number. deliver applies a reply only while that
                // number still equals getPendingIndex() and the entry index is still the current
                // article, so a late reply for an earlier tab or entry is dropped rather than
                // overwriting newer text.
                int seq = ++articleRequestSeq;
                // autoPlayNext is consumed here and cleared at once, so only this one load sees it
                // as an automatic advance.
                boolean autoNext = autoPlayNext;
                autoPlayNext = false;
                // Entries without an articleId show their shortContent directly, with no cloud
                // call.
                if (TextUtils.isEmpty(entry.articleId)) {
                    showArticle(tab, entry, index, shortContent, speak, autoNext);
                    return;
                }
                HashMap map = new HashMap<>();
                map.put("key", tab.key);
                map.put("id", entry.articleId);
                CloudApi.runFunction("getBookArticleById", map, new FunctionCallback<Object>() {
                    private void deliver(int requestSeq, int entryIndex, Appreciation appreciation, Object result,
                            AppreciationTab appreciationTab, String fallback, boolean speakNow, boolean autoPlay) {
                        // The reply can arrive after the activity has finished, so nothing is
                        // applied then.
                        if (!XFSpeechActivity.this.isFinishing() && !XFSpeechActivity.this.isDestroyed()) {
                            XFSpeechActivity activity = XFSpeechActivity.this;
                            if (activity.articleTextView != null && XFSpeechActivity.getSession(activity) != null
                                    && requestSeq == XFSpeechActivity.getPendingIndex(XFSpeechActivity.this)
                                    && entryIndex == XFSpeechActivity.getArticleIndex(XFSpeechActivity.this)) {
                                XFSpeechActivity.setAppreciation(appreciation, result);
                                String content = XFSpeechActivity.toSafeString(result);
                                // The fetched article text is used only when the entry is bought
                                // and the text is non-empty; otherwise the entry's shortContent is
                                // shown.
                                XFSpeechActivity.applyArticle(XFSpeechActivity.this, appreciationTab, appreciation,
                                        entryIndex,
                                        appreciation.bought && !TextUtils.isEmpty(content) ? content : fallback,
                                        speakNow, autoPlay);
                            }
                        }
                    }

                    @Override
                    public void done(Object result, LCException exception) {
                        // deliver touches views and activity state, so it is posted to the UI
                        // thread no matter which thread runs done().
                        XFSpeechActivity.this.runOnUiThread(
                                () -> deliver(seq, index, entry, result, tab, shortContent, speak, autoNext));
                    }
                });
            }
        }
    }

    /**
     * Puts the view back to its loading state: both indices go to 0, the loading view becomes
     * VISIBLE (0), the article views become GONE (8), and the session leaves article mode with
     * empty text.
     */
    private void resetArticleView() {
        tabIndex = 0;
        articleIndex = 0;
        View view = loadingLayout;
        if (view != null) {
            view.setVisibility(0);
        }
        View textView = articleTextView;
        if (textView != null) {
            textView.setVisibility(8);
        }
        hideHintView();
        View layout = articleLayout;
        if (layout != null) {
            layout.setVisibility(8);
        }
        SpeechContent content = session;
        if (content != null) {
            content.setArticleMode(false);
            session.setArticleText("");
        }
        refreshWork();
        scheduleScrollUpdate();
        updateVisibility();
    }

    static TextView getTimeView(XFSpeechActivity activity) {
        return activity.timeView;
    }

    /**
     * 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended next to the span does not join it.
     * -65536 is opaque red (0xFFFF0000). Null builders and empty text add nothing.
     */
    private void appendClickableText(SpannableStringBuilder builder, String text, String target, boolean underline,
            boolean highlight) {
        if (builder != null && !TextUtils.isEmpty(text)) {
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    XFSpeechActivity.forwardV3Text(XFSpeechActivity.this, target);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    if (highlight) {
                        paint.setColor(-65536);
                    }
                    paint.setUnderlineText(underline);
                }
            }, start, end, 33);
        }
    }

    /**
     * Key lookup falls back from source match, to title match, to one built from title and text.
     */
    private String resolveTextKey() {
        TtsManager manager = TtsManager.getInstance();
        String text = getCurrentText();
        String key = TextKeys.keyFromSource(text, manager.getSourceText(), manager.getSourceKey());
        if (TextUtils.isEmpty(key)) {
            key = TextKeys.keyFromTitle(text, manager.getSourceTitle());
        }
        if (TextUtils.isEmpty(key)) {
            return TextKeys.keyFromTitleAndText(getTitleOrDefault(), text);
        }
        return key;
    }

    private void checkBookAccess() {
        if (isCassetteReady()) {
            SpeechContent content = session;
            if (content != null) {
                SpeechItem item = content.getCurrentItem();
                if (item != null) {
                    SpeechItemResolver.resolve(item);
                    if (item.getBook() != null) {
                        Book book = item.getBook();
                        List list = BookSegments.listSegments(item);
                        if (!list.isEmpty()) {
                            String normalizedTitle = TextKeys.normalize(getTitleOrDefault());
                            String key = currentKey();
                            int index = findSegmentIndex(list, item, normalizedTitle, key);
                            String identifier = bookIdentifier;
                            XFSpeechActivity activity = this;
                            // The segment search runs on the UI thread. Only collectSegments runs
                            // on the worker, using local copies taken here, including the
                            // bookIdentifier value read at this moment.
                            new Thread(() -> activity.collectSegments(list, index, normalizedTitle, key, book,
                                    identifier), "xf-book-acc").start();
                        }
                    }
                }
            }
        }
    }

    /**
     * The article size is the level's size plus 18; the title uses the level's size plus 24.
     */
    private int getTextSize() {
        return ScreenUtils.textSizeForLevel(getFontSizeLevel()) + 18;
    }

    static int getArticleIndex(XFSpeechActivity activity) {
        return activity.articleIndex;
    }

    /**
     * All sizes are multiplied by density, so the button keeps the same physical size on any
     * screen. The background and click spans cover the same range.
     */
    private void appendBuyButton(SpannableStringBuilder builder, String bookId) {
        if (builder == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int start = builder.length();
        builder.append("\u7acb\u5373\u8d2d\u4e70");
        int end = builder.length();
        builder.setSpan(new RoundBackgroundSpan(getResources().getColor(2131099695), -1, density * 999.0F,
                Math.round(7.0F * density), Math.round(2.0F * density), Math.round(8.0F * density), density * 12.0F),
                start, end, 33);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                XFSpeechActivity.setSpeechTextOf(XFSpeechActivity.this, bookId);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                paint.setUnderlineText(false);
            }
        }, start, end, 33);
    }

    /**
     * Cycles 0 → 1 → 2 → 0. Any other stored mode also resets to 0.
     */
    private void switchPlayMode() {
        int mode = TtsManager.getInstance().getPlayMode();
        if (mode == 0) {
            TtsManager.getInstance().setPlayMode(1);
            ToastUtils.show("\u968f\u673a\u64ad\u653e");
        } else if (mode == 1) {
            TtsManager.getInstance().setPlayMode(2);
            ToastUtils.show("\u5355\u66f2\u5faa\u73af");
        } else {
            TtsManager.getInstance().setPlayMode(0);
            ToastUtils.show("\u5217\u8868\u64ad\u653e");
        }
        refreshModeIcon();
    }

    private void checkLiked() {
        // Skipped entirely when logged out or with no work.
        if (LCUser.getCurrentUser() != null && work != null) {
            Map map = new HashMap<>();
            map.put("userId", LCUser.getCurrentUser().getObjectId());
            map.put("workId", work.getObjectId());
            CloudApi.callFunction("checkLikeWork", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException exception) {
                    // Any failed or empty reply shows the unliked icon.
                    int unlikedIcon = 2131231113;
                    if (exception == null && result != null) {
                        Map map = (Map) result;
                        XFSpeechActivity.setAutoPlayPending(XFSpeechActivity.this, (Boolean) map.get("liked"));
                        XFSpeechActivity.getCurrentWork(XFSpeechActivity.this)
                                .setLiked(XFSpeechActivity.isLiked(XFSpeechActivity.this));
                        XFSpeechActivity.getLikeIcon(XFSpeechActivity.this).setImageResource(
                                XFSpeechActivity.getCurrentWork(XFSpeechActivity.this).isLiked() ? 2131231116
                                        : unlikedIcon);
                        XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                        return;
                    }
                    XFSpeechActivity.getLikeIcon(XFSpeechActivity.this).setImageResource(2131231113);
                    XFSpeechActivity.refreshTape(XFSpeechActivity.this);
                }
            });
        }
    }

    private int getFontSizeLevel() {
        return AppPrefs.getInt(this, AppPrefs.FONT_SIZE_LEVEL);
    }

    static int getTabIndex(XFSpeechActivity activity) {
        return activity.tabIndex;
    }

    /**
     * The buy button appears only for unbought entries. Each state line ends with "\r\n".
     */
    private void appendPurchaseState(SpannableStringBuilder builder, Appreciation appreciation) {
        if (builder != null && appreciation != null) {
            builder.append("\u8d2d\u4e70\u72b6\u6001\uff1a");
            if (appreciation.bought) {
                builder.append("\u5df2\u8d2d\u4e70");
            } else {
                builder.append("\u672a\u8d2d\u4e70");
                appendBuyButton(builder, appreciation.bookId);
            }
            builder.append("\r\n");
        }
    }

    /**
     * A logged-out user is sent to login instead of calling the cloud. Otherwise the liked field
     * decides between unlike and like.
     */
    private void toggleLike() {
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (liked) {
            unlikeWork();
            return;
        }
        likeWork();
    }

    /**
     * Marks every entry in every tab that shares the book id, not only the current one. An empty
     * id changes nothing.
     */
    private void markBookBought(String bookId) {
        if (!TextUtils.isEmpty(bookId)) {
            for (AppreciationTab tab : tabs) {
                if (tab != null) {
                    List<Appreciation> entries = tab.entries;
                    if (entries == null) {
                        continue;
                    }
                    for (Appreciation appreciation : entries) {
                        if (appreciation != null && TextUtils.equals(appreciation.bookId, bookId)) {
                            appreciation.bought = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Text source priority: current speech item, then the TTS manager's source text, then the
     * work's content. Returns "" with no work.
     */
    private String getCurrentText() {
        SpeechContent content = session;
        if (content != null && content.getCurrentItem() != null
                && !TextUtils.isEmpty(session.getCurrentItem().getText())) {
            return session.getCurrentItem().getText();
        }
        String text = TtsManager.getInstance().getSourceText();
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        Works current = work;
        if (current == null) {
            return "";
        }
        return current.getContent();
    }

    static ImageView getLikeIcon(XFSpeechActivity activity) {
        return activity.likeIcon;
    }

    /**
     * Speaks only an unlocked entry. On an automatic advance it also skips an entry judged a
     * duplicate. If it cannot speak and the advance was automatic with the text not ready, the TTS
     * manager is stopped and restarted.
     */
    private void showArticle(AppreciationTab tab, Appreciation appreciation, int index, String text, boolean speak,
            boolean autoNext) {
        Works current = work;
        String title = current != null && current.getTitle() != null ? work.getTitle() : "";
        fillAppreciationText(articleTextView, title, tab, index);
        if (!TextUtils.isEmpty(text)) {
            articleTextView.append(formatParagraphs(text));
        }
        hideHintView();
        applyTextStyle();
        if (speak) {
            if (isEntryUnlocked(appreciation) && (!autoNext || !isDuplicateEntry(tab, index))) {
                session.setArticleMode(true);
                session.setArticleText(buildShareText(tab, appreciation, index, text));
                // playPending is cleared only after the article text has been handed to the
                // session.
                applyPlayerState(false);
                playPending = false;
            } else if (autoNext && !isTextReady()) {
                TtsManager manager = ttsManager;
                if (manager != null) {
                    manager.stopSpeaking();
                    ttsManager.startSpeaking();
                }
            }
        }
        scheduleScrollUpdate();
    }

    /**
     * Styles 8, 10 and 12 map to icons 19, 21 and 23. Any other style gets 17.
     */
    private int getStyleIcon(int style) {
        if (style == 8) {
            return PlayerStyleUtils.getIconRes(19);
        }
        if (style == 10) {
            return PlayerStyleUtils.getIconRes(21);
        }
        if (style == 12) {
            return PlayerStyleUtils.getIconRes(23);
        }
        return PlayerStyleUtils.getIconRes(17);
    }

    /**
     * Acts only in background modes 3 and 4 and needs a non-null session. The track title stands
     * in when the track id is empty. The first track seen is only recorded; later track changes
     * switch the background, randomly in mode 3 and to the next one in mode 4.
     */
    private void updateBackground() {
        int mode = PlayerStyleUtils.getBackgroundMode(this);
        if (mode == 4 || mode == 3) {
            String trackId = session.getTrackId();
            if (TextUtils.isEmpty(trackId)) {
                trackId = session.getTrackTitle();
            }
            if (!TextUtils.isEmpty(trackId)) {
                String previous = lastTrackId;
                if (previous == null) {
                    lastTrackId = trackId;
                    return;
                }
                if (!trackId.equals(previous)) {
                    lastTrackId = trackId;
                    if (mode == 3) {
                        ExcerptBackgroundManager2.switchRandom();
                        return;
                    }
                    ExcerptBackgroundManager2.switchNext();
                    return;
                }
            }
        }
    }

    private int getTitleSize() {
        return ScreenUtils.titleSizeForLevel(getFontSizeLevel()) + 24;
    }

    static boolean isLiked(XFSpeechActivity activity) {
        return activity.liked;
    }

    /**
     * The typeface is applied only once one has been set. Line spacing is a multiplier from
     * preferences, with no extra spacing.
     */
    private void applyTextStyle() {
        TextView view = articleTextView;
        if (view == null) {
            return;
        }
        view.setTextSize(getTextSize());
        Typeface current = typeface;
        if (current != null) {
            articleTextView.setTypeface(current);
        }
        articleTextView.setLineSpacing(0.0F, AppPrefs.getLineSpacing(this));
    }

    /**
     * Styles 9, 11 and 13 map to icons 20, 22 and 24. Any other style gets 18.
     */
    private int getPressedStyleIcon(int style) {
        if (style == 9) {
            return PlayerStyleUtils.getIconRes(20);
        }
        if (style == 11) {
            return PlayerStyleUtils.getIconRes(22);
        }
        if (style == 13) {
            return PlayerStyleUtils.getIconRes(24);
        }
        return PlayerStyleUtils.getIconRes(18);
    }
}
