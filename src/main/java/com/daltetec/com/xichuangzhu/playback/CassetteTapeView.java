/*
 * Draws an animated cassette tape in one of two looks: a pale case with a two-tone deck face and
 * white reels, or a dark case with gold-toned metal reels, chosen by setBlackGold. Callers push
 * state through setters for the cover bitmap, tape progress, spin and look; most store the value
 * and request a redraw. onDraw then rebuilds the whole picture from those fields and the current
 * size on every frame. A ValueAnimator created on first spin feeds spinAngle, which turns the two
 * reels in opposite directions. Height always follows width at a 0.78 ratio.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.animation.LinearInterpolator;

public class CassetteTapeView extends View {

    /**
     * All paints, paths and rects are scratch objects shared by onDraw and every helper. A Paint
     * with a shader ignores its color, so each helper that sets a shader clears it again before
     * later solid fills.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Path tapePath = new Path();
    private final Path circlePath = new Path();
    /**
     * tapeRect holds the case outline set at the start of onDraw. boundsRect is rewritten before
     * each use, so no step depends on a value left by another.
     */
    private final RectF tapeRect = new RectF();
    private final RectF boundsRect = new RectF();

    /**
     * Shown center-cropped in the small top-left square. Null or recycled falls back to a solid
     * placeholder square.
     */
    private Bitmap cover;
    /**
     * Decoded on first need by drawCenterImage and kept for later frames.
     */
    private Bitmap hubBitmap;
    private ValueAnimator spinAnimator;
    /**
     * Degrees; the animator sweeps it from 0 to 360 every 2.4 s.
     */
    private float spinAngle;
    /**
     * Kept in 0..1 by setTapeProgress. Only the pale look uses it, for both the reel pack sizes
     * and the counter pointer.
     */
    private float tapeProgress = 0.08f;
    private boolean blackGold;

    public CassetteTapeView(Context context) {
        this(context, null);
    }

    public CassetteTapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        // Software rendering lets the shadow layers set on fillPaint draw under the case shapes
        // whatever the device's hardware-acceleration support.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
        invalidate();
    }

    /**
     * The animator is built once and reused. true starts it or resumes it from a pause; false
     * pauses it, so the reels keep their current angle.
     */
    public void setSpinning(boolean spinning) {
        if (spinning) {
            if (spinAnimator == null) {
                spinAnimator = ValueAnimator.ofFloat(0f, 360f);
                spinAnimator.setDuration(2400);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.addUpdateListener(this::updateSpin);
            }
            // An infinitely repeating animator stays started while paused. It is only not-started
            // before first use or after the cancel in onDetachedFromWindow, so a later start
            // begins again at 0°.
            if (!spinAnimator.isStarted()) {
                spinAnimator.start();
            } else if (spinAnimator.isPaused()) {
                spinAnimator.resume();
            }
        } else if (spinAnimator != null && spinAnimator.isStarted() && !spinAnimator.isPaused()) {
            spinAnimator.pause();
        }
    }

    /**
     * While the animator is running, its next update overwrites this value.
     */
    public void setSpinAngle(float spinAngle) {
        this.spinAngle = spinAngle;
        invalidate();
    }

    public void setTapeProgress(float progress) {
        // Out-of-range input is clamped, e.g. 1.4 becomes 1 and -0.2 becomes 0.
        tapeProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setBlackGold(boolean blackGold) {
        // Skips the redraw when the look does not change.
        if (this.blackGold == blackGold) return;
        this.blackGold = blackGold;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinAnimator != null) {
            // Stops frame updates once the view leaves the window; afterwards isStarted() is
            // false.
            spinAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All sizes are dp times density. Example at d = 1 in a 300×234 view: case from (14, 8) to
        // (286, 206) with 11-dp corners.
        float d = getResources().getDisplayMetrics().density;
        float w = getWidth();
        float h = getHeight();
        float margin = 14f * d;
        float top = 8f * d;
        float right = w - margin;
        // The 28 dp left below the case holds the tape window that hangs under it.
        float bottom = h - 28f * d;
        float cornerRadius = 11f * d;
        tapeRect.set(margin, top, right, bottom);

        // The dark look reuses the tapeRect just set and draws nothing of the pale path.
        if (blackGold) {
            drawBlackGold(canvas, margin, top, right, bottom, cornerRadius, d, h);
            return;
        }

        // 整机硬壳。
        fillPaint.setShader(null);
        fillPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        fillPaint.setColor(0x14000000);
        // Faint ellipse straddling the case bottom as a ground shadow; drawn first so the case
        // covers its upper half.
        boundsRect.set(margin + 10f * d, bottom - 4f * d, right - 10f * d, h - 2f * d);
        canvas.drawOval(boundsRect, fillPaint);

        fillPaint.setShadowLayer(16f * d, 0, top, 0x33000000);
        fillPaint.setShader(new LinearGradient(margin, top, right, bottom,
                new int[]{0xFFF4F6F7, 0xFFDDE3E7, 0xFFC9D2D8},
                new float[]{0f, 0.48f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, fillPaint);
        fillPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        // Second pass over the same shape adds a white sheen that fades out over the top 28 dp.
        fillPaint.setShader(new LinearGradient(margin, top, margin, top + 28f * d,
                new int[]{0x99FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, fillPaint);

        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.1f * d);
        strokePaint.setColor(0x88FFFFFF);
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, strokePaint);
        strokePaint.setColor(0x1A000000);
        boundsRect.set(
                tapeRect.left + 1.2f * d, tapeRect.top + 1.2f * d,
                tapeRect.right - 1.2f * d, tapeRect.bottom - 1.2f * d);
        // Inner outline inset 1.2 dp with the corner radius cut by 1 dp, so it runs parallel to
        // the outer edge.
        canvas.drawRoundRect(boundsRect, cornerRadius - d, cornerRadius - d, strokePaint);
        drawCornerScrews(canvas, tapeRect, d);

        // 梯形透视的走带窗。
        drawTapeWindow(canvas, margin, right, bottom, h, d);

        // Deck spans between the corner arcs. Example at d = 1: x 25..275, y 24..180, split at
        // centerY = 24 + 156 × 0.46 ≈ 95.8.
        float deckLeft = margin + cornerRadius;
        float deckRight = right - cornerRadius;
        float reelTop = top + 16f * d;
        float knobSize = 26f * d;
        float reelBottom = bottom - knobSize;
        float centerY = reelTop + (reelBottom - reelTop) * 0.46f;

        // 上半浅色面板，下半深色面板。
        fillPaint.setColor(0xFFF7F7F7);
        boundsRect.set(deckLeft, reelTop, deckRight, centerY);
        canvas.drawRect(boundsRect, fillPaint);
        fillPaint.setColor(0xFF2A3644);
        boundsRect.set(deckLeft, centerY, deckRight, reelBottom);
        canvas.drawRect(boundsRect, fillPaint);
        strokePaint.setColor(0x14000000);
        strokePaint.setStrokeWidth(1f);
        for (int i = 1; i <= 3; i++) {
            // Three faint lines at 47%, 64% and 81% of the light panel height.
            float staticY = reelTop + (centerY - reelTop) * (0.30f + i * 0.17f);
            canvas.drawLine(deckLeft + 8f * d, staticY, deckRight - 8f * d, staticY, strokePaint);
        }

        // 左上角的封面小方块，按 centerCrop 方式裁切。
        boundsRect.set(deckLeft + 8f * d, reelTop + 7f * d,
                deckLeft + 8f * d + knobSize, reelTop + 7f * d + knobSize);
        if (cover != null && !cover.isRecycled()) {
            canvas.save();
            canvas.clipRect(boundsRect);
            // centerCrop scale: the larger ratio makes the image cover the square and the clip
            // trims the rest. Example: a 200×100 cover in 26 dp gives scale 0.26, so 52×26
            // centered, with 13 dp cut from each side.
            float coverScale = Math.max(boundsRect.width() / cover.getWidth(), boundsRect.height() / cover.getHeight());
            float scaledW = cover.getWidth() * coverScale;
            float scaledH = cover.getHeight() * coverScale;
            canvas.drawBitmap(cover, null, new RectF(
                    boundsRect.centerX() - scaledW / 2f,
                    boundsRect.centerY() - scaledH / 2f,
                    boundsRect.centerX() + scaledW / 2f,
                    boundsRect.centerY() + scaledH / 2f), null);
            canvas.restore();
        } else {
            fillPaint.setColor(0xFF3A4654);
            canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, fillPaint);
        }
        strokePaint.setColor(0x22000000);
        canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, strokePaint);

        // Dark band 42 dp tall centered on the panel split, holding hubs and counter.
        float handleHalf = 21f * d;
        float handleTop = centerY - handleHalf;
        float handleBottom = centerY + handleHalf;
        float handleLeft = deckLeft + 5f * d;
        float handleRight = deckRight - 5f * d;
        boundsRect.set(handleLeft, handleTop, handleRight, handleBottom);
        fillPaint.setColor(0xFF151C22);
        canvas.drawRoundRect(boundsRect, 3f * d, 3f * d, fillPaint);
        strokePaint.setColor(0x33FFFFFF);
        strokePaint.setStrokeWidth(1f);
        canvas.drawRoundRect(boundsRect, 3f * d, 3f * d, strokePaint);

        // Equals centerY, so the hubs sit on the panel split line.
        float hubY = (handleTop + handleBottom) * 0.5f;
        float hubRadius = 15.5f * d;
        float leftHubX = handleLeft + 27f * d;
        float rightHubX = handleRight - 27f * d;
        float tapeRatio = tapeProgress;
        // 磁带卷的半径随进度在两侧之间转移。
        float feedRadius = hubRadius * (1.12f + (1f - tapeRatio) * 0.38f);
        // The two pack radii always sum to 2.62 × hubRadius, so tape moves from one side to the
        // other. Example at progress 0.08 with hubRadius 15.5: left ≈ 22.8, right ≈ 17.8.
        float slackRadius = hubRadius * (1.12f + tapeRatio * 0.38f);
        drawDot(canvas, leftHubX, hubY, feedRadius);
        drawDot(canvas, rightHubX, hubY, slackRadius);

        fillPaint.setColor(0xFF24160E);
        // Tape strip runs between hub centers and is drawn before the reels so they cover its
        // ends.
        canvas.drawRect(leftHubX, hubY - 2.6f * d, rightHubX, hubY + 2.6f * d, fillPaint);
        drawWhiteReel(canvas, leftHubX, hubY, hubRadius, spinAngle, d);
        // Negated angle turns the right reel the opposite way at the same speed.
        drawWhiteReel(canvas, rightHubX, hubY, hubRadius, -spinAngle, d);

        // Counter fills the gap between the two hubs with 6 dp clearance each side; at d = 1 that
        // is x 78.5..221.5.
        float counterLeft = leftHubX + hubRadius + 6f * d;
        float counterRight = rightHubX - hubRadius - 6f * d;
        float counterY = hubY + 1.2f * d;
        fillPaint.setColor(0xCC1A222A);
        canvas.drawRect(counterLeft - 4f * d, handleTop + 4f * d,
                counterRight + 4f * d, handleBottom - 4f * d, fillPaint);
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setColor(0xF2FFFFFF);
        textPaint.setTextSize(6.6f * d);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Labels read 100, 50, 0 from left to right, so the pointer sits under "100" at progress 0
        // and under "0" at 1.
        canvas.drawText("100", counterLeft + 4f * d, counterY - 6.2f * d, textPaint);
        canvas.drawText("50", (counterLeft + counterRight) * 0.5f, counterY - 6.2f * d, textPaint);
        canvas.drawText("0", counterRight - 4f * d, counterY - 6.2f * d, textPaint);
        strokePaint.setColor(0xE6FFFFFF);
        strokePaint.setStrokeWidth(1.1f);
        canvas.drawLine(counterLeft, counterY, counterRight, counterY, strokePaint);
        // Eleven ticks; i = 0, 5 and 10 get the longer 4.2-dp mark.
        for (int i = 0; i <= 10; i++) {
            float x = counterLeft + (counterRight - counterLeft) * i / 10f;
            float lineH = (i % 5 == 0 ? 4.2f : 2.2f) * d;
            canvas.drawLine(x, counterY - lineH, x, counterY + 1.1f * d, strokePaint);
        }
        float pointerX = counterLeft + (counterRight - counterLeft) * tapeProgress;
        strokePaint.setColor(0xFFFFFFFF);
        strokePaint.setStrokeWidth(1.6f);
        canvas.drawLine(pointerX, counterY - 7f * d, pointerX, counterY + 3f * d, strokePaint);

        // Area between the handle band and the deck bottom holds the side label and the round
        // image.
        float lowerTop = handleBottom + 2f * d;
        float lowerBottom = reelBottom - 3f * d;
        float lowerCenterY = (lowerTop + lowerBottom) * 0.5f;
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(15f * d);
        canvas.drawText("B", deckLeft + 10f * d, lowerCenterY - 1.2f * d, textPaint);
        textPaint.setTextSize(6.5f * d);
        canvas.drawText("SIDE", deckLeft + 10f * d, lowerCenterY + 6.2f * d, textPaint);

        // The radius is capped at the corner radius. At d = 1 the band is about 58 dp tall, so
        // 0.42 × 58 ≈ 24.5 is capped to 11.
        float imageRadius = Math.min((lowerBottom - lowerTop) * 0.42f, cornerRadius);
        float imageX = deckRight - 9f * d - imageRadius;
        drawCenterImage(canvas, imageX, lowerCenterY, imageRadius);
    }

    /**
     * Needs the tapeRect set by onDraw for the same frame. It shares the window trapezoid geometry
     * with drawTapeWindow but fills it dark and adds no outline.
     */
    private void drawBlackGold(Canvas canvas, float margin, float top, float right, float bottom,
                               float cornerRadius, float d, float h) {
        fillPaint.setShader(null);
        fillPaint.setColor(0x22000000);
        boundsRect.set(margin + 8f * d, bottom - 2f * d, right - 8f * d, h - d);
        canvas.drawOval(boundsRect, fillPaint);

        fillPaint.setShadowLayer(18f * d, 0, 8f * d, 0x88000000);
        fillPaint.setShader(new LinearGradient(margin, top, right, bottom,
                new int[]{0xFF3A3A3A, 0xFF1C1C1C, 0xFF121212},
                new float[]{0f, 0.48f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, fillPaint);
        fillPaint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        fillPaint.setShader(new LinearGradient(margin, top, margin, top + 22f * d,
                new int[]{0x44FFFFFF, 0x00000000}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, fillPaint);

        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.1f * d);
        strokePaint.setColor(0x33C5A06B);
        canvas.drawRoundRect(tapeRect, cornerRadius, cornerRadius, strokePaint);
        strokePaint.setColor(0x22C5A06B);
        strokePaint.setStrokeWidth(1f);
        for (int i = 0; i < 5; i++) {
            float offset = i * 2.2f * d;
            canvas.drawLine(tapeRect.left + 14f * d, tapeRect.top + 7f * d + offset,
                    tapeRect.right - 14f * d, tapeRect.top + 7f * d + offset, strokePaint);
            canvas.drawLine(tapeRect.left + 14f * d, tapeRect.bottom - 10f * d - offset,
                    tapeRect.right - 14f * d, tapeRect.bottom - 10f * d - offset, strokePaint);
        }
        drawCornerScrews(canvas, tapeRect, d);

        // 深色梯形走带窗。
        float windowTop = bottom - 1.5f * d;
        // Window top overlaps the case bottom by 1.5 dp so no gap shows between them.
        float windowBottom = h - 6f * d;
        float width = right - margin;
        float trapezoidInset = width * 0.155f;
        tapePath.reset();
        tapePath.moveTo(margin + trapezoidInset, windowTop);
        tapePath.lineTo(right - trapezoidInset, windowTop);
        tapePath.lineTo(right - trapezoidInset * 0.7f, windowBottom);
        tapePath.lineTo(margin + trapezoidInset * 0.7f, windowBottom);
        tapePath.close();
        fillPaint.setShader(new LinearGradient(margin, windowTop, margin, windowBottom,
                new int[]{0xFF2A2A2A, 0xFF161616}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(tapePath, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(0x66101010);
        boundsRect.set(margin + trapezoidInset * 0.98f, windowTop + 5.5f * d,
                right - trapezoidInset * 0.98f, windowTop + 11.5f * d);
        canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, fillPaint);

        // 两个卷轴及其间的磁带。
        float reelY = (top + bottom) * 0.52f;
        // Example at d = 1: width 272, reels at x ≈ 86.1 and 213.9, y ≈ 111.3.
        float reelInset = 0.265f * width;
        float leftReelX = margin + reelInset;
        float rightReelX = right - reelInset;
        // Smallest of three limits. The third keeps at least 12 dp between reel rims; here the
        // result is min(59.4, 54.4, 57.9) = 54.4.
        float reelRadius = Math.min(Math.min((bottom - top) * 0.3f, width * 0.2f),
                (rightReelX - leftReelX - 12f * d) * 0.5f);
        fillPaint.setColor(0xFF0A0A0A);
        // Dark slot reaches 15% of the radius past each reel center, so its ends show beside the
        // reels.
        float slotPad = 0.15f * reelRadius;
        float slotHalf = 4.4f * d;
        boundsRect.set(leftReelX - slotPad, reelY - slotHalf, rightReelX + slotPad, reelY + slotHalf);
        canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, fillPaint);
        fillPaint.setColor(0xFF3A2416);
        canvas.drawRect(leftReelX, reelY - 3.2f * d, rightReelX, reelY + 3.2f * d, fillPaint);
        drawReel(canvas, leftReelX, reelY, reelRadius, spinAngle, d);
        drawReel(canvas, rightReelX, reelY, reelRadius, -spinAngle, d);

        // 左上角的封面小方块，按 centerCrop 方式裁切。
        float coverSize = 24f * d;
        // 24-dp cover square inset 16 dp and 14 dp from the case corner, cropped the same way as
        // in the pale look.
        float coverLeft = margin + 16f * d;
        float coverTop = top + 14f * d;
        boundsRect.set(coverLeft, coverTop, coverLeft + coverSize, coverTop + coverSize);
        if (cover != null && !cover.isRecycled()) {
            canvas.save();
            canvas.clipRect(boundsRect);
            float coverScale = Math.max(boundsRect.width() / cover.getWidth(), boundsRect.height() / cover.getHeight());
            float scaledW = cover.getWidth() * coverScale;
            float scaledH = cover.getHeight() * coverScale;
            canvas.drawBitmap(cover, null, new RectF(
                    boundsRect.centerX() - scaledW / 2f,
                    boundsRect.centerY() - scaledH / 2f,
                    boundsRect.centerX() + scaledW / 2f,
                    boundsRect.centerY() + scaledH / 2f), null);
            canvas.restore();
        } else {
            fillPaint.setColor(0xFF3A2A18);
            canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, fillPaint);
        }
        strokePaint.setColor(0x55C5A06B);
        canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, strokePaint);

        // Knobs sit on the window's shaded strip, radius equal to the slot half-height, 12%
        // further in than the trapezoid's top corners.
        float knobY = windowTop + 8.6f * d;
        float knobInset = trapezoidInset * 1.12f;
        drawKnob(canvas, margin + knobInset, knobY, slotHalf);
        drawKnob(canvas, right - knobInset, knobY, slotHalf);
    }

    /**
     * Trapezoid wider at the bottom. Example at d = 1: top edge x 56.2..243.8 at y 204.5, bottom
     * edge x 43.5..256.5 at y 228.
     */
    private void drawTapeWindow(Canvas canvas, float margin, float right, float bottom, float h, float d) {
        float windowTop = bottom - 1.5f * d;
        float windowBottom = h - 6f * d;
        float trapezoidInset = (right - margin) * 0.155f;
        tapePath.reset();
        tapePath.moveTo(margin + trapezoidInset, windowTop);
        tapePath.lineTo(right - trapezoidInset, windowTop);
        tapePath.lineTo(right - trapezoidInset * 0.7f, windowBottom);
        tapePath.lineTo(margin + trapezoidInset * 0.7f, windowBottom);
        tapePath.close();
        fillPaint.setShader(new LinearGradient(margin, windowTop, margin, windowBottom,
                new int[]{0xFFD5DEE4, 0xFFB7C4CC}, null, Shader.TileMode.CLAMP));
        canvas.drawPath(tapePath, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setColor(0x40FFFFFF);
        strokePaint.setStrokeWidth(1f);
        canvas.drawPath(tapePath, strokePaint);

        // 6-dp shaded strip across the window, drawn over the fill.
        fillPaint.setColor(0x55222A30);
        boundsRect.set(margin + trapezoidInset * 0.98f, windowTop + 5.5f * d,
                right - trapezoidInset * 0.98f, windowTop + 11.5f * d);
        canvas.drawRoundRect(boundsRect, 2f * d, 2f * d, fillPaint);
    }

    /**
     * Rim and gradient stay fixed. Only the hub block is rotated, so the spin shows through the
     * spokes and the off-center red dot.
     */
    private void drawReel(Canvas canvas, float cx, float cy, float radius, float angle, float d) {
        // 扫描渐变模拟金属盘面的明暗。
        fillPaint.setShader(new SweepGradient(cx, cy, new int[]{
                0xFFF0D2A0, 0xFF8A6230, 0xFFE8C49A, 0xFF6A4818, 0xFFF0D2A0
        }, new float[]{0f, 0.28f, 0.52f, 0.78f, 1f}));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setColor(0x66FFF0D0);
        strokePaint.setStrokeWidth(1.4f);
        canvas.drawCircle(cx, cy, radius, strokePaint);

        canvas.save();
        canvas.rotate(angle, cx, cy);
        fillPaint.setColor(0xFFF4F0E8);
        canvas.drawCircle(cx, cy, radius * 0.34f, fillPaint);
        fillPaint.setColor(0xFFD8D2C8);
        for (int i = 0; i < 6; i++) {
            canvas.save();
            canvas.rotate(i * 60f, cx, cy);
            // Each spoke runs from 0.30 r to 0.10 r above center; the rotation places the six of
            // them 60° apart.
            boundsRect.set(cx - 1.8f * d, cy - radius * 0.30f, cx + 1.8f * d, cy - radius * 0.10f);
            canvas.drawRoundRect(boundsRect, d, d, fillPaint);
            canvas.restore();
        }
        fillPaint.setColor(0xFF2A2A2A);
        canvas.drawCircle(cx, cy, radius * 0.10f, fillPaint);
        fillPaint.setColor(0xFFC62828);
        canvas.drawCircle(cx + radius * 0.16f, cy - radius * 0.08f, radius * 0.045f, fillPaint);
        canvas.restore();
    }

    /**
     * Dark tape pack disc with a radial shade from center to edge.
     */
    private void drawDot(Canvas canvas, float cx, float cy, float radius) {
        fillPaint.setShader(new RadialGradient(cx, cy, radius, new int[]{0xFF5A3820, 0xFF2C1A10}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Rim and center cap stay fixed; only the six spokes, 0.20 r to 0.80 r from center, turn with
     * angle.
     */
    private void drawWhiteReel(Canvas canvas, float cx, float cy, float radius, float angle, float d) {
        fillPaint.setColor(0xFFF6F6F6);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        strokePaint.setColor(0x33000000);
        strokePaint.setStrokeWidth(1f);
        canvas.drawCircle(cx, cy, radius, strokePaint);

        canvas.save();
        canvas.rotate(angle, cx, cy);
        fillPaint.setColor(0xFFE4E4E4);
        for (int i = 0; i < 6; i++) {
            canvas.save();
            canvas.rotate(i * 60f, cx, cy);
            boundsRect.set(cx - 2.1f * d, cy - radius * 0.80f, cx + 2.1f * d, cy - radius * 0.20f);
            canvas.drawRoundRect(boundsRect, d, d, fillPaint);
            canvas.restore();
        }
        canvas.restore();

        // Drawn after restore, unrotated, over the spokes' inner ends.
        fillPaint.setColor(0xFF2A2A2A);
        canvas.drawCircle(cx, cy, radius * 0.22f, fillPaint);
        fillPaint.setColor(0xFFD4D4D4);
        canvas.drawCircle(cx, cy, radius * 0.10f, fillPaint);
    }

    /**
     * Round badge image clipped to a circle. Nothing is drawn for a non-positive radius or when
     * decoding yields no bitmap.
     */
    private void drawCenterImage(Canvas canvas, float cx, float cy, float radius) {
        if (radius <= 0f) return;
        if (hubBitmap == null || hubBitmap.isRecycled()) {
            // Retried on every frame while decoding keeps returning null.
            hubBitmap = BitmapFactory.decodeResource(getResources(), 2131232882);
        }
        if (hubBitmap == null || hubBitmap.isRecycled()) return;

        fillPaint.setShader(null);
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circlePath);
        boundsRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Whole bitmap is scaled into the square, not cropped, and then clipped to the circle.
        canvas.drawBitmap(hubBitmap, null, boundsRect, fillPaint);
        canvas.restore();

        strokePaint.setColor(0x40FFFFFF);
        strokePaint.setStrokeWidth(1f);
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }

    /**
     * Animator callback; the value is a float because the animator was built with ofFloat.
     */
    private void updateSpin(ValueAnimator animator) {
        spinAngle = (float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Two-tone disc with a cross slot whose arms reach 0.42 of the radius.
     */
    private void drawScrew(Canvas canvas, float cx, float cy, float radius, float d) {
        fillPaint.setColor(0xFFB7C4CC);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setColor(0xFF8FA0AA);
        canvas.drawCircle(cx, cy, radius * 0.55f, fillPaint);
        strokePaint.setColor(0x88FFFFFF);
        strokePaint.setStrokeWidth(0.8f * d);
        canvas.drawLine(cx - radius * 0.42f, cy, cx + radius * 0.42f, cy, strokePaint);
        canvas.drawLine(cx, cy - radius * 0.42f, cx, cy + radius * 0.42f, strokePaint);
    }

    /**
     * One 3.3-dp screw 8.5 dp in from each of the four corners.
     */
    private void drawCornerScrews(Canvas canvas, RectF card, float d) {
        float inset = 8.5f * d;
        float radius = 3.3f * d;
        drawScrew(canvas, card.left + inset, card.top + inset, radius, d);
        drawScrew(canvas, card.right - inset, card.top + inset, radius, d);
        drawScrew(canvas, card.left + inset, card.bottom - inset, radius, d);
        drawScrew(canvas, card.right - inset, card.bottom - inset, radius, d);
    }

    /**
     * Radial shade centered up and left by a quarter radius gives an off-center highlight, with a
     * dark hole at 38% radius.
     */
    private void drawKnob(Canvas canvas, float cx, float cy, float radius) {
        fillPaint.setShader(new RadialGradient(cx - radius * 0.25f, cy - radius * 0.25f, radius,
                new int[]{0xFFF0F0F0, 0xFF9AA4AA}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(0xFF2A2A2A);
        canvas.drawCircle(cx, cy, radius * 0.38f, fillPaint);
    }

    /**
     * Only onMeasure uses this; onDraw multiplies by density inline.
     */
    private float toPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses only the width size, ignoring both spec modes and the height spec. Width 0 falls
        // back to 300 dp. Example: 1080 px gives height 842 px (842.4 truncated).
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width <= 0) width = (int) toPx(300f);
        int height = (int) (width * 0.78f);
        setMeasuredDimension(width, height);
    }
}
