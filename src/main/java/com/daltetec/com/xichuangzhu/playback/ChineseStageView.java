/*
 * Paints one of several decorative stage layouts around a circular cover image, chosen by an
 * integer kind. onDraw resets the shared paints, reads the display density and hands off to one
 * layout routine. That routine derives plaque, disc and ring sizes from the view's width and
 * height, then calls many small shape helpers. All helpers draw through the same three Paint
 * objects and two Path objects, so each sets the color, width or shader it needs and clears the
 * shaders and shadow layers it adds; a few (hexagon, octagon, corner bracket) rely on stroke
 * settings their caller left. The angle field, fed by setSpinning's animator or by setAngle, turns
 * covers and emblems and moves sparkles, orbits, glows and petals, while setKind also requests
 * layout because onMeasure picks the height ratio from the kind.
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
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Holds all drawing state for one stage: the chosen kind, the cover bitmap, the name and title
 * strings and the current rotation angle. Every layout routine reads getWidth() and getHeight()
 * fresh on each draw, so the picture is proportional to the measured size plus fixed dp offsets
 * scaled by display density.
 */
public class ChineseStageView extends View {

    /**
     * Kind ids accepted by setKind. onDraw gives 1 through 5 their own routine; the pairs 6/7,
     * 8/9, 10/11 and 12/13 each share a routine, with the odd id selecting the light palette; 0 or
     * any unlisted value falls through to drawDefaultStage.
     */
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_8 = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int KIND_11 = 11;
    public static final int KIND_12 = 12;
    public static final int KIND_13 = 13;
    /**
     * Per-kind values handed out by colorForKind; COLOR_DEFAULT is what it returns for KIND_0 and
     * for any id it does not list.
     */
    public static final int COLOR_DEFAULT = -14018540;
    public static final int COLOR_CINNABAR = -15459288;
    public static final int COLOR_INDIGO = -15067632;
    public static final int COLOR_CELADON = -14411760;
    public static final int COLOR_JADE = -14021616;
    public static final int COLOR_DEEP_BLUE = -15463416;
    public static final int COLOR_INDIGO_LIGHT = -15064012;
    public static final int COLOR_VERMILION = -856346;
    public static final int COLOR_NAVY = -15070198;
    public static final int COLOR_PALE_GOLD = -594464;
    public static final int COLOR_DARK_TEAL = -15980000;
    public static final int COLOR_IVORY = -723224;
    public static final int COLOR_PINE = -15589320;
    public static final int COLOR_ROSE = -988972;

    /**
     * Shared fill paint. Helpers set its color or shader right before drawing and clear any shader
     * or shadow layer they set, so the next helper starts from a plain fill.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared stroke paint, switched to STROKE style with round caps and joins in the constructor.
     * Width and color are whatever the last helper set, so a routine sets both before it draws
     * unless it deliberately inherits them from its caller.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paint for the vertical name, vertical title and caption text; its typeface is replaced by
     * setKind and setCalligraphy, and alignment is centered.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch path reused by every shape helper; each helper calls reset() first, so nothing built
     * here outlives a single figure.
     */
    private final Path path = new Path();
    /**
     * Separate path for circular clips, kept apart from path so a routine can clip and then build
     * shapes inside the clip without clobbering the clip outline.
     */
    private final Path clipPath = new Path();
    /**
     * Rectangles reused by drawKindTwo for the scroll body and its painted inner panel, so no
     * rectangle is allocated for them on each frame.
     */
    private final RectF bounds = new RectF();
    private final RectF innerBounds = new RectF();
    /**
     * Optional artwork. Null or recycled means each cover routine draws the name or a fallback
     * pattern instead.
     */
    private Bitmap cover;
    /**
     * Never null: setName and setTitle map null to an empty string and trim everything else.
     */
    private String name = "";
    private String title = "";
    /**
     * Starts at KIND_0, which onDraw renders through drawDefaultStage.
     */
    private int kind = KIND_0;
    /**
     * Rotation in degrees, normally 0 to 360 from the spin animator, though setAngle accepts any
     * float. Besides turning covers and emblems it moves orbits, sparkles, drifting sparks, glows,
     * petals and butterflies.
     */
    private float angle;
    /**
     * Created lazily by the first setSpinning(true) and kept afterwards, even after
     * onDetachedFromWindow cancels it.
     */
    private ValueAnimator spinAnimator;

    /**
     * Constructor for creating the view in code; it delegates with no attributes so both
     * constructors share the paint setup.
     */
    public ChineseStageView(Context context) {
        this(context, null);
    }

