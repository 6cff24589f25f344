/*
 * Renders a shareable bitmap of a poetry weather page. The bitmap has a theme-coloured background,
 * a centred title and poem line at the top, the page's content view drawn below them, and a footer
 * with the app logo beside the app name. createShareImage sizes the bitmap from the content view
 * and stacks header, content and footer from top to bottom. When the view has no height yet, it
 * forces a measure and layout pass first. It returns null rather than throwing when the page view
 * or theme is missing, the view cannot be measured, or allocation runs out of memory.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;

final class PoetryShareImageRenderer {
    private PoetryShareImageRenderer() {
    }

    @Nullable
    private static Bitmap loadLogoBitmap(@NonNull Context context) {
        // Decodes the icon as ARGB_8888 with density scaling. If the first resource decodes to
        // null it tries the flat variant. The result can still be null, and the footer then skips
        // the logo.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inScaled = true;
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.poetry_weather_app_icon, options);
        if (logo != null) {
            return logo;
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.poetry_weather_app_icon_flat, options);
    }

    private static void drawCenteredText(
            @NonNull Canvas canvas,
            @NonNull String text,
            float centerX,
            float top,
            @NonNull Paint paint
    ) {
        float width = paint.measureText(text);
        float x = centerX - width / 2f;
        // top is the top of the text box and ascent is negative, so the baseline lands below it.
        // Example: top 100 and ascent -20 give a baseline at 120.
        float y = top - paint.ascent();
        canvas.drawText(text, x, y, paint);
    }

    private static float getTextHeight(@NonNull Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Full glyph height from ascent to descent, with line leading excluded.
        return metrics.descent - metrics.ascent;
    }

    @Nullable
    static Bitmap createShareImage(
            @NonNull Context context,
            @Nullable PoetryWeatherPageView pageView,
            @Nullable String title,
            @Nullable String poem,
            @Nullable ColorTheme theme
    ) {
        if (pageView == null || theme == null) {
            return null;
        }

        View contentView = pageView.getContentView();
        // Falls back to the page width when the content view reports zero width, which happens
        // before layout.
        int contentWidth = contentView.getWidth() > 0 ? contentView.getWidth() : pageView.getWidth();
        int contentHeight = contentView.getHeight();
        if (contentWidth <= 1) {
            return null;
        }
        // Content view has not been laid out yet: measure it at the known width
        if (contentHeight <= 1) {
            // An UNSPECIFIED height lets the view report its natural height. The layout call that
            // follows positions its children so that draw renders them.
            contentView.measure(
                    View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            contentHeight = contentView.getMeasuredHeight();
            if (contentHeight <= 1) {
                return null;
            }
            contentView.layout(0, 0, contentWidth, contentHeight);
        }

        float density = context.getResources().getDisplayMetrics().density;
        // 58dp of padding, rounded by hand. At density 3 this is 174px.
        int outerPadding = Math.round(58 * density);
        int footerHeight = DensityUtils.dpToPx(context, 68);
        int logoGap = DensityUtils.dpToPx(context, 8);
        float logoRadius = 4f * density;
        Typeface typeface = loadFont(context);
        Paint headerTitlePaint = createTextPaint(spToPx(context, 22), theme.getTextColor(), Typeface.create(typeface, Typeface.BOLD));
        Paint headerSubtitlePaint = createTextPaint(spToPx(context, 12), theme.getOverlayColor(), typeface);
        // An alpha of 115 out of 255 draws the footer text at roughly 45% opacity.
        Paint footerTextPaint = createTextPaint(spToPx(context, 17), ColorUtils.setAlphaComponent(theme.getTextColor(), 115), typeface);

        String headerTitle = title == null ? "" : title;
        String headerSubtitle = poem == null ? "" : poem;
        // An empty title or poem adds no height and no gap, so the content moves up to fill the
        // space.
        float headerTitleHeight = TextUtils.isEmpty(headerTitle) ? 0f : getTextHeight(headerTitlePaint);
        float headerSubtitleHeight = TextUtils.isEmpty(headerSubtitle) ? 0f : getTextHeight(headerSubtitlePaint);
        float headerTextGap = headerTitleHeight > 0f && headerSubtitleHeight > 0f ? 2f * density : 0f;
        // Example: a 60px title and a 32px poem at density 2 give 60 + 4 + 32 = 96.
        int headerTextHeight = Math.round(headerTitleHeight + headerTextGap + headerSubtitleHeight);
        int textTopPadding = outerPadding + headerTextHeight + DensityUtils.dpToPx(context, 16);

        String footerText = context.getString(R.string.poetry_app_name);
        float footerTextWidth = footerTextPaint.measureText(footerText);
        float footerTextHeight = getTextHeight(footerTextPaint);
        // The logo is a square as tall as the footer text, with a minimum of 1px so the clip and
        // destination rectangles never have zero size.
        int logoSize = Math.max(1, Math.round(footerTextHeight));
        int totalHeight = textTopPadding + contentHeight + footerHeight;

        Bitmap bitmap;
        // Tall pages can make this allocation fail, so OutOfMemoryError is caught and turned into
        // a null result.
        try {
            bitmap = Bitmap.createBitmap(contentWidth, totalHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(theme.background);

        float headerCenterX = contentWidth / 2f;
        float headerTextTop = outerPadding;
        if (!TextUtils.isEmpty(headerTitle)) {
            drawCenteredText(canvas, headerTitle, headerCenterX, headerTextTop, headerTitlePaint);
            // Moves down by the same 2dp gap that headerTextGap added, so the poem line sits where
            // the measured header height expects it.
            headerTextTop += headerTitleHeight + 2f * density;
        }
        if (!TextUtils.isEmpty(headerSubtitle)) {
            drawCenteredText(
                    canvas,
                    headerSubtitle,
                    headerCenterX,
                    headerTextTop,
                    headerSubtitlePaint
            );
        }

        // Draw the content view below the header with the theme background
        canvas.save();
        // Shifts the canvas origin so the content view, which draws from its own (0,0), starts
        // below the header.
        canvas.translate(0f, textTopPadding);
        // The view's own background is replaced by the theme colour only while drawing and is then
        // restored. A null original background is put back as null.
        Drawable originalBackground = contentView.getBackground();
        contentView.setBackground(new ColorDrawable(theme.background));
        contentView.draw(canvas);
        contentView.setBackground(originalBackground);
        canvas.restore();

        float footerGroupWidth = logoSize + logoGap + footerTextWidth;
        // Centres the logo and text as one group. The left edge goes negative if the group is
        // wider than the image.
        float footerGroupLeft = (contentWidth - footerGroupWidth) / 2f;
        float footerCenterY = textTopPadding + contentHeight + footerHeight / 2f;
        Bitmap logoBitmap = loadLogoBitmap(context);

        if (logoBitmap != null) {
            Paint logoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.save();
            // Moves the origin to the logo's top-left corner so the clip path and destination
            // rectangle can both start at zero.
            canvas.translate(footerGroupLeft, footerCenterY - logoSize / 2f);
            Path clipPath = new Path();
            clipPath.addRoundRect(
                    new RectF(0f, 0f, logoSize, logoSize),
                    logoRadius,
                    logoRadius,
                    Path.Direction.CW
            );
            canvas.clipPath(clipPath);
            canvas.drawBitmap(logoBitmap, null, new RectF(0f, 0f, logoSize, logoSize), logoPaint);
            canvas.restore();
            // The decoded logo is local to this call, so it is recycled once drawn.
            logoBitmap.recycle();
        }

        float footerTextX = footerGroupLeft + logoSize + logoGap;
        // Centres the text box on footerCenterY, then converts the box top to a baseline by
        // subtracting the negative ascent.
        float footerTextY = footerCenterY - footerTextHeight / 2f - footerTextPaint.ascent();
        canvas.drawText(footerText, footerTextX, footerTextY, footerTextPaint);
        return bitmap;
    }

    @NonNull
    private static Typeface loadFont(@NonNull Context context) {
        try {
            // Falls back to SERIF if the asset cannot be loaded, so the result is never null.
            return Typeface.createFromAsset(context.getAssets(), "fonts/syst.otf");
        } catch (Exception e) {
            return Typeface.SERIF;
        }
    }

    private static float spToPx(@NonNull Context context, float sp) {
        // An SP unit is scaled by the display metrics, so the text sizes follow the user's font
        // scale.
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                sp,
                context.getResources().getDisplayMetrics()
        );
    }

    @NonNull
    private static Paint createTextPaint(float textSize, int color, @NonNull Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        // LEFT alignment is required because drawCenteredText and the footer compute x from the
        // measured width themselves.
        paint.setTextAlign(Paint.Align.LEFT);
        return paint;
    }
}
