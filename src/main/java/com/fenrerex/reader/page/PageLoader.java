/*
 * Splits the chapters of a book into pages of text lines and draws them onto bitmaps owned by a
 * page view. It keeps the pages of the previous, current and next chapter in memory. Subclasses
 * supply the chapter list, a reader for each chapter and an availability check; paginate measures
 * the text with the title and content paints to build each page. Chapter moves swap those three
 * page caches and preload the following chapter on a background Single. forEachLine replays the
 * exact layout that drawContent uses, so hit testing, selection, underlines and TTS rectangles
 * line up with the drawn text. initPages only loads content once the view has a size and the
 * loader is opened.
 */
package com.fenrerex.reader.page;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.fenrerex.reader.model.BookRecordBean;
import com.fenrerex.reader.model.CollBookBean;
import com.fenrerex.reader.notch.NotchHelper;
import com.fenrerex.reader.utils.CacheManager;
import com.fenrerex.reader.utils.DensityUtils;
import com.fenrerex.reader.utils.IoUtils;
import com.fenrerex.reader.utils.SchedulerUtils;
import com.fenrerex.reader.utils.TextFormatUtils;

import com.fenrerex.reader.config.ReaderConfig;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载器
 */
public abstract class PageLoader {
    private static final String TAG = "PageLoader";
    public static final String EMPTY_CONTENT = "";
    public static final String SELECTION_START_TAG = "";
    public static final String SELECTION_END_TAG = "";
    // 当前的状态
    public static final int STATUS_LOADING = 1;
    /**
     * The status decides what gets drawn. Anything other than STATUS_NORMAL makes drawContent draw
     * a centred tip instead of lines and hide the page numbers. forEachLine then visits no lines,
     * so selection and hit testing return nothing.
     */
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_EMPTY = 4;
    public static final int STATUS_PREPARING = 5;
    public static final int STATUS_CANCELED = 6;
    public static final int STATUS_NO_CHAPTERS = 7;
    /**
     * These dp values are converted to pixels and multiplied by a scale factor, either the layout
     * scale in initConfig or the text size scale in setTextSizeScale, to give marginLeft and
     * marginTop.
     */
    private static final int DEFAULT_MARGIN_VERTICAL_DP = 40;
    private static final int DEFAULT_MARGIN_HORIZONTAL_DP = 15;
    private static final int DEFAULT_HEADER_TEXT_SIZE_SP = 12;
    private static final int DEFAULT_TITLE_EXTRA_SP = 4;
    private static final int PAGE_PADDING_DP = 12;
    public static final String SELECTION_LINE_BREAK_TAG = "";
    public static final String INDENT_TEXT = "";

    /**
     * Set only by destroy; callers can poll it through isDestroyed.
     */
    private boolean destroyed;
    private PageMode pageMode;
    private PageStyle pageStyle;
    // 当前是否是夜间模式
    private boolean nightMode;

    /**
     * textWidth and textHeight are the view size minus twice the margins. textWidth is the
     * breakText limit for every line, and textHeight (minus the notch) is the vertical budget for
     * each page in paginate.
     */
    private int textWidth;
    private int textHeight;
    private int viewWidth;
    private int viewHeight;
    private int marginLeft;
    private int marginTop;
    private int textColor;
    private int titleSize;
    private int textSize;
    /**
     * Derived from textSize and titleSize in applyTextSize. paginate and the drawing code must use
     * the same values or pages would overflow or leave gaps.
     */
    private int bodyLineSpacing;
    private int titleLineSpacing;
    private int paragraphSpacing;
    private int titleParagraphSpacing;
    private int scrollOffset;
    private int bgColor;
    // 背景图片
    private Bitmap bgBitmap;
    // 电量
    private int batteryLevel;

    protected PageListener pageListener;
    /**
     * Text currently being read aloud; setTtsText compares against it to skip recomputing
     * identical highlights.
     */
    private String ttsText;
    /**
     * The page on screen. Its index field is its position inside curPages and is what page numbers
     * and saved records use.
     */
    private PageInfo currentPage;
    /**
     * Pages of the chapter before chapterIndex, kept so a backward chapter turn needs no reload;
     * null when not cached.
     */
    private List<PageInfo> prevPages;
    // 当前页面列表
    private List<PageInfo> curPages;
    /**
     * Pages of the chapter after chapterIndex, filled by the background preload; null until it
     * finishes or after it is discarded.
     */
    private List<PageInfo> nextPages;
    // 背景画笔
    private Paint bgPaint;
    private Paint tipPaint;
    private Paint titlePaint;
    private Paint footerPaint;
    private TextPaint contentPaint;
    private ReaderConfig readerConfig;
    private TextConverter textConverter;
    private HighlightProvider highlightProvider;
    private Paint underlinePaint;
    /**
     * The page shown before the most recent turn, so adjustCurrentPage can put it back when a turn
     * is cancelled.
     */
    private PageInfo lastPage;
    private BookRecordBean bookRecord;
    // 加载线程
    private Disposable loadDisposable;
    /**
     * Must be true before initPages loads content. While it is false, initPages shows the loading
     * state and canTurnPage refuses every turn.
     */
    protected boolean opened;
    // 记录的页面位置是否已恢复
    private boolean recordRestored;
    // 当前状态
    protected int status = STATUS_LOADING;
    // 是否是第一次打开
    private boolean firstLoad = true;
    // 当前章节
    protected int chapterIndex = 0;
    // 上一章的记录
    private int lastChapterIndex = 0;
    /**
     * 页面显示类
     */
    private PageView pageView;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 书本对象
     */
    protected CollBookBean book;
    /**
     * 章节列表
     */
    protected List<ChapterItem> chapters;

    /**
     * The order matters here. initConfig must set readerConfig and the sizes before initPaints
     * reads them. initPaints applies the colours that initPageView passes on to the view.
     * loadRecord then sets chapterIndex from the saved record.
     */
    public PageLoader(PageView pageView, CollBookBean collBook) {
        this.pageView = pageView;
        context = pageView.getContext();
        book = collBook;
        chapters = new ArrayList<>(1);

        initConfig();
        initPaints();
        initPageView();
        loadRecord();
    }

