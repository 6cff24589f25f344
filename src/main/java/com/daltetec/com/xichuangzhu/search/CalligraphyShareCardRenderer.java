/*
 * Draws a share card into a new bitmap: a black canvas with a white rounded square holding the
 * source image, fitted and centred. Below it come a bold centred title from style and one centred
 * line per caption line, with the logo before the last line, and a small footer at the bottom
 * right. All sizes are design units multiplied by SCALE through designToPx, giving a 1080 by 1500
 * pixel output. shareCaption builds the newline-separated caption that render splits with
 * splitCaption.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 书法图片分享：离屏绘制图卡（图 + 风格 / 朝代 · 作者 + logo + 落款）。
 * <p>
 * 设计基准为 {@link #CANVAS_W}×{@link #CANVAS_H}，导出按 {@link #SCALE} 倍清晰度渲染。
 * 圆角方形图区 + 下方文案。
 */
public final class CalligraphyShareCardRenderer {

    /** 设计画布宽 */
    private static final int CANVAS_W = 360;
    /** 设计画布高 */
    private static final int CANVAS_H = 500;
    /** 导出倍率 */
    private static final int SCALE = 3;

    private CalligraphyShareCardRenderer() {
    }

    /**
     * Returns null when the source is missing or recycled, otherwise a new ARGB_8888 bitmap;
     * context must be non-null because the footer text is read from its resources.
     */
    public static Bitmap render(Context context, Bitmap source, String style, String caption) {
        if (source == null || source.isRecycled()) {
            return null;
        }

        final int outW = CANVAS_W * SCALE;
        final int outH = CANVAS_H * SCALE;
        final float cw = outW;

        final float sideMargin = designToPx(28f);
        // 方卡：左右留边，上沿距画布顶部 36
        final float screenTop = designToPx(36f);
        // The image area is a square whose side is the canvas width minus both margins, 1080 −
        // 2×84 = 912 px, running from y 108 to 1020.
        final float screenAreaH = cw - 2f * sideMargin;
        final float screenAreaTop = screenTop;
        final float screenRadius = designToPx(12f);
        final float inset = designToPx(18f);

        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // 黑色底
        canvas.drawColor(0xFF000000);

        // 白色圆角图区
        RectF screen = new RectF(sideMargin, screenAreaTop, sideMargin + screenAreaH, screenAreaTop + screenAreaH);
        android.graphics.Path screenClip = new android.graphics.Path();
        screenClip.addRoundRect(screen, screenRadius, screenRadius, android.graphics.Path.Direction.CW);

        // Clipping to the rounded path before filling and drawing keeps both the white fill and
        // the image inside the corners; restore removes the clip before the text is drawn.
        canvas.save();
        canvas.clipPath(screenClip);
        Paint screenFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        screenFill.setColor(0xFFFFFFFF);
        canvas.drawRect(screen, screenFill);

        RectF innerBounds = new RectF(screen);
        innerBounds.inset(inset, inset);
        // Fits the whole source into the inset area by the smaller ratio, scaling up or down; the
        // inner square is 912 − 2×54 = 876 px, so a 400×800 source scales by 1.095 to about
        // 438×876. Math.max guards against a zero width or height.
        float scale = Math.min(
                innerBounds.width() / Math.max(source.getWidth(), 1),
                innerBounds.height() / Math.max(source.getHeight(), 1)
        );
        float drawW = source.getWidth() * scale;
        float drawH = source.getHeight() * scale;
        RectF dst = new RectF(
                innerBounds.centerX() - drawW / 2f,
                innerBounds.centerY() - drawH / 2f,
                innerBounds.centerX() + drawW / 2f,
                innerBounds.centerY() + drawH / 2f
        );
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, null, dst, bitmapPaint);
        canvas.restore();

        // 方卡下方文案：标题 + 说明行
        String titleLine = style == null ? "" : style.trim();
        List<String> metaLines = splitCaption(caption);

        Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setTextSize(designToPx(22f));
        titlePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        titlePaint.setTextAlign(Paint.Align.LEFT);

        Paint metaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        metaPaint.setColor(0xE0FFFFFF);
        metaPaint.setTextSize(designToPx(15f));
        metaPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        metaPaint.setTextAlign(Paint.Align.LEFT);

        // An empty title takes no height, and titleGap is zero unless there is both a title and at
        // least one caption line.
        float titleH = titleLine.isEmpty() ? 0f : textHeight(titlePaint);
        float titleW = titleLine.isEmpty() ? 0f : titlePaint.measureText(titleLine);

        float[] metaH = new float[metaLines.size()];
        float[] metaW = new float[metaLines.size()];
        for (int i = 0; i < metaLines.size(); i++) {
            metaH[i] = textHeight(metaPaint);
            metaW[i] = metaPaint.measureText(metaLines.get(i));
        }

        float lineGap = designToPx(6f);
        // The gap is 24 px or 35% of the title height, whichever is larger.
        float titleGap = titleH > 0 && !metaLines.isEmpty()
                ? Math.max(designToPx(8f), titleH * 0.35f) : 0f;
        Bitmap shareLogo = decodeShareLogo(context);
        // The logo is drawn only when there is at least one caption line and a logo bitmap was
        // decoded, and it always sits on the last caption line.
        boolean attributionWithLogo = !metaLines.isEmpty() && shareLogo != null;
        int attributionLineIdx = metaLines.isEmpty() ? -1 : metaLines.size() - 1;
        float logoSize = designToPx(18f);
        // logo 与右侧文字的间距
        float logoGap = designToPx(6f);

