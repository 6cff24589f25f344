/*
 * Draws a turntable scene on a software layer: a spinning record with an optional cover bitmap
 * cropped into its centre label, a drop shadow, a small hub with rotating spokes joined to the
 * disc by a band outline, and an arm that swings onto or off the record. setSpinning drives three
 * ValueAnimators whose update listeners write spinAngle, innerSpinAngle and armProgress and then
 * invalidate. onDraw reads those fields each frame to rotate the disc, the hub spokes and the arm.
 * resetState sets the same fields without animation, and onDetachedFromWindow cancels the
 * animators. The drawing helpers share two Paints, two Paths and one RectF, so each helper sets
 * the shader, colour or stroke width it needs before it draws.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class RetroRecordView extends View {

    public static final int BASE_COLOR = 0xFF1C1D22;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Style, cap and join are fixed in the constructor; width and colour are set again before each
     * stroke because every helper shares this paint.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final Path armPath = new Path();
    /**
     * Scratch rectangle overwritten by drawTangentBand, drawDisc and drawArm, so its contents are
     * only meaningful right after the latest set call.
     */
    private final RectF rectBounds = new RectF();

    /**
     * May be null or recycled; drawDisc then fills the label with a flat grey instead.
     */
    private Bitmap cover;
    /**
     * Created lazily in setSpinning and kept, so a pause followed by a resume continues from the
     * current angle.
     */
    private ValueAnimator spinAnimator;
    private ValueAnimator innerSpinAnimator;
    /**
     * Replaced on every arm transition by setArmOnDisc; the previous one is cancelled first.
     */
    private ValueAnimator armAnimator;
    /**
     * Degrees from spinAnimator; onDraw rotates the whole disc, including the cover, by this
     * amount.
     */
    private float spinAngle;
    /**
     * Degrees from innerSpinAnimator; only the hub spokes in drawPivot are rotated by it.
     */
    private float innerSpinAngle;
    /**
     * 0 puts the arm on the record and 1 swings it 16 degrees clockwise away; starting at 1 shows
     * a new view with the arm off the disc.
     */
    private float armProgress = 1f;

    public RetroRecordView(Context context) {
        this(context, null);
    }

    public RetroRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Clears the will-not-draw flag so onDraw is always called.
        setWillNotDraw(false);
        // A software layer keeps the shadow layer set on fillPaint in drawPivot visible, because
        // older hardware-accelerated rendering ignores shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Only used for the fallback width in onMeasure; for example, 320 dp at density 2 gives 640
     * px.
     */
    private float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Outlines two circles joined by their two outer tangent lines, like a belt around a large and
     * a small wheel. Each tangent touches both circles at the same angle, baseAngle plus or minus
     * alpha, where cos(alpha) is (radius − targetRadius) / centerDistance. With the default layout
     * at density 2 the radii are about 218.8 and 19.8 and the distance about 245.5, which gives
     * alpha ≈ 35.9 degrees.
     */
    private void drawTangentBand(Canvas canvas,
                                 float centerX,
                                 float centerY,
                                 float radius,
                                 float targetX,
                                 float targetY,
                                 float targetRadius,
                                 float density) {
        float deltaX = targetX - centerX;
        float deltaY = targetY - centerY;
        float centerDistance = (float) Math.hypot(deltaX, deltaY);
        float radiusDelta = radius - targetRadius;
        // When one circle lies inside the other, or nearly so, no outer tangent exists and acos
        // would have no answer, so nothing is drawn.
        if (centerDistance <= Math.abs(radiusDelta) + 1f) {
            return;
        }

        float baseAngle = (float) Math.atan2(deltaY, deltaX);
        // Clamping keeps rounding error from pushing the ratio just outside [-1, 1], where acos
        // would return NaN.
        float alpha = (float) Math.acos(Math.max(-1f, Math.min(1f, radiusDelta / centerDistance)));
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(2.15f * density);
        strokePaint.setColor(0xE6101012);

        double topAngle = baseAngle + alpha;
        canvas.drawLine(
                centerX + (float) Math.cos(topAngle) * radius,
                centerY + (float) Math.sin(topAngle) * radius,
                targetX + (float) Math.cos(topAngle) * targetRadius,
                targetY + (float) Math.sin(topAngle) * targetRadius,
                strokePaint
        );

        double bottomAngle = baseAngle - alpha;
        canvas.drawLine(
                centerX + (float) Math.cos(bottomAngle) * radius,
                centerY + (float) Math.sin(bottomAngle) * radius,
                targetX + (float) Math.cos(bottomAngle) * targetRadius,
                targetY + (float) Math.sin(bottomAngle) * targetRadius,
                strokePaint
        );

        rectBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        float startAngle = (float) Math.toDegrees(topAngle);
        // The arc on the main circle runs clockwise from the top tangent point around the far side
        // to the bottom one, which is 360 − 2·alpha degrees (about 288 in the example above).
        float sweepAngle = 360f - (float) Math.toDegrees(2f * alpha);
        canvas.drawArc(rectBounds, startAngle, sweepAngle, false, strokePaint);
        rectBounds.set(targetX - targetRadius, targetY - targetRadius, targetX + targetRadius, targetY + targetRadius);
        // The arc on the small circle closes the outline on its side facing away from the main
        // circle, sweeping 2·alpha degrees from the bottom tangent point to the top one.
        canvas.drawArc(rectBounds, (float) Math.toDegrees(bottomAngle), (float) Math.toDegrees(2f * alpha), false, strokePaint);
    }

    /**
     * Draws in unrotated coordinates; onDraw wraps this call in a canvas rotation by spinAngle, so
     * the sheen and cover turn together with the grooves.
     */
    private void drawDisc(Canvas canvas, float centerX, float centerY, float radius) {
        // The gradient centre sits up and to the left of the disc centre, so the disc reads as lit
        // from the upper left; the shader is cleared after each use because fillPaint is shared.
        fillPaint.setShader(new RadialGradient(
                centerX - radius * 0.18f,
                centerY - radius * 0.22f,
                radius * 1.2f,
                new int[]{0xFF3A3A3E, 0xFF1A1A1C, 0xFF121214},
                new float[]{0f, 0.55f, 1f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        fillPaint.setShader(null);

        fillPaint.setShader(new RadialGradient(
                centerX - radius * 0.28f,
                centerY - radius * 0.34f,
                radius * 0.95f,
                new int[]{0x2AFFFFFF, 0x00000000},
                new float[]{0f, 1f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        fillPaint.setShader(null);

        strokePaint.setPathEffect(null);
        float labelRadius = radius * 0.34f;
        // The spindle ring sits 22% of the way from the label edge to the rim: 0.34r + 0.66r·0.22
        // ≈ 0.485r.
        float spindleRadius = labelRadius + (radius - labelRadius) * 0.22f;

        fillPaint.setShader(null);
        fillPaint.setColor(0xFF000000);
        canvas.drawCircle(centerX, centerY, spindleRadius, fillPaint);

        strokePaint.setStrokeWidth(1.8f);
        strokePaint.setColor(0xFF2A2A2E);
        canvas.drawCircle(centerX, centerY, labelRadius, strokePaint);
        strokePaint.setStrokeWidth(2.8f);
        strokePaint.setColor(0xFF000000);
        canvas.drawCircle(centerX, centerY, spindleRadius, strokePaint);

        strokePaint.setStrokeWidth(1.6f);
        strokePaint.setColor(0xFF2C2C2E);
        // Rings at one, two and three thirds of the way from the spindle ring to the rim, so the
        // third one traces the outer edge.
        for (int index = 1; index <= 3; index++) {
            canvas.drawCircle(centerX, centerY, spindleRadius + (radius - spindleRadius) * (index / 3f), strokePaint);
        }

        rectBounds.set(
                centerX - labelRadius,
                centerY - labelRadius,
                centerX + labelRadius,
                centerY + labelRadius
        );
        if (cover != null && !cover.isRecycled()) {
            clipPath.reset();
            clipPath.addCircle(centerX, centerY, labelRadius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            // Centre-crop: the larger scale makes the cover fill the label square, and the
            // circular clip trims the overflow. A 300×200 cover on a 147 px label gets max(0.49,
            // 0.735) = 0.735, so it is drawn 220.5×147.
            float scale = Math.max(
                    rectBounds.width() / cover.getWidth(),
                    rectBounds.height() / cover.getHeight()
            );
            float drawWidth = cover.getWidth() * scale;
            float drawHeight = cover.getHeight() * scale;
            canvas.drawBitmap(
                    cover,
                    null,
                    new RectF(
                            centerX - drawWidth / 2f,
                            centerY - drawHeight / 2f,
                            centerX + drawWidth / 2f,
                            centerY + drawHeight / 2f
                    ),
                    null
            );
            canvas.restore();
        } else {
            fillPaint.setColor(0xFF2A2A30);
            canvas.drawCircle(centerX, centerY, labelRadius, fillPaint);
        }

        // A dark centre hole with a small, lighter dot inside it, both sized relative to the disc
        // radius.
        fillPaint.setColor(0xFF1A1A1C);
        canvas.drawCircle(centerX, centerY, radius * 0.028f, fillPaint);
        fillPaint.setColor(0x66FFFFFF);
        canvas.drawCircle(centerX, centerY, radius * 0.012f, fillPaint);
    }

    /**
     * The shadow is transparent until 72% of its 1.18r gradient radius (about 0.85r), so only the
     * ring just outside the disc is visible; the centre is offset 0.06r down to cast the shadow
     * downward.
     */
    private void drawDiscShadow(Canvas canvas, float centerX, float centerY, float radius) {
        fillPaint.setShader(new RadialGradient(
                centerX,
                centerY + radius * 0.06f,
                radius * 1.18f,
                new int[]{0x66000000, 0x00000000},
                new float[]{0.72f, 1f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(centerX, centerY + radius * 0.02f, radius * 1.06f, fillPaint);
        fillPaint.setShader(null);
    }

    private void drawPivot(Canvas canvas, float centerX, float centerY, float radius, float density) {
        // A radius of zero removes the shadow layer, so only this backing circle casts the shadow
        // and the later fills in this helper do not.
        fillPaint.setShadowLayer(8f * density, 0f, 2f * density, 0x66000000);
        fillPaint.setColor(0xFF1A1A1C);
        canvas.drawCircle(centerX, centerY, radius + 1.2f * density, fillPaint);
        fillPaint.setShadowLayer(0f, 0f, 0f, 0);

        float capRadius = radius * 0.28f;
        fillPaint.setShader(new RadialGradient(
                centerX - radius * 0.25f,
                centerY - capRadius,
                radius * 1.2f,
                new int[]{0xFF4A4A4E, 0xFF242428, 0xFF141416},
                new float[]{0f, 0.55f, 1f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(centerX, centerY, radius, fillPaint);
        fillPaint.setShader(null);

        // Each loop step rotates a further 45 degrees before drawing, so the eight spokes land at
        // 45 through 360 degrees on top of innerSpinAngle, running from the cap edge (0.28r) out
        // to 0.72r.
        canvas.save();
        canvas.rotate(innerSpinAngle, centerX, centerY);
        strokePaint.setStrokeWidth(1.1f);
        strokePaint.setColor(0x33FFFFFF);
        for (int index = 0; index < 8; index++) {
            canvas.rotate(45f, centerX, centerY);
            canvas.drawLine(centerX, centerY - radius * 0.72f, centerX, centerY - capRadius, strokePaint);
        }
        canvas.restore();

        fillPaint.setColor(0xFF0E0E10);
        canvas.drawCircle(centerX, centerY, capRadius, fillPaint);
        strokePaint.setColor(0x44FFFFFF);
        strokePaint.setStrokeWidth(1.2f);
        canvas.drawCircle(centerX, centerY, radius, strokePaint);
    }

    /**
     * The arm pivot sits above and to the right of the disc centre and the head near its right
     * edge. The whole arm, including the counterweight and the pivot, turns by armProgress × 16
     * degrees about the pivot, so 0 rests the head on the record.
     */
    private void drawArm(Canvas canvas, float centerX, float centerY, float radius, float density) {
        float pivotX = centerX + radius * 0.78f;
        float pivotY = centerY - radius * 0.70f;
        float headX = centerX + radius * 0.82f;
        float headY = centerY + radius * 0.08f;

        canvas.save();
        canvas.rotate(armProgress * 16f, pivotX, pivotY);

        fillPaint.setShader(new RadialGradient(
                pivotX + 11f * density,
                pivotY - 2f * density,
                9f * density,
                new int[]{0xFF8A8A8E, 0xFF3A3A3E},
                null,
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(pivotX + 11f * density, pivotY - 1.5f * density, 6.4f * density, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(0xFF2A2A2E);
        canvas.drawCircle(pivotX + 11f * density, pivotY - 1.5f * density, 2.1f * density, fillPaint);

        fillPaint.setShader(new RadialGradient(
                pivotX,
                pivotY,
                14f * density,
                new int[]{0xFFD8D8DC, 0xFF8A8A8E, 0xFF4A4A4E},
                new float[]{0f, 0.55f, 1f},
                Shader.TileMode.CLAMP
        ));
        canvas.drawCircle(pivotX, pivotY, 11.2f * density, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setColor(0x66FFFFFF);
        strokePaint.setStrokeWidth(1.3f);
        canvas.drawCircle(pivotX, pivotY, 11.2f * density, strokePaint);
        strokePaint.setColor(0x44000000);
        canvas.drawCircle(pivotX, pivotY, 7.4f * density, strokePaint);
        fillPaint.setColor(0xFF2A2A2E);
        canvas.drawCircle(pivotX, pivotY, 2.8f * density, fillPaint);
        fillPaint.setColor(0xFFC8C8CC);
        canvas.drawCircle(pivotX, pivotY, 1.2f * density, fillPaint);

        // The path is rebuilt every frame from the current radius and density, starting just
        // below-left of the pivot and curving down to the head point.
        armPath.reset();
        armPath.moveTo(pivotX - 6f * density, pivotY + 6f * density);
        armPath.cubicTo(
                pivotX - 8f * density,
                headY - 18f * density,
                headX + 10f * density,
                headY - 10f * density,
                headX + 2f * density,
                headY
        );

        // Three strokes drawn over each other, from wide and dark to thin and light, give the arm
        // a rounded metal look.
        strokePaint.setStrokeWidth(3.4f * density);
        strokePaint.setColor(0xFF6A6A6E);
        canvas.drawPath(armPath, strokePaint);
        strokePaint.setStrokeWidth(2.05f * density);
        strokePaint.setColor(0xFFD0D0D4);
        canvas.drawPath(armPath, strokePaint);
        strokePaint.setStrokeWidth(0.85f * density);
        strokePaint.setColor(0x88FFFFFF);
        canvas.drawPath(armPath, strokePaint);

        // A nested save turns only the head block −38 degrees about the head point; the outer
        // restore below then undoes the arm rotation, so both restores are needed to keep the
        // canvas balanced.
        canvas.save();
        canvas.rotate(-38f, headX, headY);
        fillPaint.setShader(new LinearGradient(
                headX - 4f * density,
                headY,
                headX + 16f * density,
                headY,
                new int[]{0xFF3A3A3E, 0xFF1A1A1C},
                null,
                Shader.TileMode.CLAMP
        ));
        rectBounds.set(headX - 2f * density, headY - 4.4f * density, headX + 15f * density, headY + 4.6f * density);
        canvas.drawRoundRect(rectBounds, 1.4f * density, 1.4f * density, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(0xFF0E0E10);
        canvas.drawRoundRect(
                headX + 11.2f * density,
                headY - 1.8f * density,
                headX + 15.2f * density,
                headY + 2.2f * density,
                1f * density,
                1f * density,
                fillPaint
        );
        fillPaint.setColor(0xFF8A8A8E);
        canvas.drawCircle(headX + 13.4f * density, headY + 0.2f * density, 1.05f * density, fillPaint);
        canvas.restore();

        canvas.restore();
    }

    /**
     * Update listeners copy the animated value into the matching field and redraw; onDraw reads
     * only the fields, never the animators.
     */
    private void updateArmProgress(ValueAnimator animator) {
        armProgress = (float) animator.getAnimatedValue();
        invalidate();
    }

    private void updateSpinAngle(ValueAnimator animator) {
        spinAngle = (float) animator.getAnimatedValue();
        invalidate();
    }

    private void updateInnerSpinAngle(ValueAnimator animator) {
        innerSpinAngle = (float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Null-safe, and pauses only a started, unpaused animator, so it can be called before
     * setSpinning has ever created the animators.
     */
    private void pauseAnimator(ValueAnimator animator) {
        if (animator != null && animator.isStarted() && !animator.isPaused()) {
            animator.pause();
        }
    }

    /**
     * Needs a non-null animator: an unstarted or cancelled one starts from its first value, a
     * paused one resumes, and a running one is left alone.
     */
    private void startOrResume(ValueAnimator animator) {
        if (!animator.isStarted()) {
            animator.start();
        } else if (animator.isPaused()) {
            animator.resume();
        }
    }

    private void setArmOnDisc(boolean playing) {
        float target = playing ? 0f : 1f;
        // Skips only when the arm is already within 0.01 of the target and not moving, so repeated
        // calls with the same state do not restart the animation.
        if (Math.abs(armProgress - target) < 0.01f && (armAnimator == null || !armAnimator.isRunning())) {
            return;
        }
        if (armAnimator != null) {
            armAnimator.cancel();
        }
        // Animating from the current armProgress instead of 0 or 1 lets a reversal mid-swing
        // continue smoothly from where the arm is.
        armAnimator = ValueAnimator.ofFloat(armProgress, target);
        armAnimator.setDuration(420L);
        armAnimator.setInterpolator(new DecelerateInterpolator());
        armAnimator.addUpdateListener(this::updateArmProgress);
        armAnimator.start();
    }

    /**
     * Sets the pose without animating. If an animator is still running, its next update overwrites
     * these values.
     */
    public void resetState(boolean onDisc, float spinAngle, float innerAngle) {
        this.spinAngle = spinAngle;
        this.innerSpinAngle = innerAngle;
        this.armProgress = onDisc ? 0f : 1f;
        invalidate();
    }

    /**
     * After cancel an animator is no longer started, so a later setSpinning(true) starts the disc
     * again from 0 degrees instead of resuming.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
        if (innerSpinAnimator != null) {
            innerSpinAnimator.cancel();
        }
        if (armAnimator != null) {
            armAnimator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float width = getWidth();
        float height = getHeight();
        // Layout scales with the view: at 640×588 the radius is 588 × 0.368 ≈ 216.4 and the disc
        // centre is (348.8, 329.3), slightly right of and below the middle.
        float radius = Math.min(width, height) * 0.368f;
        float centerX = width * 0.545f;
        float centerY = height * 0.56f;
        float pivotRadius = radius * 0.086f;
        // The hub sits up and to the left of the disc, at about (162.7, 169.2) in the same
        // example, with a radius of about 18.6.
        float pivotCapCenterX = centerX - radius * 0.86f;
        float pivotCapCenterY = centerY - radius * 0.74f;

        // Paint order sets the stacking: shadow, disc, band, hub, and the arm last so it lies over
        // everything else.
        drawDiscShadow(canvas, centerX, centerY, radius);

        canvas.save();
        canvas.rotate(spinAngle, centerX, centerY);
        drawDisc(canvas, centerX, centerY, radius);
        canvas.restore();

        // Both band radii are enlarged by a little over a pixel at density 1, so the outline hugs
        // just outside the disc rim and the hub.
        drawTangentBand(
                canvas,
                centerX,
                centerY,
                radius + 1.2f * density,
                pivotCapCenterX,
                pivotCapCenterY,
                pivotRadius + 0.6f * density,
                density
        );
        drawPivot(canvas, pivotCapCenterX, pivotCapCenterY, pivotRadius, density);
        drawArm(canvas, centerX, centerY, radius, density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the width from the spec, or 320 dp when it is zero, sets
        // both dimensions.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (measuredWidth <= 0) {
            measuredWidth = (int) dpToPx(320f);
        }
        // Height is 92% of the width; for example, 640 px wide gives 588 px tall after truncation.
        setMeasuredDimension(measuredWidth, (int) (measuredWidth * 0.92f));
    }

    /**
     * Only the reference is stored and the view redraws; a null bitmap brings back the grey label.
     */
    public void setCover(Bitmap bitmap) {
        cover = bitmap;
        invalidate();
    }

    public void setSpinning(boolean spinning) {
        if (spinning) {
            // Both animators loop 0 to 360 degrees linearly forever: the disc takes 22 s per turn
            // and the hub spokes 0.9 s.
            if (spinAnimator == null) {
                spinAnimator = ValueAnimator.ofFloat(0f, 360f);
                spinAnimator.setDuration(22_000L);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.addUpdateListener(this::updateSpinAngle);
            }
            if (innerSpinAnimator == null) {
                innerSpinAnimator = ValueAnimator.ofFloat(0f, 360f);
                innerSpinAnimator.setDuration(900L);
                innerSpinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                innerSpinAnimator.setInterpolator(new LinearInterpolator());
                innerSpinAnimator.addUpdateListener(this::updateInnerSpinAngle);
            }
            startOrResume(spinAnimator);
            startOrResume(innerSpinAnimator);
        } else {
            // Pausing keeps the current angles, so the next setSpinning(true) resumes from the
            // same position.
            pauseAnimator(spinAnimator);
            pauseAnimator(innerSpinAnimator);
        }
        // The arm always follows the spin state: onto the record when spinning and away from it
        // when stopped.
        setArmOnDisc(spinning);
    }
}