    /**
     * Reads the "reader_font" preference. An empty value selects the bundled asset font; otherwise
     * the file is loaded from the app's external "load" directory. Any failure returns null, which
     * applyTitleTypeface answers with the default bold face.
     */
    private Typeface loadTypeface() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String fontFile = preferences.getString("reader_font", "");
        if (TextUtils.isEmpty(fontFile) || "".equals(fontFile)) {
            return loadDefaultTypeface();
        }
        Typeface typeface = null;
        try {
            File file = context.getExternalFilesDir("load");
            if (!file.exists()) {
                file.mkdirs();
            }
            String path = file.getAbsolutePath() + File.separator + fontFile;
            Log.i(TAG, "path:" + path);
            typeface = Typeface.createFromFile(path);
            Log.i(TAG, "typeface:" + typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Maps the result of loadChapterPages to a status. Null (unavailable or out of range) becomes
     * LOADING. An empty list becomes EMPTY and gets one blank page, so currentPage lookups and
     * page counts still work. An exception becomes ERROR with curPages null. The listener is
     * notified in every case.
     */
    private void loadChapter(int index) {
        try {
            List<PageInfo> pages = loadChapterPages(index);
            curPages = pages;
            if (curPages != null) {
                if (curPages.isEmpty()) {
                    status = STATUS_EMPTY;
                    PageInfo emptyPage = new PageInfo();
                    emptyPage.lines = new ArrayList<>(1);
                    curPages.add(emptyPage);
                } else {
                    status = STATUS_NORMAL;
                }
                // The page count is stored on the chapter so getChapterPageCount can use it after
                // this chapter leaves memory.
                setChapterLineCount(index, curPages.size());
            } else {
                status = STATUS_LOADING;
            }
        } catch (Exception e) {
            e.printStackTrace();
            curPages = null;
            status = STATUS_ERROR;
        }
        notifyChapterChanged();
    }

    /**
     * Decodes in two passes: first bounds only, then with a power-of-two sample size chosen
     * against the view size. For example, a 2160x3840 image for a 1080x1920 view gets inSampleSize
     * 2. Display metrics stand in when the view is not laid out yet.
     */
    private Bitmap decodeBackgroundBitmap(int resId) {
        int targetWidth = pageView != null ? pageView.getWidth() : 0;
        int targetHeight = pageView != null ? pageView.getHeight() : 0;
        if (targetWidth <= 0 || targetHeight <= 0) {
            targetWidth = context.getResources().getDisplayMetrics().widthPixels;
            targetHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        targetWidth = Math.max(1, targetWidth);
        targetHeight = Math.max(1, targetHeight);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, bounds);
        int inSampleSize = calcSampleSize(bounds.outWidth, bounds.outHeight, targetWidth, targetHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        // RGB_565 stores two bytes per pixel, half of ARGB_8888; the background needs no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * 绘制当前页的背景
     */
    private void drawPageBackground(Bitmap bitmap, boolean isUpdate) {
        Canvas canvas = new Canvas(bitmap);
        int padding = DensityUtils.dpToPx(PAGE_PADDING_DP);
        if (!isUpdate) {
            // 绘制背景
            canvas.drawColor(bgColor);

            if (bgBitmap != null && !bgBitmap.isRecycled()) {
                drawBitmapCrop(canvas, bgBitmap);
            }
            if (!chapters.isEmpty()) {
                // fontMetrics.top is negative, so subtracting it pushes the baseline down far
                // enough for the tallest glyphs to clear the notch plus padding. For example,
                // notch 0, padding 36 px and top -40 give a baseline at 76.
                float tipTop = NotchHelper.getInstance().getNotchHeight() + padding - tipPaint.getFontMetrics().top;
                if (status == STATUS_NORMAL) {
                    if (currentPage != null) {
                        Log.i(TAG, "" + currentPage.title + "=" + currentPage.subtitle);
                        String title = currentPage.title != null ? currentPage.title : "";
                        // Long headings are cut to 23 characters plus "...", so a 30-character
                        // title shows its first 23 characters.
                        if (title.length() > 25) {
                            title = title.substring(0, 23) + "...";
                        }
                        tipPaint.setFakeBoldText(true);
                        canvas.drawText(title, marginLeft, tipTop, tipPaint);
                        tipPaint.setFakeBoldText(false);
                        // 右边：作者
                        if (!TextUtils.isEmpty(currentPage.subtitle)) {
                            float authorWidth = tipPaint.measureText(currentPage.subtitle);
                            Log.i(TAG, "tip==authorWidth\uff1a" + authorWidth);
                            // Right-aligned: the measured width is subtracted from the right edge,
                            // keeping the same margin as the left text.
                            canvas.drawText(currentPage.subtitle, viewWidth - authorWidth - marginLeft, tipTop, tipPaint);
                        }
                    }
                } else {
                    if (opened && chapterIndex < chapters.size()) {
                        tipPaint.setFakeBoldText(true);
                        canvas.drawText(chapters.get(chapterIndex).getHeading(), marginLeft, tipTop, tipPaint);
                        tipPaint.setFakeBoldText(false);
                    }
                }
            }
        } else {
            // 只重绘底部区域的背景
            footerPaint.setColor(bgColor);
            // Starts 2dp below the top of the bottom margin, so the footer text area is cleared
            // without touching the last line of content.
            canvas.drawRect(0, viewHeight - marginTop + DensityUtils.dpToPx(2), viewWidth, viewHeight, footerPaint);
        }
        drawPageNumber(canvas, padding);
    }

    /**
     * Returns the run of ASCII letters and digits around charIndex, for example "hello" for index
     * 2 of "hello world". Any other non-space character, such as a CJK character, is returned on
     * its own. Whitespace or an out-of-range index gives null.
     */
    private static String getWordAt(String line, int charIndex) {
        if (line == null || charIndex < 0 || charIndex >= line.length()) {
            return null;
        }
        char c = line.charAt(charIndex);
        if (Character.isWhitespace(c)) {
            return null;
        }
        if (isWordChar(c)) {
            int start = charIndex;
            while (start > 0 && isWordChar(line.charAt(start - 1))) {
                start--;
            }
            int end = charIndex + 1;
            while (end < line.length() && isWordChar(line.charAt(end))) {
                end++;
            }
            return line.substring(start, end);
        }
        return String.valueOf(c);
    }

    /**
     * Draws the page lines onto the content bitmap using the same spacing rules that paginate used
     * to fill the page. Any change here must be mirrored in forEachLine, or taps and highlights
     * drift away from the glyphs.
     */
    private void drawContent(Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        if (pageMode == PageMode.SCROLL) {
            canvas.drawColor(bgColor);
        }

        if (status != STATUS_NORMAL) {
            String tip = "";
            switch (status) {
                case STATUS_LOADING:
                    tip = "";
                    break;
                case STATUS_ERROR:
                    tip = "";
                    break;
                case STATUS_EMPTY:
                    tip = "";
                    break;
                case STATUS_PREPARING:
                    tip = "";
                    break;
                case STATUS_CANCELED:
                    tip = "";
                    break;
                case STATUS_NO_CHAPTERS:
                    tip = "";
                    break;
            }
            Paint.FontMetrics fontMetrics = contentPaint.getFontMetrics();
            // top minus bottom is negative, so pivotY falls below the middle by half the font
            // height. For example, with viewHeight 2000, top -40 and bottom 10, textHeight is -50
            // and the baseline is 1025.
            float textHeight = fontMetrics.top - fontMetrics.bottom;
            // 文字居中绘制
            float textWidth = contentPaint.measureText(tip);
            float pivotY = (viewHeight - textHeight) / 2;
            canvas.drawText(tip, (viewWidth - textWidth) / 2, pivotY, contentPaint);
            return;
        }
        if (currentPage == null || currentPage.lines == null) {
            return;
        }
        float top;
        // In scroll mode the bitmap holds only content, so the first baseline starts at the bitmap
        // top. Paged mode skips the notch and the top margin.
        if (pageMode == PageMode.SCROLL) {
            top = -contentPaint.getFontMetrics().top;
        } else {
            top = NotchHelper.getInstance().getNotchHeight() + marginTop - contentPaint.getFontMetrics().top;
        }

        // Each step is a paint size plus a spacing. The last title line advances by
        // titleParagraphHeight, which uses the content size, because the next line is body text.
        int textHeight = bodyLineSpacing + (int) contentPaint.getTextSize();
        int paragraphHeight = paragraphSpacing + (int) contentPaint.getTextSize();
        int titleTextHeight = titleLineSpacing + (int) titlePaint.getTextSize();
        int titleParagraphHeight = titleParagraphSpacing + (int) contentPaint.getTextSize();
        for (int i = 0; i < currentPage.titleLineCount; i++) {
            if (i >= currentPage.lines.size()) {
                break;
            }
            String titleLine = currentPage.lines.get(i);
            if (i == 0) {
                // The extra gap above the first title line matches the titleParagraphSpacing that
                // paginate subtracts before laying out the title.
                top += titleParagraphSpacing;
            }
            int titleX = (int) (viewWidth - TextDrawUtils.measureText(titleLine, titlePaint)) / 2;
            TextDrawUtils.drawText(canvas, titleLine, titleX, top, titlePaint);
            top += (i == currentPage.titleLineCount - 1) ? titleParagraphHeight : titleTextHeight;
        }
        // 开始绘制正文
        for (int i = currentPage.titleLineCount; i < currentPage.lines.size(); i++) {
            String line = currentPage.lines.get(i);
            // 小节标题前（非首行）增加段落间距
            if (isSectionTitle(line) && (currentPage.titleLineCount != 0 || i != 0)) {
                top += getParagraphHeight();
            }
            if (line.contains("")) {
                Log.i(TAG, "str===center==" + line);
                line = line.replace("", "");
                int lineX = (int) (viewWidth - TextDrawUtils.measureText(line, contentPaint)) / 2;
                TextDrawUtils.drawText(canvas, line, lineX, top, contentPaint);
            } else {
                TextDrawUtils.drawText(canvas, line, marginLeft, top, contentPaint);
            }
            // 只有\n的行不占高度
            if (!line.equals("\n")) {
                // Lines ending a paragraph advance by the paragraph height only when both indent
                // and compress are enabled; otherwise every line advances by the normal line
                // height.
                top += line.endsWith("\n") && shouldIndentParagraph() ? paragraphHeight : textHeight;
            }
        }
        drawUnderlines(canvas);
    }

    /**
     * Loads the following chapter's pages off the caller's thread into nextPages. Any earlier
     * preload is disposed first, so only one runs at a time. Errors are ignored and leave
     * nextPages null; moveToNextChapter then loads synchronously instead.
     */
    private void preloadNextChapter() {
        int nextIndex = chapterIndex + 1;
        if (nextIndex >= chapters.size() || !hasNextChapter() || !isChapterAvailable(chapters.get(nextIndex))) {
            return;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        Single.create(new SingleOnSubscribe<List<PageInfo>>() {
            @Override
            public void subscribe(SingleEmitter<List<PageInfo>> e) throws Exception {
                List<PageInfo> pages = loadChapterPages(nextIndex);
                e.onSuccess(pages);
            }

        }).compose(SchedulerUtils::applySchedulers).subscribe(new SingleObserver<List<PageInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadDisposable = d;
            }

            @Override
            public void onSuccess(List<PageInfo> pages) {
                // The user may have changed chapter while loading, so the result is kept only if
                // it is still the chapter right after the current one.
                if (nextIndex == chapterIndex + 1) {
                    nextPages = pages;
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Dashed underlines for provider-supplied ranges. The provider gets the whole chapter text on
     * every draw before it is asked for ranges in each line. Title lines, indent lines, section
     * titles and empty lines are skipped, as in handleHighlightClick, so what is drawn and what is
     * clickable agree.
     */
    private void drawUnderlines(Canvas canvas) {
        if (canvas == null || highlightProvider == null || !highlightProvider.isHighlightEnabled()
                || currentPage == null) {
            return;
        }
        HighlightProvider provider = highlightProvider;
        provider.setChapterText(getPageText(), currentPage.info);
        Paint underlinePaint = getUnderlinePaint();
        int highlightColor = provider.getHighlightColor();
        if (highlightColor != 0) {
            underlinePaint.setColor(highlightColor);
        }
        float density = context.getResources().getDisplayMetrics().density;
        forEachLine((lineIndex, lineText, paint, lineLeft, baseline, lineTop, lineBottom) -> {
            if (lineIndex < currentPage.titleLineCount || currentPage.isIndentAt(lineIndex)
                    || isSectionTitle(lineText) || TextUtils.isEmpty(lineText)) {
                return false;
            }
            List<HighlightRange> ranges = provider.findHighlights(lineText);
            if (ranges == null || ranges.isEmpty()) {
                return false;
            }
            // The underline sits 6dp below the baseline. At density 3 that is 18 px under the
            // text.
            float underlineY = baseline + density * 6.0F;
            for (int i = 0; i < ranges.size(); i++) {
                HighlightRange range = ranges.get(i);
                // Ranges are half-open character offsets into lineText. Ranges past the end,
                // negative or empty are dropped, so substring cannot throw.
                if (range == null || range.start < 0 || range.end > lineText.length()
                        || range.start >= range.end) {
                    continue;
                }
                float startX = lineLeft + TextDrawUtils.measureText(lineText.substring(0, range.start), paint);
                float endX = lineLeft + TextDrawUtils.measureText(lineText.substring(0, range.end), paint);
                if (endX > startX) {
                    canvas.drawLine(startX, underlineY, endX, underlineY, underlinePaint);
                }
            }
            return false;
        });
    }

    /**
     * The key is "record" plus the book id, matching saveRecord. A missing value gives null from
     * Gson, and a fresh record then starts at chapter 0.
     */
    private void loadRecord() {
        String collRecord = CacheManager.getInstance().getString("record" + book.get_id());
        bookRecord = new Gson().fromJson(collRecord, BookRecordBean.class);
        if (bookRecord == null) {
            bookRecord = new BookRecordBean();
        }
        lastChapterIndex = chapterIndex = bookRecord.getChapter();
    }

    /**
     * Left side: the page within the chapter, 1-based. Right side: the position within the whole
     * book. For example, with chapters of 10 and 12 pages before the current one, page index 4
     * shows 27 on the right.
     */
    private void drawPageNumber(Canvas canvas, int padding) {
        if (status != STATUS_NORMAL || currentPage == null || curPages == null || curPages.isEmpty()) {
            return;
        }
        float footerTop = viewHeight - tipPaint.getFontMetrics().bottom - padding;
        String chapterPageText = (currentPage.index + 1) + " / " + curPages.size();
        canvas.drawText(chapterPageText, marginLeft, footerTop, tipPaint);
        String totalPageText = getCurrentPagePosition() + " / " + getTotalPageCount();
        float totalPageWidth = tipPaint.measureText(totalPageText);
        float totalPageLeft = viewWidth - marginLeft - totalPageWidth;
        canvas.drawText(totalPageText, totalPageLeft, footerTop, tipPaint);
    }

    /**
     * Centre-crops the bitmap to the canvas aspect ratio, then scales it to fill. For example, a
     * 1500x2000 source on a 1080x1920 canvas is wider than the target, so it keeps width 1125
     * starting at x 187, at full height.
     */
    private static void drawBitmapCrop(Canvas canvas, Bitmap bitmap) {
        int bitmapW = bitmap.getWidth();
        int bitmapH = bitmap.getHeight();
        int viewW = canvas.getWidth();
        int viewH = canvas.getHeight();
        if (bitmapW <= 0 || bitmapH <= 0 || viewW <= 0 || viewH <= 0) {
            return;
        }
        Rect src;
        float scale = (float) viewW / viewH;
        float bitmapScale = (float) bitmapW / bitmapH;
        if (bitmapScale > scale) {
            int w = Math.max(1, Math.round(bitmapH * scale));
            int x = Math.max(0, (bitmapW - w) / 2);
            src = new Rect(x, 0, Math.min(bitmapW, x + w), bitmapH);
        } else {
            int h = Math.max(1, Math.round(bitmapW / scale));
            int y = Math.max(0, (bitmapH - h) / 2);
            src = new Rect(0, y, bitmapW, Math.min(bitmapH, y + h));
        }
        canvas.drawBitmap(bitmap, src, new Rect(0, 0, viewW, viewH), null);
    }

    /**
     * Finds the selection in page text as a half-open [start, end) range in three stages. First an
     * exact match. Then a match on both strings with ignorable characters stripped, mapped back to
     * original offsets. Finally, ever shorter prefixes of the stripped selection. Null or blank
     * input gives null.
     */
    private static int[] findMatchRange(String text, String selection) {
        String safeSelection = selection == null ? "" : selection.trim();
        if (text == null || text.length() == 0 || safeSelection.length() == 0) {
            return null;
        }
        int direct = text.indexOf(safeSelection);
        if (direct >= 0) {
            return new int[]{direct, direct + safeSelection.length()};
        }
        String normalizedText = stripIgnorableChars(text);
        String normalizedSelection = stripIgnorableChars(safeSelection);
        if (normalizedSelection.length() < 2 || normalizedText.length() < 2) {
            return null;
        }
        int index = normalizedText.indexOf(normalizedSelection);
        if (index >= 0) {
            return mapToOriginalRange(text, index, index + normalizedSelection.length());
        }
        // 找不到完整内容时，逐步缩短前缀再匹配
        int minLength = normalizedSelection.length() < 8
                ? normalizedSelection.length() : Math.max(8, normalizedSelection.length() * 2 / 3);
        for (int len = normalizedSelection.length() - 1; len >= minLength; len--) {
            String prefix = normalizedSelection.substring(0, len);
            index = normalizedText.indexOf(prefix);
            if (index >= 0) {
                return mapToOriginalRange(text, index, index + len);
            }
        }
        return null;
    }

    private void updateTtsRects() {
        if (pageView == null) {
            return;
        }
        if (TextUtils.isEmpty(ttsText)) {
            pageView.clearTtsRects();
            return;
        }
        pageView.setTtsRects(buildTtsRects(ttsText));
    }

    /**
     * Despite the field name, lineCount stores a page count here. It is at least 1, so a chapter
     * never counts as zero pages.
     */
    private void setChapterLineCount(int chapterIndex, int lineCount) {
        if (chapters == null || chapterIndex < 0 || chapterIndex >= chapters.size()) {
            return;
        }
        ChapterItem item = chapters.get(chapterIndex);
        if (item != null) {
            item.lineCount = Math.max(1, lineCount);
        }
    }

    /**
     * Prefers the stored title. Otherwise it converts the raw title with textConverter and stores
     * the result on the chapter, so the conversion runs only once per chapter.
     */
    private String getChapterTitle(ChapterItem chapterItem) {
        if (chapterItem == null) {
            return "";
        }
        if (!TextUtils.isEmpty(chapterItem.getTitle())) {
            return chapterItem.getTitle();
        }
        if (textConverter == null || TextUtils.isEmpty(chapterItem.getRawTitle())) {
            return "";
        }
        String title = textConverter.convert(chapterItem.getRawTitle());
        if (!TextUtils.isEmpty(title)) {
            chapterItem.setTitle(title);
            return title;
        }
        return "";
    }

    private int getParagraphHeight() {
        return paragraphSpacing + (int) contentPaint.getTextSize();
    }

    /**
     * Each successful lookup also tells the listener the page index, so fetching a page is treated
     * as showing it.
     */
    private PageInfo getPage(int index) {
        if (curPages == null || index < 0 || index >= curPages.size()) {
            return null;
        }

        if (pageListener != null) {
            pageListener.onPageIndexChanged(index);
        }

        return curPages.get(index);
    }

    private PageInfo getNextPage() {
        if (currentPage == null || curPages == null) {
            return null;
        }

        int pos = currentPage.index + 1;
        if (pos >= curPages.size()) {
            return null;
        }

        if (pageListener != null) {
            pageListener.onPageIndexChanged(pos);
        }

        return curPages.get(pos);
    }

    /**
     * Every call site reaches this only when curPages was just confirmed non-null, after a
     * successful chapter move or a cached swap.
     */
    private PageInfo getLastPage() {
        int pos = curPages.size() - 1;
        if (pos >= curPages.size()) {
            return null;
        }

        if (pageListener != null) {
            pageListener.onPageIndexChanged(pos);
        }

        return curPages.get(pos);
    }

    private PageInfo getPrevPage() {
        if (currentPage == null || curPages == null) {
            return null;
        }

        int pos = currentPage.index - 1;
        if (pos < 0) {
            return null;
        }

        if (pos >= curPages.size()) {
            return null;
        }

        if (pageListener != null) {
            pageListener.onPageIndexChanged(pos);
        }

        return curPages.get(pos);
    }

    // 获取内容显示的高度
    private int getContentHeight() {
        // The notch height is taken out of the page budget because paged drawing starts below the
        // notch.
        return textHeight - NotchHelper.getInstance().getNotchHeight();
    }

    private boolean hasNextChapter() {
        return chapterIndex + 1 < chapters.size();
    }

    private boolean hasPrevChapter() {
        return chapterIndex - 1 >= 0;
    }

    private void initConfig() {
        readerConfig = ReaderConfig.getInstance();
        pageMode = readerConfig.getPageMode();
        pageStyle = readerConfig.getPageStyle();

        // For example, 15dp at density 3 is 45 px; with a layout scale of 1.2 the margin is 54 px.
        marginLeft = (int) (DensityUtils.dpToPx(DEFAULT_MARGIN_HORIZONTAL_DP) * readerConfig.getLayoutScale());
        marginTop = (int) (DensityUtils.dpToPx(DEFAULT_MARGIN_VERTICAL_DP) * readerConfig.getLayoutScale());
        applyTextSize(readerConfig.getTextSize());
    }

    /**
     * Derives every spacing from the size. For example, textSize 48 with a 12 px title extra gives
     * titleSize 60. At scale factor 1.0 that yields body spacing 32, title spacing 30, paragraph
     * spacing 48 and title paragraph spacing 60.
     */
    private void applyTextSize(int textSize) {
        this.textSize = textSize;
        this.titleSize = textSize + DensityUtils.sp2px(DEFAULT_TITLE_EXTRA_SP);
        bodyLineSpacing = (int) (this.textSize * 2 / 3.0F * readerConfig.getTextScaleFactor());
        titleLineSpacing = (int) (titleSize / 2.0F * readerConfig.getTextScaleFactor());
        paragraphSpacing = this.textSize;
        titleParagraphSpacing = titleSize;
    }

    private void initPageView() {
        pageView.setPageMode(pageMode);
        pageView.setBgColor(bgColor);
    }

    /**
     * Paints are created before setNightMode and setBackground, because those apply colours to the
     * paints and call the view. Until then textColor and bgColor are still 0.
     */
    private void initPaints() {
        tipPaint = new Paint();
        tipPaint.setColor(textColor);
        tipPaint.setTextAlign(Paint.Align.LEFT);
        tipPaint.setTextSize(DensityUtils.sp2px(DEFAULT_HEADER_TEXT_SIZE_SP));
        tipPaint.setAntiAlias(true);
        tipPaint.setSubpixelText(true);

        contentPaint = new TextPaint();
        contentPaint.setColor(textColor);
        contentPaint.setTextSize(textSize);
        contentPaint.setAntiAlias(true);
        // With toLetterSpacingEm, a setting of 3.0 becomes 0.25 em and 0.5 or less becomes 0.
        contentPaint.setLetterSpacing(toLetterSpacingEm(readerConfig.getLetterSpacing()));

        titlePaint = new TextPaint();
        titlePaint.setColor(textColor);
        titlePaint.setTextSize(titleSize);
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        titlePaint.setAntiAlias(true);

        Typeface typeface = loadTypeface();
        contentPaint.setTypeface(typeface);
        applyTitleTypeface(typeface);

        footerPaint = new Paint();
        footerPaint.setColor(bgColor);

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);

        setNightMode(readerConfig.isNightMode());
        setBackground(readerConfig.getBackground());
    }

    // 当前章节没有原始标题而下一章有时，该章不计入页数
    private boolean isTitleLine(int index) {
        if (chapters == null || index < 0 || index >= chapters.size()) {
            return false;
        }
        ChapterItem current = chapters.get(index);
        if (current == null || !TextUtils.isEmpty(current.getRawTitle())) {
            return false;
        }
        int next = index + 1;
        if (next >= chapters.size()) {
            return false;
        }
        ChapterItem nextItem = chapters.get(next);
        return nextItem != null && !TextUtils.isEmpty(nextItem.getRawTitle());
    }

    /**
     * Created lazily and reused. The stroke is at least 1 px and the dashes are 4dp on, 3dp off.
     * drawUnderlines overrides the colour whenever the provider returns a non-zero one.
     */
    private Paint getUnderlinePaint() {
        if (underlinePaint == null) {
            float density = context.getResources().getDisplayMetrics().density;
            underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            underlinePaint.setStyle(Paint.Style.STROKE);
            underlinePaint.setStrokeWidth(Math.max(1f, density));
            underlinePaint.setPathEffect(
                    new DashPathEffect(new float[]{4 * density, 3 * density}, 0));
            underlinePaint.setColor(0xFF8B8B8B);
        }
        return underlinePaint;
    }

    /**
     * Pushes both colours into every paint and the view. footerPaint takes the background colour
     * because it repaints the footer strip. A full redraw is then requested.
     */
    private void applyColors(int textColor, int bgColor) {
        this.textColor = textColor;
        this.bgColor = bgColor;
        tipPaint.setColor(textColor);
        titlePaint.setColor(this.textColor);
        contentPaint.setColor(this.textColor);
        footerPaint.setColor(this.bgColor);
        if (pageView != null) {
            pageView.setBgColor(this.bgColor);
            pageView.prepareTurn(false);
        }
    }

    /**
     * A null page or null lines counts as blank. Otherwise the page is blank only if every line is
     * empty after the listed removals, including spaces. paginate drops such pages.
     */
    private boolean isBlankPage(PageInfo page) {
        if (page == null || page.lines == null) {
            return true;
        }
        for (String line : page.lines) {
            if (!TextUtils.isEmpty(line.replaceAll("", "")
                    .replaceAll("", "")
                    .replaceAll("", "")
                    .replaceAll(" ", ""))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for a bold variant of the chosen face. When the font has no real bold style, fake bold
     * is switched on so titles still look heavier.
     */
    private void applyTitleTypeface(Typeface typeface) {
        if (typeface == null) {
            titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
            titlePaint.setFakeBoldText(true);
            return;
        }
        Typeface boldTypeface = Typeface.create(typeface, Typeface.BOLD);
        titlePaint.setTypeface(boldTypeface);
        boolean needFakeBold = boldTypeface.getStyle() != Typeface.BOLD;
        titlePaint.setFakeBoldText(needFakeBold);
    }

    /**
     * Letters are limited to ASCII, but Character.isDigit also accepts digits from other scripts.
     */
    private static boolean isWordChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
                || Character.isDigit(c);
    }

    /**
     * Sums the page counts of all earlier chapters, then adds the 1-based index within the current
     * chapter. With no current page it points at the first page after the earlier chapters.
     */
    private int getCurrentPagePosition() {
        int position = 0;
        if (chapters != null) {
            int chapterCount = Math.min(chapterIndex, chapters.size());
            for (int i = 0; i < chapterCount; i++) {
                position += getChapterPageCount(i);
            }
        }
        if (currentPage == null) {
            return position + 1;
        }
        return position + currentPage.index + 1;
    }

    /**
     * Compares the trimmed title against a fixed set of strings; null or empty titles give false.
     */
    static boolean isSpecialChapterTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        String trimTitle = title.trim();
        return "".equalsIgnoreCase(trimTitle)
                || "".equalsIgnoreCase(trimTitle)
                || "".equalsIgnoreCase(trimTitle)
                || "".equalsIgnoreCase(trimTitle)
                || "".equals(trimTitle)
                || "".equals(trimTitle)
                || "".equals(trimTitle)
                || "".equals(trimTitle);
    }

    /**
     * With chapters known it sums every chapter's count and returns at least 1; otherwise it falls
     * back to the loaded chapter's page count, then to 1.
     */
    private int getTotalPageCount() {
        if (chapters != null && !chapters.isEmpty()) {
            int total = 0;
            for (int index = 0; index < chapters.size(); index++) {
                total += getChapterPageCount(index);
            }
            return Math.max(1, total);
        }
        if (curPages != null) {
            return curPages.size();
        }
        return 1;
    }

    // 以【】包围的行视为小节标题
    private static boolean isSectionTitle(String text) {
        if (text == null) {
            return false;
        }
        String trimmed = text.replace("", "").replaceAll("", "");
        // At least three characters are required, so a pair of brackets alone is not a title;
        // "【注】" qualifies.
        return trimmed.length() >= 3 && trimmed.charAt(0) == '\u3010' && trimmed
                .charAt(trimmed.length() - 1) == '\u3011';
    }

    /**
     * Finds where ttsText sits on the current page. It concatenates the drawn line texts, noting
     * each line's starting offset, and matches the spoken text against that. The match is trimmed
     * of whitespace and widened to include opening quotes before it and closing punctuation after
     * it. It is then cut into one rectangle per line it crosses.
     */
    private List<RectF> buildTtsRects(String selectionContent) {
        List<RectF> rects = new ArrayList<>();
        List<TextLine> lines = new ArrayList<>();
        StringBuilder pageText = new StringBuilder();
        forEachLine((lineIndex, lineText, paint, lineLeft, baseline, lineTop, lineBottom) -> {
            lines.add(new TextLine(pageText.length(), lineText, paint, lineLeft, baseline));
            pageText.append(lineText);
            return false;
        });
        int[] range = findMatchRange(pageText.toString(), selectionContent);
        if (range == null) {
            return rects;
        }
        int start = range[0];
        int end = range[1];
        String text = pageText.toString();
        // 去掉首尾空白，并把前引号和后标点包含进来
        while (start < end && isSpaceChar(text.charAt(start))) {
            start++;
        }
        while (end > start && isSpaceChar(text.charAt(end - 1))) {
            end--;
        }
        while (start > 0 && isOpeningQuote(text.charAt(start - 1))) {
            start--;
        }
        while (end < text.length() && isClosingPunct(text.charAt(end))) {
            end++;
        }
        if (start >= end) {
            return rects;
        }
        for (int i = 0; i < lines.size(); i++) {
            TextLine line = lines.get(i);
            int lineStart = line.startIndex;
            int lineEnd = lineStart + line.text.length();
            int selectionStart = Math.max(start, lineStart);
            int selectionEnd = Math.min(end, lineEnd);
            if (selectionStart >= selectionEnd) {
                continue;
            }
            int startInLine = selectionStart - lineStart;
            int endInLine = selectionEnd - lineStart;
            float left = line.x + TextDrawUtils.measureText(line.text.substring(0, startInLine),
                    line.paint);
            float right = line.x + TextDrawUtils.measureText(line.text.substring(0, endInLine),
                    line.paint);
            if (right <= left) {
                continue;
            }
            Paint.FontMetrics metrics = line.paint.getFontMetrics();
            // Vertical padding is 8% of the text size but at least 1 px; for 48 px text that is
            // 3.84 px above and below.
            float padding = Math.max(1f, line.paint.getTextSize() * 0.08f);
            float top = line.baseline + metrics.ascent - padding;
            float bottom = line.baseline + metrics.descent + padding;
            // If the metrics give no height, the rectangle falls back to one text size above the
            // baseline.
            if (bottom <= top) {
                top = line.baseline - line.paint.getTextSize() - padding;
                bottom = line.baseline + padding;
            }
            rects.add(new RectF(left, top, right, bottom));
        }
        return rects;
    }

    /**
     * An ERROR status is reset to LOADING here as a side effect, so a turn after a failure retries
     * loading instead of being blocked.
     */
    private boolean canTurnPage() {
        if (!opened) {
            return false;
        }

        if (status == STATUS_CANCELED || status == STATUS_PREPARING) {
            return false;
        }

        if (status == STATUS_ERROR) {
            status = STATUS_LOADING;
        }

        return true;
    }

    static boolean isBlankTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return false;
        }
        String trim = title.trim();
        return "".equalsIgnoreCase(trim) || "".equals(trim);
    }

    /**
     * Undoes a forward chapter turn using cached pages. The chapter indexes are swapped back and
     * the caches shift one step back. The listener hears about the chapter before getLastPage
     * reports the page index.
     */
    private void switchToPrevCache() {
        int tmp = lastChapterIndex;
        lastChapterIndex = chapterIndex;
        chapterIndex = tmp;
        nextPages = curPages;
        curPages = prevPages;
        prevPages = null;
        notifyChapterChanged();
        currentPage = getLastPage();
        lastPage = null;
    }

    private static boolean isOpeningQuote(char c) {
        return c == '\u201C' || c == '\u2018' || c == '"' || c == '\'' || c == '\uFF08'
                || c == '(' || c == '\u300A' || c == '[';
    }

    /**
     * The forward counterpart of switchToPrevCache: indexes swap and the current chapter opens at
     * page 0 from nextPages.
     */
    private void switchToNextCache() {
        int tmp = lastChapterIndex;
        lastChapterIndex = chapterIndex;
        chapterIndex = tmp;
        prevPages = curPages;
        curPages = nextPages;
        nextPages = null;
        notifyChapterChanged();
        currentPage = getPage(0);
        lastPage = null;
    }

    /**
     * Wider than a plain space check: it also accepts the non-breaking space and the ideographic
     * space used in CJK text.
     */
    private static boolean isSpaceChar(char c) {
        return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\u00A0'
                || c == '\u3000';
    }

    /**
     * Paragraph spacing applies only when both the indent and compress settings are on; paginate
     * and drawing both ask this method.
     */
    private boolean shouldIndentParagraph() {
        return readerConfig.isIndentEnabled() && readerConfig.isCompressEnabled();
    }

    private void notifyChapterChanged() {
        if (pageListener != null) {
            pageListener.onChapterIndexChanged(chapterIndex);
            int size = curPages != null ? curPages.size() : 0;
            pageListener.onPageCountChanged(size);
        }
    }

    /**
     * Characters skipped when matching TTS text against page text: whitespace, ASCII digits and
     * several brackets, quotes and punctuation marks. The two strings can then match even when one
     * drops or changes these.
     */
    private static boolean isIgnorableChar(char c) {
        if (Character.isWhitespace(c)) {
            return true;
        }
        if (c == '\n' || c == '\r') {
            return true;
        }
        if (c >= '0' && c <= '9') {
            return true;
        }
        if (c == '[' || c == ']') {
            return true;
        }
        if (c == '\u300a' || c == '\u300b') {
            return true;
        }
        if (c == '\uFF0A' || c == '\uFF03' || c == '#') {
            return true;
        }
        if (c == '\uFF1B' || c == '\uFF0C' || c == '\u3001' || c == '\u2026') {
            return true;
        }
        if (c == ';' || c == ',' || c == ':' || c == '\uFF1A') {
            return true;
        }
        if (c == '\u201C' || c == '\u201D' || c == '"' || c == '\'') {
            return true;
        }
        if (c == '\uFF08' || c == '\uFF09' || c == '(' || c == ')') {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string rather than null or throwing for a bad index. The text returned is
     * what forEachLine measures, so hit testing and selection use it too.
     */
    private String getLineText(int lineIndex) {
        if (currentPage == null || currentPage.lines == null || lineIndex < 0
                || lineIndex >= currentPage.lines.size()) {
            return "";
        }
        String line = currentPage.lines.get(lineIndex);
        if (line == null) {
            return "";
        }
        return line.contains("") ? line.replace("", "") : line;
    }

    private static boolean isClosingPunct(char c) {
        return c == '\u3002' || c == '\uFF01' || c == '\uFF1F' || c == '\uFF1B'
                || c == '\uFF0C' || c == '\u3001' || c == '\u2026'
                || c == '!' || c == '?' || c == ';' || c == ','
                || c == '.' || c == ':' || c == '\uFF1A'
                || c == '\u201D' || c == '\u2019' || c == '"' || c == '\''
                || c == '\uFF09' || c == ')' || c == '\u300B' || c == ']';
    }

    // 按绘制时的布局依次遍历当前页的每一行
    private void forEachLine(LineVisitor visitor) {
        // Each line's band runs from baseline plus ascent to the next baseline plus ascent, so
        // bands tile the page without gaps. For example, baseline 200, ascent -45 and an advance
        // of 80 give the band 155 to 235; the next band starts at 235.
        if (status != STATUS_NORMAL) {
            return;
        }
        PageInfo page = currentPage;
        if (page == null || page.lines == null) {
            return;
        }
        float offset;
        if (pageMode == PageMode.SCROLL) {
            offset = -contentPaint.getFontMetrics().top;
        } else {
            offset = NotchHelper.getInstance().getNotchHeight() + marginTop - contentPaint.getFontMetrics().top;
        }

        int contentLineSpace = bodyLineSpacing + (int) contentPaint.getTextSize();
        int contentParagraphSpace = paragraphSpacing + (int) contentPaint.getTextSize();
        int titleLineSpace = titleLineSpacing + (int) titlePaint.getTextSize();
        int titleParagraphSpace = titleParagraphSpacing + (int) contentPaint.getTextSize();

        for (int i = 0; i < page.titleLineCount && i < page.lines.size(); i++) {
            String titleLine = getLineText(i);
            if (i == 0) {
                offset += titleParagraphSpacing;
            }
            float baseline = offset;
            float bottom = baseline + ((i == page.titleLineCount - 1) ? titleParagraphSpace : titleLineSpace);
            float ascent = titlePaint.getFontMetrics().ascent;
            offset = bottom;
            int titleX = (int) (viewWidth - TextDrawUtils.measureText(titleLine, titlePaint)) / 2;
            if (visitor.onLine(i, titleLine, titlePaint, titleX, baseline, baseline + ascent, bottom + ascent)) {
                return;
            }
        }

        for (int i = page.titleLineCount; i < page.lines.size(); i++) {
            String rawLine = page.lines.get(i);
            String lineText = getLineText(i);
            boolean isTitle = isSectionTitle(rawLine != null ? rawLine : lineText);
            if (isTitle && (page.titleLineCount != 0 || i != 0)) {
                offset += getParagraphHeight();
            }
            boolean isCenter = rawLine != null && rawLine.contains("");
            // A line holding only a newline is still visited but does not move the offset,
            // matching drawContent.
            boolean paragraphBreak = "\n".equals(rawLine) || "\n".equals(lineText);
            float lineHeight = !paragraphBreak && rawLine != null && rawLine.endsWith("\n") && shouldIndentParagraph()
                    ? contentParagraphSpace : contentLineSpace;
            float ascent = contentPaint.getFontMetrics().ascent;
            float lineTop = offset + ascent;
            float bottom = offset + lineHeight;
            float lineBottom = bottom + ascent;
            int lineX = isCenter
                    ? (int) (viewWidth - TextDrawUtils.measureText(lineText, contentPaint)) / 2
                    : marginLeft;
            if (visitor.onLine(i, lineText, contentPaint, lineX, offset, lineTop, lineBottom)) {
                return;
            }
            if (!paragraphBreak) {
                offset = bottom;
            }
        }
    }

    /**
     * Checked in order: chapters flagged by isTitleLine count 0. The loaded chapter uses its live
     * page list. Others use their stored count, or 1 before they were ever paginated.
     */
    private int getChapterPageCount(int index) {
        if (isTitleLine(index)) {
            return 0;
        }
        if (index == chapterIndex && curPages != null && !curPages.isEmpty()) {
            return curPages.size();
        }
        if (chapters == null || index < 0 || index >= chapters.size()) {
            return 1;
        }
        ChapterItem item = chapters.get(index);
        if (item != null && item.lineCount > 0) {
            return item.lineCount;
        }
        return 1;
    }

    /**
     * 将章节数据，解析成页面列表
     */
    private List<PageInfo> loadChapterPages(int chapterIndex) throws Exception {
        if (chapterIndex >= chapters.size()) {
            return null;
        }
        ChapterItem chapterItem = chapters.get(chapterIndex);
        if (!isChapterAvailable(chapterItem)) {
            return null;
        }
        List<PageInfo> pages = paginate(chapterItem, openChapterReader(chapterItem));
        if (chapterItem != null && pages != null) {
            chapterItem.lineCount = Math.max(1, pages.size());
        }
        return pages;
    }

    /**
     * Walks the characters, adding each one's width until x falls inside. For example, with 20 px
     * characters starting at 45, x 90 lands in the third (85 to 105) and returns 2. Points left of
     * the line give 0, and points past its end give the last index.
     */
    private static int getCharIndexAt(Paint paint, String text, int startX, int x) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        if (x <= startX) {
            return 0;
        }
        float currentX = startX;
        for (int i = 0; i < text.length(); i++) {
            float w = paint.measureText(text, i, i + 1);
            if (x >= currentX && x <= currentX + w) {
                return i;
            }
            currentX += w;
        }
        return text.length() - 1;
    }

    /**
     * Builds the pages for one chapter. The first pass lays out the heading with the title paint,
     * and each later pass reads one line from the reader. rHeight is the height left on the page:
     * each line subtracts its paint size and then its spacing. When rHeight would drop to zero or
     * below, the collected lines become a page and the budget resets. The reader is always closed
     * in finally, and read errors return the pages built so far.
     */
    private List<PageInfo> paginate(ChapterItem chapterItem, BufferedReader br) {
        List<PageInfo> pages = new ArrayList<>();
        // 每一页的行
        List<String> lines = new ArrayList<>();
        List<Boolean> indentFlags = new ArrayList<>();
        int rHeight = getContentHeight();
        String paragraph = chapterItem.getHeading(); // 标题
        String chapterTitle = getChapterTitle(chapterItem);
        boolean blankTitle = isBlankTitle(chapterTitle);
        boolean specialTitle = isSpecialChapterTitle(chapterTitle);
        try {
            boolean showTitle = true; // 是否展示标题
            boolean contentStart = false; // 是否已出现小节标题
            int titleLinesCount = 0;
            while (true) {
                if (!showTitle) {
                    paragraph = br.readLine();
                    if (paragraph == null) {
                        // At end of input, the leftover lines become the final page unless they
                        // are blank.
                        if (lines.size() != 0) {
                            PageInfo page = new PageInfo();
                            page.index = pages.size();
                            page.title = TextFormatUtils.format(chapterItem.getHeading(), context);
                            page.subtitle = chapterItem.getSourceId();
                            page.info = chapterItem.extra;
                            page.lines = new ArrayList<>(lines);
                            page.indentFlags = new ArrayList<>(indentFlags);
                            page.titleLineCount = titleLinesCount;
                            if (!isBlankPage(page)) {
                                pages.add(page);
                            }
                            lines.clear();
                            indentFlags.clear();
                        }
                        return pages;
                    }
                }
                paragraph = TextFormatUtils.format(paragraph, context);
                if (!showTitle) {
                    paragraph = paragraph.replaceAll("", "");
                    String trimmed = paragraph.replace("", "");

                    if (trimmed.isEmpty()) {
                        continue;
                    }

                    boolean explicitCenter = paragraph.contains("");

                    // A section title reserves one paragraph height, matching the gap drawContent
                    // adds above it, and marks the start of content for indent flags.
                    if (isSectionTitle(trimmed)) {
                        rHeight -= getParagraphHeight();
                        paragraph = trimmed + "\n";
                        contentStart = true;
                    } else if (!contentStart && (blankTitle || !specialTitle && explicitCenter)) {
                        paragraph = trimmed + "";
                    } else if (!specialTitle && !readerConfig.isIndentEnabled()) {
                        paragraph = trimmed + "\n";
                    } else {
                        paragraph = TextFormatUtils.indentText("  " + trimmed + "\n");
                    }
                } else {
                    // 添加标题
                    rHeight -= titleParagraphSpacing;
                }
                while (paragraph.length() > 0) {
                    float lineTextSize = showTitle ? titlePaint.getTextSize() : contentPaint.getTextSize();
                    rHeight = (int) (rHeight - lineTextSize);
                    // 当前页放不下时，生成新的一页
                    if (rHeight <= 0) {
                        PageInfo page = new PageInfo();
                        page.index = pages.size();
                        page.title = TextFormatUtils.format(chapterItem.getHeading(), context);
                        page.subtitle = chapterItem.getSourceId();
                        page.info = chapterItem.extra;
                        page.lines = new ArrayList<>(lines);
                        page.indentFlags = new ArrayList<>(indentFlags);
                        page.titleLineCount = titleLinesCount;
                        if (!isBlankPage(page)) {
                            // Blank pages are dropped. page.index comes from pages.size(), so the
                            // indexes stay contiguous even when a page is skipped.
                            pages.add(page);
                        }
                        lines.clear();
                        indentFlags.clear();
                        rHeight = getContentHeight();
                        titleLinesCount = 0;
                        continue;
                    }
                    int measureCount;
                    if (showTitle) {
                        measureCount = titlePaint
                                .breakText(paragraph, true, textWidth, null);
                    } else {
                        measureCount = contentPaint
                                .breakText(paragraph, true, textWidth, null);
                    }
                    String subStr = paragraph.substring(0, measureCount);
                    // A leftover lone newline is not stored as a line, since drawing gives such
                    // lines no height.
                    if (!subStr.equals("\n")) {
                        lines.add(subStr);
                        // Records for each line whether it is body text after the first section
                        // title.
                        indentFlags.add(!showTitle && contentStart);
                        if (showTitle) {
                            titleLinesCount++;
                            rHeight -= titleLineSpacing;
                        } else {
                            rHeight -= bodyLineSpacing;
                        }
                    }
                    paragraph = paragraph.substring(measureCount);
                }
                // 增加段落的间距
                if (!showTitle && lines.size() != 0 && shouldIndentParagraph()) {
                    rHeight = rHeight - paragraphSpacing + bodyLineSpacing;
                }
                if (showTitle) {
                    rHeight -= titleParagraphSpacing;
                    showTitle = false;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return pages;
        } catch (IOException e) {
            e.printStackTrace();
            return pages;
        } finally {
            IoUtils.closeQuietly(br);
        }
    }

    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    // 把忽略字符后的下标映射回原文本的下标
    private static int[] mapToOriginalRange(String text, int startIndex, int endIndex) {
        int logical = 0;
        int start = -1;
        int end = text.length();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isIgnorableChar(c)) {
                continue;
            }
            if (logical == startIndex) {
                start = i;
            }
            logical++;
            if (logical == endIndex) {
                end = i + 1;
                break;
            }
        }
        if (start < 0 || end <= start) {
            return null;
        }
        return new int[]{start, end};
    }

    private static String stripIgnorableChars(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (isIgnorableChar(c)) {
                continue;
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private Typeface loadDefaultTypeface() {
        try {
            return Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Doubles the sample size while both halved dimensions still meet the target. For example,
     * 4320x7680 against 1080x1920 gives 4.
     */
    private static int calcSampleSize(int width, int height, int targetWidth, int targetHeight) {
        int inSampleSize = 1;
        while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
            width /= 2;
            height /= 2;
            inSampleSize *= 2;
        }
        return Math.max(1, inSampleSize);
    }

    /**
     * 章节数据是否存在
     */
    boolean loadCurrentChapter() {
        loadChapter(chapterIndex);
        preloadNextChapter();
        return curPages != null;
    }

    /**
     * Callers check hasNextChapter first. Preloaded pages are reused when available; otherwise the
     * chapter loads synchronously. The chapter after it is then preloaded either way.
     */
    boolean moveToNextChapter() {
        lastChapterIndex = chapterIndex;
        chapterIndex = chapterIndex + 1;
        prevPages = curPages;

        if (nextPages != null) {
            curPages = nextPages;
            nextPages = null;
            status = STATUS_NORMAL;
            setChapterLineCount(chapterIndex, curPages.size());
            notifyChapterChanged();
        } else {
            loadChapter(chapterIndex);
        }
        preloadNextChapter();
        return curPages != null;
    }

    /**
     * Reuses cached previous pages when present. Unlike the forward move, nothing earlier is
     * preloaded.
     */
    boolean moveToPrevChapter() {
        lastChapterIndex = chapterIndex;
        chapterIndex = chapterIndex - 1;
        nextPages = curPages;

        if (prevPages != null) {
            curPages = prevPages;
            prevPages = null;
            status = STATUS_NORMAL;
            notifyChapterChanged();
        } else {
            loadChapter(chapterIndex);
        }
        return curPages != null;
    }

    /**
     * 绘制页面
     */
    void drawPage(Bitmap bitmap, boolean isUpdate) {
        if (bitmap == null) {
            return;
        }
        Bitmap nextBitmap = pageView.getBgBitmap();
        drawPageBackground(nextBitmap, isUpdate);
        if (!isUpdate) {
            drawContent(bitmap);
        }
        pageView.invalidate();
        updateTtsRects();
    }

    /**
     * Recomputes the text area. Before the saved record is restored it only redraws, and reruns
     * initPages if that was already requested. Afterwards it repaginates the current chapter for
     * the new size and stays on the same page index if that still exists.
     */
    void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        textWidth = viewWidth - marginLeft * 2;
        textHeight = viewHeight - marginTop * 2;
        pageView.setPageMode(pageMode);

        if (!recordRestored) {
            pageView.prepareTurn(false);

            if (!firstLoad) {
                initPages();
            }
            return;
        }

        if (status == STATUS_NORMAL) {
            if (currentPage != null) {
                loadChapter(chapterIndex);
                PageInfo newPage = getPage(currentPage.index);
                if (newPage != null) {
                    currentPage = newPage;
                }
            }
        }
        pageView.prepareTurn(false);
    }

    /**
     * Turns back within the chapter when possible; otherwise it opens the last page of the
     * previous chapter. lastPage is kept so a cancelled turn can be reverted. A failed chapter
     * load shows an empty placeholder page.
     */
    boolean prevPage() {
        if (!canTurnPage()) {
            return false;
        }

        if (status == STATUS_NORMAL) {
            PageInfo prevPage = getPrevPage();
            if (prevPage != null) {
                lastPage = currentPage;
                currentPage = prevPage;
                pageView.commitTurn();
                return true;
            }
        }

        if (!hasPrevChapter()) {
            return false;
        }

        lastPage = currentPage;
        if (moveToPrevChapter()) {
            currentPage = getLastPage();
        } else {
            currentPage = new PageInfo();
        }
        pageView.commitTurn();
        return true;
    }

    public void refreshPage() {
        if (pageView != null) {
            pageView.prepareTurn(false);
        }
    }

    public List<ChapterItem> getChapters() {
        return chapters;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public CollBookBean getBook() {
        return book;
    }

    /**
     * Stores the chapter and the page index under the key loadRecord reads; nothing is saved while
     * the chapter list is empty.
     */
    public void saveRecord() {
        Log.i(TAG, "saveRecord");
        if (chapters.isEmpty()) {
            return;
        }
        bookRecord.setBookId(book.get_id());
        bookRecord.setChapter(chapterIndex);
        if (currentPage != null) {
            bookRecord.setPagePos(currentPage.index);
        } else {
            bookRecord.setPagePos(0);
        }
        Log.i(TAG, "mBookRecord:" + bookRecord);
        String collRecord = new Gson().toJson(bookRecord);
        CacheManager.getInstance().putString("record" + book.get_id(), collRecord);
    }

    /**
     * Concatenates every page of the loaded chapter, not just the visible one. A newline is forced
     * after each page's last title line so the title never runs into the body. This is the text
     * handed to the highlight provider.
     */
    public String getPageText() {
        StringBuilder sb = new StringBuilder();
        if (curPages != null) {
            try {
                for (PageInfo p : curPages) {
                    if (p != null && p.lines != null) {
                        for (int i = 0; i < p.lines.size(); i++) {
                            String line = p.lines.get(i);
                            if (line != null) {
                                sb.append(line);
                                if (i == p.titleLineCount - 1) {
                                    if (!line.endsWith("\n")) {
                                        sb.append('\n');
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Both ends are inclusive character positions ordered by sort key. Each visited line between
     * them yields one rectangle spanning the selected characters, from ascent to descent around
     * the baseline.
     */
    public List<RectF> getSelectionRects(TextPosition start, TextPosition end) {
        List<RectF> rects = new ArrayList<>();
        if (start == null || end == null) {
            return rects;
        }
        TextPosition first =
                start.getSortKey() <= end.getSortKey() ? start : end;
        TextPosition last =
                start.getSortKey() <= end.getSortKey() ? end : start;
        forEachLine((lineIndex, lineText, paint, lineLeft, baseline, lineTop, lineBottom) -> {
            if (lineIndex < first.lineIndex || lineIndex > last.lineIndex || lineText.length() == 0) {
                return false;
            }
            int charStart = lineIndex == first.lineIndex ? first.charIndex : 0;
            int charEnd = lineIndex == last.lineIndex ? last.charIndex + 1 : lineText.length();
            charStart = Math.max(0, charStart);
            charEnd = Math.min(lineText.length(), charEnd);
            if (charEnd <= charStart) {
                return false;
            }
            float left =
                    lineLeft + TextDrawUtils.measureText(lineText.substring(0, charStart), paint);
            float right =
                    lineLeft + TextDrawUtils.measureText(lineText.substring(0, charEnd), paint);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float top = baseline + metrics.ascent;
            float bottom = baseline + metrics.descent;
            if (bottom <= top) {
                top = lineTop;
                bottom = Math.min(lineBottom, lineTop + paint.getTextSize());
            }
            rects.add(new RectF(left, top, right, bottom));
            return false;
        });
        return rects;
    }

    public PageInfo getCurrentPage() {
        return currentPage;
    }

    public void setHighlightProvider(HighlightProvider provider) {
        this.highlightProvider = provider;
    }

    public int getMarginTop() {
        return marginTop;
    }

    /** Spacing between characters: 0.5 (none) to 3.0 (a quarter of a character). */
    public void setLetterSpacing(float spacing) {
        readerConfig.setLetterSpacing(spacing);
        contentPaint.setLetterSpacing(toLetterSpacingEm(spacing));
        // Re-running setTextSize repaginates, because letter spacing changes how many characters
        // fit on a line.
        setTextSize(textSize);
    }

    private static float toLetterSpacingEm(float spacing) {
        return Math.max(0f, spacing - 0.5f) / 10f;
    }

    /** Line spacing: 1.0 to 3.0 times the base spacing. */
    public void setLineSpacing(float spacing) {
        setTextScaleFactor(spacing);
    }

    public void setTextScaleFactor(float factor) {
        // The factor is clamped to 1 to 3 and scales the body and title line spacings in
        // applyTextSize; 5 becomes 3.
        readerConfig.setTextScaleFactor(Math.min(3f, Math.max(1f, factor)));
        setTextSize(textSize);
    }

    public void setMargins(int marginHorizontal, int marginVertical) {
        this.marginLeft = marginHorizontal;
        this.marginTop = marginVertical;
        // Before the view is measured only the margins are stored; setViewSize computes the text
        // area later.
        if (viewWidth > 0) {
            this.textWidth = viewWidth - marginLeft * 2;
            this.textHeight = viewHeight - marginTop * 2;
        }
        if (pageMode == PageMode.SCROLL) {
            pageView.setPageMode(PageMode.SCROLL);
        }
        setTextSize(textSize);
    }

    public int getCurrentPageIndex() {
        if (currentPage != null) {
            return currentPage.index;
        }
        return 0;
    }

    public void setTextSizeScale(float scale) {
        // The scale is clamped to 0.5 to 3 and also rescales the default margins. For example,
        // scale 2 at density 3 gives 90 px side and 240 px top margins.
        float clampedScale = Math.min(3f, Math.max(0.5f, scale));
        readerConfig.setTextSizeScale(clampedScale);
        this.marginLeft = (int) (DensityUtils.dpToPx(DEFAULT_MARGIN_HORIZONTAL_DP) * clampedScale);
        this.marginTop = (int) (DensityUtils.dpToPx(DEFAULT_MARGIN_VERTICAL_DP) * clampedScale);
        if (viewWidth > 0) {
            this.textWidth = viewWidth - marginLeft * 2;
            this.textHeight = viewHeight - marginTop * 2;
        }
        if (pageMode == PageMode.SCROLL) {
            pageView.setPageMode(PageMode.SCROLL);
        }
        setTextSize(textSize);
    }

    /** Battery level (0-100) from the system; the page footer is drawn again. */
    public void setBatteryLevel(int level) {
        batteryLevel = level;
        updateTime();
    }

    /** Draws the page footer again (a minute passed or the battery changed). */
    public void updateTime() {
        // Skipped while a turn animation runs; it passes true where most other callers pass false.
        if (pageView != null && !pageView.isAnimationRunning()) {
            pageView.prepareTurn(true);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Night mode applies the NIGHT style without overwriting the stored day style, so turning it
     * off restores either the custom colours or that style.
     */
    public void setNightMode(boolean isNight) {
        readerConfig.setNightMode(isNight);
        nightMode = isNight;

        if (isNight) {
            bgPaint.setColor(Color.WHITE);
            setPageStyle(PageStyle.NIGHT);
        } else {
            bgPaint.setColor(Color.BLACK);
            if (readerConfig.isCustomColorEnabled()) {
                applyColors(readerConfig.getTextColor(), readerConfig.getBgColor());
            } else {
                setPageStyle(pageStyle);
            }
        }
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
        // A listener attached after opening gets the chapter list at once; listener must then be
        // non-null.
        if (opened) {
            listener.onChaptersReady(chapters);
        }
    }

    public void setCustomColors(int bgColor, int textColor) {
        // OR-ing in 0xff000000 forces full opacity; 0x00FF0000 becomes 0xFFFF0000. In night mode
        // the colours are only saved, for use when day mode returns.
        int background = bgColor | 0xff000000;
        int text = textColor | 0xff000000;
        readerConfig.setCustomColors(background, text);
        if (nightMode) {
            return;
        }
        applyColors(text, background);
    }

    public void setPageMode(PageMode pageMode) {
        this.pageMode = pageMode;
        pageView.setPageMode(pageMode);
        readerConfig.setPageMode(this.pageMode);
        // 重置页面
        pageView.prepareTurn(false);
    }

    /**
     * Finds the first highlight range whose line band contains y and whose measured span contains
     * x, using the same skips as drawUnderlines. Returning true from the visitor stops the scan.
     * The one-element array carries the result out of the lambda.
     */
    public boolean handleHighlightClick(float x, float y) {
        if (highlightProvider == null || !highlightProvider.isHighlightEnabled() || currentPage == null) {
            return false;
        }
        highlightProvider.setChapterText(getPageText(), currentPage.info);
        HighlightRange[] found = {null};
        forEachLine((lineIndex, lineText, paint, lineLeft, baseline, lineTop, lineBottom) -> {
            if (y < lineTop || y > lineBottom) {
                return false;
            }
            if (lineIndex < currentPage.titleLineCount || currentPage.isIndentAt(lineIndex)
                    || isSectionTitle(lineText) || TextUtils.isEmpty(lineText)) {
                return false;
            }
            List<HighlightRange> ranges = highlightProvider.findHighlights(lineText);
            if (ranges == null) {
                return false;
            }
            for (int i = 0; i < ranges.size(); i++) {
                HighlightRange range = ranges.get(i);
                if (range == null || range.start < 0 || range.end > lineText.length()
                        || range.start >= range.end) {
                    continue;
                }
                float startX = TextDrawUtils.measureText(lineText.substring(0, range.start), paint) + lineLeft;
                float endX = TextDrawUtils.measureText(lineText.substring(0, range.end), paint) + lineLeft;
                if (x >= startX && x <= endX) {
                    found[0] = range;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            return false;
        }
        highlightProvider.onHighlightClick(context, found[0]);
        return true;
    }

    /**
     * 设置页面样式
     */
    public void setPageStyle(PageStyle pageStyle) {
        // NIGHT is never stored as the chosen style. In night mode a day style is saved but not
        // applied.
        if (pageStyle != PageStyle.NIGHT) {
            this.pageStyle = pageStyle;
            readerConfig.setPageStyle(pageStyle);
        }
        if (nightMode && pageStyle != PageStyle.NIGHT) {
            return;
        }
        applyColors(ContextCompat.getColor(context, pageStyle.getTextColorRes()),
                ContextCompat.getColor(context, pageStyle.getBgColorRes()));
    }

    public void setBackground(int backgroundIndex) {
        readerConfig.setBackground(backgroundIndex);

        int resId = 0;
        // The old bitmap is recycled before a new one is decoded, so two full-screen images are
        // not held at once.
        if (bgBitmap != null) {
            if (!bgBitmap.isRecycled()) {
                bgBitmap.recycle();
                bgBitmap = null;
            }
        }
        if (backgroundIndex >= 0) {
            String pbgpath[] = {"poetry_bg_t1w", "poetry_bg_t2w", "poetry_bg_t3w", "poetry_bg_t4w", "poetry_bg_t5w", "poetry_bg_t6w", "poetry_bg_t7w", "poetry_bg_t8w", "poetry_bg_t9w", "poetry_bg_t10w", "poetry_bg_t11w", "poetry_bg_t12w"};
            // Negative or out-of-range indexes leave resId 0, so only the background colour is
            // drawn.
            if (backgroundIndex < pbgpath.length) {
                resId = context.getResources().getIdentifier(pbgpath[backgroundIndex], "drawable", context.getPackageName());
            }
        }
        if (resId != 0) {
            bgBitmap = decodeBackgroundBitmap(resId);
        }
        pageView.prepareTurn(false);
    }

    /**
     * The argument is ignored; the font comes from the preference again, then the chapter is
     * repaginated.
     */
    public void reloadTypeface(String noUse) {
        Typeface typeface = loadTypeface();
        contentPaint.setTypeface(typeface);
        applyTitleTypeface(typeface);
        setTextSize(textSize);
    }

    /**
     * Applies a size and repaginates. The stored size stays as given, while the painted sizes may
     * be reduced. Cached neighbour chapters and any pending preload are discarded because they
     * were laid out for the old size. If the chapter gets shorter, the page index is clamped: page
     * 9 of 10 becomes 7 when only 8 pages remain.
     */
    public void setTextSize(int textSize) {
        applyTextSize(textSize);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String fontFile = preferences.getString("reader_font", "");
        int contentSize = this.textSize;
        int textTitleSize = titleSize;
        if ("".equals(fontFile)) { // 思源宋体中文-调整下
            Log.i(TAG, "setUpTextParams is Siyuan");
            contentSize -= 3;
            textTitleSize -= 3;
        }
        contentPaint.setTextSize(contentSize);
        titlePaint.setTextSize(textTitleSize);
        readerConfig.setTextSize(this.textSize);

        prevPages = null;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        nextPages = null;
        if (opened && status == STATUS_NORMAL && currentPage != null && curPages != null && !curPages.isEmpty()) {
            loadChapter(chapterIndex);
            if (currentPage.index >= curPages.size()) {
                currentPage.index = Math.max(0, curPages.size() - 1);
            }
            PageInfo newPage = curPages.get(currentPage.index);
            if (newPage != null) {
                currentPage = newPage;
            }
        }
        // 重置页面
        pageView.prepareTurn(false);
    }

    /**
     * The band test is half-open, so a y exactly on a boundary belongs to the lower line. Null
     * means the point hit no non-empty line.
     */
    public TextPosition getCharAt(int x, int y) {
        final TextPosition[] out = new TextPosition[1];
        forEachLine((lineIndex, lineText, paint, lineLeft, baseline, lineTop, lineBottom) -> {
            if (y < lineTop || y >= lineBottom) {
                return false;
            }
            if (lineText.length() == 0) {
                return false;
            }
            int charIndex = getCharIndexAt(paint, lineText, (int) lineLeft, x);
            out[0] = new TextPosition(lineIndex, charIndex);
            return true;
        });
        return out[0];
    }

    /**
     * Changes only the header and footer paint; the body layout is untouched, so no repagination
     * is needed.
     */
    public void setTitleTextSize(int textSize) {
        tipPaint.setTextSize(textSize);
        pageView.prepareTurn(false);
    }

    public String getWordAtPoint(int x, int y) {
        TextPosition position = getCharAt(x, y);
        if (position == null) {
            return null;
        }
        String line = getLineText(position.lineIndex);
        return getWordAt(line, position.charIndex);
    }

    /**
     * Null is treated as empty, which clears the rectangles; repeating the same text does nothing.
     */
    public void setTtsText(String text) {
        if (text == null) {
            text = "";
        }
        if (text.equals(ttsText)) {
            return;
        }
        ttsText = text;
        updateTtsRects();
    }

    public void setTextConverter(TextConverter converter) {
        this.textConverter = converter;
    }

    /**
     * 跳转到下一章
     */
    public boolean openNextChapter() {
        if (!hasNextChapter()) {
            return false;
        }

        if (moveToNextChapter()) {
            currentPage = getPage(0);
        } else {
            currentPage = new PageInfo();
        }
        pageView.prepareTurn(false);
        return true;
    }

    /**
     * 跳转到上一章
     */
    public boolean openPrevChapter() {
        if (!hasPrevChapter()) {
            return false;
        }

        if (moveToPrevChapter()) {
            currentPage = getPage(0);
        } else {
            currentPage = new PageInfo();
        }
        pageView.prepareTurn(false);
        return true;
    }

    public boolean isRecordRestored() {
        return recordRestored;
    }

    /**
     * 打开指定章节
     */
    public void jumpToChapter(int pos) {
        chapterIndex = pos;
        prevPages = null;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        nextPages = null;
        initPages();
    }

    public void refresh() {
        setTextSize(textSize);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public boolean isPageViewReady() {
        return pageView.nextPage();
    }

    /**
     * 跳转到当前章节的指定页
     */
    public boolean jumpToPage(int position) {
        if (!opened) {
            return false;
        }
        if (curPages == null || curPages.isEmpty()) {
            return false;
        }

        int target = Math.max(0, Math.min(position, curPages.size() - 1));
        PageInfo targetPage = getPage(target);
        if (targetPage == null || pageView == null) {
            return false;
        }
        currentPage = targetPage;
        pageView.prepareTurn(false);
        return true;
    }

    public boolean isPageViewAnimating() {
        return pageView.prevPage();
    }

    /**
     * Joins the selected characters across lines, inclusive at both ends, and trims the result. A
     * single-character selection returns the whole word under it when getWordAt finds one. Null
     * means nothing but whitespace was selected.
     */
    public String getSelectedText(TextPosition start, TextPosition end) {
        if (start == null || end == null || currentPage == null || currentPage.lines == null) {
            return null;
        }
        TextPosition first = start.getSortKey() <= end.getSortKey() ? start : end;
        TextPosition last = start.getSortKey() <= end.getSortKey() ? end : start;
        StringBuilder builder = new StringBuilder();
        for (int lineIndex = first.lineIndex; lineIndex <= last.lineIndex && lineIndex < currentPage.lines.size(); lineIndex++) {
            String line = getLineText(lineIndex);
            if (line.length() == 0) {
                continue;
            }
            int charStart = lineIndex == first.lineIndex ? first.charIndex : 0;
            int charEnd = lineIndex == last.lineIndex ? last.charIndex + 1 : line.length();
            if (charStart < 0) {
                charStart = 0;
            }
            if (charEnd > line.length()) {
                charEnd = line.length();
            }
            if (charEnd > charStart) {
                builder.append(line, charStart, charEnd);
            }
        }
        String text = builder.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        // 只选中一个字符时返回该位置的整个单词
        if (first.lineIndex == last.lineIndex && first.charIndex == last.charIndex) {
            String word = getWordAt(getLineText(first.lineIndex), first.charIndex);
            if (word != null) {
                return word;
            }
        }
        return text;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void onPageDisplayed() {
    }

    public void showError() {
        status = STATUS_ERROR;
        pageView.prepareTurn(false);
    }

    public void clearTtsText() {
        ttsText = "";
        if (pageView != null) {
            pageView.clearTtsRects();
        }
    }

    /**
     * Mirror of prevPage: turns forward within the chapter, otherwise opens page 0 of the next
     * chapter.
     */
    boolean nextPage() {
        if (!canTurnPage()) {
            return false;
        }

        if (status == STATUS_NORMAL) {
            PageInfo nextPage = getNextPage();
            if (nextPage != null) {
                lastPage = currentPage;
                currentPage = nextPage;
                pageView.commitTurn();
                return true;
            }
        }

        if (!hasNextChapter()) {
            return false;
        }

        lastPage = currentPage;
        if (moveToNextChapter()) {
            currentPage = curPages.get(0);
        } else {
            currentPage = new PageInfo();
        }
        pageView.commitTurn();
        return true;
    }

    /**
     * Stops the preload and releases the lists and view. The loader is not meant to be used after
     * this call.
     */
    public void destroy() {
        opened = false;
        destroyed = true;
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        clearList(chapters);
        clearList(curPages);
        clearList(nextPages);
        chapters = null;
        curPages = null;
        nextPages = null;
        pageView = null;
        currentPage = null;
    }

    /**
     * Loads content only when the view has a size, the loader is opened and chapters exist; each
     * early exit still redraws with a matching status. The first successful load opens the saved
     * page, clamped to the last page. Later loads open page 0.
     */
    public void initPages() {
        firstLoad = false;
        if (!pageView.isSizeReady()) {
            return;
        }
        if (!opened) {
            status = STATUS_LOADING;
            pageView.prepareTurn(false);
            return;
        }
        if (chapters.isEmpty()) {
            status = STATUS_NO_CHAPTERS;
            pageView.prepareTurn(false);
            return;
        }
        if (loadCurrentChapter()) {
            if (!recordRestored) {
                int pos = bookRecord.getPagePos();
                if (pos >= curPages.size()) {
                    pos = curPages.size() - 1;
                }
                lastPage = getPage(pos);
                currentPage = lastPage;
                recordRestored = true;
            } else {
                currentPage = getPage(0);
            }
        } else {
            currentPage = new PageInfo();
        }
        pageView.prepareTurn(false);
    }

    // 恢复到翻页之前的页面
    void adjustCurrentPage() {
        if (currentPage == null) {
            return;
        }
        int pageIndex = currentPage.index;
        if (pageIndex == 0 && chapterIndex > lastChapterIndex) {
            if (prevPages != null) {
                switchToPrevCache();
                return;
            }

            // go to last chapter's last page directly
            if (moveToPrevChapter()) {
                currentPage = getLastPage();
            } else {
                currentPage = new PageInfo();
            }
            return;
        }

        if (curPages != null && (pageIndex != curPages.size() - 1 || chapterIndex >= lastChapterIndex)) {
            currentPage = lastPage;
            return;
        }

        if (nextPages != null) {
            switchToNextCache();
            return;
        }

        if (moveToNextChapter()) {
            currentPage = curPages.get(0);
        } else {
            currentPage = new PageInfo();
        }
    }

    /**
     * Subclasses fill chapters here; initPages shows STATUS_NO_CHAPTERS while the list stays
     * empty.
     */
    public abstract void initChapterList();

    /**
     * The returned reader is consumed and closed by paginate.
     */
    protected abstract BufferedReader openChapterReader(ChapterItem chapterItem) throws Exception;

    /**
     * Returning false makes loading yield null, so the chapter shows as loading and is not
     * preloaded.
     */
    protected abstract boolean isChapterAvailable(ChapterItem chapterItem);

    public interface TextConverter {
        String convert(String chapterTitle);
    }

    /**
     * setChapterText is called right before findHighlights on every draw and click. The ranges
     * returned are character offsets into the single line passed in.
     */
    public interface HighlightProvider {
        void onHighlightClick(Context context, HighlightRange range);

        int getHighlightColor();

        void setChapterText(String chapterText, String pageInfo);

        List<HighlightRange> findHighlights(String text);

        boolean isHighlightEnabled();
    }

    /**
     * Callbacks run on whatever thread changes the loader state; onPageIndexChanged fires on every
     * successful page lookup.
     */
    public interface PageListener {
        void onPageIndexChanged(int index);

        void onChapterListChanged(List<ChapterItem> chapters);

        void onChapterIndexChanged(int chapterIndex);

        void onChaptersReady(List<ChapterItem> chapters);

        void onPageCountChanged(int count);
    }

    private interface LineVisitor {
        /**
         * Return true to stop iteration.
         */
        boolean onLine(int lineIndex, String lineText, Paint paint, float lineLeft, float baseline,
                       float lineTop, float lineBottom);
    }

    /**
     * One line of the page in buildTtsRects: startIndex is where its text begins in the
     * concatenated page text, and x and baseline are where it was drawn.
     */
    private static final class TextLine {
        final int startIndex;
        final String text;
        final Paint paint;
        final float x;
        final float baseline;

        TextLine(int startIndex, String text, Paint paint, float x, float baseline) {
            this.startIndex = startIndex;
            this.text = text;
            this.paint = paint;
            this.x = x;
            this.baseline = baseline;
        }
    }

    /**
     * start and end form a half-open character range within a line; invalid ranges are skipped
     * when drawing and clicking.
     */
    public static final class HighlightRange {
        public final int start;
        public final int end;
        public final String label;
        public final CharSequence summary;
        public final List<String> paragraphs;

        public HighlightRange(int start, int end, String label, CharSequence summary,
                              List<String> paragraphs) {
            this.start = start;
            this.end = end;
            this.label = label;
            this.summary = summary;
            this.paragraphs = paragraphs;
        }
    }

    public static final class TextPosition {
        public final int lineIndex;
        public final int charIndex;

        public TextPosition(int lineIndex, int charIndex) {
            this.lineIndex = lineIndex;
            this.charIndex = charIndex;
        }

        public int getSortKey() {
            return lineIndex * 100000 + charIndex;
        }
    }
}
