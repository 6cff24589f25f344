/*
 * Renders text into bitmaps for sharing. createShareBitmap draws one image from a TextView: a
 * header with an optional title and a seal-plus-brand mark, the text laid out with the view's own
 * paint and spacing, and a centered footer mark. That image is scaled down when it would pass 4096
 * px tall. splitIntoPages takes a TextLayoutInfo built from a TextView or raw text with a fixed
 * black 16sp paint, lays it out once and cuts it into white slices at most 1800 px tall. On a
 * failed allocation they return null or the slices made so far instead of throwing.
 */
package com.daltetec.com.xichuangzhu.judian;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

final class ShareImageBuilder {

    /**
     * Limits only the output height; the width shrinks by the same factor but is not checked on
     * its own.
     */
    private static final int MAX_BITMAP_SIZE = 4096;

    private ShareImageBuilder() {}

    /**
     * Carries what StaticLayout needs for splitIntoPages; instances come only from create, which
     * fixes the paint and spacing.
     */
    static final class TextLayoutInfo {

        final CharSequence text;

        final TextPaint paint;

        final float lineSpacingAdd;

        final float lineSpacingMultiplier;

        final int width;

        private TextLayoutInfo(CharSequence text, TextPaint paint, float lineSpacingAdd, float lineSpacingMultiplier, int width) {
            this.text = text;
            this.paint = paint;
            this.lineSpacingAdd = lineSpacingAdd;
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            this.width = width;
        }

        /**
         * Copies the text and swaps every ForegroundColorSpan for a black one over the same range
         * with the same flags, so colored words print black while other spans stay. The spans are
         * fetched into an array first, so removing them inside the loop is fine.
         */
        private static CharSequence stripColorSpans(CharSequence src) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(src);
            int len = ssb.length();
            ForegroundColorSpan[] spans = ssb.getSpans(0, len, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : spans) {
                int s = ssb.getSpanStart(span);
                int e = ssb.getSpanEnd(span);
                int f = ssb.getSpanFlags(span);
                ssb.removeSpan(span);
                ssb.setSpan(
                        new ForegroundColorSpan(Color.BLACK),
                        s, e, f
                );
            }
            return ssb;
        }

        static TextLayoutInfo fromTextView(Context context, TextView textView) {
            if (textView == null) {
                return null;
            }
            return create(context, textView.getText());
        }