        float metaBlockH = 0f;
        for (int i = 0; i < metaLines.size(); i++) {
            // That row is as tall as the taller of its text and the 54 px logo, the same height
            // used when drawing it.
            float rowH = (attributionWithLogo && i == attributionLineIdx)
                    ? Math.max(metaH[i], logoSize) : metaH[i];
            metaBlockH += rowH;
            if (i < metaLines.size() - 1) {
                metaBlockH += lineGap;
            }
        }

        float textBlockH = titleH + titleGap + metaBlockH;
        // Text normally starts 84 px below the image, at y 1104. If the block would pass the limit
        // 1500 − 72 − 84 = 1344, it is pulled up, but never closer than 42 px to the image, so a
        // very tall block can still run past the limit.
        float textTop = screen.bottom + designToPx(28f);
        float textBottomLimit = outH - designToPx(24f) - designToPx(28f);
        if (textTop + textBlockH > textBottomLimit) {
            textTop = Math.max(screen.bottom + designToPx(14f), textBottomLimit - textBlockH);
        }

        float y = textTop;
        if (!titleLine.isEmpty()) {
            drawTextTop(canvas, titleLine, (cw - titleW) / 2f, y, titlePaint);
            y += titleH + titleGap;
        }
        for (int i = 0; i < metaLines.size(); i++) {
            String line = metaLines.get(i);
            float tw = metaW[i];
            float th = metaH[i];
            if (attributionWithLogo && i == attributionLineIdx) {
                float rowH = Math.max(th, logoSize);
                float logoRadius = designToPx(4f);
                float rowW = logoSize + logoGap + tw;
                // Logo, gap and text are centred together as one row, and the logo and text are
                // each centred vertically within that row.
                float startX = (cw - rowW) / 2f;
                float logoTop = y + (rowH - logoSize) / 2f;
                drawRoundedLogo(canvas, shareLogo, startX, logoTop, logoSize, logoRadius);
                drawTextTop(canvas, line, startX + logoSize + logoGap, y + (rowH - th) / 2f, metaPaint);
                y += rowH;
            } else {
                drawTextTop(canvas, line, (cw - tw) / 2f, y, metaPaint);
                y += th;
            }
            if (i < metaLines.size() - 1) {
                y += lineGap;
            }
        }

        // 右下角落款
        String footer = context.getString(2131953278);
        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setColor(0x73FFFFFF);
        footerPaint.setTextSize(designToPx(11f));
        footerPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        // The footer's bottom sits 72 px above the canvas bottom and its right edge at 1080 − 84 =
        // 996 px, aligned with the image area.
        float footerBottom = outH - designToPx(24f);
        drawTextTop(canvas, footer, cw - sideMargin - footerPaint.measureText(footer),
                footerBottom - textHeight(footerPaint), footerPaint);

        return out;
    }

    /** 分享卡 logo；主图解码失败时退回备用图。 */
    private static Bitmap decodeShareLogo(Context context) {
        // Gives null without a context, or when neither resource decodes; render then draws the
        // last caption line without a logo.
        if (context == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_share_calligraphy_logo, opts);
        if (bm == null) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_calligraphy_logo_master, opts);
        }
        return bm;
    }

    private static void drawRoundedLogo(Canvas canvas, Bitmap bitmap, float x, float y, float size, float radius) {
        // Translating first lets the clip and destination use 0 to size coordinates; restore
        // undoes both the translation and the clip.
        canvas.save();
        canvas.translate(x, y);
        android.graphics.Path clip = new android.graphics.Path();
        clip.addRoundRect(new RectF(0f, 0f, size, size), radius, radius, android.graphics.Path.Direction.CW);
        canvas.clipPath(clip);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, null, new RectF(0f, 0f, size, size), p);
        canvas.restore();
    }

    /** 分享文案：仅风格 / 朝代 · 作者，不含字词。 */
    public static String shareCaption(CalligraphyPreviewHelper.Item item) {
        // Produces at most two lines: the style, then dynasty · author when either is present,
        // else the item caption unless it equals the style. Style S, dynasty B and author A give
        // "S\nB · A", which puts dynasty first, unlike addItem's caption.
        if (item == null) {
            return "";
        }
        String style = trim(item.style);
        String author = trim(item.author);
        String dynasty = trim(item.dynasty);
        List<String> metaParts = new ArrayList<>();
        if (!dynasty.isEmpty()) {
            metaParts.add(dynasty);
        }
        if (!author.isEmpty()) {
            metaParts.add(author);
        }
        List<String> lines = new ArrayList<>();
        if (!style.isEmpty()) {
            lines.add(style);
        }
        if (!metaParts.isEmpty()) {
            lines.add(TextUtils.join(" · ", metaParts));
        } else {
            String caption = trim(item.caption);
            if (!caption.isEmpty() && !caption.equals(style)) {
                lines.add(caption);
            }
        }
        if (lines.isEmpty()) {
            return "";
        }
        return TextUtils.join("\n", lines);
    }

    private static List<String> splitCaption(String caption) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(caption)) {
            return lines;
        }
        // Blank and space-only lines are dropped, so "S\n\nA" yields two lines.
        for (String part : caption.split("\n")) {
            String t = trim(part);
            if (!t.isEmpty()) {
                lines.add(t);
            }
        }
        return lines;
    }

    private static float textHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from ascent to descent, without leading, used as the row height of every line.
        return fm.descent - fm.ascent;
    }

    /** y 为文字行上沿（baseline = y - ascent） */
    private static void drawTextTop(Canvas canvas, String text, float left, float top, Paint paint) {
        // ascent is negative, so subtracting it places the baseline below top by the ascent's
        // size.
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }

    /**
     * Converts design units to output pixels, for example 28 to 84.
     */
    private static float designToPx(float dp) {
        return dp * SCALE;
    }

    private static String trim(String value) {
        return value == null ? "" : value.trim();
    }
}
