/*
 * Draws a stylised turntable. onDraw paints a fixed shadow, plus a dotted black ring for
 * KIND_CLASSIC. It then rotates the canvas by rotationAngle to draw the kind-specific platter and
 * the centre label, and finally draws the tonearm outside that rotation, swung about its pivot by
 * armPosition. setSpinning drives an endless spin animator and, through setArmOnDisc, an arm
 * animator; every update writes the field and invalidates. applyState sets both values without
 * animation, and onDetachedFromWindow cancels both animators. The static factories build small
 * repeatable tiling textures that need no view instance.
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
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

/**
 * 唱片机绘制组件：底座投影、随动画自转的唱片与中心标签、可摆动的唱臂。
 *
 * 两种唱片样式（KIND_CLASSIC / KIND_MODERN）。
 */
public class LuxuryTurntableView extends View {

    /**
     * onDraw tests kind against KIND_CLASSIC to pick the platter, while drawLabel tests it against
     * KIND_MODERN to pick the label style.
     */
    public static final int KIND_CLASSIC = 0;
    public static final int KIND_MODERN = 1;

    /** {@link #createTexture(android.content.Context, int)} 中 KIND_CLASSIC 的纹理底色。 */
    public static final int DARK_TEXTURE_COLOR = 0xFF141210;
    /** {@link #createTexture} 中 KIND_MODERN 的纹理底色。 */
    public static final int DEEP_TEXTURE_COLOR = 0xFF12100E;

    /** {@link #createWoodTexture(android.content.Context)} 的纹理底色。 */
    public static final int WOOD_TEXTURE_COLOR = 0xFF161310;

    /**
     * These paints, the path and the rect are reused on every draw; each shader set on them is
     * cleared right after its shape so the next shape does not inherit it.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();

    /** 标题字体；为空时使用粗体默认字体。 */
    private Typeface calligraphy;

    /** 唱片自转角度（度）。 */
    private float rotationAngle;

    /** 唱臂位置：0 落在唱片上，1 移开。 */
    private float armPosition = 1f;

    private int kind = KIND_CLASSIC;

    private String title = "";

    private String subtitle = "";

    /**
     * Created lazily on the first setSpinning(true) and reused afterwards.
     */
    private ValueAnimator spinAnimator;

    /**
     * Replaced with a new animator each time setArmOnDisc actually has to move the arm.
     */
    private ValueAnimator armAnimator;

    public LuxuryTurntableView(Context context) {
        this(context, null);
    }