        /**
         * Returns null for a null context or empty text, which splitIntoPages turns into an empty
         * list. The extra line spacing is 2 dp scaled by display density, e.g. 4 px at density
         * 2.0.
         */
        static TextLayoutInfo create(Context context, CharSequence text) {
            if (context == null || TextUtils.isEmpty(text)) {
                return null;
            }
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(ScreenUtils.spToPx(context, 16));
            float lineSpacingAdd = 2f * context.getResources().getDisplayMetrics().density;
            float lineSpacingMultiplier = 1.1f;

            return new TextLayoutInfo(
                    stripColorSpans(text),
                    paint,
                    lineSpacingAdd,
                    lineSpacingMultiplier,
                    HtmlRenderer.defaultContentWidth(context));
        }
    }

    /**
     * Falls back to a second seal drawable when the first decodes to null. The result can still be
     * null, and drawSealAndText then skips the seal.
     */
    private static Bitmap loadSealBitmap(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = true;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.xcz_seal, options);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.xz_seal, options);
        }
        return bitmap;
    }


    /**
     * y is the row's vertical center. The seal's top sits at y - sealSize/2, and the baseline is
     * chosen so the ascent-to-descent box is centered on y. With textHeight 40 and ascent -30, the
     * baseline is y - 20 + 30 = y + 10. save/restore keeps the translate and rounded clip from
     * affecting later drawing, and the text starts innerPadding past the seal slot even without a
     * seal.
     */
    private static void drawSealAndText(Canvas canvas, Bitmap sealBitmap, float x, float y,
                                        int sealSize, float madouRadius, int innerPadding,
                                        String text, Paint paint, float textHeight) {
        if (sealBitmap != null) {
            Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.save();
            canvas.translate(x, y - sealSize / 2f);
            Path sealClip = new Path();
            RectF sealRect = new RectF(0f, 0f, sealSize, sealSize);
            sealClip.addRoundRect(sealRect, madouRadius, madouRadius, Path.Direction.CW);
            canvas.clipPath(sealClip);
            canvas.drawBitmap(sealBitmap, null, sealRect, bitmapPaint);
            canvas.restore();
        }
        float textX = x + sealSize + innerPadding;
        float textY = y - textHeight / 2f - paint.ascent();
        canvas.drawText(text, textX, textY, paint);
    }

    /**
     * Covers ascent to descent only, leaving out the font's leading.
     */
    private static float measureTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    static Bitmap createShareBitmap(Context context, TextView sourceTextView, String titleText) {
        // A missing context, view or text yields null rather than an empty image.
        if (context == null || sourceTextView == null || TextUtils.isEmpty(sourceTextView.getText())) {
            return null;
        }

        float density = context.getResources().getDisplayMetrics().density;
        int horizontalPadding = ScreenUtils.dpToPx(context, 20.0F);
        int topPadding = ScreenUtils.dpToPx(context, 24.0F);
        int innerGap = ScreenUtils.dpToPx(context, 16.0F);
        int brandHeight = ScreenUtils.dpToPx(context, 68.0F);
        int sealTextGap = ScreenUtils.dpToPx(context, 8.0F);
        float madouRadius = density * 4f;

        // A laid-out view gives an image as wide as the view plus both paddings, so lines wrap as
        // on screen; otherwise the screen width is used. For example, a 1000 px view with 40 px
        // padding at density 2.0 gives 1080 px, leaving a 1000 px column.
        int contentWidth = sourceTextView.getWidth() > 0
                ? sourceTextView.getWidth() + horizontalPadding * 2
                : ScreenUtils.getScreenWidth(context);
        int textColumnWidth = Math.max(1, contentWidth - horizontalPadding * 2);

        int bgColor = ContextCompat.getColor(context, R.color.write_bg);
        int accentColor = ContextCompat.getColor(context, R.color.xhj_red);
        // Alpha 115 of 255 makes the brand text about 45% opaque.
        int subtitleColor = ColorUtils.setAlphaComponent(accentColor, 115);

        String safeTitle = titleText == null ? "" : titleText.trim();
        Paint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setColor(accentColor);
        titlePaint.setTextSize(sourceTextView.getTextSize() * 1.4f);
        titlePaint.setTypeface(Typeface.create(sourceTextView.getTypeface(), Typeface.BOLD));
        // An empty title contributes no height, so the header is then as tall as the brand text.
        float titleHeight = TextUtils.isEmpty(safeTitle) ? 0f : measureTextHeight(titlePaint);

        // The copy keeps the view's font, size and color for the layout without changing the
        // view's own paint.
        TextPaint sharePaint = new TextPaint(sourceTextView.getPaint());
        CharSequence shareText = sourceTextView.getText();
        StaticLayout contentLayout = StaticLayout.Builder.obtain(shareText, 0, shareText.length(), sharePaint, textColumnWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(sourceTextView.getLineSpacingExtra(), sourceTextView.getLineSpacingMultiplier())
                .setIncludePad(true)
                .build();

        Paint brandPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        brandPaint.setColor(subtitleColor);
        brandPaint.setTextSize(sourceTextView.getTextSize() * 0.85f);
        brandPaint.setTypeface(sourceTextView.getTypeface());
        String brandText = context.getString(R.string.xcz_di_anstart);
        float brandTextWidth = brandPaint.measureText(brandText);
        float brandTextHeight = measureTextHeight(brandPaint);
        // The seal is a square as tall as the brand text, at least 1 px.
        int sealSize = Math.max(1, Math.round(brandTextHeight));
        int headerHeight = Math.round(Math.max(titleHeight, brandTextHeight));
        float brandBlockWidth = sealSize + sealTextGap + brandTextWidth;

        // The vertical stack is topPadding, header, innerGap, content, a 16 dp gap, then the
        // brandHeight footer. At density 2.0 with a 60 px header and 1000 px of content, content
        // runs from 48+60+32=140 to 1140, and the total is 1140+32+136=1308.
        int contentStartY = topPadding + headerHeight + innerGap;
        int contentEndY = contentStartY + contentLayout.getHeight();
        int totalContentHeight = contentEndY + ScreenUtils.dpToPx(context, 16.0F);
        int totalHeight = totalContentHeight + brandHeight;

        // Scale down so the bitmap never exceeds the maximum height
        float drawScale = 1f;
        // For example, a totalHeight of 8192 gives drawScale 0.5, so a 1080 px wide image becomes
        // 540 × 4096.
        if (totalHeight > MAX_BITMAP_SIZE) {
            drawScale = MAX_BITMAP_SIZE / (float) totalHeight;
        }
        int outWidth = Math.max(1, Math.round(contentWidth * drawScale));
        int outHeight = Math.max(1, Math.round(totalHeight * drawScale));

        Bitmap bitmap;
        try {
            // A failed allocation returns null instead of crashing.
            bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas first lets all drawing below use unscaled layout coordinates.
        canvas.scale(drawScale, drawScale);
        canvas.drawColor(bgColor);

        Bitmap sealBitmap = loadSealBitmap(context);
        int selectY = topPadding;
        float headerCenterY = selectY + headerHeight / 2f;

        if (!TextUtils.isEmpty(safeTitle)) {
            // The title baseline is centered in the header the same way drawSealAndText centers
            // the brand text.
            float titleDrawY = headerCenterY - titleHeight / 2f - titlePaint.ascent();
            canvas.drawText(safeTitle, horizontalPadding, titleDrawY, titlePaint);
        }

        // The header mark is right-aligned so it ends horizontalPadding before the right edge.
        float brandStartX = contentWidth - horizontalPadding - brandBlockWidth;
        drawSealAndText(canvas, sealBitmap, brandStartX, headerCenterY,
                sealSize, madouRadius, sealTextGap, brandText, brandPaint, brandTextHeight);

        canvas.save();
        canvas.translate(horizontalPadding, contentStartY);
        contentLayout.draw(canvas);
        canvas.restore();

        // The footer mark is centered both ways inside the brandHeight band below the content.
        float brandCenterY = totalContentHeight + brandHeight / 2f;
        float centeredBrandX = (contentWidth - brandBlockWidth) / 2f;
        drawSealAndText(canvas, sealBitmap, centeredBrandX, brandCenterY,
                sealSize, madouRadius, sealTextGap, brandText, brandPaint, brandTextHeight);

        // The seal is only used for the two draws above, so it is freed here; the returned bitmap
        // belongs to the caller.
        if (sealBitmap != null) {
            sealBitmap.recycle();
        }
        return bitmap;
    }

    static List<Bitmap> splitIntoPages(TextLayoutInfo info) {
        ArrayList<Bitmap> pages = new ArrayList<>();
        if (info == null || TextUtils.isEmpty(info.text)) {
            return pages;
        }

        CharSequence tempText = info.text;
        StaticLayout contentLayout = StaticLayout.Builder.obtain(
                        tempText, 0, tempText.length(), info.paint, info.width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(info.lineSpacingAdd, info.lineSpacingMultiplier)
                .setIncludePad(true)
                .build();


        // Adds fixed 24 px margins in pixels, not dp, on each side and at top and bottom.
        int outWidth = info.width + 48;
        int totalHeight = contentLayout.getHeight() + 48;

        int y = 0;
        // Each slice redraws the whole layout shifted up by y, so a slice shows page rows y to y +
        // sliceHeight. A 4000 px layout gives a total of 4048 and slices at y 0, 1800 and 3600
        // with heights 1800, 1800 and 448.
        while (y < totalHeight) {
            int maxSliceHeight = 1800;
            int sliceHeight = Math.min(maxSliceHeight, totalHeight - y);

            Bitmap bitmap;
            try {
                bitmap = Bitmap.createBitmap(outWidth, sliceHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // Running out of memory stops slicing and returns only the slices already made.
                return pages;
            }

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            canvas.save();
            canvas.translate(24, 24 - y);
            contentLayout.draw(canvas);
            canvas.restore();

            pages.add(bitmap);
            y += maxSliceHeight;
        }

        return pages;
    }
}
