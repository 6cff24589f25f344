/*
 * Draws an upright record player: a disc that can spin, set above a wooden body, with a tone arm
 * that swings from the body onto the disc. onDraw derives all geometry from the view width, then
 * draws the disc shadow, the rotated disc, the body and the arm in that order, so each later part
 * overlaps the earlier ones. Two animators drive the state: spinAnimator writes rotation in
 * degrees and armAnimator writes armPosition, and each update invalidates the view. setSpinning
 * starts, resumes or pauses the spin and swings the arm to match, while setRetro switches every
 * palette between a warm brown scheme and a grey one. The paints, paths and rects are shared by
 * all draw helpers, so each helper clears any shader, shadow or dash effect it sets before the
 * next helper draws.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.daltetec.com.xichuangzhu.R;

/**
 * Sizes mostly scale with the view width or with density, so the drawing keeps its proportions at
 * any measured size; some stroke widths and shadow values are raw pixels and do not scale.
 */
public class UprightPlayerView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * armPath and clipPath are reset before each use.
     */
    private final Path armPath = new Path();
    private final Path clipPath = new Path();
    private final RectF boundsRect = new RectF();
    /**
     * Many helpers overwrite tempRect, and drawTrack also insets it, so a value read from it is
     * valid only until the next helper call; drawBody reads groupCy before calling drawLabel for
     * that reason.
     */
    private final RectF tempRect = new RectF();

    /**
     * Decoded on the first drawLabel call and decoded again if it is null or has been recycled.
     */
    private Bitmap label;
    /**
     * Drawn inside the disc label; a null or recycled bitmap falls back to a plain dark circle.
     */
    private Bitmap cover;
    private ValueAnimator spinAnimator;
    private ValueAnimator armAnimator;
    /**
     * Disc angle in degrees, in the range 0 to 360 while spinAnimator drives it; resetPosition can
     * set any value.
     */
    private float rotation;
    // 0 = arm on the disc, 1 = arm at rest
    private float armPosition = 1f;
    /**
     * Selects the grey palette and also changes layout: it adds a bottom panel and replaces the
     * nail and badge.
     */
    private boolean retro;

    public UprightPlayerView(Context context) {
        this(context, null);
    }

    public UprightPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Makes sure onDraw is called even though the view sets no background.
        setWillNotDraw(false);
        // On Android versions before API 28, hardware acceleration does not render setShadowLayer
        // on non-text shapes; the body and disc shadows depend on it, so this view draws in
        // software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Converts dp to pixels; only the onMeasure fallback width uses it.
     */
    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /**
     * Draws the body inside the box left, top, right, bottom. The steps run in order: a shadowed
     * base, a gradient face, an inset dashed stitch line, two side tracks, a central panel with
     * slanted lines, an ornament, a label group, and two feet that hang below bottom.
     */
    private void drawBody(Canvas canvas, float left, float top, float right, float bottom, float density) {
        float bottomRadius = 8f * density;
        boundsRect.set(left, top, right, bottom);

        // The first fill carries the drop shadow; the shadow is cleared before the gradient face
        // is drawn over it so the shadow is not doubled.
        fillPaint.setShadowLayer(16f * density, 0f, 8f * density, 0x88000000);
        fillPaint.setColor(0xFF24140E);
        canvas.drawRoundRect(boundsRect, bottomRadius, bottomRadius, fillPaint);
        fillPaint.setShadowLayer(0f, 0f, 0f, 0);

        fillPaint.setShader(new LinearGradient(
                left,
                top,
                right,
                bottom,
                retro
                        ? new int[]{0xFF3A3A3A, 0xFF242424, 0xFF161616}
                        : new int[]{0xFF3A241C, 0xFF24140E, 0xFF1C100C},
                new float[]{0f, 0.55f, 1f},
                Shader.TileMode.CLAMP));
        canvas.drawRoundRect(boundsRect, bottomRadius, bottomRadius, fillPaint);
        fillPaint.setShader(null);

        float bPad = 3.2f * density;
        // Dashes are bPad long with 2.4dp gaps, and the stitch rect is inset by bPad on every
        // side.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{bPad, 2.4f * density}, 0));
        strokePaint.setColor(retro ? 0x44AAAAAA : 0x55C9A06A);
        strokePaint.setStrokeWidth(1.1f);
        tempRect.set(left + bPad, top + bPad, right - bPad, bottom - bPad);
        canvas.drawRoundRect(tempRect, bottomRadius - 2.2f * density, bottomRadius - 2.2f * density, strokePaint);
        strokePaint.setPathEffect(null);

        // Retro keeps a 12dp panel above a 5.5dp bottom margin and ends the tracks 2dp above it.
        // With bottom 500 and density 2: panelHeight 24, panelTop 465, trackBottom 461. Non-retro
        // tracks end 6dp above bottom.
        float panelHeight = retro ? 12f * density : 0f;
        float panelTop = retro ? bottom - 5.5f * density - panelHeight : bottom;
        float trackBottom = retro ? panelTop - 2f * density : bottom - 6f * density;
        // Each side track is 19.8% of the body width; the right track mirrors the left one with
        // the same 2dp and 5dp margins.
        float trackWidth = (right - left) * 0.198f;
        float trackLeft = left + 5f * density;
        float trackTop = top + 6f * density;
        float trackRight = left + trackWidth + 2f * density;
        drawTrack(canvas, trackLeft, trackTop, trackRight, trackBottom, density);
        drawTrack(canvas, right - trackWidth - 2f * density, trackTop, right - 5f * density, trackBottom, density);

        // The main panel starts 3dp past the inner edge of each track (trackWidth + 5dp against
        // trackWidth + 2dp).
        float mainLeft = left + trackWidth + 5f * density;
        float mainRight = right - trackWidth - 5f * density;
        tempRect.set(mainLeft, trackTop, mainRight, trackBottom);
        fillPaint.setShader(new LinearGradient(mainLeft, top, mainLeft, bottom,
                new int[]{0xFF6E422C, 0xFF4A2A1C, 0xFF7A4A30, 0xFF3A2016},
                new float[]{0f, 0.35f, 0.68f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tempRect, bPad, bPad, fillPaint);
        fillPaint.setShader(null);

        strokePaint.setStrokeWidth(1f);
        float adhesionLeft = mainLeft + 5f * density;
        float adhesionRight = mainRight - 5f * density;
        float adhesionTop = top + 10f * density;
        // The 1dp floor keeps the line spacing positive when the body is very short.
        float adhesionHeight = Math.max(1f * density, trackBottom - top - 20f * density);
        int adhesionCount = 14;
        for (int i = 0; i < adhesionCount; i++) {
            // Dividing by adhesionCount - 1 (13) places the first line at adhesionTop and the last
            // at adhesionTop + adhesionHeight.
            float y = adhesionTop + (adhesionHeight / (adhesionCount - 1)) * i;
            // sin(i * 1.3) gives each line its own tilt within plus or minus 2.4dp; the two ends
            // move in opposite directions, so every line pivots around its middle.
            float slant = (float) Math.sin(i * 1.3) * 2.4f * density;
            // Even lines are light and odd lines are dark, which gives a grain effect.
            strokePaint.setColor(i % 2 == 0 ? 0x28E8C49A : 0x22000000);
            canvas.drawLine(adhesionLeft, y + slant, adhesionRight, y - slant, strokePaint);
        }
        strokePaint.setColor(0x33E8C49A);
        strokePaint.setStrokeWidth(1.2f);
        canvas.drawRoundRect(tempRect, bPad, bPad, strokePaint);

        float nailWidth = 13f * density;
        float nailHeight = 6.2f * density;
        // The nail sits 20dp inside the main panel's right edge, at 30% of the body height, and is
        // drawn only in the non-retro style.
        float nailX = mainRight - 20f * density - nailWidth;
        float nailY = top + (bottom - top) * 0.30f;
        if (!retro) {
            tempRect.set(nailX, nailY, nailX + nailWidth, nailY + nailHeight);
            fillPaint.setColor(0xFF1A100C);
            canvas.drawRoundRect(tempRect, 3f * density, 3f * density, fillPaint);
            fillPaint.setShader(new LinearGradient(nailX, nailY, nailX + nailWidth, nailY, new int[]{0xFFF0D2A8, 0xFFB07A44}, null, Shader.TileMode.CLAMP));
            // The highlight covers the right 58% of the nail, inset 0.8dp, over the dark base
            // drawn just before.
            canvas.drawRoundRect(nailX + nailWidth * 0.42f, nailY + 0.8f * density, nailX + nailWidth - 0.8f * density, nailY + nailHeight - 0.8f * density, 2f * density, 2f * density, fillPaint);
            fillPaint.setShader(null);
        }

        float labelSize = 4.6f * density;
        textPaint.setColor(retro ? 0xFF3A3A3A : 0xFF4A2A14);
        textPaint.setTextSize(9.2f * density);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.LEFT);
        String text = "\u897f\u7a97\u70db";
        float textWidth = textPaint.measureText(text);
        // The group is the label circle's diameter (2 * labelSize), a 4dp gap and the text width;
        // it is measured first so it can be centred.
        float groupWidth = labelSize * 2f + 4f * density + textWidth;

        if (retro) {
            tempRect.set(trackLeft, panelTop, right - 5f * density, panelTop + panelHeight);
            fillPaint.setShader(new LinearGradient(left, panelTop, left, panelTop + panelHeight,
                    new int[]{0xFFD4D4D4, 0xFF9A9A9A, 0xFFB8B8B8}, new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(tempRect, 1.6f * density, 1.6f * density, fillPaint);
            fillPaint.setShader(null);
            strokePaint.setColor(0x66FFFFFF);
            strokePaint.setStrokeWidth(0.8f);
            canvas.drawRoundRect(tempRect, 1.6f * density, 1.6f * density, strokePaint);

            // In retro style the group is centred across the whole body width, not just the main
            // panel.
            float groupLeft = (left + right - groupWidth) * 0.5f;
            float groupCy = tempRect.centerY();
            drawLabel(canvas, groupLeft + labelSize, groupCy, labelSize);
            // The baseline sits bPad (3.2dp) below the group's centre line so the 9.2dp text lines
            // up with the label circle.
            canvas.drawText(text, groupLeft + labelSize * 2f + 4f * density, groupCy + bPad, textPaint);

            float capWidth = 13f * density;
            float capHeight = 6.2f * density;
            // The cap sits 18dp inside the main panel's right edge and is centred vertically in
            // the panel.
            float capLeft = mainRight - 18f * density - capWidth;
            float capTop = panelTop + (panelHeight - capHeight) * 0.5f;
            tempRect.set(capLeft, capTop, capLeft + capWidth, capTop + capHeight);
            fillPaint.setColor(0xFF2A2A2A);
            canvas.drawRoundRect(tempRect, 3f * density, 3f * density, fillPaint);
            fillPaint.setShader(new LinearGradient(capLeft, capTop, capLeft + capWidth, capTop, new int[]{0xFFE8E8E8, 0xFF8A8A8A}, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(capLeft + capWidth * 0.42f, capTop + 0.8f * density, capLeft + capWidth - 0.8f * density, capTop + capHeight - 0.8f * density, 2f * density, 2f * density, fillPaint);
            fillPaint.setShader(null);
        } else {
            // The badge gives 9dp of padding on each side of the group, is centred on the main
            // panel, and sits 10dp above the body bottom.
            float badgeWidth = groupWidth + 18f * density;
            float badgeHeight = 11f * density;
            float mainCenter = (mainLeft + mainRight) * 0.5f;
            float badgeLeft = mainCenter - badgeWidth * 0.5f;
            float badgeTop = bottom - 10f * density - badgeHeight;
            tempRect.set(badgeLeft, badgeTop, badgeLeft + badgeWidth, badgeTop + badgeHeight);
            fillPaint.setShader(new LinearGradient(badgeLeft, badgeTop, badgeLeft, badgeTop + badgeHeight,
                    new int[]{0xFFF0D2A0, 0xFFC49258, 0xFFA07040}, new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(tempRect, 1.8f * density, 1.8f * density, fillPaint);
            fillPaint.setShader(null);
            strokePaint.setColor(0x55FFF6E0);
            strokePaint.setStrokeWidth(0.8f);
            canvas.drawRoundRect(tempRect, 1.8f * density, 1.8f * density, strokePaint);

            float groupLeft = badgeLeft + (badgeWidth - groupWidth) * 0.5f;
            float groupCy = tempRect.centerY();
            drawLabel(canvas, groupLeft + labelSize, groupCy, labelSize);
            canvas.drawText(text, groupLeft + labelSize * 2f + 4f * density, groupCy + bPad, textPaint);
        }

        // The feet start 1.5dp below the body's bottom edge, 22dp in from each end, so they show
        // beneath the body.
        float footY = bottom + 1.5f * density;
        drawFoot(canvas, left + 22f * density, footY, density);
        drawFoot(canvas, right - 22f * density, footY, density);
    }

    /**
     * Draws in unrotated coordinates; onDraw rotates the canvas first, so the sweep gradient and
     * the cover visibly turn while the concentric rings look unchanged.
     */
    private void drawDisc(Canvas canvas, float cx, float cy, float r) {
        // The first colour is repeated at position 1 so the sweep has no seam where it wraps.
        fillPaint.setShader(new SweepGradient(cx, cy, retro
                ? new int[]{0xFF3A3A3A, 0xFF1A1A1A, 0xFF4A4A4A, 0xFF121212, 0xFF3A3A3A}
                : new int[]{0xFF8A4E28, 0xFFD4A066, 0xFF6E3A1C, 0xFFC48448, 0xFF8A4E28},
                new float[]{0f, 0.22f, 0.5f, 0.78f, 1f}));
        canvas.drawCircle(cx, cy, r, fillPaint);
        // The highlight centre is offset up and to the left, and its radius extends past r so it
        // fades out across the disc.
        fillPaint.setShader(new RadialGradient(cx - r * 0.26f, cy - r * 0.30f, r * 1.15f,
                retro ? new int[]{0x33FFFFFF, 0x14000000, 0} : new int[]{0x66F2D2A0, 0x24C48448, 0},
                new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);

        strokePaint.setPathEffect(null);
        strokePaint.setStyle(Paint.Style.STROKE);
        float ticksStart = r * 0.400f;
        float ticksEnd = r * 0.982f;
        // Draws 72 grooves spaced evenly from 40% to 98.2% of r; dividing by 71 makes the last one
        // land on ticksEnd. With r = 100 the step is about 0.82px. Every sixth groove is major and
        // drawn wider.
        for (int ti = 0; ti < 72; ti++) {
            float radius = ticksStart + (ticksEnd - ticksStart) * (ti / 71f);
            boolean major = (ti % 6 == 0);
            strokePaint.setStrokeWidth(major ? 1.15f : 0.7f);
            strokePaint.setColor(retro ? (major ? 0x44FFFFFF : 0x18FFFFFF) : (major ? 0x3A2A1408 : 0x22F6DEBA));
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }

        fillPaint.setShader(new RadialGradient(cx - r * 0.18f, cy - r * 0.34f, r * 0.85f,
                new int[]{0x3AFFFFFF, retro ? 0x10FFFFFF : 0x14E8C089, 0},
                new float[]{0f, 0.45f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);

        strokePaint.setColor(retro ? 0x55AAAAAA : 0x88E8C49A);
        strokePaint.setStrokeWidth(2.4f);
        // This ring at 39.2% of r frames the label, which has a radius of 36% of r.
        canvas.drawCircle(cx, cy, r * 0.392f, strokePaint);
        strokePaint.setColor(0x55FFFFFF);
        strokePaint.setStrokeWidth(1.4f);
        canvas.drawCircle(cx, cy, r - 1.1f, strokePaint);
        strokePaint.setColor(0x33000000);
        canvas.drawCircle(cx, cy, r - 2.6f, strokePaint);

        float labelR = r * 0.360f;
        tempRect.set(cx - labelR, cy - labelR, cx + labelR, cy + labelR);
        if (cover != null && !cover.isRecycled()) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, labelR, Path.Direction.CW);
            // save and restore limit the circular clip to the cover alone.
            canvas.save();
            canvas.clipPath(clipPath);
            // Taking the larger ratio centre-crops the cover so it fills the circle. For a 72px
            // label and a 200x100 cover the scale is max(0.36, 0.72) = 0.72, giving 144x72, and
            // the wider part is clipped.
            float scale = Math.max(tempRect.width() / cover.getWidth(), tempRect.height() / cover.getHeight());
            float drawWidth = cover.getWidth() * scale;
            float drawHeight = cover.getHeight() * scale;
            RectF destination = new RectF(cx - drawWidth / 2f, cy - drawHeight / 2f, cx + drawWidth / 2f, cy + drawHeight / 2f);
            canvas.drawBitmap(cover, null, destination, null);
            canvas.restore();
        } else {
            fillPaint.setColor(0xFF2A1812);
            canvas.drawCircle(cx, cy, labelR, fillPaint);
        }
        strokePaint.setColor(retro ? 0x66B0B0B0 : 0x66E8C49A);
        strokePaint.setStrokeWidth(1.8f);
        canvas.drawCircle(cx, cy, labelR, strokePaint);

        fillPaint.setColor(0xFF1A100C);
        // Spindle: a dark dot at 2.2% of r with a lighter 1% dot on top.
        canvas.drawCircle(cx, cy, r * 0.022f, fillPaint);
        fillPaint.setColor(retro ? 0x66CCCCCC : 0x66E8C49A);
        canvas.drawCircle(cx, cy, r * 0.010f, fillPaint);
    }

    /**
     * Drawn before the canvas is rotated, so it stays still while the disc turns. The backing
     * circle is 5.5% larger than the disc, so its rim shows around the disc edge. The shadow
     * radius and offset are raw pixels.
     */
    private void drawDiscShadow(Canvas canvas, float cx, float cy, float r) {
        fillPaint.setShadowLayer(18f, 0f, 8f, 0x66000000);
        fillPaint.setShader(new RadialGradient(cx, cy + r * 0.08f, r * 1.12f,
                retro ? new int[]{0xFF3A3040, 0xFF1A1620} : new int[]{0xFF3A1C16, 0xFF1C0C0A},
                null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r * 1.055f, fillPaint);
        fillPaint.setShadowLayer(0f, 0f, 0f, 0);
        fillPaint.setShader(null);
        strokePaint.setPathEffect(null);
        strokePaint.setColor(0x44000000);
        strokePaint.setStrokeWidth(3f);
        canvas.drawCircle(cx, cy, r * 1.055f, strokePaint);
        strokePaint.setColor(0x22E8C49A);
        strokePaint.setStrokeWidth(1.2f);
        canvas.drawCircle(cx, cy, r * 1.04f, strokePaint);
    }

    /**
     * Each foot is a 7.2dp by 5.8dp rounded block starting at top, with a round cap 1.1dp below
     * the block's top edge.
     */
    private void drawFoot(Canvas canvas, float cx, float top, float density) {
        if (retro) {
            fillPaint.setShader(null);
            fillPaint.setColor(0xFF1A1A1A);
            canvas.drawRoundRect(cx - 3.6f * density, top, cx + 3.6f * density, top + 5.8f * density, 1.8f * density, 1.8f * density, fillPaint);
            fillPaint.setColor(0xFF2A2A2A);
            canvas.drawCircle(cx, top + 1.1f * density, 2.5f * density, fillPaint);
        } else {
            fillPaint.setShader(new LinearGradient(cx, top, cx, top + 6f * density, new int[]{0xFFE0B878, 0xFF8A5A30}, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(cx - 3.6f * density, top, cx + 3.6f * density, top + 5.8f * density, 1.8f * density, 1.8f * density, fillPaint);
            fillPaint.setShader(null);
            fillPaint.setColor(0xFFF0D2A8);
            canvas.drawCircle(cx, top + 1.1f * density, 2.5f * density, fillPaint);
        }
    }

    /**
     * Draws the logo bitmap clipped to a circle, or a red circle when no usable bitmap exists. A
     * failed decode leaves label null, so the next call tries to decode again.
     */
    private void drawLabel(Canvas canvas, float cx, float cy, float radius) {
        if (label == null || label.isRecycled()) {
            label = BitmapFactory.decodeResource(getResources(), R.drawable.logo_rec);
        }
        if (label != null && !label.isRecycled()) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            tempRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // The bitmap is stretched to fill the square around the circle and then clipped.
            // Callers clear fillPaint's shader before calling, so only the paint's anti-alias flag
            // matters here.
            canvas.drawBitmap(label, null, tempRect, fillPaint);
            canvas.restore();
        } else {
            fillPaint.setColor(0xFF8C1818);
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
    }

    /**
     * Draws a knurled strip: a gradient fill, two sets of diagonal lines clipped to the rounded
     * rect, then an outer and an inner outline.
     */
    private void drawTrack(Canvas canvas, float left, float top, float right, float bottom, float density) {
        float radius = 2.4f * density;
        tempRect.set(left, top, right, bottom);
        fillPaint.setShader(new LinearGradient(left, top, right, bottom,
                retro ? new int[]{0xFF6A6A6A, 0xFF3A3A3A} : new int[]{0xFFD2B07A, 0xFF9A7044},
                null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tempRect, radius, radius, fillPaint);
        fillPaint.setShader(null);
        canvas.save();
        clipPath.reset();
        clipPath.addRoundRect(tempRect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        strokePaint.setStrokeWidth(0.7f);
        strokePaint.setColor(retro ? 0x66C8C8C8 : 0x66F6E0B8);
        // Lines rise at 45 degrees across the strip, spaced 1.7dp apart. The loop runs to bottom
        // plus the strip width so lines that start below the strip still cover its lower right
        // part.
        for (float y = top; y < bottom + (right - left); y += 1.7f * density) {
            canvas.drawLine(left, y, right, y - (right - left), strokePaint);
        }
        strokePaint.setColor(retro ? 0x33202020 : 0x33201008);
        // The opposite diagonals start one strip width above top so the upper right part is
        // covered too.
        for (float y = top - (right - left); y < bottom; y += 1.7f * density) {
            canvas.drawLine(left, y, right, y + (right - left), strokePaint);
        }
        // Restoring before the outline keeps the outline stroke from being clipped to half its
        // width.
        canvas.restore();
        strokePaint.setColor(retro ? 0x88A0A0A0 : 0x88E8C49A);
        strokePaint.setStrokeWidth(1.4f);
        canvas.drawRoundRect(tempRect, radius, radius, strokePaint);
        strokePaint.setColor(0x33000000);
        strokePaint.setStrokeWidth(1f);
        // This inset changes tempRect itself, which is why drawBody sets tempRect again before
        // using it.
        tempRect.inset(1.2f * density, 1.2f * density);
        canvas.drawRoundRect(tempRect, 1.6f * density, 1.6f * density, strokePaint);
    }

    /**
     * The arm pivots 38dp right of the body's left edge and 9dp below its top, and aims at a point
     * 82% of r left of the disc centre. The whole arm turns about the pivot by armPosition * -18
     * degrees: 0 leaves it on the disc, and 1 turns it 18 degrees counterclockwise.
     */
    private void drawArm(Canvas canvas, float cx, float cy, float r, float left, float bodyTop, float density) {
        float baseX = left + 38f * density;
        float baseY = bodyTop + 9f * density;
        float tipX = cx - r * 0.82f;
        float tipY = cy + r * 0.02f;
        canvas.save();
        canvas.rotate(armPosition * -18f, baseX, baseY);

        fillPaint.setShader(new RadialGradient(baseX - 10f * density, baseY + 1f * density, 7f * density,
                retro ? new int[]{0xFFB0B0B0, 0xFF5A5A5A} : new int[]{0xFFF0D2A8, 0xFF8A5A30},
                null, Shader.TileMode.CLAMP));
        // Counterweight, drawn 11dp left of the pivot.
        canvas.drawCircle(baseX - 11f * density, baseY + 1f * density, 5.6f * density, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(retro ? 0xFF3A3A3A : 0xFF3A2418);
        canvas.drawCircle(baseX - 11f * density, baseY + 1f * density, 1.8f * density, fillPaint);

        fillPaint.setShader(new RadialGradient(baseX, baseY, 12f * density,
                retro ? new int[]{0xFFD0D0D0, 0xFF8A8A8A, 0xFF4A4A4A} : new int[]{0xFFF6DEC0, 0xFFC4925C, 0xFF8A5A30},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(baseX, baseY, 10.2f * density, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setColor(retro ? 0x66FFFFFF : 0x88FFF0D8);
        strokePaint.setStrokeWidth(1.3f);
        canvas.drawCircle(baseX, baseY, 10.2f * density, strokePaint);
        strokePaint.setColor(0x553A2010);
        canvas.drawCircle(baseX, baseY, 7.2f * density, strokePaint);
        fillPaint.setColor(retro ? 0xFF2A2A2A : 0xFF4A2C18);
        canvas.drawCircle(baseX, baseY, 2.6f * density, fillPaint);
        fillPaint.setColor(retro ? 0xFFC8C8C8 : 0xFFE8C49A);
        canvas.drawCircle(baseX, baseY, 1.1f * density, fillPaint);

        armPath.reset();
        armPath.moveTo(baseX + 6f * density, baseY - 4f * density);
        // The cubic starts just above and right of the pivot and arches up through its two control
        // points to end 2dp above the tip.
        armPath.cubicTo(baseX + 22f * density, tipY - 48f * density,
                tipX - 8f * density, tipY - 22f * density,
                tipX + 2f * density, tipY - 2f * density);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // Three passes, running from wide and dark to thin and light, make the arm look like a
        // rounded tube.
        strokePaint.setStrokeWidth(3.8f * density);
        strokePaint.setColor(retro ? 0xFF6A6A6A : 0xFFB88854);
        canvas.drawPath(armPath, strokePaint);
        strokePaint.setStrokeWidth(2.2f * density);
        strokePaint.setColor(retro ? 0xFFB8B8B8 : 0xFFE8C49A);
        canvas.drawPath(armPath, strokePaint);
        strokePaint.setStrokeWidth(0.9f * density);
        strokePaint.setColor(retro ? 0x66FFFFFF : 0x88FFF6E0);
        canvas.drawPath(armPath, strokePaint);

        canvas.save();
        // Tilts the headshell 28 degrees around a point near the tip. The two restores below are
        // both needed: the inner one undoes this tilt and the outer one undoes the arm swing.
        canvas.rotate(28f, tipX + 4f * density, tipY);
        fillPaint.setShader(new LinearGradient(tipX, tipY - 5f * density, tipX + 18f * density, tipY + 8f * density,
                retro ? new int[]{0xFFD0D0D0, 0xFF6A6A6A} : new int[]{0xFFF4D8B0, 0xFFB07A44},
                null, Shader.TileMode.CLAMP));
        tempRect.set(tipX - 1f * density, tipY - 4.2f * density, tipX + 17f * density, tipY + 5.2f * density);
        canvas.drawRoundRect(tempRect, 1.6f * density, 1.6f * density, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(retro ? 0xFF1A1A1A : 0xFF2A1810);
        // Cartridge block and stylus dot near the far end of the headshell.
        canvas.drawRoundRect(tipX + 12.2f * density, tipY - 1.6f * density, tipX + 16.4f * density, tipY + 2.4f * density, 1f * density, 1f * density, fillPaint);
        fillPaint.setColor(retro ? 0xFF8A8A8A : 0xFFC9A06A);
        canvas.drawCircle(tipX + 14.4f * density, tipY + 0.4f * density, 1.1f * density, fillPaint);
        canvas.restore();
        canvas.restore();
    }

    /**
     * Animates armPosition from its current value, not from an endpoint, so reversing mid-swing
     * continues smoothly. The animation runs for 460ms and slows toward the end.
     */
    private void setArmOnDisc(boolean onDisc) {
        float target = onDisc ? 0f : 1f;
        // Skips only when the arm already sits within 0.01 of the target and nothing is animating.
        // If the arm is at 0.005 while animating toward 1, a call with true is not skipped: it
        // starts a new animation from 0.005 to 0.
        if (Math.abs(armPosition - target) < 0.01f && (armAnimator == null || !armAnimator.isRunning())) {
            return;
        }
        // Cancelling first stops the old listener from writing armPosition alongside the new one.
        if (armAnimator != null) armAnimator.cancel();
        armAnimator = ValueAnimator.ofFloat(armPosition, target);
        armAnimator.setDuration(460);
        armAnimator.setInterpolator(new DecelerateInterpolator());
        armAnimator.addUpdateListener(animation -> updateArmPosition(animation));
        armAnimator.start();
    }

    private void updateArmPosition(ValueAnimator animation) {
        // ofFloat animators deliver boxed Float values.
        armPosition = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private void updateRotation(ValueAnimator animation) {
        rotation = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * Sets the angle and arm position directly, with no animation. Animators that are running keep
     * going, and their next update overwrites these values.
     */
    public void resetPosition(boolean spinning, float rotationDegrees) {
        rotation = rotationDegrees;
        armPosition = spinning ? 0f : 1f;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both animators so they no longer invalidate a detached view. After cancel,
        // isStarted is false, so a later setSpinning(true) starts the spin again.
        if (spinAnimator != null) spinAnimator.cancel();
        if (armAnimator != null) armAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With w = 1000, h = 1020 and density 2: discRadius is 372, boardTop is 992 - 188 = 804,
        // and discCy is 804 - 327.36 = 476.64. The disc then reaches 848.64, below boardTop, so
        // the body drawn afterwards hides the lower 12% of the disc.
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth();
        float h = getHeight();
        float discRadius = w * 0.372f;
        float cx = w * 0.5f;
        float left = w * 0.040f;
        float boardBottom = h - 14f * density;
        float boardHeight = w * 0.188f;
        float boardTop = boardBottom - boardHeight;
        float discCx = cx;
        float discCy = boardTop - discRadius * 0.88f;

        // Drawn outside the rotation so the shadow does not turn with the disc.
        drawDiscShadow(canvas, discCx, discCy, discRadius);
        canvas.save();
        canvas.rotate(rotation, discCx, discCy);
        drawDisc(canvas, discCx, discCy, discRadius);
        canvas.restore();

        drawBody(canvas, left, boardTop, w * 0.960f, boardBottom, density);
        // The arm is drawn last so it lies over both the disc and the body.
        drawArm(canvas, discCx, discCy, discRadius, left, boardTop, density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the spec size. If that size is 0 or less, the width falls back to
        // 320dp.
        int contentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (contentWidth <= 0) {
            contentWidth = (int) dp(320f);
        }
        // Height is always 1.02 times the width, whatever the height spec says; a width of 1000
        // gives a height of 1020.
        setMeasuredDimension(contentWidth, (int) (contentWidth * 1.02f));
    }

    public void setCover(Bitmap bitmap) {
        // Stores the reference; if the bitmap is recycled later, drawDisc falls back to the plain
        // label.
        cover = bitmap;
        invalidate();
    }

    public void setRetro(boolean enabled) {
        // Skips the redraw when the style does not change.
        if (retro == enabled) {
            return;
        }
        retro = enabled;
        invalidate();
    }

    /**
     * The first call with true creates an endless linear animator that turns 360 degrees every 22
     * seconds (about 2.7 turns a minute).
     */
    public void setSpinning(boolean spinning) {
        if (spinning) {
            if (spinAnimator == null) {
                spinAnimator = ValueAnimator.ofFloat(0f, 360f);
                spinAnimator.setDuration(22000);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.addUpdateListener(animation -> updateRotation(animation));
            }
            // start() begins at 0 degrees, whereas resume() continues from the angle where the
            // spin was paused.
            if (!spinAnimator.isStarted()) {
                spinAnimator.start();
            } else if (spinAnimator.isPaused()) {
                spinAnimator.resume();
            }
        } else if (spinAnimator != null && spinAnimator.isStarted() && !spinAnimator.isPaused()) {
            spinAnimator.pause();
        }

        // The arm follows the requested state on every call; setArmOnDisc ignores calls that
        // change nothing.
        setArmOnDisc(spinning);
    }
}