    /**
     * Sets the fixed parts of the paints once; per-draw values such as colors, widths and text
     * size are set by each helper when it draws.
     */
    public ChineseStageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Clears the will-not-draw flag so the framework calls onDraw for this view.
        setWillNotDraw(false);
        // A software layer lets the blurred shadows from setShadowLayer on rectangles and circles
        // render, since hardware-accelerated canvases do not support shadow layers on shapes on
        // every platform level.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Layout used for KIND_0 and unknown kinds: a rounded plaque with texture, bands, clouds and
     * brackets, then a layered disc with a honeycomb band and beads, a framed rotating cover and
     * two pins. At 320 by 326 px the plaque spans x 22.4 to 297.6 and y 26.1 to 299.9, and the
     * disc centers at (160, 166.3) with radius 0.335 × 320 = 107.2.
     */
    private void drawDefaultStage(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueTop = 0.08F * height;
        float plaqueBottom = height * 0.92F;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.335F;
        // An 18dp blur for the plaque shadow; the same value is later passed as the pin tassel
        // length.
        float shadowRadius = density * 18.0F;

        // 外框：渐变底 + 投影
        fillPaint.setShadowLayer(shadowRadius, 0.0F, 8.0F * density, -2013265920);
        float plaqueRight = width * 0.93F;
        fillPaint.setShader(new LinearGradient(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom,
                new int[]{-11916260, -13887472, -15069172},
                new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
        float corner = density * 4.0F;
        canvas.drawRoundRect(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, corner, corner, fillPaint);
        // Clearing the shadow and shader is required here: fillPaint is shared, and every later
        // fill would otherwise blur and take the plaque gradient.
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(null);

        // Plaque decorations go down before the disc so the disc covers them wherever they
        // overlap.
        drawTextureLines(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density);
        drawTopBand(canvas, plaqueLeft, plaqueRight, plaqueTop, density);
        drawBottomBand(canvas, plaqueLeft, plaqueRight, plaqueBottom, density);
        drawCornerClouds(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density);
        drawCornerBrackets(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density);

        // 圆盘
        fillPaint.setColor(-15463416);
        // Solid backing slightly larger than the disc, then a soft radial shade whose center is
        // lifted 0.18r upward, then the sweep-gradient disc itself from drawDisc.
        canvas.drawCircle(cx, cy, 1.04F * radius, fillPaint);
        fillPaint.setShader(new RadialGradient(cx, cy - 0.18F * radius, 1.15F * radius,
                new int[]{1726530714, 570425344, 0},
                new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, 1.01F * radius, fillPaint);
        fillPaint.setShader(null);
        drawDisc(canvas, cx, cy, radius, density);
        // The honeycomb fills the band between 0.78r, where drawDisc leaves its dark inner face,
        // and 0.94r; the sixteen beads sit at 0.985r near the rim.
        drawHoneycomb(canvas, cx, cy, radius * 0.78F, radius * 0.94F, density);
        drawBeads(canvas, cx, cy, radius * 0.985F, 16, density * 2.1F, density);

        // 封面
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(-1997482848);
        canvas.drawCircle(cx, cy, 0.72F * radius, strokePaint);
        strokePaint.setStrokeWidth(0.6F * density);
        strokePaint.setColor(1435244568);
        canvas.drawCircle(cx, cy, 0.695F * radius, strokePaint);
        // Framed cover at 0.66r, just inside the two thin rings at 0.72r and 0.695r drawn above
        // it.
        drawRotatingCover(canvas, cx, cy, 0.66F * radius, -990520, true);

        // 顶部挂钉
        float pinInset = density * 14.0F;
        // Pins sit 14dp inside each plaque side and 28dp below the plaque top.
        float pinY = plaqueTop + 28.0F * density;
        drawPin(canvas, plaqueLeft + pinInset, pinY, shadowRadius, density);
        drawPin(canvas, plaqueRight - pinInset, pinY, shadowRadius, density);
    }

    /**
     * Draws two curved strokes that leave a point 0.15 size below the center, one arcing up and
     * one arcing down, then two concentric dots. direction is +1 or -1; with size 10dp the upper
     * curve ends 8.2dp to that side and 2dp above center.
     */
    private void drawPendant(Canvas canvas, float cx, float cy, float size, float density, int direction) {
        strokePaint.setStrokeWidth(density * 1.6F);
        strokePaint.setColor(-857160630);
        path.reset();
        float startY = size * 0.15F + cy;
        path.moveTo(cx, startY);
        // span carries the sign of direction, so every x offset below flips with it and -1 mirrors
        // the figure to open leftward.
        float span = direction * size;
        path.cubicTo(cx + 0.15F * span, cy - size * 0.1F, span * 0.55F + cx, cy - 0.55F * size,
                cx + 0.82F * span, cy - 0.2F * size);
        canvas.drawPath(path, strokePaint);
        path.reset();
        path.moveTo(cx, startY);
        path.cubicTo(cx + 0.1F * span, cy + 0.35F * size, cx + 0.5F * span, cy + 0.7F * size,
                cx + span * 0.78F, cy + 0.28F * size);
        canvas.drawPath(path, strokePaint);
        fillPaint.setColor(-3659742);
        canvas.drawCircle(cx, cy, 0.16F * size, fillPaint);
        fillPaint.setColor(-1522614);
        canvas.drawCircle(cx, cy, size * 0.07F, fillPaint);
    }

    /**
     * Strokes a regular hexagon with whatever strokePaint the caller set. Vertices start at 30
     * degrees and step by 60, so they land at 90 and 270 degrees, pointing straight down and up,
     * and the left and right sides are vertical.
     */
    private void drawHexagon(Canvas canvas, float cx, float cy, float radius) {
        path.reset();
        for (int i = 0; i < 6; i++) {
            double rad = Math.toRadians(i * 60 + 30);
            float x = (float) Math.cos(rad) * radius + cx;
            float y = (float) Math.sin(rad) * radius + cy;
            // The first vertex starts the contour; close() adds the sixth edge back to it.
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Draws 16 radial ticks between the inner and outer radius, one every 22.5 degrees beginning
     * straight up at -90 degrees, since canvas y grows downward.
     */
    private void drawSpokes(Canvas canvas, float cx, float cy, float inner, float outer, float density) {
        strokePaint.setStrokeWidth(density * 1.4F);
        strokePaint.setColor(-1427585974);
        for (int i = 0; i < 16; i++) {
            double rad = Math.toRadians(i * 22.5F - 90.0F);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + cos * outer, cy + sin * outer, strokePaint);
        }
    }

    /**
     * Five overlapping petal discs 72 degrees apart, the first straight up, each centered 0.42
     * size out with radius 0.32 size, then a solid center of radius 0.16 size in centerColor.
     */
    private void drawBlossom(Canvas canvas, float cx, float cy, float size, float density, int petalColor,
                             int centerColor) {
        // & binds tighter than |, so this keeps the petal RGB and forces alpha to 0x88 whatever
        // alpha the caller passed.
        fillPaint.setColor(petalColor & 0xffffff | 0x88000000);
        for (int i = 0; i < 5; i++) {
            double rad = Math.toRadians(i * 72 - 90);
            float offset = 0.42F * size;
            canvas.drawCircle((float) Math.cos(rad) * offset + cx, offset * (float) Math.sin(rad) + cy,
                    0.32F * size, fillPaint);
        }
        fillPaint.setColor(centerColor);
        canvas.drawCircle(cx, cy, size * 0.16F, fillPaint);
    }

    /**
     * Fills the band with five horizontal stripes whose fractions 0.18, 0.18, 0.28, 0.18 and 0.18
     * sum to 1, so the stack ends exactly on bottom. Each stripe starts where the previous ended;
     * a 19dp band at density 2 (38 px) gives stripes of 6.84, 6.84, 10.64, 6.84 and 6.84 px. Thin
     * lines at the top and bottom edges finish it.
     */
    private void drawStripes(Canvas canvas, float left, float top, float right, float bottom, float density) {
        int[] colors = {-15069172, -3659742, -1522614, -3659742, -15069172};
        float height = bottom - top;
        float y = top;
        // 中间一条更宽
        for (int i = 0; i < 5; i++) {
            float band = (i == 2 ? 0.28F : 0.18F) * height;
            fillPaint.setColor(colors[i]);
            float next = y + band;
            canvas.drawRect(left, y, right, next, fillPaint);
            y = next;
        }
        strokePaint.setStrokeWidth(0.8F * density);
        strokePaint.setColor(1725486280);
        canvas.drawLine(left, top, right, top, strokePaint);
        canvas.drawLine(left, bottom, right, bottom, strokePaint);
    }

    /**
     * Twenty nearly horizontal lines from 8% to 91.6% of the height, 4.4% apart and inset 8dp on
     * both sides; the stroke width is 1.1 raw pixels, not dp.
     */
    private void drawSlantLines(Canvas canvas, float left, float top, float right, float bottom, float density,
                                int color) {
        strokePaint.setStrokeWidth(1.1F);
        strokePaint.setColor(color);
        for (int i = 0; i < 20; i++) {
            float y = (bottom - top) * (i * 0.044F + 0.08F) + top;
            // i * 17 % 5 cycles 0, 2, 4, 1, 3, so tilt runs -2, 0, 2, -1, 1 times 0.7dp and
            // repeats every five lines. Each line runs from y + tilt to y - tilt, so the sign
            // picks the slant direction and zero gives a flat line.
            float tilt = (i * 17 % 5 - 2) * 0.7F * density;
            float inset = 8.0F * density;
            canvas.drawLine(left + inset, y + tilt, right - inset, y - tilt, strokePaint);
        }
    }

    /**
     * A disc with a smaller 0.58r disc on it, twelve spokes every 30 degrees from 0.62r to 0.96r
     * starting at the top, and a 0.18r hub drawn last over the center.
     */
    private void drawWheel(Canvas canvas, float cx, float cy, float radius, float density) {
        fillPaint.setColor(-1522614);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setColor(-3659742);
        canvas.drawCircle(cx, cy, 0.58F * radius, fillPaint);
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(-1522614);
        for (int i = 0; i < 12; i++) {
            double rad = Math.toRadians(i * 30 - 90);
            float cos = (float) Math.cos(rad);
            float sin = (float) Math.sin(rad);
            float inner = 0.62F * radius;
            float outer = 0.96F * radius;
            canvas.drawLine(inner * cos + cx, inner * sin + cy, cos * outer + cx, cy + outer * sin, strokePaint);
        }
        fillPaint.setColor(-1522614);
        canvas.drawCircle(cx, cy, 0.18F * radius, fillPaint);
    }

    /**
     * At 16 points on the circle, every 22.5 degrees from the top, draws a tangent stroke from one
     * length behind the point to 0.2 length ahead, plus a short stroke of 0.55 length from the
     * rear end pointing radially outward, giving hook-shaped ticks.
     */
    private void drawHookRing(Canvas canvas, float cx, float cy, float radius, float density) {
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(2011744376);
        float length = 6.2F * density;
        for (int i = 0; i < 16; i++) {
            double rad = Math.toRadians(i * (360.0F / 16) - 90.0F);
            float ox = cx + (float) Math.cos(rad) * radius;
            float oy = cy + (float) Math.sin(rad) * radius;
            // (-sin, cos) is the unit tangent in the direction of increasing angle, which is
            // clockwise on screen because canvas y points down.
            float tangentX = -(float) Math.sin(rad);
            float tangentY = (float) Math.cos(rad);
            float dx = tangentX * length;
            float startX = ox - dx;
            float dy = tangentY * length;
            float startY = oy - dy;
            canvas.drawLine(startX, startY, ox + dx * 0.2F, oy + dy * 0.2F, strokePaint);
            canvas.drawLine(startX, startY, startX + (float) Math.cos(rad) * length * 0.55F,
                    startY + (float) Math.sin(rad) * length * 0.55F, strokePaint);
        }
    }

    /**
     * Layout for KIND_5: bordered plaque, striped top band with a wheel, lattice side columns,
     * four pendants, a ringed disc with an unframed cover, and four tassels along the bottom.
     * shadowDy (8dp) is also the band's horizontal inset and the stripes' top, and shadowRadius
     * (18dp) is also the columns' inner edge, so changing a shadow value moves those parts too.
     */
    private void drawKindFive(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueRight = width * 0.93F;
        float plaqueBottom = height * 0.93F;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.3F;
        float shadowRadius = 18.0F * density;
        float shadowDy = 8.0F * density;

        fillPaint.setShadowLayer(shadowRadius, 0.0F, shadowDy, -2013265920);
        float plaqueTop = 0.07F * height;
        fillPaint.setShader(new LinearGradient(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom,
                new int[]{-14018544, -15463416, -16119802},
                new float[]{0.0F, 0.52F, 1.0F}, Shader.TileMode.CLAMP));
        float corner = 5.0F * density;
        canvas.drawRoundRect(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, corner, corner, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(null);
        // 双边框
        strokePaint.setStrokeWidth(2.6F * density);
        strokePaint.setColor(-3619656);
        // The outer border is inset 3dp with 4dp corners; the inner border is inset 6.4dp and
        // reuses the 3dp inset as its corner radius.
        float inset = density * 3.0F;
        float innerCorner = density * 4.0F;
        canvas.drawRoundRect(plaqueLeft + inset, plaqueTop + inset, plaqueRight - inset, plaqueBottom - inset,
                innerCorner, innerCorner, strokePaint);
        strokePaint.setStrokeWidth(1.3F * density);
        strokePaint.setColor(-3659742);
        float innerInset = 6.4F * density;
        canvas.drawRoundRect(plaqueLeft + innerInset, plaqueTop + innerInset, plaqueRight - innerInset,
                plaqueBottom - innerInset, inset, inset, strokePaint);

        // 顶部横幅
        float bandLeft = plaqueLeft + shadowDy;
        float bandRight = plaqueRight - shadowDy;
        // Stripes run from 8dp to 27dp below the plaque top; the wheel centers at 17.5dp, the
        // midpoint of that band.
        drawStripes(canvas, bandLeft, plaqueTop + shadowDy, bandRight, plaqueTop + 27.0F * density, density);
        drawWheel(canvas, cx, plaqueTop + 17.5F * density, density * 7.6F, density);

        // 左右竖条
        float columnTop = plaqueTop + 29.0F * density;
        float columnInner = plaqueLeft + shadowRadius;
        float columnBottom = plaqueBottom - 20.0F * density;
        // The left column spans from bandLeft (8dp in) to columnInner (18dp in); the right call
        // mirrors it with the same 10dp width, both running from 29dp below the top to 20dp above
        // the bottom.
        drawLatticeColumn(canvas, bandLeft, columnTop, columnInner, columnBottom, density);
        drawLatticeColumn(canvas, plaqueRight - shadowRadius, columnTop, bandRight, columnBottom, density);

        // 四角挂饰
        float pendantInset = density * 28.0F;
        float pendantLeft = plaqueLeft + pendantInset;
        float pendantTop = plaqueTop + 42.0F * density;
        float pendantSize = density * 10.0F;
        // Left pendants use direction +1 and right ones -1, so all four open toward the middle of
        // the plaque.
        drawPendant(canvas, pendantLeft, pendantTop, pendantSize, density, 1);
        float pendantRight = plaqueRight - pendantInset;
        drawPendant(canvas, pendantRight, pendantTop, pendantSize, density, -1);
        float pendantBottom = plaqueBottom - 30.0F * density;
        drawPendant(canvas, pendantLeft, pendantBottom, pendantSize, density, 1);
        drawPendant(canvas, pendantRight, pendantBottom, pendantSize, density, -1);

        // 圆盘
        fillPaint.setColor(-16119802);
        // Backing disc at 1.1r, spokes in the 0.98r to 1.08r band, then four rings shrinking to
        // 0.78r; the unframed cover at 0.72r sits inside them.
        canvas.drawCircle(cx, cy, 1.1F * radius, fillPaint);
        drawSpokes(canvas, cx, cy, radius * 0.98F, radius * 1.08F, density);
        strokePaint.setStrokeWidth(5.4F * density);
        strokePaint.setColor(-3659742);
        canvas.drawCircle(cx, cy, radius * 1.0F, strokePaint);
        strokePaint.setStrokeWidth(2.4F * density);
        strokePaint.setColor(-1522614);
        canvas.drawCircle(cx, cy, 0.91F * radius, strokePaint);
        strokePaint.setStrokeWidth(3.2F * density);
        strokePaint.setColor(-15069172);
        canvas.drawCircle(cx, cy, 0.83F * radius, strokePaint);
        strokePaint.setStrokeWidth(1.4F * density);
        strokePaint.setColor(-2566968);
        canvas.drawCircle(cx, cy, 0.78F * radius, strokePaint);
        drawRotatingCover(canvas, cx, cy, 0.72F * radius, -15069172, false);

        // 底部流苏
        int[] tasselColors = {-3659742, -1522614, -15069172, -3659742};
        // span is the plaque width minus the two 18dp column insets, and (i + 0.5) * span / 4
        // centers four tassels in equal slots. At 320 px wide with density 2 the plaque is 275.2
        // px, span is 203.2 and the tassels stand at x 83.8, 134.6, 185.4 and 236.2.
        float span = plaqueRight - plaqueLeft - 36.0F * density;
        for (int i = 0; i < 4; i++) {
            drawTassel(canvas, columnInner + (i + 0.5F) * span / 4.0F, plaqueBottom - 16.0F * density,
                    density * 12.0F, density, tasselColors[i], -994144);
        }
    }

    /**
     * Fills an annulus with small hexagons on a staggered grid, then draws twelve radial dividers
     * every 30 degrees. Cells are laid out over the whole bounding square and only those whose
     * centers lie strictly between innerRadius + 1.2dp and outerRadius - 1dp are drawn; hexagon
     * radius is 0.42 cell and the stroke is 0.8 raw pixels.
     */
    private void drawHoneycomb(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius,
                               float density) {
        strokePaint.setStrokeWidth(0.8F);
        strokePaint.setColor(1441318042);
        float cell = 7.2F * density;
        // Row spacing is cell × √3 / 2, with 1.732 standing for √3; with columns 1.5 cell apart
        // and odd rows shifted 0.75 cell the centers form a hex lattice. At density 2 the cell is
        // 14.4 px, rows are 12.47 px apart and columns 21.6 px apart.
        float rowStep = 1.732F * cell * 0.5F;
        float startY = cy - outerRadius;
        // Row parity is taken by rounding the row index recomputed from y, so float drift in y +=
        // rowStep cannot flip the stagger of a row.
        for (float y = startY; y <= cy + outerRadius; y += rowStep) {
            // 奇数行错开半格
            float shift = Math.round((y - startY) / rowStep) % 2 == 0 ? 0.0F : 0.75F * cell;
            for (float x = cx - outerRadius; x <= cx + outerRadius; x += 1.5F * cell) {
                float hx = x + shift;
                float distance = (float) Math.hypot(hx - cx, y - cy);
                // Testing the center distance keeps whole hexagons clear of the inner face and the
                // outer rim; cells that would straddle either edge are skipped rather than
                // clipped.
                if (distance > innerRadius + 1.2F * density && distance < outerRadius - density * 1.0F) {
                    drawHexagon(canvas, hx, y, 0.42F * cell);
                }
            }
        }
        // Dividers run from innerRadius to outerRadius with a 1 px raw stroke, drawn over the
        // hexagons.
        strokePaint.setStrokeWidth(1.0F);
        strokePaint.setColor(871421088);
        for (int i = 0; i < 12; i++) {
            double rad = Math.toRadians(i * 30);
            canvas.drawLine(cx + (float) Math.cos(rad) * innerRadius, cy + (float) Math.sin(rad) * innerRadius,
                    cx + (float) Math.cos(rad) * outerRadius, cy + (float) Math.sin(rad) * outerRadius, strokePaint);
        }
    }

    /**
     * Layout for KIND_4: the plaque spans 6% to 94% of the height and the disc center drops to
     * 54%. It draws a gradient banner, key-pattern lines, a petal bloom, diamond side columns,
     * four flower motifs, a cross-hatched ringed disc with a framed cover and four tassels.
     */
    private void drawKindFour(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueTop = height * 0.06F;
        float plaqueBottom = height * 0.94F;
        float cx = width * 0.5F;
        float cy = height * 0.54F;
        float radius = Math.min(width, height) * 0.3F;
        float shadowRadius = 18.0F * density;
        float shadowDy = 8.0F * density;

        fillPaint.setShadowLayer(shadowRadius, 0.0F, shadowDy, -2013265920);
        float plaqueRight = width * 0.93F;
        fillPaint.setShader(new LinearGradient(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom,
                new int[]{-9825768, -12973552, -14022644},
                new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
        float corner = 5.0F * density;
        canvas.drawRoundRect(plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, corner, corner, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(2.4F * density);
        strokePaint.setColor(-1722302);
        // The 3dp inset is reused below as the inner border's corner radius and as the stroke
        // width of the 0.84r ring.
        float inset = density * 3.0F;
        float innerCorner = density * 4.0F;
        canvas.drawRoundRect(plaqueLeft + inset, plaqueTop + inset, plaqueRight - inset, plaqueBottom - inset,
                innerCorner, innerCorner, strokePaint);
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(-3659742);
        float innerInset = 6.5F * density;
        canvas.drawRoundRect(plaqueLeft + innerInset, plaqueTop + innerInset, plaqueRight - innerInset,
                plaqueBottom - innerInset, inset, inset, strokePaint);

        // 顶部横幅
        float bannerBottom = plaqueTop + 26.0F * density;
        // Vertical banner gradient from the plaque top to 26dp below it; the rectangle itself
        // starts 8dp in and 8dp down, so the gradient's first stop lies above the drawn area.
        fillPaint.setShader(new LinearGradient(plaqueLeft, plaqueTop, plaqueLeft, bannerBottom,
                new int[]{-7596008, -11924976}, null, Shader.TileMode.CLAMP));
        float bandLeft = plaqueLeft + shadowDy;
        float bandRight = plaqueRight - shadowDy;
        canvas.drawRect(bandLeft, plaqueTop + shadowDy, bandRight, bannerBottom, fillPaint);
        fillPaint.setShader(null);
        float fretInset = density * 12.0F;
        float fretLeft = plaqueLeft + fretInset;
        float fretRight = plaqueRight - fretInset;
        float bottomOffset = density * 16.0F;
        // Two rows of key pattern, one between 11dp and 16dp below the plaque top and one between
        // 18dp and 23dp, with the petal bloom centered at 17dp between them.
        drawSwirlLine(canvas, fretLeft, plaqueTop + 11.0F * density, fretRight, plaqueTop + bottomOffset, density);
        drawSwirlLine(canvas, fretLeft, plaqueTop + shadowRadius, fretRight, plaqueTop + 23.0F * density, density);
        drawPetalBloom(canvas, cx, plaqueTop + 17.0F * density, density * 7.2F, density);

        // 左右菱纹竖条
        float cornerInset = density * 28.0F;
        float columnTop = plaqueTop + cornerInset;
        float columnInner = plaqueLeft + shadowRadius;
        float columnBottom = plaqueBottom - shadowRadius;
        // Columns run from 28dp below the top to 18dp above the bottom and are 10dp wide, as in
        // kind five.
        drawDiamondColumn(canvas, bandLeft, columnTop, columnInner, columnBottom, density);
        drawDiamondColumn(canvas, plaqueRight - shadowRadius, columnTop, bandRight, columnBottom, density);

        // 四角花饰
        float flowerLeft = plaqueLeft + cornerInset;
        float flowerTop = plaqueTop + 40.0F * density;
        float flowerSize = density * 9.0F;
        drawFlowerMotif(canvas, flowerLeft, flowerTop, flowerSize, density);
        float flowerRight = plaqueRight - cornerInset;
        drawFlowerMotif(canvas, flowerRight, flowerTop, flowerSize, density);
        float flowerBottom = plaqueBottom - cornerInset;
        drawFlowerMotif(canvas, flowerLeft, flowerBottom, flowerSize, density);
        drawFlowerMotif(canvas, flowerRight, flowerBottom, flowerSize, density);

        // 圆盘
        fillPaint.setColor(-15071222);
        // Backing at 1.08r and hatch clipped to 1.04r, then rings at r, 0.92r and 0.84r before the
        // framed cover at 0.76r.
        canvas.drawCircle(cx, cy, 1.08F * radius, fillPaint);
        drawCrossHatch(canvas, cx, cy, radius * 1.04F, density);
        strokePaint.setStrokeWidth(5.2F * density);
        strokePaint.setColor(-3659742);
        canvas.drawCircle(cx, cy, radius * 1.0F, strokePaint);
        strokePaint.setStrokeWidth(2.2F * density);
        strokePaint.setColor(-1722302);
        canvas.drawCircle(cx, cy, 0.92F * radius, strokePaint);
        strokePaint.setStrokeWidth(inset);
        strokePaint.setColor(-13661576);
        canvas.drawCircle(cx, cy, 0.84F * radius, strokePaint);
        drawRotatingCover(canvas, cx, cy, 0.76F * radius, -990520, true);

        // 底部流苏
        int[] tasselColors = {-14005622, -3659742, -1722302, -12748214};
        float span = plaqueRight - plaqueLeft - 36.0F * density;
        for (int i = 0; i < 4; i++) {
            // Same four-slot spacing as kind five; the 12dp fret inset doubles as the tassel
            // length and the 16dp bottom offset sets the tassel height above the plaque bottom.
            drawTassel(canvas, columnInner + (i + 0.5F) * span / 4.0F, plaqueBottom - bottomOffset, fretInset,
                    density, tasselColors[i], -994144);
        }
    }

    /**
     * Paints a layered scene inside area using fractions of its width and height, so it scales
     * with the scroll: far hills down to 48% height, near hills to the bottom, a strip from 8dp
     * above to 18dp below the center, a foreground bank, a sun 22dp in from the top-right corner,
     * a reed and a pavilion. Later layers paint over earlier ones, so the order sets the depth.
     */
    private void drawLandscape(Canvas canvas, RectF area, float density) {
        // 远山
        fillPaint.setColor(438969368);
        path.reset();
        // Each quadTo's control point pulls the ridge up into a peak; the path then closes along a
        // flat base at 48% of the height.
        path.moveTo(area.left, area.top + area.height() * 0.38F);
        path.quadTo(area.left + area.width() * 0.18F, area.top + area.height() * 0.18F,
                area.left + area.width() * 0.36F, area.top + area.height() * 0.34F);
        path.quadTo(area.left + area.width() * 0.5F, area.top + area.height() * 0.12F,
                area.left + area.width() * 0.68F, area.top + area.height() * 0.3F);
        path.quadTo(area.left + area.width() * 0.84F, area.top + area.height() * 0.16F,
                area.right, area.top + area.height() * 0.32F);
        path.lineTo(area.right, area.top + area.height() * 0.48F);
        path.lineTo(area.left, area.top + area.height() * 0.48F);
        path.close();
        canvas.drawPath(path, fillPaint);

        // 近山
        fillPaint.setColor(858399768);
        path.reset();
        path.moveTo(area.left, area.top + area.height() * 0.58F);
        path.quadTo(area.left + area.width() * 0.22F, area.top + area.height() * 0.36F,
                area.left + area.width() * 0.42F, area.top + area.height() * 0.54F);
        path.quadTo(area.left + area.width() * 0.62F, area.top + area.height() * 0.4F,
                area.right, area.top + area.height() * 0.52F);
        path.lineTo(area.right, area.bottom);
        path.lineTo(area.left, area.bottom);
        path.close();
        canvas.drawPath(path, fillPaint);

        fillPaint.setColor(707404824);
        canvas.drawRect(area.left, area.centerY() - 8.0F * density, area.right, area.centerY() + 18.0F * density,
                fillPaint);

        fillPaint.setColor(1428825112);
        path.reset();
        path.moveTo(area.left, area.bottom);
        path.quadTo(area.left + area.width() * 0.28F, area.bottom - area.height() * 0.28F,
                area.left + area.width() * 0.55F, area.bottom - area.height() * 0.08F);
        path.quadTo(area.left + area.width() * 0.78F, area.bottom - area.height() * 0.22F,
                area.right, area.bottom - area.height() * 0.1F);
        path.lineTo(area.right, area.bottom);
        path.close();
        canvas.drawPath(path, fillPaint);

        // 日轮
        fillPaint.setColor(872412888);
        // sunOffset also places the reed 22dp in from the left edge.
        float sunOffset = 22.0F * density;
        canvas.drawCircle(area.right - sunOffset, area.top + sunOffset, 7.5F * density, fillPaint);
        strokePaint.setStrokeWidth(0.8F * density);
        strokePaint.setColor(1157625560);
        canvas.drawCircle(area.right - sunOffset, area.top + sunOffset, 8.6F * density, strokePaint);

        drawReed(canvas, area.left + sunOffset, area.bottom - 10.0F * density, 28.0F * density, density);
        drawPavilion(canvas, area.right - 36.0F * density, area.bottom - area.height() * 0.22F,
                density * 14.0F, density);
    }

    /**
     * Zigzag lines along the top and bottom and plain lines down the sides. The sides get no color
     * of their own: drawZigzagLine leaves strokePaint in bottomColor, so the verticals take that
     * color.
     */
    private void drawZigzagBorder(Canvas canvas, float left, float top, float right, float bottom, float density,
                                  int topColor, int bottomColor) {
        strokePaint.setStrokeWidth(1.6F * density);
        drawZigzagLine(canvas, left, top, right, top, density, topColor);
        drawZigzagLine(canvas, left, bottom, right, bottom, density, bottomColor);
        strokePaint.setStrokeWidth(1.2F * density);
        canvas.drawLine(left, top, left, bottom, strokePaint);
        canvas.drawLine(right, top, right, bottom, strokePaint);
    }

    /**
     * Radial glow fading from color to transparent, swayed horizontally by sin(angle) × 3dp; at
     * angle 90 it sits 3dp right of cx and at 270 3dp left.
     */
    private void drawDriftingGlow(Canvas canvas, float cx, float cy, float radius, float density, int color) {
        float drift = (float) Math.sin(Math.toRadians(angle)) * 3.0F * density;
        float x = cx + drift;
        fillPaint.setShader(new RadialGradient(x, cy, radius, new int[]{color, 0}, null, Shader.TileMode.CLAMP));
        canvas.drawCircle(x, cy, radius, fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Builds one polyline from (startX, y); every 7dp along x a vertex alternates 2.4dp below and
     * above y, the first one below. Vertices stop at the last step not past endX, so a 100dp run
     * gives 15 vertices at 0, 7, … 98dp.
     */
    private void drawZigzagLine(Canvas canvas, float startX, float y, float endX, float endY, float density,
                                int color) {
        strokePaint.setColor(color);
        path.reset();
        float step = 7.0F * density;
        path.moveTo(startX, y);
        int i = 0;
        for (float x = startX; x <= endX; x += step) {
            path.lineTo(x, (i % 2 == 0 ? 2.4F : -2.4F) * density + y);
            i++;
        }
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Repeats a key pattern every 7.2dp along the midline: a run to 0.45 step, up to top, across
     * to 0.78 step and back down, leaving the rest of the step as a gap. bottom serves only to
     * find the midline, and the loop stops while a whole step still fits before right.
     */
    private void drawSwirlLine(Canvas canvas, float left, float top, float right, float bottom, float density) {
        strokePaint.setStrokeWidth(0.9F * density);
        strokePaint.setColor(-857360318);
        float step = 7.2F * density;
        float midY = (top + bottom) * 0.5F;
        for (float x = left; x < right - step; x += step) {
            float riseX = x + 0.45F * step;
            canvas.drawLine(x, midY, riseX, midY, strokePaint);
            canvas.drawLine(riseX, midY, riseX, top, strokePaint);
            float fallX = x + 0.78F * step;
            canvas.drawLine(riseX, top, fallX, top, strokePaint);
            canvas.drawLine(fallX, top, fallX, midY, strokePaint);
        }
    }

    /**
     * True for kinds 6 through 13 inclusive, the four paired light and dark layouts; onMeasure
     * gives them the 1.08 height ratio and setKind uses it when picking the typeface.
     */
    public static boolean isCompactKind(int kind) {
        return kind >= 6 && kind <= 13;
    }

    /**
     * Three small shapes on a circle, 120 degrees apart, advancing with angle. Each is drawn in a
     * canvas rotated by its own angle plus 90 degrees about its center, so the oval body and
     * trailing triangle lie along the circle's tangent.
     */
    private void drawOrbits(Canvas canvas, float cx, float cy, float radius, float density,
                            int color1, int color2, int color3) {
        int[] colors = {color1, color2, color3};
        for (int i = 0; i < 3; i++) {
            double rad = Math.toRadians(i * 120.0F + angle);
            float x = cx + (float) Math.cos(rad) * radius;
            float y = cy + (float) Math.sin(rad) * radius;
            canvas.save();
            canvas.rotate((float) Math.toDegrees(rad) + 90.0F, x, y);
            // Keeps each color's RGB and fixes alpha at 0x99.
            fillPaint.setColor(colors[i] & 0xffffff | 0x99000000);
            float halfLength = 7.0F * density;
            float bodyLeft = x - halfLength;
            float halfWidth = 3.2F * density;
            // The body is 14dp long and 6.4dp tall in the rotated frame; the tail triangle runs
            // from the body's rear end back to 11dp behind the center.
            canvas.drawOval(bodyLeft, y - halfWidth, halfLength + x, halfWidth + y, fillPaint);
            // 尾部三角
            path.reset();
            path.moveTo(bodyLeft, y);
            float tailX = x - 11.0F * density;
            float tailHalf = 3.4F * density;
            path.lineTo(tailX, y - tailHalf);
            path.lineTo(tailX, y + tailHalf);
            path.close();
            canvas.drawPath(path, fillPaint);
            // restore undoes this shape's rotation before the next shape computes its own.
            canvas.restore();
        }
    }

    /**
     * True for 7, 9, 11 and 13, the same ids for which onDraw passes light = true to the shared
     * routines.
     */
    public static boolean isLightKind(int kind) {
        return kind == 7 || kind == 9 || kind == 11 || kind == 13;
    }

    /**
     * Clips to a circle and strokes two families of slanted lines across it, starting every 9dp
     * along the diameter. Each line moves radius sideways over 2 × radius vertically, so many run
     * past the circle and the clip trims them; colors cycle through four entries.
     */
    private void drawCrossHatch(Canvas canvas, float cx, float cy, float radius, float density) {
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        int[] colors = {1727456968, 1439180834, 1428834954, 1430092362};
        strokePaint.setStrokeWidth(1.1F * density);
        float step = 9.0F * density;
        int i = 0;
        for (float x = cx - radius; x <= cx + radius; x += step) {
            strokePaint.setColor(colors[i % 4]);
            float y1 = cy - radius;
            float x2 = x + radius;
            float y2 = cy + radius;
            canvas.drawLine(x, y1, x2, y2, strokePaint);
            canvas.drawLine(x, y2, x2, y1, strokePaint);
            i++;
        }
        // restore drops the circular clip so later drawing is not confined to the disc.
        canvas.restore();
    }

    /**
     * Animator callback: copies the animated value, 0 to 360, into angle and schedules a redraw,
     * so every angle-driven element moves on each frame.
     */
    private void onSpinUpdate(ValueAnimator animator) {
        angle = (Float) animator.getAnimatedValue();
        invalidate();
    }

    /**
     * Eight circles every 45 degrees, 0.42 size out with radius 0.28 size, overlapped by a 0.34
     * size center and a 0.14 size dot.
     */
    private void drawFlowerMotif(Canvas canvas, float cx, float cy, float size, float density) {
        fillPaint.setColor(1726330946);
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45);
            float offset = 0.42F * size;
            canvas.drawCircle((float) Math.cos(rad) * offset + cx, offset * (float) Math.sin(rad) + cy,
                    0.28F * size, fillPaint);
        }
        fillPaint.setColor(-13661576);
        canvas.drawCircle(cx, cy, 0.34F * size, fillPaint);
        fillPaint.setColor(-1722302);
        canvas.drawCircle(cx, cy, size * 0.14F, fillPaint);
    }

    /**
     * Pauses only an animator that has started and is not already paused, so calling
     * setSpinning(false) before any start, or twice, does nothing; angle keeps its last value.
     */
    private void pauseSpin() {
        if (spinAnimator != null && spinAnimator.isStarted() && !spinAnimator.isPaused()) {
            spinAnimator.pause();
        }
    }

    /**
     * Five upright oval petals around the center, each 0.44 size wide and 0.76 size tall, drawn in
     * petalColor; the ring turns with angle × 0.02, only 7.2 degrees per full 360 of angle. A
     * translucent center and one stem stroke slanting down to 1.05 size below follow in
     * centerColor.
     */
    private void drawPetals(Canvas canvas, float cx, float cy, float size, float density, int centerColor,
                            int petalColor) {
        fillPaint.setColor(petalColor & 0xffffff | 0xaa000000);
        for (int i = 0; i < 5; i++) {
            double rad = Math.toRadians(i * 72 - 90 + angle * 0.02F);
            float offset = 0.28F * size;
            float px = (float) Math.cos(rad) * offset + cx;
            float halfWidth = 0.22F * size;
            float py = (float) Math.sin(rad) * offset + cy;
            float halfHeight = 0.38F * size;
            canvas.drawOval(px - halfWidth, py - halfHeight, px + halfWidth, py + halfHeight, fillPaint);
        }
        int rgb = centerColor & 0xffffff;
        fillPaint.setColor(0x88000000 | rgb);
        canvas.drawCircle(cx, cy, 0.16F * size, fillPaint);
        strokePaint.setStrokeWidth(0.8F * density);
        strokePaint.setColor(rgb | 0x66000000);
        canvas.drawLine(cx, 0.12F * size + cy, cx - 0.1F * size, 1.05F * size + cy, strokePaint);
    }

    // 每次绘制前恢复画笔状态
    private void resetPaints() {
        // Clears shaders, shadows, path effects and forced alpha left from an earlier frame;
        // colors, stroke widths and text size are not reset because every routine sets its own
        // before drawing.
        fillPaint.setShader(null);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAlpha(255);
        strokePaint.setShader(null);
        strokePaint.setPathEffect(null);
        strokePaint.setAlpha(255);
    }

    /**
     * Layout for kinds 12 (dark) and 13 (light): light picks each palette entry, the panel
     * gradient and the texture color, and the layout is otherwise identical. Order: panel, slant
     * lines, zigzag border, four diamond motifs, ribbon, sunburst, rings with anchor marks,
     * sparkles, the emblem in fallback style 3, a medal and a caption.
     */
    private void drawThemeStage(Canvas canvas, float density, boolean light) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueRight = width * 0.93F;
        float plaqueTop = 0.07F * height;
        float plaqueBottom = 0.93F * height;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.3F;

        int primary = light ? -15058328 : -7687976;
        int secondary = light ? -12944840 : -9786806;
        int tertiary = light ? -6281176 : -3125176;
        int accent = light ? -4684246 : -2047904;
        int captionColor = light ? -15064016 : -724764;

        // The 10dp corner radius is also passed to drawRibbon as its half-width.
        float corner = density * 10.0F;
        drawPanel(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? -725800 : -15060904, light ? -1779528 : -16116696, corner);
        drawSlantLines(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? 580943936 : 864727256);
        float borderInset = 7.0F * density;
        drawZigzagBorder(canvas, plaqueLeft + borderInset, plaqueTop + borderInset, plaqueRight - borderInset,
                plaqueBottom - borderInset, density, primary, accent);

        // 四角菱纹
        float cornerInset = density * 24.0F;
        float motifLeft = plaqueLeft + cornerInset;
        float motifTop = plaqueTop + 32.0F * density;
        float motifSize = density * 11.0F;
        drawDiamondMotif(canvas, motifLeft, motifTop, motifSize, density, tertiary, accent);
        float motifRight = plaqueRight - cornerInset;
        drawDiamondMotif(canvas, motifRight, motifTop, motifSize, density, secondary, primary);
        float motifBottom = plaqueBottom - 30.0F * density;
        drawDiamondMotif(canvas, motifLeft, motifBottom, motifSize, density, secondary, accent);
        drawDiamondMotif(canvas, motifRight, motifBottom, motifSize, density, tertiary, primary);

        drawRibbon(canvas, cx, plaqueTop + 28.0F * density, corner, density, accent);
        // Sunburst teeth occupy 1.1r to 1.2r, outside the rings at r and 0.92r drawn next.
        drawSunburst(canvas, cx, cy, radius * 1.1F, radius * 1.2F, density, primary, accent);

        strokePaint.setStrokeWidth(4.2F * density);
        strokePaint.setColor(tertiary);
        float ringRadius = 1.0F * radius;
        canvas.drawCircle(cx, cy, ringRadius, strokePaint);
        strokePaint.setStrokeWidth(2.0F * density);
        strokePaint.setColor(accent);
        canvas.drawCircle(cx, cy, 0.92F * radius, strokePaint);
        drawAnchorMarks(canvas, cx, cy, ringRadius, density, primary);
        drawSparkles(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density);
        drawEmblem(canvas, cx, cy, radius * 0.82F, density, light, 3);

        float medalInset = 18.0F * density;
        // motifSize (11dp) doubles as the medal size; the medal sits 18dp in from the top-right
        // corner.
        drawHangingMedal(canvas, plaqueRight - medalInset, plaqueTop + medalInset, motifSize, density,
                primary, accent);
        // The caption is a fixed string, centered 16dp above the plaque bottom.
        drawCaption(canvas, cx, plaqueBottom - 16.0F * density, density, captionColor,
                "\u82d7\u7ee3 \u00b7 \u53e4\u7eb9\u65b0\u97f5\uff0c\u9488\u5c16\u4e0a\u7684\u53f2\u8bd7\u3002");
    }

    /**
     * Maps each kind id from 1 to 13 to its color constant by checking ids one at a time; KIND_0
     * and any other value get COLOR_DEFAULT.
     */
    public static int colorForKind(int kind) {
        if (kind == KIND_3) {
            return COLOR_INDIGO;
        }
        if (kind == KIND_1) {
            return COLOR_CINNABAR;
        }
        if (kind == KIND_2) {
            return COLOR_CELADON;
        }
        if (kind == KIND_4) {
            return COLOR_JADE;
        }
        if (kind == KIND_5) {
            return COLOR_DEEP_BLUE;
        }
        if (kind == KIND_6) {
            return COLOR_INDIGO_LIGHT;
        }
        if (kind == KIND_7) {
            return COLOR_VERMILION;
        }
        if (kind == KIND_8) {
            return COLOR_NAVY;
        }
        if (kind == KIND_9) {
            return COLOR_PALE_GOLD;
        }
        if (kind == KIND_10) {
            return COLOR_DARK_TEAL;
        }
        if (kind == KIND_11) {
            return COLOR_IVORY;
        }
        if (kind == KIND_12) {
            return COLOR_PINE;
        }
        if (kind == KIND_13) {
            return COLOR_ROSE;
        }
        return COLOR_DEFAULT;
    }

    // 竖排显示名称，最多四个字
    private void drawName(Canvas canvas, float cx, float cy, float size, int color) {
        // Nothing is drawn for an empty name. Up to two characters use 0.4 × size as text size and
        // three or four use 0.28 × size, so with size 60 px a three-character name gets 16.8 px
        // text.
        if (!TextUtils.isEmpty(name)) {
            String text;
            if (name.length() > 4) {
                text = name.substring(0, 4);
            } else {
                text = name;
            }
            textPaint.setColor(color);
            textPaint.setTextSize(size * (text.length() <= 2 ? 0.4F : 0.28F));
            // Line pitch is the font's ascent-to-descent height plus 8%.
            float lineHeight = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) * 1.08F;
            // Centers the column on cy: half the column height goes above it, and subtracting
            // ascent, which is negative, moves the first baseline down from the column top.
            float startY = cy - text.length() * lineHeight / 2.0F - textPaint.getFontMetrics().ascent;
            for (int i = 0; i < text.length(); i++) {
                // Each character gets its own line, centered on cx by textPaint's CENTER
                // alignment.
                canvas.drawText(String.valueOf(text.charAt(i)), cx, i * lineHeight + startY, textPaint);
            }
        }
    }

    /**
     * Strokes a regular octagon with whatever strokePaint the caller set; vertices at 22.5 degrees
     * plus multiples of 45 give flat edges on top, bottom and both sides.
     */
    private void drawOctagon(Canvas canvas, float cx, float cy, float radius) {
        path.reset();
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45 + 22.5);
            float x = (float) Math.cos(rad) * radius + cx;
            float y = (float) Math.sin(rad) * radius + cy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Sets stroke width in raw pixels and the color, then strokes an octagon.
     */
    private void drawFiberRing(Canvas canvas, float cx, float cy, float radius, float strokeWidth, int color) {
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        drawOctagon(canvas, cx, cy, radius);
    }

    /**
     * Builds a face from circles and ovals: two upper circles 0.55 size to each side, a 0.62 size
     * face circle drawn over them, two oval patches beside the center and a small dot 0.22 size
     * below. markColor gets alpha 0xCC and faceColor 0xDD, whatever alpha was passed.
     */
    private void drawPanda(Canvas canvas, float cx, float cy, float size, float density, int markColor,
                           int faceColor) {
        int mark = markColor & 0xffffff | 0xcc000000;
        fillPaint.setColor(mark);
        float earOffset = 0.55F * size;
        float earY = cy - earOffset;
        float earRadius = 0.28F * size;
        canvas.drawCircle(cx - earOffset, earY, earRadius, fillPaint);
        canvas.drawCircle(earOffset + cx, earY, earRadius, fillPaint);
        fillPaint.setColor(faceColor & 0xffffff | 0xdd000000);
        canvas.drawCircle(cx, cy, 0.62F * size, fillPaint);
        fillPaint.setColor(mark);
        float eyeOuter = 0.42F * size;
        float eyeHalfHeight = 0.18F * size;
        float eyeTop = cy - eyeHalfHeight;
        float eyeInner = 0.08F * size;
        float eyeBottom = cy + eyeHalfHeight;
        canvas.drawOval(cx - eyeOuter, eyeTop, cx - eyeInner, eyeBottom, fillPaint);
        canvas.drawOval(cx + eyeInner, eyeTop, cx + eyeOuter, eyeBottom, fillPaint);
        canvas.drawCircle(cx, cy + size * 0.22F, eyeInner, fillPaint);
    }

    /**
     * Eighteen long lines from 8% to 93% of the area height, each ending alternately 2dp lower or
     * 1.5dp higher than it starts, crossed by ten near-vertical lines from 10% to 82% of the width
     * that lean 3dp; strokes are 0.6 raw pixels.
     */
    private void drawPaperGrain(Canvas canvas, RectF area, float density) {
        strokePaint.setStrokeWidth(0.6F);
        strokePaint.setColor(352321535);
        for (int i = 0; i < 18; i++) {
            float y = area.top + area.height() * (i * 0.05F + 0.08F);
            canvas.drawLine(area.left + 6.0F * density, y, area.right - 8.0F * density,
                    y + (i % 2 == 0 ? 2.0F : -1.5F) * density, strokePaint);
        }
        strokePaint.setColor(271197208);
        for (int i = 0; i < 10; i++) {
            float x = area.left + area.width() * (i * 0.08F + 0.1F);
            float inset = density * 8.0F;
            canvas.drawLine(x, area.top + inset, x + 3.0F * density, area.bottom - inset, strokePaint);
        }
    }

    /**
     * Same pattern as the paper grain at other spacing: sixteen lines from 10% to 88% of the
     * height, alternately 2.2dp down and 1.6dp up, and eight verticals from 12% to 82% of the
     * width leaning 2.4dp, all in one color.
     */
    private void drawSilkTexture(Canvas canvas, float left, float top, float right, float bottom, float density,
                                 int color) {
        strokePaint.setStrokeWidth(0.8F);
        strokePaint.setColor(color);
        for (int i = 0; i < 16; i++) {
            float y = top + (bottom - top) * (i * 0.052F + 0.1F);
            canvas.drawLine(left + 8.0F * density, y, right - 10.0F * density,
                    y + (i % 2 == 0 ? 2.2F : -1.6F) * density, strokePaint);
        }
        for (int i = 0; i < 8; i++) {
            float x = left + (right - left) * (i * 0.1F + 0.12F);
            float inset = density * 10.0F;
            canvas.drawLine(x, top + inset, x + 2.4F * density, bottom - inset, strokePaint);
        }
    }

    /**
     * Two posts 0.35 size either side of cx, running from cy down 0.55 size; an open roof from 0.7
     * size out on each side up to a peak 0.55 size above cy; and a beam 1.2dp below cy whose
     * half-length reuses postHeight.
     */
    private void drawPavilion(Canvas canvas, float cx, float cy, float size, float density) {
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(1999250456);
        float postOffset = size * 0.35F;
        float leftPost = cx - postOffset;
        float postHeight = size * 0.55F;
        float postBottom = cy + postHeight;
        canvas.drawLine(leftPost, cy, leftPost, postBottom, strokePaint);
        float rightPost = cx + postOffset;
        canvas.drawLine(rightPost, cy, rightPost, postBottom, strokePaint);
        // 屋顶
        path.reset();
        float eave = 0.7F * size;
        path.moveTo(cx - eave, cy);
        path.lineTo(cx, cy - postHeight);
        path.lineTo(eave + cx, cy);
        canvas.drawPath(path, strokePaint);
        float beamY = cy + 1.2F * density;
        canvas.drawLine(cx - postHeight, beamY, cx + postHeight, beamY, strokePaint);
    }

    /**
     * Strokes a closed teardrop: two quadratic curves from 1 size below cy up to 0.15 size above
     * it and back, bulging 0.35 size right then left, then a core dot and a smaller colored dot
     * just above center.
     */
    private void drawCurlStroke(Canvas canvas, float cx, float cy, float size, float density, int color, int core) {
        strokePaint.setStrokeWidth(density * 1.2F);
        strokePaint.setColor(0xffffff & color | 0xaa000000);
        path.reset();
        float bottomY = cy + size;
        path.moveTo(cx, bottomY);
        float bulge = 0.35F * size;
        float controlY = 0.2F * size + cy;
        path.quadTo(cx + bulge, controlY, cx, cy - 0.15F * size);
        path.quadTo(cx - bulge, controlY, cx, bottomY);
        canvas.drawPath(path, strokePaint);
        fillPaint.setColor(core);
        float dotY = cy - 0.05F * size;
        canvas.drawCircle(cx, dotY, 0.16F * size, fillPaint);
        fillPaint.setColor(color);
        canvas.drawCircle(cx, dotY, size * 0.08F, fillPaint);
    }

    /**
     * count beads evenly spaced from the top, each filled with a radial gradient centered 0.25
     * bead radius up and left of the bead so it looks lit from that corner. A gradient is built
     * per bead because its center moves; count 0 draws nothing.
     */
    private void drawBeadRing(Canvas canvas, float cx, float cy, float radius, int count, float beadRadius,
                              int color) {
        for (int i = 0; i < count; i++) {
            double rad = Math.toRadians(i * (360.0F / count) - 90.0F);
            float x = cx + (float) Math.cos(rad) * radius;
            float y = cy + (float) Math.sin(rad) * radius;
            float highlightOffset = 0.25F * beadRadius;
            fillPaint.setShader(new RadialGradient(x - highlightOffset, y - highlightOffset, beadRadius,
                    new int[]{-10, color}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, beadRadius, fillPaint);
            fillPaint.setShader(null);
        }
    }

    /**
     * Eight translucent circles 45 degrees apart, 0.38 size out, turning at angle × 0.03, or 10.8
     * degrees per full cycle, around a translucent center.
     */
    private void drawPetalRing(Canvas canvas, float cx, float cy, float size, float density, int petalColor,
                               int centerColor) {
        fillPaint.setColor(petalColor & 0xffffff | 0x77000000);
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45 + angle * 0.03F);
            float offset = 0.38F * size;
            canvas.drawCircle((float) Math.cos(rad) * offset + cx, offset * (float) Math.sin(rad) + cy,
                    0.28F * size, fillPaint);
        }
        fillPaint.setColor(centerColor & 0xffffff | 0x99000000);
        canvas.drawCircle(cx, cy, size * 0.18F, fillPaint);
    }

    /**
     * Builds one closed eight-pointed star: for each point an outer vertex at radius, then an
     * inner vertex at 0.62 radius offset by 22.5 degrees, so the path alternates out and in 16
     * times before close() joins the last inner vertex to the first tip. A small dot marks the
     * center.
     */
    private void drawStarBurst(Canvas canvas, float cx, float cy, float radius, float density) {
        strokePaint.setStrokeWidth(1.3F * density);
        strokePaint.setColor(-1712797576);
        path.reset();
        for (int i = 0; i < 8; i++) {
            int deg = i * 45;
            double outerRad = Math.toRadians(deg - 90);
            double innerRad = Math.toRadians(deg + 22.5 - 90.0);
            float ox = (float) Math.cos(outerRad) * radius + cx;
            float oy = (float) Math.sin(outerRad) * radius + cy;
            float innerRadius = 0.62F * radius;
            float ix = (float) Math.cos(innerRad) * innerRadius + cx;
            float iy = innerRadius * (float) Math.sin(innerRad) + cy;
            if (i == 0) {
                path.moveTo(ox, oy);
            } else {
                path.lineTo(ox, oy);
            }
            path.lineTo(ix, iy);
        }
        path.close();
        canvas.drawPath(path, strokePaint);
        fillPaint.setColor(1438796342);
        canvas.drawCircle(cx, cy, density * 3.2F, fillPaint);
    }

    /**
     * Ten small ovals 36 degrees apart on an ellipse whose vertical radius is 0.72 of the
     * horizontal one, moving with angle. Colors alternate by index with alpha 0x66.
     */
    private void drawRotatingDots(Canvas canvas, float cx, float cy, float radius, float density,
                                  int evenColor, int oddColor) {
        for (int i = 0; i < 10; i++) {
            double rad = Math.toRadians(i * 36.0F + angle);
            float x = (float) Math.cos(rad) * radius + cx;
            float y = 0.72F * radius * (float) Math.sin(rad) + cy;
            fillPaint.setColor((i % 2 == 0 ? evenColor : oddColor) & 0xffffff | 0x66000000);
            // Each oval is drawn in a canvas rotated by its own angle about its center so its long
            // axis swings as it travels; save and restore keep the rotations from accumulating.
            canvas.save();
            canvas.rotate((float) Math.toDegrees(rad), x, y);
            float halfWidth = 2.2F * density;
            float halfHeight = 4.2F * density;
            canvas.drawOval(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight, fillPaint);
            canvas.restore();
        }
    }

    /**
     * A stalk leaning 2dp left over its height, then five pairs of leaves from 25% to 81% of the
     * height. Each pair's reach grows by index in raw pixels, not dp, so that spread is the same
     * pixel amount on every density.
     */
    private void drawReed(Canvas canvas, float x, float y, float height, float density) {
        strokePaint.setStrokeWidth(1.6F * density);
        strokePaint.setColor(1714037784);
        canvas.drawLine(x, y, x - 2.0F * density, y - height, strokePaint);
        strokePaint.setStrokeWidth(1.1F * density);
        for (int i = 0; i < 5; i++) {
            float index = i;
            float leafY = y - (0.14F * index + 0.25F) * height;
            float stemX = x - 1.0F * density;
            canvas.drawLine(stemX, leafY, x - 10.0F * density - index, leafY - 6.0F * density, strokePaint);
            canvas.drawLine(stemX, leafY, 8.0F * density + x + index, leafY - 5.0F * density, strokePaint);
        }
    }

    /**
     * A 9dp rod gradient that overhangs left and right by 10dp, with round caps centered on the
     * rod ends at mid-height, 4.5dp down. Each cap needs its own radial gradient because the
     * gradient center moves with the cap.
     */
    private void drawScrollRod(Canvas canvas, float left, float right, float top, float density) {
        float rodBottom = top + 9.0F * density;
        fillPaint.setShader(new LinearGradient(left, top, left, rodBottom, new int[]{-8761806, -11916772, -14018544},
                new float[]{0.0F, 0.5F, 1.0F}, Shader.TileMode.CLAMP));
        float capOffset = 10.0F * density;
        float rodLeft = left - capOffset;
        float rodRight = right + capOffset;
        float corner = 4.2F * density;
        canvas.drawRoundRect(rodLeft, top, rodRight, rodBottom, corner, corner, fillPaint);
        fillPaint.setShader(null);
        // 两端轴头
        float capY = top + 4.5F * density;
        float gradientRadius = density * 6.0F;
        fillPaint.setShader(new RadialGradient(rodLeft, capY, gradientRadius, new int[]{-7644612, -12967914}, null,
                Shader.TileMode.CLAMP));
        float capRadius = 5.2F * density;
        canvas.drawCircle(rodLeft, capY, capRadius, fillPaint);
        fillPaint.setShader(new RadialGradient(rodRight, capY, gradientRadius, new int[]{-7644612, -12967914}, null,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(rodRight, capY, capRadius, fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Converts dp to pixels with the display density; used for onMeasure's 320dp fallback width.
     */
    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    /**
     * The stroke width is 0.12 size, and the same value sets where the tail starts below cy. Three
     * outline circles form the cloud and a curved tail hangs to 1.05 size below center.
     */
    private void drawCloudMotif(Canvas canvas, float cx, float cy, float size, int color) {
        strokePaint.setColor(color);
        float tailStart = 0.12F * size;
        strokePaint.setStrokeWidth(tailStart);
        float sideOffset = 0.42F * size;
        float sideRadius = 0.34F * size;
        canvas.drawCircle(cx - sideOffset, cy, sideRadius, strokePaint);
        canvas.drawCircle(sideOffset + cx, cy, sideRadius, strokePaint);
        canvas.drawCircle(cx, cy - 0.18F * size, 0.4F * size, strokePaint);
        path.reset();
        path.moveTo(cx, tailStart + cy);
        path.quadTo(0.08F * size + cx, 0.7F * size + cy, cx - 0.1F * size, cy + size * 1.05F);
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Two quadratic arcs from size left of cx to cx and on to size right, each pulled toward a
     * control point 0.8 size above, so the line rises on each side and dips at the join; a dot
     * with radius equal to the stroke width sits 0.12 size below it.
     */
    private void drawRibbon(Canvas canvas, float cx, float cy, float size, float density, int color) {
        float strokeWidth = density * 1.3F;
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(color);
        path.reset();
        path.moveTo(cx - size, cy);
        float controlOffset = 0.2F * size;
        float controlY = cy - 0.8F * size;
        path.quadTo(cx - controlOffset, controlY, cx, cy);
        path.quadTo(controlOffset + cx, controlY, cx + size, cy);
        canvas.drawPath(path, strokePaint);
        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy + size * 0.12F, strokeWidth, fillPaint);
    }

    /**
     * 24 teeth of 15 degrees each, starting at the top: each tooth has its base on the inner
     * circle and its tip on the outer circle at the middle of its span. Colors alternate, so 12
     * teeth take each color.
     */
    private void drawSunburst(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius,
                              float density, int evenColor, int oddColor) {
        for (int i = 0; i < 24; i++) {
            float index = i;
            float step = 360.0F / 24;
            double startRad = Math.toRadians(index * step - 90.0F);
            double midRad = Math.toRadians((index + 0.5F) * step - 90.0F);
            double endRad = Math.toRadians((i + 1) * step - 90.0F);
            fillPaint.setColor(i % 2 == 0 ? evenColor : oddColor);
            path.reset();
            path.moveTo((float) Math.cos(startRad) * innerRadius + cx, (float) Math.sin(startRad) * innerRadius + cy);
            path.lineTo((float) Math.cos(midRad) * outerRadius + cx, (float) Math.sin(midRad) * outerRadius + cy);
            path.lineTo((float) Math.cos(endRad) * innerRadius + cx, (float) Math.sin(endRad) * innerRadius + cy);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Draws an L of two arms of length size from (x, y) plus a smaller inner square corner at 0.35
     * size. directionX and directionY are ±1 and pick which way the arms point, so one helper
     * serves all four corners; strokePaint is used as the caller set it.
     */
    private void drawCornerBracket(Canvas canvas, float x, float y, float size, int directionX, int directionY) {
        float dx = directionX * size;
        canvas.drawLine(x, y, x + dx, y, strokePaint);
        float dy = directionY * size;
        canvas.drawLine(x, y, x, y + dy, strokePaint);
        float innerX = x + dx * 0.35F;
        float innerY = y + dy * 0.35F;
        canvas.drawLine(innerX, y, innerX, innerY, strokePaint);
        canvas.drawLine(x, innerY, innerX, innerY, strokePaint);
    }

    /**
     * Layout for KIND_2, a hanging scroll: cord and top rod, a shadowed body with wood-grain edge
     * bands and side strips, a painted inner panel with grain, landscape, rotating cover and
     * vertical title, then a bottom rod and two tassels. At 320 by 371 px and density 2 the scroll
     * is 217.6 px wide from x 51.2, and the body runs from y 30 to 337.
     */
    private void drawKindTwo(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float scrollWidth = 0.68F * width;
        // Centers the 68%-wide scroll horizontally.
        float left = (width - scrollWidth) / 2.0F;
        float right = left + scrollWidth;
        float gap = density * 8.0F;
        float margin = density * 10.0F;
        float bottom = height - margin;

        // 挂绳
        strokePaint.setStrokeWidth(1.4F * density);
        strokePaint.setColor(-10865632);
        float cx = width * 0.5F;
        float lift = density * 2.0F;
        // hookTop sits 2dp above the rod top at gap, so the hanger rises slightly above the rod.
        float hookTop = gap - lift;
        float hookDrop = density * 6.0F;
        canvas.drawLine(cx, hookTop, cx, gap + hookDrop, strokePaint);
        path.reset();
        path.moveTo(cx, hookTop);
        float controlY = lift + gap;
        float cordDrop = 7.0F * density;
        float cordEnd = gap + cordDrop;
        // Two cords from the hook fan out to 38% and 62% of the view width, ending 7dp below the
        // rod top; the second moveTo starts a separate contour so the cords are not joined.
        path.quadTo(0.42F * width, controlY, 0.38F * width, cordEnd);
        path.moveTo(cx, hookTop);
        path.quadTo(0.58F * width, controlY, 0.62F * width, cordEnd);
        canvas.drawPath(path, strokePaint);
        drawScrollRod(canvas, left, right, gap, density);

        // 画轴底板
        bounds.set(left, cordEnd, right, bottom - cordDrop);
        float shadowRadius = density * 16.0F;
        // The body runs from where the cords end to 7dp above the bottom margin; cordDrop is
        // reused as the shadow's downward offset.
        fillPaint.setShadowLayer(shadowRadius, 0.0F, cordDrop, 1711276032);
        fillPaint.setColor(-14017516);
        canvas.drawRect(bounds, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);

        float bandHeight = density * 24.0F;
        // 24dp bands at the top and bottom of the body, the bottom one with its own gradient
        // colors, and 8dp side strips between them.
        drawColumnEdge(canvas, left, bounds.top, right, bounds.top + bandHeight, density, false);
        drawColumnEdge(canvas, left, bounds.bottom - bandHeight, right, bounds.bottom, density, true);
        drawColumnSide(canvas, left, bounds.top + bandHeight, left + gap, bounds.bottom - bandHeight, density);
        drawColumnSide(canvas, right - gap, bounds.top + bandHeight, right, bounds.bottom - bandHeight, density);

        // 画芯
        float innerInset = 9.0F * density;
        float innerTop = bounds.top + bandHeight;
        float innerGap = 5.0F * density;
        // The painted panel sits 9dp in from the scroll edges and 5dp clear of each band.
        innerBounds.set(left + innerInset, innerTop + innerGap, right - innerInset,
                bounds.bottom - bandHeight - innerGap);
        fillPaint.setShader(new LinearGradient(innerBounds.left, innerBounds.top, innerBounds.right, innerBounds.bottom,
                new int[]{-1517384, -3623798, -6649756}, new float[]{0.0F, 0.52F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(innerBounds, fillPaint);
        fillPaint.setShader(null);
        drawPaperGrain(canvas, innerBounds, density);
        drawLandscape(canvas, innerBounds, density);
        // Cover radius is 28% of the panel's shorter side, and the cover center lies 6% of the
        // panel height below its middle.
        float coverRadius = Math.min(innerBounds.width(), innerBounds.height()) * 0.28F;
        float coverY = innerBounds.height() * 0.06F + innerBounds.centerY();
        drawScrollCover(canvas, innerBounds.centerX(), coverY, coverRadius, density);
        drawTitle(canvas, innerBounds.left + 12.0F * density, innerBounds.top + 18.0F * density, density);

        // The bottom rod is drawn after the panel so it overlaps the body's lower edge; the
        // tassels come last, 10dp inside each edge with a 16dp length.
        drawScrollRod(canvas, left, right, bottom - gap, density);
        drawTassel(canvas, left + margin, bounds.top + hookDrop, shadowRadius, density, -10865632, -7644612);
        drawTassel(canvas, right - margin, bounds.top + hookDrop, shadowRadius, density, -10865632, -7644612);
    }

    /**
     * 24 filled diamonds on the circle midway between the two radii, every 15 degrees from the
     * top; each half-diagonal is 0.38 of the band width, and colors repeat every three diamonds.
     */
    private void drawDiamondRing(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius,
                                 float density) {
        for (int i = 0; i < 24; i++) {
            double rad = Math.toRadians(i * (360.0F / 24) - 90.0F);
            float r = (innerRadius + outerRadius) * 0.5F;
            float mx = (float) Math.cos(rad) * r + cx;
            float my = r * (float) Math.sin(rad) + cy;
            float s = (outerRadius - innerRadius) * 0.38F;
            int slot = i % 3;
            int color = slot == 0 ? -1430107594 : slot == 1 ? -1439724936 : -1428902038;
            fillPaint.setColor(color);
            path.reset();
            path.moveTo(mx, my - s);
            path.lineTo(mx + s, my);
            path.lineTo(mx, my + s);
            path.lineTo(mx - s, my);
            path.close();
            canvas.drawPath(path, fillPaint);
        }
    }

    /**
     * Layout for kinds 10 (dark) and 11 (light): panel, grid stripes, two blossoms, the face motif
     * bottom left, moving dots and orbits outside the disc, three rings with eight colored dots on
     * the outer one, the emblem in fallback style 2, a medal and a caption.
     */
    private void drawKindEleven(Canvas canvas, float density, boolean light) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueRight = width * 0.93F;
        float plaqueTop = 0.07F * height;
        float plaqueBottom = 0.93F * height;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.3F;

        int primary = light ? -15041976 : -12793736;
        int gold = light ? -3563488 : -995248;
        int accent = light ? -3917270 : -2076608;
        int secondary = light ? -13993302 : -12013360;
        int captionColor = light ? -15058392 : -724776;

        drawPanel(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? -591640 : -15445958, light ? -1773868 : -16246768, density * 10.0F);
        drawGridStripe(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? 572160584 : 574408824, light ? 415513130 : 585125952);

        float blossomInset = density * 26.0F;
        float blossomY = plaqueTop + 34.0F * density;
        float blossomSize = density * 13.0F;
        drawBlossom(canvas, plaqueLeft + blossomInset, blossomY, blossomSize, density, accent, gold);
        drawBlossom(canvas, plaqueRight - blossomInset, blossomY, blossomSize, density, accent, gold);
        // 11dp is the face motif size and is reused as the medal size below.
        float smallSize = density * 11.0F;
        drawPanda(canvas, plaqueLeft + 28.0F * density, plaqueBottom - 32.0F * density, smallSize, density,
                captionColor, light ? -14540254 : -1515312);

        // Colors for the dots on the outer ring; drawDotCircle cycles through all four, so eight
        // dots show each color twice.
        int[] dotColors = {primary, gold, accent, secondary};
        // Dots at 1.38r and orbiters at 1.22r circle outside the rings, which stop at 1.04r.
        drawRotatingDots(canvas, cx, cy, radius * 1.38F, density, accent, gold);
        drawOrbits(canvas, cx, cy, radius * 1.22F, density, accent, gold, secondary);

        strokePaint.setStrokeWidth(3.6F * density);
        strokePaint.setColor(primary);
        float ringRadius = 1.04F * radius;
        canvas.drawCircle(cx, cy, ringRadius, strokePaint);
        strokePaint.setStrokeWidth(2.0F * density);
        strokePaint.setColor(gold);
        canvas.drawCircle(cx, cy, 0.96F * radius, strokePaint);
        strokePaint.setStrokeWidth(1.6F * density);
        strokePaint.setColor(secondary);
        canvas.drawCircle(cx, cy, 0.9F * radius, strokePaint);
        drawDotCircle(canvas, cx, cy, ringRadius, 8, 2.2F * density, dotColors);

        drawEmblem(canvas, cx, cy, radius * 0.82F, density, light, 2);
        float medalInset = 18.0F * density;
        drawHangingMedal(canvas, plaqueRight - medalInset, plaqueTop + medalInset, smallSize, density,
                primary, gold);
        drawCaption(canvas, cx, plaqueBottom - 16.0F * density, density, captionColor,
                "\u8700\u7ee3 \u00b7 \u9526\u57ce\u6625\u8272\uff0c\u7ebf\u821e\u6d41\u5149\u3002");
    }

    /**
     * Horizontal lines every 7.2dp inside a 10dp inset, alternating color1 and color2, then
     * vertical lines at the same spacing with the order swapped so the first vertical is color2.
     * Strokes are 0.9 raw pixels.
     */
    private void drawGridStripe(Canvas canvas, float left, float top, float right, float bottom, float density,
                                int color1, int color2) {
        strokePaint.setStrokeWidth(0.9F);
        float step = 7.2F * density;
        float inset = 10.0F * density;
        float startY = top + inset;
        float endY = bottom - inset;
        int row = 0;
        for (float y = startY; y < endY; y += step) {
            strokePaint.setColor(row % 2 == 0 ? color1 : color2);
            row++;
            canvas.drawLine(left + inset, y, right - inset, y, strokePaint);
        }
        int column = 0;
        for (float x = left + inset; x < right - inset; x += step) {
            strokePaint.setColor(column % 2 == 0 ? color2 : color1);
            column++;
            canvas.drawLine(x, startY, x, endY, strokePaint);
        }
    }

    /**
     * 28 gentle S-curves across the area from 8% to 89% of its height, every third one in the
     * accent color, then a translucent gloss rectangle over the top 42%.
     */
    private void drawInkWash(Canvas canvas, float left, float top, float right, float bottom, float density,
                             int lineColor, int accentColor) {
        strokePaint.setStrokeWidth(0.7F);
        for (int i = 0; i < 28; i++) {
            float y = top + (bottom - top) * (i * 0.03F + 0.08F);
            strokePaint.setColor(i % 3 == 0 ? accentColor : lineColor);
            path.reset();
            float inset = 10.0F * density;
            path.moveTo(left + inset, y);
            float span = right - left;
            path.cubicTo(0.34F * span + left, 1.1F * density + y, span * 0.66F + left, y - 1.0F * density,
                    right - inset, y);
            canvas.drawPath(path, strokePaint);
        }
        // 上半部分的光泽
        float height = bottom - top;
        // The gradient runs from the top-left corner to the right edge at 45% height, so the gloss
        // fades both across and downward.
        fillPaint.setShader(new LinearGradient(left, top, right, top + 0.45F * height,
                new int[]{872415231, 16777215}, null, Shader.TileMode.CLAMP));
        float inset = 4.0F * density;
        float corner = density * 8.0F;
        canvas.drawRoundRect(left + inset, top + inset, right - inset, top + height * 0.42F, corner, corner, fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Offsets the whole figure by a sway from phase: x by sin(phase) × 4dp and y by cos(1.3 ×
     * phase) × 3dp, so different phases keep two butterflies out of step. At phase 90 it shifts
     * 4dp right and about 1.36dp up. Upper wings span 0.05 to 0.85 size each side, lower wings
     * 0.08 to 0.7, with a body stroke.
     */
    private void drawButterfly(Canvas canvas, float cx, float cy, float size, float density,
                               int wingColor, int lowerWingColor, float phase) {
        float swayX = (float) Math.sin(Math.toRadians(phase)) * 4.0F * density;
        float swayY = (float) Math.cos(Math.toRadians(phase * 1.3F)) * 3.0F * density;
        float x = cx + swayX;
        float y = cy + swayY;
        int rgb = wingColor & 0xffffff;
        fillPaint.setColor(0x88000000 | rgb);
        float upperOuter = 0.85F * size;
        float upperTop = y - 0.55F * size;
        float gap = size * 0.05F;
        float upperBottom = y + 0.15F * size;
        canvas.drawOval(x - upperOuter, upperTop, x - gap, upperBottom, fillPaint);
        canvas.drawOval(x + gap, upperTop, x + upperOuter, upperBottom, fillPaint);
        fillPaint.setColor(lowerWingColor & 0xffffff | 0x77000000);
        float lowerOuter = 0.7F * size;
        float lowerTop = y - gap;
        float lowerInner = 0.08F * size;
        float lowerBottom = y + 0.48F * size;
        canvas.drawOval(x - lowerOuter, lowerTop, x - lowerInner, lowerBottom, fillPaint);
        canvas.drawOval(x + lowerInner, lowerTop, x + lowerOuter, lowerBottom, fillPaint);
        strokePaint.setStrokeWidth(1.0F * density);
        strokePaint.setColor(0xaa000000 | rgb);
        canvas.drawLine(x, y - 0.2F * size, x, y + 0.3F * size, strokePaint);
    }

    /**
     * Fourteen fixed points, each twinkling with |sin(2 × angle + 25i)|; a point is hidden while
     * that value is below 0.45.
     */
    private void drawSparkles(Canvas canvas, float left, float top, float right, float bottom, float density) {
        for (int i = 0; i < 14; i++) {
            float twinkle = (float) Math.abs(Math.sin(Math.toRadians(angle * 2.0F + i * 25.0F)));
            if (twinkle < 0.45F) {
                continue;
            }
            // The fractions (i × 29 % 100) / 100 and (i × 47 % 100) / 100 scatter the points
            // without a random source, so they stay put every frame; i = 3 lands 87% across and
            // 41% down.
            float x = (right - left) * (i * 29 % 100 / 100.0F) + left;
            float y = (bottom - top) * (i * 47 % 100 / 100.0F) + top;
            // Alpha is twinkle × 140, so visible points range from 63 to 140, shifted into the top
            // byte over a fixed RGB.
            fillPaint.setColor((int) (twinkle * 140.0F) << 24 | 0xe8f0f8);
            canvas.drawCircle(x, y, 1.4F * density, fillPaint);
        }
    }

    /**
     * Sweep-gradient disc whose first and last colors match, so there is no seam where the
     * gradient wraps; a solid inner face at 0.78r, a gradient ring at 0.9r and thin rings at
     * 0.965r and 0.82r finish it.
     */
    private void drawDisc(Canvas canvas, float cx, float cy, float radius, float density) {
        fillPaint.setShader(new SweepGradient(cx, cy,
                new int[]{-9815520, -2840470, -7710152, -1522534, -10866664, -2840470, -9815520},
                new float[]{0.0F, 0.16F, 0.34F, 0.52F, 0.7F, 0.86F, 1.0F}));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(-14938100);
        canvas.drawCircle(cx, cy, 0.78F * radius, fillPaint);
        strokePaint.setStrokeWidth(2.8F * density);
        strokePaint.setShader(new SweepGradient(cx, cy, new int[]{-9825774, -3917270, -7596008, -2068400, -9825774},
                null));
        canvas.drawCircle(cx, cy, 0.9F * radius, strokePaint);
        strokePaint.setShader(null);
        strokePaint.setStrokeWidth(1.0F * density);
        strokePaint.setColor(-1427057504);
        canvas.drawCircle(cx, cy, 0.965F * radius, strokePaint);
        strokePaint.setStrokeWidth(density * 0.7F);
        strokePaint.setColor(1728050904);
        canvas.drawCircle(cx, cy, radius * 0.82F, strokePaint);
    }

    /**
     * pulse = 0.35 + 0.25 × sin(2 × angle) ranges from 0.1 to 0.6, so the center alpha pulse × 70
     * ranges from 7 to 42, fading to transparent at radius.
     */
    private void drawGlowAura(Canvas canvas, float cx, float cy, float radius, float density, int color) {
        float pulse = (float) Math.sin(Math.toRadians(angle * 2.0F)) * 0.25F + 0.35F;
        fillPaint.setShader(new RadialGradient(cx, cy, radius,
                new int[]{(int) (pulse * 70.0F) << 24 | color & 0xffffff, 0},
                null, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Cover disc for kinds 0, 1, 3, 4 and 5 and any unlisted kind. framed first paints a lit
     * radial background, unrotated; then the canvas turns by angle about the center and the
     * bitmap, the filled disc or the name is drawn inside that rotation. The outline is stroked
     * after the restore.
     */
    private void drawRotatingCover(Canvas canvas, float cx, float cy, float radius, int color, boolean framed) {
        if (framed) {
            fillPaint.setShader(new RadialGradient(cx - 0.2F * radius, cy - 0.25F * radius, 1.15F * radius,
                    new int[]{-2332, color, -2834278},
                    new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, radius, fillPaint);
            fillPaint.setShader(null);
        }
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // A recycled bitmap cannot be drawn, so it is treated the same as no cover.
        if (cover != null && !cover.isRecycled()) {
            clipPath.reset();
            // Framed covers clip to 0.96r so a rim of the background shows; unframed ones fill the
            // full radius.
            clipPath.addCircle(cx, cy, (framed ? 0.96F : 1.0F) * radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            // 按短边铺满圆形
            float diameter = radius * 2.0F;
            // Center-crop: the larger of the two scales makes the shorter side equal the diameter.
            // A 400 by 300 bitmap with radius 60 gives max(0.3, 0.4) = 0.4, so it is drawn 160 by
            // 120 and the clip cuts off the sides.
            float scale = Math.max(diameter / cover.getWidth(), diameter / cover.getHeight());
            float halfWidth = cover.getWidth() * scale / 2.0F;
            float halfHeight = cover.getHeight() * scale / 2.0F;
            canvas.drawBitmap(cover, null,
                    new RectF(cx - halfWidth, cy - halfHeight, halfWidth + cx, halfHeight + cy), null);
            // This restore removes only the clip; the rotation stays until the outer restore
            // below.
            canvas.restore();
        } else if (!framed) {
            fillPaint.setColor(color);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            drawName(canvas, cx, cy, radius, -1517376);
        } else {
            drawName(canvas, cx, cy, radius, -12966888);
        }
        canvas.restore();
        strokePaint.setStrokeWidth(1.4F);
        strokePaint.setColor(framed ? -2000052118 : 1725214570);
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }

    /**
     * Like drawBeadRing but with fixed gradient colors and an extra small shine dot 0.22 bead
     * radius up and left of each center.
     */
    private void drawBeads(Canvas canvas, float cx, float cy, float radius, int count, float beadRadius,
                           float density) {
        for (int i = 0; i < count; i++) {
            double rad = Math.toRadians(i * (360.0F / count) - 90.0F);
            float x = cx + (float) Math.cos(rad) * radius;
            float y = cy + (float) Math.sin(rad) * radius;
            float highlightOffset = 0.25F * beadRadius;
            fillPaint.setShader(new RadialGradient(x - highlightOffset, y - highlightOffset, beadRadius,
                    new int[]{-994144, -7710168}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, beadRadius, fillPaint);
            fillPaint.setShader(null);
            fillPaint.setColor(1728050904);
            float shineOffset = 0.22F * beadRadius;
            canvas.drawCircle(x - shineOffset, y - shineOffset, 0.28F * beadRadius, fillPaint);
        }
    }

    /**
     * Stacks diamonds one step (5.6dp) tall and as wide as the column, cycling three colors. The
     * loop stops once less than a full step remains above bottom, so no diamond crosses bottom and
     * the leftover space is at most one step.
     */
    private void drawDiamondColumn(Canvas canvas, float left, float top, float right, float bottom, float density) {
        int[] colors = {-3659742, -1722302, -596280};
        float step = density * 5.6F;
        float y = top;
        int i = 0;
        while (y < bottom - step) {
            fillPaint.setColor(colors[i % 3]);
            path.reset();
            float midY = step * 0.5F + y;
            path.moveTo(left, midY);
            float midX = (left + right) * 0.5F;
            path.lineTo(midX, y);
            path.lineTo(right, midY);
            y += step;
            path.lineTo(midX, y);
            path.close();
            canvas.drawPath(path, fillPaint);
            i++;
        }
    }

    /**
     * Layout for kinds 6 (dark) and 7 (light): panel with ink wash, petals and a petal ring at the
     * top corners, two swaying butterflies, a pavilion, a translucent disc with concentric rings,
     * the emblem in fallback style 0 with a bead ring, then a medal, caption and a pulsing glow
     * drawn last.
     */
    private void drawKindSeven(Canvas canvas, float density, boolean light) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueRight = width * 0.93F;
        float plaqueTop = 0.07F * height;
        float plaqueBottom = 0.93F * height;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.3F;

        int primary = light ? -12954512 : -7691072;
        int secondary = light ? -3892566 : -2840396;
        int captionColor = light ? -14012360 : -1515308;
        int highlight = light ? -594204 : -989996;

        float corner = density * 10.0F;
        drawPanel(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? -461588 : -14009776, light ? -1647408 : -15591392, corner);
        drawInkWash(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? 872415231 : 585685192, light ? 348428970 : 411739328);

        float motifOffset = density * 38.0F;
        // 16dp serves both as the petals' size and as the caption's height above the plaque
        // bottom.
        float captionOffset = density * 16.0F;
        drawPetals(canvas, plaqueLeft + 28.0F * density, plaqueTop + motifOffset, captionOffset, density,
                secondary, highlight);
        drawPetalRing(canvas, plaqueRight - 30.0F * density, plaqueTop + 40.0F * density, density * 15.0F, density,
                secondary, primary);
        float butterflyInset = density * 36.0F;
        float butterflySize = density * 8.0F;
        // The first butterfly sits 36dp in and one size above the disc center; the second sits
        // 34dp in from the right and 10dp below center, reusing the corner value.
        drawButterfly(canvas, plaqueLeft + butterflyInset, cy - butterflySize, butterflySize, density,
                primary, secondary, angle);
        // The second butterfly's phase runs 140 degrees ahead, so the two sway out of step.
        drawButterfly(canvas, plaqueRight - 34.0F * density, cy + corner, density * 7.2F, density,
                secondary, primary, angle + 140.0F);
        float pavilionX = plaqueRight - motifOffset;
        float pavilionY = plaqueBottom - butterflyInset;
        drawPavilion(canvas, pavilionX, pavilionY, density * 13.0F, density);
        strokePaint.setColor(0x99ffffff & primary);
        strokePaint.setStrokeWidth(0.9F * density);
        canvas.save();
        canvas.translate(pavilionX, pavilionY);
        canvas.restore();

        // Translucent backing disc at 1.16r behind the rings; its color depends on light.
        fillPaint.setColor(light ? 572138548 : 1140850688);
        canvas.drawCircle(cx, cy, 1.16F * radius, fillPaint);
        float ringRadius = radius * 1.06F;
        drawConcentricRings(canvas, cx, cy, ringRadius, density, primary, secondary, highlight);
        float emblemRadius = radius * 0.86F;
        drawEmblem(canvas, cx, cy, emblemRadius, density, light, 0);
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(highlight);
        canvas.drawCircle(cx, cy, emblemRadius, strokePaint);
        // Ten beads on the outermost concentric ring.
        drawBeadRing(canvas, cx, cy, ringRadius, 10, density * 1.8F, highlight);

        float medalInset = 18.0F * density;
        drawHangingMedal(canvas, plaqueRight - medalInset, plaqueTop + medalInset, density * 11.0F, density,
                primary, secondary);
        drawCaption(canvas, cx, plaqueBottom - captionOffset, density, captionColor,
                "\u82cf\u7ee3 \u00b7 \u4e00\u9488\u4e00\u68a6\u5883\uff0c\u4e00\u7ebf\u4e00\u6c5f\u5357\u3002");
        // Drawn after the caption, so its translucent glow tints everything beneath it in the disc
        // area.
        drawGlowAura(canvas, cx, cy, radius * 1.2F, density, secondary);
    }

    // 竖排显示标题，最多八个字
    private void drawTitle(Canvas canvas, float x, float y, float density) {
        // Empty titles draw nothing. More than five characters get 9dp text, otherwise 10.5dp;
        // unlike drawName the column starts at y instead of being centered, and the color is
        // fixed.
        if (!TextUtils.isEmpty(title)) {
            String text;
            if (title.length() > 8) {
                text = title.substring(0, 8);
            } else {
                text = title;
            }
            textPaint.setColor(-2009455592);
            textPaint.setTextSize(density * (text.length() > 5 ? 9.0F : 10.5F));
            float lineHeight = (textPaint.getFontMetrics().descent - textPaint.getFontMetrics().ascent) * 1.06F;
            // Subtracting the negative ascent puts the top of the first glyph at y.
            float startY = y - textPaint.getFontMetrics().ascent;
            for (int i = 0; i < text.length(); i++) {
                canvas.drawText(String.valueOf(text.charAt(i)), x, i * lineHeight + startY, textPaint);
            }
        }
    }

    /**
     * A tassel in fixed colors; size becomes its length.
     */
    private void drawPin(Canvas canvas, float cx, float cy, float size, float density) {
        drawTassel(canvas, cx, cy, size, density, -7596008, -1522534);
    }

    /**
     * Four brackets 8dp in from the sides and 18dp from the top and bottom, each with arms
     * pointing toward the plaque interior.
     */
    private void drawCornerBrackets(Canvas canvas, float left, float top, float right, float bottom,
                                    float density) {
        strokePaint.setStrokeWidth(1.3F * density);
        strokePaint.setColor(-1714839446);
        float size = density * 14.0F;
        float insetX = 8.0F * density;
        float leftX = left + insetX;
        float insetY = density * 18.0F;
        float topY = top + insetY;
        drawCornerBracket(canvas, leftX, topY, size, 1, 1);
        float rightX = right - insetX;
        drawCornerBracket(canvas, rightX, topY, size, -1, 1);
        float bottomY = bottom - insetY;
        drawCornerBracket(canvas, leftX, bottomY, size, 1, -1);
        drawCornerBracket(canvas, rightX, bottomY, size, -1, -1);
    }

    /**
     * A 2.6dp knob lit by a 3.2dp radial gradient, a cord from just below it to 0.35 length, and
     * five strands fanning from 0.32 length to the full length. Cord and strands keep the color's
     * RGB with alphas 0xCC and 0xAA.
     */
    private void drawTassel(Canvas canvas, float cx, float cy, float length, float density, int color,
                            int highlight) {
        fillPaint.setShader(new RadialGradient(cx, cy, density * 3.2F, new int[]{highlight, color}, null,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, 2.6F * density, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.1F * density);
        int rgb = color & 0xffffff;
        strokePaint.setColor(0xcc000000 | rgb);
        canvas.drawLine(cx, cy + 2.4F * density, cx, cy + 0.35F * length, strokePaint);
        // 穗子
        strokePaint.setStrokeWidth(0.8F * density);
        strokePaint.setColor(0xaa000000 | rgb);
        for (int i = -2; i <= 2; i++) {
            // i from -2 to 2 spreads the strand ends 1.6dp apart, reaching 3.2dp either side of
            // center.
            canvas.drawLine(cx, cy + 0.32F * length, cx + i * 1.6F * density, cy + length, strokePaint);
        }
    }

    /**
     * Four cloud outlines 28dp in from the sides: the top pair 32dp below the top at size 11dp,
     * the bottom pair 34dp above the bottom at size 10dp in another color.
     */
    private void drawCornerClouds(Canvas canvas, float left, float top, float right, float bottom, float density) {
        float inset = 28.0F * density;
        float leftX = left + inset;
        float topY = top + 32.0F * density;
        float topSize = density * 11.0F;
        drawCloudMotif(canvas, leftX, topY, topSize, -1998011238);
        float rightX = right - inset;
        drawCloudMotif(canvas, rightX, topY, topSize, -1998011238);
        float bottomY = bottom - 34.0F * density;
        float bottomSize = density * 10.0F;
        drawCloudMotif(canvas, leftX, bottomY, bottomSize, 1724489834);
        drawCloudMotif(canvas, rightX, bottomY, bottomSize, 1724489834);
    }

    /**
     * count dots from the top, evenly spaced, coloring dot i with colors[i % colors.length];
     * colors must be non-empty, since an empty array makes that modulo divide by zero.
     */
    private void drawDotCircle(Canvas canvas, float cx, float cy, float radius, int count, float dotRadius,
                               int[] colors) {
        for (int i = 0; i < count; i++) {
            double rad = Math.toRadians(i * (360.0F / count) - 90.0F);
            float x = (float) Math.cos(rad) * radius + cx;
            float y = (float) Math.sin(rad) * radius + cy;
            fillPaint.setColor(colors[i % colors.length]);
            canvas.drawCircle(x, y, dotRadius, fillPaint);
        }
    }

    /**
     * A small ring of radius 0.22 size, a diamond 0.48 size tall each way and as wide as the ring,
     * and an inner ring of 0.1 size, each stroked in its own color.
     */
    private void drawCornerMotif(Canvas canvas, float cx, float cy, float size, float density) {
        strokePaint.setStrokeWidth(density * 1.2F);
        strokePaint.setColor(-1999327382);
        float ringRadius = 0.22F * size;
        canvas.drawCircle(cx, cy, ringRadius, strokePaint);
        path.reset();
        float halfHeight = 0.48F * size;
        path.moveTo(cx, cy - halfHeight);
        path.lineTo(cx + ringRadius, cy);
        path.lineTo(cx, halfHeight + cy);
        path.lineTo(cx - ringRadius, cy);
        path.close();
        strokePaint.setColor(1724009014);
        canvas.drawPath(path, strokePaint);
        strokePaint.setColor(1430096762);
        canvas.drawCircle(cx, cy, size * 0.1F, strokePaint);
    }

    /**
     * Seven rings stepping inward 1.15dp each from radius, alternating a 1.3dp stroke in color1
     * and a 0.7dp stroke in color2, then a ring at radius in outerColor drawn over the first. At
     * density 2 the innermost ring is 13.8 px inside radius.
     */
    private void drawConcentricRings(Canvas canvas, float cx, float cy, float radius, float density,
                                     int color1, int color2, int outerColor) {
        for (int i = 0; i < 7; i++) {
            int parity = i % 2;
            strokePaint.setStrokeWidth((parity == 0 ? 1.3F : 0.7F) * density);
            strokePaint.setColor(parity == 0 ? color1 : color2);
            canvas.drawCircle(cx, cy, radius - i * 1.15F * density, strokePaint);
        }
        strokePaint.setStrokeWidth(density * 1.0F);
        strokePaint.setColor(outerColor);
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }

    /**
     * Solid disc, a smaller 0.62 size disc outlined on top, eight spokes every 45 degrees out to
     * 0.55 size, then a center dot covering the spokes' join.
     */
    private void drawPetalBloom(Canvas canvas, float cx, float cy, float size, float density) {
        fillPaint.setColor(-1722302);
        canvas.drawCircle(cx, cy, size, fillPaint);
        fillPaint.setColor(-9825768);
        float innerRadius = 0.62F * size;
        canvas.drawCircle(cx, cy, innerRadius, fillPaint);
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(-1722302);
        canvas.drawCircle(cx, cy, innerRadius, strokePaint);
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45);
            float spoke = 0.55F * size;
            canvas.drawLine(cx, cy, (float) Math.cos(rad) * spoke + cx, cy + spoke * (float) Math.sin(rad),
                    strokePaint);
        }
        fillPaint.setColor(-1722302);
        canvas.drawCircle(cx, cy, 0.16F * size, fillPaint);
    }

    private void drawBottomBand(Canvas canvas, float left, float right, float bottom, float density) {
        float bandTop = bottom - 14.0F * density;
        fillPaint.setShader(new LinearGradient(left, bandTop, left, bottom,
                new int[]{-14018544, -10864604, -12966888},
                new float[]{0.0F, 0.45F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(left, bandTop, right, bottom, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.4F * density);
        strokePaint.setColor(-7596008);
        float inset = 6.0F * density;
        float lineY = bottom - inset;
        canvas.drawLine(left + inset, lineY, right - inset, lineY, strokePaint);
        strokePaint.setStrokeWidth(0.7F * density);
        strokePaint.setColor(-1998011238);
        float innerInset = 10.0F * density;
        float innerY = bottom - 9.5F * density;
        canvas.drawLine(left + innerInset, innerY, right - innerInset, innerY, strokePaint);
    }

    /**
     * Outer diamond with half-diagonal size and an inner one at 0.52 size, each stroked in its own
     * color.
     */
    private void drawDiamondMotif(Canvas canvas, float cx, float cy, float size, float density, int outerColor,
                                  int innerColor) {
        strokePaint.setStrokeWidth(density * 1.2F);
        strokePaint.setColor(outerColor);
        path.reset();
        path.moveTo(cx, cy - size);
        path.lineTo(cx + size, cy);
        path.lineTo(cx, cy + size);
        path.lineTo(cx - size, cy);
        path.close();
        canvas.drawPath(path, strokePaint);
        strokePaint.setColor(innerColor);
        path.reset();
        float innerSize = size * 0.52F;
        path.moveTo(cx, cy - innerSize);
        path.lineTo(cx + innerSize, cy);
        path.lineTo(cx, cy + innerSize);
        path.lineTo(cx - innerSize, cy);
        path.close();
        canvas.drawPath(path, strokePaint);
    }

    /**
     * Sixteen 14-degree arcs starting every 22.5 degrees, leaving 8.5-degree gaps, in alternating
     * colors; the ring turns with angle × 0.08, 28.8 degrees per full cycle.
     */
    private void drawArcRing(Canvas canvas, float cx, float cy, float radius, float density,
                             int evenColor, int oddColor) {
        strokePaint.setStrokeWidth(2.4F * density);
        for (int i = 0; i < 16; i++) {
            strokePaint.setColor(i % 2 == 0 ? evenColor : oddColor);
            // drawArc measures the start angle in degrees clockwise from the 3 o'clock position.
            canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, i * 22.5F + angle * 0.08F, 14.0F,
                    false, strokePaint);
        }
    }

    // 无封面时按刺绣风格绘制的图案
    private void drawEmblemFallback(Canvas canvas, float cx, float cy, float radius, float density, boolean light,
                                    int style) {
        // Styles 1, 2 and 3 return early with their own base color, texture and three flowers or
        // diamonds; any other style, including 0, falls through to the ink-wash pattern at the
        // end. Each branch echoes the palette of the stage that passes it: 1 from kinds 8/9, 2
        // from 10/11, 3 from 12/13 and 0 from 6/7.
        float top = cy - radius;
        float right = cx + radius;
        float left = cx - radius;
        float bottom = cy + radius;
        // Pale color shared by the style 1 and style 3 branches when light is true.
        int paleGold = -4684246;
        if (style == 1) {
            fillPaint.setColor(light ? -1055544 : -14018544);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            drawSilkTexture(canvas, left, top, right, bottom, density, light ? 2007007312 : -2000052144);
            int petalColor = light ? -7596008 : -3659742;
            int centerColor = !light ? -1722302 : paleGold;
            // One large flower at the center plus two smaller ones up-left and down-right.
            drawOvalFlower(canvas, cx, cy, radius * 0.36F, density, petalColor, centerColor);
            drawOvalFlower(canvas, cx - 0.42F * radius, cy - radius * 0.28F, radius * 0.2F, density,
                    petalColor, centerColor);
            drawOvalFlower(canvas, cx + radius * 0.4F, cy + radius * 0.32F, radius * 0.18F, density,
                    petalColor, centerColor);
            return;
        }
        if (style == 2) {
            fillPaint.setColor(light ? -1511724 : -15457252);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            drawGridStripe(canvas, left, top, right, bottom, density, light ? 1713011272 : 2000472184,
                    light ? 1438923306 : 1725976640);
            int petalColor = light ? -3917270 : -2076608;
            int centerColor = light ? -3563488 : -995248;
            float mainSize = radius * 0.32F;
            drawBlossom(canvas, cx, cy, mainSize, density, petalColor, centerColor);
            drawBlossom(canvas, cx - radius * 0.4F, cy - radius * 0.3F, radius * 0.18F, density,
                    petalColor, centerColor);
            // mainSize doubles as the vertical offset of the third blossom.
            drawBlossom(canvas, cx + radius * 0.38F, cy + mainSize, radius * 0.16F, density,
                    petalColor, centerColor);
            return;
        }
        if (style == 3) {
            fillPaint.setColor(light ? -1516352 : -15064016);
            canvas.drawCircle(cx, cy, radius, fillPaint);
            drawSlantLines(canvas, left, top, right, bottom, density, light ? 2007007296 : 2005577944);
            int innerColor = !light ? -2047904 : paleGold;
            int tertiary = light ? -6281176 : -3125176;
            int secondary = light ? -12944840 : -9786806;
            drawDiamondMotif(canvas, cx, cy, radius * 0.34F, density, light ? -15058328 : -7687976, innerColor);
            float smallSize = radius * 0.16F;
            drawDiamondMotif(canvas, cx - radius * 0.4F, cy - radius * 0.28F, smallSize, density, tertiary,
                    innerColor);
            drawDiamondMotif(canvas, cx + radius * 0.38F, cy + radius * 0.3F, smallSize, density, secondary,
                    innerColor);
            return;
        }
        fillPaint.setColor(light ? -857118 : -14407632);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        drawInkWash(canvas, left, top, right, bottom, density, light ? 1728053247 : 1156110536,
                light ? 1438948010 : 1149936832);
        int petalColor = light ? -3892566 : -2840396;
        int centerColor = light ? -12954512 : -7691072;
        drawPetals(canvas, cx, cy, radius * 0.34F, density, petalColor, light ? -594204 : -989996);
        drawPetalRing(canvas, cx - radius * 0.4F, cy - radius * 0.28F, radius * 0.2F, density, petalColor,
                centerColor);
        drawPetalRing(canvas, cx + radius * 0.38F, cy + radius * 0.3F, radius * 0.18F, density, petalColor,
                centerColor);
    }

    /**
     * Two translucent discs with alpha 0x33 and 0x22, an outline at 0.92 size and an inner ring at
     * 0.62 size, then a bar hanging from 0.78 size below center to 1.38 size. The bar's gradient
     * ends at color's RGB with zero alpha, so it fades out toward the tip; stemHalfWidth (1.3dp)
     * also serves as the outline width.
     */
    private void drawHangingMedal(Canvas canvas, float cx, float cy, float size, float density, int color,
                                  int ringColor) {
        fillPaint.setColor(ringColor & 0xffffff | 0x33000000);
        float outerRadius = 0.92F * size;
        canvas.drawCircle(cx, cy, outerRadius, fillPaint);
        int rgb = 0xffffff & color;
        fillPaint.setColor(0x22000000 | rgb);
        float innerRadius = 0.78F * size;
        canvas.drawCircle(cx, cy, innerRadius, fillPaint);
        float stemHalfWidth = density * 1.3F;
        strokePaint.setStrokeWidth(stemHalfWidth);
        strokePaint.setColor(color);
        canvas.drawCircle(cx, cy, outerRadius, strokePaint);
        strokePaint.setStrokeWidth(0.7F * density);
        strokePaint.setColor(ringColor);
        canvas.drawCircle(cx, cy, 0.62F * size, strokePaint);
        // 下垂的坠条
        float dropTop = cy + innerRadius;
        fillPaint.setShader(new LinearGradient(cx, dropTop, cx, 1.42F * size + cy, new int[]{color, rgb}, null,
                Shader.TileMode.CLAMP));
        float corner = 1.1F * density;
        canvas.drawRoundRect(cx - stemHalfWidth, dropTop, cx + stemHalfWidth, 1.38F * size + cy, corner, corner,
                fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * A 16dp gradient band with three horizontal lines at 5dp, 8.5dp and 12dp below top, and nine
     * small dots on the middle line from 12% to 88% of the width.
     */
    private void drawTopBand(Canvas canvas, float left, float right, float top, float density) {
        float bandBottom = top + 16.0F * density;
        fillPaint.setShader(new LinearGradient(left, top, left, bandBottom, new int[]{-9812432, -12966888, -14018544},
                new float[]{0.0F, 0.55F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bandBottom, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.8F * density);
        strokePaint.setColor(-7596008);
        float inset = 5.0F * density;
        float lineY = top + inset;
        canvas.drawLine(left + inset, lineY, right - inset, lineY, strokePaint);
        strokePaint.setStrokeWidth(0.9F * density);
        strokePaint.setColor(-857160550);
        float beadInset = 8.0F * density;
        float beadY = top + 8.5F * density;
        canvas.drawLine(left + beadInset, beadY, right - beadInset, beadY, strokePaint);
        strokePaint.setStrokeWidth(0.6F * density);
        strokePaint.setColor(1720457240);
        float lowerInset = 10.0F * density;
        float lowerY = top + 12.0F * density;
        canvas.drawLine(left + lowerInset, lowerY, right - lowerInset, lowerY, strokePaint);
        for (int i = 0; i < 9; i++) {
            fillPaint.setColor(1726530714);
            canvas.drawCircle(left + (right - left) * (i * 0.095F + 0.12F), beadY, 1.1F * density, fillPaint);
        }
    }

    /**
     * count small gradient-lit dots evenly placed from the top, each gradient offset up and left
     * of its dot for a highlight.
     */
    private void drawSparkleRing(Canvas canvas, float cx, float cy, float radius, int count, float dotRadius) {
        for (int i = 0; i < count; i++) {
            double rad = Math.toRadians(i * (360.0F / count) - 90.0F);
            float x = cx + (float) Math.cos(rad) * radius;
            float y = cy + (float) Math.sin(rad) * radius;
            fillPaint.setShader(new RadialGradient(x - 0.25F * dotRadius, y - 0.3F * dotRadius, dotRadius,
                    new int[]{-7348536, -13661576}, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, dotRadius, fillPaint);
            fillPaint.setShader(null);
        }
    }

    /**
     * One centered line at 8.2dp with the color's alpha forced to 0x99. Alignment is set again so
     * the caption does not rely on earlier textPaint state; the typeface is whatever setKind or
     * setCalligraphy left.
     */
    private void drawCaption(Canvas canvas, float cx, float cy, float density, int color, String text) {
        textPaint.setColor(color & 0xffffff | 0x99000000);
        textPaint.setTextSize(density * 8.2F);
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, cx, cy, textPaint);
    }

    /**
     * At eight points 45 degrees apart from the top, a tangent stroke of ±length with a hook at
     * each end: the start hook points outward and the end hook inward, each 0.7 length, giving a
     * Z-like mark.
     */
    private void drawAnchorMarks(Canvas canvas, float cx, float cy, float radius, float density, int color) {
        strokePaint.setStrokeWidth(1.1F * density);
        strokePaint.setColor(color & 0xffffff | 0xaa000000);
        float length = 4.6F * density;
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * (360.0F / 8) - 90.0F);
            float ox = cx + (float) Math.cos(rad) * radius;
            float oy = cy + (float) Math.sin(rad) * radius;
            float tangentX = -(float) Math.sin(rad);
            float tangentY = (float) Math.cos(rad);
            float dx = tangentX * length;
            float startX = ox - dx;
            float dy = tangentY * length;
            float startY = oy - dy;
            float endX = ox + dx;
            float endY = oy + dy;
            canvas.drawLine(startX, startY, endX, endY, strokePaint);
            canvas.drawLine(startX, startY, startX + (float) Math.cos(rad) * length * 0.7F,
                    startY + (float) Math.sin(rad) * length * 0.7F, strokePaint);
            canvas.drawLine(endX, endY, endX - (float) Math.cos(rad) * length * 0.7F,
                    endY - (float) Math.sin(rad) * length * 0.7F, strokePaint);
        }
    }

    /**
     * Rotates by angle, clips to the circle and draws the center-cropped cover or the fallback
     * pattern, so either one spins; the two saves are undone in reverse, then an unrotated outline
     * is stroked in a color chosen by light.
     */
    private void drawEmblem(Canvas canvas, float cx, float cy, float radius, float density, boolean light,
                            int style) {
        canvas.save();
        canvas.rotate(angle, cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        if (cover != null && !cover.isRecycled()) {
            float diameter = radius * 2.0F;
            // Same center-crop as drawRotatingCover: scaling by the larger ratio makes the shorter
            // side fill the diameter.
            float scale = Math.max(diameter / cover.getWidth(), diameter / cover.getHeight());
            float halfWidth = cover.getWidth() * scale / 2.0F;
            float halfHeight = cover.getHeight() * scale / 2.0F;
            canvas.drawBitmap(cover, null,
                    new RectF(cx - halfWidth, cy - halfHeight, halfWidth + cx, halfHeight + cy), null);
        } else {
            drawEmblemFallback(canvas, cx, cy, radius, density, light, style);
        }
        canvas.restore();
        canvas.restore();
        strokePaint.setStrokeWidth(1.4F);
        strokePaint.setColor(light ? -2000052118 : 1725214570);
        canvas.drawCircle(cx, cy, radius, strokePaint);
    }

    /**
     * 22 vertical wavy lines from 6% to 90% of the width, each running from 16dp below top to 16dp
     * above bottom, with control points 1.6dp right and 1.8dp left placed at 0.38 and 0.62 of top
     * + bottom. With top 26 and bottom 300 those control heights are 123.9 and 202.1.
     */
    private void drawTextureLines(Canvas canvas, float left, float top, float right, float bottom, float density) {
        strokePaint.setStrokeWidth(0.7F);
        strokePaint.setColor(583639146);
        for (int i = 0; i < 22; i++) {
            float x = left + (right - left) * (i * 0.04F + 0.06F);
            path.reset();
            float inset = 16.0F * density;
            path.moveTo(x, top + inset);
            float span = top + bottom;
            path.cubicTo(1.6F * density + x, 0.38F * span, x - 1.8F * density, span * 0.62F, x, bottom - inset);
            canvas.drawPath(path, strokePaint);
        }
    }

    /**
     * Rounded panel filled with a diagonal two-color gradient under a soft 14dp shadow offset 5dp
     * down; the four themed stages share it, and it clears the shadow and shader afterwards.
     */
    private void drawPanel(Canvas canvas, float left, float top, float right, float bottom, float density,
                           int startColor, int endColor, float corner) {
        fillPaint.setShadowLayer(14.0F * density, 0.0F, 5.0F * density, 855638016);
        fillPaint.setShader(new LinearGradient(left, top, right, bottom, new int[]{startColor, endColor},
                new float[]{0.0F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(left, top, right, bottom, corner, corner, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(null);
    }

    private void drawColumnEdge(Canvas canvas, float left, float top, float right, float bottom,
                                float density, boolean bottomEdge) {
        fillPaint.setShader(new LinearGradient(left, top, left, bottom,
                bottomEdge ? new int[]{-14018544, -9551316, -12967914} : new int[]{-8762832, -11916772, -14018544},
                new float[]{0.0F, 0.42F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, fillPaint);
        fillPaint.setShader(null);
        // 木纹
        strokePaint.setStrokeWidth(0.8F);
        strokePaint.setColor(864770620);
        for (int i = 0; i < 5; i++) {
            float y = top + (bottom - top) * (i * 0.14F + 0.2F);
            path.reset();
            float inset = 4.0F * density;
            path.moveTo(left + inset, y);
            float span = right - left;
            path.cubicTo(left + 0.34F * span, y + 0.7F * density, left + span * 0.66F, y - 0.6F * density,
                    right - inset, y);
            canvas.drawPath(path, strokePaint);
        }
        strokePaint.setStrokeWidth(0.9F * density);
        strokePaint.setColor(1720408636);
        float inset = 4.0F * density;
        float midY = 0.5F * (top + bottom);
        canvas.drawLine(left + inset, midY, right - inset, midY, strokePaint);
        strokePaint.setStrokeWidth(0.6F * density);
        strokePaint.setColor(1142689804);
        float edge = 1.2F * density;
        float topLineY = top + edge;
        canvas.drawLine(left, topLineY, right, topLineY, strokePaint);
        float bottomLineY = bottom - edge;
        canvas.drawLine(left, bottomLineY, right, bottomLineY, strokePaint);
    }

    /**
     * Layout for KIND_1: no plaque, only a shadowed backing at 1.06r, a radial disc, three rings,
     * two octagons and an unframed cover at 0.62r, with r at 40% of the shorter side.
     */
    private void drawKindOne(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        float radius = Math.min(width, height) * 0.4F;

        fillPaint.setShadowLayer(16.0F * density, 0.0F, 7.0F * density, -2013265920);
        fillPaint.setColor(-14405564);
        canvas.drawCircle(cx, cy, 1.06F * radius, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(new RadialGradient(cx, cy, radius, new int[]{-12957096, -15064016}, null,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(5.2F * density);
        strokePaint.setColor(-3908546);
        canvas.drawCircle(cx, cy, 0.96F * radius, strokePaint);
        strokePaint.setStrokeWidth(2.4F * density);
        strokePaint.setColor(-2838678);
        canvas.drawCircle(cx, cy, 0.9F * radius, strokePaint);
        strokePaint.setStrokeWidth(density * 3.2F);
        strokePaint.setColor(-12743814);
        canvas.drawCircle(cx, cy, 0.84F * radius, strokePaint);
        // Raw 1.6 px stroke and color shared by both octagons, which draw with strokePaint as left
        // here.
        strokePaint.setStrokeWidth(1.6F);
        strokePaint.setColor(1725214570);
        drawOctagon(canvas, cx, cy, 0.76F * radius);
        drawOctagon(canvas, cx, cy, 0.7F * radius);
        drawRotatingCover(canvas, cx, cy, radius * 0.62F, -14012352, false);
    }

    /**
     * Horizontal gradient strip with seven wavy vertical grain lines from 22% to 82% of its width
     * and a center line.
     */
    private void drawColumnSide(Canvas canvas, float left, float top, float right, float bottom, float density) {
        fillPaint.setShader(new LinearGradient(left, top, right, top, new int[]{-12967914, -9551316, -14018544},
                new float[]{0.0F, 0.45F, 1.0F}, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(0.8F);
        strokePaint.setColor(864770620);
        float midX = (left + right) * 0.5F;
        for (int i = 0; i < 7; i++) {
            float x = left + (right - left) * (i * 0.1F + 0.22F);
            path.reset();
            float inset = 2.0F * density;
            path.moveTo(x, top + inset);
            float height = bottom - top;
            path.cubicTo(x + 0.6F * density, top + 0.35F * height, x - density * 0.5F, top + height * 0.65F,
                    x, bottom - inset);
            canvas.drawPath(path, strokePaint);
        }
        strokePaint.setStrokeWidth(0.7F * density);
        strokePaint.setColor(1435195964);
        float inset = density * 2.0F;
        canvas.drawLine(midX, top + inset, midX, bottom - inset, strokePaint);
    }

    /**
     * Layout for KIND_3: four corner motifs, then from the outside in a shadowed radial disc, a
     * sweep-gradient ring, dark face, three rings, diamond ring, hook ring, two octagons, a star,
     * sparkle dots and an unframed cover at 0.4r. The sparkle dots at 0.86r are drawn late, so
     * they sit over the rings.
     */
    private void drawKindThree(Canvas canvas, float density) {
        float width = getWidth();
        float height = getHeight();
        float cx = width * 0.5F;
        float cy = height * 0.5F;
        float radius = Math.min(width, height) * 0.4F;
        float insetSmall = density * 18.0F;
        float motifSize = density * 28.0F;

        // 四角纹饰
        drawCornerMotif(canvas, insetSmall, insetSmall, motifSize, density);
        // The corner motifs sit 18dp from the view's own edges, since this layout has no plaque.
        float rightX = width - insetSmall;
        drawCornerMotif(canvas, rightX, insetSmall, motifSize, density);
        float bottomY = height - insetSmall;
        drawCornerMotif(canvas, insetSmall, bottomY, motifSize, density);
        drawCornerMotif(canvas, rightX, bottomY, motifSize, density);

        // 外盘
        fillPaint.setShadowLayer(20.0F * density, 0.0F, 8.0F * density, -1728053248);
        fillPaint.setShader(new RadialGradient(cx, cy, radius * 1.08F, new int[]{-14010296, -15459288}, null,
                Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, radius * 1.06F, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        fillPaint.setShader(null);
        fillPaint.setShader(new SweepGradient(cx, cy, new int[]{-3562390, -993120, -7706054, -1521544, -3562390},
                null));
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(-15064016);
        canvas.drawCircle(cx, cy, radius * 0.93F, fillPaint);
        strokePaint.setStrokeWidth(5.6F * density);
        strokePaint.setColor(-4044234);
        canvas.drawCircle(cx, cy, radius * 0.9F, strokePaint);
        strokePaint.setStrokeWidth(2.2F * density);
        strokePaint.setColor(-2838678);
        canvas.drawCircle(cx, cy, radius * 0.835F, strokePaint);
        strokePaint.setStrokeWidth(3.6F * density);
        strokePaint.setColor(-13661576);
        canvas.drawCircle(cx, cy, radius * 0.78F, strokePaint);
        drawDiamondRing(canvas, cx, cy, radius * 0.62F, radius * 0.74F, density);
        drawHookRing(canvas, cx, cy, radius * 0.58F, density);
        drawFiberRing(canvas, cx, cy, radius * 0.54F, 1.5F, -1999327382);
        drawFiberRing(canvas, cx, cy, radius * 0.49F, 1.1F, 1441319032);
        drawStarBurst(canvas, cx, cy, radius * 0.46F, density);
        drawSparkleRing(canvas, cx, cy, radius * 0.86F, 12, density * 3.0F);
        drawRotatingCover(canvas, cx, cy, radius * 0.4F, -14405564, false);
    }

    /**
     * Eight upright oval petals every 45 degrees from the top, 0.42 size out and translucent at
     * alpha 0x88, with an opaque center of 0.18 size.
     */
    private void drawOvalFlower(Canvas canvas, float cx, float cy, float size, float density, int petalColor,
                                int centerColor) {
        fillPaint.setColor(petalColor & 0xffffff | 0x88000000);
        for (int i = 0; i < 8; i++) {
            double rad = Math.toRadians(i * 45 - 90);
            float offset = 0.42F * size;
            float px = (float) Math.cos(rad) * offset + cx;
            float halfWidth = 0.18F * size;
            float py = (float) Math.sin(rad) * offset + cy;
            float halfHeight = 0.32F * size;
            canvas.drawOval(px - halfWidth, py - halfHeight, px + halfWidth, py + halfHeight, fillPaint);
        }
        fillPaint.setColor(centerColor);
        canvas.drawCircle(cx, cy, size * 0.18F, fillPaint);
    }

    /**
     * Cover for the scroll layout: the disc, the bitmap or name, and the rim all rotate with
     * angle, while the handle is drawn after restore so it stays upright below. The bitmap is
     * clipped to 0.92r inside the rim.
     */
    private void drawScrollCover(Canvas canvas, float cx, float cy, float radius, float density) {
        canvas.save();
        canvas.rotate(angle, cx, cy);
        // The shadow is set only for the base disc and cleared before the bitmap and rim.
        fillPaint.setShadowLayer(8.0F * density, 0.0F, 3.0F * density, 855638016);
        fillPaint.setColor(-792888);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        fillPaint.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
        if (cover != null && !cover.isRecycled()) {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius * 0.92F, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            float diameter = radius * 2.0F;
            float scale = Math.max(diameter / cover.getWidth(), diameter / cover.getHeight());
            float halfWidth = cover.getWidth() * scale / 2.0F;
            float halfHeight = cover.getHeight() * scale / 2.0F;
            canvas.drawBitmap(cover, null,
                    new RectF(cx - halfWidth, cy - halfHeight, halfWidth + cx, halfHeight + cy), null);
            canvas.restore();
        } else {
            drawName(canvas, cx, cy, radius * 0.86F, -12966888);
        }
        strokePaint.setStrokeWidth(2.4F * density);
        strokePaint.setShader(new SweepGradient(cx, cy, new int[]{-12967914, -7644612, -11916772, -9551316, -12967914},
                null));
        canvas.drawCircle(cx, cy, radius, strokePaint);
        strokePaint.setShader(null);
        canvas.restore();
        // 下方的短柄
        fillPaint.setShader(new LinearGradient(cx, radius * 0.92F + cy, cx, cy + 1.28F * radius,
                new int[]{-8761806, -12967914}, null, Shader.TileMode.CLAMP));
        // The handle runs from 0.88r to 1.3r below center and is 4.4dp wide; its top tucks under
        // the disc edge.
        float halfWidth = 2.2F * density;
        float corner = density * 1.4F;
        canvas.drawRoundRect(cx - halfWidth, 0.88F * radius + cy, cx + halfWidth, cy + 1.3F * radius, corner, corner,
                fillPaint);
        fillPaint.setShader(null);
    }

    /**
     * Layout for kinds 8 (dark) and 9 (light): panel with silk texture, drifting sparks, two
     * swaying glows, oval flowers, a turning arc ring, curl strokes, two rings, the emblem in
     * fallback style 1, a medal and a caption.
     */
    private void drawKindNine(Canvas canvas, float density, boolean light) {
        float width = getWidth();
        float height = getHeight();
        float plaqueLeft = width * 0.07F;
        float plaqueRight = width * 0.93F;
        float plaqueTop = 0.07F * height;
        float plaqueBottom = 0.93F * height;
        float cx = width * 0.5F;
        float cy = height * 0.51F;
        float radius = Math.min(width, height) * 0.3F;

        int primary = light ? -4684246 : -1722302;
        int secondary = light ? -7596008 : -3659742;
        int captionColor = light ? -14018544 : -994144;
        int curlColor = light ? -13997504 : -15050182;

        drawPanel(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? -462880 : -11921392, light ? -1518408 : -15988728, density * 10.0F);
        drawSilkTexture(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density,
                light ? 580943952 : 868851792);
        drawDriftingSparks(canvas, plaqueLeft, plaqueTop, plaqueRight, plaqueBottom, density, primary);

        float cornerOffset = density * 28.0F;
        // cornerOffset (28dp) is the first glow's radius and also the curl strokes' inset.
        drawDriftingGlow(canvas, plaqueLeft + 22.0F * density, plaqueTop + 30.0F * density, cornerOffset, density,
                light ? 579606552 : 1153968162);
        float inset = density * 26.0F;
        float rightX = plaqueRight - inset;
        drawDriftingGlow(canvas, rightX, plaqueBottom - 42.0F * density, density * 24.0F, density,
                light ? 438966288 : 858396688);
        float flowerY = plaqueTop + 36.0F * density;
        float flowerSize = density * 12.0F;
        drawOvalFlower(canvas, plaqueLeft + inset, flowerY, flowerSize, density, secondary, primary);
        drawOvalFlower(canvas, rightX, flowerY, flowerSize, density, secondary, primary);
        // The arc ring at 1.18r sits outside the rings at 1.02r and 0.94r.
        drawArcRing(canvas, cx, cy, radius * 1.18F, density, primary, secondary);
        float curlY = plaqueBottom - 34.0F * density;
        float curlSize = density * 14.0F;
        drawCurlStroke(canvas, plaqueLeft + cornerOffset, curlY, curlSize, density, curlColor, primary);
        drawCurlStroke(canvas, plaqueRight - cornerOffset, curlY, curlSize, density, curlColor, primary);

        strokePaint.setStrokeWidth(5.4F * density);
        strokePaint.setColor(primary);
        canvas.drawCircle(cx, cy, 1.02F * radius, strokePaint);
        strokePaint.setStrokeWidth(2.2F * density);
        strokePaint.setColor(secondary);
        canvas.drawCircle(cx, cy, 0.94F * radius, strokePaint);
        drawEmblem(canvas, cx, cy, radius * 0.84F, density, light, 1);

        float medalInset = 18.0F * density;
        drawHangingMedal(canvas, plaqueRight - medalInset, plaqueTop + medalInset, density * 11.0F, density,
                primary, secondary);
        drawCaption(canvas, cx, plaqueBottom - 16.0F * density, density, captionColor,
                "\u6e58\u7ee3 \u00b7 \u4ee5\u9488\u4ee3\u7b14\uff0c\u4ee5\u7ebf\u6655\u8272\uff0c\u5927\u6c14\u78c5\u7934\u3002");
    }

    /**
     * 18 sparks in fixed columns at (i × 37 % 100)% of the width slide down the area as angle goes
     * from 0 to 360, each 0.07 of a cycle ahead of the previous and wrapping at the bottom via %
     * 1.
     */
    private void drawDriftingSparks(Canvas canvas, float left, float top, float right, float bottom, float density,
                                    int color) {
        for (int i = 0; i < 18; i++) {
            float x = (right - left) * (i * 37 % 100 / 100.0F) + left;
            // At angle 180, spark 0 has progress 0.5, the middle, and spark 10 has (0.5 + 0.7) % 1
            // = 0.2.
            float progress = (angle / 360.0F + i * 0.07F) % 1.0F;
            float y = (bottom - top) * progress + top;
            // 中段最亮，两端淡出
            int alpha = (int) ((1.0F - Math.abs(progress - 0.5F) * 1.4F) * 90.0F);
            if (alpha >= 20) {
                fillPaint.setColor(alpha << 24 | 0xffffff & color);
                // The radius cycles 1.1, 1.5 and 1.9dp by i % 3.
                canvas.drawCircle(x, y, (i % 3 * 0.4F + 1.1F) * density, fillPaint);
            }
        }
    }

    /**
     * Dark strip filled with diamonds 6.2dp tall in two alternating colors, inset 0.8dp from the
     * sides and starting 2dp below top, then outlined; like drawDiamondColumn it stops before a
     * diamond would cross bottom.
     */
    private void drawLatticeColumn(Canvas canvas, float left, float top, float right, float bottom, float density) {
        fillPaint.setColor(-15069172);
        canvas.drawRect(left, top, right, bottom, fillPaint);
        int[] colors = {-3659742, -1522614};
        float step = 6.2F * density;
        float y = 2.0F * density + top;
        int i = 0;
        while (y < bottom - step) {
            fillPaint.setColor(colors[i % 2]);
            path.reset();
            float midX = (left + right) * 0.5F;
            path.moveTo(midX, y);
            float inset = 0.8F * density;
            float midY = 0.5F * step + y;
            path.lineTo(right - inset, midY);
            y += step;
            path.lineTo(midX, y);
            path.lineTo(left + inset, midY);
            path.close();
            canvas.drawPath(path, fillPaint);
            i++;
        }
        strokePaint.setStrokeWidth(density * 0.9F);
        strokePaint.setColor(-1999055672);
        canvas.drawRect(left, top, right, bottom, strokePaint);
    }

    /**
     * Sets the rotation directly and redraws; while the spin animator runs, its next update
     * overwrites this value.
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Cancels a running spin when the view leaves the window. The animator object is kept, and a
     * cancelled animator is no longer started, so a later setSpinning(true) starts it again from
     * 0.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (spinAnimator != null) {
            spinAnimator.cancel();
        }
    }

    /**
     * Resets paint state and dispatches on kind; every layout routine reads the current width and
     * height, so a relayout needs no extra bookkeeping here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        resetPaints();
        // Density converts the dp offsets used by every layout routine into pixels.
        float density = getResources().getDisplayMetrics().density;
        if (kind == KIND_1) {
            drawKindOne(canvas, density);
        } else if (kind == KIND_3) {
            drawKindThree(canvas, density);
        } else if (kind == KIND_4) {
            drawKindFour(canvas, density);
        } else if (kind == KIND_5) {
            drawKindFive(canvas, density);
        } else if (kind == KIND_2) {
            drawKindTwo(canvas, density);
        } else if (kind == KIND_6 || kind == KIND_7) {
            drawKindSeven(canvas, density, kind == KIND_7);
        } else if (kind == KIND_8 || kind == KIND_9) {
            drawKindNine(canvas, density, kind == KIND_9);
        } else if (kind == KIND_10 || kind == KIND_11) {
            drawKindEleven(canvas, density, kind == KIND_11);
        } else if (kind == KIND_12 || kind == KIND_13) {
            drawThemeStage(canvas, density, kind == KIND_13);
        } else {
            drawDefaultStage(canvas, density);
        }
    }

    /**
     * Takes the offered width whatever the mode, using 320dp when it is 0, and sets height from a
     * per-kind ratio while ignoring the height spec: 1.16 for KIND_2, 1.08 for kinds 4, 5 and 6 to
     * 13, 1.02 otherwise. A 1080 px width for KIND_4 gives (int) 1166.4 = 1166 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width <= 0) {
            width = (int) dp(320.0F);
        }
        float ratio = kind == KIND_2 ? 1.16F
                : (kind == KIND_4 || kind == KIND_5 || isCompactKind(kind) ? 1.08F : 1.02F);
        setMeasuredDimension(width, (int) (width * ratio));
    }

    /**
     * Null leaves the current typeface. A later setKind with a different kind replaces this
     * typeface with its own choice.
     */
    public void setCalligraphy(Typeface typeface) {
        if (typeface == null) {
            return;
        }
        textPaint.setTypeface(typeface);
        invalidate();
    }

    /**
     * Stores the bitmap reference and redraws; null, or a bitmap recycled later, makes each cover
     * routine fall back to the name or a pattern.
     */
    public void setCover(Bitmap cover) {
        this.cover = cover;
        invalidate();
    }

    /**
     * Ignores repeats. Otherwise picks the text typeface: sans-serif bold for 12 and 13, serif
     * bold for 8 and 9, plain serif for the other compact kinds 6, 7, 10 and 11, serif bold for
     * the rest, replacing any typeface from setCalligraphy. requestLayout is needed because
     * onMeasure's height ratio depends on kind.
     */
    public void setKind(int kind) {
        if (this.kind == kind) {
            return;
        }
        this.kind = kind;
        if (kind == KIND_12 || kind == KIND_13) {
            textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        } else if (kind == KIND_8 || kind == KIND_9) {
            textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        } else {
            textPaint.setTypeface(isCompactKind(kind)
                    ? Typeface.create(Typeface.SERIF, Typeface.NORMAL)
                    : Typeface.create(Typeface.SERIF, Typeface.BOLD));
        }
        requestLayout();
        invalidate();
    }

    /**
     * Null becomes empty and anything else is trimmed; drawName shows at most the first four
     * characters.
     */
    public void setName(String name) {
        this.name = name == null ? "" : name.trim();
        invalidate();
    }

    /**
     * true creates the animator on first use (0 to 360 degrees over 22 seconds, repeating forever
     * with a linear interpolator, about 16.4 degrees per second), then starts it if it is not
     * started, as after a cancel, or resumes it if paused; a running animator is left alone. false
     * pauses it through pauseSpin, keeping the current angle.
     */
    public void setSpinning(boolean spinning) {
        if (spinning) {
            if (spinAnimator == null) {
                spinAnimator = ValueAnimator.ofFloat(0.0F, 360.0F);
                spinAnimator.setDuration(22000L);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.addUpdateListener(this::onSpinUpdate);
            }
            if (!spinAnimator.isStarted()) {
                spinAnimator.start();
            } else if (spinAnimator.isPaused()) {
                spinAnimator.resume();
            }
        } else {
            pauseSpin();
        }
    }

    /**
     * Null becomes empty and anything else is trimmed; drawTitle shows at most eight characters,
     * and only the scroll layout calls it.
     */
    public void setTitle(String title) {
        this.title = title == null ? "" : title.trim();
        invalidate();
    }
}