    public LuxuryTurntableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setWillNotDraw(false);
        // 使用软件层绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (w <= 0) {
            // 未给出宽度时默认 320dp
            int fallback = (int) (320 * getResources().getDisplayMetrics().density);
            w = fallback;
        }
        // 高度略大于宽度
        int h = (int) (w * 1.02f);
        // The measure-spec mode is ignored and height is always derived from width; for example, a
        // width of 1000 gives a height of 1020.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After cancel the spin animator is kept but no longer started, so a later
        // setSpinning(true) starts it again from 0°.
        if (spinAnimator != null) spinAnimator.cancel();
        if (armAnimator != null) armAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // density scales stroke widths and tonearm parts given in dp, while platter and label
        // geometry scale with machineR.
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth();
        float h = getHeight();
        // 唱片半径取宽高较小者的 0.40
        float machineR = Math.min(w, h) * 0.40f;
        // 圆心略偏左、垂直居中
        float cx = w * 0.48f;
        float cy = h * 0.50f;

        // The shadow is drawn before save and rotate so it stays fixed while the disc turns.
        drawShadowAndDots(canvas, cx, cy, machineR, density);

        canvas.save();
        // Everything up to restore, including the title text, spins with the disc around its
        // centre.
        canvas.rotate(rotationAngle, cx, cy);
        if (kind == KIND_CLASSIC) {
            drawTurntableBase(canvas, cx, cy, machineR, density);
        } else {
            drawSilverPlatter(canvas, cx, cy, machineR, density);
        }
        drawLabel(canvas, cx, cy, machineR, density);
        // Restoring before the tonearm keeps the arm out of the spin rotation.
        canvas.restore();

        drawTonearm(canvas, cx, cy, machineR, density);
    }

    /**
     * 底座投影（中心透明→边缘黑的 RadialGradient）；KIND_CLASSIC 另画外圈黑环与 72 颗浅色小圆点。
     */
    private void drawShadowAndDots(Canvas canvas, float cx, float cy, float machineR, float density) {
        // 底座投影：紧贴唱片边缘的黑色光晕
        fillPaint.setShader(new RadialGradient(
                cx, cy + machineR * 0.04f, machineR * 1.22f,
                new int[]{0x88000000, 0x00000000},
                new float[]{0.7f, 1.0f}, Shader.TileMode.CLAMP));
        // 投影圆心略向下偏移
        canvas.drawCircle(cx, cy + machineR * 0.03f, machineR * 1.08f, fillPaint);
        // The shadow gradient stays fully dark out to 0.7 × 1.22 ≈ 0.85 machineR and would fade to
        // zero at 1.22 machineR, but the circle ends at 1.08 machineR, so the halo is cut off
        // there.
        fillPaint.setShader(null);
        // 72 dots at 5° steps cover the full 360°; their radius of 1.018 machineR lies outside the
        // platter and inside the 1.055 machineR black ring, so they show on the ring.
        if (kind == KIND_CLASSIC) {
            float ringR = machineR * 1.055f;
            fillPaint.setColor(0xFF0A0A0A);
            canvas.drawCircle(cx, cy, ringR, fillPaint);
            strokePaint.setStrokeWidth(1.1f * density);
            strokePaint.setColor(0xFF2A2A2A);
            canvas.drawCircle(cx, cy, ringR, strokePaint);
            float dotR = machineR * 1.018f;
            fillPaint.setColor(0xFFD8D8D8);
            for (int i = 0; i < 72; i++) {
                double angle = Math.toRadians(i * 5.0);
                canvas.drawCircle((float) Math.cos(angle) * dotR + cx, (float) Math.sin(angle) * dotR + cy,
                        1.15f * density, fillPaint);
            }
        }
    }

    /**
     * 唱臂：轴座、配重、弯管与唱头，整体绕轴座按 armPosition 摆动（最多 18°）。
     */
    private void drawTonearm(Canvas canvas, float cx, float cy, float r, float density) {
        // The pivot sits up and right of the disc centre and the arm end near its right edge; with
        // r = 100, the pivot is at (cx+92, cy−72) and the head at (cx+78, cy+2).
        float pivotX = cx + r * 0.92f;
        float pivotY = cy - r * 0.72f;
        float headX = cx + r * 0.78f;
        float headY = cy + r * 0.02f;

        // This outer save is paired with the final restore, so the whole arm, including the head's
        // extra rotation, swings together.
        canvas.save();
        // 唱臂整体随 armPosition 摆动
        canvas.rotate(18f * armPosition, pivotX, pivotY);

        // A translucent dark disc offset 2 dp downward acts as the pivot's drop shadow.
        fillPaint.setColor(0x44000000);
        canvas.drawCircle(pivotX, pivotY + 2f * density, 13f * density, fillPaint);
        fillPaint.setShader(new RadialGradient(
                pivotX - 2f * density, pivotY - 3f * density, 14f * density,
                new int[]{0xFF3A3A3E, 0xFF141416, 0xFF0A0A0C},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        // The pivot is built from concentric circles drawn largest to smallest, each covering the
        // centre of the one before it.
        canvas.drawCircle(pivotX, pivotY, 12.5f * density, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1.2f * density);
        strokePaint.setColor(0x44FFFFFF);
        canvas.drawCircle(pivotX, pivotY, 12.5f * density, strokePaint);
        fillPaint.setShader(new RadialGradient(
                pivotX - 2f * density, pivotY - 3f * density, 7f * density,
                new int[]{0xFFF0D890, 0xFFC9A227, 0xFF8A6418},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(pivotX, pivotY, 5.2f * density, fillPaint);
        fillPaint.setShader(null);
        fillPaint.setColor(0xFF1A1A1C);
        canvas.drawCircle(pivotX, pivotY, 1.8f * density, fillPaint);
        // 配重
        fillPaint.setShader(new RadialGradient(
                pivotX + 10f * density, pivotY - 2f * density, 7f * density,
                new int[]{0xFF4A4A50, 0xFF1E1E22},
                null, Shader.TileMode.CLAMP));
        canvas.drawCircle(pivotX + 11f * density, pivotY - 1.5f * density, 5.6f * density, fillPaint);
        fillPaint.setShader(null);

        // 唱臂弯管：三次贝塞尔，分层叠画
        path.reset();
        // The curve starts 8 dp below the pivot and ends exactly at the head point, where the
        // cartridge is drawn next.
        path.moveTo(pivotX - 2f * density, pivotY + 8f * density);
        path.cubicTo(pivotX - 6f * density, pivotY + r * 0.35f,
                headX + 18f * density, headY - 22f * density,
                headX, headY);
        // 阴影底
        strokePaint.setStrokeWidth(4.2f * density);
        // The same path is stroked three times at 4.2, 2.8 and 1 dp, widest first, so each
        // narrower layer sits on top and leaves the wider one as an edge.
        strokePaint.setColor(0xFF6A5018);
        canvas.drawPath(path, strokePaint);
        // 渐变主线
        strokePaint.setStrokeWidth(2.8f * density);
        strokePaint.setShader(new LinearGradient(
                pivotX, pivotY, headX, headY,
                new int[]{0xFFF0D890, 0xFFC9A227, 0xFFE8C878},
                null, Shader.TileMode.CLAMP));
        canvas.drawPath(path, strokePaint);
        // The gradient must be cleared, because while a shader is set it supplies the stroke
        // colour and the highlight's setColor would not show.
        strokePaint.setShader(null);
        // 高光细线
        strokePaint.setStrokeWidth(1f * density);
        strokePaint.setColor(0x88FFF0C0);
        canvas.drawPath(path, strokePaint);

        // 唱头绕弯管末端旋转 -42°
        canvas.save();
        canvas.rotate(-42f, headX, headY);
        fillPaint.setShader(new LinearGradient(
                headX - 2f * density, headY, headX + 18f * density, headY,
                new int[]{0xFFD8D8DC, 0xFF8A8A90, 0xFF3A3A40},
                null, Shader.TileMode.CLAMP));
        // In the rotated frame, the cartridge body runs from 1 dp behind the head point to 16 dp
        // past it.
        rect.set(headX - 1f * density, headY - 4.2f * density,
                headX + 16f * density, headY + 4.4f * density);
        canvas.drawRoundRect(rect, 1.6f * density, 1.6f * density, fillPaint);
        fillPaint.setShader(null);
        // 唱头末端块与唱针
        fillPaint.setColor(0xFF101012);
        canvas.drawRoundRect(headX + 12f * density, headY - 1.6f * density,
                headX + 17.5f * density, headY + 1.8f * density, 0.8f * density, 0.8f * density, fillPaint);
        strokePaint.setStrokeWidth(1.1f * density);
        strokePaint.setColor(0xFFC8C8CC);
        // The stylus is a short slanted line from the tip block, drawn in the same rotated frame.
        canvas.drawLine(headX + 16.5f * density, headY + 1.6f * density,
                headX + 19.5f * density, headY + 6.5f * density, strokePaint);
        canvas.restore(); // 唱头(-42°)
        canvas.restore(); // 唱臂整体摆动
    }

    /**
     * 中心标签：KIND_MODERN 为金色圈加黑芯，KIND_CLASSIC 为带描边的黑圆；
     * 标题竖排最多 4 字，副标题一行最多 22 字，最后画中轴。
     */
    private void drawLabel(Canvas canvas, float cx, float cy, float machineR, float density) {
        int currentKind = kind;
        // Sets the base label radius; the modern branch replaces it with 0.92 × coreR ≈ 0.299
        // machineR, so machineR 100 gives 34 for classic and about 29.9 for modern.
        float labelR = (currentKind == KIND_CLASSIC ? 0.34f : 0.36f) * machineR;
        float largeTextScale = 0.42f;
        if (currentKind == KIND_MODERN) {
            float goldR = machineR * 0.42f;
            float coreR = 0.325f * machineR;
            fillPaint.setShader(new RadialGradient(
                    cx - 0.2f * goldR, cy - 0.25f * goldR, goldR,
                    new int[]{0xFFF0D890, 0xFFC9A227, 0xFF8A6418},
                    new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
            canvas.drawCircle(cx, cy, goldR, fillPaint);
            fillPaint.setShader(null);
            fillPaint.setColor(0xFF0A0A0A);
            canvas.drawCircle(cx, cy, coreR, fillPaint);
            labelR = 0.92f * coreR;
        } else {
            fillPaint.setColor(0xFF0A0A0A);
            canvas.drawCircle(cx, cy, labelR, fillPaint);
            strokePaint.setStrokeWidth(1.4f * density);
            strokePaint.setColor(0xFF2A2A2A);
            canvas.drawCircle(cx, cy, labelR, strokePaint);
        }

        if (!TextUtils.isEmpty(title)) {
            String text = title;
            if (text.length() > 4) {
                text = text.substring(0, 4);
            }
            textPaint.setTypeface(calligraphy == null ? Typeface.DEFAULT_BOLD : calligraphy);
            textPaint.setColor(0xFFE8C878);
            // One or two characters use 0.42 labelR; three or four use the smaller 0.32 labelR.
            float textSize = (text.length() > 2 ? 0.32f : largeTextScale) * labelR;
            textPaint.setTextSize(textSize);
            float lineHeight = 1.05f * textSize;
            // 竖排，整体在圆心附近垂直居中
            float startY = cy - (text.length() - 1) * lineHeight * 0.5f + textSize * 0.35f;
            for (int i = 0; i < text.length(); i++) {
                // Each character is drawn alone; the CENTER alignment set in the constructor
                // centres it on an x slightly left of the disc centre.
                canvas.drawText(String.valueOf(text.charAt(i)), cx - 0.08f * labelR, i * lineHeight + startY,
                        textPaint);
            }
        }

        if (!TextUtils.isEmpty(subtitle)) {
            // The subtitle is cut to 22 characters and drawn as one line at 0.11 labelR, 0.62
            // labelR below the centre.
            String text = subtitle.length() > 22 ? subtitle.substring(0, 22) : subtitle;
            textPaint.setTypeface(Typeface.SERIF);
            textPaint.setTextSize(0.11f * labelR);
            textPaint.setColor(0xCCE8C878);
            canvas.drawText(text, 0.06f * labelR + cx, labelR * 0.62f + cy, textPaint);
        }

        // 中轴
        fillPaint.setColor(0xFF1A1A1C);
        // The spindle is two circles of 0.028 and 0.012 machineR drawn last, so they sit above the
        // label and text.
        canvas.drawCircle(cx, cy, 0.028f * machineR, fillPaint);
        fillPaint.setColor(0x66FFFFFF);
        canvas.drawCircle(cx, cy, 0.012f * machineR, fillPaint);
    }

    /**
     * KIND_CLASSIC 的金色唱片：渐变底、48 道纹路、高光、十字反光与外圈描边。
     */
    private void drawTurntableBase(Canvas canvas, float cx, float cy, float r, float density) {
        fillPaint.setShader(new RadialGradient(
                cx - 0.2f * r, cy - 0.28f * r, r * 1.25f,
                new int[]{0xFFF0D890, 0xFFD4A84A, 0xFFB8862A, 0xFF8A6418},
                new float[]{0f, 0.35f, 0.72f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);
        // This groove width is in raw pixels, not scaled by density.
        strokePaint.setStrokeWidth(0.9f);
        for (int i = 0; i < 48; i++) {
            // 48 rings run from 0.38r (i = 0) to 0.98r (i = 47); every fourth ring gets alpha 55
            // and the rest 28.
            float grooveR = (i / 47f * 0.6f + 0.38f) * r;
            int alpha = i % 4 == 0 ? 55 : 28;
            strokePaint.setColor(alpha << 24 | 0x5A3A0A);
            canvas.drawCircle(cx, cy, grooveR, strokePaint);
        }
        fillPaint.setShader(new RadialGradient(
                cx - 0.32f * r, cy - 0.4f * r, r * 0.95f,
                new int[]{0x66FFFFFF, 0x22FFE8A0, 0x00000000},
                new float[]{0f, 0.35f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);
        // 十字反光
        strokePaint.setStrokeWidth(0.08f * r);
        strokePaint.setColor(0x18FFFFFF);
        float longSpan = r * 0.9f;
        float shortSpan = r * 0.15f;
        canvas.drawLine(cx - longSpan, cy - shortSpan, cx + longSpan, cy + shortSpan, strokePaint);
        canvas.drawLine(cx - shortSpan, cy - longSpan, cx + shortSpan, cy + longSpan, strokePaint);
        strokePaint.setStrokeWidth(2f * density);
        strokePaint.setColor(0x66FFE8A8);
        canvas.drawCircle(cx, cy, r - 1.2f * density, strokePaint);
    }

    /**
     * KIND_MODERN 的深色唱片：渐变底、56 道纹路、高光与三道外圈描边。
     */
    private void drawSilverPlatter(Canvas canvas, float cx, float cy, float r, float density) {
        fillPaint.setShader(new RadialGradient(
                cx - 0.18f * r, cy - 0.22f * r, r * 1.2f,
                new int[]{0xFF2A2A2E, 0xFF121214, 0xFF0A0A0C},
                new float[]{0f, 0.55f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);
        strokePaint.setStrokeWidth(1f);
        for (int i = 0; i < 56; i++) {
            // 56 rings run from 0.4r to 0.97r; multiples of 5 get alpha 48, other even indices 26
            // and odd ones 14, so i = 10 gives 48, i = 4 gives 26 and i = 3 gives 14.
            float grooveR = (i / 55f * 0.57f + 0.4f) * r;
            int alpha = i % 5 == 0 ? 48 : i % 2 == 0 ? 26 : 14;
            strokePaint.setColor(alpha << 24 | 0xFFFFFF);
            canvas.drawCircle(cx, cy, grooveR, strokePaint);
        }
        fillPaint.setShader(new RadialGradient(
                cx - 0.3f * r, cy - 0.36f * r, r * 1f,
                new int[]{0x33FFFFFF, 0x00000000},
                new float[]{0f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, fillPaint);
        fillPaint.setShader(null);
        // The three rim strokes are inset 1.6, 0.6 and 3.8 dp from the edge and drawn wide to
        // narrow.
        strokePaint.setStrokeWidth(3.2f * density);
        strokePaint.setColor(0xFFE0C878);
        canvas.drawCircle(cx, cy, r - 1.6f * density, strokePaint);
        strokePaint.setStrokeWidth(1.2f * density);
        strokePaint.setColor(0x88FFF0C0);
        canvas.drawCircle(cx, cy, r - 0.6f * density, strokePaint);
        strokePaint.setStrokeWidth(1f * density);
        strokePaint.setColor(0x668A6418);
        canvas.drawCircle(cx, cy, r - 3.8f * density, strokePaint);
    }

    private void onArmUpdate(ValueAnimator animation) {
        // The cast matches the float values from ValueAnimator.ofFloat in setArmOnDisc.
        armPosition = (Float) animation.getAnimatedValue();
        invalidate();
    }

    private void onSpinUpdate(ValueAnimator animation) {
        rotationAngle = (Float) animation.getAnimatedValue();
        invalidate();
    }

    /**
     * 生成 64x96 的可平铺纹理：KIND_CLASSIC 为颗粒加横纹，其他为竖向拉丝加细点。
     * 使用固定随机种子，每次结果相同。
     */
    public static Drawable createTexture(Context context, int kind) {
        // The bitmap is 64x96 ARGB, and each kind's fixed seed gives an identical pattern on every
        // call.
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        if (kind == KIND_CLASSIC) {
            canvas.drawColor(DARK_TEXTURE_COLOR);
            Random random = new Random(42L);
            for (int i = 0; i < 1800; i++) {
                // Since + binds tighter than <<, the alpha is nextInt(18) + 8, which is 8 to 25;
                // the RGB is the tint or black, chosen at random, and the dot radius ranges from
                // 0.6 to 1.6.
                paint.setColor(random.nextInt(18) + 8 << 24 | (random.nextBoolean() ? 0x2A2218 : 0));
                canvas.drawCircle(random.nextFloat() * 64f, random.nextFloat() * 96f, random.nextFloat() + 0.6f,
                        paint);
            }
            // Draws one faint line every 3 px, starting at y and ending at y+1, which gives 32
            // lines from y = 0 to 93.
            for (int y = 0; y < 96; y += 3) {
                paint.setColor(0x0AFFFFFF);
                canvas.drawLine(0f, y, 64f, y + 1, paint);
            }
        } else {
            canvas.drawColor(DEEP_TEXTURE_COLOR);
            Random random = new Random(7L);
            for (int x = 0; x < 64; x++) {
                double d = x;
                // The per-column alpha mixes two sines, scales them by 10, adds 14 and clamps to
                // 6–40; for example, x = 0 gives 14 and x = 3 gives about 16.
                int alpha = Math.min(40,
                        Math.max(6, (int) ((float) (Math.sin(0.55 * d) * 0.5 + Math.sin(d * 1.7) * 0.3) * 10f + 14f)));
                paint.setColor(alpha << 24 | 0x302018);
                float lineX = x;
                // Each column's lower end drifts up to ±0.5 px sideways, so the streaks are not
                // perfectly vertical.
                canvas.drawLine(lineX, 0f, lineX + (random.nextFloat() - 0.5f), 96f, paint);
            }
            for (int i = 0; i < 400; i++) {
                // The speck alpha is nextInt(14) + 6, which is 6 to 19.
                paint.setColor(random.nextInt(14) + 6 << 24 | 0x402818);
                canvas.drawCircle(random.nextFloat() * 64f, random.nextFloat() * 96f, 0.4f, paint);
            }
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // REPEAT on both axes makes the 64x96 tile fill any larger area it is drawn into.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    /**
     * 生成 64x96 的可平铺木纹纹理（竖向纹路加细点，固定随机种子）。
     */
    public static Drawable createWoodTexture(Context context) {
        Bitmap bitmap = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(WOOD_TEXTURE_COLOR);
        // Uses the same seed, the same call order and the same alpha formula as the non-classic
        // branch of createTexture, so the streak and speck layout matches it and only the colours
        // differ.
        Random random = new Random(7L);
        for (int x = 0; x < 64; x++) {
            double d = x;
            int alpha = Math.min(40,
                    Math.max(6, (int) ((float) (Math.sin(0.55 * d) * 0.5 + Math.sin(d * 1.7) * 0.3) * 10f + 14f)));
            paint.setColor(alpha << 24 | 0x382820);
            float lineX = x;
            canvas.drawLine(lineX, 0f, lineX + (random.nextFloat() - 0.5f), 96f, paint);
        }
        for (int i = 0; i < 400; i++) {
            paint.setColor(random.nextInt(14) + 6 << 24 | 0x403028);
            canvas.drawCircle(random.nextFloat() * 64f, random.nextFloat() * 96f, 0.4f, paint);
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    /** 以动画把唱臂移到唱片上（onDisc 为 true）或移开。 */
    private void setArmOnDisc(boolean onDisc) {
        float target = onDisc ? 0f : 1f;
        // Returns early when the arm is already within 0.01 of the target and nothing is
        // animating; for example, 0.995 heading to 1 returns. A running animator always falls
        // through so it can be replaced.
        if (Math.abs(armPosition - target) < 0.01f && (armAnimator == null || !armAnimator.isRunning())) {
            return;
        }
        if (armAnimator != null) {
            // Cancelling first stops two animators from writing armPosition at the same time.
            armAnimator.cancel();
        }
        // Starting from the current armPosition lets a reversal mid-swing continue without a jump;
        // each swing takes 420 ms and decelerates.
        armAnimator = ValueAnimator.ofFloat(armPosition, target);
        armAnimator.setDuration(420L);
        armAnimator.setInterpolator(new DecelerateInterpolator());
        armAnimator.addUpdateListener(this::onArmUpdate);
        armAnimator.start();
    }

    /** 不经动画直接设置唱臂位置与唱片角度。 */
    public void applyState(boolean playing, float angle) {
        // Running animators are not cancelled here, so their next update replaces these values.
        rotationAngle = angle;
        armPosition = playing ? 0f : 1f;
        invalidate();
    }

    public int getKind() {
        return kind;
    }

    public void setCalligraphy(Typeface typeface) {
        calligraphy = typeface;
        invalidate();
    }

    public void setKind(int kind) {
        // Setting the same kind again returns without a redraw.
        if (this.kind == kind) {
            return;
        }
        this.kind = kind;
        invalidate();
    }

    public void setSpinning(boolean spinning) {
        if (spinning) {
            // One full turn takes 22 s (about 16.4°/s) at linear speed and repeats without end.
            if (spinAnimator == null) {
                spinAnimator = ValueAnimator.ofFloat(0f, 360f);
                spinAnimator.setDuration(22000L);
                spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
                spinAnimator.setInterpolator(new LinearInterpolator());
                spinAnimator.addUpdateListener(this::onSpinUpdate);
            }
            // A stopped animator is started from 0°, which replaces any angle set by applyState on
            // the first update, while a paused one resumes at its paused angle.
            if (!spinAnimator.isStarted()) {
                spinAnimator.start();
            } else if (spinAnimator.isPaused()) {
                spinAnimator.resume();
            }
        } else if (spinAnimator != null && spinAnimator.isStarted() && !spinAnimator.isPaused()) {
            spinAnimator.pause();
        }
        // The arm follows the spin state, resting on the disc while spinning and swinging away
        // otherwise.
        setArmOnDisc(spinning);
    }

    public void setSubtitle(String s) {
        // null becomes an empty string and the text is trimmed; drawLabel skips an empty subtitle.
        subtitle = s == null ? "" : s.trim();
        invalidate();
    }

    public void setTitle(String s) {
        // Same handling as the subtitle; an empty title draws no characters.
        title = s == null ? "" : s.trim();
        invalidate();
    }
}
