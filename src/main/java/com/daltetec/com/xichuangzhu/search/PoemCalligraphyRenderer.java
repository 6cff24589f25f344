/*
 * Draws a poem onto a white bitmap as a grid of square glyph cells. Each line becomes a row, or a
 * column starting from the right edge for VERTICAL_RTL. render first loads every distinct selected
 * glyph image through Glide, blocking until each finishes. It then sizes the canvas from the
 * longest line, the line count, the padding and a footer band. Each token is drawn as its image or
 * as serif fallback text, followed by a style tab at the top left and a dynasty/author stack at
 * the bottom left. Style, dynasty and author come from a majority vote over the picks.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.search.CalligraphyPreviewHelper.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

final class PoemCalligraphyRenderer {
    /**
     * All sizes are in dp and are multiplied by display density at render time, so the bitmap's
     * pixel size depends on the device.
     */
    private static final float GLYPH_SIDE_DP = 96f;
    private static final float LINE_GAP_DP = 28f;
    private static final float CHAR_GAP_DP = 12f;
    private static final float PADDING_DP = 40f;
    private static final float STYLE_TAB_FONT_DP = 12f;
    private static final float AUTHOR_FONT_DP = 13f;
    private static final float OTHER_FONT_DP = 28f;

    private PoemCalligraphyRenderer() {
    }

    /**
     * Blocks on image loading, so it must run off the main thread. Null or empty lines yield a
     * canvas with a single blank cell.
     */
    static Bitmap render(Context context,
                         List<PoemCalligraphyModels.Line> lines,
                         Map<String, PoemCalligraphyModels.GlyphPick> userPicks,
                         PoemCalligraphyModels.Layout layout) {
        float density = context.getResources().getDisplayMetrics().density;
        float glyphSize = GLYPH_SIDE_DP * density;
        float lineGap = LINE_GAP_DP * density;
        float charGap = CHAR_GAP_DP * density;
        float padding = PADDING_DP * density;
        float excerptAuthorFontPx = AUTHOR_FONT_DP * density;

        // Images load before any drawing so every cell can be filled in one pass. URLs that fail
        // to load simply have no entry in the map.
        Map<String, Bitmap> images = downloadImages(context, userPicks);
        if (lines == null || lines.isEmpty()) {
            lines = CollectionsSingleton.emptyLine();
        }

        // Starts at 1 so that lines without tokens still size the grid to at least one cell.
        int maxTokens = 1;
        for (PoemCalligraphyModels.Line line : lines) {
            maxTokens = Math.max(maxTokens, line.tokens.size());
        }
        int lineCount = Math.max(1, lines.size());
        float contentWidth;
        float contentHeight;
        // Example at density 2 (glyph 192, lineGap 56, charGap 24) with 2 lines and at most 5
        // tokens: width = 2*192+56 = 440 and height = 5*192+4*24 = 1056.
        if (layout == PoemCalligraphyModels.Layout.VERTICAL_RTL) {
            contentWidth = lineCount * glyphSize + Math.max(0, lineCount - 1) * lineGap;
            contentHeight = maxTokens * glyphSize + Math.max(0, maxTokens - 1) * charGap;
        } else {
            contentWidth = maxTokens * glyphSize + Math.max(0, maxTokens - 1) * charGap;
            contentHeight = lineCount * glyphSize + Math.max(0, lineCount - 1) * lineGap;
        }

        Attribution attr = calligraphyAttribution(userPicks);
        float excerptBand = excerptFooterHeight(attr, excerptAuthorFontPx, density);
        // Continuing the example: padding is 80, so width = max(440+160, 440) = 600. The 220dp
        // floor keeps room for the tab and footer when lines are short.
        int bitmapWidth = Math.round(Math.max(contentWidth + padding * 2, 220f * density));
        // The footer band is added below the glyphs, never beside them.
        int bitmapHeight = Math.round(contentHeight + padding * 2 + excerptBand);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xE6000000);
        paint.setTextSize(OTHER_FONT_DP * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.SERIF);

        Paint fallbackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fallbackPaint.setColor(0xE6000000);
        // Fallback text is 72% of the cell side, so a character without an image still fills its
        // cell about as much as an image would.
        fallbackPaint.setTextSize(glyphSize * 0.72f);
        fallbackPaint.setTextAlign(Paint.Align.CENTER);
        fallbackPaint.setTypeface(Typeface.SERIF);

        if (layout == PoemCalligraphyModels.Layout.VERTICAL_RTL) {
            for (int col = 0; col < lines.size(); col++) {
                List<PoemCalligraphyModels.Token> tokens = lines.get(col).tokens;
                // With the example's width 600, column 0 starts at 600-80-192 = 328 and column 1
                // at 328-248 = 80, which is the left padding.
                float left = bitmapWidth - padding - glyphSize - col * (glyphSize + lineGap);
                for (int row = 0; row < tokens.size(); row++) {
                    float top = padding + row * (glyphSize + charGap);
                    drawToken(canvas, tokens.get(row), left, top, glyphSize, userPicks, images, paint, fallbackPaint);
                }
            }
        } else {
            for (int row = 0; row < lines.size(); row++) {
                List<PoemCalligraphyModels.Token> tokens = lines.get(row).tokens;
                float top = padding + row * (glyphSize + lineGap);
                for (int col = 0; col < tokens.size(); col++) {
                    float left = padding + col * (glyphSize + charGap);
                    drawToken(canvas, tokens.get(col), left, top, glyphSize, userPicks, images, paint, fallbackPaint);
                }
            }
        }
        // Drawn after the glyphs, so it sits on top of anything below it.
        drawStyleTab(canvas, bitmapWidth, bitmapHeight, attr.style, padding, STYLE_TAB_FONT_DP * density, density);
        drawExcerptFooter(canvas, bitmapWidth, bitmapHeight, attr, padding, excerptAuthorFontPx, density);
        return bitmap;
    }

    private static final class CollectionsSingleton {
        /**
         * Returns a new mutable list holding one Line with no tokens, used in place of null or
         * empty input.
         */
        static List<PoemCalligraphyModels.Line> emptyLine() {
            List<PoemCalligraphyModels.Line> list = new ArrayList<>();
            list.add(new PoemCalligraphyModels.Line(new ArrayList<>()));
            return list;
        }
    }

    /**
     * Returns the key with the highest count. On a tie, the first key reached in HashMap iteration
     * order wins, because the comparison is strict. An empty map gives null.
     */
    private static String maxKey(Map<String, Integer> m) {
        String best = null;
        int n = 0;
        for (Map.Entry<String, Integer> e : m.entrySet()) {
            if (e.getValue() > n) {
                n = e.getValue();
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * Trims the key, and skips null, empty and whitespace-only values so they never win the vote.
     */
    private static void bump(Map<String, Integer> m, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        String k = key.trim();
        if (k.isEmpty()) {
            return;
        }
        Integer c = m.get(k);
        m.put(k, c == null ? 1 : c + 1);
    }

    private static final class Attribution {
        String style;
        String dynasty;
        String author;
    }

    /**
     * Each map entry votes once, so a character that appears several times in the poem counts
     * once. Missing picks and picks with no selected item are skipped.
     */
    private static Attribution calligraphyAttribution(Map<String, PoemCalligraphyModels.GlyphPick> picks) {
        Map<String, Integer> styles = new HashMap<>();
        Map<String, Integer> dynasties = new HashMap<>();
        Map<String, Integer> authors = new HashMap<>();
        if (picks != null) {
            for (PoemCalligraphyModels.GlyphPick pick : picks.values()) {
                if (pick == null || pick.missing) {
                    continue;
                }
                Item item = pick.selected();
                if (item == null) {
                    continue;
                }
                bump(styles, item.style);
                bump(dynasties, item.dynasty);
                bump(authors, item.author);
            }
        }
        Attribution attr = new Attribution();
        attr.style = maxKey(styles);
        attr.dynasty = maxKey(dynasties);
        attr.author = maxKey(authors);
        return attr;
    }

    /**
     * 书体名：左上角竖排标签，宽 22dp；高度随内容。
     */
    private static void drawStyleTab(Canvas canvas, int width, int height, String style,
                                     float padding, float fontSize, float density) {
        if (TextUtils.isEmpty(style)) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setColor(0xE6404040);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.SERIF);
        // Each character advances by the font size plus 3dp. At density 2 with a 24px font, a
        // two-character style takes 2*30 = 60px, and the box is 60+28 = 88px tall.
        float charGapTab = fontSize + 3f * density;
        float totalColH = style.length() * charGapTab;
        float boxW = 22f * density;
        // The tab starts at 0.45 of the padding, 18dp with the default padding. Adding its 22dp
        // width ends it exactly at the 40dp content edge.
        float left = padding * 0.45f;
        float top = left;
        float boxH = totalColH + 14f * density;
        RectF box = new RectF(left, top, left + boxW, top + boxH);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(0xFFF5F5F5);
        canvas.drawRoundRect(box, 6f * density, 6f * density, fill);
        // The same Paint is reused to draw a 1dp border over the filled box.
        fill.setStyle(Paint.Style.STROKE);
        fill.setStrokeWidth(1f * density);
        fill.setColor(0xFFD1D1D1);
        canvas.drawRoundRect(box, 6f * density, 6f * density, fill);
        float y = box.top + 7f * density;
        for (int i = 0; i < style.length(); i++) {
            String ch = String.valueOf(style.charAt(i));
            // Font ascent is negative, so subtracting it puts the top of the character at y.
            float baseline = y - paint.getFontMetrics().ascent;
            canvas.drawText(ch, box.centerX(), baseline, paint);
            y += charGapTab;
        }
    }

    /**
     * Must match drawExcerptFooter: the same per-character step and the same 6dp gap. At density 2
     * with a 26px font, a one-character dynasty and a two-character author give 3*30+12+32 =
     * 134px.
     */
    private static float excerptFooterHeight(Attribution attr, float excerptAuthorFontPx, float density) {
        String dy = attr.dynasty == null ? "" : attr.dynasty;
        String au = attr.author == null ? "" : attr.author;
        float capBetween = (!dy.isEmpty() && !au.isEmpty()) ? 6f * density : 0f;
        float marginBot = 16f * density;
        float charGap = excerptAuthorFontPx + 2f * density;
        float stackH = (dy.length() + au.length()) * charGap + capBetween + marginBot;
        // The band is never shorter than 48dp, even when there is no attribution.
        return Math.max(48f * density, stackH);
    }


    /**
     * 左下角竖排：作者在下，朝代在上。
     */
    private static void drawExcerptFooter(Canvas canvas, int width, int height, Attribution attr,
                                         float padding, float excerptAuthorFontPx, float density) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(excerptAuthorFontPx);
        paint.setColor(0xE6737373);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.SERIF);
        float lineH = excerptAuthorFontPx + 2f * density;
        // With default values the column spans 22dp to 39dp, which keeps it inside the left
        // padding.
        float colLeft = padding * 0.55f;
        float colW = Math.max(16f * density, excerptAuthorFontPx + 4f * density);
        float yBottom = height - padding * 0.45f;
        String au = attr.author == null ? "" : attr.author;
        String dy = attr.dynasty == null ? "" : attr.dynasty;
        if (!au.isEmpty()) {
            // The author is drawn lowest. The returned y is the top of the author's first
            // character, so the dynasty stacks above it after the 6dp gap.
            yBottom = drawVerticalText(canvas, au, yBottom, colLeft, colW, lineH, paint);
            if (!dy.isEmpty()) {
                yBottom -= 6f * density;
            }
        }
        if (!dy.isEmpty()) {
            drawVerticalText(canvas, dy, yBottom, colLeft, colW, lineH, paint);
        }
    }

    /**
     * 自底向上逐字；colLeft 为该字框左边，colW 为字框宽度（居中绘制）。
     *
     * @return 下一字的 yBottom（再向上）
     */
    private static float drawVerticalText(Canvas canvas, String s, float yBottom, float colLeft,
                                          float colW, float lineH, Paint paint) {
        float y = yBottom;
        // Characters are placed from the last one upward, so the string still reads top to bottom.
        for (int i = s.length() - 1; i >= 0; i--) {
            String ch = String.valueOf(s.charAt(i));
            // This is the top of the character's cell; subtracting ascent below turns it into a
            // baseline.
            float baseline = y - lineH;
            float cx = colLeft + colW / 2f;
            canvas.drawText(ch, cx, baseline - paint.getFontMetrics().ascent, paint);
            y -= lineH;
        }
        return y;
    }

    private static void drawToken(Canvas canvas, PoemCalligraphyModels.Token token, float left, float top,
                                  float glyphSize, Map<String, PoemCalligraphyModels.GlyphPick> userPicks,
                                  Map<String, Bitmap> images, Paint textPaint, Paint fallbackPaint) {
        RectF dst = new RectF(left, top, left + glyphSize, top + glyphSize);
        // Non-Han tokens are always drawn as text at the 28dp size and never use an image.
        if (!token.han) {
            drawCenteredText(canvas, token.text, dst, textPaint);
            return;
        }
        // Picks are keyed by token text, so every occurrence of a character shares one pick and
        // one image.
        PoemCalligraphyModels.GlyphPick pick = userPicks == null ? null : userPicks.get(token.text);
        Item selected = pick == null ? null : pick.selected();
        Bitmap bitmap = selected != null && !TextUtils.isEmpty(selected.imageUrl)
                ? images.get(selected.imageUrl)
                : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // A null source rect draws the whole bitmap stretched to the square cell, so the
            // aspect ratio is not kept.
            canvas.drawBitmap(bitmap, null, dst, null);
        } else {
            drawCenteredText(canvas, token.text, dst, fallbackPaint);
        }
    }

    private static void drawCenteredText(Canvas canvas, String text, RectF dst, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // This centers the glyph's ascent-to-descent box on the cell. With ascent -30 and descent
        // 8, the baseline lands at centerY+11.
        float baseline = dst.centerY() - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(text, dst.centerX(), baseline, paint);
    }

    private static Map<String, Bitmap> downloadImages(Context context,
                                                      Map<String, PoemCalligraphyModels.GlyphPick> userPicks) {
        Map<String, Bitmap> bitmaps = new HashMap<>();
        if (userPicks == null) {
            return bitmaps;
        }
        List<String> urls = new ArrayList<>();
        for (PoemCalligraphyModels.GlyphPick pick : userPicks.values()) {
            Item selected = pick == null ? null : pick.selected();
            // Duplicate URLs are removed and first-seen order is kept. Unlike the vote, missing
            // picks are not skipped here.
            if (selected != null && !TextUtils.isEmpty(selected.imageUrl) && !urls.contains(selected.imageUrl)) {
                urls.add(selected.imageUrl);
            }
        }
        for (String url : urls) {
            // A load that fails with ExecutionException is skipped, and that cell falls back to
            // text.
            try {
                // The application context keeps the request independent of the calling screen.
                // get() blocks until the bitmap is ready.
                Bitmap bitmap = Glide.with(context.getApplicationContext())
                        .asBitmap()
                        .load(url)
                        .submit()
                        .get();
                if (bitmap != null) {
                    bitmaps.put(url, bitmap);
                }
            } catch (ExecutionException ignored) {
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops the remaining loads; the images loaded so
                // far are still returned.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return bitmaps;
    }
}
