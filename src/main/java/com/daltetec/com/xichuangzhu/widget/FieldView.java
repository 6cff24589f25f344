/*
 * Draws a square board with one centred string over one of three line patterns chosen by type: 0
 * gives a cross through the centre, 1 adds both diagonals to that cross, and 2 gives a
 * three-by-three grid. onMeasure trims the view to a square of its smaller side. setText builds
 * the text paint and sizes the font from the view's current height. Nothing is drawn until setText
 * has supplied non-empty text, because onDraw returns early while text is empty or textPaint is
 * null. The colour and visibility setters only store state and invalidate.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

public class FieldView extends View {
    private Paint textPaint;
    private Paint strokePaint;
    private Paint linePaint;

    /**
     * This is the base size before scaledToPx. setText multiplies it by a height ratio, and by two
     * more for the two listed font groups.
     */
    private final float baseSize = 150;//修改字体大小
    private float topBound;
    /**
     * This is the inset in pixels from each edge for the border and the lines. It is also the
     * border stroke width, and a stroke is centred on its path, so half of it reaches toward the
     * edge.
     */
    private int margin = 8;
    private float leftBound;

    private float rightBound;
    private float bottomBound;
    private float centerX;
    private float centerY;
    private float thirdX;
    private float thirdY;

    private String text = "";
    private int textColor;
    private int backgroundColor;
    private int type;
    private boolean selected;
    private int lineWidth = 2;

    /**
     * These are the metrics of the current textPaint, with top negative above the baseline. onDraw
     * uses them to centre the glyphs vertically.
     */
    private float fontTop;
    private float fontBottom;
    private boolean textHidden;

    public FieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public FieldView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.backgroundColor = getResources().getColor(R.color.colorWhite);
        this.textColor = getResources().getColor(R.color.colorGrayText);
        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.colorGrayLine));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(margin);
        strokePaint.setAntiAlias(true);
        linePaint = new Paint();
        linePaint.setColor(getResources().getColor(R.color.colorGrayLine));
        linePaint.setAlpha(125);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setAntiAlias(true);
    }

    public void setBoardColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        // While the view is selected, the paint keeps its selected colour. The new colour is
        // stored and is applied by the next setText call with isSelected false.
        if (!selected && textPaint != null) {
            textPaint.setColor(textColor);
            invalidate();
        }
    }

    public void setTextHidden(boolean hidden) {
        textHidden = hidden;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(text) || textPaint == null) return;
        int width = getWidth();
        int height = getHeight();
        leftBound = margin;
        topBound = margin;
        rightBound = width - margin;
        bottomBound = height - margin;
        // These are integer divisions, so odd sizes round down; for example, width 301 gives
        // centerX 150 and thirdX 100.
        centerX = width / 2;
        centerY = height / 2;
        thirdX = width / 3;
        thirdY = height / 3;
        canvas.drawColor(backgroundColor);
        // The grey border appears only over the default white background. Any other colour from
        // setBoardColor fills the view edge to edge with no frame.
        if (backgroundColor == (getResources().getColor(R.color.colorWhite))) {
            canvas.drawRect(leftBound, topBound, rightBound, bottomBound, strokePaint);
        }
        if (type == 0) {
            canvas.drawLine(leftBound, centerY, rightBound, centerY, linePaint);
            canvas.drawLine(centerX, topBound, centerX, bottomBound, linePaint);
        }
        else if (type == 1) {
            canvas.drawLine(leftBound, topBound, rightBound, bottomBound, linePaint);
            canvas.drawLine(rightBound, topBound, leftBound, bottomBound, linePaint);
            canvas.drawLine(leftBound, centerY, rightBound, centerY, linePaint);
            canvas.drawLine(centerX, topBound, centerX, bottomBound, linePaint);
        }
        else if (type == 2) {
            canvas.drawLine(leftBound, thirdY, rightBound, thirdY, linePaint);
            canvas.drawLine(leftBound, thirdY * 2, rightBound, thirdY * 2, linePaint);
            canvas.drawLine(thirdX, topBound, thirdX, bottomBound, linePaint);
            canvas.drawLine(thirdX * 2, topBound, thirdX * 2, bottomBound, linePaint);
        }
        if (!textHidden) {
            // The baseline puts the middle of the glyph box on centerY. With top -120 and bottom
            // 30, baseline = centerY + 60 - 15 = centerY + 45, so the box spans centerY - 75 to
            // centerY + 75.
            int baseline = (int) (centerY - fontTop / 2 - fontBottom / 2);
            canvas.drawText(text, centerX, baseline, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int side = width > height ? height : width;
        setMeasuredDimension(side, side);
    }

    public void setText(String content, boolean isPoetry, boolean isSelected, boolean invalidateFont) {
        selected = isSelected;
        // Empty or null content keeps the previous text, so a call can change only the selection
        // or the font.
        if (!TextUtils.isEmpty(content)) {
            text = content;
        }
        //change text font
        if (invalidateFont) {
            // A new paint is built only when invalidateFont is true. It is first set to baseSize
            // just to measure the font's line height.
            textPaint = new Paint();
            textPaint.setTextSize(ScreenUtils.scaledToPx(getContext(), baseSize));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
            if (isPoetry)
                textPaint.setTypeface(XichuangzhuApplication.getInstance().getPoetryTypeface());
            else
                textPaint.setTypeface(XichuangzhuApplication.getInstance().getMainTypeface());
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            fontTop = fontMetrics.top;
            fontBottom = fontMetrics.bottom;
            // computer font size
            float height = fontMetrics.bottom - fontMetrics.top;
            // This is the ratio of view height to line height, minus 0.1. For example, a view
            // height of 300 and a line height of 200 give p = 1.4, so the final size is
            // scaledToPx(baseSize * 1.4), or baseSize * 2.8 for the two listed groups.
            float p = getHeight() / height + -0.1f;
            String fontId;
            if (isPoetry) {
                // Poetry text reads its font group from stored preferences, and other text reads
                // it from the application.
                fontId = AppPrefs.getString3(getContext(), "FONT_GROUP_POETRY");
            } else {
                fontId = XichuangzhuApplication.getInstance().getFontGroupId();
            }
            if (fontId.equals("5bfff9a344d904005f8eaf50")) {
                textPaint.setTextSize(ScreenUtils.scaledToPx(getContext(), baseSize * p * 2));
            } else if (fontId.equals("5c00a330808ca400729ac8d9")) {
                textPaint.setTextSize(ScreenUtils.scaledToPx(getContext(), baseSize * p * 2));
            } else {
                textPaint.setTextSize(ScreenUtils.scaledToPx(getContext(), baseSize * p));
            }

            // The metrics are read again after resizing, so onDraw centres the text using the
            // final size.
            fontMetrics = textPaint.getFontMetrics();
            fontTop = fontMetrics.top;
            fontBottom = fontMetrics.bottom;

        }
        // When no font build has happened yet, this creates a fallback paint with the default
        // typeface so that onDraw has something to draw with.
        if (textPaint == null) {
            textPaint = new Paint();
            textPaint.setTextSize(ScreenUtils.scaledToPx(getContext(), baseSize));
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setAntiAlias(true);
        }
        // Selected cells use the fixed colorWhiteBlur. Other cells use the stored textColor, which
        // setTextColor may have changed in the meantime.
        if (isSelected) {
            textPaint.setColor(getResources().getColor(R.color.colorWhiteBlur));
        } else
            textPaint.setColor(textColor);
        invalidate();

    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }
}
